/*
 * Copies a site's data from the older application's files (shared preferences, a site-list XML, a
 * per-site XML configuration, moments and preferences JSON, a version JSON) into the new
 * content-provider managers. startSitesMigration creates one site per entry of the site list.
 * startTydomMigration rebuilds that site's alarm zones, devices, endpoints, groups, scenarios and
 * moments, linking them through the new ids stored on the parsed old objects, and returns a JSON
 * device map that it also writes to disk. startAppMigration then imports preferences, energy,
 * rooms, favourites and photos, resolving their references against the endpoints, groups and
 * scenarios already in the database. finaliseMigration renames the old site directory after the
 * site address.
 */
package com.telletor.tydom.app.migration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.migration.constants.NewConstants;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldAlarmZone;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceGroup;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceScenario;
import com.telletor.tydom.app.migration.oldconfiguration.moments.OldMoment;
import com.telletor.tydom.app.migration.oldconfiguration.photos.OldPhoto;
import com.telletor.tydom.app.migration.oldconfiguration.rooms.OldRoom;
import com.telletor.tydom.app.migration.oldconfiguration.sites.EnergyData;
import com.telletor.tydom.app.migration.oldconfiguration.sites.OldSite;
import com.telletor.tydom.app.migration.oldconfiguration.system.SitePreferences;
import com.telletor.tydom.app.migration.oldconfiguration.system.SystemPreferences;
import com.telletor.tydom.app.migration.parsing.FilesUtil;
import com.telletor.tydom.app.migration.parsing.json.ParsingJSONMoments;
import com.telletor.tydom.app.migration.parsing.json.ParsingJSONPreferences;
import com.telletor.tydom.app.migration.parsing.sharedpreferences.ParsingSystemPreferences;
import com.telletor.tydom.app.migration.parsing.xml.ListeSitesParser;
import com.telletor.tydom.app.migration.parsing.xml.ParsingXML;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.AppMoment;
import com.telletor.tydom.contract.managers.AppPhoto;
import com.telletor.tydom.contract.managers.AppRoom;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.IMomentManager;
import com.telletor.tydom.contract.managers.IPhotoManager;
import com.telletor.tydom.contract.managers.IRoomManager;
import com.telletor.tydom.contract.managers.IScenarioManager;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.managers.ItemPhotoCommand;
import com.telletor.tydom.contract.managers.RoomItem;
import com.telletor.tydom.contract.managers.impl.AlarmZoneManager;
import com.telletor.tydom.contract.managers.impl.AppEnergy;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.EnergyManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.MomentManager;
import com.telletor.tydom.contract.managers.impl.PhotoManager;
import com.telletor.tydom.contract.managers.impl.RoomManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.managers.impl.SiteInfoManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.AlarmZone;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state except the context; every method builds the managers it needs on the context's
 * content resolver.
 */
public class Migration {

	/**
	 * Logger.
	 */
	private Logger _log = LoggerFactory.getLogger(Migration.class);

	/**
	 * Set once by the constructor and used for the content resolver, resources, shared preferences
	 * and file paths.
	 */
	private Context _context = null;
	
