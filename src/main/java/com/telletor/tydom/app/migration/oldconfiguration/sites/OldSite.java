package com.telletor.tydom.app.migration.oldconfiguration.sites;

import android.location.Location;

import com.telletor.tydom.app.migration.Migration;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldAlarmZone;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceGroup;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceScenario;
import com.telletor.tydom.app.migration.oldconfiguration.moments.OldMoment;
import com.telletor.tydom.app.migration.oldconfiguration.moments.Program;
import com.telletor.tydom.app.migration.oldconfiguration.photos.OldPhoto;
import com.telletor.tydom.app.migration.oldconfiguration.rooms.OldRoom;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Represente un site de l'ancienne configuration
 */
public class OldSite {

	/**
	 * Null until setPrograms is called, because neither constructor creates this list.
	 */
	private List<Program> _programs;
	
	private String _installerCode = "1234";
	
	private String _userCode = "";

	/**
	 * permission de l'utilisateur sur le site Tydom
	 */
	private int _permissions = 2;

	/**
	 * Savoir si le site possède un thermostat général
	 */
	private boolean _isGeneralThermic;

	/**
	 * Savoir si c'est une maison qui utilise le refresh pour ses périphériques
	 */
	private boolean _isHomeRefresh;

	/**
	 * Données énergétiques du site
	 */
	private EnergyData _energyData;

	/**
	 * Version du Tydom
	 */
	private String _version = "";

	/**
	 * Lancement de la popup de synchronisation associée au site
	 */
	private boolean _firstSynchroPopup;


	/**
	 * identifiant unique en base
	 */
	private long _id = -1;

	/**
	 * hash du site
	 */
	private int _hash = -1;

	/**
	 * Nom du site
	 */
	private String _title = "";

	/**
	 * Nom d'utilisateur sur le site
	 */
	private String _username = "";

	/**
	 * Mot de passe du site
	 */
	private String _password = "";

	/**
	 * Identifiant du site	
	 */
	private String _identifier = "";

	/**
	 * geolocalisation (code geoIn)
	 */
	private String _geoScenarioInUri;

	/**
	 * geolocalisation (code geoOut)
	 */
	private String _geoScenarioOutUri;

	/**
	 * zone geographique où se trouve le site
	 */
	private Integer _geoZone;

	/**
	 * Numero du site
	 */
	private int _number = -1;

	/**
	 * Site avec un mot de passe
	 */
	private boolean _passwordProtected = false;

	/**
	 * Géolocalisation du terminal lors de la configuration du site.
	 */
	private Location _coordinates;
	
	/**
	 * Géolocalisation retournée par le Tydom.
	 */
	private Location _coordinatesTydom;
	
	/**
	 * TimeZone ID du site.
	 */
	private String _timeZoneId = "";
	
	/**
	 * Adresse serveur de géolocalisation
	 */
	private String _locServer = "";
	
	/**
	 * Dernière adresse publique du site.
	 */
	private String _lastPublicAddress = "";
	
	/**
	 * Dernier port public du site.
	 */
	private String _lastPublicPort = "";
	
	/**
	 * Adresse du serveur
	 */
	private String _mediationServer = "";

	/**
	 * Adresse du Tydom
	 */
	private String _address = "";

	/**
	 * Port du Tydom
	 */
	private int _port = 54321;

	/**
	 * Liste des périphériques
	 */
	private List<OldDevice> _devices;

	/**
	 * Rooms and photos stay null until their setters run, so getRooms and getPhotos can return
	 * null.
	 */
	private List<OldRoom> _OldRooms;

	private List<OldPhoto> _OldPhotos;
	/**
	 * Liste des scénarios
	 */
	private List<OldDeviceScenario> _scenarios;

	/**
	 * Liste des groupes de pièces
	 */
	private List<OldDeviceGroup> _groups;

	/**
	 * Liste des zones Alarmes
	 */
	private List<OldAlarmZone> _alarmZones;

	/**
	 * Association du Tydom au compte Tycam
	 */
	private String _tycamUserMail = "";

	/**
	 * Liste des favoris
	 */
	private List<OldDevice> _favouritesList = new ArrayList<>();

	/**
	 * Both stay at -1 until setLocalisation is called, so -1 here means no localisation was
	 * stored.
	 */
	private Double _longitude = -1d, _latitude = -1d;

	/**
	 * Liste des moments
	 */
	private List<OldMoment> _moments;

