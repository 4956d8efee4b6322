/*
 * Builds the application-side site description from an OldSite and writes it as one JSON file in
 * the app directory. writeJsonFile calls each get*Json builder, and each builder turns a list of
 * old objects into a JSONArray, or, for tyxal, an object holding alarm products and zones. A
 * builder swallows JSONException, so its result keeps only the entries appended before the
 * failure, because the partly filled object is added at the end of each iteration. The method
 * returns the result of JsonFilesUtils.writeFile, or false when a top-level put fails.
 */
package com.telletor.tydom.app.migration.writing.application;

import android.content.Context;

import com.telletor.tydom.app.migration.JsonFilesUtils;
import com.telletor.tydom.app.migration.Migration;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldAlarmZone;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceAlarm;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceGroup;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceScenario;
import com.telletor.tydom.app.migration.oldconfiguration.moments.OldMoment;
import com.telletor.tydom.app.migration.oldconfiguration.sites.OldSite;
import com.telletor.tydom.app.migration.parsing.FilesUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritingSiteJson {

	private Context _context;
	
	public WritingSiteJson(Context context)
	{
		_context = context;
	}
	
	public JSONArray getDevicesJson(List<OldDevice> oldDevices)
	{
		JSONArray json = new JSONArray();
		try
		{
			for (OldDevice device : oldDevices)
			{
				JSONObject jsonEndpoint = new JSONObject();
				jsonEndpoint.put("id", device.getId());
				jsonEndpoint.put("hash", device.getHash());
				// Every device gets endpoint id 1 and a hash_endpoint from a separate
				// Migration.getHash() call per device.
				jsonEndpoint.put("id_endpoint", 1);
				jsonEndpoint.put("hash_endpoint", Migration.getHash());
				jsonEndpoint.put("name", device.getName());
				jsonEndpoint.put("picto", device.getPicto());
				jsonEndpoint.put("usage", device.getUsage());
				json.put(jsonEndpoint);
			}
		}
		catch (JSONException e)
		{}
		
		return json;
	}
	
	public JSONArray getScenariosJson(List<OldDeviceScenario> oldScenarios)
	{
		JSONArray json = new JSONArray();
		try
		{
			// The loop variable is OldDevice, so only fields common to all devices are written,
			// and scenario items are left out of this file.
			for (OldDevice scenario : oldScenarios)
			{
				JSONObject jsonEndpoint = new JSONObject();
				jsonEndpoint.put("id", scenario.getId());
				jsonEndpoint.put("hash", scenario.getHash());
				jsonEndpoint.put("name", scenario.getName());
				jsonEndpoint.put("picto", scenario.getPicto());
				json.put(jsonEndpoint);
			}
		}
		catch (JSONException e)
		{}
		
		return json;
	}
	
	
	public JSONArray getMomentsJson(List<OldMoment> oldMoments)
	{
		JSONArray json = new JSONArray();
		try
		{
			for (OldMoment moment : oldMoments)
			{
				JSONObject jsonEndpoint = new JSONObject();
				jsonEndpoint.put("id", moment.getId());
				jsonEndpoint.put("hash", moment.getHash());
				jsonEndpoint.put("name", moment.getName());
				jsonEndpoint.put("color", moment.getColor());
				json.put(jsonEndpoint);
			}
		}
		catch (JSONException e)
		{}
		
		return json;
	}
	
	
	public JSONArray getGroupsJson(List<OldDeviceGroup> oldGroups)
	{
		JSONArray json = new JSONArray();
		try
		{
			for (OldDeviceGroup group : oldGroups)
			{
				JSONObject jsonEndpoint = new JSONObject();
				jsonEndpoint.put("id", group.getId());
				jsonEndpoint.put("hash", group.getHash());
				jsonEndpoint.put("name", group.getName());
				jsonEndpoint.put("picto", group.getPicto());
				jsonEndpoint.put("usage", group.getUsage());
				json.put(jsonEndpoint);
			}
		}
		catch (JSONException e)
		{}
		
		return json;
	}
	
	
	public JSONObject getTyxalJson(List<OldDevice> oldProducts, List<OldAlarmZone> oldPartials)
	{
		JSONObject json = new JSONObject();
		try
		{
			JSONArray products = new JSONArray();
			// Each product is cast to OldDeviceAlarm. A ClassCastException is not covered by the
			// JSONException catch and leaves the method.
			for (OldDevice product : oldProducts)
			{
				JSONObject jsonProduct = new JSONObject();
				jsonProduct.put("id", product.getId());
				jsonProduct.put("hash", product.getHash());
				jsonProduct.put("identifiant", ((OldDeviceAlarm)product).getIdentifiant());
				jsonProduct.put("type", ((OldDeviceAlarm)product).getType());
				// The alarm product's name is stored under "label", not "name" as in the other
				// arrays.
				jsonProduct.put("label", ((OldDeviceAlarm)product).getName());
				jsonProduct.put("code", ((OldDeviceAlarm)product).getCode());
				jsonProduct.put("number", ((OldDeviceAlarm)product).getNumber());
				products.put(jsonProduct);
			}
			json.put("products", products);
			
			JSONArray partials = new JSONArray();
			// Zones carry only id and name, with no hash.
			for (OldAlarmZone partial : oldPartials)
			{
				JSONObject jsonPartial = new JSONObject();
				jsonPartial.put("id", partial.getId());
				jsonPartial.put("name", partial.getName());		
				partials.put(jsonPartial);
			}
			json.put("partials", partials);
		}
		catch (JSONException e)
		{}
	
		return json;
	}
	
	
	
	public boolean writeJsonFile(OldSite site)
	{
		JSONObject json = new JSONObject();
		
		try
		{
			// Both version and format are fixed strings written before the content arrays.
			json.put("version", "1.0.0");
			json.put("format", "1.0.0");
			json.put("endpoints", getDevicesJson(site.getDevices()));
			json.put("scenarios", getScenariosJson(site.getScenarios()));
			json.put("moments", getMomentsJson(site.getMoments()));
			json.put("groups", getGroupsJson(site.getGroups()));
			// Alarm data comes from the device list filtered by OldDeviceAlarm.class, together
			// with the site's alarm zones.
			json.put("tyxal", getTyxalJson(site.getDevices(OldDeviceAlarm.class), site.getAlarmZones()));
			
			// The target path is the application directory, then "/", then FILE_APPLI_SITE.
			return JsonFilesUtils.writeFile(new FilesUtil(_context).getApplicationDirectory() + "/" + JsonFilesUtils.FILE_APPLI_SITE, json.toString());	
		}
		catch (JSONException e)
		{
			// A failed put prints the stack trace and falls through to return false, so nothing is
			// written.
			e.printStackTrace();
		}
		return false;
	}	
}
