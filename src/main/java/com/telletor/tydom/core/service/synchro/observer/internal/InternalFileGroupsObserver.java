/*
 * Watches the endpoint, group and group-endpoint tables of one site and marks the groups file as
 * modified in the site files table when their contents change. Each table observer calls back with
 * that table's full list, tagged by an event code. The first list per table becomes a baseline
 * without comparison. Each later list is compared with the previous one and then replaces it. stop
 * drops the baselines, so the next start builds new ones. initialize must be called before start.
 */
package com.telletor.tydom.core.service.synchro.observer.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.GroupEndpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.resolver.EndpointTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.GroupEndpointTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.GroupTableObserver;
import com.telletor.tydom.core.service.synchro.resolver.IResolverCallback;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalFileGroupsObserver implements IResolverCallback {

	private final Logger _log = LoggerFactory
			.getLogger(InternalFileGroupsObserver.class);

	private GroupTableObserver _groupObserver;

	private List<Group> _groupList;

	private EndpointTableObserver _endpointObserver;

	private List<Endpoint> _endpointList;

	private GroupEndpointTableObserver _groupEndpointObserver;

	private List<GroupEndpoint> _groupEndpointList;

	private ContentResolver _contentResolver;


	private Site _site;

	/**
	 * A change detected in any of the three tables flags this one file.
	 */
	private static final EnumFiles enumFile = EnumFiles.groups_json;

	/**
	 * constructor
	 *
	 * @param context
	 */
	public InternalFileGroupsObserver(Context context) {

		_contentResolver = context.getContentResolver();

		_endpointObserver = new EndpointTableObserver(context, this);

		_groupObserver = new GroupTableObserver(context, this);

		_groupEndpointObserver = new GroupEndpointTableObserver(context, this);


	}


	/**
	 * Set the site to observe.
	 *
	 * @param site
	 */
	public void initialize(Site site) {
		_site = site;
	}


	/**
	 * Start observing the endpoint, group and group endpoint tables.
	 */
	public void start() {

		// Without a site, none of the table observers are started.
		if (_site == null) {
			_log.error("need to be initialise first");
			return;
		}

		_endpointObserver.start(_site.address(), _site.user());

		_groupObserver.start(_site.address(), _site.user());

		_groupEndpointObserver.start(_site.address(), _site.user());
	}


	/**
	 * Stop observing the tables and forget the cached lists.
	 */
	public void stop() {
		// Clearing each list makes the first list after a restart a new baseline instead of a
		// comparison.
		_endpointObserver.stop();

		_endpointList = null;

		_groupObserver.stop();

		_groupList = null;

		_groupEndpointObserver.stop();

		_groupEndpointList = null;
	}


	@Override
	public void onSubscription(int event, Object data) {

		// Codes 1, 2 and 5 carry group, endpoint and group-endpoint lists. Any other code is
		// ignored.
		switch (event) {

			// group table
			case 1:

				List<Group> groupList = (List<Group>) data;

				// A null baseline, meaning no list for this table since construction or stop, is
				// stored without a comparison.
				if (_groupList != null) {
					// compare both list
					if (!compareGroupsList(groupList, _groupList)) {
						_log.debug(
								"Detect modifications in group_ db that needs to be synchronized");

						setModifiedFile();
					}
				}

				// The baseline is replaced even after a difference, so each change is flagged
				// once, and it is held in a new list.
				_groupList = new ArrayList<Group>(groupList);
				break;

			// endpoint table
			case 2:

				List<Endpoint> endpointList = (List<Endpoint>) data;

				if (_endpointList != null) {
					// compare both list
					if (!compareEndpointsList(endpointList, _endpointList)) {
						_log.debug(
								"Detect modifications in endpoint db that needs to be synchronized");

						setModifiedFile();
					}
				}

				_endpointList = new ArrayList<Endpoint>(endpointList);
				break;

			// group endpoint table
			case 5:

				List<GroupEndpoint> groupEndpointList = (List<GroupEndpoint>) data;

				if (_groupEndpointList != null) {
					// compare both list
					if (!compareGroupEndpointList(groupEndpointList,
							_groupEndpointList)) {
						_log.debug(
								"Detect modifications in group_ db that needs to be synchronized");

						setModifiedFile();
					}
				}

				_groupEndpointList = new ArrayList<GroupEndpoint>(
						groupEndpointList);
				break;
		}

	}


	/**
	 * Sends an update carrying the groups file name and ismodified=true to the site files URI for
	 * this site's address and user, with no selection.
	 */
	private void setModifiedFile() {

		// update site files table with the ismodified flag
		final ContentValues updateValues = new ContentValues();
		updateValues.put("name", enumFile.name());
		updateValues.put("ismodified", true);

		_contentResolver.update(
				TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(
						_site.address(), _site.user()),
				updateValues, null, null);
	}


	/**
	 * Returns true when unchanged. Differing sizes fail first. Then each new endpoint is looked up
	 * by reference in a working copy of the old list and must have the same content. Example: old
	 * [(1,1),(1,2)] and new [(1,1),(2,1)] have equal sizes, but (2,1) is not found, so the result
	 * is false.
	 */
	private boolean compareEndpointsList(List<Endpoint> newEndpointList,
	                                     List<Endpoint> oldEndpointList) {

		if (newEndpointList.size() != oldEndpointList.size()) {

			if (newEndpointList.size() > oldEndpointList.size()) {
				_log.debug("modification in db: endpoint added");
			} else {
				_log.debug("modification in db: endpoint removed");
			}

			return false;
		}


		List<Endpoint> tmpEndpointList = new ArrayList<Endpoint>(oldEndpointList);

		// iterate over all endpoint in new endpoint list
		for (Endpoint newEndpoint : newEndpointList) {

			Endpoint oldEndpoint = getEndpointInListWithSameReference(tmpEndpointList, newEndpoint);

			if (oldEndpoint == null) {
				_log.debug("modification in db: endpoint ref. not found");
				return false;
			}

			if (!haveSameContent(newEndpoint, oldEndpoint)) {
				return false;
			}

			// remove endpoint to not check it a second time
			tmpEndpointList.remove(oldEndpoint);
		}

		return true;
	}


	private Endpoint getEndpointInListWithSameReference(List<Endpoint> endpointList, Endpoint endpoint) {

		for (Endpoint tmpEndpoint : endpointList) {
			if (haveSameReference(tmpEndpoint, endpoint))
				return tmpEndpoint;
		}

		return null;
	}


	/**
	 * Two endpoints count as the same one when both device_uid and endpoint_id match.
	 */
	private boolean haveSameReference(Endpoint endpoint1, Endpoint endpoint2) {
		if (endpoint1.device_uid() != endpoint2.device_uid()) {
			return false;
		}

		if (endpoint1.endpoint_id() != endpoint2.endpoint_id()) {
			return false;
		}

		return true;
	}

	/**
	 * Null-tolerant equality on metadata, then on cmetadata. Both null counts as equal, and one
	 * null is a change.
	 */
	private boolean haveSameContent(Endpoint endpoint1, Endpoint endpoint2) {

		// check metadata containing devices & endpoints data

		if (endpoint1.metadata() == null) {

			if (endpoint2.metadata() != null) {
				_log.debug("modification in db: endpoint metadata changes");

				return false;
			}

		} else if (!endpoint1.metadata().equals(endpoint2.metadata())) {
			_log.debug("modification in db: endpoint metadata changes");

			return false;
		}

		if (endpoint1.cmetadata() == null) {

			if (endpoint2.cmetadata() != null) {
				_log.debug("modification in db: endpoint cmetadata changes");

				return false;
			}

		} else if (!endpoint1.cmetadata().equals(endpoint2.cmetadata())) {
			_log.debug("modification in db: endpoint cmetadata changes");

			return false;
		}

		return true;
	}


	/**
	 * Only the counts are compared, so a list with the same number of groups counts as unchanged.
	 */
	private boolean compareGroupsList(List<Group> groupListNew,
	                                  List<Group> groupListOld) {

		if (groupListNew.size() != groupListOld.size()) {

			if (groupListNew.size() > groupListOld.size()) {
				_log.debug("modification in db: group added");
			} else {
				_log.debug("modification in db: group removed");
			}

			return false;
		}

		return true;
	}


	/**
	 * Only the counts are compared, as for groups.
	 */
	private boolean compareGroupEndpointList(
			List<GroupEndpoint> groupEndpointListNew,
			List<GroupEndpoint> groupEndpointListOld) {

		if (groupEndpointListNew.size() != groupEndpointListOld.size()) {

			if (groupEndpointListNew.size() > groupEndpointListOld.size()) {
				_log.debug("modification in db: group endpoint added");
			} else {
				_log.debug("modification in db: group endpoint removed");
			}

			return false;
		}

		return true;
	}

}
