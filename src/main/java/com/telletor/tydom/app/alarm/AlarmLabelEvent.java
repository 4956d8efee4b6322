/*
 * Turns raw alarm identifiers into fixed uppercase labels through three static, stateless lookup
 * methods: one for event names, one for access levels and one for defect names. Each method
 * returns null for null input, a fixed label for an exact known key, and the input unchanged for
 * anything else. No state is shared between the methods, so they can be called in any order and
 * from any thread.
 */
package com.telletor.tydom.app.alarm;

public class AlarmLabelEvent {

	/**
	 * Looks up the event name in a single string switch and returns the first matching case's
	 * label. Several different keys can share one label, and a few keys map to an empty string.
	 */
	public static final String replaceEventName(String eventName) {

		// A string switch on a null reference throws NullPointerException, so this guard is
		// needed. It returns null back to the caller rather than a label.
		if (eventName == null)
			return eventName;

		// Cases match by exact, case-sensitive equality. For example, "alarmeIntrusion" and
		// "alarmIntrusion" both yield "INTRUSION", but "AlarmeIntrusion" matches no case and is
		// returned as it is by the default branch.
		switch (eventName) {
		case "alarmeIntrusion":
			return "INTRUSION";
		case "alarmAutoProtection":
			return "SELF_PROTECTION_FAULT";
		case "alarmDetresse":
			return "DISTRESS";
		case "alarmDiscrete":
			return "DISCRETE_ALARM_V3";
		case "defautTechnique":
			return "TECHNICAL_ALARM";
		case "defautSupervision":
			return "MONITORING_FAULT";
		case "defautPile":
			return "BATTERY_FAULT";
		case "defautRadio":
			return "RADIO_FAULT";
		case "finDefautSupervision":
			return "END_MONITORING_FAULT";
		case "alarmeIncendie":
			return "FIRE_ALARM_V3";
		case "arret":
			return "ALARME_ARRET";
		case "marcheTotale":
			return "ALARME_MARCHE_TOTALE";
		case "passageEnMaintenance":
			return "MAINTENANCE_MODE_V3";
		case "arretZone":
			return "OFF_ZONE";
		case "marcheZone":
			return "ON_ZONE";
		case "acquittement":
			return "FAULTS_ACKNOWLEDGMENT_V3";
		case "nouveauProduit":
			return "NEW_PERIPHERAL";
		case "produitSupprime":
			return "PERIPHERAL_DELETION_V3";
		case "produitDesactive":
			return "PERIPHERAL_EXCLUSION_V3";
		case "produitActive":
			return "END_PERIPHERAL_EXCLUSION";
		case "carillon":
			return "DOOR_CHIME";
		// The three deletion keys here all collapse to the same label. A caller therefore cannot
		// tell them apart from the result alone.
		case "effacementTotal":
			return "ALL_PERIPHERALS_DELETION_V3";
		case "effacementDesTelecommandes":
			return "ALL_PERIPHERALS_DELETION_V3";
		case "effacementToutProduit":
			return "ALL_PERIPHERALS_DELETION_V3";
		case "effaceToutSaufSirene":
			return "ALL_PERIPHERALS_DELETION_EXCEPT_SIREN_V3";
		case "miseALHeure":
			return "SETTING_TIME";
		case "nouvelleZone":
			return "NEW_ZONE";
		case "suppressionDeZone":
			return "DELETE_ZONE";
		case "defautMarcheAutomatique":
			return "AUTO_ARM_FAULT_V3";
		case "preavisMarcheAuto":
			return "AUTO_ARM_REQUEST";
		case "echecCommunicationSortanteVocale":
			return "OUTGOING_CONNECTION_FAILURE_VOCAL";
		case "echecCommunicationSortanteDigitale":
			return "OUTGOING_CONNECTION_FAILURE_DIGITAL";
		case "communicationEntranteVocale":
			return "INCOMING_VOICE_CALL";
		case "nouveauCodeDAcces":
			return "NEW_ACCESS_CODE";
		case "suppressionCodeDAcces":
			return "DELETE_ACCESS_CODE";
		case "preAlarm":
			return "PREALARM";
		case "defautBatterie":
			return "BATTERY_FAULT_2";
		case "finDefautBatterie":
			return "END_BATTERY_FAULT_2";
		// These capitalised keys are separate cases from the lowercase
		// "echecCommunicationSortante..." keys above. Because matching is case-sensitive, each
		// spelling needs its own entry.
		case "CommunicationSortanteVocale":
			return "OUTGOING_VOICE_CALL";
		case "CommunicationSortanteDigitale":
			return "OUTGOING_DIGITAL_CALL";
		case "defautCodePIN":
			return "PIN_FAULT";
		case "finDefautCodePIN":
			return "END_PIN_FAULT";
		case "defautCodePUK":
			return "PUK_FAULT";
		case "finDefautCodePUK":
			return "END_PUK_FAULT";
		case "carteSIMAbsente":
			return "SIM_FAULT";
		case "finCarteSIMAbsente":
			return "END_SIM_FAULT";
		case "defautIP":
			return "IP_FAULT";
		case "finDefautIP":
			return "END_IP_FAULT";
		case "refusMiseEnMarche":
			return "ARM_FAULT";
		case "refusMiseEnMarcheIntegriteRF":
			return "ARM_FAULT_RF";
		case "clavierVerrouile":
			return "LOCKED_KEYBOARD";
		case "marcheForcee":
			return "OVERRIDE_SETTING";
		case "marcheZoneForcee":
			return "OVERRIDE_SETTING_ZONE";
		case "APDesactivee":
			return "SELF_PROTECTION_EXCLUSION";
		case "APActivee":
			return "END_SELF_PROTECTION_EXCLUSION";
		case "defautPileRepeteur":
			return "PILE_FAULT_REPETITION";
		case "MAJLogciel":
			return "SOFT_UPDATED";
		case "extinction":
			return "SHUTDOWN_PRODUCT";
		case "demarrage":
			return "START_PRODUCT";
		case "echecVideo":
			return "VIDEO_FAULT";
		case "defautLigneRTC":
			return "TELECOM_LINE_FAULT";
		case "finDefautLigneRTC":
			return "END_TELECOM_LINE_FAULT";
		case "defautLigneGSM":
			return "GSM_LINE_FAULT";
		case "finDefautLigneGSM":
			return "END_GSM_LINE_FAULT";
		case "defautTelesurveillance":
			return "TELEMONITORING_FAULT";
		case "finDefautTelesurveillance":
			return "END_TELEMONITORING_FAULT";
		case "finIntrusion":
			return "END_INTRUSION";
		case "finAutoprotection":
			return "END_SELF_PROTECTION_FAULT";
		case "finDefautTechnique":
			return "END_TECHNICAL_ALARM";
		case "finDefautPile":
			return "END_BATTERY_FAULT";
		case "finDefautRadio":
			return "END_RADIO_FAULT";
		case "finDefautIncendie":
			return "END_FIRE_ALARM";
		case "demandeVideo":
			return "VIDEO";
		case "defautSecteur":
			return "MAINS_FAULT";
		case "finDefautSecteur":
			return "END_MAINS_FAULT";
		case "defautLienVideo":
			return "VIDEO_LINK_FAULT";
		case "finDefautLienVideo":
			return "END_VIDEO_LINK_FAULT";
		case "alarmIntrusion":
			return "INTRUSION";
		// Unlike unknown names, this key and "test", "chgtZoneManuel", "chgtZoneAuto",
		// "derogation" and "inconnu" do not pass through unchanged. They all return an empty
		// string.
		case "ras":
			return "";
		case "appelDeDetresse":
			return "DISTRESS";
		case "issueOuverte":
			return "OPEN_ENTRANCE";
		case "issueFermee":
			return "CLOSED_ENTRANCE";
		case "defautTelephone":
			return "PHONE_LINE_FAULT";
		case "marchePartiel1":
			return "PARTIALLY_ARMED1";
		case "marchePartiel2":
			return "PARTIALLY_ARMED2";
		case "marchePartiel3":
			return "PARTIALLY_ARMED3";
		case "marchePartiel4":
			return "PARTIALLY_ARMED4";
		case "marchePartiel5":
			return "PARTIALLY_ARMED5";
		case "marchePartiel6":
			return "PARTIALLY_ARMED6";
		case "marchePartiel7":
			return "PARTIALLY_ARMED7";
		case "marchePartiel8":
			return "PARTIALLY_ARMED8";
		case "marchePerimetrique":
			return "PERIMETER_ARMED";
		case "test":
			return "";
		case "chgtZoneManuel":
			return "";
		case "chgtZoneAuto":
			return "";
		case "effacementHistorique":
			return "LOG_CLEARANCE";
		case "produitExclus":
			return "PERIPHERAL_EXCLUSION";
		case "insertionProduit":
			return "PERIPHERAL_INSERTION";
		case "demandeAutotest":
			return "SELF_TEST_REQUEST";
		case "produitRefuse":
			return "ENROLLMENT_DENY";
		case "produitExistant":
			return "EXISTING_PERIPHERAL";
		
		case "nouveauDetecteurDansPartielle":
			return "SETTING_PARTIAL_DETECTOR";
		
		case "finDAlarme":
			return "END_ALARM";
		
		case "creationEtiquette":
			return "SETTING_LABEL";
		case "cdeAuto":
			return "AUTOMATISM_COMMAND";
		case "cdeChauffage":
			return "HEATING_COMMAND";
		
		case "echecCommunicationSortante":
			return "OUTGOING_CONNECTION_FAILURE";
		case "communicationEntranteDigitale":
			return "OUTGOING_CONNECTION_FAILURE_DIGITAL";
		
		case "modificationParametresTelephoniques":
			return "SETTING_PHONE";
		case "codeErrone":
			return "WRONG_ACCESS_CODE";
		case "consultationHistorique":
			return "LOG_VIEWING";
		case "modifParametres":
			return "SETTING_PHONE";
		
		// This key shares the "INTRUSION" label with the two intrusion keys. The result alone does
		// not show which of the three keys it came from.
		case "eventScenario":
			return "INTRUSION";
		
		case "derogation":
			return "";
		
		case "finDetresse":
			return "END_DISTRESS";
		case "finAlarmeDiscrete":
			return "END_DISCRETE_ALARM";
		
		case "finDefautLigneTelephonique":
			return "END_PHONE_LINE_FAULT";
		
		case "inconnu":
			return "";
		
		// Any name not listed, including an empty string, comes back unchanged. Adding a mapping
		// therefore only needs a new case placed before this branch.
		default:
			return eventName;
		}

	}

