package com.telletor.tydom.scenario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.managers.impl.UniqueConnectionManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.data.EndpointDBUtils;
import com.telletor.tydom.core.service.connection.ConnectionService;
import com.telletor.tydom.core.service.connection.IConnectionService;
import com.telletor.tydom.core.service.connection.IConnectionWrapperCallback;
import com.telletor.tydom.core.service.synchro.ISynchroService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A connected site with a shutter (device 1001) and a light (device 1002): the bound connection
 * service is a recorder that reports CONNECTED and keeps each call the app makes ("method [args]").
 * Also the user's gestures on the program and scenario screens.
 */
final class ProgramRig {

    static final List<String> sent = new ArrayList<>();

    private ProgramRig() {
    }

    static Site siteWithShutterAndLight() {
        Application app = RuntimeEnvironment.getApplication();
        sent.clear();
        final IConnectionWrapperCallback[] callback = new IConnectionWrapperCallback[1];
        Object service = Proxy.newProxyInstance(ProgramRig.class.getClassLoader(),
                new Class<?>[]{IBinder.class, IConnectionService.class, ISynchroService.class}, (proxy, m, args) -> {
                    sent.add(m.getName() + " " + (args == null ? "[]" : Arrays.toString(args)));
                    if (m.getName().equals("addConnectionCallback"))
                        callback[0] = (IConnectionWrapperCallback) args[1];
                    if (m.getName().equals("connect"))
                        callback[0].onConnectionState((String) args[0], IConnectionWrapperCallback.State.CONNECTED);
                    if (m.getName().equals("getConnectionState"))
                        return IConnectionWrapperCallback.State.CONNECTED;
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? Boolean.TRUE : r == int.class ? 0 : null;
                });
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class), (IBinder) service);
        ContentResolver resolver = app.getContentResolver();
        // the provider sets the contract's base uri when it is created
        resolver.acquireContentProviderClient(app.getString(R.string.provider_authority)).close();
        Site site = new SiteManager(resolver).createSite("001122", 0, "pwd", "Home", true, 0d, 0d, true, true).site();
        new UniqueConnectionManager(resolver).createConnection(site, "pwd");
        endpoint(site, 1001, "Shutter", "shutter", "[{\"name\":\"position\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":1,\"unit\":\"%\"}]",
                "[{\"name\":\"position\",\"value\":50,\"validity\":\"upToDate\"}]");
        endpoint(site, 1002, "Light", "light", "[{\"name\":\"level\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":1,\"unit\":\"%\"}]",
                "[{\"name\":\"level\",\"value\":0,\"validity\":\"upToDate\"}]");
        return site;
    }

    /** One device with endpoint 1, as the sync leaves it. */
    private static void endpoint(Site site, long deviceId, String name, String usage, String meta, String data) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("device_uid", EndpointDBUtils.createDevice(resolver, site, deviceId));
        values.put("error", 0L);
        values.put("endpoint_id", 1L);
        values.put("metadata", meta);
        values.put("data", data);
        values.put("name", name);
        values.put("first_usage", usage);
        values.put("last_usage", usage);
        resolver.insert(TydomContract.TydomEndpointContract.getUriWithEndpoint(site.address(), deviceId, site.user()), values);
    }

    /** The last call of that name the app made on the connection service. */
    static String lastSent(String method) {
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).startsWith(method + " "))
                return sent.get(i);
        return null;
    }

    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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
