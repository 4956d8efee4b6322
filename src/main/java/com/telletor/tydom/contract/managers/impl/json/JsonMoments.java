/*
 * Reads a site's moments from MomentManager into the moments/rdv/prog json and writes such json
 * back, creating, updating and deleting moments so the database matches it. get builds three
 * things for each moment: an entry with its actions, an rdv carrying its time settings under the
 * same id, and that id added to the single prog entry for each of its days. set first indexes the
 * rdv and prog arrays by moment id, then updates each listed moment, and last deletes the moments
 * the json did not list. JsonScenarios.putActions and getActions convert endpoint and group
 * actions; scenario actions are handled here under scnAct.
 */
package com.telletor.tydom.contract.managers.impl.json;

import android.content.ContentResolver;

import com.telletor.tydom.contract.managers.AppMoment;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.managers.impl.MomentManager;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts the moments of a site between the database and json shaped as
 * {"moments":[{"id":m,"active":b,"epAct":[..],"grpAct":[..],"scnAct":[{"scn":s}]}],
 * "rdv":[{"id":r,"momId":m,"h":"07:30","astro":"am"|"pm","shift":min,"limit":"08:00"}],
 * "prog":[{"id":1,"mon":[r..],..,"sun":[r..]}]}. One rdv per moment, with the moment's id. Names and
 * colours travel in the site json.
 */
public class JsonMoments {

    private static Logger _log = LoggerFactory.getLogger(JsonMoments.class);

    /**
     * Static, so each new JsonMoments replaces the resolver seen by every instance; get and set
     * read it at call time.
     */
    private static ContentResolver _resolver;

    private static final String TAG_ACTIVE = "active";

    /**
     * Used by set when given null: every moment of the site is deleted.
     */
    private static final String DEFAULT_CONTENT = "{\"" + JsonConstants.TAG_MOMENTS + "\": []}";

    public JsonMoments(ContentResolver resolver) {
        _resolver = resolver;
    }

    /**
     * Day arrays exist only for DaysTags indexes 1 to values().length - 1, and each day number of
     * a moment is used directly as an index, so days are expected in that range. The three
     * top-level keys are put only after every moment is converted, so a JSONException inside the
     * loop is logged and the returned text is "{}".
     */
    public String get(Site site) {
        JSONObject cMoments = new JSONObject();
        JSONArray jMoments = new JSONArray();
        JSONArray jRdvs = new JSONArray();
        JSONObject jProg = new JSONObject();
        try {
            jProg.put(JsonConstants.TAG_ID, 1);
            // Index 0 of DaysTags gets no array; starting at 1 lets day numbers map straight to
            // tags.
            for (int day = 1; day < JsonConstants.DaysTags.values().length; day++) {
                jProg.put(JsonConstants.DaysTags.values()[day].getDayTag(), new JSONArray());
            }
            for (AppMoment moment : new MomentManager(_resolver, site).getMoments()) {
                JSONObject jMoment = new JSONObject();
                jMoment.put(JsonConstants.TAG_ID, moment.getId());
                jMoment.put(TAG_ACTIVE, moment.isActive());
                // putActions writes only endpoint and group actions; scenario actions are
                // collected next into scnAct.
                JsonScenarios.putActions(_resolver, site, moment.getActions(), jMoment);
                JSONArray jScenarios = new JSONArray();
                for (ItemAction action : moment.getActions()) {
                    if (action.getTargetType() == ItemAction.TYPE_SCENARIO) {
                        jScenarios.put(new JSONObject().put(JsonConstants.TAG_SCENARIO, action.getTarget()));
                    }
                }
                jMoment.put(JsonConstants.TAG_SCN_ACT, jScenarios);
                jMoments.put(jMoment);

                JSONObject jRdv = new JSONObject();
                // The rdv reuses the moment id as its own id, and set relies on this to map prog
                // entries back to moments.
                jRdv.put(JsonConstants.TAG_ID, moment.getId());
                jRdv.put(JsonConstants.TAG_MOM_ID, moment.getId());
                // The hour is written only when both parts are set; for example 7 and 5 give
                // "07:05".
                if (moment.getHour() != null && moment.getMinute() != null) {
                    jRdv.put(JsonConstants.TAG_MOM_HOUR, toTime(moment.getHour(), moment.getMinute()));
                }
                if (moment.isAstronomicalClockEnabled()) {
                    // Sunrise gives VALUE_MOM_AM and anything else gives VALUE_MOM_PM; shift is
                    // written only alongside astro.
                    jRdv.put(JsonConstants.TAG_MOM_ASTRO, moment.isSunrise() ? JsonConstants.VALUE_MOM_AM : JsonConstants.VALUE_MOM_PM);
                    jRdv.put(JsonConstants.TAG_MOM_SHIFT, moment.getShift());
                }
                if (moment.isLimitActivated()) {
                    jRdv.put(JsonConstants.TAG_MOM_LIMIT, toTime(moment.getLimiteHour(), moment.getLimiteMinute()));
                }
                jRdvs.put(jRdv);

                // Each day lists the rdv id, which equals the moment id.
                for (Integer day : moment.getDays()) {
                    jProg.getJSONArray(JsonConstants.DaysTags.values()[day].getDayTag()).put(moment.getId());
                }
            }
            cMoments.put(JsonConstants.TAG_MOMENTS, jMoments);
            cMoments.put(JsonConstants.TAG_MOM_RDV, jRdvs);
            cMoments.put(JsonConstants.TAG_MOM_PROG, new JSONArray().put(jProg));
        } catch (JSONException e) {
            _log.debug("[getMomentsJson] " + e.toString());
        }
        return cMoments.toString();
    }

