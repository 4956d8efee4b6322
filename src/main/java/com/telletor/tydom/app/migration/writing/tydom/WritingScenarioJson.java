/*
 * Writes the gateway scenario file under the key "Scn". Each scenario becomes id, hash and name
 * plus an "act" array with one action per scenario item. An action targets either a group or a
 * device endpoint and carries that item's state and level. writeJsonFile returns the result of
 * JsonFilesUtils.writeFile, or false when the top-level put fails.
 */
package com.telletor.tydom.app.migration.writing.tydom;

import android.content.Context;

import com.telletor.tydom.app.migration.JsonFilesUtils;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceGroup;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceScenario;
import com.telletor.tydom.app.migration.parsing.FilesUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritingScenarioJson {

	private Context _context;
	
	public WritingScenarioJson(Context context)
	{
		_context = context;
	}
	
	public JSONArray getScenariosJson(List<OldDeviceScenario> oldScenarios)
	{
		JSONArray json = new JSONArray();
		try
		{
			for (OldDeviceScenario oldScenario : oldScenarios)
			{
				JSONObject jsonEndpoint = new JSONObject();
				jsonEndpoint.put("id", oldScenario.getId());
				jsonEndpoint.put("hash", oldScenario.getHash());
				jsonEndpoint.put("name", oldScenario.getName());
				
				JSONArray jsonActions = new JSONArray();
				for (OldDeviceScenario.ItemScenario itemScenario : oldScenario.getItems())
				{
					OldDevice device = itemScenario.getDevice();
					
					JSONObject jsonAction = new JSONObject();
					
					// A group is referenced only by "grp". For example, group 7 with state "level"
					// and level 50 gives {"grp":7,"state":[{"name":"level","value":50}]}. Any
					// other device becomes "ep" with its devid and a fixed epid "1".
					if (OldDeviceGroup.class.isInstance(device))
					{
						jsonAction.put("grp", device.getId());
					}
					else
					{
						JSONObject jsonDevice = new JSONObject();
						jsonDevice.put("devid", device.getId());
						jsonDevice.put("epid", "1");
						jsonAction.put("ep", jsonDevice);
					}
					
					// The state array always holds exactly one entry, built from the item's state
					// name and level.
					JSONArray jsonStates = new JSONArray();
					JSONObject jsonState = new JSONObject();
					jsonState.put("name", itemScenario.getState());
					jsonState.put("value", itemScenario.getLevel());
					jsonStates.put(jsonState);
					
					jsonAction.put("state", jsonStates);
					jsonActions.put(jsonAction);
				}				
				
				jsonEndpoint.put("act", jsonActions);
				
				// A scenario is added only after all its actions are built. A JSONException
				// discards it and stops the loop.
				json.put(jsonEndpoint);
			}
		}
		catch (JSONException e)
		{}
		
		return json;
	}
	
	
	
	public boolean writeJsonFile(List<OldDeviceScenario> oldScenarios)
	{
		JSONObject json = new JSONObject();
		
		try
		{
			// The file goes to the application directory under FILE_GATEWAY_SCENARIOS.
			json.put("Scn", getScenariosJson(oldScenarios));
			
			return JsonFilesUtils.writeFile(new FilesUtil(_context).getApplicationDirectory() + "/" + JsonFilesUtils.FILE_GATEWAY_SCENARIOS, json.toString());	
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
}