	/**
	 * HashMap de périphériques qui permet de récupérer un périphérique à partir de son uri
	 */
	private HashMap<String, OldDevice> _devicesListByUri = new HashMap<>();
	/**
	 * Id-keyed index kept next to the uri map. Both are filled only by setDevices, not by edits to
	 * the list returned by getDevices.
	 */
	private HashMap<Integer, OldDevice> _devicesListById = new HashMap<>();

	/**
	 * HashMap de scénarios qui permet de récupérer un scénario à partir de son uri
	 */
	private HashMap<String, OldDeviceScenario> _scenariosListByUri = new HashMap<>();
	private HashMap<Integer, OldDeviceScenario> _scenariosListById = new HashMap<>();

	/**
	 * HashMap de groupes
	 */
	private HashMap<String, OldDeviceGroup> _groupsListByUri = new HashMap<>();
	private HashMap<Integer, OldDeviceGroup> _groupsListById = new HashMap<>();


	/*
	 * Id du site dans la nouvelle base de données.
	 */
	private long _newId = -1;

	/**
	 * Unlike OldSite(long), this constructor also creates an empty device list, so
	 * getDevices(Class) works before setDevices. Scenarios, groups and alarm zones stay null until
	 * their setters run.
	 */
	public OldSite() {
		_id = -1;
		// The hash comes from Migration.getHash() when the object is built, not from the site's
		// fields. equals does not use it.
		_hash = Migration.getHash();
		_moments = new ArrayList<>();
		_devices = new ArrayList<>();
	}

	/**
	 * constructeur d'un objet site
	 */
	public OldSite(long id) {
		// Leaves _devices null. Call setDevices before getDevices(Class), which iterates the list
		// directly.
		_id = id;
		_hash = Migration.getHash();
		_moments = new ArrayList<>();
	}

	/**
	 * getter de l'id du site
	 */
	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	/**
	 * Id in the new database. It stays -1 until set.
	 */
	public void setNewId(long newId) {
		_newId = newId;
	}

	public long getNewId() {
		return _newId;
	}

	/**
	 * getter du hashcode du site
	 */
	public int getHash() {
		return _hash;
	}

	/**
	 * Obtenir le nom du site
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * Définir le nom du site
	 */
	public void setTitle(String title) {
		_title = title;
	}

	/**
	 * Obtenir le nom d'utilisateur du site
	 */
	public String getUsername() {
		return _username;
	}

	/**
	 * Définir le nom d'utilisateur du site
	 */
	public void setUsername(String username) {
		_username = username;
	}

	/**
	 * Obtenir le mot de passe d'un site
	 */
	public String getPassword() {
		return _password;
	}

	/**
	 * Définir le mot de passe d'un site
	 */
	public void setPassword(String password) {
		_password = password;
	}

	/**
	 * Obtenir l'identifiant du site
	 */
	public String getIdentifier() {
		return _identifier;
	}

	/**
	 * Définir l'identifiant du site
	 */
	public void setIdentifier(String identifier) {
		_identifier = identifier;
	}

	/**
	 * Obtenir l'uri du scénario d'entrée de zone
	 */
	public String getGeoScenarioInUri() {
		return _geoScenarioInUri;
	}

	/**
	 * Définir l'uri du scénario d'entrée de zone
	 */
	public void setGeoScenarioInUri(String geoScenarioInUri) {
		_geoScenarioInUri = geoScenarioInUri;
	}

	/**
	 * Obtenir l'uri du scénario de sortie de zone
	 */
	public String getGeoScenarioOutUri() {
		return _geoScenarioOutUri;
	}

	/**
	 * Définir l'uri du scénario de sortie de zone
	 */
	public void setGeoScenarioOutUri(String geoScenarioOutUri) {
		_geoScenarioOutUri = geoScenarioOutUri;
	}

	/**
	 * Obtenir la zone geographique du site
	 */
	public Integer getGeoZone() {
		return _geoZone;
	}

	/**
	 * Définir la zone geographique du site
	 */
	public void setGeoZone(Integer geoZone) {
		_geoZone = geoZone;
	}

	/**
	 * Obtenir le numero du site
	 */
	public int getNumber() {
		return _number;
	}

	/**
	 * Définir le numero du site
	 */
	public void setNumber(int number) {
		_number = number;
	}

	public boolean isPasswordProtected() {
		return _passwordProtected;
	}

	public void setPasswordProtected(boolean passwordProtected) {
		_passwordProtected = passwordProtected;
	}

	/**
	 * Obtenir la géolocalisation du terminal lors de la configuration du site.
	 */
	public Location getCoordinates() {
		return _coordinates;
	}

