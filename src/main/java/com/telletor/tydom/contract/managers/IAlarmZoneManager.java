/*
 * Declares creation, deletion and lookup of alarm zones by id; one create overload takes an
 * explicit id with the owning site, the other omits the id.
 */
package com.telletor.tydom.contract.managers;

import com.telletor.tydom.contract.model.AlarmZone;
import com.telletor.tydom.contract.model.Site;

public interface IAlarmZoneManager {

    AlarmZone createAlarmZone(long id, Site site, String name);
    AlarmZone createAlarmZone(Site site, String name);
    boolean deleteAlarmZone(long id);
    boolean deleteAlarmZones();
    void deleteAll();
    AlarmZone getAlarmZone(long id);
}