	public Migration(Context context) {
		super();
		_context = context;
	}

	
	/**
	 * Masks a random int to its low 16 bits (0 to 65535) and returns the hash of its decimal text,
	 * so at most 65536 distinct values exist; for 42 the result is "42".hashCode() = 52*31 + 50 =
	 * 1662.
	 */
	public static int getHash(){
		Integer result =  new Random().nextInt() & 0xffff;
		return result.toString().hashCode();
	}
	
	
	/**
	 * 
	 * @param login
	 * @return
	 * index of the old site with the given login, the last index when none matches (-1 when there is no site)
	 */
	private int getNumOldSite(String login){
		// The site list is loaded and parsed again on every call.
		int num = -1;
		for(OldSite oSite:loadOldSite()){
			// The counter is raised before the comparison, so the first site is 0; for usernames
			// a, b, c, login b gives 1 and login z gives 2.
			num++;
			if(oSite.getUsername().equals(login))
				break;
		}		
		return num;
	}
	
	
	/**
	 * Import old application settings and data base
	 */
	public void startAppMigration(Site site) {
		_log.debug("[startAppMigration] site : {}", site.address());
		// System preferences are copied whatever the site id, before any site-specific work.
		SystemPreferences systemPrefs = new ParsingSystemPreferences().parse(_context);
		addPreferences(systemPrefs);
		FilesUtil filesUtil = new FilesUtil(_context);
		// An id of -1 means the site has no stored number, and only the system preferences are
		// imported.
		int cptSite = (int)site._id();
		if (cptSite != -1)
		{
			// The preferences JSON is located by the site address, not by its number.
			String filePath =  filesUtil.getPreferencesFilePath(site.address());
			File file = new File(filePath);
			try {
				// readInputStream returns null on any read error, which skips every site-specific
				// step below.
				String res = readInputStream(new FileInputStream(file));
				if (res != null)
				{
					// Every ampersand is stripped from the text before any of the parse calls read
					// it.
					res = res.replaceAll("&", "");
					GroupManager groupsManager = new GroupManager(_context.getContentResolver());
					AppGroupManager appGroupManager = new AppGroupManager(_context.getContentResolver());
					// The ids of the groups and scenarios already stored are collected so that old
					// ids in rooms and photos can be classed as groups or scenarios.
					List<AppGroup> groupsList = appGroupManager.getGroupsListWithAll(site);
					List<Long> groupIds = new ArrayList<Long>();
					for (AppGroup grp : groupsList) {
						groupIds.add(grp.getId());
					}
					ScenarioManager scenarioManager = new ScenarioManager(_context.getContentResolver(), site);
					List<AppScenario> scenariosList = scenarioManager.getScenarios();
					List<Long> scenarioIds = new ArrayList<Long>();
					for (AppScenario scenar : scenariosList) {
						scenarioIds.add(scenar.getId());
					}
					
					// Maps each stored endpoint's getEndpointId value to the endpoint, used to
					// recognise old ids as endpoints and swap in the stored id.
					HashMap<Long, 
					Endpoint.WithUser> endpointsList = getEndpointsIdList(site);
					ParsingJSONPreferences parsingPrefs = new ParsingJSONPreferences();
					
					// Add Preferences
					SitePreferences sitePreferences = parsingPrefs.parseApplication(res);
					// Writes the home-refresh and general-thermic flags and stores the installer
					// and user codes in preferences.
					addSitePrefsInDataBase(site, sitePreferences);
					// Energy
					addEnergyDatasInDataBase(site, sitePreferences.getEnergyDatas());
					// Clean db
					EnergyManager energyManager = new EnergyManager(_context.getContentResolver(), site);
					energyManager.deleteAll();
					addEnergyDatasInDataBase(site, sitePreferences.getEnergyDatas());
					
					// Each room is created with its items classified against the endpoint map and
					// the group ids gathered above.
					List<OldRoom> roomsOldList = parsingPrefs.parseRooms(res);
					RoomManager roomManager = new RoomManager(_context.getContentResolver(), site);
					for (OldRoom room : roomsOldList) {
						addRoomInDataBase(roomManager, room, endpointsList, groupIds);
					}
					
					// Favourite ids are resolved by addFavoritesInDataBase, which reads the
					// endpoint map again from the database.
					List<Long> favoritesList = parsingPrefs.parseFavourites(res);
					addFavoritesInDataBase(site, favoritesList);
					
					List<OldPhoto> photoOldList = parsingPrefs.parsePhotos(res);
					PhotoManager photoManager= new PhotoManager(_context.getContentResolver(), site);
					// Clean db
					photoManager.deletePhotos();
					// The site's existing photos were deleted just above, so this list replaces
					// them.
					for (OldPhoto photo : photoOldList) {
						addPhotoInDataBase(photoManager, photo, endpointsList, groupIds, scenarioIds);
					}
				}
			} catch (FileNotFoundException e) {
				// Only a missing preferences file is caught here; the method then returns without
				// importing anything site-specific.
				e.printStackTrace();
			}
		}
	}


