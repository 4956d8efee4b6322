/*
 * Keeps one cost per energy type (water, gas, electricity, undefined) for the current site and
 * user in the energy table behind a ContentResolver. Construction seeds each missing type with
 * DEFAULT_ENERGY_COST. Later setters only update rows, so they rely on that seeding to find a row
 * to change. Each getter and setter rebuilds the site URI from the site address and user and
 * selects the row by its type column. Nothing is cached between calls.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;

public class ConsumptionDBViewModel {
	

	private ContentResolver _resolver;
	/**
	 * Its address and user form the energy URI on every call. It is read once at construction, so
	 * a later change of the current site is not seen by this object.
	 */
	private Site.WithUser _site;
	/**
	 * Cost written for each energy type that has no row yet when the object is built.
	 */
	public final static Double DEFAULT_ENERGY_COST=0.1;
	
	
	public ConsumptionDBViewModel(Context context){
		
		_resolver = context.getContentResolver();
        // The context must implement ICurrentSite; any other context fails this cast before
        // anything is queried or inserted.
        _site = ((ICurrentSite)context).getCurrentSite();
        ContentValues values = new ContentValues();
        values.put("cost",DEFAULT_ENERGY_COST);
        
        // insert a default cost for each energy type not yet stored
        if (getWaterCost() == null) {
        	values.put("cost",DEFAULT_ENERGY_COST);
        	values.put("type","water");
        	_resolver.insert(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()), values);
        }
        
        if (getGasCost() == null) {
        	// Cleared so this insert carries only cost and type, not the values of the water
        	// insert.
        	values.clear();
        	values.put("cost",DEFAULT_ENERGY_COST);
        	values.put("type","gas");
        	_resolver.insert(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()), values);
        }
        
        if (getElectricCost() == null) {
        	values.clear();
        	values.put("cost",DEFAULT_ENERGY_COST);
        	values.put("type","electricity");
        	_resolver.insert(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()), values);
        }
        
        if (getUndefinedCost() == null) {
        	values.clear();
        	values.put("cost",DEFAULT_ENERGY_COST);
        	values.put("type", "undefined");
        	_resolver.insert(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()), values);
        }
		
	}
	
	// GETTER AND SETTER FOR WATER 
	
	public Double getWaterCost(){
		
		// Matches rows whose type column equals water; the query below returns every column.
		String selection = "type" + "=\"" + "water" + "\"";
		Double waterCost = null;

		Cursor cursor = _resolver.query(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()),
				null, selection, null, null);
		
		if (cursor != null) {
			// If several rows share the type, only the first is read. No row, or a null cursor,
			// leaves the result null, which the constructor treats as a missing type.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				waterCost = cursor.getDouble(cursor.getColumnIndex("cost"));
			}
			// Closed whether or not a row was found, so an empty result still releases the cursor.
			cursor.close();
		}

		return waterCost;
	}
	
	/**
	 * Only updates an existing water row and never inserts one, so it depends on the row seeded by
	 * the constructor.
	 */
	public void setWaterCost(Double cost){
		
		ContentValues values = new ContentValues();
		values.put("cost",cost);
		
		StringBuilder selection = new StringBuilder();
		selection.append("type")
				.append("=\"").append("water").append("\"");
		
		
		_resolver.update(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()), values, selection.toString(), null);
		
	}
	
	// GETTER AND SETTER FOR GAS

	public Double getGasCost(){
		
		String selection = "type" + "=\"" + "gas" + "\"";
		Double gazCost = null;

		Cursor cursor = _resolver.query(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()),
				null, selection, null, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				gazCost = cursor.getDouble(cursor.getColumnIndex("cost"));
			}
			cursor.close();
		}

		return gazCost;
	}
	
	/**
	 * Same update as setWaterCost, limited to the gas row seeded at construction.
	 */
	public void setGasCost(Double cost){
		
		ContentValues values = new ContentValues();
		values.put("cost",cost);
		
		StringBuilder selection = new StringBuilder();
		selection.append("type")
				.append("=\"").append("gas").append("\"");
		
		
		_resolver.update(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()), values, selection.toString(), null);
		
	}
	
	// GETTER AND SETTER FOR ELECTRICITY
	
	public Double getElectricCost(){
		
		String selection = "type" + "=\"" + "electricity" + "\"";
		Double electricCost = null;

		Cursor cursor = _resolver.query(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()),
				null, selection, null, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				electricCost = cursor.getDouble(cursor.getColumnIndex("cost"));
			}
			cursor.close();
		}

		return electricCost;
	}
	
	/**
	 * Same update as setWaterCost, limited to the electricity row.
	 */
	public void setElectricCost(Double cost){
		
		ContentValues values = new ContentValues();
		values.put("cost",cost);
		
		StringBuilder selection = new StringBuilder();
		selection.append("type")
				.append("=\"").append("electricity").append("\"");
		
		
		_resolver.update(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()), values, selection.toString(), null);
		
	}
	
	// GETTER AND SETTER FOR UNDEFINED 
	
	public Double getUndefinedCost(){
		
		String selection = "type" + "=\"" + "undefined" + "\"";
		Double undefinedCost = null;

		Cursor cursor = _resolver.query(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()),
				null, selection, null, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				undefinedCost = cursor.getDouble(cursor.getColumnIndex("cost"));
			}
			cursor.close();
		}

		return undefinedCost;
	}
	
	/**
	 * Same update as setWaterCost, limited to the undefined row.
	 */
	public void setUndefinedCost(Double cost){
		
		ContentValues values = new ContentValues();
		values.put("cost",cost);
		
		StringBuilder selection = new StringBuilder();
		selection.append("type")
				.append("=\"").append("undefined").append("\"");
		
		
		_resolver.update(TydomContract.TydomEnergyContract.getUri(_site.site().address(),_site.site().user()), values, selection.toString(), null);
		
	}
	
    /**
     * Always returns null; no unit is read from storage.
     */
    public String getInstantUnit() {
        return null;
    }

    /**
     * Always returns null as well.
     */
    public String getUnitChoice() {
        return null;
    }

}
