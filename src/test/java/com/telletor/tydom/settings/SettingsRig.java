package com.telletor.tydom.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.core.controller.ConnectionServiceController;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.ConnectionService;
import com.telletor.tydom.core.service.synchro.TydomSynchroService;

import gateway.GatewayStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/** Settings reached as the hamburger opens it, on a site seeded through the provider. */
final class SettingsRig {

    static final String ID = "123ABC", PASSWORD = "secret12";

    private SettingsRig() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The selected site. */
    static Site site() {
        return site(ID);
    }

    static Site site(String address) {
        try { // one JVM runs every test: empty the process-wide connection helpers as a new process has them
            java.lang.reflect.Field helpers = ConnectionServiceController.class.getDeclaredField("_helperList");
            helpers.setAccessible(true);
            ((java.util.List<?>) helpers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return new SiteManager(context().getContentResolver()).createSite(address, 0, PASSWORD, "Home", true, 0d, 0d, true, true).site();
    }

    /** A site identifier no other stand-in on this machine answers to. */
    static String identifier() {
        return String.format("%06X", new java.util.Random().nextInt(0x1000000));
    }

    static SettingsActivity open() {
        Intent intent = new Intent().setClass(context(), SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(View view) {
        assertTrue(view.performClick());
        idle();
    }

    static void tap(SettingsActivity activity, int text) {
        tap(row(activity, activity.getString(text)));
    }

    static void tap(SettingsActivity activity, String text) {
        tap(row(activity, text));
    }

    /** Taps a button of the dialog on top: dialog_positif_button, dialog_negatif_button or dialog_neutral_button. */
    static void dialog(int button) {
        tap(ShadowDialog.getLatestDialog().findViewById(button));
    }

    static Fragment shown(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The row of a shown list (or the cell) that displays this text. */
    static View row(SettingsActivity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        java.util.List<RecyclerView> lists = new java.util.ArrayList<>();
        lists(activity.getWindow().getDecorView(), lists);
        for (RecyclerView list : lists) {
            for (int i = 0; found == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                found = find(list, text);
            }
        }
        if (found == null) throw new AssertionError("no row " + text);
        return found;
    }

    private static void lists(View view, java.util.List<RecyclerView> lists) {
        if (!view.isShown()) return;
        if (view instanceof RecyclerView) lists.add((RecyclerView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), lists);
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getParent() instanceof RecyclerView || group.hasOnClickListeners()) {
                if (contains(group, text)) return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The gateway stand-in for the site on a free loopback address, the phone's Wi-Fi on loopback, connected as the app connects. */
    static GatewayStandIn connect(Site site) throws Exception {
        Properties p = new Properties();
        p.setProperty("identifier", site.address());
        p.setProperty("password", PASSWORD);
        p.setProperty("host", "auto");
        File file = File.createTempFile("gateway", ".properties");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        }
        GatewayStandIn gateway = new GatewayStandIn(file);
        gateway.start();
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        info.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        bind(app, ConnectionService.class, Robolectric.buildService(ConnectionService.class).create().get());
        bind(app, TydomSynchroService.class, Robolectric.buildService(TydomSynchroService.class).create().get());
        SiteViewModel siteVM = new SiteViewModel(app, site._id());
        siteVM.setPassword(PASSWORD);
        final ConnectionViewModel connection = new ConnectionViewModel(app);
        connection.connect(app, siteVM);
        if (!waitFor(() -> connection.getState() == 2, 20000)) {
            gateway.stop();
            throw new AssertionError("not connected to the stand-in " + connection.getState() + " " + gateway.received().size() + " " + gateway.host());
        }
        return gateway;
    }

    private static void bind(Application app, Class<?> type, android.app.Service service) {
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
    }

    /** Runs the main looper until the condition holds, at most timeoutMs of real time. */
    static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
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
