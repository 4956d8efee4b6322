/*
 * Turns raw device values into localized display text from string resources. Temperatures show one
 * truncated decimal. HVAC levels are looked up by a key name or by an index into a fixed table.
 * The percentage helpers use special on/off or open/close texts at exactly 100 and 0. Shutters,
 * garage doors and gates show 100 minus the value as a closed percentage.
 */
package com.telletor.tydom.app;

import android.content.Context;
import android.content.res.Resources;

public class ValueFormatter {

    public static String getTemperatureText(double valueTemperature, Context context) {
        // Rounds to hundredths, then integer division truncates to tenths: 21.56 gives 2156 and
        // then 215. A value such as -0.04 gives 0 tenths, so the sign test below prints "0" rather
        // than "-0".
        long tenths = Math.round(Math.abs(valueTemperature) * 100) / 10;
        String sign = (valueTemperature < 0 && tenths != 0) ? "-" : "";
        int left = (int) (tenths / 10);
        // The tenths digit is truncated toward zero. For 21.57, left is 21 and right is 5; for
        // -0.5, the sign is "-", left is 0 and right is 5.
        int right = (int) (tenths % 10);

        // The resource format receives only the tenths digit; the sign and integer part are
        // prepended as plain text.
        return sign + String.valueOf(left) + String.format(context.getString(R.string.HVAC_CONTROL_TEMPARATURE), right);
    }

    public static String getHvacLevelTextByLevelState(String key, Context context) {
        // A key of ECO gives HVAC_LEVEL_ECO. An unknown key makes getIdentifier return 0, and
        // getString then throws NotFoundException, which falls back to the stop text.
        String languageKey = "HVAC_LEVEL_" + key;

        int resId = context.getResources().getIdentifier(languageKey, "string", context.getPackageName());
        try {
            return context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return context.getResources().getString(R.string.HVAC_LEVEL_STOP);
        }
    }

    /**
     * Index 0 is stop, 1 anti-frost, 2 eco, 3 comfort, 4 auto, 5 moderato, and 6 is auto again.
     */
    private static int[] _hvacLevelStringsId = new int[] { R.string.HVAC_LEVEL_STOP,
                                                            R.string.HVAC_LEVEL_ANTI_FROST,
                                                            R.string.HVAC_LEVEL_ECO,
                                                            R.string.HVAC_LEVEL_COMFORT,
                                                            R.string.HVAC_LEVEL_AUTO,
                                                            R.string.HVAC_LEVEL_MODERATO,
                                                            R.string.HVAC_LEVEL_AUTO };

    public static String getHvacLevelTextByLevelState(Context context, int key) {
        try {
            // A negative or out-of-range index throws and returns an empty string.
            int resId = _hvacLevelStringsId[key];
            return context.getResources().getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrightnessPercentLight(double valueBrightnessPercentLight, Context context) {
        // The cast truncates, so 99.9 becomes 99 and shows a percentage rather than the on text.
        int brightnessPercentLight = (int) valueBrightnessPercentLight;
        if (brightnessPercentLight == 100) {
            return context.getString(R.string.LIGHT_CONTROL_ON);
        } else if (brightnessPercentLight == 0) {
            return context.getString(R.string.LIGHT_CONTROL_OFF);
        } else {
            return String.format(context.getString(R.string.LIGHT_CONTROL_POURCENT), String.valueOf(brightnessPercentLight));
        }
    }

    public static String getPositionPercentShutter(double valuePositionPercentShutter, Context context) {
        // The cast truncates: 30 is shown as 70, and 100.5 becomes 100, the open text.
        int positionPercentShutter = (int) valuePositionPercentShutter;
        if (positionPercentShutter == 100) {
            return context.getString(R.string.SHUTTER_CONTROL_OPEN);
        } else if (positionPercentShutter == 0) {
            return context.getString(R.string.SHUTTER_CONTROL_CLOSE);
        } else {
            // close percent, and not open percentage
            return String.format(context.getString(R.string.SHUTTER_CONTROL_POURCENT), String.valueOf(100 - positionPercentShutter));
        }
    }

    public static String getPositionClosedGarageDoor(double valuePositionClosedGarageDoor, Context context) {
        // Same rule as the shutter: 25 is shown as 75 closed, 100 is open and 0 is closed.
        int positionClosedGarageDoor = (int) valuePositionClosedGarageDoor;
        if (positionClosedGarageDoor == 100) {
            return context.getString(R.string.GARAGE_DOOR_CONTROL_OPEN);
        } else if (positionClosedGarageDoor == 0) {
            return context.getString(R.string.GARAGE_DOOR_CONTROL_CLOSE);
        } else {
            // close percent, and not open percentage
            return String.format(context.getString(R.string.GARAGE_DOOR_CONTROL_POURCENT), String.valueOf(100 - positionClosedGarageDoor));
        }
    }

    public static String getPositionClosedGate(double valuePositionClosedGate, Context context) {
        // Same rule as the shutter: 40 is shown as 60 closed.
        int positionClosedGate = (int) valuePositionClosedGate;
        if (positionClosedGate == 100) {
            return context.getString(R.string.GATE_CONTROL_OPEN);
        } else if (positionClosedGate == 0) {
            return context.getString(R.string.GATE_CONTROL_CLOSE);
        } else {
            // close percent, and not open percentage
            return String.format(context.getString(R.string.GATE_CONTROL_POURCENT), String.valueOf(100 - positionClosedGate));
        }
    }

    public static String getBrightnessPercentOther(double valueBrightnessPercentOther, Context context) {
        // Same texts and truncation as getBrightnessPercentLight.
        int brightnessPercentOther = (int) valueBrightnessPercentOther;
        if (brightnessPercentOther == 100) {
            return context.getString(R.string.LIGHT_CONTROL_ON);
        } else if (brightnessPercentOther == 0) {
            return context.getString(R.string.LIGHT_CONTROL_OFF);
        } else {
            return String.format(context.getString(R.string.LIGHT_CONTROL_POURCENT), String.valueOf(brightnessPercentOther));
        }
    }

}
