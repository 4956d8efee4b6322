/*
 * Static helpers for the screens: resolving theme attributes to resource ids, booleans and
 * integers, finding resource ids and names by name or by reflection, converting dp to pixels,
 * checking orientation, validating passwords and detecting the tablet layout. The only state is
 * the tablet flag, which the first isOnTablet call reads from resources and every later call
 * returns.
 */
package com.telletor.tydom.app;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

public class AppUtils {

    public static int MAX_ERRORS_COUNT = 3;

    private static boolean _isOnTablet = false;
    /**
     * Marks that _isOnTablet has already been read from resources, so the lookup happens only
     * once.
     */
    private static boolean _isOnTabletAlreadyDone = false;

    /**
     * Convert attribute resource from AppTheme to R.drawable
     */
    public static int getAttrResource(Context ctx, int attr) {
        TypedValue typedvalueattr = new TypedValue();
        ctx.getTheme().resolveAttribute(attr, typedvalueattr, true);
        try {
            // With resolveRefs true, a resourceId above 0 means the attribute points at a
            // resource. Otherwise the attribute id itself is returned.
            if (typedvalueattr.resourceId > 0) {
                return typedvalueattr.resourceId;
            }
        } catch (Exception e) {
            return attr;
        }
        return attr;
    }

    /**
     * Check if attribute is a valid resourceId
     */
    public static boolean isAttrResourceValid(Context ctx, int attr) {
        TypedValue typedvalueattr = new TypedValue();
        ctx.getTheme().resolveAttribute(attr, typedvalueattr, true);
        boolean invalid = true;
        try {
            // A null string (no string value) raises NullPointerException, which counts as valid.
            // A value ending in "stub.xml" counts as invalid.
            invalid = typedvalueattr.string.toString().endsWith("stub.xml");
        } catch (NullPointerException e) {
            return true;
        }
        return !invalid;
    }

    /**
     * Convert attribute bool from AppTheme to fragment
     */
    public static boolean getAttrBool(Context ctx, int attr) {
        TypedValue typedvalueattr = new TypedValue();
        ctx.getTheme().resolveAttribute(attr, typedvalueattr, true);
        // Any non-zero data counts as true.
        return typedvalueattr.data != 0;
    }

    /**
     * Convert attribute integer from AppTheme to fragment
     */
    public static int getAttrInteger(Context ctx, int attr) {
        TypedValue typedvalueattr = new TypedValue();
        ctx.getTheme().resolveAttribute(attr, typedvalueattr, true);
        // Returns 0 when the attribute doesn't resolve, since a fresh TypedValue holds 0.
        return typedvalueattr.data;
    }

    /**
     * Get attribute resource id from R class by name
     */
    public static int getAttrResIdByName(String name) {
        int resourceId = 0;
        try {
            // Reads the static R.attr field of that name by reflection. Any failure, including an
            // unknown name, is logged and 0 is returned.
            Field field = R.attr.class.getDeclaredField(name);
            resourceId = field.getInt(field);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return resourceId;
    }

    public static int getStringResourceIdByName(Context context, String aString) {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no string resource has that name.
        return context.getResources().getIdentifier(aString, "string", packageName);
    }

    public static boolean isOnTablet(Context context){
        // The first caller's resources decide the value for the rest of the process; later
        // contexts are not consulted.
        if (!_isOnTabletAlreadyDone){
            _isOnTabletAlreadyDone = true;
            _isOnTablet = context.getResources().getBoolean(R.bool.is_on_tablet);
        }
        return _isOnTablet;
    }
    /**
     * Convert dp value to pixel
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by density relative to 160 dpi; for example, 10 dp at 480 dpi gives 10 × 3 = 30
        // px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


    public static boolean isLandscape(Context context) {
        // Check if the view is shown in landscape (horizontally).
        return ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation;
    }

    public static String getResourceNameFromClassByID(Class<?> clazz, int id) throws IllegalArgumentException {
        // Returns the name of the first public field, inherited ones included, whose int value
        // equals id. Fields that can't be read as int are logged and skipped, and no match throws
        // IllegalArgumentException.
        for (Field f : clazz.getFields()) {
            try {
                if (id == f.getInt(null)) {
                    return f.getName();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        throw new IllegalArgumentException();
    }

    public static boolean checkPassword(String password) {
        // A valid password has 8 to 20 characters, at least one digit and one ASCII letter, and no
        // whitespace. For example, "abc12345" passes, while "abcdefgh" (no digit) and "abc 1234"
        // (a space) fail.
        String regex = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=\\S+$).{8,20}$";
        Matcher m = Pattern.compile(regex).matcher(password);
        return m.matches();
    }

}
