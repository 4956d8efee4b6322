/*
 * Robolectric tests of the camera screens reached from the home tile. The web-app screen talks to
 * its page both ways: calls the page makes on the bridge object update the toolbar, and toolbar
 * buttons answer by loading javascript: URLs, which the shadow WebView records as the last loaded
 * URL. One test checks that a stream link opens a media player on the player screen. Two others
 * check that the page's button survives a trip to the background and that a page call arriving as
 * the user leaves shows nothing. Each test creates its site through HomeTiles before opening the
 * home screen.
 */
package com.telletor.tydom.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.camera.TycamAccessExoPlayerFragment;
import com.telletor.tydom.app.camera.TycamAccessNativePlayerFragment;
import com.telletor.tydom.app.camera.WebAppJSInterface;
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.contract.managers.impl.ConnectionManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.home.DeviceFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The camera tile opens the camera web app, whose bridge "Tydom" drives the screen. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

    @Test
    public void cameraTileLoadsWebAppAndPageDrivesToolbar() {
        HomeTiles.createSite();
        // As SplashActivity does, the catalog is built from the application context.
        Catalog.getInstance(RuntimeEnvironment.getApplication(), false).parse(RuntimeEnvironment.getApplication(), false);
        HomeActivity home = HomeTiles.openHome();
        // The camera tile only exists once the catalog has been parsed.
        assertNotNull(DeviceFixture.tile(home, R.string.CG_DD_USAGE_CAMERA));
        DeviceFixture.tapTile(home, R.string.CG_DD_USAGE_CAMERA);

        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // At the API level Robolectric runs, the camera tile gives the native-player screen.
        assertTrue(screen instanceof TycamAccessNativePlayerFragment);
        WebView webView = screen.getView().findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        // The web app's address is ciphered (R.string values) and stays hidden: the page "loads".
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        // Once the page has finished loading, the screen calls the page's ready function.
        assertEquals("javascript:onTydomReady()", web.getLastLoadedUrl());

        WebAppJSInterface bridge = (WebAppJSInterface) web.getJavascriptInterface("Tydom");
        // The bridge hands the page the site address created by HomeTiles.
        assertEquals(HomeTiles.ADDRESS, bridge.getTydomId());
        bridge.setPageTitle("Entrance");
        bridge.setVisibilitySettingsButton(true);
        // Lets any UI work the bridge calls posted run before the toolbar is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Entrance", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        View action = home.findViewById(R.id.toolbar_camera_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        // The toolbar action is passed back to the page as the SETTINGS button rather than handled
        // natively.
        assertEquals("javascript:onPressedButton('SETTINGS')", web.getLastLoadedUrl());
        // Back on an inner page of the web app goes back in the page, not out of the screen.
        bridge.setIsFirstPage(false);
        home.findViewById(R.id.toolbar_icon_left).performClick();
        assertEquals("javascript:onPressedButton('BACK')", web.getLastLoadedUrl());
        // The screen stays up; only the page was asked to go back.
        assertTrue(screen.isVisible());
    }

    @Test
    public void streamLinkStartsNativePlayerOnItsAddress() {
        // WebAppFragment.getInstance() gives this player screen below API 17 (Robolectric runs 35).
        String stream = "rtsp://127.0.0.1:8554/cam1";
        // Registers 60000 ms of media for the stream address; ShadowMediaPlayer refuses a data
        // source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of whichever player the screen creates, so its source and state can
        // be checked.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        HomeTiles.createSite();
        HomeActivity home = HomeTiles.openHome();
        TycamAccessExoPlayerFragment screen = new TycamAccessExoPlayerFragment();
        home.startFragment(screen, false, true);
        ShadowLooper.idleMainLooper();

        WebView webView = screen.getView().findViewById(R.id.webview);
        // Returning true means the screen handles the rtsp link itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, stream));
        ShadowLooper.idleMainLooper();

        assertEquals(DataSource.toDataSource(stream), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // The player's wrapper view is found by its tag, and it shows once playback has started.
        assertEquals(View.VISIBLE, screen.getView().findViewWithTag("videoPlayerWrapper1").getVisibility());
    }

    @Test
    public void pageActionButtonComesBackWhenTheAppReturnsFromBackground() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        HomeTiles.createSite();
        // A connection is created for the selected site, and the controller is kept so the
        // lifecycle can be driven below.
        new ConnectionManager(resolver).createConnection(new SiteManager(resolver).getSelectedSite().site()._id(), "pwd");
        Catalog.getInstance(RuntimeEnvironment.getApplication(), false).parse(RuntimeEnvironment.getApplication(), false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        DeviceFixture.idle();
        WebView webView = DeviceFixture.tapTile(home, R.string.CG_DD_USAGE_CAMERA).getView().findViewById(R.id.webview);
        ((WebAppJSInterface) shadowOf(webView).getJavascriptInterface("Tydom")).setVisibilitySettingsButton(true);
        ShadowLooper.idleMainLooper();

        // The user leaves the app and comes back to the same page: its button is there again.
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        View action = home.findViewById(R.id.toolbar_camera_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        assertEquals("javascript:onPressedButton('SETTINGS')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageMessageSentAsTheUserLeavesTheCameraIsDropped() {
        HomeTiles.createSite();
        Catalog.getInstance(RuntimeEnvironment.getApplication(), false).parse(RuntimeEnvironment.getApplication(), false);
        HomeActivity home = HomeTiles.openHome();
        WebView webView = DeviceFixture.tapTile(home, R.string.CG_DD_USAGE_CAMERA).getView().findViewById(R.id.webview);
        WebAppJSInterface bridge = (WebAppJSInterface) shadowOf(webView).getJavascriptInterface("Tydom");

        // Back is pressed, and the page asks for its button before the screen has gone: the
        // request is dropped with the screen, so no camera button shows over the home screen.
        home.onBackPressed();
        // The bridge call arrives after back was pressed but before the screen is gone.
        bridge.setVisibilitySettingsButton(true);
        ShadowLooper.idleMainLooper();
        // GONE, not only invisible: the request was dropped with the screen.
        assertEquals(View.GONE, home.findViewById(R.id.toolbar_camera_action).getVisibility());
    }
}
