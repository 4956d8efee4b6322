/*
 * Converts legacy preference JSON strings into old-configuration objects for migration: rooms,
 * favourite device ids, photos and application site preferences. Each public parse method builds
 * its own JSONObject from the string and walks it using the TAG_ key constants. parseApplication
 * unwraps the application object and passes it to getEnergyData. Only static constants are shared,
 * so the methods can be called in any order. Failures are handled per method: the list parsers
 * swallow JSONException and return what was built before it, getEnergyData returns null, and
 * parseApplication returns a partly filled SitePreferences.
 */
package com.telletor.tydom.app.migration.parsing.json;

import com.telletor.tydom.app.migration.oldconfiguration.photos.OldPhoto;
import com.telletor.tydom.app.migration.oldconfiguration.rooms.OldRoom;
import com.telletor.tydom.app.migration.oldconfiguration.sites.EnergyData;
import com.telletor.tydom.app.migration.oldconfiguration.system.SitePreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gère le parsing des préférences en JSON
 *
 */
public class ParsingJSONPreferences {
	
	/**
	 * Key names shared by several object kinds: id and devices are read both in room objects and
	 * in photo objects.
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_VERSION = "version";
	private static final String TAG_NAME = "name";
	private static final String TAG_PICTO = "picto";
	
	private static final String TAG_ROOMS = "rooms";
	private static final String TAG_DEVICES = "devices";
	
	private static final String TAG_PHOTOS = "photos";
	private static final String TAG_PHOTOS_FILE = "file";
	private static final String TAG_PHOTOS_POSITION = "position";
	private static final String TAG_PHOTOS_IS_SAMPLE = "isSample";
	private static final String TAG_PHOTOS_LOCATION = "location";
	private static final String TAG_PHOTOS_SCALE= "scale";
	private static final String TAG_PHOTOS_ALPHA = "alpha";
	
	private static final String TAG_FAVOURITES = "favourites";

	private static final String TAG_PHOTOS_IS_NAME_TEXT = "isNameText";
	private static final String TAG_PHOTOS_IS_ALL_GROUP = "isAllGroup";
	
	private static final String TAG_APPLICATION = "application";
	private static final String TAG_APPLICATION_INSTALLER_CODE = "installerCode";
	private static final String TAG_APPLICATION_USER_CODE = "userCode";
	private static final String TAG_APPLICATION_PERMISSIONS = "permissions";
	private static final String TAG_APPLICATION_IS_GENERAL_THERMIC = "isGeneralThermic";
	private static final String TAG_APPLICATION_IS_HOME_REFRESH = "isHomeRefresh";
	private static final String TAG_APPLICATION_ENERGY_DATAS = "energyDatas";
	/**
	 * Same key string as TAG_VERSION, but it is looked up inside the application object.
	 */
	private static final String TAG_APPLICATION_VERSION = "version";
	private static final String TAG_APPLICATION_FIRST_SYNCHRO_POPUP = "firstSynchroPopup";
	
