package com.telletor.tydom.app.migration.parsing.xml;

import com.telletor.tydom.app.migration.oldconfiguration.devices.DeviceFactory;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * La classe DevicesParser permet de récupérer les éléments associés à un site
 * contenu dans un document XML (JDOM2)
 * 
 */
public class DevicesParser {

	/**
	 * Représentation du document XML
	 */
	private Document _document;

	/**
	 * Création d'un parser pour les devices. Le document d'entrée est missionné
	 * pour servir de source de données lors de l'appel à parse().
	 * 
	 * @param document
	 *            , XML contenant les devices à parser.
	 */
	public DevicesParser(Document document) {
		_document = document;
	}

	/**
	 * Permet de récupérer les éléments associés à un site
	 * 
	 * @return la liste des éléments, ou une liste vide si aucun n'a été trouvé
	 */
	public List<OldDevice> parse() {
		// Only the first "devices" element is read. A device without a "uri" attribute is skipped.
		// A null from DeviceFactory also drops the element, and the rest keep document order.
		List<OldDevice> result = new ArrayList<OldDevice>();

		// Récupération de l'élément "devices"
		List<Element> devices = _document.getRootElement()
				.getChildren("devices");
		if (devices != null && devices.size() != 0) {
			// Récupération des éléments "device" dans devices
			List<Element> itemDevices = devices.get(0).getChildren("device");
			if (itemDevices != null) {
				for (Element deviceItem : itemDevices) {
					String uri = UtilXML.parseString(
							deviceItem.getAttribute("uri"), null);
					if (uri != null) {
						OldDevice device = new DeviceFactory().getDevice(uri,
								deviceItem);

						if (device != null)
							result.add(device);
					}
				}
			}
		}

		return result;
	}

}
