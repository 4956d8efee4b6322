/*
 * Converts the old JSON scheduling data into moments on an old site. parse reads the "Mom" array
 * into moments with their device actions and assigned colours, reads the "RDV" array into timed
 * rendezvous, and merges rendezvous that compare as matching. Where the comparison calls for a
 * split, it clones the moment under a fresh id from 500. It then reads the "Prog" day lists,
 * copies time, sunrise, limit, shift and days onto each moment, and replaces the site's moments
 * with the result. Colour allocation state lives on the instance, so successive parses with one
 * instance keep drawing unused colours from the same palette.
 */
package com.telletor.tydom.app.migration.parsing.json;

import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.migration.constants.OldConstants;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;
import com.telletor.tydom.app.migration.oldconfiguration.moments.OldMoment;
import com.telletor.tydom.app.migration.oldconfiguration.sites.OldSite;
import com.telletor.tydom.contract.managers.IMomentManager;
import com.telletor.tydom.contract.managers.impl.json.JsonConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsingJSONMoments {

    /**
     * Fixed palette of the 28 moment colours read from resources, in order; getNewColor hands them
     * out first come, first served.
     */
    private ArrayList<Integer> _colors;
    /**
     * Colours already handed out by this instance; it is never cleared, so it spans every parse
     * call on the same object.
     */
    private List<Long> _usedColors = new ArrayList<>();
    private IMomentManager _manager;

    public ParsingJSONMoments(Context context, IMomentManager manager) {
        _manager = manager;
        _colors = new ArrayList<>();

        _colors.add(context.getResources().getColor(R.color.moment_color_1));
        _colors.add(context.getResources().getColor(R.color.moment_color_2));
        _colors.add(context.getResources().getColor(R.color.moment_color_3));
        _colors.add(context.getResources().getColor(R.color.moment_color_4));
        _colors.add(context.getResources().getColor(R.color.moment_color_5));
        _colors.add(context.getResources().getColor(R.color.moment_color_6));
        _colors.add(context.getResources().getColor(R.color.moment_color_7));
        _colors.add(context.getResources().getColor(R.color.moment_color_8));
        _colors.add(context.getResources().getColor(R.color.moment_color_9));
        _colors.add(context.getResources().getColor(R.color.moment_color_10));
        _colors.add(context.getResources().getColor(R.color.moment_color_11));
        _colors.add(context.getResources().getColor(R.color.moment_color_12));
        _colors.add(context.getResources().getColor(R.color.moment_color_13));
        _colors.add(context.getResources().getColor(R.color.moment_color_14));
        _colors.add(context.getResources().getColor(R.color.moment_color_15));
        _colors.add(context.getResources().getColor(R.color.moment_color_16));
        _colors.add(context.getResources().getColor(R.color.moment_color_17));
        _colors.add(context.getResources().getColor(R.color.moment_color_18));
        _colors.add(context.getResources().getColor(R.color.moment_color_19));
        _colors.add(context.getResources().getColor(R.color.moment_color_20));
        _colors.add(context.getResources().getColor(R.color.moment_color_21));
        _colors.add(context.getResources().getColor(R.color.moment_color_22));
        _colors.add(context.getResources().getColor(R.color.moment_color_23));
        _colors.add(context.getResources().getColor(R.color.moment_color_24));
        _colors.add(context.getResources().getColor(R.color.moment_color_25));
        _colors.add(context.getResources().getColor(R.color.moment_color_26));
        _colors.add(context.getResources().getColor(R.color.moment_color_27));
        _colors.add(context.getResources().getColor(R.color.moment_color_28));
    }

    public OldMoment createMoment(int id, String name, long color) {
        return new OldMoment(id, name, color);
    }

    /**
     * Builds rendezvous keyed by their "id". A later entry with the same id overwrites an earlier
     * one. A malformed entry is skipped by the inner catch, and a missing or invalid "RDV" array
     * yields an empty map.
     */
    private HashMap<Long, RDV> getRdvs(String json, HashMap<Long, OldMoment> moments) {
        HashMap<Long, RDV> rdvs = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray rdvsArray = jsonObject.getJSONArray("RDV");

            for (int i = 0; i < rdvsArray.length(); i++) {
                JSONObject rdvObject = rdvsArray.getJSONObject(i);

                try {
                    long id = rdvObject.getLong("id");
                    // Slots: 0 hour, 1 minute, 2 astronomical flag, 3 limit hour, 4 limit minute,
                    // 5 shift. Slots not filled by the entry stay null.
                    Integer[] h = {null, null, null, null, null, null};
                    if (rdvObject.has("h")) {
                        String hour = rdvObject.getString("h");
                        String[] time = hour.split(":");

                        // "07:30" splits into h[0]=7 and h[1]=30; a value without a colon throws
                        // here and the entry is dropped by the catch below.
                        h[0] = Integer.valueOf(time[0]);
                        h[1] = Integer.valueOf(time[1]);
                    } else if (rdvObject.has("astr")) {
                        String astr = rdvObject.getString("astr");

                        // Only the exact value "m" gives 1; any other string gives 0, which parse
                        // later turns into sunrise true or false.
                        h[2] = (astr.equals("m")) ? 1 : 0;

                        if (rdvObject.has("stop")) {
                            String stop = rdvObject.getString("stop");
                            String[] time = stop.split(":");
                            h[3] = Integer.valueOf(time[0]);
                            h[4] = Integer.valueOf(time[1]);
                        }

                        if (rdvObject.has("shft")) {
                            h[5] = Integer.valueOf(rdvObject.getString("shft"));
                        }
                    }
                    long momId = rdvObject.getLong("momId");
                    RDV rdv = new RDV(id, momId, h);

                    rdvs.put(id, rdv);
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
        }

        return rdvs;
    }

    /**
     * Maps each kept rendezvous id to the day ordinals on which it is programmed. Only the first
     * element of "Prog" is read. Entries in a day list that are not keys of the merge map are
     * ignored, so a day list referring to a dropped rendezvous contributes nothing.
     */
    private HashMap<Long, ArrayList<Integer>> getProgs(String json, HashMap<Long, Long> momIdRdvIdHashMap) {
        HashMap<Long, ArrayList<Integer>> momIdProgs = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray progsArray = jsonObject.getJSONArray("Prog");
            JSONObject progObject = progsArray.getJSONObject(0);
            // Index 0 of the day enum is skipped, so only the remaining day tags are looked up.
            for (int i = 1; i < JsonConstants.DaysTags.values().length; i++) {
                try {
                    if (progObject.has(OldConstants.DaysTags.values()[i].getDayTag())) {

                        JSONArray progArray = progObject.getJSONArray(OldConstants.DaysTags.values()[i].getDayTag());
                        for (int j = 0; j < progArray.length(); j++) {
                            // The variable named momId actually receives the representative
                            // rendezvous id from the merge map, so merged duplicates pool their
                            // days under one key.
                            if (momIdRdvIdHashMap.containsKey(progArray.getLong(j))) {
                                long momId = momIdRdvIdHashMap.get(progArray.getLong(j));

                                if (!momIdProgs.containsKey(momId))
                                    momIdProgs.put(momId, new ArrayList<Integer>());

                                // The ordinal of values()[i] is i itself, so the stored day number
                                // equals the loop index.
                                momIdProgs.get(momId).add(OldConstants.DaysTags.values()[i].ordinal());
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
        }

        return momIdProgs;
    }


    /**
     * Returns the first stored rendezvous whose compare result is anything other than -3, together
     * with that code; null means none matched. Because it iterates a HashMap, which match is found
     * first when several qualify is not tied to insertion order.
     */
    private CompareResult getNewRdvId(HashMap<Long, RDV> existingRdvs, RDV comparedRdv) {
        CompareResult result = null;

        for (Long idRdv : existingRdvs.keySet()) {
            long compare = comparedRdv.compare(existingRdvs.get(idRdv));

            if (compare != -3) {
                result = new CompareResult(compare, idRdv);
                break;
            }
        }

        return result;
    }

    /**
     * The site is only cleared after all parsing succeeds, so invalid JSON or a missing "Mom"
     * array leaves the site's existing moments untouched.
     */
    public void parse(String json, OldSite site) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray momsArray = jsonObject.getJSONArray("Mom");

            HashMap<Long, OldMoment> moments = createMoments(momsArray, site);
            HashMap<Long, RDV> rdvs = getRdvs(json, moments);

            HashMap<Long, Long> momIdRdvIdHashMap = new HashMap<>();

            HashMap<Long, RDV> newRdvs = new HashMap<>();

            // Cloned moments get ids 500, 501, ... in the order splits are met, e.g. two splits
            // produce moments 500 and 501.
            long newMomentId = 500;

            for (Long idRdv : rdvs.keySet()) {
                RDV rdv = rdvs.get(idRdv);
                CompareResult compareResult = getNewRdvId(newRdvs, rdv);

                // No match: the rendezvous is kept and maps to itself, so its own days are looked
                // up under its own id.
                if (compareResult == null) {
                    newRdvs.put(idRdv, rdv);
                    momIdRdvIdHashMap.put(idRdv, idRdv);
                } else {
                    // Code -1: the rendezvous is not kept, and its id is mapped to the matched one
                    // so its programmed days are added to that rendezvous's days.
                    if (compareResult.get_result() == -1) {
                        momIdRdvIdHashMap.put(idRdv, compareResult.get_idFound());
                    } else if (compareResult.get_result() == -2) {
                        long momId = rdv.getMomId();
                        if (moments.containsKey(momId)) {
                            OldMoment oldM = moments.get(momId).clone(newMomentId);
                            moments.put(newMomentId, oldM);
                            rdv.setMomId(newMomentId);
                            newRdvs.put(idRdv, rdv);
                            momIdRdvIdHashMap.put(idRdv, idRdv);
                            newMomentId++;

                        }
                    }
                }
            }

            // Must run after the merge loop, because getProgs resolves rendezvous ids only through
            // the finished merge map.
            HashMap<Long, ArrayList<Integer>> momIdProgs = getProgs(json, momIdRdvIdHashMap);

            for (RDV rendezvous : newRdvs.values()) {
                long momId = rendezvous.getMomId();
                if (moments.containsKey(momId)) {
                    OldMoment moment = moments.get(momId);
                    // Every slot is copied even when null, so a timed rendezvous clears the
                    // astronomical fields and an astronomical one clears hour and minute.
                    Integer[] h = rendezvous.getH();
                    moment.setHour(h[0]);
                    moment.setMinute(h[1]);

                    // 1 becomes true, 0 false, and an absent astronomical value stays null.
                    moment.setSunrise((h[2] == null) ? null : (h[2] != 0));

                    moment.setLimiteHour(h[3]);

                    moment.setLimiteMinute(h[4]);

                    moment.setShift(h[5]);

                    // Days are keyed by rendezvous id; a moment whose rendezvous has no days entry
                    // keeps whatever days it already had.
                    if(momIdProgs.containsKey(rendezvous.getId())) {
                        ArrayList<Integer> progs = momIdProgs.get(rendezvous.getId());
                        moment.setDays(progs);
                    }
                }
            }

            // All moments are re-added, including clones and moments that had no rendezvous at
            // all.
            site.clearMoments();

            for (OldMoment moment : moments.values()) {
                site.addMoment(moment);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Returns the first palette colour this instance has not yet used and marks it used. Once all
     * 28 are taken, every further call returns the first palette colour, so colours repeat from
     * then on.
     */
    private long getNewColor() {
        for (int i = 0; i < _colors.size(); i++) {
            long color = _colors.get(i);
            if (!_usedColors.contains(color)) {
                _usedColors.add(color);
                return color;
            }
        }

        return _colors.get(0);
    }

    /**
     * Builds one moment per "Mom" entry keyed by its id. Any JSONException inside an entry, such
     * as a missing "act" array, drops the whole moment rather than just the faulty action.
     */
    private HashMap<Long, OldMoment> createMoments(JSONArray array, OldSite site) {
        HashMap<Long, OldMoment> result = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                // Arguments are evaluated left to right, so a colour is consumed only after id and
                // name parse; it stays consumed even if the moment is then dropped for a later
                // error.
                OldMoment moment = createMoment(object.getInt("id"), object.getString("name"), getNewColor());
                JSONArray actions = object.getJSONArray("act");
                for (int j = 0; j < actions.length(); j++) {
                    JSONObject action = actions.getJSONObject(j);
                    int id;
                    // The device id is taken from the first present key in the order pid, gid,
                    // sid; an action with none of them is skipped.
                    if (action.has("pid")) {
                        id = action.getInt("pid");
                    } else if (action.has("gid")) {
                        id = action.getInt("gid");
                    } else if (action.has("sid")) {
                        id = action.getInt("sid");
                    } else {
                        continue;
                    }
                    // With a null site, or an id the site does not resolve, moments are still
                    // created but carry no items.
                    if (site != null) {
                        OldDevice device = site.getGenericDevice(id);
                        if (device != null) {
                            int status = getDeviceStatus(action);
                            // The numeric status is passed as a string both to look up the state
                            // name and the value on the device.
                            moment.addItem(device, device.getStateName(String.valueOf(status)), device.getValue(String.valueOf(status)));
                        }
                    }
                }
                result.put(moment.getId(), moment);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * Reduces an action's first "st" entry to one integer status, or -2 when the list is empty, a
     * field is missing, or the info type or setpoint string is not recognised.
     */
    private int getDeviceStatus(JSONObject action) {
        int result = -2;
        try {
            JSONArray status = action.getJSONArray("st");
            if (status.length() == 0) {
                return -2;
            }

            JSONObject valueObject = status.getJSONObject(0);
            JSONObject dataObject = valueObject.getJSONObject("data");
            String type = valueObject.getString("info");

            if (type.equals("heat")) {
                Object setp = dataObject.get("setp");

                // Integer setpoints pass through unchanged; only the listed strings map to fixed
                // codes, and any other string leaves -2.
                if (setp instanceof Integer)
                    result = ((Integer) setp).intValue();
                else {
                    String str = String.valueOf(setp);
                    if (str.equals("ECO")) {
                        result = 241;
                    } else if (str.equals("MED")) {
                        result = 243;
                    } else if (str.equals("MOD")) {
                        result = 242;
                    } else if (str.equals("CONF")) {
                        result = 244;
                    } else if (str.equals("HG")) {
                        result = 246;
                    } else if (str.equals("ARR")) {
                        result = 245;
                    } else if (str.equals("ON")) {
                        result = 247;
                    } else if (str.equals("OFF")) {
                        result = 248;
                    }
                }
            } else if (type.equals("light")) {
                // Integer levels pass through; "ON" becomes 100 and "OFF" 0.
                Object level = dataObject.get("level");

                if (level instanceof Integer)
                    result = ((Integer) level).intValue();
                else {
                    String str = (String) level;

                    if (str.equals("ON"))
                        result = 100;
                    else if (str.equals("OFF"))
                        result = 0;
                }
            } else if (type.equals("pos")) {
                Object level = dataObject.get("level");

                // Integer positions are inverted, so a level of 30 becomes 70; the strings map the
                // same way, "UP" to 0 and "DOWN" to 100.
                if (level instanceof Integer)
                    result = 100 - ((Integer) level).intValue();
                else {
                    String str = (String) level;

                    if (str.equals("UP"))
                        result = 0;
                    else if (str.equals("DOWN"))
                        result = 100;
                }
            }
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Pairs a rendezvous compare code with the id of the stored rendezvous that produced it, as
     * returned by getNewRdvId.
     */
    private class CompareResult {
        private long _result;
        private long _idFound;

        private CompareResult(long result, long idFound) {
            this._result = result;
            this._idFound = idFound;
        }

        public long get_result() {
            return _result;
        }

        public long get_idFound() {
            return _idFound;
        }
    }
}
