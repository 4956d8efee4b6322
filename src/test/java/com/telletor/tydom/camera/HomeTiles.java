package com.telletor.tydom.camera;

import android.content.ContentResolver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.widgets.draggableGridViewPager.DraggableGridViewPager;
import com.telletor.tydom.contract.managers.impl.ConnectionManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Opens the home screen of a selected site and taps its tiles as a user does. */
public final class HomeTiles {

    public static final String ADDRESS = "AAAAAA000001";

    private HomeTiles() {
    }

    public static Site.WithUser createSite() {
        return new SiteManager(RuntimeEnvironment.getApplication().getContentResolver()).createSite(ADDRESS, 0, "pwd", "Home", true, 0d, 0d, true, true);
    }

    /** Home of the selected site while its connection is being made (it has no gateway here). */
    public static HomeActivity openHome() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        new ConnectionManager(resolver).createConnection(new SiteManager(resolver).getSelectedSite().site()._id(), "pwd");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    public static void tap(HomeActivity home, int nameRes) {
        DraggableGridViewPager grid = find(home.getWindow().getDecorView(), DraggableGridViewPager.class);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        String name = home.getString(nameRes);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            TextView tv = tile.findViewById(R.id.name);
            if (tv != null && name.equalsIgnoreCase(tv.getText().toString())) {
                // Swipe to the tile's page, then tap it.
                for (int page = 0; page < tile.getLeft() / 1080; page++) {
                    touch(grid, MotionEvent.ACTION_DOWN, 900, 800);
                    touch(grid, MotionEvent.ACTION_MOVE, 100, 800);
                    touch(grid, MotionEvent.ACTION_UP, 100, 800);
                }
                float x = (tile.getLeft() + tile.getRight()) / 2f % 1080;
                float y = (tile.getTop() + tile.getBottom()) / 2f;
                touch(grid, MotionEvent.ACTION_DOWN, x, y);
                touch(grid, MotionEvent.ACTION_UP, x, y);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