	/**
	 * Import old tydom configuration, connexion parameters and data base
	 */
	public String startTydomMigration(Site site) {
		_log.debug("[startTydomMigration] site : {}", site._id());
		
		
		SAXBuilder sxb = new SAXBuilder();
		// Declared outside the try so the finally block can close it whatever happens during
		// parsing.
		FileInputStream fis=null;
		// Starts empty and is filled by parseSite; the JSON built at the end reads its device list
		// even when parsing failed or was skipped.
		OldSite oSite = new OldSite();
		try {
			FilesUtil filesUtil = new FilesUtil(_context);
			if(site != null){
				int cptSite = (int)site._id();
				if (cptSite != -1)
				{
					try {
							
							// The old XML configuration is located by the numeric site id.
							String filePath = filesUtil.getOldSiteFilePath(cptSite);
							File file = new File(filePath);
							fis = new FileInputStream(file);
							// A JDOMException or IOException here leaves the try at once and skips
							// every later step, including moments.
							Document document = sxb.build(fis);
							ParsingXML xml = new ParsingXML();
							xml.parseSite(oSite, document);
							
							// Update params db
							updateParamsSite(site, oSite);
							
							// * Update BDD
							// alarmZone
							AlarmZoneManager alarmZoneManager = new AlarmZoneManager(_context.getContentResolver(), site);
							// Each table is cleared for the site before being refilled, so running
							// the import again replaces records instead of adding to them.
							alarmZoneManager.deleteAlarmZones();
							for (OldAlarmZone aAlarm : oSite.getAlarmZones()) {
								addAlarmZoneInDataBase(site, aAlarm);
							}
							// devices & endpoints
							DeviceManager deviceManager = new DeviceManager(_context.getContentResolver());
							deviceManager.deleteDevices(site);
							// Maps an old device identifier to its created Device so that several
							// old entries sharing an identifier become endpoints of one device;
							// identifier -1 always creates a new device, e.g. identifiers 5, 5,
							// -1, -1 give devices A, A, B, C.
							HashMap<Long, Device> devicesList = new HashMap<Long, Device>();
							for (OldDevice aDevice : oSite.getDevices()) {
								Device lastDevice = null;
								if (!devicesList.containsKey(aDevice.getIdentifiant()) || aDevice.getIdentifiant() == -1)
								{
									// Devices
									lastDevice = addDeviceInDataBase(site, aDevice);
									devicesList.put(aDevice.getIdentifiant(), lastDevice);
								}
								else{
									lastDevice = devicesList.get(aDevice.getIdentifiant());
								}
								// When device creation failed the entry gets no endpoint and no
								// new device id.
								if (lastDevice == null) {
									continue;
								}
								// The new device id is what getBddMigrationJson groups entries by;
								// addEndPointInDataBase then replaces the entry's new id with the
								// endpoint id, which groups and scenarios read later.
								aDevice.setNewDeviceId(lastDevice.device_id());
								addEndPointInDataBase(site, lastDevice, aDevice);
							}
							
							// group
							GroupManager groupManager = new GroupManager(_context.getContentResolver());
							AppGroupManager appGroupManager = new AppGroupManager(_context.getContentResolver());
							groupManager.deleteGroups(site);
							// Groups are created after endpoints because each group links the
							// endpoint ids held in its devices' new ids.
							for (OldDeviceGroup groupe : oSite.getGroups()) {
								addGroupInDataBase(site, groupManager, appGroupManager, groupe);
							}
							// scenarios
							ScenarioManager scenarioManager = new ScenarioManager(_context.getContentResolver(), site);
							scenarioManager.deleteScenarios();
							// Scenarios come after groups since their items reference the new ids
							// of devices and groups.
							for (OldDeviceScenario ds : oSite.getScenarios()) {
								addScenarioInDataBase(scenarioManager, ds);
							}
							
							// Moments
							try {
								String momPath;
					
									// A missing moments file is only logged; everything imported
									// before it is kept.
									momPath = filesUtil.getOldMomFilePath(cptSite);
								
						        File momFile = new File(momPath);
						        InputStream inputStream = new FileInputStream(momFile);
						        String res = readInputStream(inputStream);
						        MomentManager momentManager = new MomentManager(_context.getContentResolver(), site);
						        if (res != null)
						        {
						            ParsingJSONMoments parsingMoments = new ParsingJSONMoments(_context, momentManager);
						            // Parsing fills the moments of oSite; the stored moments are
						            // deleted only after parsing and then rebuilt from that list.
						            parsingMoments.parse(res, oSite);
						            momentManager.deleteMoments();
									for(OldMoment mom : oSite.getMoments()){
										addMomentInDataBase(momentManager, mom);
									}
						        }
							} catch (FileNotFoundException e) {
								_log.error("mom.json not found on site {}", oSite);
							}
					
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs outside the try, so it is reached even when the configuration could not be read.
		String jsonContent = getBddMigrationJson(oSite.getDevices());
		
		try {
			// Any failure while writing the file is ignored; the JSON is still returned.
			JsonFilesUtils.writeFile(new FilesUtil(_context).getOldSiteDirectoryPath(site._id()) + JsonFilesUtils.FILE_BDD_MIG, jsonContent);
		} catch (Exception e) {
		}
		return jsonContent;
	}

	public void startSitesMigration() {
		// Each old site is created in turn; a failed one is logged and the loop continues with the
		// next.
		_log.debug("[startSitesMigration]");
		for(OldSite oldSite:loadOldSite()){
			if (addSiteInDataBase(oldSite) == null){
				_log.error("Error while importing old site {} in db",oldSite);
			}
		}
		
	}

	/**
	 * Reads the whole stream as UTF-8 text, line breaks dropped.
	 * @return the content, or null on error
	 */
	private String readInputStream(InputStream pis)
	{
		String result = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			
			// Lines are appended with no separator, so "ab" followed by "cd" reads as "abcd".
			BufferedReader br = new BufferedReader(new InputStreamReader(pis, "UTF-8"));
			
			String line;
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
			}
			br.close();
			result = sb.toString();
		}
		catch (Exception e)
		{
			// Any exception, including an unsupported charset, leaves the result null; callers
			// test for null before parsing.
			e.printStackTrace();
		}
		return result;
	}


	private List<OldSite> loadOldSite(){
		List<OldSite> sitesMigration = new ArrayList<OldSite>();
		FilesUtil filesUtil = new FilesUtil(_context);

			String sitesPath = filesUtil.getListSitesFilePath();
			File filesites = new File(sitesPath);
			FileInputStream fis=null;
			try {
				// A missing site-list file returns the empty list without logging.
				if(!filesites.exists())
					return sitesMigration;
				fis = new FileInputStream(filesites);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// fis is null only when the file vanished between the existence check and the open.
			if (fis != null) {
				SAXBuilder sxb = new SAXBuilder();
				try {
					// A parse error is logged and the empty list is returned.
					Document document = sxb.build(fis);
					ListeSitesParser lsp = new ListeSitesParser(document);
					sitesMigration = lsp.parse();
				} catch (JDOMException e) {
					_log.error("Error while loading sites from {}: ", "tabSites.xml", e);
				} catch (IOException e) {
					_log.error("Error while loading sites from {}: ", "tabSites.xml", e);
				}
			} else
				_log.error("Input stream null for resource {}", "tabSites.xml");
		
		return sitesMigration;
	}

	/**
	 * The first write that throws stops the remaining writes and the method returns false.
	 */
	private boolean addPreferences(SystemPreferences prefs)
	{
		try
		{

			PreferenceConnector.writeInteger(_context, "PREF_SITE", prefs.getPrefSite());
			PreferenceConnector.writeBoolean(_context, "PREF_DISPLAY_COST", prefs.isDisplayCost());
			PreferenceConnector.writeBoolean(_context, "PREF_DISPLAY_SERVICES", prefs.isDisplayNewsServices());
			PreferenceConnector.writeBoolean(_context, "PREF_INST_UNITY", prefs.isInstUnity());
			PreferenceConnector.writeString(_context, "PREF_CGU_VERSION", prefs.getCGUVersion());
		}

		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	private Site.WithUser addSiteInDataBase(OldSite oSite){
		SiteManager manager = new SiteManager(_context.getContentResolver());
		
		String site_password_Enc = null;
		// The password is encrypted and stored only when the site is not marked as password
		// protected; otherwise null is stored.
		if (!oSite.isPasswordProtected())
		{
			site_password_Enc = SecureStorageManager.getEncryptedUserData(oSite.getPassword());
		}
		
		// Default longitude and latitude, kept when the old site has no coordinates.
		double longitude = 2.333333E06;
		double latitude = 4.8866666E07;
		if (oSite.getCoordinates() != null)
		{
			longitude = oSite.getCoordinates().getLongitude();
			latitude = oSite.getCoordinates().getLatitude();
		}

		// The old site with id 0 is created as the default site.
		Site.WithUser mSite = manager.createSite(oSite.getId(), 
				oSite.getUsername(), 
				0L,
				site_password_Enc, 
				oSite.getTitle(), 
				oSite.getId() == 0, 
				longitude, 
				latitude, 
				oSite.isHomeRefresh(), 
				oSite.isGeneralThermic());
		
		// Returning null lets startSitesMigration log the failure.
		if (mSite == null){
			return null;
		}
		
		// Records the new site id on the old site object.
		oSite.setNewId(mSite.site()._id());
		
		SiteInfoManager infoManager = new SiteInfoManager(_context.getContentResolver());
		
		// A non-empty mediation server value is encrypted before storing; null or empty is passed
		// through as it is.
		String mediationPasswordEnc = oSite.getMediationServer();
		if (mediationPasswordEnc != null && mediationPasswordEnc.length() > 0) {
			mediationPasswordEnc = SecureStorageManager.getEncryptedUserData(mediationPasswordEnc);
		}
		infoManager.setMediationServer(mSite.site(), mediationPasswordEnc);
		return mSite;
	}


	/**
	 * A coordinate of -1 means it is absent: it is not written and counts as success. The mail
	 * value is always written, and true is returned only when all three writes succeed.
	 */
	private boolean updateParamsSite(Site aSite, OldSite oSite) {
		SiteManager manager = new SiteManager(_context.getContentResolver());
		boolean insereSuccess = true;
		boolean updateSuccess = true;

		if(oSite.getLongitude() != -1){
			insereSuccess = manager.setSiteLongitude(aSite.address(), oSite.getLongitude(), aSite.user());
		}

		if(oSite.getLatitude() != -1){
			updateSuccess = manager.setSiteLatitude(aSite.address(), oSite.getLatitude(), aSite.user());
		}

		boolean mailSuccess = manager.setSiteTycamMail(aSite.address(), oSite.getTycamUserMail(), aSite.user());

		return insereSuccess && updateSuccess && mailSuccess;
	}	


	private AlarmZone addAlarmZoneInDataBase(Site aSite, OldAlarmZone mAlarm){

		AlarmZoneManager manager = new AlarmZoneManager(_context.getContentResolver(), aSite);
		// Creates the zone with the old zone id and name under the given site.
		return manager.createAlarmZone(mAlarm.getId(),aSite, mAlarm.getName());
	}

	private Device addDeviceInDataBase(Site aSite, OldDevice mDevice){
		DeviceManager mDeviceManager = new DeviceManager(_context.getContentResolver());
		String name = mDevice.getName();
		// A localisable name is a string resource name; when getIdentifier finds none it returns
		// 0, getString then throws, and the raw name is kept.
		if(mDevice.isLocalisableName()){
			try{
				name = _context.getResources().getString(_context.getResources().getIdentifier(name, "string", _context.getPackageName()));
			}catch(Exception e){
				// Cannot find
			}
		}
		
		// The device gets the raw old picto, while its endpoint gets the converted one.
		Device aDevice = mDeviceManager.createDevice(aSite, mDevice.getId(), name, mDevice.getPicto());
		if (aDevice != null)
		{
			// This new id is overwritten with the endpoint id once the endpoint is created.
			mDevice.setNewId(aDevice._id());
			return aDevice;
		}
		return null;
	}

	private Endpoint addEndPointInDataBase(Site aSite, Device aDevice, OldDevice mDevice){

		EndpointManager mEndpointManager = new EndpointManager(_context.getContentResolver());
		// The endpoint keeps the old id and name and gets the converted picto and the new usage
		// values; on failure null is returned and the entry's new id is left as it was.
		Endpoint aEndpoint = mEndpointManager.createEndpoint(aSite, aDevice, mDevice.getId(), 
				mDevice.getName(), 
				NewConstants.getNewEndpointPicto(mDevice.getPicto()), 
				null, 
				null, 
				"", 
				mDevice.getNewUsage(), 
				mDevice.getNewLastUsage());
		if (aEndpoint != null)
		{
			mDevice.setNewId(aEndpoint._id());
			return aEndpoint;
		}
		return null;
	}

	private AppScenario addScenarioInDataBase(IScenarioManager aScenarioManager, OldDeviceScenario mScenario){

		AppScenario appScenario = aScenarioManager.createScenario(mScenario.getId(), mScenario.getName(), 
				NewConstants.getNewScenarioPicto(mScenario.getPicto()), 
				mScenario.getPosition());
		if (appScenario != null)
		{
				ArrayList<ItemAction> list_items = new ArrayList<ItemAction>();
				for(OldDeviceScenario.ItemScenario is: mScenario.getItems()){
					// Items on a group get type 1 and all others type 0; each item's map holds a
					// single state-to-level pair.
					int t = -1;
					HashMap<String,String> map = new HashMap<String, String>();
					map.put(is.getState(), is.getLevel());
					
					if (is.getDevice() instanceof OldDeviceGroup) {
						t = 1;
					} else {
						t = 0;
					}
					// The new id of the item's device is an endpoint id or a group id, set by the
					// earlier creation steps.
					list_items.add(new ItemAction(t, is.getDevice().getNewId(), map));
				}
				mScenario.setNewId(appScenario.getId());
				// Actions are written only when the scenario has items.
				if (list_items.size() != 0) {
					aScenarioManager.setScenarioActions(appScenario.getId(), list_items);
				}
				// Reads the scenario back so the result includes the stored actions.
				return aScenarioManager.getScenario(appScenario.getId());
		}
		return null;
	}

	private AppGroup addGroupInDataBase(Site aSite, 
			GroupManager aGroupManager,
			AppGroupManager aAppGroupManager,
			OldDeviceGroup mGroup){
		
		// Replace Name
		if (mGroup.isAllGroup() && (mGroup.getName() == null || "".equals(mGroup.getName()))) {
			// An all-devices group with a null or empty name gets the localised default name.
			mGroup.setName(_context.getString(R.string.SETTINGS_GROUPS_ALL_NAME));
		}

		AppGroup group = aGroupManager.createGroup(aSite,
				mGroup.getId(),
				mGroup.getName(),
				NewConstants.getNewEndpointPicto(mGroup.getPicto()),
				mGroup.isAllGroup(),
				mGroup.getNewUsage(),
				mGroup.getType(),
				mGroup.getPosition(), mGroup.getFavorite());
		if (group != null)
		{
			mGroup.setNewId(group.getId());

			ArrayList<Long> endIds = new ArrayList<Long>();
			// After the device loop these new ids are endpoint ids, so the group is linked to
			// endpoints.
			for(OldDevice dd : mGroup.getDevices())
				endIds.add(dd.getNewId());

			aGroupManager.setGroupEndpoints(aSite, group, endIds);
			return aAppGroupManager.getGroupByIds(aSite, group.getId());
		}
		return null;
	}

	private AppMoment addMomentInDataBase(IMomentManager AMomentManager, OldMoment oMoment){
		// Only name and colour are given at creation; actions and schedule are added to the object
		// and saved by the single updateMoment call.
		AppMoment moment = AMomentManager.createMoment(oMoment.getName(), oMoment.getColor());
		if (moment != null)
		{
				for(OldMoment.ItemDevice device : oMoment.getItemList()){
					// The checks run in order and the first match wins: scenario 2 with an empty
					// map, group 1, device 0; anything else keeps -1.
					int t = -1;
					HashMap<String,String> map = new HashMap<String, String>();
					
					// Scenarios carry no state
					if (device.getDevice() instanceof OldDeviceScenario) {
						t = 2;
					} else {
						map.put(device.getState(), device.getLevel());
						
						if (device.getDevice() instanceof OldDeviceGroup) {
							t = 1;
						} else if (device.getDevice() instanceof OldDevice) {
							t = 0;
						}
					}
					
					moment.addAction(new ItemAction(t, device.getDevice().getNewId(), map));
				}
				// The schedule fields are copied unchanged from the old moment.
				moment.setHour(oMoment.getHour());
				moment.setMinute(oMoment.getMinute());
				moment.setSunrise(oMoment.isSunrise());
				moment.setShift(oMoment.getShift());
				moment.setLimiteHour(oMoment.getLimiteHour());
				moment.setLimiteMinute(oMoment.getLimiteMinute());
				moment.setDays(oMoment.getDays());
				
				AMomentManager.updateMoment(moment);
				// Reads the moment back so the result reflects what was stored.
				return AMomentManager.getMoment(moment.getId());
		}
		return null;
	}

	private AppPhoto addPhotoInDataBase(IPhotoManager photoManager, OldPhoto mPhoto,
			HashMap<Long, 
			Endpoint.WithUser> endpointsList,
			List<Long> groupList,
			List<Long> scenarioList){
		AppPhoto photo = photoManager.createPhoto(mPhoto.getId(), 
				mPhoto.getName(), 
				mPhoto.getFile(), 
				mPhoto.getAlpha(), 
				mPhoto.getScale(), 
				mPhoto.getPosition(), 
				mPhoto.isSample(), 
				mPhoto.isNameText());
		if (photo != null)
		{
				ArrayList<ItemPhotoCommand> list_photoCommands = new ArrayList<ItemPhotoCommand>();
				for(OldPhoto.ItemDevice is :mPhoto.getItems()){
					int t = -1;
					// The old id is kept unless it matches a stored endpoint, whose stored id then
					// replaces it.
					long id = is.getId();
					if (endpointsList.containsKey(is.getId())) {
						t = 0;

						// Endpoints whose first usage is "alarm" get no photo command.
						if ("alarm".equals(endpointsList.get(is.getId()).getFirstUsage())) {
							continue;
						}

						id = endpointsList.get(is.getId()).getId();
					} else {
						// The group test comes first, so an id in both lists is a group; an id in
						// neither keeps type -1 and its old id.
						if (groupList.contains(is.getId())) {
							t = 1;
						} else if (scenarioList.contains(is.getId())) {
							t = 2;
						}
					}

					// Get photo size
					Site selectedSite = new SiteManager(_context.getContentResolver()).getSelectedSite().site();
					Bitmap bmp= BitmapFactory.decodeFile(new FilesUtil(_context).getSiteDirectoryPath(selectedSite.address()) + mPhoto.getFile());
					// Position as a percentage of the picture, centered when it cannot be read
					float x = 50;
					float y = 50;
					if (bmp != null)
					{
						// Example: x 320 on a 640-pixel-wide picture gives 50, and y 120 on a
						// 480-pixel-high picture gives 25.
						x = (float) is.getX() * 100.0F / bmp.getWidth();
						y = 100.0F * (float) is.getY() / bmp.getHeight();

					}
					
					list_photoCommands.add(new ItemPhotoCommand(t, 
							id, 
							x, 
							y));
				}

				// Commands are stored before updatePhoto, and the photo is read back so the result
				// includes them.
				photoManager.setPhotoCommands(photo.getId(), list_photoCommands);
				
				photoManager.updatePhoto(photo);
				return photoManager.getPhoto(photo.getId());
		}
		return null;
	}

	private void addFavoritesInDataBase(Site site, List<Long> favoritesList){
		HashMap<Long, 
		Endpoint.WithUser> endpointsList = getEndpointsIdList(site);
		GroupManager groupManager = new GroupManager(_context.getContentResolver());
		AppGroupManager appGroupManager = new AppGroupManager(_context.getContentResolver());
		EndpointManager endpointManager = new EndpointManager(_context.getContentResolver());
		for (Long favoriteId : favoritesList)
		{
			// Endpoint ids are tried first; an id matching neither an endpoint nor a group is
			// ignored.
			if (endpointsList.containsKey(favoriteId))
			{
				Endpoint.WithUser endpoint = endpointsList.get(favoriteId);
				endpointManager.setEndpointFavorite(site, endpoint, true);
			}
			else
			{
				// Otherwise try a group
				AppGroup grp = appGroupManager.getGroupByIds(site, favoriteId);
				if (grp != null)
				{
					groupManager.setGroupFavorite(site, grp, true);
				}
			}
		}
	}

	private AppRoom addRoomInDataBase(IRoomManager roomManager, 
			OldRoom mRoom,
			HashMap<Long, Endpoint.WithUser> endpointsList,
			List<Long> groupList){
		AppRoom room = roomManager.createRoom(mRoom.getName()
				, NewConstants.getNewRoomPicto(mRoom.getPicto())
				, mRoom.getPosition());
		
		if (room != null)
		{
			for(Long id : mRoom.getDevicesList())
			{
				// Endpoint ids become type 0 with the stored id, group ids type 1 with their own
				// id, and unknown ids stay -1 with the old id.
				int t = -1;
				if (endpointsList.containsKey(id)) {
					t = 0;
					id = endpointsList.get(id).getId();
				} else {
					if (groupList.contains(id))
						t = 1;
				}
				room.addItem(new RoomItem(t, id));
			}
			// The room is returned only when the update stores its items; otherwise null is
			// returned although the room exists.
			if (roomManager.updateRoom(room))
			{
				return roomManager.getRoom(room.getId());
			}
		}
		return null;
	}

	private void addEnergyDatasInDataBase(Site aSite, List<EnergyData> listeEnergyData){
		EnergyManager energyManager = new EnergyManager(_context.getContentResolver(), aSite);

		for(EnergyData data : listeEnergyData)
		{
            // Entries whose creation fails are skipped; the others get cost, counter and reset
            // date before being updated.
            AppEnergy energy = energyManager.createEnergy(data.getEnergy());
            if(energy != null){
                energy.setCost(data.getCost());
                energy.setIntermediateCounter(data.getCounter());
                Long timestamp = null;
                if(data.getDate() != null){
                    // The reset date is stored as its getTime value, or null when the entry has no
                    // date.
                    timestamp = data.getDate().getTime();
                }
                energy.setRazDateCounter(timestamp);
                energyManager.updateEnergy(energy);
            }
		}
	}

	private void addSitePrefsInDataBase(Site site, SitePreferences preferences){
		SiteManager siteManager = new SiteManager(_context.getContentResolver());
		siteManager.setSiteHomeRefresh(site.address(), preferences.isHomeRefresh(), site.user());
		siteManager.setSiteGeneralThermic(site.address(), preferences.isGeneralThermic(), site.user());

		// Each code is encrypted when non-empty; otherwise the empty string is written, replacing
		// any value stored before.
		String value = "";
		if (preferences.getInstallerCode() != null && !"".equals(preferences.getInstallerCode()))
			value = SecureStorageManager.getEncryptedUserData(preferences.getInstallerCode());
		PreferenceConnector.writeString(_context, "PREF_OLD_INSTALLER_CODE", value);
		
		value = "";
		if (preferences.getUserCode() != null && !"".equals(preferences.getUserCode()))
			 value = SecureStorageManager.getEncryptedUserData(preferences.getUserCode());
		PreferenceConnector.writeString(_context, "PREF_OLD_USER_CODE", value);
	}

	private HashMap<Long, Endpoint.WithUser> getEndpointsIdList(Site site)
	{
		List<Endpoint.WithUser> endpointsLst = new EndpointManager(_context.getContentResolver()).getEndpointsList(site);
		HashMap<Long, Endpoint.WithUser> map = new HashMap<Long, Endpoint.WithUser>();
		for (Endpoint.WithUser endPoint : endpointsLst)
		{
			// An endpoint with the same getEndpointId as an earlier one replaces it in the map.
			map.put(endPoint.getEndpointId(), endPoint);
		}
		return map;
	}
	
	
	/**
	 * Builds the JSON listing each new device with the access data of its endpoints.
	 * @return the JSON text, or null when there is no device or on error
	 */
	private String getBddMigrationJson(List<OldDevice> devices) {
		_log.debug("[getBddMigrationJson] devices size = {}", devices.size());
		
		// An empty device list gives null, and so does a JSON error.
		if (devices.size() != 0)
		{
			JSONObject json = new JSONObject();
			try
			{
				// Old entries sharing a new device id are merged into one object; ids 7, 7, 9 give
				// two objects, the one for 7 holding two endpoints.
				HashMap<Long, JSONObject> devicesIds = new HashMap<Long, JSONObject>();
				JSONArray devicesJSON = new JSONArray();
				
				for(OldDevice device:devices) {
	
					JSONObject deviceObj = null;
					JSONArray endPointsObj = null;
					
					if (!devicesIds.containsKey(device.getNewDeviceId()))
					{
						// not present
						deviceObj = new JSONObject();
						deviceObj.put("id", device.getNewDeviceId());
						devicesIds.put(device.getNewDeviceId(), deviceObj);
						endPointsObj = new JSONArray();
						devicesJSON.put(deviceObj);
					}
					else
					{
						deviceObj = devicesIds.get(device.getNewDeviceId());
						// The endpoint array is read back from the object built when this device
						// id was first seen.
						endPointsObj = deviceObj.getJSONArray("endpoints");                            
					}
					
					endPointsObj.put(device.getAccessJson());
					// On first sight this attaches the new array; later entries put back the same
					// array after appending to it.
					deviceObj.put("endpoints", endPointsObj);                        
				}
				
				// The result has the form {"devices":[{"id":…,"endpoints":[…]}]}, each endpoint
				// being the entry's access JSON.
				json.put("devices", devicesJSON);

				_log.debug("[getBddMigrationJson] content : {}", json.toString());
				return json.toString();

				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	
	/**
	 * Renames the old site directory after the site address.
	 * @param aSite
	 * @return true when the directory was renamed
	 */
	public boolean finaliseMigration(Site aSite){
		// A site id of -1 skips the rename and returns false.
		int cptSite = (int)aSite._id();
		if(cptSite != -1){
			FilesUtil filesUtil = new FilesUtil(_context);
			String oldPathSite = filesUtil.getOldSiteDirectoryPath(cptSite);
			File orgFile = new File(oldPathSite);
			StringBuffer path = new StringBuffer();
			// The target name is the root site name, an underscore and the address; for root R and
			// address A it is R_A.
			path.append(filesUtil.getRootSiteName()).append("_").append(aSite.address());
			// File.renameTo reports failure by returning false rather than throwing.
			return orgFile.renameTo(new File(path.toString()));
		}

		return false;
	}


	public int getLocalOldSiteXmlFileVersion(Site site)
	{
		// The XML configuration version is read from slot 0 of the version file.
		return getLocalOldFilesVersion(site, 0);
	}
	
	public int getLocalOldMomJsonFileVersion(Site site)
	{
		// The moments file version is read from slot 2 of the version file.
		return getLocalOldFilesVersion(site, 2);
	}

	/**
	 * Reads the version at the given position from the old version file.
	 * @param site
	 * @param aPosition
	 * @return the version, or -1 when unavailable
	 */
	private int getLocalOldFilesVersion(Site site, final int aPosition) {

		int result = -1;

		// Only positions 0 to 3 match a slot in the array below.
		if (aPosition < 0 || aPosition > 3 ) {
			return -1;
		}

		// All four slots start at -1, so a position the file does not fill returns -1; for
		// {"version":[3,1,5]}, position 0 gives 3, 2 gives 5 and 3 gives -1.
		int [] tabInt = new int[4];
		tabInt[0] = -1;
		tabInt[1] = -1;
		tabInt[2] = -1;
		tabInt[3] = -1;

		int cptSite = (int)site._id();
        String result_s = null;
        FilesUtil filesUtil = new FilesUtil(_context);
        String xmlPath =  filesUtil.getOldVersionFilePath(cptSite);
        FileInputStream pis = null;
        JSONObject jsonObj = null;
        try {
            // The version file is located by the numeric site id; when it is missing every slot
            // stays -1.
            pis = new FileInputStream(xmlPath);
            try {
            	result_s = readInputStream(pis);
            	jsonObj = new JSONObject(result_s);
            	JSONArray jArray = jsonObj.getJSONArray("version");
            	for(int i=0;i<jArray.length();i++){
                    tabInt[i] = jArray.getInt(i);
            	}
            } catch (JSONException e){
                // On a JSON error the slots read so far are kept and the rest stay -1.
                e.printStackTrace();
            }
            finally {
                if (pis != null) {
                    pis.close();
                }
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }

        result = tabInt[aPosition];
        return result;
    }
}
