package com.telletor.tydom.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.widget.EditText;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.core.controller.ConnectionServiceController;
import com.telletor.tydom.core.service.connection.ConnectionService;
import com.telletor.tydom.core.service.synchro.TydomSynchroService;

import gateway.GatewayStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Joins the app to the gateway stand-in on a free loopback address (the phone on 127.0.0.1 as the
 * Wi-Fi values local discovery reads, the two services bound) and logs in through the login
 * screen the app opens, as the user does.
 */
public final class GatewayLink {

    private GatewayLink() {
    }

    /** A site identifier no other stand-in on this machine answers to. */
    public static String identifier() {
        return String.format("%06X", new java.util.Random().nextInt(0x1000000));
    }

    public static GatewayStandIn start(String identifier, String password) throws Exception {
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
        Application app = RuntimeEnvironment.getApplication();
        forgetConnections();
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
        return gateway;
    }

    /**
     * One JVM runs every test: empty the app's process-wide list of connection helpers, as a new
     * process has it, so that no later test reaches this one's services.
     */
    public static void forgetConnections() throws Exception {
        Field helpers = ConnectionServiceController.class.getDeclaredField("_helperList");
        helpers.setAccessible(true);
        ((List<?>) helpers.get(null)).clear();
    }

    public static void stop(GatewayStandIn gateway) throws Exception {
        gateway.stop();
        forgetConnections();
    }

    private static void bind(Application app, Class<?> type, android.app.Service service) {
        Intent intent = new Intent(app, type);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    /** Types the password on the login screen, taps connect and waits until Home is opened. */
    public static boolean login(Intent loginIntent, String password) throws Exception {
        final ConnectTydomActivity activity = Robolectric.buildActivity(ConnectTydomActivity.class, loginIntent).setup().get();
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.login_connexion_button).performClick();
        return waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith(".HomeActivity");
        }, 30000);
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
