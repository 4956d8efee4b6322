package com.telletor.tydom.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.managers.impl.UniqueConnectionManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.data.EndpointDBUtils;
import com.telletor.tydom.core.service.connection.ConnectionService;
import com.telletor.tydom.core.service.connection.IConnectionService;
import com.telletor.tydom.core.service.connection.IConnectionWrapperCallback;
import com.telletor.tydom.core.service.connection.IMessageWrapperCallback;
import com.telletor.tydom.core.service.synchro.ISynchroService;
import com.telletor.tydom.site.GatewayRig;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Seeds a site, its connection and endpoints through the content provider, the way connection and
 * sync leave them. The bound connection service is a recorder: it reports CONNECTED and keeps every
 * call the app makes on it as "method [args]". Also drives the home screen as a user would.
 */
public class DeviceFixture {

    public static final List<String> sent = new ArrayList<>();
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static final IMessageWrapperCallback[] gateway = new IMessageWrapperCallback[1];

    public static final String NUM = "{\"name\":\"%s\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":%s,\"max\":%s,\"step\":%s,\"unit\":\"%s\"}";
    public static final String ENUM = "{\"name\":\"%s\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[%s]}";
    public static final String VAL = "{\"name\":\"%s\",\"value\":%s,\"validity\":\"upToDate\"}";

