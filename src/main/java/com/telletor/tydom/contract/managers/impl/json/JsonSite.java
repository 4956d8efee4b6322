/*
 * Converts a site's stored endpoints, scenarios, moments, groups and alarm zones to and from one
 * JSON document. get asks each manager for its rows and writes them as arrays under fixed keys.
 * set parses the same text once per section: for endpoints, scenarios, moments and groups it
 * updates rows that exist, creates the missing ones, then deletes every stored row that the JSON
 * did not successfully produce. Alarm zones are only created, never updated or deleted. Managers
 * are built fresh on each call from the resolver kept in a static field, so every instance uses
 * the one given most recently.
 */
package com.telletor.tydom.contract.managers.impl.json;

import android.content.ContentResolver;

import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.AppMoment;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.impl.AlarmZoneManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.MomentManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.model.AlarmZone;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonSite {
	private final static Logger _log = LoggerFactory.getLogger(JsonSite.class);

	public JsonSite(ContentResolver resolver) {
		_resolver = resolver;
	}

	/**
	 * Fallback document used when set receives null content. Every section array is empty, so each
	 * reconciling setter creates nothing and then deletes all existing rows of its kind, while the
	 * empty tyxal partials create no zones.
	 */
	private static final String DEFAULT_CONTENT = "{\n"
            + "	\"format\": \"1.0.0\",\n"
            + "	\"version\": \"1.0.0\",\n"
            + "	\"endpoints\": [],\n"
            + "	\"scenarios\": [],\n"
            + "	\"moments\": [],\n"
            + "	\"groups\": [],\n"
            + "	\"tyxal\": {\"partials\":[]}\n"
            + "}";

    /**
     * Static, so each constructor call overwrites it for all instances, and every helper builds
     * its managers from whichever resolver was set last.
     */
    private static ContentResolver _resolver;

	/**
	 * A null endpoint list yields an empty array. An endpoint whose fields fail to serialise is
	 * logged and skipped, so one bad row never aborts the whole array.
	 */
	private JSONArray getEndpointsJson(Site site) {
		EndpointManager endpointManager = new EndpointManager(_resolver);
		List<Endpoint.WithUser> endpoints = endpointManager.getEndpointsList(site);
		JSONArray endpointJson = new JSONArray();

		if (endpoints != null) {
			for(Endpoint.WithUser endpoint : endpoints) {
				try {
					JSONObject jo = new JSONObject();
					long endpointId = endpoint.endpoint().endpoint_id();

					jo.put("id_device", endpoint.device_id());
					jo.put("id_endpoint", endpointId);
					// A null name is written as an empty string so the key stays present:
					// JSONObject.put with a null value removes the key, and setEndpointsJson reads
					// name with getString, which throws on a missing key.
					jo.put("name", endpoint.getName() != null ? endpoint.getName() : "");
					jo.put("picto", endpoint.endpoint().picto());
					String firstUsage = endpoint.getFirstUsage() != null ? endpoint.getFirstUsage() : "";
					jo.put("first_usage", firstUsage);
					// Falls back to first_usage when last_usage is null or empty. For example,
					// first "light" and last "" writes "light" for both, which is the same rule
					// setEndpointsJson applies on the way back.
					String lastUsage = endpoint.getLastUsage() != null && !endpoint.getLastUsage().isEmpty() ? endpoint.getLastUsage() : firstUsage;
					jo.put("last_usage", lastUsage);
					if (endpoint.getWidgetBehavior() != null) {
						// The stored behavior is a JSON string parsed back into an object, so it
						// nests as an object rather than an escaped string. A malformed stored
						// value throws JSONException and drops this endpoint from the array.
						jo.put("widget_behavior",  new JSONObject(endpoint.getWidgetBehavior()));
					}

					endpointJson.put(jo);
				} catch (JSONException e) {
					_log.warn("[getEndpointsJson] endpoint : " + endpoint + "\n" + e.toString());
				}
			}
		}
		return endpointJson;
	}

	/**
	 * Returns false when the content, its endpoints array or an entry's id fields cannot be
	 * parsed. Errors in the other fields of an entry only mark that entry as not processed.
	 */
	private boolean setEndpointsJson(Site site, String content) {
		EndpointManager endpointManager = new EndpointManager(_resolver);
		JSONArray endpoints;

		if (content == null) {
			content = DEFAULT_CONTENT;
		}

		// Device and endpoint id pairs that were updated or created. Any stored endpoint missing
		// from this list is deleted after the loop.
		List<Pair<Long, Long>> processedEndpoints = new ArrayList<>();

		try {
			JSONObject siteJson = new JSONObject(content);

			endpoints = siteJson.getJSONArray("endpoints");

			for (int i = 0; i < endpoints.length(); i++) {
				boolean endpointCreated = true;

				JSONObject jo = endpoints.getJSONObject(i);

				// Read outside the per-entry try, so a missing or non-numeric id aborts the whole
				// method with false. Entries before it are already written, and the deletion pass
				// never runs.
				long deviceId = jo.getLong("id_device");
				long endpointId = jo.getLong("id_endpoint");

				try {
					String endpointName = jo.getString("name");
					// picto is optional, but name, first_usage and last_usage are required. A
					// missing one throws inside the inner try and marks the entry as not
					// processed, so the stored endpoint with those ids is then deleted in the
					// cleanup pass.
					String endpointPicto = jo.has("picto") ? jo.getString("picto") : null;
					String endpointFirstUsage = jo.getString("first_usage");
					String endpointLastUsage = jo.getString("last_usage");
		            if(endpointLastUsage == null || endpointLastUsage.isEmpty())
		            {
			            endpointLastUsage = endpointFirstUsage;
		            }
					JSONObject jsonWidgetBehavior;
					String widgetBehavior;
					if(jo.has("widget_behavior"))
					{
						jsonWidgetBehavior = jo.getJSONObject("widget_behavior");
						widgetBehavior = jsonWidgetBehavior != null ? jsonWidgetBehavior.toString() : null;
					}
					else
					{
						widgetBehavior = null;
					}

					// For an existing endpoint, usage and widget behavior are overwritten.
					// widgetBehavior is passed even when null, whereas a newly created endpoint
					// only gets it when it is present.
					if (endpointManager.endpointExistInTable(site, deviceId, endpointId)) {
						endpointManager.setEndpointUsage(site, deviceId, endpointId, endpointName, endpointPicto, endpointFirstUsage, endpointLastUsage);
						endpointManager.setEndpointWidgetBehavior(site, deviceId, endpointId, widgetBehavior);
					}
					else {
						// A new endpoint needs its parent device, which is created from the
						// endpoint's name and picto when it is absent. If no device can be had,
						// the entry counts as not processed.
						DeviceManager deviceManager = new DeviceManager(_resolver);
						Device device = deviceManager.getDeviceById(site, deviceId);

						if (device == null) {
							device = deviceManager.createDevice(site, deviceId, endpointName, endpointPicto);
						}

						if (device != null) {
							Endpoint endpoint = endpointManager.createEndpoint(site, device, endpointId, endpointName,
									endpointPicto, null, null, null,
									endpointFirstUsage, endpointLastUsage);

							if(endpoint != null) {
								if(widgetBehavior != null) {
									endpointManager.setEndpointWidgetBehavior(site, deviceId, endpointId, widgetBehavior);
								}
							}

							else {
								endpointCreated = false;
							}
						}
						else {
							endpointCreated = false;
						}
					}
				} catch (Exception e) {
					_log.warn("[Error setEndpointsJson] endpoint " + deviceId + "/" + endpointId + "\n" + e.toString());
					endpointCreated = false;
				}

				if (endpointCreated) {
					processedEndpoints.add(new Pair<>(deviceId, endpointId));
				}
			}

			// Runs only after every entry has been applied, and matches on the device and endpoint
			// id pair, so an endpoint id kept under another device does not save this one.
			List<Endpoint.WithUser> existingEndpoints = endpointManager.getEndpointsList(site);
			for (Endpoint.WithUser endpoint : existingEndpoints) {
				if (!contains(processedEndpoints, endpoint.device_id(), endpoint.endpoint().endpoint_id())) {
					endpointManager.deleteEndpointById(site, endpoint.device_id(), endpoint.endpoint().endpoint_id());
				}
			}

			DeviceManager deviceManager = new DeviceManager(_resolver);
			// Called last, after stale endpoints have been removed.
			deviceManager.clean(site);

		} catch (JSONException e) {
			_log.warn("[setEndpointsJson]\n" + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Linear search comparing boxed values with equals, so ids match by value rather than by
	 * reference. Each call is O(n), which makes the cleanup pass quadratic in the number of
	 * endpoints.
	 */
	private boolean contains(List<Pair<Long, Long>> list, Long l, Long r) {
		for (Pair<Long, Long> pair : list) {
			if (pair.getL().equals(l) && pair.getR().equals(r)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes id, name and picto for each scenario. A null name or picto drops that key, because
	 * put with null removes it.
	 */
	private JSONArray getScenariosJson(Site site) {
		ScenarioManager scenarioManager = new ScenarioManager(_resolver, site);
		List<AppScenario> scenarios = scenarioManager.getScenarios();
		JSONArray scenarioJson = new JSONArray();

		if (scenarios != null) {
			for(AppScenario scenario : scenarios) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("id", scenario.getId());
					jo.put("name", scenario.getName());
					jo.put("picto", scenario.getPicto());
					scenarioJson.put(jo);
				} catch (JSONException e) {
					_log.warn("[getScenariosJson] scenario : " + scenario + "\n" + e.toString());
				}
			}
		}
		return scenarioJson;
	}

	/**
	 * Same reconcile pattern as endpoints, keyed by scenario id alone. A missing or non-numeric id
	 * aborts with false before any deletion. A missing name or picto only leaves that scenario
	 * unprocessed, so an existing row with that id is deleted.
	 */
	private boolean setScenariosJson(Site site, String content) {
		ScenarioManager scenarioManager = new ScenarioManager(_resolver, site);
		JSONArray scenarios;

		if (content == null) {
			content = DEFAULT_CONTENT;
		}

		List<Long> processedScenarios = new ArrayList<>();

		try {
			JSONObject siteJson = new JSONObject(content);
			scenarios = siteJson.getJSONArray("scenarios");

			for (int i = 0; i < scenarios.length(); i++) {
				boolean scenarioCreated = true;

				JSONObject jo = scenarios.getJSONObject(i);

				long scenarioId = jo.getLong("id");
				try {
					String scenarioName = jo.getString("name");
					String scenarioPicto = jo.getString("picto");

					// An existing scenario gets its name and picto updated. Otherwise it is
					// created, and a null result keeps its id out of the processed list.
					if (scenarioManager.scenarioExistInTable(site, scenarioId)) {
						scenarioManager.setScenarioName(scenarioId, scenarioName);
						scenarioManager.setScenarioPicto(scenarioId, scenarioPicto);
					}
					else {
						AppScenario scenario = scenarioManager.createScenario(scenarioId, scenarioName, scenarioPicto, 0);

						if(scenario == null) {
							scenarioCreated = false;
						}
					}

				} catch (Exception e) {
					_log.warn("[Error setScenariosJson] scenario " + scenarioId + "\n" + e.toString());
					scenarioCreated = false;
				}

				if (scenarioCreated) {
					processedScenarios.add(scenarioId);
				}
			}


			// The list is re-read after the creations, so scenarios created above are present and
			// are kept because their ids were recorded.
			List<AppScenario> scenarioList = scenarioManager.getScenarios();
			for (AppScenario scenario : scenarioList) {
				if(!processedScenarios.contains(scenario.getId())) {
					scenarioManager.deleteScenario(scenario.getId());
				}
			}

		} catch (JSONException e) {
			_log.warn("[setScenariosJson] \n" + e.toString());
			return false;
		}
		return true;
	}

	private JSONArray getMomentsJson(Site site) {
		MomentManager momentManager = new MomentManager(_resolver, site);
		List<AppMoment> moments = momentManager.getMoments();
		JSONArray momentsJson = new JSONArray();

		if (moments != null) {
			for(AppMoment moment : moments) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("id", moment.getId());
					jo.put("name", moment.getName());
					// Only the low 24 bits are kept, dropping the alpha byte. For example, a
					// stored 0xFF336699 is written as 0x336699, which is 3368601.
					jo.put("color", moment.getColor() & 0xFFFFFFL);
					momentsJson.put(jo);
				} catch (JSONException e) {
					_log.warn("[getMomentsJson] moment : " + moment + "\n" + e.toString());
				}
			}
		}
		return momentsJson;
	}

	private boolean setMomentsJson(Site site, String content) {
		MomentManager momentManager = new MomentManager(_resolver, site);
		JSONArray moments;

		if (content == null) {
			content = DEFAULT_CONTENT;
		}

		List<Long> processedMoments = new ArrayList<>();

		try {
			JSONObject siteJson = new JSONObject(content);
			moments = siteJson.getJSONArray("moments");

			for (int i = 0; i < moments.length(); i++) {
				boolean momentCreated = true;

				JSONObject jo = moments.getJSONObject(i);

				long momentId = jo.getLong("id");

				try {
					String momentName = jo.getString("name");
					// 0xFF000000 is an int literal, so it is sign-extended to 0xFFFFFFFFFF000000
					// before the OR. 3368601 therefore becomes -13408615, which is exactly the int
					// ARGB value 0xFF336699 widened to long, so the colour round-trips with an
					// opaque alpha.
					long momentColor = jo.getLong("color") | 0xFF000000;
					if (momentManager.momentExistInTable(site, momentId)) {
						momentManager.setMomentName(momentId, momentName);
						momentManager.setMomentColor(momentId, momentColor);
					}
					else {
						AppMoment moment = momentManager.createMoment(momentId, momentName, momentColor);

						if(moment == null) {
							momentCreated = false;
						}
					}

				} catch (Exception e) {
					_log.warn("[Error setMomentsJson] scenario " + momentId + "\n" + e.toString());
					momentCreated = false;
				}

				if (momentCreated) {
					processedMoments.add(momentId);
				}
			}


			// Moments whose ids were not recorded are deleted, including existing ones whose entry
			// failed to parse.
			List<AppMoment> momentsList = momentManager.getMoments();
			for (AppMoment moment : momentsList) {
				if(!processedMoments.contains(moment.getId())) {
					momentManager.deleteMoment(moment.getId());
				}
			}

		} catch (JSONException e) {
			_log.warn("[setMomentsJson] \n" + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Lists groups including the group-all ones, so set receives and reconciles those too. usage
	 * is written from the group's first usage.
	 */
	private JSONArray getGroupsJson(Site site) {
		AppGroupManager groupManager = new AppGroupManager(_resolver);
		List<AppGroup> groups = groupManager.getGroupsListWithAll(site);
		JSONArray groupsJson = new JSONArray();

		if (groups != null) {
			for(AppGroup group : groups) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("id", group.getId());
					jo.put("name", group.getName());
					jo.put("picto", group.getPicto());
					jo.put("usage", group.getFirstUsage());

					String groupType = group.getType();
					// type is left out when it is null, empty or "invalid", and setGroupsJson
					// reads a missing type back as an empty string.
					if(groupType != null && !groupType.isEmpty() && !groupType.equals("invalid")) {
						jo.put("type", group.getType());
					}

					jo.put("group_all", group.isGroupAll());

					//widget behavior
					if (group.getWidgetBehavior() != null) {
						jo.put("widget_behavior",  new JSONObject(group.getWidgetBehavior()));
					}

					groupsJson.put(jo);
				} catch (JSONException e) {
					_log.warn("[getGroupsJson] group : " + group + "\n" + e.toString());
				}
			}
		}
		return groupsJson;
	}

	/**
	 * Writes go through GroupManager, while the deletion pass lists groups through AppGroupManager
	 * with the same call get uses. A group-all group absent from the JSON is therefore deleted
	 * like any other.
	 */
	private boolean setGroupsJson(Site site, String content) {
		GroupManager groupManager = new GroupManager(_resolver);
		AppGroupManager appGroupManager = new AppGroupManager(_resolver);
		JSONArray groups;

		if (content == null) {
			content = DEFAULT_CONTENT;
		}

		List<Long> processedGroups = new ArrayList<>();

		try {
			JSONObject siteJson = new JSONObject(content);
			groups = siteJson.getJSONArray("groups");

			for (int i = 0; i < groups.length(); i++) {
				boolean groupCreated = true;

				JSONObject jo = groups.getJSONObject(i);

				long groupId = jo.getLong("id");

				try {
					String name = jo.getString("name");
					String picto = jo.getString("picto");
					String usage = jo.getString("usage");
					String type = jo.has("type")?jo.getString("type"):"";
					// group_all is required, so a group without it throws inside the inner try and
					// is left unprocessed.
					boolean groupAll = jo.getBoolean("group_all");
					JSONObject jsonWidgetBehavior;
					String widgetBehavior;
					if(jo.has("widget_behavior"))
					{
						jsonWidgetBehavior = jo.getJSONObject("widget_behavior");
						widgetBehavior = jsonWidgetBehavior != null ? jsonWidgetBehavior.toString() : null;
					}
					else
					{
						widgetBehavior = null;
					}

					if (groupManager.groupExistInTable(site, groupId)) {
						groupManager.setGroupName(site, groupId, name);
						groupManager.setGroupPicto(site, groupId, picto);
						groupManager.setGroupUsage(site, groupId, usage);
						groupManager.setGroupType(site, groupId, type);
						groupManager.setGroupGroupAll(site, groupId, groupAll);
						// widgetBehavior is set even when it is null, so an existing group whose
						// JSON lacks widget_behavior has its behavior set to null.
						groupManager.setGroupWidgetBehavior(site, groupId, widgetBehavior);
					}
					else {
						AppGroup group = groupManager.createGroup(site, groupId, name, picto, groupAll, usage, type, 0, false);

						if(group != null) {
							// Unlike endpoints, a new group always gets this call, with null when
							// the JSON had no behavior.
							groupManager.setGroupWidgetBehavior(site, group.getId(), widgetBehavior);
						}
						else {
							groupCreated = false;
						}
					}

				} catch (Exception e) {
					_log.warn("[Error setGroupsJson] scenario \n" + e.toString());
					groupCreated = false;
				}

				if (groupCreated) {
					processedGroups.add(groupId);
				}
			}

			// Re-listed after the loop so that newly created groups are present, and they survive
			// because their ids were recorded.
			List<AppGroup> groupList = appGroupManager.getGroupsListWithAll(site);
			for (AppGroup group : groupList) {
				if(!processedGroups.contains(group.getId())) {
					groupManager.deleteGroup(site, group.getId());
				}
			}

		} catch (JSONException e) {
			_log.warn("[setGroupsJson] \n" + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * partials is added only when the zone list is non-null. A null list gives an empty object, on
	 * which setTyxalJson's getJSONArray("partials") fails and returns false. A JSONException
	 * mid-loop leaves partials out entirely.
	 */
	private JSONObject getTyxalJson(Site site) {
		AlarmZoneManager zoneManager = new AlarmZoneManager(_resolver, site);
		List<AlarmZone> alarmZones = zoneManager.getAlarmZones();
		JSONObject tyxalJson = new JSONObject();

		try {
			JSONArray partialsJson = new JSONArray();
			if (alarmZones != null) {
				for (AlarmZone alarmZone : alarmZones) {
					JSONObject zoneJson = new JSONObject();

					zoneJson.put("id", alarmZone._id());
					zoneJson.put("name", alarmZone.name());

					partialsJson.put(zoneJson);
				}
				tyxalJson.put("partials", partialsJson);
			}
		} catch (JSONException e) {
			_log.warn("[getTyxalJson] alarmZone :\n" + e.toString());
		}
		return tyxalJson;
	}


	/**
	 * Only creates zones. There is no existence check or deletion pass, so zones missing from the
	 * JSON stay stored. A failing entry is logged and the loop continues, and the result is false
	 * if any entry or the tyxal block failed.
	 */
	private boolean setTyxalJson(Site site, String content) {
		AlarmZoneManager zoneManager = new AlarmZoneManager(_resolver, site);
		boolean success = true;

		if( content == null) {
			content = DEFAULT_CONTENT;
		}

		try {
			JSONObject tyxal = new JSONObject(content).getJSONObject("tyxal");
			JSONArray alarmZones = tyxal.getJSONArray("partials");
			for (int i = 0; i < alarmZones.length(); i++) {
				JSONObject jo = alarmZones.getJSONObject(i);
				try {
					long alarmZoneId = jo.getLong("id");
					String alarmZoneName = jo.getString("name");
					AlarmZone zone = zoneManager.createAlarmZone(alarmZoneId, site, alarmZoneName);
					if (zone == null) {
						success = false;
					}
				} catch (Exception e) {
					_log.warn("[Error setAlarmZonesJson] alarmZoneId \n" + e.toString());
					success = false;
				}
			}
		} catch (JSONException e) {
			_log.warn("[setAlarmZonesJson] \n" + e.toString());
			success = false;
		}
		return success;
	}

	/**
	 * The date field is epoch milliseconds at call time. Each section helper logs and skips its
	 * own failing rows. This method returns null only when a put on the top-level object throws.
	 */
	public String get(Site site) {
		_log.debug("[JsonSite get] {}" , site.name());
		JSONObject siteJson = new JSONObject();

		try {
			siteJson.put("version", "1.0.0");
			siteJson.put("format", "1.0.0");
			siteJson.put("version_application", "");
			siteJson.put("os", "android");
			siteJson.put("date", System.currentTimeMillis());
			siteJson.put("endpoints", getEndpointsJson(site));
			siteJson.put("scenarios", getScenariosJson(site));
			siteJson.put("moments", getMomentsJson(site));
			siteJson.put("groups", getGroupsJson(site));
			siteJson.put("tyxal", getTyxalJson(site));

			_log.debug("[JsonSite get] content : {}" , siteJson.toString());
			return siteJson.toString();
		} catch (JSONException e) {
			_log.warn("[get] \n" + e.toString());
		}
		return null;
	}

	/**
	 * Sections are applied in this order and stop at the first failure, except alarm zones, whose
	 * failure is only logged since they are applied last and only created. There is no rollback, so
	 * earlier sections stay written. Each section reparses the same content, and null content
	 * empties every section.
	 */
	public boolean set(Site site, String content) {
		_log.debug("[JsonSite set] content : {}" , content);

		if (!setEndpointsJson(site, content)) {
			_log.error("Error while setting endpoints from site.json");
			return false;
		}

		if (!setScenariosJson(site, content)) {
			_log.error("Error while setting scenarios from site.json");
			return false;
		}

		if (!setMomentsJson(site, content)) {
			_log.error("Error while setting moments from site.json");
			return false;
		}

		if (!setGroupsJson(site, content)) {
			_log.error("Error while setting groups from site.json");
			return false;
		}

		if (!setTyxalJson(site, content)) {
			_log.warn("Error while setting alarm zones from site.json");
		}

		return true;
	}

}
