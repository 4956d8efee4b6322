/*
 * Tracks whether the file versions reported by the Tydom site info differ from those stored for
 * one site, and tells a listener. start copies the stored versions into the internal and
 * intermediate maps and begins observing the site info table. The first callback after start only
 * inserts a GET_INFO request. Each later callback with site info compares four file versions with
 * the intermediate map and records any difference there and in the external map. On the first such
 * comparison the listener receives the started and start-completed events around any change event.
 * initialize must be called before start.
 */
package com.telletor.tydom.core.service.synchro.observer.external;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.SiteFilesVersionManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteFilesVersion;
import com.telletor.tydom.contract.model.SiteInfo;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.observer.IObserverListener;
import com.telletor.tydom.core.service.synchro.resolver.IResolverCallback;
import com.telletor.tydom.core.service.synchro.resolver.SiteInfoTableObserver;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalObserver implements IResolverCallback {

	/**
	 * Callbacks since start: 0 means the request is not yet sent, 1 means the first comparison is
	 * pending, and 2 means it is done.
	 */
	private int _subscriptionCalls;

	private IObserverListener _listener;

	private final Logger _log = LoggerFactory.getLogger(ExternalObserver.class);

	private ContentResolver _contentResolver;

	private SiteInfoTableObserver _siteInfoObserver;

	private SiteFilesVersionManager _siteFilesVersionManager;

	private Site _site;


	/**
	 * Stored versions as read at start, used only as the old value in the difference logs.
	 */
	private ArrayMap<EnumFiles, Long> _internalFileVersionMap = new ArrayMap<>();

	/**
	 * Latest known version per file: the stored copy at first, then updated on each reported
	 * difference, so an unchanged report after a change is not flagged again.
	 */
	private ArrayMap<EnumFiles, Long> _intermediateFileVersionMap = new ArrayMap<>();

	/**
	 * Files whose reported version differed, mapped to the new version; only start clears it.
	 */
	private ArrayMap<EnumFiles, Long> _externalFileVersionMap = new ArrayMap<>();

	/**
	 * constructor
	 *
	 * @param context
	 * @param listener
	 */
	public ExternalObserver(Context context, IObserverListener listener) {
		_contentResolver = context.getContentResolver();

		_listener = listener;

		_siteFilesVersionManager = new SiteFilesVersionManager(_contentResolver);

		_siteInfoObserver = new SiteInfoTableObserver(context, this);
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
	 * Load the internal file versions and start observing the site info.
	 */
	public void start() {
		// Without a site, nothing is cleared and no observer is started.
		if (_site == null) {
			_log.error("need to be initialise first");
			return;
		}

		// empty files version map
		_internalFileVersionMap.clear();
		_intermediateFileVersionMap.clear();
		_externalFileVersionMap.clear();


		List<SiteFilesVersion> siteFilesVersionList = _siteFilesVersionManager
				.getSiteFilesVersionList(_site);

		// copy site file version contained in db
		for (SiteFilesVersion sfv : siteFilesVersionList) {
			// EnumFile.getEnumFiles : if the file is in the enum
			EnumFiles enumFile = EnumFiles.getEnumFiles(sfv.name());

			// Stored entries whose name EnumFiles does not recognise are skipped, so such a file
			// compares as having no stored version (null).
			if (enumFile != null) {
				_internalFileVersionMap.put(enumFile, sfv.version());

				_intermediateFileVersionMap.put(enumFile, sfv.version());
			}
		}


		StringBuilder debug = new StringBuilder("internal file version: ");

		Iterator<EnumFiles> fileIterator = _internalFileVersionMap.keySet()
				.iterator();

		while (fileIterator.hasNext()) {

			EnumFiles enumFile = fileIterator.next();

			debug.append(enumFile.getFileName()).append(" (")
					.append(_internalFileVersionMap.get(enumFile)).append(")");

			if (fileIterator.hasNext())
				debug.append(", ");
		}

		_log.debug(debug.toString());


		// request site info to Tydom to compare external file version
		_subscriptionCalls = 0;

		// The counter is reset first, so the first callback after this start sends a fresh request
		// instead of comparing.
		_siteInfoObserver.start(_site.address(), _site.user());

	}


	/**
	 * Stop observing the site info.
	 */
	public void stop() {
		_siteInfoObserver.stop();
	}


	/**
	 * Returns the live map, which later callbacks can still add to.
	 */
	public ArrayMap<EnumFiles, Long> getModifiedFilesList() {
		return _externalFileVersionMap;
	}


	/**
	 * Null-tolerant equality: two nulls match, but a null and a value differ, e.g. no stored
	 * version and a reported 4 counts as modified.
	 */
	private static boolean sameVersion(Long a, Long b) {
		return a == null ? b == null : a.equals(b);
	}


	@Override
	public void onSubscription(int event, Object data) {

		// Synchronizing on the internal map means two callbacks never run this body at the same
		// time.
		synchronized (_internalFileVersionMap) {

			SiteInfo siteInfo = (SiteInfo) data;

			// A null site info is only logged: on the first call the request is still sent, and on
			// later calls nothing else happens.
			if (siteInfo == null) {
				// siteinfo does not exist in db
				_log.debug("site_info empty in db for site {}", _site);
			}

			// The first callback after start only inserts a GET_INFO request row under this site's
			// address and user, and the site info it carries is not compared.
			if (_subscriptionCalls == 0) {
				_subscriptionCalls++;

				// send new request to get new site info
				ContentValues values = new ContentValues();
				Uri uri = TydomContract.TydomRequestContract.getUri(
						_site.address(), _site.user());
				values.put("name",
						TydomContract.TydomRequestContract.GET_INFO);
				_contentResolver.insert(uri, values);

			} else {
				// compare external site file with internal database file
				// version

				if (siteInfo != null) {

					_log.debug(
							"site_info from Tydom: site.json ({}), groups.json ({}), scenarios.json ({}), moms.json ({})",
							siteInfo.site_file_version(),
							siteInfo.groups_file_version(),
							siteInfo.scenario_file_version(),
							siteInfo.mom_api_file_version());

					boolean modifiedFileFlag = false;

					// Each of the four files is handled alike: with intermediate 3 and reported 4,
					// it logs stored->4, stores 4 in both maps and sets the flag; a later report
					// of 4 then matches and is skipped.
					if (!sameVersion(_intermediateFileVersionMap
							.get(EnumFiles.site_json), siteInfo
							.site_file_version())) {

						_log.debug(
								"site_info informs that {} version is different {}->{}",
								EnumFiles.site_json.name(),
								_internalFileVersionMap
										.get(EnumFiles.site_json),
								siteInfo.site_file_version());

						_intermediateFileVersionMap.put(EnumFiles.site_json,
								siteInfo.site_file_version());

						_externalFileVersionMap.put(EnumFiles.site_json, siteInfo
								.site_file_version());

						modifiedFileFlag = true;
					}

					if (!sameVersion(_intermediateFileVersionMap
							.get(EnumFiles.groups_json), siteInfo
							.groups_file_version())) {

						_log.debug(
								"site_info informs that {} version is different {}->{}",
								EnumFiles.groups_json.name(),
								_internalFileVersionMap
										.get(EnumFiles.groups_json),
								siteInfo.groups_file_version());

						_intermediateFileVersionMap.put(EnumFiles.groups_json,
								siteInfo.groups_file_version());

						_externalFileVersionMap.put(EnumFiles.groups_json, siteInfo
								.groups_file_version());

						modifiedFileFlag = true;
					}

					if (!sameVersion(_intermediateFileVersionMap
							.get(EnumFiles.scenario_json), siteInfo
							.scenario_file_version())) {

						_log.debug(
								"site_info informs that {} version is different {}->{}",
								EnumFiles.scenario_json.name(),
								_internalFileVersionMap
										.get(EnumFiles.scenario_json),
								siteInfo.scenario_file_version());

						_intermediateFileVersionMap.put(
								EnumFiles.scenario_json,
								siteInfo.scenario_file_version());

						_externalFileVersionMap.put(EnumFiles.scenario_json,
								siteInfo.scenario_file_version());

						modifiedFileFlag = true;
					}

					if (!sameVersion(_intermediateFileVersionMap
							.get(EnumFiles.mom_json), siteInfo
							.mom_api_file_version())) {

						_log.debug(
								"site_info informs that {} version is different {}->{}",
								EnumFiles.mom_json.name(),
								_internalFileVersionMap
										.get(EnumFiles.mom_json),
								siteInfo.mom_api_file_version());

						_intermediateFileVersionMap.put(EnumFiles.mom_json,
								siteInfo.mom_api_file_version());

						_externalFileVersionMap.put(EnumFiles.mom_json, siteInfo
								.mom_api_file_version());

						modifiedFileFlag = true;
					}


					// ExternalObserverStarted
					if (_subscriptionCalls == 1) {

						if (_listener != null)
							_listener.onExternalObserverStarted();

					}


					// At most one change event per callback, however many files differ.
					if (modifiedFileFlag && _listener != null) {
						_listener.onExternalChanges();
					}

					// Moving to 2 after the change event gives the order started, changes (if
					// any), start completed.
					if (_subscriptionCalls == 1) {
						_subscriptionCalls++;


						// ExternalObserverStartCompleted
						if (_listener != null) {
							_listener.onExternalObserverStartCompleted();
						}

					}

				}

			}
		}

	}

}
