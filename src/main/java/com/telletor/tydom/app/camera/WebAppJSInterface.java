/*
 * Connects the page loaded in the fragment's WebView with WebAppFragment in both directions. Page
 * script calls the @JavascriptInterface methods, and each one passes its argument to the fragment
 * method of the same name and returns that result unchanged. The WebView runs these calls on its
 * own background thread, not the main thread. The send* methods go the other way: they build a
 * script call and load it as a javascript: URL into the same WebView. The fragment reference is
 * the only state kept.
 */
package com.telletor.tydom.app.camera;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The bridge the web page reaches under the name "Tydom": its calls are forwarded to the
 * fragment's WebAppInterface operations, and the send* methods call the page's functions.
 */
public class WebAppJSInterface {

    /**
     * Button labels for sendPressedButton; ARG_BACK, for example, becomes the script call
     * onPressedButton('BACK').
     */
    public static final String ARG_BACK = "BACK";
    public static final String ARG_CONFIRM = "CONFIRM";
    public static final String ARG_NEXT = "NEXT";
    public static final String ARG_HELP = "HELP";
    public static final String ARG_SETTINGS = "SETTINGS";
    public static final String ARG_PROFIL = "PROFIL";

    protected WebAppFragment webAppFragment;

    /**
     * Only the fragment is kept; the context and activity arguments are not stored.
     */
    WebAppJSInterface(Context mContext, Activity mActivity, WebAppFragment webAppFragment) {
        this.webAppFragment = webAppFragment;
    }

    /**
     * Called on the main thread (toolbar clicks, page finished, view destroyed).
     */
    private void callJavaScript(String call) {
        // The javascript: scheme makes loadUrl run the text as script in the page that is already
        // loaded, without navigating, and no result comes back.
        webAppFragment.getWebView().loadUrl("javascript:" + call);
    }

    public void sendPressedButton(String button) {
        // The label is placed between single quotes as it is, with no escaping, so callers pass
        // plain words such as the ARG_ constants.
        callJavaScript("onPressedButton('" + button + "')");
    }

    public void sendOnClose() {
        callJavaScript("onClose()");
    }

    public void sendOnTydomReady() {
        callJavaScript("onTydomReady()");
    }

    @JavascriptInterface
    public void setVisibilityNextButton(boolean visible) {
        webAppFragment.setVisibilityNextButton(visible);
    }

    @JavascriptInterface
    public void setVisibilityPreviousButton(boolean visible) {
        webAppFragment.setVisibilityPreviousButton(visible);
    }

    @JavascriptInterface
    public void setVisibilityConfirmButton(boolean visible) {
        webAppFragment.setVisibilityConfirmButton(visible);
    }

    @JavascriptInterface
    public void setVisibilityHelpButton(boolean visible) {
        webAppFragment.setVisibilityHelpButton(visible);
    }

    @JavascriptInterface
    public void setVisibilitySettingsButton(boolean visible) {
        webAppFragment.setVisibilitySettingsButton(visible);
    }

    @JavascriptInterface
    public void setVisibilityProfilButton(boolean visible) {
        webAppFragment.setVisibilityProfilButton(visible);
    }

    @JavascriptInterface
    public void enableOrientationChange(boolean enable) {
        webAppFragment.enableOrientationChange(enable);
    }

    @JavascriptInterface
    public void setFullScreen(boolean fullScreen) {
        webAppFragment.setFullScreen(fullScreen);
    }

    @JavascriptInterface
    public void setPageTitle(String title) {
        // The page supplies the title text and it is passed to the fragment unchanged; this class
        // does not trim it or check it for null.
        webAppFragment.setPageTitle(title);
    }

    @JavascriptInterface
    public void setIsFirstPage(boolean isFirstPage) {
        webAppFragment.setIsFirstPage(isFirstPage);
    }

    @JavascriptInterface
    public String getTydomId() {
        return webAppFragment.getTydomId();
    }

    @JavascriptInterface
    public String getOS() {
        return webAppFragment.getOS();
    }

    @JavascriptInterface
    public String getOSVersion() {
        return webAppFragment.getOSVersion();
    }

    @JavascriptInterface
    public String getCountry() {
        return webAppFragment.getCountry();
    }

    @JavascriptInterface
    public String getTimeZone() {
        return webAppFragment.getTimeZone();
    }

    @JavascriptInterface
    public boolean isPlayerNatif() {
        return webAppFragment.isPlayerNatif();
    }

    @JavascriptInterface
    public String getOSApi() {
        return webAppFragment.getOSApi();
    }

    @JavascriptInterface
    public String getDevice() {
        return webAppFragment.getDevice();
    }

    @JavascriptInterface
    public boolean isLocal() {
        return webAppFragment.isLocal();
    }
}
