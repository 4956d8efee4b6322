/*
 * Builds the weekly schedule shown in a calendar view and edits the site's suspend setting. The
 * constructor binds the managers to the site selected at that moment. loadMoments or addEvent turn
 * each stored moment into one WeekViewEvent per scheduled day in the shared events list, dimming
 * those that are suspended or inactive. The suspend flags and the until date and time are bindable
 * state. getSuspendMoment fetches them through a request whose answer lands in onRequestChange,
 * and the UI edits them through the update methods. persistSuspend sends them back and recolours
 * the existing events to match.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.text.format.DateFormat;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.BR;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.program.moment.MomentUtils;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.calendarview.WeekViewEvent;
import com.telletor.tydom.app.widgets.calendarview.WeekViewUtil;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppMoment;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.managers.impl.MomentManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramViewModel extends BaseObservable implements IRequestListener {

    private Context context;
    private List<WeekViewEvent> events;

    /**
     * suspendIndefinitely and suspendUntil choose the kind of suspension once suspendActivated is
     * true; addEvent tests indefinitely first, so it wins when both are set.
     */
    private boolean suspendActivated = false;
    private boolean suspendIndefinitely = true;
    private boolean suspendUntil = false;
    /**
     * Year, month and day all at 0 mean the until date is unset, which getDateDataText and
     * getTimeDataText test for. Month follows Calendar.MONTH numbering, where 0 is January.
     */
    private int suspendUntilYear = 0;
    private int suspendUntilMonth = 0;
    private int suspendUntilDayOfMonth = 0;
    private int suspendUntilHourOfDay = 0;
    private int suspendUntilMinute = 0;
    /**
     * Stays false until getTimeDataText has seeded hour and minute. reinitializeUntilTime sets it
     * back to false so the next read seeds them again.
     */
    private boolean timeInitialized = false;

    private MomentManager momentManager;
    private Site _site;
    private RequestManager _requestManager;
    private SingleRequestObservable _requestObserver;
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();

    /**
     * The site is read once here, so the moment manager, request manager and observer stay tied to
     * it even if another site is selected later.
     */
    public ProgramViewModel(Context context){
        this.context = context;
        this.events = new ArrayList<WeekViewEvent>();

        final ContentResolver resolver = context.getContentResolver();

        final SiteManager manager = new SiteManager(resolver);
        this._site = manager.getSelectedSite().site();

        this.momentManager = new MomentManager(resolver, _site);
        _requestManager = new RequestManager(resolver);
        _requestObserver = new SingleRequestObservable(resolver);
    }

    public List<WeekViewEvent> getEvents(){
        return events;
    }

    /**
     * Unknown ids are ignored. Events are only appended, so calling this twice for one moment
     * gives duplicate events unless removeEvent runs in between.
     */
    public void addEvent(Context context, long momentId, int height, int offsetYMinutes){
        AppMoment moment = momentManager.getMoment(momentId);
        if(moment != null) {
            addEvent(context, moment, height, offsetYMinutes);
        }
    }

    /**
     * Assigns a new list instead of clearing the old one, so a list obtained earlier from
     * getEvents keeps its old contents.
     */
    public void reloadMoments(){
        events = new ArrayList<WeekViewEvent>();
    }

    /**
     * Uses the suspend fields as they stand at the time of the call. Events added before those
     * fields change are only recoloured later by the suspendAll or unsuspend methods.
     */
    private void addEvent(Context context, AppMoment moment, int height, int offsetYMinutes) {

        //Create new Event
        for(Integer day : moment.getDays()) {
            // One event per listed day: a moment set for three days adds three events that share
            // its id, and removeEvent and getNumberOfMomentsInProgrammation work on that shared
            // id.
            WeekViewEvent weekEvent = new WeekViewEvent(moment, height, offsetYMinutes, day, new ArrayList<>());

            if(isSuspendActivated()) {
                if(isSuspendIndefinitely()){
                    weekEvent.setDeactivated(true);
                    // A suspended event is flagged deactivated and drawn with the moment's colour
                    // at half alpha.
                    weekEvent.setColor(WeekViewUtil.adjustAlpha((int) moment.getColor(), 0.5f));
                } else if(isSuspendUntil()) {
                    Calendar desiredStartTime = Calendar.getInstance();
                    desiredStartTime.set(Calendar.YEAR, suspendUntilYear);
                    desiredStartTime.set(Calendar.MONTH, suspendUntilMonth);
                    desiredStartTime.set(Calendar.DAY_OF_MONTH, suspendUntilDayOfMonth);
                    desiredStartTime.set(Calendar.HOUR_OF_DAY, suspendUntilHourOfDay);
                    desiredStartTime.set(Calendar.MINUTE, suspendUntilMinute);
                    // Only occurrences starting strictly before the until instant are dimmed; one
                    // starting at or after it keeps the full colour. Seconds and milliseconds of
                    // desiredStartTime come from the current time, since only year to minute are
                    // set.
                    if(weekEvent.getStartTime().getTimeInMillis() < desiredStartTime.getTimeInMillis()) {
                        weekEvent.setDeactivated(true);
                        weekEvent.setColor(WeekViewUtil.adjustAlpha((int) moment.getColor(), 0.5f));
                    } else {
                        weekEvent.setDeactivated(false);
                        weekEvent.setColor(moment.getColor());
                    }
                }
            }

            // Checked after the suspend rules, so an inactive moment is dimmed even when it falls
            // after the until time.
            if(!moment.isActive()) {
                weekEvent.setDeactivated(true);
                weekEvent.setColor(WeekViewUtil.adjustAlpha((int) moment.getColor(), 0.5f));
            }

            events.add(weekEvent);
        }
    }

    /**
     * Collects matches first and removes them afterwards, because removing from events inside the
     * for-each loop would throw ConcurrentModificationException. Every event of the moment goes,
     * one per scheduled day.
     */
    public void removeEvent(long momentId){
        List<WeekViewEvent> toRemove = new ArrayList<>();
        for(WeekViewEvent weekViewEvent: events){
            if(weekViewEvent.getId() == momentId){
                toRemove.add(weekViewEvent);
            }
        }
        if(toRemove.size() > 0) {
            for(WeekViewEvent weekViewEvent: toRemove) {
                events.remove(weekViewEvent);
            }
        }
    }

    /**
     * Returns the target of each action in order, duplicates included; a null action list gives an
     * empty list.
     */
    private List<Long> getEquipementsIds(AppMoment moment){
        List<Long> equipements = new ArrayList<>();
        if(moment.getActions() != null)
            for( ItemAction itemAction: moment.getActions()) {
                equipements.add(itemAction.getTarget());
            }
        return equipements;
    }

    public void setSuspendActivated(boolean suspendActivated) {
        this.suspendActivated = suspendActivated;
        notifyPropertyChanged(BR.suspendActivated);
    }

    @Bindable
    public boolean isSuspendActivated() {
        return suspendActivated;
    }

    public void setSuspendIndefinitely(boolean suspendIndefinitely) {
        this.suspendIndefinitely = suspendIndefinitely;
        notifyPropertyChanged(BR.suspendIndefinitely);
    }

    @Bindable
    public boolean isSuspendIndefinitely() {
        return suspendIndefinitely;
    }

    public void setSuspendUntil(boolean suspendUntil) {
        this.suspendUntil = suspendUntil;
        notifyPropertyChanged(BR.suspendUntil);
    }

    @Bindable
    public boolean isSuspendUntil() {
        return suspendUntil;
    }



    @Bindable
    public int getSuspendUntilYear() { return suspendUntilYear; }



    @Bindable
    public int getSuspendUntilMonth() {
        return suspendUntilMonth;
    }



    @Bindable
    public int getSuspendUntilDayOfMonth() {
        return suspendUntilDayOfMonth;
    }



    @Bindable
    public int getSuspendUntilHourOfDay() {
        return suspendUntilHourOfDay;
    }



    @Bindable
    public int getSuspendUntilMinute() {
        return suspendUntilMinute;
    }

    /**
     * The getter has a side effect. The first call, or the first one after a reinitialize, seeds
     * hour and minute to now plus one hour. For example, 14:35 gives 15:35 and 23:10 gives 00:10,
     * and when the hour wraps, a date that is unset or today moves to the next day.
     */
    @Bindable
    public String getTimeDataText() {
        Calendar calendar = Calendar.getInstance();
        if(!timeInitialized) {
            int todayYear = calendar.get(Calendar.YEAR);
            int todayMonth = calendar.get(Calendar.MONTH);
            int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            suspendUntilHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            suspendUntilMinute = calendar.get(Calendar.MINUTE);

            boolean dateUnset = suspendUntilYear == 0 && suspendUntilMonth == 0 && suspendUntilDayOfMonth == 0;
            boolean dateIsToday = suspendUntilYear == todayYear && suspendUntilMonth == todayMonth && suspendUntilDayOfMonth == todayDay;
            // Comparing day numbers detects the wrap past midnight. A date set to some other day
            // is left as it is.
            if((dateUnset || dateIsToday) && calendar.get(Calendar.DAY_OF_MONTH) != todayDay) {
                suspendUntilYear = calendar.get(Calendar.YEAR);
                suspendUntilMonth = calendar.get(Calendar.MONTH);
                suspendUntilDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // The date fields changed as well, so the bound date text is refreshed too.
                notifyPropertyChanged(BR.dateDataText);
            }

            timeInitialized = true;
        }

        return MomentUtils.getTimeFromHourOfDay(DateFormat.is24HourFormat(context), suspendUntilHourOfDay, suspendUntilMinute);
    }

    @Bindable
    public String getDateDataText() {
        Calendar calendar = Calendar.getInstance();
        // Seeds an unset date with today. No notification is sent, because the text returned
        // already uses the new values.
        if(suspendUntilYear == 0 && suspendUntilMonth == 0 && suspendUntilDayOfMonth == 0) {
            suspendUntilYear = calendar.get(Calendar.YEAR);
            suspendUntilMonth = calendar.get(Calendar.MONTH);
            suspendUntilDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        } else
            calendar.set(suspendUntilYear, suspendUntilMonth, suspendUntilDayOfMonth);

        // Joins the weekday name, the unpadded day number, the month name and the year with
        // spaces, using the default locale.
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) + " " + suspendUntilDayOfMonth + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + suspendUntilYear;
    }


    /**
     * Only sets the field and sends no property notification. Events already deactivated keep
     * their colour; the others are flagged and dimmed to half alpha of their current colour.
     */
    public void suspendAllEventsIndefinitely() {
        suspendIndefinitely = true;
        for(int i = 0; i < events.size(); i++) {
            if(!events.get(i).isDeactivated()){
                events.get(i).setDeactivated(true);
                events.get(i).setColor(WeekViewUtil.adjustAlpha((int) events.get(i).getColor(), 0.5f));
            }
        }
    }

    /**
     * Recolours the existing events against an until instant built from the fields in the default
     * time zone, without notifying suspendIndefinitely.
     */
    public void suspendAllEventsUntil() {
        suspendIndefinitely = false;
        Calendar desiredStartTime = Calendar.getInstance();
        desiredStartTime.set(Calendar.YEAR, suspendUntilYear);
        desiredStartTime.set(Calendar.MONTH, suspendUntilMonth);
        desiredStartTime.set(Calendar.DAY_OF_MONTH, suspendUntilDayOfMonth);
        desiredStartTime.set(Calendar.HOUR_OF_DAY, suspendUntilHourOfDay);
        desiredStartTime.set(Calendar.MINUTE, suspendUntilMinute);

        for(int i = 0; i < events.size(); i++) {
            if(!events.get(i).isDeactivated()){
                // An active event starting at or before the cutoff is dimmed; one starting after
                // it gets the moment's colour back.
                if(events.get(i).getStartTime().getTimeInMillis() <= desiredStartTime.getTimeInMillis()) {
                    events.get(i).setDeactivated(true);
                    events.get(i).setColor(WeekViewUtil.adjustAlpha((int) events.get(i).getColor(), 0.5f));
                } else {
                    events.get(i).setDeactivated(false);
                    events.get(i).setColor(events.get(i).getMoment().getColor());
                }
            } else {
                // A dimmed event starting at or after the cutoff is restored, so events dimmed by
                // a later cutoff come back when the cutoff is moved earlier.
                if(events.get(i).getStartTime().getTimeInMillis() >= desiredStartTime.getTimeInMillis()) {
                    events.get(i).setDeactivated(false);
                    events.get(i).setColor(events.get(i).getMoment().getColor());
                }
            }
            // Runs last so inactive moments stay dimmed whatever the branches above did, using
            // half alpha of the moment's own colour.
            if(!events.get(i).getMoment().isActive()) {
                events.get(i).setDeactivated(true);
                events.get(i).setColor(WeekViewUtil.adjustAlpha((int) events.get(i).getMoment().getColor(), 0.5f));
            }
        }
    }

    /**
     * monthOfYear must be 0-based like Calendar.MONTH, because getDateDataText and the suspend
     * checks pass it to Calendar unchanged.
     */
    public void updateUntilDate(int year, int monthOfYear, int dayOfMonth) {
        this.suspendUntilYear = year;
        this.suspendUntilMonth = monthOfYear;
        this.suspendUntilDayOfMonth = dayOfMonth;

        notifyPropertyChanged(BR.suspendUntilYear);
        notifyPropertyChanged(BR.suspendUntilMonth);
        notifyPropertyChanged(BR.suspendUntilDayOfMonth);
        notifyPropertyChanged(BR.dateDataText);
    }

    /**
     * With reinitialize true, timeInitialized goes back to false. The next getTimeDataText call
     * then reseeds hour and minute to now plus one hour, replacing the values stored here.
     */
    public void updateUntilTime(int hour, int minute, boolean reinitialize) {
        if(reinitialize)
            reinitializeUntilTime();

        this.suspendUntilHourOfDay = hour;
        this.suspendUntilMinute = minute;

        notifyPropertyChanged(BR.suspendUntilHourOfDay);
        notifyPropertyChanged(BR.suspendUntilMinute);
        notifyPropertyChanged(BR.timeDataText);
    }

    private void reinitializeUntilTime() {
        timeInitialized = false;
    }



    /**
     * Each event's state comes from its moment alone: inactive moments are dimmed and active ones
     * get full colour back. The suspend flags are left unchanged.
     */
    public void unsuspendAllEvents() {
        for(int i = 0; i < events.size(); i++) {
            if(!events.get(i).getMoment().isActive()){
                events.get(i).setDeactivated(true);
                events.get(i).setColor(WeekViewUtil.adjustAlpha((int) events.get(i).getMoment().getColor(), 0.5f));
            } else {
                events.get(i).setDeactivated(false);
                events.get(i).setColor(events.get(i).getMoment().getColor());
            }
        }
    }

    /**
     * Returns one drawable attribute resource per distinct first usage among the product items
     * whose id is in ids, in item order. For example, two lights and a shutter give two resources.
     */
    private List<Integer> getListRessourceDrawables(Context context, List<Long> ids) {
        SettingsMyProductsViewModel viewModel = new SettingsMyProductsViewModel(context);
        List<SettingItem> settingItemList = viewModel.getSettingItemList(0, false);

        List<Object> usageList = new ArrayList<>();
        List<Integer> ressources = new ArrayList<>();

        for (SettingItem item : settingItemList) {
            if(ids.contains(item.getId())) {
                Endpoint.WithUser myEndPoint = viewModel.getEndPointById(item.getId());
                if(!usageList.contains(myEndPoint.getFirstUsage())) {
                    usageList.add(myEndPoint.getFirstUsage());
                    ressources.add(getRessourceFromUsage(myEndPoint));
                }
            }
        }
        return ressources;
    }

    /**
     * Returns null for a null endpoint. The "others" case and any usage not listed share one
     * resource.
     */
    private Integer getRessourceFromUsage(Endpoint.WithUser endpoint) {
        if(endpoint != null) {
            switch (_appEndpointFactory.getAppEndpointUsage(endpoint)) {
                case alarm:
                    return AppUtils.getAttrResource(context, R.attr.prog_alarm);
                case light:
                    return AppUtils.getAttrResource(context, R.attr.prog_eclair);
                case gate:
                    return AppUtils.getAttrResource(context, R.attr.prog_portail);
                case hvac:
                    return AppUtils.getAttrResource(context, R.attr.prog_chauff);
                case shutter:
                    return AppUtils.getAttrResource(context, R.attr.prog_volet);
                case garage_door:
                    return AppUtils.getAttrResource(context, R.attr.prog_garage);
                case others:
                    return AppUtils.getAttrResource(context, R.attr.prog_autres);
                default:
                    return AppUtils.getAttrResource(context, R.attr.prog_autres);
            }
        }

        return null;
    }


    /**
     * Appends without clearing, so calling it again without reloadMoments adds every event a
     * second time. A null list and null moments are skipped.
     */
    public void loadMoments(int height, int offsetYMinutes){
        List<AppMoment> moments = momentManager.getMoments();
        if(moments != null) {
            for(AppMoment moment : moments) {
                if(moment != null) {
                    addEvent(context, moment, height, offsetYMinutes);
                }
            }
        }
    }

    /**
     * Returns today's calendar moved to the weekday of the moment's first day; when the moment is
     * missing it stays on today. The year and month lines set each field to its current value.
     */
    public Calendar getGoToDateFromMoment(long momentId, int typeOfDays) {
        AppMoment moment = momentManager.getMoment(momentId);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        if(moment != null) {
            // Adds 1 to the moment's first day to get the Calendar.DAY_OF_WEEK value used below.
            // getDays must not be empty, or get(0) throws.
            int dayOfWeek = moment.getDays().get(0) + 1;
            // When typeOfDays is 3, a computed day of 7 or 8 is replaced by 6. For example, a
            // first day of 6 gives 7, which becomes 6 (Calendar.FRIDAY).
            if(typeOfDays == 3 && (dayOfWeek == 7 || dayOfWeek == 8)) {
                calendar.set(Calendar.DAY_OF_WEEK, 6);
            } else {
                calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            }
        }

        return calendar;
    }

    /**
     * Picks the hour to scroll to. A moment with shift and sunrise set gets the astronomical hour,
     * or its limit hour when MomentUtils reports the limit exceeded. Otherwise it gets its fixed
     * hour, and a missing moment or one with neither gets the current hour.
     */
    public int getGoToHourFromMoment(long momentId, Calendar currentCalendar) {
        AppMoment moment = momentManager.getMoment(momentId);
        if(moment != null) {
            if(moment.getShift() != null && moment.isSunrise() != null) {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());

                if(!moment.getDays().isEmpty()) {
                    int dayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
                    // For a moment with days, the sun time is computed for the weekday
                    // currentCalendar shows, taken in the current week starting on Monday; a
                    // moment with no days uses today.
                    calendar = WeekViewUtil.getDayOfCurrentWeek(Calendar.MONDAY, dayOfWeek);
                }

                // times[0] is used as the hour and times[1] as the minute, and both go to the
                // limit check.
                int[] times = MomentUtils.getAstronomicalTime(calendar.get(Calendar.DAY_OF_WEEK), _site.longitude(), _site.latitude(), moment.isSunrise(), moment.getShift());
                if(moment.getLimiteHour() != null && moment.getLimiteMinute() != null) {
                    if(MomentUtils.isStopTimeLimitExceeded(moment.getLimiteHour(), moment.getLimiteMinute(), times[0], times[1], moment.isSunrise()))
                        return moment.getLimiteHour();
                }
                return times[0];
            } else if(moment.getHour() != null) {
                return moment.getHour();
            }
        }

        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public boolean isMomentExist(long momentId) {
        return momentManager.getMoment(momentId) != null;
    }

    /**
     * Counts distinct moment ids, so a moment scheduled on several days counts once. For example,
     * events with ids 4, 4 and 9 give 2.
     */
    public int getNumberOfMomentsInProgrammation() {
        List<Long> ids = new ArrayList<>();

        for(WeekViewEvent item : events){
            if(!ids.contains(item.getId()))
                ids.add(item.getId());
        }

        return ids.size();
    }

    /**
     * day uses Calendar.DAY_OF_WEEK numbering, with Sunday as 1. It counts events rather than
     * distinct moments.
     */
    public int getNumberOfMomentsInDay(int day) {
        int counter = 0;
        for(WeekViewEvent item : events){
            if(item.getStartTime().get(Calendar.DAY_OF_WEEK) == day)
                counter++;
        }
        return counter;
    }


    /**
     * Same count as getNumberOfMomentsInDay, limited to events starting at exactly that hour and
     * minute.
     */
    public int getNumberOfMomentsInDaySameHour(int day, int hour, int minute) {
        int counter = 0;
        for(WeekViewEvent item : events){
            if((item.getStartTime().get(Calendar.DAY_OF_WEEK) == day)&&(item.getStartTime().get(Calendar.HOUR_OF_DAY) == hour)&&(item.getStartTime().get(Calendar.MINUTE) == minute))
                counter++;
        }
        return counter;
    }

    private SuspendListener _listener;

    /**
     * Stores the listener, sends the read request and subscribes this object. The answer reaches
     * onRequestChange, which updates the suspend fields before calling the listener.
     */
    public void getSuspendMoment(SuspendListener listener){
        _listener = listener;
        final long requestId = this._requestManager.getTydomSuspend(this._site);
        this._requestObserver.subscribe(this._site, requestId, this);
    }

    public interface SuspendListener {
        void onSuspendChanged();
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // Only state 2 is handled. "to" is -1 for suspended indefinitely, 0 for not suspended, and
        // otherwise the end time in seconds. If "to" is missing, getLong throws, the exception is
        // printed and the listener is not called.
        if(state==TydomContract.TydomRequestContract.STATE_OK) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(responseContent);
                Long to;
                to = obj.getLong("to");
                if(to == - 1) {
                    setSuspendActivated(true);
                    setSuspendUntil(false);
                    setSuspendIndefinitely(true);
                }
                else if(to == 0){
                    setSuspendActivated(false);
                } else {
                    setSuspendActivated(true);
                    setSuspendIndefinitely(false);
                    setSuspendUntil(true);

                    // For example, to = 90 gives 90000 ms. The fields are read in UTC, the same
                    // zone persistSuspend uses when it writes them back.
                    long timestampMillis = to * 1000; // to is in unix timestamp format (seconds)
                    Calendar calendarTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    calendarTimestamp.setTimeInMillis(timestampMillis);
                    suspendUntilYear = calendarTimestamp.get(Calendar.YEAR);
                    suspendUntilMonth = calendarTimestamp.get(Calendar.MONTH);
                    suspendUntilDayOfMonth = calendarTimestamp.get(Calendar.DAY_OF_MONTH);
                    suspendUntilHourOfDay = calendarTimestamp.get(Calendar.HOUR_OF_DAY);
                    suspendUntilMinute = calendarTimestamp.get(Calendar.MINUTE);

                    // The fields are already set, so these calls only fire the property
                    // notifications. Passing false leaves timeInitialized as it is.
                    updateUntilDate(suspendUntilYear, suspendUntilMonth, suspendUntilDayOfMonth);
                    updateUntilTime(suspendUntilHourOfDay, suspendUntilMinute, false);
                }

                // Reached for all three cases of to, so the listener is also called when the site
                // is not suspended.
                if(_listener != null)
                    _listener.onSuspendChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the state the same way onRequestChange decodes it: -1 for indefinite, 0 for none,
     * otherwise the until time in seconds. It then recolours the loaded events locally.
     */
    public void persistSuspend() {
        if(suspendActivated) {
            if(suspendIndefinitely) {
                _requestManager.putTydomSuspend(_site, new Long(-1));
                suspendAllEventsIndefinitely();
            } else {
                // Only year to minute are set, so seconds and milliseconds come from the current
                // time. The division below drops the milliseconds but keeps those seconds.
                Calendar desiredStartTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                desiredStartTime.set(Calendar.YEAR, suspendUntilYear);
                desiredStartTime.set(Calendar.MONTH, suspendUntilMonth);
                desiredStartTime.set(Calendar.DAY_OF_MONTH, suspendUntilDayOfMonth);
                desiredStartTime.set(Calendar.HOUR_OF_DAY, suspendUntilHourOfDay);
                desiredStartTime.set(Calendar.MINUTE, suspendUntilMinute);

                Date timePersist = desiredStartTime.getTime();
                Long timestampPersist = timePersist.getTime();
                timestampPersist = timestampPersist / 1000; // to is in unix timestamp format (seconds)

                _requestManager.putTydomSuspend(_site, timestampPersist);
                suspendAllEventsUntil();
            }
        } else {
            _requestManager.putTydomSuspend(_site, new Long(0));
            unsuspendAllEvents();
        }
    }
}