	/**
	 * Définir la géolocalisation du terminal.
	 * @param coordinates position du terminal lors de la configuration du site
	 */
	public void setCoordinates(Location coordinates) {
		_coordinates = coordinates;
	}
	
	/**
	 * Obtenir la géolocalisation retournée par le Tydom.
	 */
	public Location getCoordinatesTydom() {
		return _coordinatesTydom;
	}
	
	/**
	 * Définir la géolocalisation retournée par le Tydom.
	 * @param coordinatesTydom position retournée par le Tydom
	 */
	public void setCoordinatesTydom(Location coordinatesTydom) {
		_coordinatesTydom = coordinatesTydom;
	}
	
	/**
	 * Obtenir le TimeZone ID du site.
	 */
	public String getTimeZoneId() {
		return _timeZoneId;
	}
	
	/**
	 * Définir le TimeZone ID du site.
	 * @param timeZoneId format de représentation de la zone
	 */
	public void setTimeZoneId(String timeZoneId) {
		_timeZoneId = timeZoneId;
	}

	/**
	 * Obtenir l'adresse serveur de la géolocalisation associé au site
	 */
	public String getLocServer() {
		return _locServer;
	}

	/**
	 * Définir l'adresse serveur de la géolocalisation associé au site
	 */
	public void setLocServer(String locServer) {
		_locServer = locServer;
	}

	/**
	 * Obtenir la dernière adresse publique du site.
	 */
	public String getLastPublicAddress() {
		return _lastPublicAddress;
	}
	
	/**
	 * Définir l'adresse publique du site.
	 */
	public void setLastPublicAddress(String lastPublicAddress) {
		_lastPublicAddress = lastPublicAddress;
	}
	
	/**
	 * Obtenir le dernier port public du site.
	 */
	public String getLastPublicPort() {
		return _lastPublicPort;
	}
	
	/**
	 * Définir le port public du site.
	 */
	public void setLastPublicPort(String lastPublicPort) {
		_lastPublicPort = lastPublicPort;
	}

	/**
	 * Obtenir le nom du serveur du site
	 */
	public String getMediationServer() {
		return _mediationServer;
	}

	/**
	 * Définir le nom du serveur du site
	 */
	public void setMediationServer(String mediationServer) {
		_mediationServer = mediationServer;
	}

	/**
	 * Obtenir l'adresse du site
	 */
	public String getAddress() {
		return _address;
	}

	/**
	 * Définir l'adresse du site
	 */
	public void setAddress(String address) {
		_address = address;
	}

	/**
	 * Obtenir le port du site
	 */
	public int getPort() {
		return _port;
	}

	/**
	 * Définir le port du site
	 */
	public void setPort(int port) {
		_port = port;
	}

	/**
	 * Obtenir la liste des périphériques
	 */
	public List<OldDevice> getDevices() {
		return _devices;
	}

	/**
	 * Définir la liste des périphériques
	 */
	public void setDevices(List<OldDevice> devices) {
		// The indexes are only ever added to, never cleared, so devices from an earlier call stay
		// findable by uri and id. With a duplicate uri or id, the later device in the list wins. A
		// null list sets _devices to null but leaves the indexes as they were.
		_devices = devices;
		if (devices != null) {
			for(OldDevice device : devices) {
				// Null entries stay in the list but are left out of both indexes.
				if(device != null) {
					_devicesListByUri.put(device.getUri(), device);
					_devicesListById.put(device.getId(), device);
				}
			}
		}
	}
	/**
	 * Obtenir un équipement, scenario ou groupe à partir de l'id du périphérique
	 * @param id
	 * @return {@link OldDevice}
	 */
	public OldDevice getGenericDevice(int id) {
		// Lookup order is devices, then groups, then scenarios, so if an id is shared the first
		// kind found wins. Returns null when nothing matches.
		OldDevice device = getDevice(id);
		if (device == null) {
			device = getGroup(id);
			if(device == null) {
				device =  getScenario(id);
			}
		}
		return device;
	}

	/**
	 * Obtenir un périphérique à partir de l'id du périphérique
	 */
	public OldDevice getDevice(int id) {
		if(_devicesListById.containsKey(id)) {
			return _devicesListById.get(id);
		} else {
			return null;
		}
	}

	/**
	 * Obtenir une liste de périphériques en fonction du type de classe
	 */
	public List<OldDevice> getDevices(Class classDevice) {
		// Builds a new list on each call. Subclasses of classDevice are included, and null entries
		// are dropped because isInstance returns false for null.
		List<OldDevice> devices = new ArrayList<>();
		for(OldDevice device : _devices) {
			if(classDevice.isInstance(device)) {
				devices.add(device);
			}
		}
		return devices;
	}

