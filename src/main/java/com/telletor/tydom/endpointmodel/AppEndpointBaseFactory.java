/*
 * Base of the per-usage factories. The public getAppEndpoint passes an IEndpoint's first usage,
 * last usage, metadata and cmetadata to the subclass hook and attaches the endpoint to the result.
 * The static helpers test raw meta JSON.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppEndpointBaseFactory{
	private static Logger log = LoggerFactory.getLogger(AppEndpointBaseFactory.class);
	protected static final boolean DEBUG= false;
	
	/**
	 * A null endpoint gives null; the hook's result is dereferenced without a check, so subclasses
	 * must return a model.
	 */
	public AppEndpointUtils getAppEndpoint(IEndpoint endpoint) {
		if (endpoint == null) 
			return null;
		// call implementation
		AppEndpointUtils endpointUtils= getAppEndpoint(endpoint.getFirstUsage(), 
			endpoint.getLastUsage(), 
			endpoint.getMetadata(),
			endpoint.getCMetadata());
		endpointUtils.setIEndpoint(endpoint);
		return endpointUtils;
	}
	
	/// implemented by concrete subclasses
	protected abstract AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta);
	 
	// utils
	public static boolean isARepeater(String meta) {
		// Requires meta to parse as a JSON array of exactly two elements with both a localisation
		// and a modeAsso entry. Malformed JSON is logged and yields false, as does null.
		if (meta == null) return false;
		try {
			JSONArray jsonArray = new JSONArray(meta);
			if (jsonArray.length() == 0) {
				return false;
			}
			// repeater = 2 elements + localisation + modeAsso
			if (jsonArray.length() != 2) {
				return false;
			}
			JSONObject jsonLoc = TydomParser.getJsonObjectFromName(meta, "localisation");
			JSONObject jsonModeAsso= null;
			if (jsonLoc != null) 
				jsonModeAsso = TydomParser.getJsonObjectFromName(meta, "modeAsso");
			if (jsonModeAsso != null) 
				return true;
		} catch (JSONException e) {
			log.warn("JSONExection while parsing meta {}: ", meta, e);
		}
		return false;
	}
	/**
	 * Mirrors the alarm factory's Tyxal Plus test: alarmMode and zone1State must both be present.
	 */
	public static boolean isATyxalPlus(String meta) {
		if (meta == null) return false;
		// is a TYXAL+ ?
			JSONObject metaAC= TydomParser.getJsonObjectFromName(meta, "alarmMode");
			if (metaAC != null) {
				JSONObject metaPA= TydomParser.getJsonObjectFromName(meta, "zone1State");
				if (metaPA != null) 
					return true;
			}
		return false;
	}
	
}
