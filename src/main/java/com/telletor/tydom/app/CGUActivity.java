/*
 * Shows the terms of use in a WebView and returns the user's accept or refuse choice to the
 * activity that started it. appLaunched decides from the stored accepted version and two string
 * resources whether the screen is needed and, if so, starts it for a result. The HTML is taken
 * from a language-specific asset folder when one exists, otherwise from the default asset.
 */
package com.telletor.tydom.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CGUActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Used both as the request code in appLaunched and as the result code in onClick.
     */
    public static final int CGU_INTENT = 59;
    private static final String CGU_FILENAME = "cgu.html";
    private Logger log = LoggerFactory.getLogger(CGUActivity.class);
    private WebView mWebView;
    private Button bValid;
    private Button bCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cgu_activity);

        mWebView = (WebView) findViewById(R.id.webview);
        bValid = (Button) findViewById(R.id.bValid);
        bCancel = (Button) findViewById(R.id.bCancel);
        // Fully transparent, so the layout's background shows behind the HTML.
        mWebView.setBackgroundColor(0x00000000);
        bValid.setText(R.string.COMMON_ACCEPT);
        bCancel.setText(R.string.COMMON_REFUS);
        bValid.setOnClickListener(this);
        bCancel.setOnClickListener(this);
        String storedLanguage = Locale.getDefault().getLanguage().toLowerCase();
        List<String> htmlFiles = null;
        try {
            // If the asset listing throws, htmlFiles stays null and the default file is loaded.
            htmlFiles = Arrays.asList(getAssets().list("html"));
        } catch (IOException exception) {
            // Can't find list of files
        }

        String file;
        // For example, with language "fr" the code looks for a folder "html-fr" under assets/html
        // and loads its cgu.html; without that folder it loads assets/html/cgu.html.
        if (htmlFiles != null && htmlFiles.contains("html-" + storedLanguage)) {
            file = "file:///android_asset/html/html-" + storedLanguage + "/" + CGU_FILENAME;
        } else {
            file = "file:///android_asset/html/" + CGU_FILENAME;
        }
        mWebView.loadUrl(file);

    }

    public static boolean appLaunched(Activity activity) {

        // The newer preference is read first. When it is empty, the legacy "CGUVersion" entry from
        // the old shared preferences file is used instead.
        String cguVersionApp = PreferenceConnector.readString(activity.getApplicationContext(), "PREF_CGU_VERSION", "");
        if (TextUtils.isEmpty(cguVersionApp)) {
            SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("SharedPreferencesItydom", Context.MODE_PRIVATE);
            cguVersionApp = settings.getString(
                    "CGUVersion", "");
        }

        // The screen is skipped only when test mode is the string "false" and the stored version
        // equals the current CGU_VERSION. Any other case starts it.
        if (activity.getResources().getString(R.string.CGU_TEST_MODE).equals("false") &&
                activity.getResources().getString(R.string.CGU_VERSION).equals(cguVersionApp)) {
            return false;
        } else {
            activity.startActivityForResult(new Intent(activity, CGUActivity.class), CGU_INTENT);
        }
        // True means the terms screen was started and its result is still to come.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        Intent resultIntent = new Intent();
        // RESULT is true only for the accept button; the cancel button gives false.
        resultIntent.putExtra("RESULT", v.getId() == bValid.getId());
        // The result code is CGU_INTENT rather than RESULT_OK, so the caller has to check for 59
        // together with the RESULT extra.
        setResult(CGU_INTENT, resultIntent);
        finish();
    }
}