	/**
	 * Obtenir un périphérique à partir de l'uri du périphérique
	 */
	public OldDevice getDevice(String uri) {
		if(_devicesListByUri.containsKey(uri)) {
			return _devicesListByUri.get(uri);
		} else {
			return null;
		}
	}

	/**
	 * Obtenir la liste des périphériques sous forme de HashMap
	 */
	public HashMap<String, OldDevice> getDevicesListByUri() {
		// Returns the live map, so changes made through it affect getDevice(String) directly.
		return _devicesListByUri;
	}

	/**
	 * Obtenir un scenario à partir de l'id du scenario
	 */
	public OldDeviceScenario getScenario(int id) {
		if(_scenariosListById.containsKey(id)) {
			return _scenariosListById.get(id);
		} else {
			return null;
		}
	}

	/**
	 * Obtenir un scenario à partir de l'uri du scenario
	 */
	public OldDeviceScenario getScenario(String uri) {
		if(_scenariosListByUri.containsKey(uri)) {
			return _scenariosListByUri.get(uri);
		} else {
			return null;
		}
	}

	/**
	 * Obtenir la liste des scénarios
	 */
	public List<OldDeviceScenario> getScenarios() {
		return _scenarios;
	}

	/**
	 * Définir la liste des scénarios
	 */
	public void setScenarios(List<OldDeviceScenario> scenarios) {
		// Same indexing rules as setDevices: entries are only added, a later duplicate wins, null
		// entries are skipped, and a null list keeps the old indexes.
		_scenarios = scenarios;
		if (scenarios != null) {
			for(OldDeviceScenario deviceScenario : scenarios) {
				if(deviceScenario != null) {
					_scenariosListByUri.put(deviceScenario.getUri(), deviceScenario);
					_scenariosListById.put(deviceScenario.getId(), deviceScenario);
				}
			}
		}
	}

	/**
	 * Obtenir la liste des scénarios sous forme de HashMap
	 */
	public HashMap<String, OldDeviceScenario> getScenariosListByUri() {
		return _scenariosListByUri;
	}

	/**
	 * Obtenir un groupe à partir d'un id
	 */
	public OldDeviceGroup getGroup(int id) {
		if(_groupsListById.containsKey(id)) {
			return _groupsListById.get(id);
		} else {
			return null;
		}
	}

	/**
	 * Obtenir un groupe à partir d'une uri
	 */
	public OldDeviceGroup getGroup(String uri) {
		if(_groupsListByUri.containsKey(uri)) {
			return _groupsListByUri.get(uri);
		} else {
			return null;
		}
	}

	/**
	 * Obtenir la liste des groupes de pièces
	 */
	public List<OldDeviceGroup> getGroups() {
		return _groups;
	}

	/**
	 * Définir la liste des groupes de pièces
	 */
	public void setGroups(List<OldDeviceGroup> groups) {
		// Same indexing rules as setDevices. Groups found here are also reached by
		// getGenericDevice when no device has the id.
		_groups = groups;
		if (groups != null) {
			for(OldDeviceGroup group : groups) {
				if(group != null) {
					_groupsListByUri.put(group.getUri(), group);
					_groupsListById.put(group.getId(), group);
				}
			}
		}
	}

	/**
	 * Obtenir la liste des groupes sous forme de HashMap
	 */
	public HashMap<String, OldDeviceGroup> getGroupsListByUri() {
		return _groupsListByUri;
	}

	/**
	 * Replaces the empty default list as is. No index is built from favourites.
	 */
	public void setFavouritesList(List<OldDevice> favouritesList){
		_favouritesList = favouritesList;
	}

	/**
	 * Obtenir la liste des zones Alarmes
	 */
	public List<OldAlarmZone> getAlarmZones() {
		return _alarmZones;
	}

	/**
	 * Définir la liste des zones Alarmes
	 */
	public void setAlarmZones(List<OldAlarmZone> alarmZones) {
		_alarmZones = alarmZones;
	}

	/**
	 * Obtenir l'e-mail du compte Tycam associé au Tydom
	 */
	public String getTycamUserMail() {
		return _tycamUserMail;
	}

	/**
	 * Définir l'email du compte Tycam associé au Tydom
	 */
	public void setTycamUserMail(String tycamUserMail) {
		_tycamUserMail = tycamUserMail;
	}

	/**
	 * The left value of the pair is the longitude and the right value is the latitude. The pair
	 * must not be null.
	 */
	public void setLocalisation(Pair<Double, Double> localisation) {
		this._longitude = localisation.getL();
		this._latitude = localisation.getR();
	}

