/*
 * Static helpers shared by the settings tests. site() seeds a site through SiteManager. open()
 * builds a SettingsActivity from a reorder-to-front intent and drains the main looper. tap, row
 * and dialog find a view by its shown text or id, click it and idle, so each next step sees the
 * result. row() searches the visible view tree and scrolls through each visible RecyclerView to
 * reach rows that are not bound yet. connect() links a site to a gateway through GatewayRig.
 */
package com.telletor.tydom.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.site.GatewayRig;

import gateway.GatewayStandIn;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings reached as the hamburger opens it, on a site seeded through the provider. */
public final class SettingsRig {

    /**
     * Address and password given to every site seeded by site().
     */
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
        // GatewayRig.forgetConnections runs before each site is created, so connection state kept
        // by GatewayRig from an earlier test is reset first.
        GatewayRig.forgetConnections();
        return new SiteManager(context().getContentResolver()).createSite(address, 0, PASSWORD, "Home", true, 0d, 0d, true, true).site();
    }

    static SettingsActivity open() {
        Intent intent = new Intent().setClass(context(), SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // posted fragment transactions run.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs main-looper tasks due within the next second of clock time, so posts delayed by up
        // to one second also execute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(View view) {
        // performClick returns false when the view has no click listener, so tapping a view that
        // is not clickable fails the test.
        assertTrue(view.performClick());
        idle();
    }

    public static void tap(SettingsActivity activity, int text) {
        tap(row(activity, activity.getString(text)));
    }

    static void tap(SettingsActivity activity, String text) {
        tap(row(activity, text));
    }

    /** Taps a button of the dialog on top: dialog_positif_button, dialog_negatif_button or dialog_neutral_button. */
    static void dialog(int button) {
        // Uses the most recently shown dialog, so call this only after the tap that opens the
        // dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(button));
    }

    static Fragment shown(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The row of a shown list (or the cell) that displays this text. */
    public static View row(SettingsActivity activity, String text) {
        // The first pass searches only rows already laid out. For each visible RecyclerView, the
        // list is then scrolled to every position and laid out again at its current size, so rows
        // off screen get bound and searched. The found == null check stops scrolling at the first
        // match; for example, a 12-row list showing 5 rows is scrolled through positions 0 to 11
        // until the text appears.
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
        // Throwing AssertionError makes a missing row fail the test the same way an assert does.
        if (found == null) throw new AssertionError("no row " + text);
        return found;
    }

    private static void lists(View view, java.util.List<RecyclerView> lists) {
        // Hidden subtrees are skipped, and recursion stops at the first RecyclerView, so lists
        // nested inside a list are not collected.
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
            // A ViewGroup counts only when it is a direct child of a RecyclerView (a list row) or
            // has a click listener (a cell). The first such group in depth-first order whose
            // subtree holds the text is returned, so an outer row wins over an inner cell, and a
            // bare TextView is never returned.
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
        // Requires exact equality of the whole text, so "2" does not match "12"; visibility is not
        // checked here.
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
        // The gateway is started before loopback and the connection are set up. If connecting
        // fails an assertion, the gateway is stopped before the error is rethrown, so it is not
        // left running.
        GatewayStandIn gateway = GatewayRig.gateway(site.address(), PASSWORD);
        GatewayRig.loopback();
        try {
            GatewayRig.connect(site._id(), PASSWORD);
        } catch (AssertionError e) {
            gateway.stop();
            throw e;
        }
        return gateway;
    }
}