    public static Site connectedSite() {
        Application app = RuntimeEnvironment.getApplication();
        sent.clear();
        GatewayRig.forgetConnections();
        final IConnectionWrapperCallback[] callback = new IConnectionWrapperCallback[1];
        Object binder = Proxy.newProxyInstance(DeviceFixture.class.getClassLoader(),
                new Class<?>[]{IBinder.class, IConnectionService.class, ISynchroService.class}, (proxy, m, args) -> {
                    sent.add(m.getName() + " " + (args == null ? "" : Arrays.toString(args)));
                    if (m.getName().equals("addConnectionCallback"))
                        callback[0] = (IConnectionWrapperCallback) args[1];
                    if (m.getName().equals("addMessageCallback"))
                        gateway[0] = (IMessageWrapperCallback) args[1];
                    if (m.getName().equals("connect"))
                        callback[0].onConnectionState((String) args[0], IConnectionWrapperCallback.State.CONNECTED);
                    if (m.getName().equals("getConnectionState"))
                        return IConnectionWrapperCallback.State.CONNECTED;
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? Boolean.TRUE : r == int.class ? 0 : null;
                });
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class), (IBinder) binder);
        ContentResolver resolver = app.getContentResolver();
        // the provider sets the contract's base uri when it is created
        resolver.acquireContentProviderClient(app.getString(R.string.provider_authority));
        // group defaults, seeded at start by the splash screen
        ContentValues config = new ContentValues();
        config.put("defaults_groups_params", R.string.SETTINGS_GROUPS_DEFAULT_NAME);
        resolver.insert(TydomContract.TydomConfigContract.getUriGroupConfig(R.array.all_groups_params), config);
        Site site = new SiteManager(resolver).createSite("001122", 0, "pwd", "Home", true, 0d, 0d, true, true).site();
        new UniqueConnectionManager(resolver).createConnection(site, "pwd");
        return site;
    }

    /**
     * One device with one endpoint (id 1): meta and data JSON arrays, usages and error count.
     */
    public static void endpoint(Site site, long deviceId, String name, String firstUsage, String lastUsage, String meta, String data, long error) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long deviceUid = EndpointDBUtils.createDevice(resolver, site, deviceId);
        ContentValues values = new ContentValues();
        values.put("device_uid", deviceUid);
        values.put("error", error);
        values.put("endpoint_id", 1L);
        values.put("metadata", meta);
        values.put("data", data);
        values.put("name", name);
        values.put("first_usage", firstUsage);
        values.put("last_usage", lastUsage);
        values.put("hide", false);
        values.put("isnew", false);
        resolver.insert(TydomContract.TydomEndpointContract.getUriWithEndpoint(site.address(), deviceId, site.user()), values);
    }

    /**
     * New data of an endpoint, stored the way the data manager stores a gateway push.
     */
    public static void data(Site site, long deviceId, String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceId, 1L, site.user()), values, null, null);
    }

    public static void shutter(Site site, long id, String name, int position, long error) {
        endpoint(site, id, name, "shutter", "shutter", "[" + String.format(NUM, "position", 0, 100, 1, "%")
                + "," + String.format(ENUM, "positionCmd", "\"DOWN\",\"UP\",\"STOP\"") + "]", "[" + String.format(VAL, "position", position) + "]", error);
    }

    public static void level(Site site, long id, String name, String usage, int step) {
        endpoint(site, id, name, usage, usage, "[" + String.format(NUM, "level", 0, 100, step, "%") + "]", "[" + String.format(VAL, "level", 0) + "]", 0);
    }

    public static void radiator(Site site, long id, String name) {
        endpoint(site, id, name, "hvac", "hvac", "[" + String.format(NUM, "setpoint", 10, 30, 0.5, "degC")
                        + "," + String.format(NUM, "temperature", -30, 60, 0.01, "degC")
                        + "," + String.format(ENUM, "hvacMode", "\"NORMAL\",\"STOP\",\"ANTI_FROST\"")
                        + "," + String.format(ENUM, "authorization", "\"STOP\",\"HEATING\"") + "]",
                "[" + String.format(VAL, "setpoint", 19.5) + "," + String.format(VAL, "temperature", 20.3) + "," + String.format(VAL, "thermicLevel", null)
                        + "," + String.format(VAL, "hvacMode", "\"NORMAL\"") + "," + String.format(VAL, "authorization", "\"HEATING\"") + "]", 0);
    }

    public static void pod(Site site, long id, String name, String usage, String position) {
        endpoint(site, id, name, usage, usage.equals("belmDoor") ? usage : "klineDoor",
                "[" + String.format(ENUM, "podPosition", "\"OPEN\",\"CLOSE\",\"LOCK\"") + "]", "[" + String.format(VAL, "podPosition", "\"" + position + "\"") + "]", 0);
    }

    public static HomeActivity home() {
        return start(HomeActivity.class, new Intent());
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Closes the screens a test opened, so that their subscriptions and connection end with it.
     */
    public static void closeScreens() {
        for (ActivityController<?> controller : started)
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        started.clear();
        idle();
        GatewayRig.forgetConnections();
    }

    /**
     * Rebuilds a started screen from its saved state, as a rotation or a process restore does.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : started)
            if (controller.get() == activity) {
                controller.recreate();
                idle();
                return (T) controller.get();
            }
        throw new IllegalArgumentException("not started here");
    }

    /**
     * The gateway answers 200 to a setDevicesData call the app made, as the connection reports it.
     */
    public static void acknowledge(String sentCall) {
        String[] args = sentCall.substring(sentCall.indexOf('[') + 1).split(", ");
        gateway[0].onRequestSuccess(args[0], args[1], "/devices/" + args[2] + "/endpoints/" + args[3] + "/data", 200, "");
    }

    /**
     * The gateway answers a call the app made (mac and request id first) with this code and
     * content: a success below 300, an error otherwise.
     */
    public static void answer(String sentCall, String uri, int code, String content) {
        String[] args = sentCall.substring(sentCall.indexOf('[') + 1, sentCall.lastIndexOf(']')).split(", ");
        if (code < 300)
            gateway[0].onRequestSuccess(args[0], args[1], uri, code, content);
        else
            gateway[0].onRequestError(args[0], args[1], uri, code, content);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Runs the main looper until the condition holds (observers deliver from a background thread).
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    public static Fragment current(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Home tile named by the given string resource, or null.
     */
    public static View tile(HomeActivity home, int nameId) {
        String name = home.getString(nameId).toUpperCase();
        ViewGroup grid = home.findViewById(R.id.viewpager);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString()))
                return grid.getChildAt(i);
        return null;
    }

    /**
     * Swipes the home grid to the tile's page and taps the tile.
     */
    public static Fragment tapTile(HomeActivity home, int nameId) {
        View grid = home.findViewById(R.id.viewpager);
        View tile = tile(home, nameId);
        while (tile.getLeft() - grid.getScrollX() >= grid.getWidth()) {
            touch(grid, MotionEvent.ACTION_DOWN, grid.getWidth() - 10, 20);
            touch(grid, MotionEvent.ACTION_MOVE, grid.getWidth() / 2f, 20);
            touch(grid, MotionEvent.ACTION_MOVE, 10, 20);
            touch(grid, MotionEvent.ACTION_UP, 10, 20);
        }
        float x = tile.getLeft() - grid.getScrollX() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        idle();
        return current(home);
    }

    /**
     * Clicks a row of the family list and returns the control screen it opens.
     */
    public static Fragment openRow(HomeActivity home, int row) {
        ListView list = current(home).getView().findViewById(R.id.list_view);
        list.getChildAt(row).performClick();
        idle();
        return current(home);
    }

    /**
     * Drags the finger upward over a control view, from its middle to its top.
     */
    public static void dragUp(View control) {
        float x = control.getWidth() / 2f, y = control.getHeight() / 2f;
        touch(control, MotionEvent.ACTION_DOWN, x, y);
        touch(control, MotionEvent.ACTION_MOVE, x, y - 40);
        touch(control, MotionEvent.ACTION_MOVE, x, 0);
        touch(control, MotionEvent.ACTION_UP, x, 0);
        idle();
    }

    /**
     * A list gauge already laid out, as an updated row is, asks to be redrawn for a value set then
     * and draws it. Needs native graphics.
     */
    public static void showsAValueSetOnceLaidOut(View gauge, Runnable setValue) {
        int size = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        gauge.measure(size, size);
        gauge.layout(0, 0, 200, 200);
        Bitmap before = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), after = before.copy(Bitmap.Config.ARGB_8888, true);
        gauge.draw(new Canvas(before));
        shadowOf(gauge).clearWasInvalidated();
        setValue.run();
        assertTrue(shadowOf(gauge).wasInvalidated());
        gauge.draw(new Canvas(after));
        assertFalse(before.sameAs(after));
    }

    public static String lastSent(String method) {
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).startsWith(method + " "))
                return sent.get(i);
        return null;
    }

    /**
     * AppUtils keeps the first phone/tablet answer for the whole process; tests of both kinds
     * share one process, so the cache is cleared around them.
     */
    public static void resetTabletCache() throws Exception {
        Field done = AppUtils.class.getDeclaredField("_isOnTabletAlreadyDone");
        done.setAccessible(true);
        done.set(null, false);
    }
}
