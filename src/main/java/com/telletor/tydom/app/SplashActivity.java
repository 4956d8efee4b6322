/*
 * Shows the splash screen and then sends the user to a connection, first-site or migration and
 * sync flow. Setup is deferred to the first window focus, where view models are built, a site
 * named in a notification extra is selected, notifications are cleared and the connection view
 * model is subscribed. ManageSiteTask writes configuration through the content resolver and
 * migrates sites when none exist. It starts either at once or from onActivityResult after the CGU
 * screen is accepted. Its completion calls exitSplash, which either connects with the stored
 * password or opens the next screen after a one-second delay. Connection callbacks then start
 * migration and sync, or return to the connection screen with an error flag.
 */
package com.telletor.tydom.app;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.migration.Migration;
import com.telletor.tydom.app.migration.parsing.sharedpreferences.ParsingSystemPreferences;
import com.telletor.tydom.app.site.AddFirstSiteActivity;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.viewmodel.listener.IConnectionListener;
import com.telletor.tydom.app.viewmodel.listener.IMigAndSyncListener;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.hockeyapp.android.CrashManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements both listener interfaces so the connection view model and the migration and sync flow
 * of the base class report back to this screen.
 */
public class SplashActivity extends MigrationActivity implements IConnectionListener, IMigAndSyncListener {
    /** Default logger*/
    private final Logger log = LoggerFactory.getLogger(SplashActivity.class);
    /**
     * Milliseconds to wait before leaving the splash when no connection attempt is made.
     */
    private static final long SPLASH_TIME_OUT = 1000;
    private AppCompatImageView SplashIv;
    private AppCompatImageView SplashBigIv;
    private ConnectionViewModel _connectionVm;
    private SiteViewModel _siteVm;
    private FirebaseAnalytics mFirebaseAnalytics;

