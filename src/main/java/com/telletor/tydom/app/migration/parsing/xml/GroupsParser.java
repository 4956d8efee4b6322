package com.telletor.tydom.app.migration.parsing.xml;

import com.telletor.tydom.app.migration.oldconfiguration.devices.DeviceFactory;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * La classe GroupsParser permet de récupérer les groupes associés à un site
 * contenu dans un document XML (JDOM2)
 * 
 */
public class GroupsParser {

	/**
	 * Représentation du document XML
	 */
	private Document _document;

	/**
	 * Liste des devices
	 */
	private HashMap<String, OldDevice> _devicesList = new HashMap<String, OldDevice>();

	/**
	 * Création d'un parser pour les groupes. Le document d'entrée est missionné
	 * pour servir de source de données lors de l'appel à parse().
	 * 
	 * @param document
	 *            , XML contenant les groupes à parser.
	 * @param list
	 *            liste des devices utilisés pour référencer les groupes
	 */
	public GroupsParser(Document document, HashMap<String, OldDevice> list) {
		// The map must hold the devices already parsed from the same document, keyed by uri. Group
		// members are resolved only through it.
		_document = document;
		_devicesList = list;
	}

	/**
	 * Permet de récupérer les groupes associés à un site
	 * 
	 * @return la liste des groupes, ou une liste vide si aucun n'a été trouvé
	 */
	public List<OldDeviceGroup> parse() {
		List<OldDeviceGroup> result = new ArrayList<OldDeviceGroup>();

		// Récupération de l'élément "groups"
		List<Element> groups = _document.getRootElement().getChildren("groups");
		if (groups != null && groups.size() != 0) {
			// Récupération des éléments "group" dans groups
			List<Element> itemGroups = groups.get(0).getChildren("group");
			if (itemGroups != null) {
				for (Element item : itemGroups) {
					String uri = UtilXML.parseString(item.getAttribute("uri"),
							null);
					if (uri != null) {
						boolean isAll = UtilXML.parseBoolean(
								item.getAttribute("isAllGroup"), false);
						// The factory must return an OldDeviceGroup for a group uri, or the cast
						// fails.
						OldDeviceGroup group = (OldDeviceGroup) new DeviceFactory()
								.getDevice(uri, item);
						if (group == null)
							continue;
						group.setAllGroup(isAll);
						// An "all" group keeps its default name, and its "device" children are
						// never read.
						if (!isAll) {
							group.setName(UtilXML.parseString(
									item.getAttribute("name"),
									group.getName()));
						}
						group.setFavorite(UtilXML.parseBoolean(
								item.getAttribute("favorite"),
								group.getFavorite()));
						group.setPicto(UtilXML.parseString(
								item.getAttribute("picto"),
								group.getPicto()));
						group.setPosition(UtilXML.parseInteger(
								item.getAttribute("position"),
								group.getPosition()));

						if (!isAll) {
							// Récupération des éléments "device" dans group
							List<Element> itemDevices = item
									.getChildren("device");
							// Device uris not in the map are dropped silently. A missing or bad
							// position becomes 0.
							for (Element deviceElem : itemDevices) {
								String devGroupUri = UtilXML.parseString(deviceElem
										.getAttribute("uri"), null);
								if (_devicesList.containsKey(devGroupUri)) {
									int pos = UtilXML.parseInteger(
											deviceElem
													.getAttribute("position"),
											0);
									group.addItem(_devicesList
											.get(devGroupUri), pos);
								}
							}
						}
						// Only groups that pass isValid are returned.
						if (group.isValid())
							result.add(group);
					}
				}
			}
		}

		return result;
	}

}
