package com.telletor.tydom.app.migration.parsing.xml;

import android.location.Location;

import com.telletor.tydom.app.migration.oldconfiguration.sites.OldSite;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListeSitesParser {
	private final Logger log = LoggerFactory.getLogger(ListeSitesParser.class);

	/**
	 * Représentation du document XML
	 */
	private Document _document;

	/**
	 * Création d'un parser de fichier XML. Le document d'entré est missionné
	 * pour servir de source de données lors de l'appel à parse().
	 * 
	 * @param document
	 *            , un document XML contenant les données à parser.
	 */
	public ListeSitesParser(Document document) {
		_document = document;
	}

	/**
	 * Récupère les sites contenus dans un fichier XML
	 * 
	 * @return la liste des sites du document passé au constructeur.
	 */
	public List<OldSite> parse() {
		// Each child of the root's first child is one site. A NullPointerException during the loop
		// logs a warning and returns the sites collected so far.
		List<OldSite> result = new ArrayList<OldSite>();

		List<Element> root = _document.getRootElement().getChildren();
		List<Element> itemSites = null;
		try {
			itemSites = root.isEmpty() ? null : root.get(0).getChildren();

			if (itemSites != null) {
				for (Element item : itemSites) {
					int number = UtilXML.parseInteger(item
							.getAttribute("number"), 0);
					OldSite site = new OldSite(number);

					site.setTitle(UtilXML.parseString(
							item.getAttribute("name"), site.getTitle()));
					site.setNumber(number);
					site.setPassword(UtilXML.parseString(
							item.getAttribute("password"), site.getPassword()));
					site.setPasswordProtected(UtilXML.parseBoolean(
							item.getAttribute("passwordProtection"),
							site.isPasswordProtected()));
					site.setIdentifier(UtilXML.parseString(
							item.getAttribute("identifier"),
							site.getIdentifier()));
					// Usernames are stored upper-cased. A null username throws here, ending the
					// loop through the catch below.
					site.setUsername(UtilXML.parseString(
							item.getAttribute("username"), site.getUsername())
							.toUpperCase());
					site.setMediationServer(UtilXML.parseString(
							item.getAttribute("locServer"),
							site.getLocServer()));
					// When "mediationServer" is present, it replaces the value just taken from
					// "locServer".
					site.setMediationServer(UtilXML.parseString(item
							.getAttribute("mediationServer"), site
							.getMediationServer()));

					// / Récupération des coordonnées GPS
					Attribute longitudeAttribute = item.getAttribute("longitude");
					// Coordinates are set only when both longitude and latitude are obtained;
					// otherwise they are cleared. The Location uses the site identifier as its
					// provider name.
					Float longitude = UtilXML.parseFloat(longitudeAttribute,
							(site.getCoordinates() == null) ?
									null : (float) site.getCoordinates()
									.getLongitude());
					Float latitude = UtilXML.parseFloat(
							item.getAttribute("latitude"), (site.getCoordinates() == null) ?
									null : (float) site.getCoordinates().getLatitude());

					Integer oldGeoZone = UtilXML.parseInteger(item.getAttribute("geoZone"), null);
					Location loc = new Location(site.getIdentifier());
					if ((longitude != null) && (latitude != null)) {
						loc.setLongitude(longitude.floatValue());
						loc.setLatitude(latitude.floatValue());
						site.setCoordinates(loc);
					} else {
						site.setCoordinates(null);
					}
					site.setGeoZone(oldGeoZone);

					// / Ajout du site à la liste des sites
					if (site.getUsername() != null
							&& !"".equals(site.getUsername())) {
						result.add(site);
					}
				}
			}
		} catch (NullPointerException npe) {
			log.warn("Aucun site dans le fichier TabSites.xml");
		}

		return result;
	}

}
