/*
 * Reads and writes the energy rows of one site through an Android ContentResolver, building each
 * URI from the site's address and user. Creation inserts a row, takes the new id from the returned
 * URI and reads the row back through getEnergyById to build the AppEnergy it returns. The update
 * and setter methods send ContentValues to the single-row URI and report success when the provider
 * changed at least one row. Deletes work the same way on the row URI or the collection URI. The
 * resolver is held in a static field, so each new manager replaces it for every instance.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContract.TydomEnergyContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.IEnergyManager;
import com.telletor.tydom.contract.model.Energy;
import com.telletor.tydom.contract.model.Site;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnergyManager implements IEnergyManager {

    private static Logger log = LoggerFactory.getLogger(EnergyManager.class);
    private static ContentResolver _contentResolver;
    /**
     * The site whose _id, address and user scope each insert and URI; the two delete methods that
     * use it check it for null first, the other methods do not.
     */
    private Site _site;

    public EnergyManager(ContentResolver pContentResolver, Site pSite){
        _contentResolver = pContentResolver;
        _site = pSite;
    }

    @Override
    public AppEnergy createEnergy(long pIdEnergy, String pType) {
        ContentValues values = new ContentValues();
        values.put("site_uid", _site._id());
        if (pIdEnergy !=-1){
            values.put("_id",pIdEnergy);
        }
        values.put("type",pType);

        Uri energysUri = TydomEnergyContract.getUri(_site.address(), _site.user());
        // The insert targets the site's collection URI, and the provider answers with the new
        // row's URI or null.
        Uri energyIdUri = _contentResolver.insert(energysUri, values);
        if (energyIdUri==null){
            log.debug("[createdEnergy] energyIdUri is null!");
            return null;
        }

        log.debug("[createdEnergy] create energy uri: {}", energyIdUri.toString());

        // Re-querying by the parsed id makes the returned object hold what the store actually has,
        // including cost and counter columns this insert left unset.
        long energyId = TydomEnergyContract.getEnergyUid(energyIdUri);
        Energy energy = getEnergyById(energyId);

        return (energy != null) ? new AppEnergy(energyId, energy.type(),energy.cost(), energy.intermediate_counter(),energy.date_raz_counter()) : null;
    }

    @Override
    public AppEnergy createEnergy(String pType) {
        return createEnergy(-1, pType);
    }

    @Override
    public boolean updateEnergy(AppEnergy pAppEnergy) {
        ContentValues values = new ContentValues();
        values.put("type", pAppEnergy.getType());
        values.put("site_uid", _site._id());
        values.put("cost", pAppEnergy.getCost());
        values.put("intermediate_counter",pAppEnergy.getIntermediateCounter());
        values.put("date_raz_counter",pAppEnergy.getRazDateCounter());

        int uprow = _contentResolver.update(TydomEnergyContract.getUriWithId(_site.address(), pAppEnergy.getId(), _site.user()), values, null, null);
        return  uprow != 0;
    }

    @Override
    public boolean setType(AppEnergy appEnergy, String type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        int uprow = _contentResolver.update(TydomEnergyContract.getUriWithId(_site.address(), appEnergy.getId(), _site.user()), values, null, null);
        return  uprow != 0;
    }

    @Override
    public boolean setCost(AppEnergy pAppEnergy, Double newCost) {
        ContentValues values = new ContentValues();
        values.put("cost", newCost);
        int uprow = _contentResolver.update(TydomEnergyContract.getUriWithId(_site.address(), pAppEnergy.getId(), _site.user()), values, null, null);
        return  uprow != 0;
    }

    @Override
    public boolean setIntermediateCounter(AppEnergy pAppEnergy, Double newIntermediateCounter) {
        ContentValues values = new ContentValues();
        values.put("intermediate_counter", newIntermediateCounter);
        int uprow = _contentResolver.update(TydomEnergyContract.getUriWithId(_site.address(), pAppEnergy.getId(), _site.user()), values, null, null);
        return  uprow != 0;
    }

    @Override
    public boolean setDateRazIntermediateCounter(AppEnergy pAppEnergy, Long newDateRaz) {
        ContentValues values = new ContentValues();
        values.put("date_raz_counter", newDateRaz);
        int uprow = _contentResolver.update(TydomEnergyContract.getUriWithId(_site.address(), pAppEnergy.getId(), _site.user()), values, null, null);
        return  uprow != 0;
    }

    @Override
    public boolean deleteEnergy(long energyId) {
        if (_site == null) {
            log.debug("[deleteAlarmZone] site not exists!");
            return false;
        }

        Uri uri = TydomEnergyContract.getUriWithId(_site.address(), energyId, _site.user());
        log.debug("[deleteEnergy] delete energy [{}] request",energyId);
        int delrow = _contentResolver.delete(uri, null, null);
        return delrow != 0;
    }

    @Override
    public boolean deleteEnergys() {
        if (_site == null) {
            log.debug("[deleteEnergy] site not exists!");
            return false;
        }

        Uri uri = TydomEnergyContract.getUri(_site.address(), _site.user());
        log.debug("[deleteEnergy] delete [{}] request");
        int delrow = _contentResolver.delete(uri, null, null);
        return delrow != 0;
    }

    @Override
    public Energy getEnergyById(long energyId){
        Uri energyUri = TydomEnergyContract.getUriWithId(_site.address(), energyId, _site.user());
        // The id goes into the URI and is also repeated in the selection as energy._id=<id>.
        Cursor energyCursor = _contentResolver.query(energyUri, null, "energy._id=" + energyId, null, null);

        // The cursor is closed right after conversion, so the list must be complete by then; an
        // empty list makes the method return null.
        List<Energy> energies = TydomContractUtils.getEnergysFromCursor(energyCursor);
        if (energyCursor != null){ energyCursor.close(); }

        return (energies.size() > 0) ? energies.get(0) : null;
    }

    public List<Energy> getEnergys() {
        Uri energyUri = TydomEnergyContract.getUri(_site.address(), _site.user());
        Cursor cursor = _contentResolver.query(energyUri, null, null, null, null);
        List<Energy> energies = TydomContractUtils.getEnergysFromCursor(cursor);
        if (cursor != null){ cursor.close(); }
        return energies;
    }

    /**
     * Same collection query as getEnergys, but with pSelector passed as the raw selection clause.
     */
    private List<Energy> getEnergyWithSelector(String pSelector) {
        Uri uri = TydomEnergyContract.getUri(_site.address(), _site.user());
        Cursor cursor = _contentResolver.query(uri, null, pSelector, null, null);

        List<Energy> energies = TydomContractUtils.getEnergysFromCursor(cursor);
        if (cursor != null){ cursor.close(); }

        return energies;
    }

    @Override
    public void deleteAll() {
        // Uses the contract's base URI instead of one built from the site, and ignores the
        // deleted-row count.
        Uri energyUri = TydomContract.TydomEnergyContract.URI;
        _contentResolver.delete(energyUri, null, null);
    }
}
