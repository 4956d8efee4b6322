/*
 * Queues gateway requests by inserting rows into the content provider's request table for one site
 * and user, then returns the id that TydomContract.TydomRequestContract.getRequestId reads from
 * the Uri the insert returns. Every public method follows the same path: it builds the request Uri
 * from the site's address and user, and puts the request kind under "name" in a ContentValues.
 * Some methods also add parameters such as device and endpoint ids, a JSON payload under
 * "requestContent", or discovery filters. It then makes a single insert. The class keeps no
 * per-request state. The only shared state is the static ContentResolver set by the constructor.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.Pair;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestManager
{
	private static Logger log = LoggerFactory.getLogger(RequestManager.class);
	
	/**
	 * Static, so each new RequestManager replaces the resolver that every existing instance uses;
	 * a RequestManager must have been constructed before any request method runs.
	 */
	private static ContentResolver _contentResolver;
	
	public RequestManager(ContentResolver contentResolver)
	{
		_contentResolver = contentResolver;
	}

	/**
	 * Builds the discovery payload shared by discover: the request name is always DISCOVER, and
	 * the filters go under the upper-case PROTOCOL/TYPE/PROFILE keys and the usage keys.
	 */
	private ContentValues getBaseContentValues(String protocol, String type, String profil, String firstUsage, String lastUsage, String possibleUsage)
    {
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("name", TydomContract.TydomRequestContract.DISCOVER);
    	contentValues.put("PROTOCOL", protocol);
    	contentValues.put("TYPE", type);
    	contentValues.put("PROFILE", profil);
    	contentValues.put("first_usage", firstUsage);
    	contentValues.put("last_usage", lastUsage);
    	// An empty possibleUsage is stored as null rather than as an empty string, so "" and
    	// absent look the same to the provider; possibleUsage must not be null because length() is
    	// called on it.
    	contentValues.put("possible_usage", possibleUsage.length()>0 ? possibleUsage.toString() : null);
    	return contentValues;
    }
	
	/**
	 * Parameterless request: only the "name" column is set, so the provider receives just the
	 * request kind for this site and user.
	 */
	public long getSiteInfoRequest(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_INFO);
		// The request id comes from the Uri that the insert returns, not from a separate query.
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	public long getGeolocRequest(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_GEOLOC);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	public long getNetworkRequest(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_NETWORK);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	/**
	 * This method and the two that follow differ only in the request name they queue (tydom,
	 * config and moments old files).
	 */
	public long getTydomOldFileRequest(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_TYDOM_OLD_FILE);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	public long getConfigOldFileRequest(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_CONFIG_OLD_FILE);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));	
	}
	
	public long getMomentsOldFileRequest(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_MOM_OLD_FILE);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	/**
	 * The oldFilesToReload string is passed through unchanged as requestContent; it is neither
	 * parsed nor validated here.
	 */
	public long postBddMigrationFileRequest(Site site, String oldFilesToReload)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.POST_BDD_MIGRATE_FILE);
		contentValues.put("requestContent", oldFilesToReload);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	public long getInfoMigrationFileRequest(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_INFO_MIGRATE_FILE);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	/**
	 * Same payload shape as postBddMigrationFileRequest, with only the request name differing.
	 */
	public long postInfoMigrationFileRequest(Site site, String oldFilesToReload)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.POST_INFO_MIGRATE_FILE);
		contentValues.put("requestContent", oldFilesToReload);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	/**
	 * Sends a discovery request with the filters from getBaseContentValues, plus an optional
	 * network id.
	 */
	public long discover(Site site, String protocol, String type, String profile, String firstUsage, String lastUsage, String possibleUsage, int networkId)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = getBaseContentValues(protocol, type, profile, firstUsage, lastUsage, possibleUsage);
		// A negative networkId means "no network filter" and leaves NET out entirely; for example
		// -1 sends no NET key, while 0 sends NET=0.
		if (networkId >= 0)
		{
			contentValues.put("NET", networkId);
		}
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	/**
	 * deviceId goes under device_id; no endpoint id is sent, so the request targets the device as
	 * a whole.
	 */
	public long delete(Site site, long deviceId)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.DELETE_DEVICE);
		contentValues.put("device_id", deviceId);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	/**
	 * startRefreshAll and stopRefreshAll form a pair distinguished only by the POST_REFRESH_ALL
	 * and DELETE_REFRESH_ALL names; both are inserts, including the stop.
	 */
	public long startRefreshAll(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.POST_REFRESH_ALL);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	public long stopRefreshAll(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.DELETE_REFRESH_ALL);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	public long getDevicesAccess(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_DEVICE_ACCESS);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));		
	}
	
	/**
	 * putTydomAPI and putTydomUpdate carry no content, only the request name.
	 */
	public long putTydomAPI(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.PUT_API_MODE);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	public long putTydomUpdate(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.PUT_UPDATE);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	/**
	 * The caller supplies the content already serialised; putGeoloc, putClock and putPassword all
	 * forward it unchanged as requestContent.
	 */
	public long putGeoloc(Site site, String content)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.PUT_GEOLOC);
		contentValues.put("requestContent", content);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	public long putClock(Site site, String content)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.PUT_CLOCK);
		contentValues.put("requestContent", content);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	public long putPassword(Site site, String content)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.PUT_PASSWORD);
		contentValues.put("requestContent", content);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	/**
	 * Wraps the end value in a JSON object, so requestContent has the form {"to":1500} when to is
	 * 1500.
	 */
	public long putTydomSuspend(Site site, Long to)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.PUT_SUSPEND_MOMENT);
		// Long is boxed, so put(String, Object) is chosen; with org.json a null value removes the
		// key, and a null "to" yields "{}".
		JSONObject o = new JSONObject();
		try
		{
			o.put("to", to);
		}
		catch (JSONException e)
		{
			// On a JSON error the stack trace is printed and the request is still inserted with
			// whatever the object holds.
			e.printStackTrace();
		}
		contentValues.put("requestContent", o.toString());
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	public long getTydomSuspend(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_SUSPEND_MOMENT);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	/**
	 * Re-sends protocol, type and profile for an existing endpoint, identified by the device id
	 * and endpoint id taken from endpointWithUser.
	 */
	public long putUpdateDevice(Site site, Endpoint.WithUser endpointWithUser, String protocol, String type, String profile)
	{
		long deviceId = endpointWithUser.device_id();
		long endpointId = endpointWithUser.endpoint().endpoint_id();
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.PUT_UPDATE_DEVICE);
		contentValues.put("PROTOCOL", protocol);
		contentValues.put("TYPE", type);
		contentValues.put("PROFILE", profile);
		contentValues.put("device_id", deviceId);
		contentValues.put("endpoint_id", endpointId);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	/**
	 * Produces the same SET_DEVICE_DATA payload as setDataRequest, but takes the endpoint and the
	 * JSON data from the detect helper.
	 */
	public long setPositiondetectRequest(Site site, AppDetectEndpointUtils detectUtils)
    {
    		String paramData = detectUtils.getJsonData();
    		
    		// The cast requires the helper's endpoint to be an Endpoint.WithUser; any other type
    		// throws ClassCastException before anything is inserted.
    		Endpoint.WithUser endpointWithUser = (Endpoint.WithUser) detectUtils.getEndpoint();
    		long deviceId = endpointWithUser.device_id();
    		long endpointId = endpointWithUser.endpoint().endpoint_id();
    		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
    		ContentValues contentValues = new ContentValues();
    		contentValues.put("name", TydomContract.TydomRequestContract.SET_DEVICE_DATA);
    		contentValues.put("device_id", deviceId);
    		contentValues.put("endpoint_id", endpointId);
    		contentValues.put("param_data", paramData);
    		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));	
    }
	
	/**
	 * Only the scenario uid is sent; no site-specific lookup of the scenario happens here.
	 */
	public long executeScenarioRequest(Site site, long scenarioUid)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.PUT_SCENARIO);
		contentValues.put("scenario_uid", scenarioUid);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));
	}
	
	/**
	 * paramData is forwarded as-is under param_data, with the device and endpoint ids alongside.
	 */
	public long setDataRequest(Site site, Endpoint.WithUser endpointWithUser, String paramData)
    {
		long deviceId = endpointWithUser.device_id();
		long endpointId = endpointWithUser.endpoint().endpoint_id();

		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.SET_DEVICE_DATA);
		contentValues.put("device_id", deviceId);
		contentValues.put("endpoint_id", endpointId);
		contentValues.put("param_data", paramData);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));	
    }
	
	/**
	 * The pair's left value becomes param_name and its right value becomes param_data; for example
	 * ("level","50") sends param_name=level and param_data=50.
	 */
	public long setCDataRequest(Site site, Endpoint.WithUser endpointWithUser, Pair<String, String> cData)
	{
		long deviceId = endpointWithUser.device_id();
		long endpointId = endpointWithUser.endpoint().endpoint_id();

		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.SET_DEVICE_CDATA);
		contentValues.put("device_id", deviceId);
		contentValues.put("endpoint_id", endpointId);
		contentValues.put("param_name", cData.getL());
		contentValues.put("param_data", cData.getR());
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));	
	}
	
	public long getCDataRequest(Site site, Endpoint.WithUser endpointWithUser, String cDataName)
	{
		long deviceId = endpointWithUser.device_id();
		long endpointId = endpointWithUser.endpoint().endpoint_id();

		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_DEVICE_CDATA);
		contentValues.put("device_id", deviceId);
		contentValues.put("endpoint_id", endpointId);
		// For this read request the name of the value being requested is sent under param_data,
		// and no param_name key is set.
		contentValues.put("param_data", cDataName);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));	
	}
	
	/**
	 * Both metadata requests, GET_DEVICE_META and GET_DEVICE_CMETA, apply to the whole site, so no
	 * device or endpoint ids are sent.
	 */
	public long getMetaDataRequest(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_DEVICE_META);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));	
	}
	
	public long getCMetaDataRequest(Site site)
	{
		Uri requestUri = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", TydomContract.TydomRequestContract.GET_DEVICE_CMETA);
		return TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(requestUri, contentValues));	
	}
}
