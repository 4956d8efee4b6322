/*
 * Turns control actions into device-command rows written through an Android ContentResolver: light
 * brightness, shutter position, slope, stop and favourites, HVAC setpoint, level, authorization
 * and mode, garage, gate and other levels, and detector and door positions. Each command method
 * looks up the stored endpoint row by id with getEndpointById and has a fresh AppEndpointFactory
 * wrap it in a type-specific utils object. If the wrapper has the expected type, the method sets
 * the requested value (trigger and stop methods skip this), serialises the wrapper to JSON and
 * inserts a SET_DEVICE_DATA request carrying device_id, endpoint_id and param_data into the site's
 * request URI. The caller gets the request id that TydomRequestContract.getRequestId derives from
 * the insert's result URI, or -1 when nothing was written. All queries and inserts share one
 * resolver held in a static field set by the constructor.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract.TydomEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomRequestContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Endpoint.WithUser;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils.DoorPosition;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils.PodPosition;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils.HvacThermicLevelState;
import com.telletor.tydom.endpointmodel.models.AppHvacLevelUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacSetpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils.ShutterSlopeCommand;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request manager for controllables whose class name matches AppEndpoint. It keeps no per-instance
 * state, so each method depends only on its arguments, the static resolver and the provider behind
 * it.
 */
public class EndpointRequestManager implements IRequestManager {

	/**
	 * Shared debug logger. Only the thermic-level, authorization and HVAC-mode paths write to it,
	 * logging either the JSON payload or the ids and URIs of the inserted request.
	 */
	private static Logger  log = LoggerFactory.getLogger(EndpointRequestManager.class);
	/**
	 * Static, so all instances share it: constructing a second manager with another resolver
	 * replaces the one the first manager uses. Every query and insert here reads this field, so a
	 * constructor must have run before any request method.
	 */
	private static ContentResolver _contentResolver;

	/**
	 * Stores the resolver in the static field; the instance itself keeps nothing else.
	 */
	public EndpointRequestManager(ContentResolver contentResolver) {
		super();
		_contentResolver = contentResolver;
	}

	/**
	 * Compares exactly against the fully qualified name of AppEndpoint, so subclasses and other
	 * IControllable classes are not claimed. A null argument yields false, because equals is
	 * called on the known name.
	 */
	@Override
	public boolean canHandle(String controllableClassName) {
		return AppEndpoint.class.getName().equals(controllableClassName);
	}

