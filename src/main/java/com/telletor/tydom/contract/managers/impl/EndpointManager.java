package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every query and update is addressed through the site's address and user. The setters return the
 * provider's updated row count, 0 when no endpoint matched.
 */
public class EndpointManager
{
	private static Logger log = LoggerFactory.getLogger(EndpointManager.class);
	
	private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
	
	private ContentResolver _resolver;
	
	/**
	 * Create an EndpointManager from application
	 * 
	 * @param contentResolver
	 *            context.getContentResolver()
	 */
	public EndpointManager(ContentResolver contentResolver)
	{
		_resolver = contentResolver;
	}
	
	/**
	 * return endpoints list
	 * 
	 * @return endpoints list
	 */
	public List<Endpoint.WithUser> getEndpointsList(Site site)
	{
		// A null selection returns every endpoint of the site.
		return getEndpointWithSelector(site, null);
	}
	
	/**
	 * return endpoint by uid
	 * 
	 * @return endpoint or null
	 */
	public Endpoint.WithUser getEndpointByUid(Site site, long endPointUid)
	{
		// Only the first matching row is returned. An empty result gives null.
		List<Endpoint.WithUser> list = getEndpointWithSelector(site, "endpoint._id=" + endPointUid);
		if(list.size() > 0)
			return list.get(0);
		return null;
	}
	
	/**
	 * return endpoints list by first usage
	 * 
	 * @return endpoints list
	 */
	public List<Endpoint.WithUser> getEndpointsListByFirstUsage(Site site, final String firstUsage)
	{
		// The value is placed inside double quotes in the selection; no selection args are used.
		return getEndpointWithSelector(site, "first_usage=\"" + firstUsage + "\"");
	}
	
	/**
	 * return endpoints list by last usage
	 * 
	 * @return endpoints list
	 */
	public List<Endpoint.WithUser> getEndpointsListByLastUsage(Site site, final String lastUsage)
	{
		return getEndpointWithSelector(site, "last_usage=\"" + lastUsage + "\"");
	}
	
	/**
	 * return endpoints list by device uid
	 * 
	 * @return endpoints list
	 */
	public List<Endpoint.WithUser> getEndpointsListByDeviceUid(Site site, final long deviceUid)
	{
		// The numeric uid is written inside double quotes, so the comparison relies on SQLite's
		// type affinity for device_uid.
		return getEndpointWithSelector(site, "device_uid=\"" + deviceUid + "\"");
	}
	
	/**
	 * return endpoint by device and endpoint ids
	 * 
	 * @return Endpoint
	 */
	public Endpoint getEndpointByIds(Site site, final long deviceId, final long endpointId)
	{
		Endpoint endpoint = null;
		Cursor cursor = _resolver.query(
				TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceId, endpointId, site.user()), null, null, null, null);
		
