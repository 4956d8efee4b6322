package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppDevice;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device rows are addressed through a site's address and user. Only deleteAll reaches every site.
 */
public class DeviceManager
{
	private static ContentResolver _contentResolver;
	private static Logger log = LoggerFactory.getLogger(RequestManager.class);

	/**
	 * Create a DeviceManager from application
	 * 
	 * @param contentResolver
	 *            context.getContentResolver()
	 */
	public DeviceManager(ContentResolver contentResolver)
	{
		_contentResolver = contentResolver;
	}

	/**
	 * Create a device
	 * 
	 * @param site
	 *            site of the device
	 * @param device_id
	 *            device identifiant
	 * @param name
	 *            name of the device
	 * @param picto
	 *            picto of the device
	 * @return the new device
	 */
	public Device createDevice(Site site, long device_id, String name, String picto)
	{
		ContentValues values = new ContentValues();

		// site is read without a null check, so it must be non-null here.
		values.put("site_uid", site._id());
		values.put("device_id", device_id);
		values.put("name", name);
		values.put("picto", picto);

		Uri uri = TydomContract.TydomDeviceContract.getUri(site.address(), site.user());
		Uri deviceIdUri = _contentResolver.insert(uri, values);

		if(deviceIdUri == null)
		{
			log.debug("[createDevice] deviceIdUri is null!");
			return null;
		}
		else
		{
			log.debug("[createDevice] create device uri: {}", deviceIdUri.toString());
			// The new row is read back so the returned Device reflects what the provider stored.
			Cursor cursor = _contentResolver.query(deviceIdUri, null, null, null, null);

			Device device = TydomContractUtils.getFirstDeviceFromCursor(cursor);
			if(cursor != null)
				cursor.close();

			return device;
		}
	}
	/**
	 * Get device from database by device id
	 * 
	 * @param deviceId
	 *            of the device
	 * @return device if exist null otherwise
	 */
	public Device getDeviceById(Site site, long deviceId)
	{
		Cursor cursor = _contentResolver.query(TydomContract.TydomDeviceContract.getUriWithId(site.address(), deviceId, site.user()), null,
				null, null, null);
		List<Device.WithUser> list = TydomContractUtils.getDevicesWithUserFromCursor(cursor);
		cursor.close();
		// Only the first row is returned. An empty result gives null.
		if(list.size() != 0)
		{
			return list.get(0).device();
		}
		return null;
	}

	/**
	 * Delete device by id
	 * 
	 * @param deviceId
	 *            id of the device
	 * @return true if the deletion success
	 */

	public boolean deleteDeviceById(Site site, long deviceId)
	{
		// Delete a device by ID
		int deleted = 0;

		if(site == null)
		{
			log.debug("[deleteDeviceById] site not exists!");
			return false;
		}
		Uri deviceIdUri = TydomContract.TydomDeviceContract.getUriWithId(site.address(), deviceId, site.user());

		log.debug("[deleteDeviceById] delete device [{}] request", deviceId);
		deleted = _contentResolver.delete(deviceIdUri, null, null);
		// Any nonzero deleted count is success.
		if(deleted != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Delete all devices of a site
	 * 
	 * @param site
	 *            Site object
	 */
	public boolean deleteDevices(Site site)
	{
		if(site == null)
		{
			log.debug("[deleteDevice] site not exists!");
			return false;
		}
		// Delete all devices of the site
		Uri urlDeleteDevices = TydomContract.TydomDeviceContract.getUri(site.address(), site.user());
		
		log.debug("[deleteDevice] delete [{}] request");
		int done = _contentResolver.delete(urlDeleteDevices, null, null);
		return done != 0;
	}

	/**
	 * delete all devices
	 * 
	 */
	public void deleteAll()
	{
		// The base URI carries no site, so devices of all sites are removed.
		Uri uri = TydomContract.TydomDeviceContract.URI;
		_contentResolver.delete(uri, null, null);
	}
	
	/**
	 * delete all devices of the site not used by any endpoint
	 * 
	 */
	public void clean(Site site)
	{
		Uri uri = TydomContract.TydomDeviceContract.getUri(site.address(), site.user());
		Cursor cursor = _contentResolver.query(uri, null, null, null, null);
		// The do-while body always runs once, so this early return is what keeps an empty cursor
		// from being read.
		if(cursor == null)
			return;
		if(cursor.getCount() == 0)
		{
			cursor.close();
			return;
		}
		cursor.moveToFirst();
		do {
			try
			{
				// Column 0 is matched against endpoints' device_uid. The row is then deleted by
				// its device_id column.
				long device_id = cursor.getLong(0);
				EndpointManager endpointManager = new EndpointManager(_contentResolver);
				if(!endpointManager.isDeviceUsed(site, device_id))
				{
					long id = cursor.getLong(cursor.getColumnIndex("device_id"));
					deleteDeviceById(site, id);
				}
			}
			catch(Exception e)
			{
			}
		} while(cursor.moveToNext());
		cursor.close();
	}
	
	/**
	 * Builds one AppDevice per device of the site, carrying the _id of each endpoint linked to it.
	 * This costs one endpoint query per device.
	 */
	public ArrayList<AppDevice> getDevices(Site site)
	{
		Uri deviceUri = TydomContract.TydomDeviceContract.getUri(site.address(), site.user());
		Cursor deviceCursor = _contentResolver.query(deviceUri, null, null, null, null);
		List<Device.WithUser> devices = TydomContractUtils.getDevicesWithUserFromCursor(deviceCursor);
		deviceCursor.close();
		ArrayList<AppDevice> appDevices = new ArrayList<AppDevice>();
		EndpointManager endpointManager = new EndpointManager(_contentResolver);
		for(Device.WithUser userDevice : devices)
		{
			AppDevice appDevice = new AppDevice(userDevice.device()._id(), userDevice.device().device_id(), userDevice.device().name(), userDevice.device().picto());
			// Endpoints are linked by the device's _id, not by its device_id.
			List<Endpoint.WithUser> endpoints = endpointManager.getEndpointsListByDeviceUid(site, userDevice.device()._id());
			for(Endpoint.WithUser endpoint : endpoints)
			{
				appDevice.addEndpoint(endpoint.endpoint()._id());
			}
			appDevices.add(appDevice);
		}
		return appDevices;
	}
}