	/**
	 * Sets a light's brightness. The endpoint is re-read from the provider on every call rather
	 * than taken from the IControllable, so the JSON is built from the stored row plus the one new
	 * value.
	 */
	@Override
	public long setBrightnessRequest(Site site, IControllable iControllable, double brightness) {
		AppEndpointFactory factory = new AppEndpointFactory();
		// getEndpointById returns null when no row has this id, and that result is passed straight
		// to the factory.
		WithUser endpoint = getEndpointById(site, iControllable.getId());
		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		// Only a light wrapper accepts a brightness; any other kind of endpoint falls through to
		// -1 without writing a request.
		if (endpointUtilsAbstract instanceof AppLightEndpointUtils) {
			AppLightEndpointUtils lightEndpoint = (AppLightEndpointUtils)endpointUtilsAbstract;
			// The value must be set before getJsonData, because the JSON is produced from the
			// wrapper's current state.
			lightEndpoint.setBrightness(brightness);
			String json_data = lightEndpoint.getJsonData();
			// The ids are read back from the wrapper's endpoint; device_id together with
			// endpoint_id addresses the target on the site.
			WithUser withUser = (WithUser) lightEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			// The request table is scoped by site address and user, the same pair used to query
			// the endpoint table, so the request lands on the site the endpoint came from.
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			// name, device_id, endpoint_id and param_data are the columns the request provider
			// receives. Every command in this class sends these same four keys with
			// SET_DEVICE_DATA as the name, and only param_data differs between commands.
			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			// The provider answers the insert with a URI for the new row.
			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			// getRequestId turns that URI into the numeric id the caller uses to follow the
			// request.
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		// -1 marks an endpoint of the wrong kind; no request row exists in that case.
		return -1;
	}

	/**
	 * Trigger variant: no value is set before serialising, so the payload carries whatever
	 * brightness the factory-built wrapper took from the stored endpoint, and the current state is
	 * resent.
	 */
	@Override
	public long setBrightnessTriggerRequest(Site site, IControllable iControllable) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());
		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppLightEndpointUtils) {
			AppLightEndpointUtils lightEndpoint = (AppLightEndpointUtils)endpointUtilsAbstract;
			String json_data = lightEndpoint.getJsonData();
			WithUser withUser = (WithUser) lightEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Moves a shutter to a position. Here getJsonData takes a request kind, so one shutter wrapper
	 * can produce different payloads for position, slope and slope-command requests.
	 */
	@Override
	public long setPositionRequest(Site site, IControllable iControllable, double position) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppShutterEndpointUtils) {
			AppShutterEndpointUtils shutterEndpoint = (AppShutterEndpointUtils)endpointUtilsAbstract;
			shutterEndpoint.setPosition(position);
			// REQUEST_POSITION selects the position payload, even though the wrapper may also hold
			// slope values read from the stored row.
			String json_data = shutterEndpoint.getJsonData(AppEndpointUtils.REQUEST_POSITION);
			WithUser withUser = (WithUser) shutterEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Sends a shutter slope. Position and slope are both written to the wrapper before the payload
	 * is serialised with REQUEST_SLOPE.
	 */
	@Override
	public long setSlopeRequest(Site site, IControllable iControllable, double position, double slope) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppShutterEndpointUtils) {
			AppShutterEndpointUtils shutterEndpoint = (AppShutterEndpointUtils)endpointUtilsAbstract;
			shutterEndpoint.setPosition(position);
			shutterEndpoint.setSlope(slope);
			String json_data = shutterEndpoint.getJsonData(AppEndpointUtils.REQUEST_SLOPE);
			WithUser withUser = (WithUser) shutterEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Same flow as setSlopeRequest, but the slope is given as a ShutterSlopeCommand value and
	 * serialised with REQUEST_SLOPE_CMD.
	 */
	@Override
	public long setSlopeCmdRequest(Site site, IControllable iControllable, double position, ShutterSlopeCommand slopeCommand) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppShutterEndpointUtils) {
			AppShutterEndpointUtils shutterEndpoint = (AppShutterEndpointUtils)endpointUtilsAbstract;
			shutterEndpoint.setPosition(position);
			shutterEndpoint.setSlopeCmd(slopeCommand);
			String json_data = shutterEndpoint.getJsonData(AppEndpointUtils.REQUEST_SLOPE_CMD);
			WithUser withUser = (WithUser) shutterEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Stops a shutter. No value is taken, and the payload comes from the dedicated getJsonDataStop
	 * instead of getJsonData.
	 */
	@Override
	public long setStopRequest(Site site, IControllable iControllable) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppShutterEndpointUtils) {
			AppShutterEndpointUtils shutterEndpoint = (AppShutterEndpointUtils)endpointUtilsAbstract;
			String json_data = shutterEndpoint.getJsonDataStop();
			WithUser withUser = (WithUser) shutterEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Sends a shutter favourite. The type string goes straight to getJsonDataFavorite with no
	 * check here on its content.
	 */
	@Override
	public long setFavoritesRequest(Site site, IControllable iControllable, String type) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppShutterEndpointUtils) {
			AppShutterEndpointUtils shutterEndpoint = (AppShutterEndpointUtils)endpointUtilsAbstract;
			String json_data = shutterEndpoint.getJsonDataFavorite(type);
			WithUser withUser = (WithUser) shutterEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);

		}
		return -1;
	}

	/**
	 * Sets an HVAC setpoint. The wrapper type checked here is AppHvacSetpointUtils, while the
	 * thermic-level and mode methods check other wrapper types, so whether a method accepts an
	 * endpoint depends on how the factory classifies it.
	 */
	@Override
	public long setSetpointRequest(Site site, IControllable iControllable, double setpoint) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppHvacSetpointUtils) {
			AppHvacSetpointUtils hvacEndpoint = (AppHvacSetpointUtils)endpointUtilsAbstract;
			hvacEndpoint.setSetpoint(setpoint);
			String json_data = hvacEndpoint.getJsonData();
			WithUser withUser = (WithUser) hvacEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);

		}
		return -1;
	}

	/**
	 * Requests a thermic level passed as a double and mapped onto HvacThermicLevelState by
	 * ordinal. The range check runs before any provider query, so a rejected level costs no
	 * lookup.
	 */
	@Override
	public long setThermicLevelRequest(Site site, IControllable iControllable, double thermicLevel) {

		// The cast truncates toward zero. For example, 2.9 becomes 2 and later selects
		// values()[2], the third constant.
		int thermicLevelint = (int)thermicLevel;

		// Levels from NOT_USED upwards cannot be requested
		if (thermicLevelint >= HvacThermicLevelState.NOT_USED.ordinal()) {
			// Returns before the endpoint is looked up, so no query or insert takes place.
			return -1;
		}

		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppHvacLevelUtils) {
			AppHvacLevelUtils hvacEndpoint = (AppHvacLevelUtils)endpointUtilsAbstract;
			// Indexes values() by the truncated number. The earlier check keeps the index below
			// NOT_USED's ordinal.
			hvacEndpoint.setThermicLevelState(HvacThermicLevelState.values()[thermicLevelint]);
			String json_data = hvacEndpoint.getJsonData();
			log.debug("[Debug ACF] setThermicLevelRequest json = {}", json_data);
			WithUser withUser = (WithUser) hvacEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);

		}
		return -1;
	}

	/**
	 * Sets HVAC authorization. Unlike the IControllable methods, it takes the endpoint id directly
	 * as a Long.
	 */
	@Override
	public long setAuthorizationRequest(Site site, Long endpointId, String authorization) {
		AppEndpointFactory factory = new AppEndpointFactory();
		// The Long is unboxed for getEndpointById, so a null endpointId throws
		// NullPointerException here.
		WithUser endpoint = getEndpointById(site, endpointId);

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppHvacEndpointUtils) {
			AppHvacEndpointUtils hvacEndpoint = (AppHvacEndpointUtils)endpointUtilsAbstract;
			String json_data = hvacEndpoint.getAuthorizationJsonData(authorization);
			WithUser withUser = (WithUser) hvacEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			long requestId = TydomRequestContract.getRequestId(requestIdUri);
			// Logs the resolved ids, both URIs and the parsed request id at debug level before
			// returning.
			log.debug("[Debug ACF] setAuthorizationRequest with deviceId={}\nendpointId={}\nrequestUri={}\nrequestIdUri={}\nRequestId={}", device_id,endpoint_id,requestUri,requestIdUri,requestId);

			return requestId;

		}
		return -1;
	}

	/**
	 * Sets the HVAC mode for an endpoint given by id. It follows setAuthorizationRequest step for
	 * step; the only difference is that getHvacModeJsonData(mode) builds the payload.
	 */
	@Override
	public long setHvacMode(Site site, Long endpointId, String mode) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, endpointId);

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppHvacEndpointUtils) {
			AppHvacEndpointUtils hvacEndpoint = (AppHvacEndpointUtils)endpointUtilsAbstract;
			String json_data = hvacEndpoint.getHvacModeJsonData(mode);
			WithUser withUser = (WithUser) hvacEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			long requestId = TydomRequestContract.getRequestId(requestIdUri);
			log.debug("[Debug ACF] setAuthorizationRequest with deviceId={}\nendpointId={}\nrequestUri={}\nrequestIdUri={}\nRequestId={}", device_id,endpoint_id,requestUri,requestIdUri,requestId);

			return requestId;

		}
		return -1;
	}
	
	/**
	 * Looks up one endpoint row by its _id; for example, id 42 gives the selection
	 * "endpoint._id=42". Returns the first row found, or null when the query yields none. The
	 * method is public, so code outside this class can use the same lookup.
	 */
	public WithUser getEndpointById(Site site, long endpointId) {

		// The id is a long concatenated into the selection, so only digits and an optional minus
		// sign can enter the string.
		List<WithUser> endpointsWithUser = getEndpointWithSelector(site, "endpoint._id=" + endpointId);
		// If more than one row matches, only the first in cursor order is used.
		if (endpointsWithUser.size() > 0) {
			return endpointsWithUser.get(0);
		}
		return null;
	}
	
	/**
	 * Queries the site's endpoint table with a raw selection and converts every returned row to
	 * WithUser.
	 */
	private List<WithUser> getEndpointWithSelector(Site site, String selector) {
		Uri uri = TydomEndpointContract.getUri(site.address(), site.user());
		// A null projection asks for all columns. No selection arguments or sort order are passed,
		// so row order is whatever the provider returns.
		Cursor cursor = _contentResolver.query(uri, null, selector, null, null);
		List<WithUser> endpoints = TydomContractUtils.getEndpointsWithUserFromCursor(cursor);
		// The cursor is closed only after its rows are copied into the list, so the returned list
		// stays usable without it.
		cursor.close();
		return endpoints;
	}

	/**
	 * Sets a garage door level through setValue and serialises it with the default getJsonData.
	 */
	@Override
	public long setGarageLevelRequest(Site site, IControllable iControllable, double level) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppGarageDoorEndpointUtils) {
			AppGarageDoorEndpointUtils garageEndpoint = (AppGarageDoorEndpointUtils)endpointUtilsAbstract;
			garageEndpoint.setValue(level);
			String json_data = garageEndpoint.getJsonData();
			WithUser withUser = (WithUser) garageEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Garage trigger: nothing is set, so the payload reflects the wrapper's state as built from
	 * the stored endpoint.
	 */
	@Override
	public long setGarageLevelTriggerRequest(Site site, IControllable iControllable) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppGarageDoorEndpointUtils) {
			AppGarageDoorEndpointUtils garageEndpoint = (AppGarageDoorEndpointUtils)endpointUtilsAbstract;
			String json_data = garageEndpoint.getJsonData();
			WithUser withUser = (WithUser) garageEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Garage position goes through the same setValue as the level request. Only the
	 * REQUEST_POSITION argument to getJsonData makes the payload differ.
	 */
	@Override
	public long setGaragePositionRequest(Site site, IControllable iControllable, double position) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppGarageDoorEndpointUtils) {
			AppGarageDoorEndpointUtils garageEndpoint = (AppGarageDoorEndpointUtils)endpointUtilsAbstract;
			garageEndpoint.setValue(position);
			String json_data = garageEndpoint.getJsonData(AppEndpointUtils.REQUEST_POSITION);
			WithUser withUser = (WithUser) garageEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Trigger for endpoints wrapped as AppOtherEndpointUtils. No level is set before serialising.
	 */
	@Override
	public long setOthersLevelTriggerRequest(Site site, IControllable iControllable) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppOtherEndpointUtils) {
			AppOtherEndpointUtils otherEndpoint = (AppOtherEndpointUtils)endpointUtilsAbstract;
			String json_data = otherEndpoint.getJsonData();
			WithUser withUser = (WithUser) otherEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Sets the level of an AppOtherEndpointUtils endpoint before serialising it.
	 */
	@Override
	public long setOthersLevelRequest(Site site, IControllable iControllable, double level) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppOtherEndpointUtils) {
			AppOtherEndpointUtils otherEndpoint = (AppOtherEndpointUtils)endpointUtilsAbstract;
			otherEndpoint.setLevel(level);
			String json_data = otherEndpoint.getJsonData();
			WithUser withUser = (WithUser) otherEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Gate trigger: like the other triggers, it serialises without setting a value.
	 */
	@Override
	public long setGateLevelTriggerRequest(Site site, IControllable iControllable) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppGateEndpointUtils) {
			AppGateEndpointUtils gateEndpoint = (AppGateEndpointUtils)endpointUtilsAbstract;
			String json_data = gateEndpoint.getJsonData();
			WithUser withUser = (WithUser) gateEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Sets a gate level through setLevel before serialising.
	 */
	@Override
	public long setGateLevelRequest(Site site, IControllable iControllable, double level) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppGateEndpointUtils) {
			AppGateEndpointUtils gateEndpoint = (AppGateEndpointUtils)endpointUtilsAbstract;
			gateEndpoint.setLevel(level);
			String json_data = gateEndpoint.getJsonData();
			WithUser withUser = (WithUser) gateEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Sets a detector's position from a PodPosition value. Only AppDetectEndpointUtils wrappers
	 * are accepted.
	 */
	@Override
	public long setDetectPodPositionRequest(Site site, IControllable iControllable, PodPosition position) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppDetectEndpointUtils) {
			AppDetectEndpointUtils detectEndpoint = (AppDetectEndpointUtils)endpointUtilsAbstract;
			detectEndpoint.setPosition(position);
			String json_data = detectEndpoint.getJsonData();
			WithUser withUser = (WithUser) detectEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		return -1;
	}

	/**
	 * Sets a door position from a DoorPosition value on an AppBelmDoorEndpointUtils wrapper.
	 */
	@Override
	public long setBelmDoorPositionRequest(Site site, IControllable iControllable, DoorPosition position) {
		AppEndpointFactory factory = new AppEndpointFactory();
		WithUser endpoint = getEndpointById(site, iControllable.getId());

		AppEndpointUtils endpointUtilsAbstract = factory.getAppEndpoint(endpoint);
		if (endpointUtilsAbstract instanceof AppBelmDoorEndpointUtils) {
			AppBelmDoorEndpointUtils belmDoorEndpoint = (AppBelmDoorEndpointUtils)endpointUtilsAbstract;
			belmDoorEndpoint.setDoorPosition(position);
			String json_data = belmDoorEndpoint.getJsonData();
			WithUser withUser = (WithUser) belmDoorEndpoint.getEndpoint();
			long device_id = withUser.device_id();
			long endpoint_id = withUser.endpoint().endpoint_id();
			Uri requestUri = TydomRequestContract.getUri(site.address(), site.user());

			ContentValues myRequest = new ContentValues();
			myRequest.put("name", TydomRequestContract.SET_DEVICE_DATA);
			myRequest.put("device_id", Long.valueOf(device_id));
			myRequest.put("endpoint_id", Long.valueOf(endpoint_id));
			myRequest.put("param_data", json_data);

			Uri requestIdUri = _contentResolver.insert(requestUri, myRequest);
			return TydomRequestContract.getRequestId(requestIdUri);
		}
		// -1 again means no request row was written.
		return -1;
	}

}
