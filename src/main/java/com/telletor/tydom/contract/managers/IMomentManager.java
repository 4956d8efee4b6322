/*
 * Declares creation, editing, lookup and deletion of moments, which carry a name and a long colour
 * value; several setters take either the moment id or the AppMoment itself.
 */
package com.telletor.tydom.contract.managers;

import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

public interface IMomentManager {

    ArrayList<AppMoment> getMoments();

    boolean momentExistInTable(Site site, long id);

    AppMoment createMoment(long id, String name, long color);
    AppMoment createMoment(String name, long color);
    boolean setMomentName(long id, String name);
    boolean setMomentName(AppMoment moment, String name);
    boolean setMomentColor(long id, long color);
    boolean setMomentColor(AppMoment moment, long color);
    /**
     * All instant fields are boxed types, so callers can pass null for any of them, which
     * primitive parameters would not allow.
     */
    boolean setMomentInstant(long id, Integer instant, Integer offset, Boolean active, Integer type, Integer radius, Integer tydom);
    boolean setMomentDays(long id, ArrayList<Integer> days);
    boolean setMomentActions(long id, ArrayList<ItemAction> actions);
    boolean updateMoment(AppMoment moment);
    boolean deleteMoment(long id);
    boolean deleteMoments();
    boolean deleteMoment(AppMoment moment);
    AppMoment getMoment(long id);
    void deleteAll();
}