	/**
	 * Prefixes the two known access levels. For example, "USER" becomes "ALARM_USER" and
	 * "INSTALLER" becomes "ALARM_INSTALLER", while null and any other value are returned as given.
	 */
	public static final String replaceAccessName(String accessName) {
		if (accessName == null)
			return accessName;

		// Matching is case-sensitive, so "user" matches no case and falls through to the default
		// branch unchanged.
		switch (accessName) {
		case "USER":
			return "ALARM_USER";
		case "INSTALLER":
			return "ALARM_INSTALLER";

		default:
			return accessName;
		}

	}

	/**
	 * Maps short defect keys onto the same label set that the event method uses. For example,
	 * "pile" yields "BATTERY_FAULT", just as "defautPile" does in the event method, and "batterie"
	 * yields "BATTERY_FAULT_2", as "defautBatterie" does.
	 */
	public static final String replaceDefectName(String defectName) {
		if (defectName == null)
			return defectName;

		// Keys such as "IP", "RTC", "GSM", "TLS", "PIN" and "PUK" are uppercase while the others
		// are lowercase. Each must be passed exactly as written to be translated.
		switch (defectName) {
		case "pile":
			return "BATTERY_FAULT";
		case "technique":
			return "TECHNICAL_ALARM";
		case "supervision":
			return "MONITORING_FAULT";
		case "intrusion":
			return "INTRUSION";
		case "secteur":
			return "MAINS_FAULT";
		case "IP":
			return "IP_FAULT";
		case "RTC":
			return "TELECOM_LINE_FAULT";
		case "GSM":
			return "GSM_LINE_FAULT";
		case "TLS":
			return "TELEMONITORING_FAULT";
		case "SIM_absente":
			return "SIM_FAULT";
		case "PIN":
			return "PIN_FAULT";
		case "PUK":
			return "PUK_FAULT";
		case "batterie":
			return "BATTERY_FAULT_2";
		case "lien_video":
			return "VIDEO_LINK_FAULT";

		// Unknown defect names are returned untouched, the same fallback the event and access
		// methods use.
		default:
			return defectName;
		}

	}
}
