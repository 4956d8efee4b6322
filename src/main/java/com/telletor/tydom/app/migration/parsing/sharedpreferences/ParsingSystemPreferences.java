package com.telletor.tydom.app.migration.parsing.sharedpreferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telletor.tydom.app.migration.oldconfiguration.system.SystemPreferences;

/**
 * La classe ParsingSystemPreferences permet de récupérer les préférences
 * système
 */
@SuppressWarnings("deprecation")
public class ParsingSystemPreferences {

	/**
	 * All reads and writes here go to this one preferences file. The file and key names must match
	 * what is already stored on the device.
	 */
	public static final String SHARED_PREFERENCES_ITYDOM = "SharedPreferencesItydom";
	public static final String SHARED_PREFERENCES_KEY_SITE = "PrefSite";
	public static final String SHARED_PREFERENCES_KEY_INST_UNITY = "PrefInstUnity";
	public static final String SHARED_PREFERENCES_KEY_DISPLAY_COST = "PrefDisplayCost";
	/**
	 * The key text is spelled exactly as stored. Changing it would make existing values
	 * unreadable.
	 */
	public static final String SHARED_PREFERENCES_KEY_DISPLAY_NEWS_SERVICES = "PrefDisplayNewsServiceso";
	public static final String SHARED_PREFERENCES_KEY_CGU_VERSION = "CGUVersion";

	public static final String SHARED_PREFERENCES_KEY_SITE_CHECKS = "SiteChecks";
	public static final String SHARED_PREFERENCES_KEY_SITE_INFO_CHECKS = "SiteInfoChecks";

	public static final String SHARED_PREFERENCES_ARRAY_DELIMITER = ",";

	/**
	 * Parse les préférences système setées par l'utilisateur
	 * 
	 * @param applicationContext
	 *            le contexte de l'application
	 * @return le système de préférences résultant de la migration
	 */
	public SystemPreferences parse(Context applicationContext) {
		// Missing keys fall back to 0, false and "". A key stored under another type makes the
		// SharedPreferences getter throw ClassCastException.
		SystemPreferences sysPrefs = new SystemPreferences();
		// Récupère les préférences
		SharedPreferences prefs = applicationContext.getSharedPreferences(
				SHARED_PREFERENCES_ITYDOM, Activity.MODE_PRIVATE);
		sysPrefs.setPrefSite(prefs.getInt(SHARED_PREFERENCES_KEY_SITE, 0));
		sysPrefs.setDisplayCost(prefs.getBoolean(
				SHARED_PREFERENCES_KEY_DISPLAY_COST, false));
		sysPrefs.setDisplayNewsServiceso(prefs.getBoolean(
				SHARED_PREFERENCES_KEY_DISPLAY_NEWS_SERVICES, false));
		sysPrefs.setInstUnity(prefs.getBoolean(
				SHARED_PREFERENCES_KEY_INST_UNITY, false));
		sysPrefs.setCGUVersion(prefs.getString(
				SHARED_PREFERENCES_KEY_CGU_VERSION, ""));
		return sysPrefs;
	}

	/**
	 * Obtient la valeur de "Les cases à cocher" sont remises à zéro (Affichage)
	 * dans les préférences système
	 * 
	 * @param applicationContext
	 *            le contexte de l'application
	 * @return la valeur de "Les cases à cocher" sont remises à zéro (Affichage)
	 *         dans les préférences système
	 */
	public boolean getSiteChecksValue(Context applicationContext) {
		SharedPreferences prefs = applicationContext.getSharedPreferences(
				SHARED_PREFERENCES_ITYDOM, Activity.MODE_PRIVATE);
		// Defaults to false when the key was never written.
		return prefs.getBoolean(SHARED_PREFERENCES_KEY_SITE_CHECKS, false);
	}

	public void setSiteChecksValue(Context applicationContext,
			boolean isCheckSite) {
		Editor sharedPrefEditor;

		SharedPreferences shPref = applicationContext.getSharedPreferences(
				SHARED_PREFERENCES_ITYDOM, Activity.MODE_PRIVATE);

		sharedPrefEditor = shPref.edit();
		sharedPrefEditor
				.putBoolean(SHARED_PREFERENCES_KEY_SITE_CHECKS, isCheckSite);
		// commit writes synchronously and returns whether it succeeded; the result is ignored
		// here.
		sharedPrefEditor.commit();
	}

	/**
	 * Obtient la valeur de "les cases à cocher informations sites" dans les
	 * préférences système
	 * 
	 * @param applicationContext
	 *            le contexte de l'application
	 * @return la valeur de "les cases à cocher informations sites" dans les
	 *         préférences système
	 */
	public boolean getSiteInfoChecksValue(Context applicationContext) {
		SharedPreferences prefs = applicationContext.getSharedPreferences(
				SHARED_PREFERENCES_ITYDOM, Activity.MODE_PRIVATE);
		return prefs.getBoolean(SHARED_PREFERENCES_KEY_SITE_INFO_CHECKS, false);
	}

	public void setSiteInfoChecksValue(Context applicationContext,
			boolean isCheckSiteInfo) {
		Editor sharedPrefEditor;

		SharedPreferences shPref = applicationContext.getSharedPreferences(
				SHARED_PREFERENCES_ITYDOM, Activity.MODE_PRIVATE);

		sharedPrefEditor = shPref.edit();
		sharedPrefEditor.putBoolean(SHARED_PREFERENCES_KEY_SITE_INFO_CHECKS,
				isCheckSiteInfo);
		// commit writes synchronously and returns whether it succeeded; the result is ignored
		// here.
		sharedPrefEditor.commit();
	}
}
