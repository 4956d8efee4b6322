package com.telletor.tydom.app.migration.parsing.xml;

import com.telletor.tydom.endpointmodel.models.Pair;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * La classe LocalisationParser représente le parser de la localisation des sites
 */
public class LocalisationParser {

	/**
	 * Représentation du document XML
	 */
	private Document _document;
	
	/**
	 * Crée un parser de localisation. Le document d'entré est missionné pour
	 * servir de source de données lors de l'appel à parse().
	 * 
	 * @param document
	 *            , XML contenant la localisation à parser.
	 */
	public LocalisationParser(Document document) {
		_document = document;
	}

	/**
	 * Récupère la localisation contenue dans le fichier XML
	 * 
	 * @return un couple de réels (longitude, latitude) correspondant à la localisation du site
	 */
	public Pair<Double, Double> parse() {
		// Only the first "geo" child is read. A missing element or attribute gives -1.0. Widening
		// from float changes values slightly, so 47.2f becomes about 47.20000076.
		Element elementGeo = _document.getRootElement().getChild("geo");
		Double latitude = -1.0;
		Double longitude = -1.0;
		
		if(elementGeo != null) {
			latitude = (double)UtilXML.parseFloat(elementGeo.getAttribute("latitude"), -1.0f);
			longitude = (double)UtilXML.parseFloat(elementGeo.getAttribute("longitude"), -1.0f);
		}
		
		// Longitude comes first, latitude second.
		return new Pair<Double, Double>(longitude, latitude);
	}
}