	/**
	 * Récupère les pièces contenues dans un fichier JSON, au format :
	 {
        "rooms":[
	        {
	            "id":1223057682,
	            "version":1,
	            "name":"Salon",
	            "picto":"/media/element_picto_home.png",
	            "devices":[
	                10010001311,
	                10010001147
	            ]
	        },
	        {
	            "id":799042934,
	            "version":1,
	            "name":"Bureau",
	            "picto":"/media/element_picto_sleep.png",
	            "devices":[
	                10010001312,
	                10010001148
	            ]
	        }
	    ]  
	}

	 * @param rooms les pièces à récupérer
	 * @return la liste des objets de type room ou une liste vide si aucun n'a été trouvé
	 */
	public List<OldRoom> parseRooms(String rooms){
		// The list is returned even when parsing fails: a JSONException on any room ends the loop,
		// so rooms before the bad one are kept and later ones are lost. An unparsable string
		// yields an empty list.
		List<OldRoom> result = new ArrayList<OldRoom>();
		
	    JSONObject jsonObject;
	    try {
	    	// Creating JSONObject from String
	    	jsonObject = new JSONObject(rooms);

	    	// Creating JSONArray from JSONObject
	    	JSONArray jsonArray_rooms = jsonObject.getJSONArray(TAG_ROOMS);
	    	
	    	// JSONArray_rooms contains JSONObjects
	    	for (int idx=0 ; idx<jsonArray_rooms.length() ; idx++){
	    		JSONObject jsonObject_room = jsonArray_rooms.getJSONObject(idx);
	    		
	    		// id, name, picto and devices are all mandatory: the getters throw when a key is
	    		// missing, and the room being built is then never added.
	    		int id = jsonObject_room.getInt(TAG_ID);
	    		String name = jsonObject_room.getString(TAG_NAME);
	    		String picto = jsonObject_room.getString(TAG_PICTO);

	    		OldRoom room = new OldRoom(id);
	    		room.setName(name);
	    		room.setPicto(picto);
	    		
	    		// jsonArray_devices contains integer
	    		JSONArray jsonArray_devices = jsonObject_room.getJSONArray(TAG_DEVICES);
	    		for (int idx_device=0 ; idx_device<jsonArray_devices.length() ; idx_device++){
	    			// Device ids are read as long because values such as 10010001311 exceed the
	    			// int maximum of 2147483647.
	    			room.addDevice(jsonArray_devices.getLong(idx_device));
	    		}

	    		result.add(room);
	    	}
	    }
	    catch (JSONException ex){
	    }

		return result;
	}
	
	
	public List<EnergyData> getEnergyData(JSONObject applicationJSONObject) {
		List<EnergyData> result = new ArrayList<EnergyData>();
		// A missing energyDatas key makes getJSONArray throw, which is caught below, so the method
		// returns null rather than an empty list; callers must accept null.
		try {
			// Creating JSONArray from JSONObject
			JSONArray jsonArray_energyDatas = applicationJSONObject
					.getJSONArray(TAG_APPLICATION_ENERGY_DATAS);
			if (jsonArray_energyDatas != null) {
				// JSONObject energy[]
				for (int i = 0; i < jsonArray_energyDatas.length(); i++) {
					JSONObject energyJSONObject = (JSONObject) jsonArray_energyDatas
							.get(i);
					// Entries without an energy key are skipped. For entries that have one,
					// counter is required: a missing counter throws and the whole method returns
					// null, discarding entries already collected.
					if (energyJSONObject.has("energy")) {
						String energy = energyJSONObject.getString("energy");
						double counter = energyJSONObject.getDouble("counter");
						Double cost = null;
						String date = null;
						if (energyJSONObject.has("cost")) {
							cost = energyJSONObject.getDouble("cost");
						}
						if (energyJSONObject.has("date")) {
							date = energyJSONObject.getString("date");
						}
						// An empty energy name drops the entry, even though its counter and cost
						// were already read.
						if (!energy.equals("")) {
							EnergyData energyData = new EnergyData(energy);
							// Float.MIN_VALUE is widened to double for the comparison; a counter
							// or cost equal to it is left unset on the EnergyData.
							if (counter != Float.MIN_VALUE) {
								energyData.setCounter(counter);
							}
							// The cost is optional
							if (cost != null && cost != Float.MIN_VALUE) {
								energyData.setCost(cost);
							}
							// The date must match yyyy-MM-dd HH:mm. A non-matching text leaves the
							// date unset. An absent date reaches sdf.parse as null and is handled
							// by the NullPointerException branch. The finally block adds the entry
							// in each of these cases.
							try {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm");
								Date d = sdf.parse(date);
								energyData.setDate(d);
							} catch (ParseException parseEx) {
								// Date is not valid
							} catch (NullPointerException nullEx) {
								// Date is null
								energyData.setDate(null);
							} finally {
								result.add(energyData);
							}
						}
					}
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * {
	 *     "favourites": [
	 *         "10010008501",
	 *         "10010008501"
	 *     ]
	 * }
	 */
	public List<Long> parseFavourites(String favourites) {
		// Duplicate ids are kept, as in the example above. getLong accepts both JSON numbers and
		// numeric strings such as "10010008501", so quoted and bare ids give the same value.
		List<Long> result = new ArrayList<>();

		JSONObject jsonObject;
		try {
			// Creating JSONObject from String
			jsonObject = new JSONObject(favourites);

			// Creating JSONArray from JSONObject
			JSONArray devices = jsonObject.getJSONArray(TAG_FAVOURITES);

			// devices contains long values
			for (int idx = 0; idx < devices.length(); idx++) {
				result.add(devices.getLong(idx));
			}
		} catch (JSONException ex) {
		}

		return result;
	}

	/**
	 * photos :{
   		"photos":[
	        {
	            "uuid":"1-7859265c-9f62--1000-Grab-20120918-193304.jpg",
	            "file":"os:/globalstor/shared/img/1-7859265c-9f62--1000-Grab-20120918-193304.jpg",
	            "position":0,
	            "isSample":true,
	            "isNameText":true,
	            "devices":[
	                {
	                    "id":699221714,
	                    "location":0.xx0.xx
	                }
	            ],
	            "scale":1.0,
	            "alpha":1.0
	        }
   		]
	}
	 */
	public List<OldPhoto> parsePhotos(String photos) {
		// Same partial-result behaviour as parseRooms: a missing or mistyped key in any photo ends
		// parsing, keeping only the photos before it.
		List<OldPhoto> result = new ArrayList<OldPhoto>();
		
		JSONObject jsonObject;
		try {
			// Creating JSONObject from String
			jsonObject = new JSONObject(photos);

			// Creating JSONArray from JSONObject
			JSONArray jsonArray_photos = jsonObject.getJSONArray(TAG_PHOTOS);
			
			// jsonArray_photos contains JSONObjects
			for (int idx=0 ; idx<jsonArray_photos.length() ; idx++){
				JSONObject jsonObject_photo = jsonArray_photos.getJSONObject(idx);
				
				// All seven scalar keys, including name, must be present with the right type, or
				// the photo is not added.
				String name = jsonObject_photo.getString(TAG_NAME);
				String file= jsonObject_photo.getString(TAG_PHOTOS_FILE);
				int position = jsonObject_photo.getInt(TAG_PHOTOS_POSITION);
				boolean isSample = jsonObject_photo.getBoolean(TAG_PHOTOS_IS_SAMPLE);
				boolean isNameText = jsonObject_photo.getBoolean(TAG_PHOTOS_IS_NAME_TEXT);
				double scale= jsonObject_photo.getDouble(TAG_PHOTOS_SCALE);
				double alpha= jsonObject_photo.getDouble(TAG_PHOTOS_ALPHA);

				// The photo id is its index in the array, not a value read from the JSON: the
				// first photo gets 0, the second 1. Reordering the array therefore changes the
				// ids.
				OldPhoto photo = new OldPhoto(idx);
				photo.setName(name);
				photo.setFile(file);
				photo.setPosition(position);
				photo.setSample(isSample);
				photo.setNameText(isNameText);
				photo.setScale(scale);
				photo.setAlpha(alpha);
				
				// jsonArray_devices contains JSONObjects
				JSONArray jsonArray_devices = jsonObject_photo.getJSONArray(TAG_DEVICES);
				for (int idx_device=0 ; idx_device<jsonArray_devices.length() ; idx_device++){
					// Each device entry must be a JSON object with an int id and a string
					// location; the cast expects an object at every index.
					JSONObject nolObject = (JSONObject) jsonArray_devices.get(idx_device);
					photo.addItem(nolObject.getInt(TAG_ID), nolObject.getString(TAG_PHOTOS_LOCATION));
				}

				result.add(photo);
			}
		}
	    catch (JSONException ex){
	    }
		
		return result;
	}
	
	
	/* APPLICATION
	 * 
	 * "application":{
		"installerCode":"",
        "userCode":"1234",
        "permissions":0,
        "isGeneralThermic":true,
        "isHomeRefresh":true,
        "stuff":[]
    }
	 */
	
	public SitePreferences parseApplication(String applicationJsonString) {
		// Created before parsing so that a failure still returns an object. Setters after the
		// failing key are skipped, and those fields keep SitePreferences' own defaults.
		SitePreferences sitePreferences = new SitePreferences();
		JSONObject applicationJSONObject;
		try {
			// Creating JSONObject from String
			applicationJSONObject = new JSONObject(applicationJsonString);
			// Creating JSONObject
			applicationJSONObject = applicationJSONObject
					.getJSONObject(TAG_APPLICATION);
			// From here on, fields are read from the inner application object, in order. The first
			// missing key stops all later setters: for example, a missing permissions key leaves
			// isGeneralThermic, isHomeRefresh, energy data, version and firstSynchroPopup unset.
			sitePreferences.setInstallerCode(applicationJSONObject
					.getString(TAG_APPLICATION_INSTALLER_CODE));
			sitePreferences.setUserCode(applicationJSONObject
					.getString(TAG_APPLICATION_USER_CODE));
			sitePreferences.setPermissions(applicationJSONObject
					.getInt(TAG_APPLICATION_PERMISSIONS));
			sitePreferences.setGeneralThermic(applicationJSONObject
					.getBoolean(TAG_APPLICATION_IS_GENERAL_THERMIC));
			sitePreferences.setHomeRefresh(applicationJSONObject
					.getBoolean(TAG_APPLICATION_IS_HOME_REFRESH));
			// getEnergyData catches its own JSONException, so missing or bad energyDatas stores
			// null here. version and firstSynchroPopup are still read afterwards.
			sitePreferences.setEnergyData(getEnergyData(applicationJSONObject));
			sitePreferences.setVersion(applicationJSONObject.getString(TAG_APPLICATION_VERSION));
			sitePreferences.setFirstSynchroPopup(applicationJSONObject.getBoolean(TAG_APPLICATION_FIRST_SYNCHRO_POPUP));
		} catch (JSONException e) {
		}
		return sitePreferences;
	}

}