	public Double getLongitude() {
		return _longitude;
	}

	public Double getLatitude() {
		return _latitude;
	}

	/**
	 * Obtenir la liste des favoris
	 */
	public List<OldDevice> getFavouritesList() {
		return _favouritesList;
	}

	public String getInstallerCode() {
		return _installerCode;
	}

	public void setInstallerCode(String installerCode) {
		_installerCode = installerCode;
	}

	public String getUserCode() {
		return _userCode;
	}

	public void setUserCode(String userCode) {
		_userCode = userCode;
	}

	public int getPermissions() {
		return _permissions;
	}

	public void setPermissions(int permissions) {
		_permissions = permissions;
	}

	public boolean isGeneralThermic() {
		return _isGeneralThermic;
	}

	public void setGeneralThermic(boolean generalThermic) {
		_isGeneralThermic = generalThermic;
	}

	public boolean isHomeRefresh() {
		return _isHomeRefresh;
	}

	public void setHomeRefresh(boolean homeRefresh) {
		_isHomeRefresh = homeRefresh;
	}

	public EnergyData getEnergyData() {
		return _energyData;
	}

	public void setEnergyData(EnergyData energyData) {
		_energyData = energyData;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	public boolean isFirstSynchroPopup() {
		return _firstSynchroPopup;
	}

	public void setFirstSynchroPopup(boolean firstSynchroPopup) {
		_firstSynchroPopup = firstSynchroPopup;
	}

	/**
	 * Replaces only this index. _devices and the id map are left unchanged, so the caller must
	 * keep them consistent; the same holds for the other index setters below.
	 */
	public void setDevicesListByUri(HashMap<String, OldDevice> devicesListByUri) {
		this._devicesListByUri = devicesListByUri;
	}

	public HashMap<Integer, OldDevice> getDevicesListById() {
		return _devicesListById;
	}

	public void setDevicesListById(HashMap<Integer, OldDevice> devicesListById) {
		this._devicesListById = devicesListById;
	}

	public void setScenariosListByUri(HashMap<String, OldDeviceScenario> scenariosListByUri) {
		this._scenariosListByUri = scenariosListByUri;
	}

	public HashMap<Integer, OldDeviceScenario> getScenariosListById() {
		return _scenariosListById;
	}

	public void setScenariosListById(HashMap<Integer, OldDeviceScenario> scenariosListById) {
		this._scenariosListById = scenariosListById;
	}

	public void setGroupsListByUri(HashMap<String, OldDeviceGroup> groupsListByUri) {
		this._groupsListByUri = groupsListByUri;
	}

	public HashMap<Integer, OldDeviceGroup> getGroupsListById() {
		return _groupsListById;
	}

	public void setGroupsListById(HashMap<Integer, OldDeviceGroup> groupsListById) {
		this._groupsListById = groupsListById;
	}

	public List<OldRoom> getRooms() {
		return _OldRooms;
	}

	public void setRooms(List<OldRoom> _rooms) {
		this._OldRooms = _rooms;
	}

	public List<OldPhoto> getPhotos() {
		return _OldPhotos;
	}

	public void setPhotos(List<OldPhoto> _photos) {
		this._OldPhotos = _photos;
	}

	/**
	 * Obtenir la liste des moments
	 */
	public List<OldMoment> getMoments() {
		return _moments;
	}

	public List<Program> getPrograms() {
		return _programs;
	}

	/**
	 * Définir la liste des moments
	 */
	public void setMoments(List<OldMoment> moments) {
		_moments = moments;
	}

	/**
	 * Vider la liste des moments
	 */
	public void clearMoments() {
		// Both constructors create _moments, but after setMoments(null) this call and addMoment
		// throw NullPointerException.
		_moments.clear();
	}

	public void addMoment(OldMoment moment) {
		_moments.add(moment);
	}

	public void setPrograms(List<Program> programs) {
		_programs = programs;
	}

	/**
	 * Two sites are equal when their identifiers are equal, whatever their other fields hold. The
	 * identifier of this site must be non-null; it defaults to an empty string.
	 */
	@Override
	public boolean equals(Object other) {
		if ( other == null ) {
			return false;
		}

		if ( other == this ) {
			return true;
		}

		if ( !(other instanceof OldSite) ) {
			return false;
		}

		return this.getIdentifier().equals(((OldSite) other).getIdentifier());
	}

	@Override
	public int hashCode() {
		return _identifier != null ? _identifier.hashCode() : 0;
	}
}
