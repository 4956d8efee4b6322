/*
 * Loads the camera web application into the inherited WebView and handles that page's callbacks.
 * connexion() reads the TYCAM_MODE string resource and picks a builder that joins a server URL and
 * a folder resource with a slash, most of them passed through
 * SecureStorageManager.getInternalDataCleared, then hands the result to connect(). connect() shows
 * the progress bar and loads the page with an Accept-Language header. pageFinished hides the bar,
 * and receivedError stops loading and shows a failure dialog. tel: links become a dial intent, and
 * numberToCall keeps the link for the fallback dialog.
 */
package com.telletor.tydom.app.camera;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.authdd.secure.SecureStorageManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TycamAccessPlayerFragment extends WebAppFragment {

    private final static int URL_SERVER_PREPROD = R.string.URL_TYCAM_SERVER_PREPROD;
    private final static int URL_SERVER_PROD = R.string.URL_TYCAM_SERVER_PROD;
    private final static int URL_SERVER_DEMO = R.string.URL_TYCAM_SERVER_DEMO;

    private final static int FOLDER_SERVER_TABLETTE_DEMO = R.string.TYCAM_FOLDER_SERVER_TABLETTE_DEMO;
    private final static int FOLDER_SERVER_SMARTPHONE_DEMO = R.string.TYCAM_FOLDER_SERVER_SMARTPHONE_DEMO;
    private final static int FOLDER_SERVER = R.string.TYCAM_FOLDER_SERVER;

    private final static int FOLDER_SERVER_V1 = R.string.TYCAM_FOLDER_SERVER_V1;
    private final static int FOLDER_SERVER_V1_DEV = R.string.TYCAM_FOLDER_SERVER_V1_DEV;

    /**
     * Holds the last tel: link that was intercepted. It starts as the bare prefix, which strips to
     * an empty string, so the fallback dialog uses its generic text until a link is caught.
     */
    private String numberToCall = "tel:";
    private final Logger _log = LoggerFactory.getLogger(TycamAccessPlayerFragment.class);

    /**
     * Every builder ends here, so the progress bar is shown before each load and hidden only by
     * pageFinished.
     */
    protected void connect(String url) {
        displayProgressBar();
        // Clearing the cache, disk files included, means each connection fetches the web app again
        // instead of reusing stale content.
        webView.clearCache(true);
        _log.debug("Tycam URL {}", url.toString());
        webView.loadUrl(url, getHeader());
    }

    /**
     * Builds the single header sent with the first load, using only the language part of the
     * default locale.
     */
    private Map<String, String> getHeader() {
        String languageCode = Locale.getDefault().toString();
        try {
            // For example, "fr_FR" gives "fr". A locale string shorter than two characters throws,
            // and the catch below falls back to "en".
            languageCode = languageCode.substring(0, 2);
        } catch (Exception e) {
            languageCode = "en";
        }
        Map<String, String> _headers = new HashMap<String, String>();
        _headers.put("Accept-Language", languageCode);

        return _headers;
    }

    /**
     * Preprod host with the standard folder. The stored values are cleared through
     * SecureStorageManager before they are joined.
     */
    private void preprodConnexion() {
        StringBuffer url = new StringBuffer();
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(URL_SERVER_PREPROD)));
        url.append("/");
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(FOLDER_SERVER)));
        connect(url.toString());
    }

    private void prodConnexion() {
        StringBuffer url = new StringBuffer();
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(URL_SERVER_PROD)));
        url.append("/");
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(FOLDER_SERVER)));
        connect(url.toString());
    }

    /**
     * Uses the preprod host together with the V1 dev folder, not a separate dev host.
     */
    private void devConnexion() {
        StringBuffer url = new StringBuffer();
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(URL_SERVER_PREPROD)));
        url.append("/");
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(FOLDER_SERVER_V1_DEV)));
        connect(url.toString());
    }

    private void preprodDevConnexion() {
        StringBuffer url = new StringBuffer();
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(URL_SERVER_PREPROD)));
        url.append("/");
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(FOLDER_SERVER)));
        connect(url.toString());
    }

    private void preprodConnexionV1() {
        StringBuffer url = new StringBuffer();
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(URL_SERVER_PREPROD)));
        url.append("/");
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(FOLDER_SERVER_V1)));
        connect(url.toString());
    }

    private void prodConnexionV1() {
        StringBuffer url = new StringBuffer();
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(URL_SERVER_PROD)));
        url.append("/");
        url.append(SecureStorageManager.getInternalDataCleared(getResources().getString(FOLDER_SERVER_V1)));
        connect(url.toString());
    }

    /**
     * Enables autoplay and window hardware acceleration again before building the URL. Unlike the
     * other builders, it reads the demo host and folders as plain resource strings.
     */
    private void demoConnexion() {
        setMediaPlaybackRequiresUserGesture();
        setHardwareAcceleration();
        StringBuffer url = new StringBuffer();
        url.append(getResources().getString(URL_SERVER_DEMO));
        url.append("/");
        // Tablets and smartphones load different demo folders under the same demo host.
        if (AppUtils.isOnTablet(getContext()))
            url.append(getResources().getString(FOLDER_SERVER_TABLETTE_DEMO));
        else
            url.append(getResources().getString(FOLDER_SERVER_SMARTPHONE_DEMO));
        connect(url.toString());
    }

    @Override
    protected void connexion() {

        String mode = getResources().getString(R.string.TYCAM_MODE);

        // Matching is exact and case-sensitive. Any value not listed loads nothing, and the
        // progress bar is never shown.
        if (mode.equals("dev")) {
            devConnexion();
        } else if (mode.equals("preprod")) {
            preprodConnexion();
        } else if (mode.equals("preprodV1")) {
            preprodConnexionV1();
        } else if (mode.equals("prodV1")) {
            prodConnexionV1();
        } else if (mode.equals("prod")) {
            prodConnexion();
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setMediaPlaybackRequiresUserGesture() {
        // Lets the page start video without a user tap. The check keeps the call to API 17 and
        // above, where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

    }

    private void setHardwareAcceleration() {

        // Strictly greater than JELLY_BEAN, so this applies from API 17. The flag is set on the
        // whole hosting activity window, not only on the WebView.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    public void onValueChanged(double newValue) {

    }

    @Override
    public void sendSetpointValueRequest(double value) {

    }

    @Override
    public void pageFinished(WebView view, String url) {
        super.pageFinished(view, url);
        // The bar is dismissed after the parent's handling, once per finished page.
        dismissProgressBar();
    }

    @Override
    public WebAppJSInterface getJSInterface() {
        // A new bridge object is created on each call, tied to this fragment, so page calls reach
        // the callback methods below.
        return new WebAPPJSTycamInterface(getContext(), getActivity(), this);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initView() {
        webView.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP sub-resources, such as media,
            // that would otherwise be blocked. It is only available from Lollipop.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setMediaPlaybackRequiresUserGesture();
        setHardwareAcceleration();
        enableLocalStorage();
    }

    @Override
    public void destroyView() {
        setFullScreen(false);
    }

    @Override
    public boolean onShouldOverrideUrlLoading(WebView view, String url) {
        // Returning true for tel: links stops the WebView from trying to load them. Any other
        // scheme returns false and loads normally.
        if (url.startsWith("tel:")) {
            // Saved before dialing so that displayNoCallAlertView can quote the number if no
            // dialer handles the intent.
            numberToCall = url;
            try {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
                displayNoCallAlertView();
            }
            return true;
        }
        return false;
    }

    @Override
    public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Loading is stopped before the dialog so the failed page does not keep loading behind it.
        webView.stopLoading();
        alert();
    }

    @Override
    public void receivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    protected void alert() {

        FragmentActivity activity = getActivity();
        // getActivity() is null once the fragment is detached. The dialog is skipped then instead
        // of building one without a context.
        if (activity != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(getResources().getString(R.string.TYCAM_ECHEC_CONNEXION));

            alertDialogBuilder.setNeutralButton(getResources().getString(R.string.COMMON_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialogBuilder.show();
        }
    }

    /* Callback from Web APP to app */
    public void onVideoResizeTopWidthHeight(int left, int top, int width, int height) {

    }

    public void onVideoWallResizeLeftTopWidthHeight(int left, int top, int width, int height, int index) {

    }

    public String getApiKey() {
        // Returns the API key resource after it is cleared through SecureStorageManager. The
        // JavaScript bridge passes this value back to the page.
        return SecureStorageManager.getInternalDataCleared(getContext().getString(R.string.TYCAM_API_KEY));
    }

    private void displayNoCallAlertView() {
        if (getActivity() == null) {
            return;
        }
        Resources resources = getActivity().getResources();
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());

        String firstbox;
        // Removes every "tel:" occurrence, so "tel:0123456789" gives "0123456789".
        String number = numberToCall.replace("tel:", "");
        // Only a ten-digit, digits-only number is quoted. For example, "0123456789" is shown, but
        // "+33123456789" fails on the '+' and gets the generic message.
        if (number.length() == 10 && TextUtils.isDigitsOnly(number)) {
            firstbox = resources.getString(R.string.ALERT_TYCAM_NO_CALL_WITH_NUMBER_ANDROID_TEXT, number);
        } else {
            firstbox = resources.getString(R.string.ALERT_TYCAM_NO_CALL_ANDROID_TEXT);
        }
        alertBox.setMessage(firstbox);
        alertBox.setNeutralButton(resources.getString(R.string.COMMON_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertBox.create();
        alert.show();
    }
}