		// Gives null when the cursor has no row.
		endpoint = TydomContractUtils.getFirstEndpointFromCursor(cursor);
		if(cursor != null)
			cursor.close();
		return endpoint;
	}
	
	/**
	 * return endpoint by id
	 * 
	 * @return Endpoint
	 */
	public Endpoint.WithUser getEndpointById(Site site, final long endpointId)
	{
		List<Endpoint.WithUser> list = getEndpointWithSelector(site, "endpoint._id=\"" + endpointId + "\"");
		if(list.size() > 0)
			return list.get(0);
		return null;
	}
	
	/**
	 * Get new endpoints
	 * 
	 * @return the list of endpoints
	 */
	public List<Endpoint.WithUser> getEndpointNew(Site site, boolean isNew)
	{
		// The flag is matched as 1 or 0, the form in which setEndpointIsNew's boolean put is
		// stored.
		String whereClause = "isnew=" + (isNew ? 1 : 0);
		return getEndpointWithSelector(site, whereClause);
	}
	
	/**
	 * set endpoint new or old
	 * 
	 * @param endpoint
	 * @param isnew
	 * @return > 0 is updated
	 */
	public int setEndpointIsNew(Site site, final Endpoint.WithUser endpoint, boolean isnew)
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put("isnew", isnew);
		// The endpoint is addressed by the device_id of the wrapper and the endpoint_id of the
		// nested endpoint.
		return _resolver.update(TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), endpoint.device_id(), endpoint.endpoint()
				.endpoint_id(), site.user()), updateValues, null, null);
	}
	
	/**
	 * set Endpoint name
	 * 
	 * @param endpoint
	 * @param name
	 * @return number of updated rows
	 */
	public int setEndpointName(Site site, final Endpoint.WithUser endpoint, final String name)
	{
		return setEndpointName(site, endpoint.device_id(), endpoint.endpoint().endpoint_id(), name);
	}
	
	/**
	 * set Endpoint name
	 * 
	 * @param site
	 * @param deviceId
	 * @param endpointId
	 * @param name
	 * @return number of updated rows
	 */
	public int setEndpointName(Site site, final long deviceId, final long endpointId, final String name)
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put("name", name);
		return _resolver.update(TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceId, endpointId, site.user()),
				updateValues, null, null);
	}
	
	/**
	 * set Endpoint picto
	 * 
	 * @param endpoint
	 * @param picto
	 * @return number of updated rows
	 */
	public int setEndpointPicto(Site site, final Endpoint.WithUser endpoint, final String picto)
	{
		return setEndpointPicto(site, endpoint.device_id(), endpoint.endpoint().endpoint_id(), picto);
	}
	
	/**
	 * set Endpoint picto
	 * 
	 * @param site
	 * @param deviceId
	 * @param endpointId
	 * @param picto
	 * @return number of updated rows
	 */
	public int setEndpointPicto(Site site, final long deviceId, final long endpointId, final String picto)
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put("picto", picto);
		return _resolver.update(TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceId, endpointId, site.user()),
				updateValues, null, null);
	}
	
	/**
	 * set Endpoint name, picto and usages
	 * 
	 * @param site
	 * @param deviceId
	 * @param endpointId
	 * @param name
	 * @param picto
	 * @param firstUsage
	 * @param secondUsage
	 * @return number of updated rows
	 */
	public int setEndpointUsage(Site site, final long deviceId, final long endpointId, final String name, final String picto,
			final String firstUsage, final String secondUsage)
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put("name", name);
		updateValues.put("picto", picto);
		updateValues.put("first_usage", firstUsage);
		// The second usage is stored in the last_usage column.
		updateValues.put("last_usage", secondUsage);
		return _resolver.update(TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceId, endpointId, site.user()),
				updateValues, null, null);
	}
	
	/**
	 * set Endpoint widget behavior
	 * 
	 * @param endpoint
	 * @param widgetBehavior
	 * @return number of updated rows
	 */
	public int setEndpointWidgetBehavior(Site site, final Endpoint.WithUser endpoint, final String widgetBehavior)
	{
		return setEndpointWidgetBehavior(site, endpoint.device_id(), endpoint.endpoint().endpoint_id(), widgetBehavior);
	}
	
	/**
	 * set Endpoint widget behavior
	 * 
	 * @param site
	 * @param deviceId
	 * @param endpointId
	 * @param widgetBehavior
	 * @return number of updated rows
	 */
	public int setEndpointWidgetBehavior(Site site, final long deviceId, final long endpointId, final String widgetBehavior)
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put("widget_behavior", widgetBehavior);
		return _resolver.update(TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceId, endpointId, site.user()),
				updateValues, null, null);
	}
	
	/**
	 * set Endpoint hide or not
	 * 
	 * @param endpoint
	 * @param hide
	 * @return number of updated rows
	 */
	public int setEndpointHide(Site site, final Endpoint.WithUser endpoint, final boolean hide)
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put("hide", hide);
		return _resolver.update(TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), endpoint.device_id(), endpoint.endpoint()
				.endpoint_id(), site.user()), updateValues, null, null);
	}
	
	/**
	 * set an endpoint favorite or not
	 * 
	 * @param endpoint
	 * @param favorite
	 * @return number of updated rows
	 */
	public int setEndpointFavorite(Site site, final Endpoint.WithUser endpoint, final boolean favorite)
	{
		ContentValues updateValues = new ContentValues();
		updateValues.put("favorite", favorite);
		// Favorite is written through the per-user endpoint URI. The other setters write the
		// endpoint row itself.
		return _resolver.update(TydomContract.TydomEndpointContract.getUriWithEndpointUserId(site.address(), endpoint.device_id(), endpoint.endpoint()
				.endpoint_id(), site.user()), updateValues, null, null);
	}
	
	/**
	 * @param site
	 * @param whereClause
	 * @return endpoints matching the where clause
	 */
	private List<Endpoint.WithUser> getEndpointWithSelector(Site site, String whereClause)
	{
		// All selector-based lookups go through here. The cursor is closed once converted, so the
		// list is the only result kept.
		Cursor cursor = _resolver.query(TydomContract.TydomEndpointContract.getUri(site.address(), site.user()), null, whereClause, null, null);
		
		List<Endpoint.WithUser> userList = TydomContractUtils.getEndpointsWithUserFromCursor(cursor);
		cursor.close();
		return userList;
	}
	
	/**
	 * Verify if an endpoint exist in the database
	 * 
	 * @param site
	 * @param device_Id
	 * @param endpoint_Id
	 * @return true / false
	 */
	public boolean endpointExistInTable(Site site, final long device_Id, final long endpoint_Id)
	{
		Cursor cursor = _resolver.query(
				TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), device_Id, endpoint_Id, site.user()), null, null, null, null);
		int count = 0;
		// A null cursor counts as "not in table".
		if(cursor != null)
		{
			count = cursor.getCount();
			cursor.close();
			return count != 0 ? true : false;
		}
		return false;
	}
	
	/**
	 * Create a endpoint
	 * 
	 * @param site
	 * @param device
	 * @param endpoint_id
	 * @param name
	 * @param picto
	 * @param data
	 * @param metadata
	 * @param cmetadata
	 * @param firstUsage
	 * @param secondUsage
	 * @return the new endpoint
	 */
	public Endpoint createEndpoint(Site site, Device device, long endpoint_id, String name, String picto, String data, String metadata,
			String cmetadata, String firstUsage, String secondUsage)
	{
		ContentValues values = new ContentValues();
		
		values.put("device_uid", device._id());
		values.put("endpoint_id", endpoint_id);
		// New endpoints always start with error set to 0.
		values.put("error", 0);
		values.put("name", name);
		values.put("picto", picto);
		values.put("data", data);
		values.put("metadata", metadata);
		values.put("cmetadata", cmetadata);
		values.put("first_usage", firstUsage);
		values.put("last_usage", secondUsage);
		
		// The insert URI uses the device's device_id, while the stored device_uid column takes the
		// device's _id.
		Uri uri = TydomContract.TydomEndpointContract.getUriWithEndpoint(site.address(), device.device_id(), site.user());
		
		Uri endpointIdUri = _resolver.insert(uri, values);
		
		if(endpointIdUri == null)
		{
			log.debug("[createEndPpoint] endpointIdUri is null!");
			return null;
		}
		else
		{
			log.debug("[createEndPpoint] create endpoint uri: {}", endpointIdUri.toString());
			// The new row is read back so the returned Endpoint reflects what the provider stored.
			Cursor cursor = _resolver.query(endpointIdUri, null, null, null, null);
			
			Endpoint endpoint = TydomContractUtils.getFirstEndpointFromCursor(cursor);
			if(cursor != null)
				cursor.close();
			
			return endpoint;
		}
	}
	
	/**
	 * Delete endpoint by id
	 * 
	 * @param site
	 * @param device_uid
	 * @param endpoint_id
	 * @return true if endpoint deleted from table
	 */
	public boolean deleteEndpointById(Site site, long device_uid, long endpoint_id)
	{
		// Delete an endpoint by ID
		if(site == null)
		{
			log.debug("[deleteEndpointById] site not exists!");
			return false;
		}
		Uri endpointIdUri = TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), device_uid, endpoint_id, site.user());
		log.debug("[deleteEndpointById] delete endpoint [{}] request", endpoint_id);
		
		int deleted = _resolver.delete(endpointIdUri, null, null);
		// Any nonzero deleted count is success.
		if(deleted != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * delete all endpoints
	 * 
	 */
	public void deleteAll()
	{
		// The base URI carries no site, so endpoints of all sites are removed.
		Uri uri = TydomContract.TydomEndpointContract.URI;
		_resolver.delete(uri, null, null);
	}
	
	/**
	 * Check if device is used by an endpoint
	 * 
	 * @param site
	 * @param _id
	 * @return true if used / false if not
	 */
	public boolean isDeviceUsed(Site site, long _id)
	{
		Uri endpointUrl = TydomContract.TydomEndpointContract.getUri(site.address(), site.user());
		// A device counts as used when at least one endpoint row of the site has this device_uid.
		// A null cursor gives false.
		Cursor cursor = _resolver.query(endpointUrl, null, "device_uid=" + _id, null, null);
		if(cursor == null)
			return false;
		int countCursor = cursor.getCount();
		cursor.close();
		return countCursor != 0 ? true : false;
	}
	
	/**
	 * update an endpoint with its usages, favorite and position
	 * 
	 * @param deviceUid
	 * @param site
	 * @param endpointId
	 * @param name
	 * @param firstUsage
	 * @param lastUsage
	 * @param picto
	 * @param isFavorite
	 * @param favoriteId
	 * @return true if both updates succeeded
	 */
	public boolean updateEndpoint(long deviceUid, Site site, long endpointId, String name, AppUsage firstUsage, AppUsage lastUsage, String picto, boolean isFavorite, long favoriteId)
	{
		// Two separate updates run in order: the endpoint row first, then the per-user row. They
		// are not grouped, so if the second changes nothing, the first stays applied.
		int updated = 0;
		// Change name, first usage, last usage and picto
		ContentValues updateValues = new ContentValues();
		updateValues.put("name", name);
		updateValues.put("first_usage", firstUsage.name());
		updateValues.put("last_usage", lastUsage.name());
		updateValues.put("picto", picto);
		Uri endpointUri = TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceUid, endpointId, site.user());
		updated = _resolver.update(endpointUri, updateValues, null, null);
		
		// When the endpoint row is not updated, the per-user update is skipped.
		if(updated == 0)
		{
			return false;
		}
		// Change favorite and position
		ContentValues updateUserValues = new ContentValues();
		// The favorite id is stored in the position column of the per-user row.
		updateUserValues.put("position", favoriteId);
		updateUserValues.put("favorite", isFavorite);
		Uri endpointUserUri = TydomContract.TydomEndpointContract.getUriWithEndpointUserId(site.address(), deviceUid, endpointId, site.user());
		updated = _resolver.update(endpointUserUri, updateUserValues, null, null);
		return updated != 0 ? true : false;
	}
	
	public boolean updateEndpoint(long deviceUid, Site site, long endpointId, AppUsage firstUsage, String lastUsage)
	{
		// Change first and last usage
		ContentValues values = new ContentValues();
		values.put("first_usage", firstUsage.toString());
		values.put("last_usage", lastUsage);
		Uri endpointUri = TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceUid, endpointId, site.user());
		int updated = _resolver.update(endpointUri, values, null, null);
		return updated != 0;
	}
	
	public boolean updateEndpoint(long deviceUid, Site site, long endpointId, AppUsage firstUsage, AppUsage lastUsage, String metadata,
			String cmetadata, boolean isFavorite, long favoriteId)
	{
		// Reset name and picto, change usages and metadata
		ContentValues updateValues = new ContentValues();
		// The cast picks the put(String, String) overload, which clears the column. A bare null
		// would be ambiguous between the put overloads.
		updateValues.put("name", (String)null);
		updateValues.put("first_usage", firstUsage.name());
		updateValues.put("last_usage", lastUsage.name());
		updateValues.put("picto", (String)null);
		updateValues.put("metadata", metadata);
		updateValues.put("cmetadata", cmetadata);
		
		Uri endpointUri = TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceUid, endpointId, site.user());
		int updated = _resolver.update(endpointUri, updateValues, null, null);
		// When the endpoint row is not updated, the per-user update is skipped.
		if(updated == 0)
			return false;
		
		// Change favorite and position
		ContentValues updateUserValues = new ContentValues();
		// The favorite id is stored in the position column of the per-user row.
		updateUserValues.put("position", favoriteId);
		updateUserValues.put("favorite", isFavorite);
		Uri endpointUserUri = TydomContract.TydomEndpointContract.getUriWithEndpointUserId(site.address(), deviceUid, endpointId, site.user());
		updated = _resolver.update(endpointUserUri, updateUserValues, null, null);
		return updated != 0 ? true : false;
	}
	
}
