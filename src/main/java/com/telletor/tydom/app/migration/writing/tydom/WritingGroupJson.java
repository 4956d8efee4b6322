/*
 * Writes the gateway group file under the key "groups", listing each group's id and hash with its
 * member devices. Each device is written with its id, its hash, and an "endpoints" object fixed to
 * id "1". writeJsonFile returns the result of JsonFilesUtils.writeFile, or false when the
 * top-level put fails.
 */
package com.telletor.tydom.app.migration.writing.tydom;

import android.content.Context;

import com.telletor.tydom.app.migration.JsonFilesUtils;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceGroup;
import com.telletor.tydom.app.migration.parsing.FilesUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritingGroupJson {

	private Context _context;
	
	public WritingGroupJson(Context context)
	{
		_context = context;
	}
	
	public JSONArray getGroupsJson(List<OldDeviceGroup> oldGroups)
	{
		JSONArray json = new JSONArray();
		try
		{
			for (OldDeviceGroup group : oldGroups)
			{
				JSONObject jsonGroup = new JSONObject();
				jsonGroup.put("id", group.getId());
				jsonGroup.put("hash", group.getHash());
				
				JSONArray jsonEndpoints = new JSONArray();
				for (OldDevice device : group.getDevices())
				{
					JSONObject jsonDevice = new JSONObject();
					jsonDevice.put("id", device.getId());
					jsonDevice.put("hash", device.getHash());
					
					JSONObject jsonEndpoint = new JSONObject();
					// The endpoint id here is the string "1", whereas WritingSiteJson writes the
					// number 1. "endpoints" holds a single object, not an array.
					jsonEndpoint.put("id", "1");
					
					jsonDevice.put("endpoints", jsonEndpoint);
					
					jsonEndpoints.put(jsonDevice);
				}
				
				jsonGroup.put("devices", jsonEndpoints);
				// A group is added only after all its devices are written, so a JSONException
				// drops that group and every later one.
				json.put(jsonGroup);
			}
		}
		catch (JSONException e)
		{}
		
		return json;
	}
	
	
	
	public boolean writeJsonFile(List<OldDeviceGroup> oldGroups)
	{
		JSONObject json = new JSONObject();
		
		try
		{
			json.put("groups", getGroupsJson(oldGroups));
			
			// The file goes to the application directory under FILE_GATEWAY_GROUPS.
			return JsonFilesUtils.writeFile(new FilesUtil(_context).getApplicationDirectory() + "/" + JsonFilesUtils.FILE_GATEWAY_GROUPS, json.toString());	
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
