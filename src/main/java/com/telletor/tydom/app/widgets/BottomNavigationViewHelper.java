/*
 * Switches a BottomNavigationView out of shifting mode through reflection. It clears the menu
 * view's "mShiftingMode" field and the shifting flag of each item, then sets each item's checked
 * state again so it redraws. If the field cannot be found or written, the failure is logged at
 * info level and the items are left as they were.
 */
package com.telletor.tydom.app.widgets;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BottomNavigationViewHelper
{
    private static final Logger log = LoggerFactory.getLogger(BottomNavigationViewHelper.class);
    public static void disableShiftMode(BottomNavigationView view) {
        // The menu view is taken to be the navigation view's first child; any other child type
        // makes this cast throw.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Turns access checking back on once the single write is done.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                // Each child of the menu view is taken to be an item view.
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated

                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            log.info("Unable to get shift mode field : " + e.getMessage());

        } catch (IllegalAccessException e) {
            log.info("Unable to change value of shift mode : "+e.getMessage());

        }
    }
}
