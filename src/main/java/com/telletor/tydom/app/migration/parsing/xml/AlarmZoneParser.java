package com.telletor.tydom.app.migration.parsing.xml;

import com.telletor.tydom.app.migration.oldconfiguration.devices.OldAlarmZone;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * La classe AlarmZoneParser permet de récupérer les zones associées à un site
 * contenu dans un document XML (JDOM2)
 * 
 */
public class AlarmZoneParser {

	/**
	 * Représentation du document XML
	 */
	private Document _document;

	/**
	 * Création d'un parser pour les zones d'alarmes. Le document d'entrée est
	 * missionné pour servir de source de données lors de l'appel à parse().
	 * 
	 * @param document
	 *            , XML contenant les zones d'alarmes à parser.
	 */
	public AlarmZoneParser(Document document) {
		_document = document;
	}

	/**
	 * Permet de récupérer les zones associées à un site
	 * 
	 * @return la liste des zones, ou une liste vide si aucune n'a été trouvée
	 */
	public List<OldAlarmZone> parse() {
		// Only the first "alarm" element under the root is read, and any others are ignored. Each
		// zone gets id -1 when its "id" attribute does not give a number. A missing name leaves
		// the zone's own default name.
		List<OldAlarmZone> result = new ArrayList<OldAlarmZone>();

		// Récupération de l'élément "alarm"
		List<Element> alarms = _document.getRootElement().getChildren("alarm");
		if (alarms != null && alarms.size() != 0) {
			// Récupération des éléments "zone" dans alarm
			List<Element> zones = alarms.get(0).getChildren("zone");
			if (zones != null) {
				for (Element alarmZone : zones) {
					OldAlarmZone zone = new OldAlarmZone(
							UtilXML.parseInteger(alarmZone.getAttribute("id"),
									-1));
					zone.setName(UtilXML.parseString(
							alarmZone.getAttribute("name"), zone.getName()));
					result.add(zone);
				}
			}
		}

		return result;
	}
}