    /**
     * A null val is replaced by DEFAULT_CONTENT, so every moment is deleted. Returns false on any
     * JSONException, including a missing moments array or a bad time. Deletion runs last, so a
     * failure deletes nothing, but moments handled before it stay updated.
     */
    public boolean set(Site site, String val) {
        if (val == null) {
            val = DEFAULT_CONTENT;
        }
        MomentManager manager = new MomentManager(_resolver, site);
        List<Long> updatedMoments = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(val);

            // rdvByMoment feeds setInstant for each moment, and momentByRdv turns the rdv ids
            // found in prog days into moment ids. A later rdv with the same key replaces an
            // earlier one.
            Map<Long, JSONObject> rdvByMoment = new HashMap<>();
            Map<Long, Long> momentByRdv = new HashMap<>();
            JSONArray jRdvs = json.optJSONArray(JsonConstants.TAG_MOM_RDV);
            for (int i = 0; jRdvs != null && i < jRdvs.length(); i++) {
                JSONObject jRdv = jRdvs.getJSONObject(i);
                rdvByMoment.put(jRdv.getLong(JsonConstants.TAG_MOM_ID), jRdv);
                momentByRdv.put(jRdv.getLong(JsonConstants.TAG_ID), jRdv.getLong(JsonConstants.TAG_MOM_ID));
            }

            Map<Long, ArrayList<Integer>> daysByMoment = new HashMap<>();
            JSONArray jProgs = json.optJSONArray(JsonConstants.TAG_MOM_PROG);
            // All prog entries are merged. A day listed twice for a moment is kept once, and rdv
            // ids with no rdv entry are ignored. For example, mon [4] with rdv {id 4, momId 9}
            // gives moment 9 the day index of mon.
            for (int p = 0; jProgs != null && p < jProgs.length(); p++) {
                JSONObject jProg = jProgs.getJSONObject(p);
                for (int day = 1; day < JsonConstants.DaysTags.values().length; day++) {
                    JSONArray jDay = jProg.optJSONArray(JsonConstants.DaysTags.values()[day].getDayTag());
                    for (int i = 0; jDay != null && i < jDay.length(); i++) {
                        Long momentId = momentByRdv.get(jDay.getLong(i));
                        if (momentId == null) {
                            continue;
                        }
                        if (!daysByMoment.containsKey(momentId)) {
                            daysByMoment.put(momentId, new ArrayList<Integer>());
                        }
                        if (!daysByMoment.get(momentId).contains(day)) {
                            daysByMoment.get(momentId).add(day);
                        }
                    }
                }
            }

            JSONArray jMoments = json.getJSONArray(JsonConstants.TAG_MOMENTS);
            for (int i = 0; i < jMoments.length(); i++) {
                JSONObject jMoment = jMoments.getJSONObject(i);
                long id = jMoment.getLong(JsonConstants.TAG_ID);
                // An unknown id gets a moment with an empty name until the site json brings it.
                if (!manager.momentExistInTable(site, id) && manager.createMoment(id, "", 0xFF000000) == null) {
                    continue;
                }
                AppMoment moment = manager.getMoment(id);
                if (moment == null) {
                    continue;
                }
                // Called even without an rdv, so the moment's old time settings are cleared.
                setInstant(moment, rdvByMoment.get(id));
                // A moment with no active key is treated as active.
                moment.setActive(jMoment.optBoolean(TAG_ACTIVE, true));
                // A moment absent from every prog entry gets an empty day list.
                moment.setDays(daysByMoment.containsKey(id) ? daysByMoment.get(id) : new ArrayList<Integer>());
                ArrayList<ItemAction> actions = JsonScenarios.getActions(_resolver, site, jMoment);
                JSONArray jScenarios = jMoment.optJSONArray(JsonConstants.TAG_SCN_ACT);
                // Scenario actions are appended after the endpoint and group actions, each with an
                // empty state map.
                for (int s = 0; jScenarios != null && s < jScenarios.length(); s++) {
                    actions.add(new ItemAction(ItemAction.TYPE_SCENARIO, jScenarios.getJSONObject(s).getLong(JsonConstants.TAG_SCENARIO), new HashMap<String, String>()));
                }
                moment.setActions(actions);
                manager.updateMoment(moment);
                updatedMoments.add(id);
            }

            // Reached only if every listed moment was read without error; it removes moments the
            // json left out, as well as listed ones whose creation or lookup failed.
            for (AppMoment moment : manager.getMoments()) {
                if (!updatedMoments.contains(moment.getId())) {
                    manager.deleteMoment(moment);
                }
            }
        } catch (JSONException e) {
            _log.debug("[JsonMoments set] \n" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Fixed time "h", sunrise/sunset "astro" with its "shift", stop "limit"; each may be absent.
     */
    private static void setInstant(AppMoment moment, JSONObject jRdv) throws JSONException {
        // Every field starts null, so a key missing from the rdv, or no rdv at all, clears that
        // setting instead of keeping the old one.
        Integer[] hour = {null, null};
        Integer[] limit = {null, null};
        Boolean sunrise = null;
        Integer shift = null;
        if (jRdv != null && jRdv.has(JsonConstants.TAG_MOM_HOUR)) {
            hour = fromTime(jRdv.getString(JsonConstants.TAG_MOM_HOUR));
        }
        if (jRdv != null && jRdv.has(JsonConstants.TAG_MOM_ASTRO)) {
            // Any astro value other than VALUE_MOM_AM means sunset; shift defaults to 0 when
            // absent.
            sunrise = JsonConstants.VALUE_MOM_AM.equals(jRdv.getString(JsonConstants.TAG_MOM_ASTRO));
            shift = jRdv.optInt(JsonConstants.TAG_MOM_SHIFT, 0);
        }
        if (jRdv != null && jRdv.has(JsonConstants.TAG_MOM_LIMIT)) {
            limit = fromTime(jRdv.getString(JsonConstants.TAG_MOM_LIMIT));
        }
        moment.setHour(hour[0]);
        moment.setMinute(hour[1]);
        moment.setSunrise(sunrise);
        moment.setShift(shift);
        moment.setLimiteHour(limit[0]);
        moment.setLimiteMinute(limit[1]);
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale; for example (8, 0) gives
     * "08:00".
     */
    private static String toTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * "07:30" gives {7, 30}, and extra parts as in "07:30:00" are ignored. "7" or "a:b" raise a
     * RuntimeException, which is rethrown as JSONException so that set returns false.
     */
    private static Integer[] fromTime(String time) throws JSONException {
        String[] parts = time.split(":");
        try {
            return new Integer[]{Integer.valueOf(parts[0]), Integer.valueOf(parts[1])};
        } catch (RuntimeException e) {
            throw new JSONException("bad time " + time);
        }
    }
}
