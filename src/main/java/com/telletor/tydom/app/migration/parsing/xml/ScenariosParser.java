package com.telletor.tydom.app.migration.parsing.xml;

import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceAlarm;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceGroup;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDeviceScenario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * La classe ScenariosParser permet de récupérer les éléments associés à un site
 * contenu dans un document XML (JDOM2)
 * 
 */
public class ScenariosParser {

	/**
	 * Représentation du document XML
	 */
	private Document _document;

	/**
	 * Liste des devices dans un scénario
	 */
	private HashMap<String, OldDevice> _devicesList = new HashMap<String, OldDevice>();

	/**
	 * Liste des groupes dans un scénario
	 */
	private HashMap<String, OldDeviceGroup> _groupsList = new HashMap<String, OldDeviceGroup>();

	/**
	 * Création d'un parser pour les scénarios. Le document d'entrée est
	 * missionné pour servir de source de données lors de l'appel à parse().
	 * 
	 * @param document
	 *            , XML contenant les scénarii à parser.
	 * @param devices
	 *            liste des devices utilisés pour référencer les scénarios
	 * @param groups
	 *            liste des groupes utilisés pour référencer les scénarios
	 */
	public ScenariosParser(Document document, HashMap<String, OldDevice> devices,
			HashMap<String, OldDeviceGroup> groups) {
		// Both maps must come from the same document and be keyed by uri. Only devices and groups
		// found in them can join a scenario.
		_document = document;
		_devicesList = devices;
		_groupsList = groups;
	}

	/**
	 * Permet de récupérer les scénarii associés à un site
	 * 
	 * @return la liste des éléments, ou une liste vide si aucun n'a été trouvé
	 */
	public List<OldDeviceScenario> parse() {
		List<OldDeviceScenario> result = new ArrayList<OldDeviceScenario>();

		// Récupération de l'élément "scenarios"
		List<Element> scenarios = _document.getRootElement().getChildren(
				"scenarios");
		if (scenarios != null && scenarios.size() != 0) {
			// Récupération des éléments "scenario" dans scenarios
			List<Element> itemScenarios = scenarios.get(0).getChildren(
					"scenario");
			if (itemScenarios != null) {
				for (Element item : itemScenarios) {
					String uri = UtilXML.parseString(item.getAttribute("uri"),
							null);
					if (uri != null) {
						// A missing or bad "id" gives -1.
						OldDeviceScenario scenario = new OldDeviceScenario(UtilXML
								.parseInteger(item.getAttribute("id"), -1), uri);
						scenario.setName(UtilXML.parseString(
								item.getAttribute("name"), scenario.getName()));
						scenario.setFavorite(UtilXML.parseBoolean(
								item.getAttribute("favorite"),
								scenario.getFavorite()));
						scenario.setPicto(UtilXML.parseString(
								item.getAttribute("picto"),
								scenario.getPicto()));
						scenario.setPosition(UtilXML.parseInteger(
								item.getAttribute("position"),
								scenario.getPosition()));

						// Récupération des éléments "device" dans scenario
						List<Element> itemDevices = item
								.getChildren("device");
						for (Element deviceItem : itemDevices) {
							String uriDevice = UtilXML.parseString(deviceItem
									.getAttribute("uri"), null);
							// Every scenario "device" element needs a "value" child. JDOM's
							// getChild returns null when it is absent, and the state is then "0".
							// The state becomes a decimal string, so "<value>3</value>" gives "3"
							// and a non-numeric value gives "0".
							Element valueItem = deviceItem.getChild("value");
							String state = String.valueOf(valueItem == null ? 0 : UtilXML.parseInteger(
									valueItem.getText(), 0));

							// Ajout d'un device au scénario
							if (_devicesList.containsKey(uriDevice)) {
								// Si device dans la liste -> OK
								OldDevice device = _devicesList.get(uriDevice);

								// Ne pas sauvegarder les zones d'alarmes
								if (!(device instanceof OldDeviceAlarm)) {
									scenario.addItem(device, device
											.getStateName(state), device
											.getValue(state));
								}
							} else {
								if (_groupsList.containsKey(uriDevice)) {
									// Si group dans la liste -> OK
									OldDevice group = _groupsList.get(uriDevice);
									scenario.addItem(group, group
											.getStateName(state), group
											.getValue(state));
								}
							}
						}
						// A scenario is added even when none of its items were kept.
						result.add(scenario);
					}
				}
			}
		}
		return result;
	}

}