    private View _migrationView;
    /**
     * Set on the first focus gain so populateUI runs only once, although the window can gain focus
     * many times.
     */
    private boolean _uiPopulated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; views and view models are looked up later in populateUI.
        setContentView(R.layout.splash_activity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Setup runs only on the first focus gain.
        if (!hasFocus) {
            return;
        }
        if (!_uiPopulated) {
            _uiPopulated = true;
            populateUI();
        }
        // Reached only when focus is gained, because a loss of focus returns before the super
        // call.
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds the site and connection view models first, because the notification handling below
     * and the later connection calls use them.
     */
    private void populateUI() {
        SplashIv = (AppCompatImageView) findViewById(R.id.splash_iv);
        SplashBigIv = (AppCompatImageView) findViewById(R.id.splash_big_iv);

        _siteVm = new SiteViewModel(this);
        _connectionVm = new ConnectionViewModel(this);

        final Bundle extras = getIntent().getExtras();
        // The notification path is skipped when there are no extras or the site extra is missing
        // or empty.
        if (extras != null && extras.getString(NotificationUtils.SITE) != null && !extras.getString(NotificationUtils.SITE).isEmpty()) {
            String siteAddressLaunched = extras.getString(NotificationUtils.SITE);
            // Every occurrence of the prefix constant is removed so the value can be compared with
            // stored site addresses.
            if (siteAddressLaunched.contains(NotificationUtils.NOTIFICATION_MAC_ADDRESS_START_NUMBER))
                siteAddressLaunched = siteAddressLaunched.replace(NotificationUtils.NOTIFICATION_MAC_ADDRESS_START_NUMBER, "");

            log.debug("siteAddressLaunched : {}", siteAddressLaunched);
            SiteManager siteManager = new SiteManager(getContentResolver());
            List<Site.WithUser> sites = siteManager.getSites();
            for(Site.WithUser site : sites) {
                log.debug("site.site().address() : {}  / siteAddressLaunched : {}", site.site().address(), siteAddressLaunched);
                // Matching is exact and case-sensitive. The first equal address becomes the
                // selected site and initializes the site view model, and with no match the current
                // selection is kept.
                if(site.site().address().equals(siteAddressLaunched) ) {
                    siteManager.setSelectedSite(site.site().address(), true, site.site().user());
                    log.debug("setSelectedSite : {}", site.site().address());
                    _siteVm.initialize(this, site.site()._id());
                    break;
                }
            }
        }

        // dismiss other notification on open app
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only the one that launched it.
        nMgr.cancelAll();


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        _migrationView = findViewById(R.id.update_layout);

        // When appLaunched returns false the task starts here; otherwise this screen relies on a
        // CGU_INTENT result in onActivityResult to start it.
        if (!CGUActivity.appLaunched(this)) {
            new ManageSiteTask().execute();
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_splash_animation);
        // One Animation instance drives both images, so they fade together.
        SplashIv.startAnimation(animation);
        SplashBigIv.startAnimation(animation);

        logEventStart();
        resetInfoVerifications();

        // Register hockeyapp here
        if ("true".equals(getResources().getString(R.string.USE_HOCKEY_APP))) {
            CrashManager.register(this);
        }

        // onResume runs before the first focus gain, while _connectionVm is still null, so on
        // first launch this is the call that subscribes.
        _connectionVm.subscribe(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the CGU screen
        if (requestCode == CGUActivity.CGU_INTENT) {
            // A missing result intent or a missing RESULT extra counts as refusal, which finishes
            // the activity.
            boolean result = false;
            if (data != null) {
                if (data.getBooleanExtra("RESULT", false)) {
                    result = true;
                }
            }

            // If accepted, continue join site
            if (result) {
                // The accepted version is written to two places: PREF_CGU_VERSION through
                // PreferenceConnector, and CGUVersion in the SharedPreferencesItydom file, whose
                // write apply() commits asynchronously.
                final String cguCurrentVersion = getResources().getString(R.string.CGU_VERSION);
                PreferenceConnector.writeString(getApplicationContext(), "PREF_CGU_VERSION", cguCurrentVersion);
                getApplicationContext().getSharedPreferences("SharedPreferencesItydom", Context.MODE_PRIVATE).edit().putString("CGUVersion", cguCurrentVersion).apply();
                new ManageSiteTask().execute();

            } else {
                // Close the activity
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null until populateUI has run.
        if (_connectionVm != null) {
            _connectionVm.subscribe(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (_connectionVm != null) {
            // Unsubscribing while paused stops connection callbacks from reaching a hidden screen;
            // onResume subscribes again.
            _connectionVm.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // System.exit ends the whole process, not just this activity.
        finish();
        System.exit(0);
    }

    @Override
    public void onConnectionChange(int state, String message) {
        // 2: connected, 4: connection error
        if (state == TydomContract.TydomConnectionContract.STATE_CONNECTED) {
            // Starts the base-class migration and sync; progress arrives through onMigAndSyncStep
            // and the result through the success and failure callbacks.
            startMigAndSync(null);
        } else if (state == TydomContract.TydomConnectionContract.STATE_DISCONNECTED) {
            Intent nextIntent = new Intent(this, ConnectTydomActivity.class);
            nextIntent.putExtra("EXTRA_DISPLAY_CONNECTION_ERROR", true);
            // EXTRA_DISPLAY_CONNECTION_ERROR tells the connection screen that this attempt failed.
            startActivity(nextIntent, true);
        }
    }

    @Override
    public void onMigAndSyncSuccess() {
        // Only delegates to MigrationActivity, which handles the outcome.
        super.onMigAndSyncSuccess();
    }

    @Override
    public void onMigAndSyncFailure(int errorCode) {
        // Only delegates to MigrationActivity with the error code.
        super.onMigAndSyncFailure(errorCode);
    }

    @Override
    public void onMigAndSyncStep(int step) {
        // Only STEP1 makes the migration view visible; other steps leave it unchanged, and nothing
        // here hides it again.
        if (step == STEP1) {
            showMigrationView();
        }
    }

    /**
     * Runs from onPostExecute on the main thread. With sites and a non-empty stored password it
     * connects, and the result comes back through onConnectionChange; with sites but no password
     * it opens the connection screen; with no sites it opens first-site creation.
     */
    private void exitSplash() {
        if (_siteVm.getSites().size() > 0) {
            if (_siteVm.getPassword() != null && !_siteVm.getPassword().isEmpty()) {
                // The stored password passes through SecureStorageManager.getUserDataCleared
                // before it is put back on the view model for the connect call.
                _siteVm.setPassword(SecureStorageManager.getUserDataCleared(_siteVm.getPassword()));
                _connectionVm.connect(this, _siteVm);
            } else {
                // The Handler is created on the main thread here, so the delayed navigation runs
                // there after SPLASH_TIME_OUT.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, ConnectTydomActivity.class), true);
                    }
                }, SPLASH_TIME_OUT);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Go to first site creation
                    Intent intent = new Intent(SplashActivity.this, AddFirstSiteActivity.class);
                    // isFirstLaunch and backToConnectActivity tell AddFirstSiteActivity that it
                    // was opened from the splash.
                    intent.putExtra("isFirstLaunch", true);
                    // used for back onBackPressed() from AddFirstSiteActivity
                    intent.putExtra("backToConnectActivity",true);
                    startActivity(intent, true);
                }
            }, SPLASH_TIME_OUT);
        }
    }

    private void showMigrationView() {
        _migrationView.setVisibility(View.VISIBLE);
    }

    private void logEventStart() {
        Bundle b = new Bundle();
        // Logs the standard APP_OPEN analytics event with no parameters.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, b);
    }

    private void resetInfoVerifications() {
        ParsingSystemPreferences parsingSystemPreferences = new ParsingSystemPreferences();
        // Both site check flags are cleared on every launch.
        parsingSystemPreferences.setSiteChecksValue(this, false);
        parsingSystemPreferences.setSiteInfoChecksValue(this, false);
    }

    /**
     * doInBackground runs off the main thread, so it does content-resolver and migration work;
     * onPostExecute then calls exitSplash on the main thread.
     */
    private class ManageSiteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Create catalog
            Catalog catalog = Catalog.getInstance(getApplicationContext(), false);

            // Save endpoints config
            Uri uri = TydomContract.TydomConfigContract.getUriEndpointConfig(R.array.endpoints_params);
            // A JSON array of usage limits stored with the endpoint config.
            String maxQuantities = getMaxQuantitiesPerUsage(catalog);
            ContentValues values = new ContentValues();
            values.put("maxQuantities", maxQuantities);
            getApplicationContext().getContentResolver().insert(uri, values);

            // Save all groups' config
            uri = TydomContract.TydomConfigContract.getUriGroupConfig(R.array.all_groups_params);
            values.clear();
            // The value stored is the string resource id itself, an int, not the resolved text.
            values.put("defaults_groups_params", R.string.SETTINGS_GROUPS_DEFAULT_NAME);
            getApplicationContext().getContentResolver().insert(uri, values);

            /// SAVE SCENARIO /////////////////////////////////////////////////////
            uri = TydomContract.TydomConfigContract.getUriScenarioConfig(R.string.SETTINGS_SCENARIOS_DEFAULT_NAME);
            values.clear();
            // An empty set of values is inserted; the scenario name resource id is carried by the
            // URI.
            getApplicationContext().getContentResolver().insert(uri, values);


            SiteManager siteManager = new SiteManager(getContentResolver());
            // No site yet: run the sites migration
            if (siteManager.getSites().size() == 0) {
                // Migrate site
                Migration migration = new Migration(getApplicationContext());
                migration.startSitesMigration();

                // Rebuilt after migration so exitSplash sees the migrated sites; the instance
                // built in populateUI predates them.
                _siteVm = new SiteViewModel(SplashActivity.this);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            exitSplash();
        }

        /**
         * Only usages with a non-null maxQuantity are kept. For example, usages A with 3 and B
         * with null give [{"name":"A","maxQuantity":3}], and an empty catalog gives "[]".
         */
        private String getMaxQuantitiesPerUsage(Catalog catalog) {
            List<Usage> usages = catalog.getUsagesList();
            JSONArray jsonArray = new JSONArray();

            for (Usage usage : usages) {
                if (usage.maxQuantity() != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("name", usage.id());
                        obj.put("maxQuantity", usage.maxQuantity());
                        jsonArray.put(obj);
                    } catch (JSONException e) {
                        // skip this usage
                    }
                }
            }

            return jsonArray.toString();
        }
    }
}
