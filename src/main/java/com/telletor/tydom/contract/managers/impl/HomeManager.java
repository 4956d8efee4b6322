/*
 * Manages the homes of one site through a ContentResolver, each home being a row with a position
 * plus links to endpoints, groups and usages kept in three separate tables. Most URIs are built
 * from the site's address and user, so an instance works on that site's rows, while deleteAll uses
 * the contract's base URI. Creating a home inserts the row, reads it back and then writes its
 * position. setItems and addItem rebuild a home's links by first deleting the existing ones and
 * then inserting new ones through HomeEndpointManager, HomeGroupManager and HomeUsageManager.
 * Reads turn joined Home.WithAll rows into one AppHome per home id in getHomesObject.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppHome;
import com.telletor.tydom.contract.managers.HomeItem;
import com.telletor.tydom.contract.managers.IHomeManager;
import com.telletor.tydom.contract.model.Home;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeManager implements IHomeManager {

	private static Logger log = LoggerFactory.getLogger(HomeManager.class);
	/**
	 * Static, so every constructor call replaces the resolver used by all HomeManager instances,
	 * not only the new one.
	 */
	private static ContentResolver _contentResolver;

	private Site _site ;

	public HomeManager(ContentResolver cr, Site site) {
		_site = site;
		_contentResolver = cr;
	}

	/**
	 * Passing -1 as localHomeId lets the provider choose the row id, and any other value is
	 * written to _ID. The position is not part of the insert: it is set by a second update once
	 * getHomeById confirms the row can be read back. Returns null if the insert yields no URI, the
	 * row is not found, or the position update changes no row. The returned AppHome carries no
	 * items.
	 */
	@Override
	public AppHome createHome(long localHomeId, long homePosition) {
		ContentValues contentValues = new ContentValues();
		if(localHomeId != -1)
		{
			contentValues.put(BaseColumns._ID, localHomeId);
		}

		contentValues.put("site_uid", _site._id());

		Uri homeIdUri = _contentResolver.insert(TydomContract.TydomHomeContract.getUri(_site.address(), _site.user()),
				contentValues);

		if (homeIdUri == null) {
			log.debug("[createdHome] homeIdUri is null!");
			return null;
		}

		// Takes the new row id from the URI the provider returned, so later calls address the same
		// row.
		long homeId = TydomContract.TydomHomeContract.getHomeRowId(homeIdUri);
		log.debug("[createdHome] create Home uri: {}", homeIdUri.toString());

		AppHome appHome = null;

		Home.WithAll homeWithAll = getHomeById(homeId);
		if(homeWithAll != null) {
			ContentValues values = new ContentValues();
			values.put("position", homePosition);
			int rowsUpdated = _contentResolver.update(TydomContract.TydomHomeContract.getUriWithId(_site.address(), homeId, _site.user()), values, null, null);
			if(rowsUpdated == 0)
				return null;

			appHome = new AppHome(homeId,  homePosition, null);
		}
		return appHome;
	}

	/**
	 * Delegates with -1 so the provider assigns the id.
	 */
	@Override
	public AppHome createHome(long homePosition) {
		return createHome(-1, homePosition);
	}

	/**
	 * The item is added only when the home was created, and the result of addItem does not affect
	 * the return value.
	 */
	@Override
	public AppHome createHome(long homePosition, HomeItem homeItem)
	{
		AppHome newHome = createHome(-1, homePosition);
		if(newHome != null)
			addItem(newHome.getId(), homeItem);
		return newHome;
	}

	/**
	 * Returns false as soon as an update changes no row, before the items are touched. Otherwise
	 * the result is that of setItems, which replaces all links of the home with appHome's items.
	 */
	@Override
	public boolean updateHome(AppHome appHome)
	{
		ContentValues values = new ContentValues();
		int rowsUpdated = _contentResolver.update(TydomContract.TydomHomeContract.getUriWithId(_site.address(), appHome.getId(), _site.user()), values, null, null);
		if(rowsUpdated == 0)
			return false;

		values = new ContentValues();
		values.put("position", appHome.getPosition());
		rowsUpdated = _contentResolver.update(TydomContract.TydomHomeContract.getUriWithId(_site.address(), appHome.getId(), _site.user()), values, null, null);
		if(rowsUpdated == 0)
			return false;



		return setItems(appHome.getId(), appHome.getItems());
	}



	/**
	 * Uses the site passed in rather than the instance's site. A null cursor counts as not found.
	 */
	@Override
	public boolean homeExistInTable(Site site, long homeId)
	{
		boolean found = false;
		final Cursor cursor = _contentResolver.query(TydomContract.TydomHomeContract.getUriWithId(site.address(), homeId, site.user()), null, null, null, null);

		if(cursor != null) {
			found = cursor.getCount() != 0;
			cursor.close();
			return found;
		}
		return false;
	}

	/**
	 * A null selection reads every joined home row of the site. The rows are then grouped per
	 * home, and the HashMap gives the result no defined order.
	 */
	@Override
	public ArrayList<AppHome> getHomes() {
		return getHomesObject(getHomeWithAllWithSelector(null));
	}

	@Override
	public boolean setHomePosition(AppHome home, long position) {
		ContentValues values = new ContentValues();
		values.put("position", position);
		int rowsUpdated = _contentResolver.update(TydomContract.TydomHomeContract.getUriWithId(_site.address(), home.getId(), _site.user()), values, null, null);
		return rowsUpdated != 0;
	}

	/**
	 * Deletes every endpoint, group and usage link of the home before inserting the new ones, so
	 * the list fully replaces them and an empty list just clears the home. Items of any other type
	 * are skipped, and true is returned whatever the individual inserts return.
	 */
	@Override
	public boolean setItems(long homeId, ArrayList<HomeItem> items) {
		HomeEndpointManager homeEndpointManager = new HomeEndpointManager(_contentResolver, _site);
		HomeGroupManager homeGroupManager = new HomeGroupManager(_contentResolver, _site);
		HomeUsageManager homeUsageManager = new HomeUsageManager(_contentResolver, _site);

		homeEndpointManager.deleteByHomeId(homeId);
		homeGroupManager.deleteByHomeId(homeId);
		homeUsageManager.deleteByHomeId(homeId);

		// item types: 0 = endpoint, 1 = group, 2 = usage
		for (HomeItem homeItem : items) {
			if(homeItem.getItemType() == HomeItem.TYPE_ENDPOINT)
			{
				homeEndpointManager.createHomeEndpoint(homeId, homeItem.getItemIdAsLong());
			}
			else if(homeItem.getItemType() == HomeItem.TYPE_GROUP)
			{
				homeGroupManager.createHomeGroup(homeId, homeItem.getItemIdAsLong());
			}
			else if(homeItem.getItemType() == HomeItem.TYPE_USAGE)
			{
				// Usages are keyed by the string item id, while endpoints and groups use its long
				// form.
				homeUsageManager.createHomeUsage(homeId, homeItem.getItemId());
			}
		}

		return true;
	}


	/**
	 * Returns false for a null item. Because the existing links are deleted first, the home is
	 * left holding only this item, as with setItems and a one-element list.
	 */
	@Override
	public boolean addItem(long homeId, HomeItem homeItem) {

		if(homeItem == null)
			return false;

		HomeEndpointManager homeEndpointManager = new HomeEndpointManager(_contentResolver, _site);
		HomeGroupManager homeGroupManager = new HomeGroupManager(_contentResolver, _site);
		HomeUsageManager homeUsageManager = new HomeUsageManager(_contentResolver, _site);

		homeEndpointManager.deleteByHomeId(homeId);
		homeGroupManager.deleteByHomeId(homeId);
		homeUsageManager.deleteByHomeId(homeId);


			if(homeItem.getItemType() == HomeItem.TYPE_ENDPOINT)
			{
				homeEndpointManager.createHomeEndpoint(homeId, homeItem.getItemIdAsLong());
			}
			else if(homeItem.getItemType() == HomeItem.TYPE_GROUP)
			{
				homeGroupManager.createHomeGroup(homeId, homeItem.getItemIdAsLong());
			}
			else if(homeItem.getItemType() == HomeItem.TYPE_USAGE)
			{
				homeUsageManager.createHomeUsage(homeId, homeItem.getItemId());
			}


		return true;
	}

    /**
     * Returns false when the instance has no site, or when the provider reports that no row was
     * deleted.
     */
    public boolean deleteHome(long homeId) {
        if (_site == null) {
            log.debug("[deleteHome] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomHomeContract.getUriWithId(_site.address(), homeId, _site.user());
        log.debug("[deleteHome] delete home [{}] request", homeId);
        int rowsDeleted = _contentResolver.delete(uri, null, null);
		return rowsDeleted != 0;
	}

	/**
	 * Removes every home of the site through the site-scoped URI. Unlike deleteAll, it requires a
	 * site.
	 */
	@Override
	public boolean deleteHomes() {
		if (_site == null) {
			log.debug("[deleteHome] site not exists!");
			return false;
		}

		Uri uri = TydomContract.TydomHomeContract.getUri(_site.address(), _site.user());
		log.debug("[deleteHome] delete [{}] request");
		int rowsDeleted = _contentResolver.delete(uri, null, null);
		return rowsDeleted != 0;
	}

	@Override
	public boolean deleteHome(AppHome appHome) {

		return deleteHome(appHome.getId());
	}

	/**
	 * For id 4 the selection is home._id=4, so all joined rows belong to one home and grouping
	 * them gives a single AppHome with its items.
	 */
	@Override
	public AppHome getHome(long homeId) {
		List<Home.WithAll> homes = getHomeWithAllWithSelector("home." + BaseColumns._ID + "=" + homeId);
		if (homes.size() > 0)
		{
			return getHomesObject(homes).get(0);
		}
		return null;
	}

	/**
	 * Reads the home through its id URI and returns the first joined row, or null when none comes
	 * back. createHome relies on this to confirm the insert.
	 */
	public Home.WithAll getHomeById(long homeId) {
		final Cursor cursor = _contentResolver.query(TydomContract.TydomHomeContract.getUriWithId(_site.address(), homeId, _site.user()), null, null, null, null);

		List<Home.WithAll> homes = TydomContractUtils.getHomeWithAllFromCursor(cursor);
		if(cursor != null)
			cursor.close();

		if (homes.size() > 0) {
			return homes.get(0);
		}
		return null;
	}

	/**
	 * Joins homes with their items for the site; a null selection matches all rows.
	 */
	private List<Home.WithAll> getHomeWithAllWithSelector(String selection) {
		final Cursor cursor = _contentResolver.query(TydomContract.TydomHomeContract.getUri(_site.address(), _site.user()), null, selection, null, null);

		List<Home.WithAll> homes = TydomContractUtils.getHomeWithAllFromCursor(cursor);

		if(cursor != null)
			cursor.close();
		return homes;
	}

	private List<Home> getHomeWithSelector(String selection) {
		final Cursor cursor = _contentResolver.query(TydomContract.TydomHomeContract.URI, null, selection, null, null);

		List<Home> homes = TydomContractUtils.getHomesFromCursor(cursor);

		if(cursor != null)
			cursor.close();
		return homes;
	}


	/**
	 * Targets the contract's base URI instead of one built from the site's address and user.
	 */
	@Override
	public void deleteAll(){

		_contentResolver.delete(
				TydomContract.TydomHomeContract.URI,
				null,
				null
		);

	}

	// Groups the joined rows by home id, collecting the items of each home
	private ArrayList<AppHome> getHomesObject(List<Home.WithAll> homes)
	{
		// Keyed by home id, so the several joined rows of one home merge into a single AppHome.
		HashMap<Long, AppHome> homesHashMap = new HashMap<Long, AppHome>();

		AppHome homeItem;
		for (Home.WithAll home :
				homes) {
			if(home == null)
				continue;

			Long homeId = Long.valueOf(home.getHomeId());

			if(!homesHashMap.containsKey(homeId))
			{
				// The position is taken from the first row seen for this home.
				homeItem = new AppHome(homeId, home.getPosition(), null);
				homesHashMap.put(homeId, homeItem);
			}
			else
			{
				homeItem = homesHashMap.get(homeId);
			}

			// Each row adds one item. For example, rows (home 3, endpoint 7), (home 3, group 2)
			// and (home 5, usage x) give home 3 two items and home 5 one.
			homeItem.addItem(new HomeItem(home.getItemType(), home.getItemId()));
		}

		ArrayList<AppHome> result = new ArrayList<>();
		for (AppHome pod :
				homesHashMap.values()) {
			result.add(pod);
		}
		return result;
	}

}
