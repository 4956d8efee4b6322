package com.telletor.tydom.scenario;

import static com.telletor.tydom.home.DeviceFixture.NUM;
import static com.telletor.tydom.home.DeviceFixture.VAL;
import static com.telletor.tydom.home.DeviceFixture.idle;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.home.DeviceFixture;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * A connected site (see {@link DeviceFixture#connectedSite}) with a shutter (device 1001) and a
 * light (device 1002), and the user's gestures on the program and scenario screens.
 */
final class ProgramRig {

    private ProgramRig() {
    }

    static Site siteWithShutterAndLight() {
        Site site = DeviceFixture.connectedSite();
        DeviceFixture.endpoint(site, 1001, "Shutter", "shutter", "shutter", "[" + String.format(NUM, "position", 0, 100, 1, "%") + "]",
                "[" + String.format(VAL, "position", 50) + "]", 0);
        DeviceFixture.level(site, 1002, "Light", "light", 1);
        return site;
    }

    /** The view of the fragment shown in the activity's fragment_container. */
    static View screen(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Taps the row of a settings or moment list whose title is text. */
    static void tapRow(FragmentActivity activity, int listId, String text) {
        RecyclerView list = screen(activity).findViewById(listId);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView title = row.findViewById(listId == R.id.moment_items_list ? R.id.moment_cell_text : R.id.settings_cell_text);
                if (title != null && title.getText().toString().equals(text)) {
                    row.performClick();
                    idle();
                    return;
                }
            }
            // rows further down are laid out once the list is scrolled to its end
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
        }
        throw new AssertionError("no row " + text);
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Long-presses the row at y in the list and drags it up to toY. */
    static void drag(RecyclerView list, float y, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, y, 0));
        idle();
        for (int k = 1; k <= 10; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 30, y + (toY - y) * k / 10, 0));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 30, toY, 0));
        idle();
    }
}
