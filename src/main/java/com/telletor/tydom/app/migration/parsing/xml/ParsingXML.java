package com.telletor.tydom.app.migration.parsing.xml;

import com.telletor.tydom.app.migration.oldconfiguration.sites.OldSite;

import org.jdom2.Document;

/**
 * La classe ParsingXML permet de récupérer les informations contenues dans un
 * fichier XML
 * 
 */
public class ParsingXML {

	/**
	 * Constructeur par défaut
	 */
	public ParsingXML() {
	}

	/**
	 * parseSite : Parse un site contenu dans un document XML, avec les éléments
	 * associés (devices, scénarii, groupes)
	 * 
	 * @param site
	 *            , le site à compléter avec les données du document XML
	 * @param document
	 *            , le document XML contenant les données du site
	 */
	public void parseSite(OldSite site, Document document) {
		// Order matters. Groups look up devices by uri, so devices are set first. Scenarios look
		// up both devices and groups, so they come after groups.
		site.setDevices(new DevicesParser(document).parse());
		site.setGroups(new GroupsParser(document, site.getDevicesListByUri())
				.parse());
		site.setAlarmZones(new AlarmZoneParser(document).parse());

		site.setScenarios(new ScenariosParser(document,
				site.getDevicesListByUri(), site.getGroupsListByUri()).parse());
		site.setTycamUserMail(new tycamParser(document).parse());
		site.setLocalisation(new LocalisationParser(document).parse());
	}
}
