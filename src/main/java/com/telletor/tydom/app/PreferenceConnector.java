/*
 * Static helpers that read and write booleans, ints, strings and longs in a single app-private
 * SharedPreferences file named PREF_NAME, together with the key names stored in it.
 */
package com.telletor.tydom.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {
    public static final String PREF_NAME = "ENUMERATOR_PREFERENCES";
    public static final String PREF_DISPLAY_NEWS_SERVICES = "PREF_DISPLAY_SERVICES";

    public static final String PREF_DISPLAY_COST = "PREF_DISPLAY_COST";

    public static final String PREF_NAME_REMEMBER = "ENUMERATOR_REMEMBER";

    public static final String PREF_TYXAL_PASSWORD = "PREF_TYXAL_PASSWORD";

    /**
     * Context.MODE_PRIVATE keeps the preferences file readable only by this app.
     */
    public static final int MODE = Context.MODE_PRIVATE;

    public static final String PREF_SITE = "PREF_SITE";
    public static final String PREF_NOTIFICATION_REGISTRATION_ID = "PREF_NOTIFICATION_REGISTRATION_ID";
    public static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    public static final String PREF_INST_UNITY = "PREF_INST_UNITY";

    public static final String PREF_CGU_VERSION = "PREF_CGU_VERSION";

    public static final String PREF_EXPERT_MODE_CHECKED = "PREF_EXPERT_MODE_CHECKED";

    public static final String PREF_ENDPOINT_ADVANCED_OPTIONS_CHECKED = "PREF_ENDPOINT_ADVANCED_OPTIONS_CHECKED";

    public static final String PREF_SITE_ADVANCED_OPTIONS_CHECKED = "PREF_SITE_ADVANCED_OPTIONS_CHECKED";

    public static final String PREF_OLD_USER_CODE = "PREF_OLD_USER_CODE";

    public static final String PREF_OLD_INSTALLER_CODE = "PREF_OLD_INSTALLER_CODE";

    /**
     * Each write opens its own editor and calls commit(), which writes to disk synchronously
     * before returning. Its success flag is ignored.
     */
    public static void writeBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    /**
     * Each read returns defValue when the key has never been written.
     */
    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static int readInteger(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static long readLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    /**
     * Every read and write goes through this single named file, so all keys above share one
     * namespace.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}
