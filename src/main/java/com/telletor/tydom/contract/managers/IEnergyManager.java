/*
 * Declares creation of AppEnergy entries, per-field setters that report success as a boolean, a
 * full update, deletion by id or in bulk, and lookup by id, which returns the Energy model type
 * rather than AppEnergy.
 */
package com.telletor.tydom.contract.managers;

import com.telletor.tydom.contract.managers.impl.AppEnergy;
import com.telletor.tydom.contract.model.Energy;

public interface IEnergyManager {

    AppEnergy createEnergy(long id, String name);
    AppEnergy createEnergy(String name);
    boolean setType(AppEnergy energy, String type);
    boolean setCost(AppEnergy energy, Double cost);
    boolean setDateRazIntermediateCounter(AppEnergy energy, Long dateReset);
    boolean setIntermediateCounter(AppEnergy energy, Double counter);
    boolean updateEnergy(AppEnergy energy);
    boolean deleteEnergy(long id);
    boolean deleteEnergys();
    void deleteAll();
    Energy getEnergyById(long id);

}
