/*
 * Backs the screens that create, edit and delete a scheduled moment: a time, either fixed or tied
 * to sunrise or sunset, plus the days it repeats on and a list of equipment actions. It keeps one
 * AppMoment in memory; the getters and setters read and change it, and the Bindable getters turn
 * its astronomical fields into text and colours for data-bound views, which are refreshed through
 * notifyPropertyChanged. Both constructors first call initManagers, which loads the selected site
 * that every later endpoint, group and moment lookup uses. Nothing is written to storage until
 * saveMoment, updateMoment or removeMoment is called.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.telletor.tydom.app.BR;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.program.moment.MomentUtils;
import com.telletor.tydom.app.widgets.calendarview.WeekViewUtil;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.AppMoment;
import com.telletor.tydom.contract.managers.IMomentManager;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.MomentManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils.HvacThermicLevelState;
import com.telletor.tydom.endpointmodel.models.AppHvacLevelUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacSetpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MomentViewModel extends BaseObservable implements IControlViewModel {
    /**
     * Used only by setActionValue, to log a target whose endpoint can't be found.
     */
    private static Logger log = LoggerFactory.getLogger(MomentViewModel.class);
    /**
     * The moment being edited, either loaded from the manager or built by the second constructor;
     * every getter and setter works on this object.
     */
    private AppMoment appMoment;
    private IMomentManager momentManager;
    private AppEndpointFactory appEndpointFactory;
    private EndpointManager endpointManager;
    private GroupManager groupManager;
    private Context context;
    /**
     * Selected site captured in initManagers and passed to every endpoint, group and moment
     * lookup.
     */
    private Site site;
    /**
     * Stays -1 until saveMoment stores the id returned by createMoment.
     */
    private long generatedId = -1;
    /**
     * Day used by getSelectedTime to work out that day's sunrise or sunset time; it must be set
     * before that getter is read.
     */
    private int dayClicked;

    /**
     * Edits an existing moment: the managers are created first because loadMoment reads through
     * momentManager.
     */
    public MomentViewModel(Context context, long selectedId) {
        this.context = context;
        initManagers(context);
        appMoment = loadMoment(selectedId);
    }

    /**
     * Builds a new, unsaved moment from the given name, offset, time and a single day, with an
     * empty action list.
     */
    public MomentViewModel(Context context, String momentName, int offset, int dayOfWeek, int hour, int minutes) {
        this.context = context;
        initManagers(context);
        ArrayList<Integer> days = new ArrayList<>();
        // The dayOfWeek argument is converted by WeekViewUtil before it goes into the recurrence
        // list, so the stored day value can differ from the raw argument.
        days.add(WeekViewUtil.getDayFromDayOfWeek(dayOfWeek));

        SiteManager siteManager = new SiteManager(context.getContentResolver());
        // The site's coordinates are copied into the moment so astronomical times can be computed
        // later; they stay null when no site is selected.
        Site.WithUser siteWithUser = siteManager.getSelectedSite();
        Double longitude = null, latitude = null;
        if (siteWithUser != null) {
            longitude = siteWithUser.site().longitude();
            latitude = siteWithUser.site().latitude();
        }

        appMoment = new AppMoment(0, momentName, offset, hour, minutes, false, null, null, null, true, days, new ArrayList<>(), longitude, latitude);
    }

    /**
     * Creates every manager on the same content resolver; the moment manager is bound to the
     * selected site read here.
     */
    private void initManagers(Context context) {
        SiteManager siteManager = new SiteManager(context.getContentResolver());
        site = siteManager.getSelectedSite().site();
        endpointManager = new EndpointManager(context.getContentResolver());
        groupManager = new GroupManager(context.getContentResolver());
        momentManager = new MomentManager(context.getContentResolver(), site);
        appEndpointFactory = new AppEndpointFactory();
    }

    public void setDayClicked(int dayClicked) {
        this.dayClicked = dayClicked;
    }

    public AppMoment getMoment() {
        return appMoment;
    }

    public String getName() {
        return appMoment.getName();
    }

    public void setName(String name) {
        appMoment.setName(name);
    }

    /**
     * A missing hour or minute is reported as 0, so a moment without a fixed time reads as 00:00.
     */
    public int getMomentHourOfDay() {
        return appMoment.getHour() == null ? 0 : appMoment.getHour();
    }

    public int getMomentMinute() {
        return appMoment.getMinute() == null ? 0 : appMoment.getMinute();
    }

    public void setTime(int hours, int minute) {
        appMoment.setHour(hours);
        appMoment.setMinute(minute);
    }

    /**
     * True only in astronomical mode with the sunrise flag set; a null flag or fixed-time mode
     * counts as sunset for the labels and colour below.
     */
    public boolean isSunrise() {
        return isAstronomicalTimeEnable() && appMoment.isSunrise() != null && appMoment.isSunrise();
    }

    /**
     * Returns -1 when not in astronomical mode, and 0 when astronomical but the shift is null.
     */
    public int getOffset() {
        if (isAstronomicalTimeEnable()) {

            return appMoment.getShift() == null ? 0 : appMoment.getShift();
        } else {
            return -1;
        }
    }

    /**
     * Like getOffset, returns -1 when no stop limit is active and 0 for a missing value inside an
     * active limit; getStopMinute below follows the same rule.
     */
    public int getStopHourOfDay() {
        if (isStopTimeEnable()) {
            return appMoment.getLimiteHour() == null ? 0 : appMoment.getLimiteHour();
        } else {
            return -1;
        }

    }

    public int getStopMinute() {
        if (isStopTimeEnable()) {
            return appMoment.getLimiteMinute() == null ? 0 : appMoment.getLimiteMinute();
        } else {
            return -1;
        }
    }

    /**
     * Save sunrise / sunset and offset
     *
     * @param isSunrise : state (boolean).
     * @param offset    : offset (int).
     */
    public void setAstronomicalTime(boolean isSunrise, int offset) {
        // Both fields must be non-null for isAstronomicalTimeEnable to be true, so they are stored
        // together.
        appMoment.setSunrise(isSunrise);
        appMoment.setShift(offset);
        // When the moment still doesn't count as astronomical after the update, the stop limit is
        // cleared and the fixed time falls back to the current clock time.
        if (!isAstronomicalTimeEnable()) {
            appMoment.setLimiteHour(null);
            appMoment.setLimiteMinute(null);
            Calendar calendar = Calendar.getInstance();
            appMoment.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            appMoment.setMinute(calendar.get(Calendar.MINUTE));
        }
        // Refreshes every bound property that depends on the sunrise flag or shift; a new Bindable
        // getter reading these fields needs to be added here too.
        notifyPropertyChanged(BR.selectedTime);
        notifyPropertyChanged(BR.offsetLabel);
        notifyPropertyChanged(BR.offsetTime);
        notifyPropertyChanged(BR.stopCellText);
        notifyPropertyChanged(BR.nightOrDayTextColor);
    }


    /**
     * Raz sunrise / sunset and offset
     *
     */
    public void resetAstronomicalTime() {
       // Clearing shift and sunrise switches the moment back to fixed-time mode, and the stop
       // limit is cleared with them because isStopTimeEnable needs astronomical mode. Unlike
       // setAstronomicalTime, no property change is notified.
       appMoment.setShift(null);
       appMoment.setSunrise(null);
       appMoment.setLimiteHour(null);
       appMoment.setLimiteMinute(null);
        // The fixed time is reset to the current hour and minute rather than left at any earlier
        // value.
        Calendar calendar = Calendar.getInstance();
        appMoment.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        appMoment.setMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * return the offset time as a String.
     *
     * @return the offset time as a String.
     */
    @Bindable
    public String getOffsetTime() {
        // Empty in fixed-time mode; otherwise MomentUtils formats the value from getOffset.
        String res = "";
        if (isAstronomicalTimeEnable()) {
            res = MomentUtils.getTimeOffset(getOffset());
        }
        return res;
    }

    @Bindable
    public String getOffsetLabel() {
        // Empty in fixed-time mode; otherwise the sunrise or sunset label, chosen by isSunrise.
        String res = "";
        if (isAstronomicalTimeEnable()) {
            if (isSunrise()) {
                res = context.getResources().getString(R.string.PROG_MOMENT_ASTRO_HOUR_SUNRISE);
            } else {
                res = context.getResources().getString(R.string.PROG_MOMENT_ASTRO_HOUR_SUNSET);
            }
        }
        return res;
    }

    @Bindable
    public String getSelectedTime() {
        // Empty in fixed-time mode, so views show no astronomical time for fixed moments.
        String res = "";
        if (isAstronomicalTimeEnable()) {
            //when in astronomical mode
            int hourMinutes[] = MomentUtils.getAstronomicalTime(dayClicked, appMoment.getLongitude(), appMoment.getLatitude(), appMoment.isSunrise(), appMoment.getShift());
            // With an active stop limit, MomentUtils decides from the sunrise flag whether the
            // computed time goes past the limit; if so the limit itself is shown instead of the
            // computed time.
            if (isStopTimeEnable() && MomentUtils.isStopTimeLimitExceeded(appMoment.getLimiteHour(), appMoment.getLimiteMinute(), hourMinutes[0], hourMinutes[1], appMoment.isSunrise())) {
                //when the chosen astronomical date exceed the stop limit
                res = MomentUtils.getTimeFromHourOfDay(android.text.format.DateFormat.is24HourFormat(context), appMoment.getLimiteHour(), appMoment.getLimiteMinute());
            } else {
                // Both branches format in 12 or 24 hour style following the device setting.
                res = MomentUtils.getTimeFromHourOfDay(android.text.format.DateFormat.is24HourFormat(context), hourMinutes[0], hourMinutes[1]);
            }
        }
        return res;
    }

    @Bindable
    public String getStopCellText() {
        return context.getResources().getString(R.string.PROG_MOMENT_ASTRO_STOP_TITLE);
    }

    @Bindable
    public int getNightOrDayTextColor() {
        // Day colour only for an astronomical sunrise moment; sunset and fixed-time moments get
        // the night colour.
        if (isSunrise()) {
            return context.getResources().getColor(R.color.moment_day_text_color);
        }
        return context.getResources().getColor(R.color.moment_night_text_color);
    }

    /**
     * Sunrise moments use the "never before" wording and all others "never after";
     * getStopExplication follows the same split.
     */
    public String getNeverBeforeOrAfter() {
        if (isSunrise()) {
            return context.getResources().getString(R.string.PROG_MOMENT_ASTRO_NEVER_BEFORE);

        }
        return context.getResources().getString(R.string.PROG_MOMENT_ASTRO_NEVER_AFTER);
    }

    public String getStopExplication() {
        if (isSunrise()) {
            return context.getResources().getString(R.string.PROG_MOMENT_ASTRO_STOP_EXPLICATION_BEFORE);

        }
        return context.getResources().getString(R.string.PROG_MOMENT_ASTRO_STOP_EXPLICATION_AFTER);
    }

    /**
     * Clears the limit without any notification; isStopTimeEnable becomes false because both limit
     * fields are null.
     */
    public void resetStopTime() {
        appMoment.setLimiteHour(null);
        appMoment.setLimiteMinute(null);
    }

    /**
     * Only stopTime is notified, so getStopTimeForAstroScreen and getSelectedTime, which also
     * depend on the limit, are not refreshed by this call.
     */
    public void setStopTime(int hour, int minutes) {
        appMoment.setLimiteHour(hour);
        appMoment.setLimiteMinute(minutes);
        notifyPropertyChanged(BR.stopTime);
    }

    @Bindable
    public String getStopTime() {
        // Shows the formatted limit when active, otherwise the "disabled" text.
        if (isStopTimeEnable()) {
            return MomentUtils.getTimeFromHourOfDay(android.text.format.DateFormat.is24HourFormat(context), getStopHourOfDay(), getStopMinute());
        } else {
            return context.getResources().getString(R.string.PROG_MOMENT_ASTRO_CELL_STOP_DISABLE);
        }
    }

    @Bindable
    public String getStopTimeForAstroScreen() {

        // Prefixes the formatted limit with the before or after wording, for example a sunrise
        // moment limited to 07:30 reads as the "never before" string, a space, then the time in
        // the device's format.
        if (isStopTimeEnable()) {
            if (isSunrise()) {
                return context.getResources().getString(R.string.PROG_MOMENT_ASTRO_NEVER_BEFORE) + " " + MomentUtils.getTimeFromHourOfDay(android.text.format.DateFormat.is24HourFormat(context), getStopHourOfDay(), getStopMinute());
            } else {
                return context.getResources().getString(R.string.PROG_MOMENT_ASTRO_NEVER_AFTER) + " " + MomentUtils.getTimeFromHourOfDay(android.text.format.DateFormat.is24HourFormat(context), getStopHourOfDay(), getStopMinute());
            }
        } else {
            return context.getResources().getString(R.string.PROG_MOMENT_ASTRO_CELL_STOP_DISABLE);
        }
    }

    /**
     * Counts actions, returning 0 when the action list is null.
     */
    public int getNumberOfSelectedEquipments() {
        int res = 0;
        if (appMoment.getActions() != null) {
            res += appMoment.getActions().size();
        }
        return res;
    }

    /**
     * Astronomical mode is encoded by both shift and sunrise being non-null; there is no separate
     * flag.
     */
    public boolean isAstronomicalTimeEnable() {
        return appMoment.getShift() != null && appMoment.isSunrise() != null;
    }

    /**
     * A stop limit counts only in astronomical mode and only when both hour and minute are set.
     */
    public boolean isStopTimeEnable() {
        return isAstronomicalTimeEnable() && appMoment.getLimiteHour() != null && appMoment.getLimiteMinute() != null;
    }

    public long getColor() {
        return appMoment.getColor();
    }

    public void setColor(long color) {
        appMoment.setColor(color);
    }

    public boolean isActivated() {
        return appMoment.isActive();
    }

    public void setActivated(boolean isActive) {
        appMoment.setActive(isActive);
    }

    public ArrayList<Integer> getRecurrence() {
        return appMoment.getDays();
    }

    public void setRecurrence(ArrayList<Integer> values) {
        appMoment.setDays(values);
    }

    public ArrayList<ItemAction> getActions() {
        return appMoment.getActions();
    }

    /**
     * Creates the action list on demand, then adds an action for the target pre-filled with
     * default states from getDefaultActionValues.
     */
    public void addEmptyAction(int targetType, long momentId) {
        if (appMoment.getActions() == null) {
            appMoment.setActions(new ArrayList<ItemAction>());
        }
        HashMap<String, String> states = getDefaultActionValues(targetType, momentId);
        appMoment.addAction(new ItemAction(targetType, momentId, states));
    }

    /**
     * Default values are the current values for an endpoint,
     * and the min values (stop for hvac) for a group.
     *
     * @param targetType : the type of equipment (1 for a group, 2 for none, endpoint otherwise) (int).
     * @param targetId   : the equipment id.
     * @return : a default Action state.
     */
    private HashMap<String, String> getDefaultActionValues(int targetType, long targetId) {
        // Result maps one command key to one value; it stays empty for target type 2, for unknown
        // endpoints or groups, and for usages not handled below.
        HashMap<String, String> states = new HashMap<>();

        // Endpoint targets start from the device's current state, keyed by the first entry of its
        // command list.
        if (targetType != 1 && targetType != 2) {
            Endpoint.WithUser endpointWithUser = endpointManager.getEndpointById(site, targetId);
            if (endpointWithUser != null) {
                AppEndpointUtils appEndPoint = appEndpointFactory.getAppEndpoint(endpointWithUser);
                switch (appEndPoint.getUsage()) {
                    case shutter:
                        AppShutterEndpointUtils appShutterEndpoint = (AppShutterEndpointUtils) appEndPoint;
                        states.put(appShutterEndpoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(appShutterEndpoint.getPosition()));
                        break;
                    case light:
                        AppLightEndpointUtils appLightEndpoint = (AppLightEndpointUtils) appEndPoint;
                        states.put(appLightEndpoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(appLightEndpoint.getBrightness()));
                        break;
                    case garage_door:
                        AppGarageDoorEndpointUtils appGarageDoorEndpoint = (AppGarageDoorEndpointUtils) appEndPoint;
                        // Trigger-style garage doors store the first command's right-hand value
                        // instead of a level; the gate and others cases below follow the same
                        // rule.
                        if (appGarageDoorEndpoint.getIsTriggerGarageDoor()) {
                            states.put(appGarageDoorEndpoint.getKeysValuesCommand().get(0).getL().toString(), appGarageDoorEndpoint.getKeysValuesCommand().get(0).getR().toString());
                            break;
                        }
                        states.put(appGarageDoorEndpoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(appGarageDoorEndpoint.getValue()));
                        break;
                    case gate:
                        AppGateEndpointUtils appGateEndPoint = (AppGateEndpointUtils) appEndPoint;
                        if (appGateEndPoint.getIsTriggerGate()) {
                            states.put(appGateEndPoint.getKeysValuesCommand().get(0).getL().toString(), appGateEndPoint.getKeysValuesCommand().get(0).getR().toString());
                            break;
                        }
                        states.put(appGateEndPoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(appGateEndPoint.getLevel()));
                        break;
                    case hvac:
                        AppHvacEndpointUtils appHvacEndpointUtils = (AppHvacEndpointUtils) appEndPoint;

                        switch (appHvacEndpointUtils.getType()) {
                            case thermicLevel:
                                AppHvacLevelUtils appHvacThermicLevelUtils = (AppHvacLevelUtils) appEndPoint;
                                HvacThermicLevelState levelState = appHvacThermicLevelUtils.getThermicLevelState();
                                // an unused level is stored as stop
                                states.put(appHvacThermicLevelUtils.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(levelState == HvacThermicLevelState.NOT_USED ? HvacThermicLevelState.STOP : levelState));
                                break;
                            case setpoint:
                                AppHvacSetpointUtils appHvacSetpointUtils = (AppHvacSetpointUtils) appEndPoint;
                                double setpoint = appHvacSetpointUtils.getSetpoint();
                                HvacThermicLevelState thermicLevelState = appHvacSetpointUtils.getThermicLevelState();
                                // Only a setpoint device whose thermic level is NOT_USED keeps its
                                // setpoint; any other level state stores thermicLevel as STOP.
                                if (thermicLevelState == HvacThermicLevelState.NOT_USED && thermicLevelState != HvacThermicLevelState.STOP) {
                                    // a setpoint below the minimum means stop
                                    if (setpoint < appHvacSetpointUtils.getMinValue()) {
                                        states.put("thermicLevel", HvacThermicLevelState.STOP.name());
                                        break;
                                    }
                                    states.put(appHvacSetpointUtils.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(setpoint));
                                    break;
                                }
                                states.put("thermicLevel", HvacThermicLevelState.STOP.name());
                                break;
                            default:
                                break;
                        }
                        break;
                    case others:
                        AppOtherEndpointUtils otherEndpointUtils = (AppOtherEndpointUtils) appEndPoint;
                        if (otherEndpointUtils.getIsTriggerOther()) {
                            states.put(otherEndpointUtils.getKeysValuesCommand().get(0).getL().toString(), otherEndpointUtils.getKeysValuesCommand().get(0).getR().toString());
                            break;
                        }
                        states.put(otherEndpointUtils.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(otherEndpointUtils.getLevel()));
                        break;
                    default:
                        break;
                }
            }
        } else if (targetType == 1) {
            Endpoint.WithUser endpointWithUser = getFirstEndpointFromGroup(targetId);
            if (endpointWithUser != null) {
                AppEndpointUtils appEndPoint = appEndpointFactory.getAppEndpoint(endpointWithUser);
                switch (appEndPoint.getUsage()) {
                    case shutter:
                        AppShutterEndpointUtils appShutterEndpoint = (AppShutterEndpointUtils) appEndPoint;
                        states.put(appShutterEndpoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(appShutterEndpoint.getMinPosition()));
                        break;
                    case light:
                        AppLightEndpointUtils appLightEndpoint = (AppLightEndpointUtils) appEndPoint;
                        states.put(appLightEndpoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(appLightEndpoint.getMinBrightness()));
                        break;
                    case garage_door:
                        AppGarageDoorEndpointUtils appGarageDoorEndpoint = (AppGarageDoorEndpointUtils) appEndPoint;
                        states.put(appGarageDoorEndpoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(appGarageDoorEndpoint.getMinLevel()));
                        break;
                    case gate:
                        AppGateEndpointUtils appGateEndPoint = (AppGateEndpointUtils) appEndPoint;
                        states.put(appGateEndPoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(appGateEndPoint.getMinLevel()));
                        break;
                    case hvac:
                        AppHvacEndpointUtils appHvacEndpointUtils = (AppHvacEndpointUtils) appEndPoint;
                        switch (appHvacEndpointUtils.getType()) {
                            case thermicLevel:
                                AppHvacLevelUtils appHvacThermicLevelUtils = (AppHvacLevelUtils) appEndPoint;
                                states.put(appHvacThermicLevelUtils.getKeysValuesCommand().get(0).getL().toString(), HvacThermicLevelState.STOP.name());
                                break;
                            case setpoint:
                                states.put("thermicLevel", HvacThermicLevelState.STOP.name());
                                break;
                            default:
                                break;
                        }
                        break;
                    case others:
                        AppOtherEndpointUtils otherEndpointUtils = (AppOtherEndpointUtils) appEndPoint;
                        states.put(otherEndpointUtils.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(otherEndpointUtils.getMinLevel()));
                        break;
                    default:
                        break;
                }
            } else {
                // With no representative endpoint, the group's usage alone decides the default:
                // hvac groups get thermicLevel STOP whatever their type, shutters positionCmd 0
                // and lights levelCmd 0; any other usage leaves the map empty.
                Group.WithUser group = groupManager.getGroupById(site, targetId);

                if (group != null) {
                    if (group.group_().usage().equals(AppUsage.hvac.name())) {
                        if (group.group_().type().equals("level")) {
                            states.put("thermicLevel", HvacThermicLevelState.STOP.toString());
                        } else {
                            states.put("thermicLevel", HvacThermicLevelState.STOP.toString());
                        }
                    } else if (group.group_().usage().equals(AppUsage.shutter.name())) {
                        states.put("positionCmd", "0");
                    } else if (group.group_().usage().equals(AppUsage.light.name())) {
                        states.put("levelCmd", "0");
                    }
                }
            }
        }

        return states;
    }

    /**
     * Removes only the first action whose target equals the given id, whatever its target type;
     * when nothing matches, i ends equal to the list size and nothing is removed.
     */
    public void removeAction(long momentId) {

        if (appMoment.getActions() != null) {
            int i = 0;
            for (ItemAction item : appMoment.getActions()) {
                if (item.getTarget() == momentId) {
                    break;
                }
                i++;
            }
            if (i < appMoment.getActions().size()) {
                appMoment.getActions().remove(i);
            }
        }
    }

    @Override
    public void setActionValue(long id, int type, String value) {
        // The new list is a shallow copy, so the matching action changed below is the same object
        // held by the list stored at the end.
        ArrayList<ItemAction> newTempAction = new ArrayList<>();
        newTempAction.addAll(appMoment.getActions());
        ItemAction action = null;
        for (ItemAction item : appMoment.getActions()) {
            // An action matches only on both target id and target type, since an endpoint and a
            // group can share an id.
            if (item.getTarget() == id && item.getTargetType() == type) {
                action = item;
                break;
            }
        }
        if (action != null) {
            Endpoint.WithUser endpointWithUser;
            // Group actions are keyed by the command of the group's representative endpoint.
            if (action.getTargetType() == 1) {
                endpointWithUser = getFirstEndpointFromGroup(id);
            } else {
                endpointWithUser = endpointManager.getEndpointById(site, id);
            }

            if (endpointWithUser == null) {
                log.error("endpoint with id {} is null", id);
            } else {
                List<Pair<String, ArrayList<String>>> listAction = (List) appEndpointFactory.getAppEndpoint(endpointWithUser).getKeysValuesCommand();
                HashMap<String, String> states = new HashMap<>();
                // The whole states map is replaced by a single entry under the first command key;
                // an endpoint with no commands leaves the action with an empty map.
                if (listAction.size() > 0) {
                    states.put(listAction.get(0).getL(), value);
                }
                action.setStates(states);
            }
        } // If we already have this action.

        // The list is stored again even when no action matched, so an unknown id changes nothing
        // but the list instance.
        appMoment.setActions(newTempAction);
    }

    @Override
    public void setActionValue(long id, int type, String key, String value) {
        ArrayList<ItemAction> newTempAction = new ArrayList<>();
        newTempAction.addAll(appMoment.getActions());
        ItemAction action = null;
        for (ItemAction item : appMoment.getActions()) {
            if (item.getTarget() == id && item.getTargetType() == type) {
                action = item;
                break;
            }
        }
        if (action != null) {
            HashMap<String, String> states = new HashMap<>();
            states.put(key, value);
            action.setStates(states);
        } // If we already have this action.

        appMoment.setActions(newTempAction);

    }

    /**
     * A normal group yields its first listed endpoint. A group flagged as all covers every
     * endpoint of its first usage, and a shutter or light is picked from those. Returns null for
     * an empty group or when no endpoint matches.
     */
    public Endpoint.WithUser getFirstEndpointFromGroup(long idGroup) {
        AppGroupManager appGroupManager = new AppGroupManager(context.getContentResolver());
        AppGroup group = appGroupManager.getGroupByIds(site, idGroup);
        if (!group.isGroupAll()) {
            if (group.getEndpoints() != null && group.getEndpoints().size() > 0) {
                return endpointManager.getEndpointById(site, group.getEndpoints().get(0));
            }
        } else {
            Endpoint.WithUser endpointWithUser = null;
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            List<Endpoint.WithUser> endpointsList = endpointManager.getEndpointsListByFirstUsage(site, group.getFirstUsage().toString());
            if (endpointsList.size() > 0) {
                for (Endpoint.WithUser thisEndpointWithUser : endpointsList) {
                    AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(thisEndpointWithUser);
                    if (appEndpointUtils instanceof AppShutterEndpointUtils) {
                        // take the first shutter, or one with a step of 100 when the steps differ
                        if (endpointWithUser == null || (((AppShutterEndpointUtils) appEndpointFactory.getAppEndpoint(endpointWithUser)).getStep() != ((AppShutterEndpointUtils) appEndpointFactory.getAppEndpoint(thisEndpointWithUser)).getStep() && ((AppShutterEndpointUtils) appEndpointFactory.getAppEndpoint(thisEndpointWithUser)).getStep() == 100)) {
                            endpointWithUser = thisEndpointWithUser;
                        }

                    } else if (appEndpointUtils instanceof AppLightEndpointUtils) {
                        // take the first light, or one with a step of 100 when the steps differ
                        if (endpointWithUser == null || (((AppLightEndpointUtils) appEndpointFactory.getAppEndpoint(endpointWithUser)).getStep() != ((AppLightEndpointUtils) appEndpointFactory.getAppEndpoint(thisEndpointWithUser)).getStep() && ((AppLightEndpointUtils) appEndpointFactory.getAppEndpoint(thisEndpointWithUser)).getStep() == 100)) {
                            endpointWithUser = thisEndpointWithUser;
                        }
                    }

                }
                // Can still be null when the listed endpoints are neither shutters nor lights.
                return endpointWithUser;

            }
        }
        return null;
    }

    @Override
    public String getActionValueById(long id, int type) {
        // Falls back to "0" when no action matches or the matching action has no states.
        String value = "0";
        for (ItemAction action : appMoment.getActions()) {
            if (action.getTarget() == id && action.getTargetType() == type) {
                if (action.getStates() != null && action.getStates().size() > 0) {
                    // Returns the value of the first key in the map's iteration order; with the
                    // single-entry maps built by setActionValue that is the only value.
                    for (String key : action.getStates().keySet()) {
                        return action.getStates().get(key);

                    }
                }
            }
        }

        return value;
    }

    /**
     * Unlike getNumberOfSelectedEquipments, this reads the list without a null check.
     */
    public boolean isEquipmentsSelectedByUser() {
        return appMoment.getActions().size() > 0;
    }

    public ArrayList<Pair<Long, Integer>> getAllEquipmentIds() {
        ArrayList<Pair<Long, Integer>> ids = new ArrayList<>();
        for (ItemAction action : appMoment.getActions()) {
            // Actions whose target is -1 are left out of the returned id and type pairs.
            if (action.getTarget() != -1) {
                ids.add(new Pair<>(action.getTarget(), action.getTargetType()));
            }
        }
        return ids;
    }

    public long getId() {
        return appMoment.getId();
    }

    public long getGeneratedId() {
        return generatedId;
    }

    /**
     * The moment must be created first because every later call needs its generated id; the time,
     * then days, then actions are attached to that id.
     */
    public void saveMoment() {
        if (appMoment != null) {
            generatedId = momentManager.createMoment(appMoment.getName(), appMoment.getColor()).getId();
            // Exactly one of the two time forms is stored: either sunrise flag and shift with an
            // optional stop limit, or a fixed hour and minute, with the other form's fields passed
            // as null.
            if (isAstronomicalTimeEnable()) {
                if (isStopTimeEnable()) {
                    momentManager.setMomentInstant(generatedId, null, null, appMoment.isSunrise(), appMoment.getShift(), appMoment.getLimiteHour(), appMoment.getLimiteMinute());
                } else {
                    momentManager.setMomentInstant(generatedId, null, null, appMoment.isSunrise(), appMoment.getShift(), null, null);
                }
            } else {
                momentManager.setMomentInstant(generatedId, appMoment.getHour(), appMoment.getMinute(), null, null, null, null);
            }
            momentManager.setMomentDays(generatedId, appMoment.getDays());
            momentManager.setMomentActions(generatedId, appMoment.getActions());
        }
    }

    /**
     * Sends the whole in-memory moment to the manager; unlike saveMoment, no new id is generated.
     */
    public void updateMoment() {
        momentManager.updateMoment(appMoment);
    }

    public void removeMoment() {
        momentManager.deleteMoment(appMoment.getId());
    }

    /**
     * Returns whatever the manager holds for the id; the constructor stores the result without
     * checking it.
     */
    private AppMoment loadMoment(long idMoment) {

        return momentManager.getMoment(idMoment);

    }
}
