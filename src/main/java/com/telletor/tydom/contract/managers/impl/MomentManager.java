/*
 * Reads and writes one site's moments through an Android ContentResolver, using URIs built from
 * the site's address and user. createMoment inserts a row and then reads it back by the returned
 * id to build an AppMoment. updateMoment writes the moment's columns and then replaces its days
 * and actions. DayManager handles the days, and ActionManager and the moment link managers handle
 * the actions, each deleting old rows before inserting new ones. Reads run one query per site
 * whose rows each carry a moment with at most one day and one action, and getMomentsObject folds
 * those rows back into one AppMoment per moment id. The resolver sits in a static field, so each
 * constructor call replaces it for every instance.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppMoment;
import com.telletor.tydom.contract.managers.IMomentManager;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.model.Action;
import com.telletor.tydom.contract.model.Moment;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MomentManager implements IMomentManager {

    private static ContentResolver _contentResolver;
    private static Logger log = LoggerFactory.getLogger(MomentManager.class);
    /**
     * Site whose id, address, user and coordinates scope every URI, insert and built AppMoment.
     * Only deleteMoment and deleteMoments check it for null before use.
     */
    private Site _site;

    public MomentManager(ContentResolver contentResolver, Site site) {
        _site = site;
        _contentResolver = contentResolver;
    }

    /**
     * A momentUid of -1 leaves the id to the provider; any other value is written as _id. Returns
     * null when the insert yields no URI or the read-back finds no row. On success the AppMoment
     * has the stored name and color, the site's longitude and latitude, and no days or actions.
     * Comparing its arguments with the ones used in getMomentsObject, the sunrise and active flags
     * are true and the time, shift and limit fields are null.
     */
    public AppMoment createMoment(long momentUid, String name, long color) {
        ContentValues cv = new ContentValues();

        if (momentUid != -1) {
            cv.put("_id", momentUid);
        }

        cv.put("site_uid", _site._id());
        cv.put("name", name);
        cv.put("color", color);

        Uri momentUri = TydomContract.TydomMomentContract.getUri(_site.address(), _site.user());

        Uri momentIdUri = _contentResolver.insert(momentUri, cv);

        if (momentIdUri == null) {
            log.debug("[createdMoment] momentIdUri is null!");
            return null;
        } else
            momentUid = TydomContract.TydomMomentContract.getMomentUid(momentIdUri);

        log.debug("[createdMoment] create moment uri: {}", momentIdUri.toString());

        // The row is read back so the result holds the values as stored, not only the ones passed
        // in.
        Moment moment = getMomentById(momentUid);

        if (moment != null)
            return new AppMoment(moment._id(), moment.name(), moment.color(), null, null, true, null, null, null, true, null, null, _site.longitude(), _site.latitude());
        else
            return null;
    }

    public AppMoment createMoment(String name, long color) {
        return this.createMoment(-1, name, color);
    }

    /**
     * Returns false when no moment row matches the id, and then leaves days and actions untouched.
     * Otherwise it replaces the days before the actions and stops at the first step that returns
     * false. A false return can therefore leave the columns and days updated while the actions are
     * not.
     */
    public boolean updateMoment(AppMoment moment) {

        ContentValues cv = new ContentValues();

        cv.put("name", moment.getName());
        cv.put("color", moment.getColor());
        cv.put("hour", moment.getHour());
        cv.put("minute", moment.getMinute());
        cv.put("sunrise", moment.isSunrise());
        cv.put("shift", moment.getShift());
        cv.put("limite_hour", moment.getLimiteHour());
        cv.put("limite_minute", moment.getLimiteMinute());
        cv.put("active", moment.isActive());

        Uri momentUri = TydomContract.TydomMomentContract.getUriWithId(_site.address(), moment.getId(), _site.user());
        int momentUpdated = _contentResolver.update(momentUri, cv, null, null);

        if (momentUpdated == 0)
            return false;

        boolean okMomentDays = setMomentDays(moment.getId(), moment.getDays());
        if (!okMomentDays)
            return false;

        boolean okMomentActions = setMomentActions(moment.getId(), moment.getActions());
        if (!okMomentActions)
            return false;

        return true;
    }

    /**
     * Uses the site passed in rather than _site. A null cursor and an empty cursor both count as
     * absent.
     */
    public boolean momentExistInTable(Site site, long momentUid) {

        Cursor cur = _contentResolver.query(TydomContract.TydomMomentContract.getUriWithId(site.address(), momentUid, site.user()), null, null, null, null);

        if (cur != null) {
            int count = cur.getCount();
            cur.close();
            return count == 0 ? false : true;
        }
        return false;
    }


    /**
     * A null selector applies no filter, so this returns every moment under the site URI. They
     * come in HashMap order, not query order.
     */
    public ArrayList<AppMoment> getMoments() {
        List<Moment.WithAll> moments = getMomentWithAllWithSelector(null);

        return getMomentsObject(moments);
    }

    public boolean setMomentName(AppMoment moment, String name) {
        return this.setMomentName(moment.getId(), name);
    }

    /**
     * Returns true when the provider reports at least one updated row, false when no row has that
     * id.
     */
    public boolean setMomentName(long momentUid, String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);

        Uri momentUri = TydomContract.TydomMomentContract.getUriWithId(_site.address(), momentUid, _site.user());
        int rowUpdated = _contentResolver.update(momentUri, cv, null, null);
        return rowUpdated == 0 ? false : true;
    }

    public boolean setMomentColor(AppMoment moment, long color) {
        return this.setMomentColor(moment.getId(), color);
    }

    public boolean setMomentColor(long momentUid, long color) {
        ContentValues cv = new ContentValues();
        cv.put("color", color);

        Uri momentUri = TydomContract.TydomMomentContract.getUriWithId(_site.address(), momentUid, _site.user());
        int rowUpdated = _contentResolver.update(momentUri, cv, null, null);
        return rowUpdated == 0 ? false : true;
    }

    /**
     * A null argument is stored as SQL NULL by ContentValues, so passing null clears that column
     * instead of leaving it as it was.
     */
    public boolean setMomentInstant(long momentUid, Integer hours, Integer minutes, Boolean sunrise, Integer shifter, Integer limiteHours, Integer limiteMinutes) {
        ContentValues cv = new ContentValues();
        cv.put("hour", hours);
        cv.put("minute", minutes);
        cv.put("sunrise", sunrise);
        cv.put("shift", shifter);
        cv.put("limite_hour", limiteHours);
        cv.put("limite_minute", limiteMinutes);

        Uri momentUri = TydomContract.TydomMomentContract.getUriWithId(_site.address(), momentUid, _site.user());
        int rowUpdated = _contentResolver.update(momentUri, cv, null, null);

        return rowUpdated == 0 ? false : true;
    }

    /**
     * Deletes all of the moment's day rows first, so the list replaces the stored days and an
     * empty list leaves none. Returns false at the first day whose insert yields null, keeping the
     * days inserted before it and skipping those after.
     */
    public boolean setMomentDays(long momentUid, ArrayList<Integer> days) {
        DayManager dayManager = new DayManager(_contentResolver, _site);
        dayManager.deleteByMomentUid(momentUid);

        Iterator<Integer> dayIterator = days.iterator();
        while (dayIterator.hasNext()) {
            Integer day = dayIterator.next();
            if (dayManager.createDay(day, momentUid) == null)
                return false;
        }
        return true;
    }

    /**
     * Removes the moment's endpoint, group and scenario links before rebuilding them from
     * itemActions. This always returns true, because the results of the inserts and deletes are
     * not checked.
     */
    public boolean setMomentActions(long momentUid, ArrayList<ItemAction> itemActions) {
        ActionManager actionManager = new ActionManager(_contentResolver, _site);

        MomentActionEndpointManager momentActionEndpointManager = new MomentActionEndpointManager(_contentResolver, _site);
        momentActionEndpointManager.deleteByMomentId(momentUid);

        MomentActionGroupManager momentActionGroupManager = new MomentActionGroupManager(_contentResolver, _site);
        momentActionGroupManager.deleteByMomentId(momentUid);

        MomentScenarioManager momentScenarioManager = new MomentScenarioManager(_contentResolver, _site);
        momentScenarioManager.deleteByMomentId(momentUid);

        Iterator<ItemAction> itemActionIterator = itemActions.iterator();
        while (itemActionIterator.hasNext()) {
            ItemAction itemAction = itemActionIterator.next();
            // TYPE_NONE items add nothing. A scenario item adds one link and ignores its states.
            if (itemAction.getTargetType() != ItemAction.TYPE_NONE) {

                long targetId = itemAction.getTarget();
                if (itemAction.getTargetType() == ItemAction.TYPE_SCENARIO) // scenario
                {
                    MomentScenarioManager scenarioManager = new MomentScenarioManager(_contentResolver, _site);
                    scenarioManager.createMomentScenario(momentUid, targetId);
                } else {
                    Map<String, String> states = itemAction.getStates();
                    Iterator statesIterator = states.keySet().iterator();

                    while (statesIterator.hasNext()) {
                        String key = (String) statesIterator.next();
                        String value = states.get(key);

                        // Endpoint and group items get one Action per state entry and one link per
                        // Action. For example, an endpoint item with states {level=50, on=true}
                        // yields two actions and two endpoint links to the same target.
                        Action action = actionManager.createAction(key, value);

                        if (itemAction.getTargetType() == ItemAction.TYPE_ENDPOINT) {
                            MomentActionEndpointManager momentActionEndpointManager1 = new MomentActionEndpointManager(_contentResolver, _site);
                            momentActionEndpointManager1.createMomentActionEndpoint(momentUid, targetId, action._id());
                        } else if (itemAction.getTargetType() == ItemAction.TYPE_GROUP) {
                            MomentActionGroupManager actionGroupManager = new MomentActionGroupManager(_contentResolver, _site);
                            actionGroupManager.createMomentActionGroup(momentUid, targetId, action._id());
                        }
                    }
                }
            }
        }

        // Runs once, after every link for the moment has been written.
        actionManager.clean();

        return true;
    }

    /**
     * Deletes through the moment's id URI and returns true only when the provider reports a
     * deleted row.
     */
    public boolean deleteMoment(long momentUid) {

        if (_site == null) {
            log.debug("[deleteMoment] site not exists!");
            return false;
        }

        Uri momentUri = TydomContract.TydomMomentContract.getUriWithId(_site.address(), momentUid, _site.user());

        log.debug("[deleteMoment] delete moment [{}] request", momentUid);

        int delete = _contentResolver.delete(momentUri, null, null);
        return delete != 0;
    }

    /**
     * Deletes through the site-wide moment URI with no selection, so every moment under that URI
     * is targeted. Returns false if nothing was deleted.
     */
    public boolean deleteMoments() {

        if (_site == null) {
            log.debug("[deleteMoment] site not exists!");
            return false;
        }

        Uri momentUri = TydomContract.TydomMomentContract.getUri(_site.address(), _site.user());

        log.debug("[deleteMoment] delete [{}] request");

        int delete = _contentResolver.delete(momentUri, null, null);
        return delete != 0;
    }

    public boolean deleteMoment(AppMoment moment) {
        return deleteMoment(moment.getId());
    }

    /**
     * The selection is built by concatenation, so id 7 gives "moment._id=7". The joined rows fold
     * into at most one AppMoment, and null is returned when there are none.
     */
    public AppMoment getMoment(long momentId) {
        List<Moment.WithAll> res = getMomentWithAllWithSelector("moment._id=" + momentId);
        if (res.size() > 0) {
            return getMomentsObject(res).get(0);
        }
        return null;
    }

    /**
     * Queries the id URI with a matching _id selection and maps plain Moment rows without days or
     * actions. Returns the first row, or null.
     */
    private Moment getMomentById(long momentUid) {
        Cursor cur = _contentResolver.query(TydomContract.TydomMomentContract.getUriWithId(_site.address(), momentUid, _site.user()), null, "moment._id=" + momentUid, null, null);
        List<Moment> res = TydomContractUtils.getMomentsFromCursor(cur);
        if (cur != null)
            cur.close();

        if (res.size() > 0) {
            return res.get(0);
        }
        return null;
    }

    /**
     * The selector is passed through unchanged as the SQL selection, and null applies no filter.
     * The cursor is closed only after the rows are mapped.
     */
    private List<Moment.WithAll> getMomentWithAllWithSelector(String selector) {
        Cursor cur = _contentResolver.query(TydomContract.TydomMomentContract.getUri(_site.address(), _site.user()), null, selector, null, null);

        List<Moment.WithAll> res = TydomContractUtils.getMomentsWithAllFromCursor(cur);
        if (cur != null)
            cur.close();

        return res;
    }

    /**
     * Same query as getMomentWithAllWithSelector, but maps rows to plain Moment objects.
     */
    private List<Moment> getMomentWithSelector(String selector) {
        Cursor cur = _contentResolver.query(TydomContract.TydomMomentContract.getUri(_site.address(), _site.user()), null, selector, null, null);
        List<Moment> res = TydomContractUtils.getMomentsFromCursor(cur);
        if (cur != null)
            cur.close();

        return res;
    }

    /**
     * Uses the contracts' URI constants rather than site-scoped URIs. Deletes moments and then
     * days with no selection and ignores both counts.
     */
    @Override
    public void deleteAll() {
        Uri momentUri = TydomContract.TydomMomentContract.URI;
        _contentResolver.delete(momentUri, null, null);

        Uri dayUri = TydomContract.TydomDayContract.URI;
        _contentResolver.delete(dayUri, null, null);
    }

    /**
     * Each joined row adds its day, unless the day is -1, and its action, unless the target is -1,
     * to the AppMoment for its id. For example, rows (id 3, day 1, target -1) and (id 3, day 2,
     * target -1) give one AppMoment with days 1 and 2 and no actions.
     */
    private ArrayList<AppMoment> getMomentsObject(List<Moment.WithAll> moments) {
        ArrayList<AppMoment> resultMoments = new ArrayList<>();
        Map<Long, AppMoment> myMoments = new HashMap<Long, AppMoment>();

        for (Moment.WithAll withMoment : moments) {
            ItemAction itemAction = null;

            Long momentId = withMoment.getId();

            // A target id of -1 marks a row with no linked action. A row with a target but a null
            // action name or value still yields an ItemAction, with empty states.
            if (withMoment.getTargetId() != -1) {
                HashMap<String, String> states = new HashMap<>();
                if (withMoment.getActionName() != null && withMoment.getActionValue() != null) {
                    states.put(withMoment.getActionName(), withMoment.getActionValue());
                }
                itemAction = new ItemAction(withMoment.getTargetType(), withMoment.getTargetId(), states);
            }

            AppMoment moment = null;
            // The first row seen for an id builds the AppMoment from that row's columns, and later
            // rows with the same id only add days and actions to it.
            if (!myMoments.containsKey(momentId)) {
                moment = new AppMoment(withMoment.getId(), withMoment.getName(), withMoment.getColor(), withMoment.getHour(), withMoment.getMinute(), withMoment.isSunrise(), withMoment.getShift(), withMoment.getLimite_hour(), withMoment.getLimite_minute(), withMoment.isActive(), null, null, _site.longitude(), _site.latitude());
                myMoments.put(momentId, moment);
            } else {
                moment = myMoments.get(momentId);
            }

            int day = withMoment.getDay();
            if (day != -1) {
                moment.addDay(day);
            }

            if (itemAction != null) {
                moment.addAction(itemAction);
            }
        }

        // Copies the map's values, so the order is the HashMap's and not the query's.
        for (AppMoment momentItem : myMoments.values()) {
            resultMoments.add(momentItem);
        }

        return resultMoments;
    }

}
