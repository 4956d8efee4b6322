package com.telletor.tydom.site;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.core.controller.ConnectionServiceController;
import com.telletor.tydom.core.provider.TydomContentProvider;
import com.telletor.tydom.core.service.connection.ConnectionService;
import com.telletor.tydom.core.service.synchro.TydomSynchroService;

import gateway.GatewayStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Joins the app to the gateway stand-in under Robolectric: the Wi-Fi values local discovery reads
 * (the phone's address on loopback), the app's two services bound, and a wait that runs the main
 * looper with the fake clock kept level with real time; or a login through the login screen the app opens.
 */
public final class GatewayRig {

    private GatewayRig() {
    }

    /** A site identifier no other stand-in on this machine answers to. */
    public static String identifier() {
        return String.format("%06X", new java.util.Random().nextInt(0x1000000));
    }

    /** A stand-in started from a state file written here, as a run writes it, on a free loopback address. */
    public static GatewayStandIn gateway(String identifier, String password) throws Exception {
        Properties p = new Properties();
        p.setProperty("identifier", identifier);
        p.setProperty("password", password);
        p.setProperty("host", "auto");
        File file = File.createTempFile("gateway", ".properties");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        }
        GatewayStandIn gateway = new GatewayStandIn(file);
        gateway.start();
        return gateway;
    }

    /** A stand-in as {@link #gateway} with the phone on loopback, for a fresh process's connection helpers. */
    public static GatewayStandIn start(String identifier, String password) throws Exception {
        GatewayStandIn gateway = gateway(identifier, password);
        forgetConnections();
        loopback();
        return gateway;
    }

    public static void stop(GatewayStandIn gateway) throws Exception {
        gateway.stop();
        forgetConnections();
    }

    /** The provider (which the platform creates before the app, Robolectric on demand), then {@link #loopback}. */
    public static void phoneOnLoopback() throws Exception {
        forgetConnections();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TydomContentProvider.class, app.getString(R.string.provider_authority));
        loopback();
    }

    /**
     * One JVM runs every test: empty the app's process-wide list of connection helpers, as a new
     * process has it (Robolectric resets only the platform's statics).
     */
    public static void forgetConnections() {
        try {
            Field helpers = ConnectionServiceController.class.getDeclaredField("_helperList");
            helpers.setAccessible(true);
            ((List<?>) helpers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Wi-Fi on with the phone at 127.0.0.1, and the services the app binds to for a connection. */
    public static void loopback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        info.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        bind(app, ConnectionService.class, Robolectric.buildService(ConnectionService.class).create().get());
        bind(app, TydomSynchroService.class, Robolectric.buildService(TydomSynchroService.class).create().get());
    }

    private static void bind(Application app, Class<?> type, android.app.Service service) {
        Intent intent = new Intent(app, type);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    /** Connects the way the app does for a site with a known password (SplashActivity, site switch). */
    public static void connect(long siteId, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SiteViewModel site = new SiteViewModel(app, siteId);
        site.setPassword(password);
        final ConnectionViewModel connection = new ConnectionViewModel(app);
        connection.connect(app, site);
        if (!waitFor(() -> connection.getState() == 2, 60000)) throw new AssertionError("not connected " + connection.getState());
    }

    /** Types the password on the login screen, taps connect and waits until Home is opened. */
    public static boolean login(Intent loginIntent, String password) throws Exception {
        final ConnectTydomActivity activity = Robolectric.buildActivity(ConnectTydomActivity.class, loginIntent).setup().get();
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.login_connexion_button).performClick();
        return waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith(".HomeActivity");
        }, 60000);
    }

    /** Lets app time pass in 5 s steps, with real time in between for the gateway's answers. */
    public static void idle(int seconds) throws Exception {
        for (int s = 0; s < seconds; s += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> false, 100);
        }
    }

    /** Runs the main looper until the condition holds, at most timeoutMs of real time. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long start = System.nanoTime(), last = start;
        while (!condition.call()) {
            if (System.nanoTime() - start > timeoutMs * 1000000L) return false;
            Thread.sleep(10);
            long now = System.nanoTime();
            ShadowLooper.idleMainLooper((now - last) / 1000000L, TimeUnit.MILLISECONDS);
            last = now;
        }
        return true;
    }
}
