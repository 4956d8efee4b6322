/*
 * Base screen for the app's tab activities: it builds a shared toolbar (title or site spinner,
 * left action icon, logo) and a bottom navigation bar whose items relaunch the matching tab
 * activity in a cleared task. While resumed it subscribes to a ConnectionViewModel, and each state
 * change shows a coloured snackbar. On connection it starts a sync and runs checks that happen
 * once per connection: geolocation, clock, and site info (empty password, available update,
 * intrusion alert registration). The once-per-connection flags live in ParsingSystemPreferences
 * and are cleared when the disconnected state arrives. Switching sites in the spinner either
 * connects right away or disconnects first and reconnects on the disconnected callback through the
 * siteChanged flag.
 */
package com.telletor.tydom.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.externalcall.ExternalCallHelper;
import com.telletor.tydom.app.externalcall.IExternalCallHelper;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.home.HomeSiteSpinnerAdapter;
import com.telletor.tydom.app.migration.parsing.sharedpreferences.ParsingSystemPreferences;
import com.telletor.tydom.app.notification.RegistrationIntentService;
import com.telletor.tydom.app.photos.PhotosActivity;
import com.telletor.tydom.app.program.ProgramActivity;
import com.telletor.tydom.app.rooms.RoomsActivity;
import com.telletor.tydom.app.scenario.ScenarioActivity;
import com.telletor.tydom.app.services.ServicesActivity;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.site.AddFirstSiteActivity;
import com.telletor.tydom.app.site.FirstPasswordActivity;
import com.telletor.tydom.app.viewmodel.ClockViewModel;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.GeolocService;
import com.telletor.tydom.app.viewmodel.MigAndSyncViewModel;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.viewmodel.SyncSiteInfoViewModel;
import com.telletor.tydom.app.viewmodel.listener.IConnectionListener;
import com.telletor.tydom.app.viewmodel.listener.ISyncSiteInfoListener;
import com.telletor.tydom.app.widgets.BottomNavigationViewHelper;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.CustomSpinner;
import com.telletor.tydom.app.widgets.snackbar.CustomSnackbar;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteInfoManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses put their content into R.id.fragment_container through startFragment and adjust the
 * shared toolbar with the setter and activate methods below; the connection and site-info listener
 * callbacks drive the connection snackbar and the per-connection checks.
 */
public class BaseActivity
        extends AbstractBaseActivity
        implements ICurrentSite, IConnectionListener, ISyncSiteInfoListener {

    private static final String CLOCK_INPUT_FORMAT = "2011-08-11T01:23:45";

    /**
     * Holds this activity so that theme colours can be resolved with the same context inside
     * onConnectionChange.
     */
    private Context _context;

    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    /**
     * Shown in place of the title on the home screen when more than one site exists; filled by
     * manageSpinner.
     */
    private CustomSpinner siteSpinner;
    private TextView toolbarTitle;
    private ImageView toolbarImage;
    /**
     * Its tag holds the resource name of the attribute currently shown, which setToolbarActionIcon
     * compares against to decide whether to animate.
     */
    private ImageView toolbarLeftIcon;

    private CoordinatorLayout connexionLayout;
    /**
     * One snackbar bound to the connection layout and reused for every connection state; only its
     * text, colour and duration change.
     */
    private CustomSnackbar customSnackbar;

    /**
     * Starts the data sync for the selected site when the connected state is reported.
     */
    private MigAndSyncViewModel _migAndSyncVM;

    private Catalog catalog = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    private IExternalCallHelper callHelper;

    private ClockViewModel clockViewModel;
    private ConnectionViewModel connectionVM;

    private HomeSiteSpinnerAdapter adapter;
    /**
     * Sorted list of every site except the current one; it backs the spinner adapter and is
     * refilled in place on selection so the adapter keeps the same list object.
     */
    private List<Site.WithUser> managedSiteList;

    /**
     * Replaced by a new view model when the user picks another site in the spinner; the
     * disconnection branch and the intrusion dialog read its address, user and password.
     */
    private SiteViewModel siteVM;
    /**
     * Intent extra key holding the index of the bottom bar item to check; setPage writes it and
     * onCreate reads it with a default of 0.
     */
    private static final String TAG_SELECTED_TAB = "selectedTab";

    /**
     * Starts at connected, so a first callback that is already connected takes the unchanged-state
     * branch: no snackbar and no sync start, but processChecksOnce still runs.
     */
    private int lastState = TydomContract.TydomConnectionContract.STATE_CONNECTED;
    /**
     * Set only by the first real touch on the spinner and reset in onResume, so selections made by
     * code (such as setting the adapter) do not switch sites.
     */
    private boolean userIsInteracting = false;
    /**
     * True when a site switch had to disconnect first; the disconnected branch of
     * onConnectionChange then reconnects to the new site instead of opening the connection screen.
     */
    private boolean siteChanged = false;

    private final Logger log = LoggerFactory.getLogger(BaseActivity.class);

    // Booléen pour l'alerte de mot de passe vide, affichée une fois par connexion
    private boolean checkPasswordEmpty = true;

    // Boite de dialogue de confirmation de mise a jour de la Tydom.
    private CustomDialog updateDialog, restartDialog, alertIntrusionDialog;

    /**
     * Polls site info until both the update and empty-password fields are known; stopped in
     * onPause and once complete info arrives.
     */
    private SyncSiteInfoViewModel _siteInfoVM;

    /**
     * Installs multidex support before the base context is attached, so classes from secondary dex
     * files can be loaded during creation.
     */
    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    /**
     * Order matters: strict mode and the content view come first, then view models, then the views
     * that the toolbar helpers below depend on, so activateMenuButton must run after the toolbar
     * icons are found.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TydomApplication.applyStrictMode();
        super.onCreate(savedInstanceState);

        // Obtenir l'instance FirebaseAnalytics.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        callHelper = ExternalCallHelper.getDefaultInstance(this);

        setContentView(R.layout.base_activity);

        _context = this;

        _migAndSyncVM = new MigAndSyncViewModel(this.getApplicationContext());

        // Index into the bottom bar menu; it must name an existing item, and with no extra the
        // first item is selected.
        int selectionTab = getIntent().getIntExtra(TAG_SELECTED_TAB, 0);

        siteVM = new SiteViewModel(this);

        this.clockViewModel = new ClockViewModel(this);

        _siteInfoVM = new SyncSiteInfoViewModel(this);

        // retrieve catalog and do not reset catalog
        catalog = Catalog.getInstance(this, false);

        toolbar = findViewById(R.id.toolbar);

        toolbarTitle = findViewById(R.id.toolbar_title);
        siteSpinner = findViewById(R.id.siteSpinner);
        toolbarImage = findViewById(R.id.toolbar_icon);
        toolbarLeftIcon = findViewById(R.id.toolbar_icon_left);

        connexionLayout = findViewById(R.id.connexion_layout);
        customSnackbar = CustomSnackbar.make(connexionLayout);

        // Sizes the spinner dropdown to the screen width before it is first opened.
        updateItemSpinnerToFullWidth();

        // No icon tag exists yet at this point, so setToolbarActionIcon skips the fade and sets
        // the hamburger icon at once.
        activateMenuButton();

        bottomNavigationView = findViewById(R.id.bottom_bar);

        // The item is highlighted and checked before the listener is attached, so restoring the
        // selection does not trigger setPage and relaunch an activity.
        MenuItem selectedItem = bottomNavigationView.getMenu().getItem(selectionTab);
        setSelectedIcon(selectedItem);
        selectedItem.setChecked(true);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Passing false means every tap, even on the current tab, starts a new
                        // activity for that tab.
                        setPage(item.getItemId(), false);

                        return true;
                    }
                });

        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
    }

    /**
     * Both preferences are read with an empty default, so with no stored registration id and no
     * intrusion marker in the notification data the alert dialog is shown; either value being
     * present suppresses it.
     */
    private void checkNotificationIntrusionRegistration() {
        final String registered = PreferenceConnector.readString(this, "PREF_NOTIFICATION_REGISTRATION_ID", "");
        String notificationConfigValue = PreferenceConnector.readString(this, "PREF_NOTIFICATION_DATA", "");

        if (registered.isEmpty() && !notificationConfigValue.contains(NotificationUtils.NOTIFICATION_DATA_ALARM_INTRUSION)) {
            showAlertIntrusionDialog(this);
        }
    }


    /**
     * Single-button dialog: only the neutral button has an action, which stores the intrusion
     * alarm as enabled for the current site address and starts RegistrationIntentService for that
     * address. A JSONException while saving is printed and skips the service start, but the dialog
     * is cancelled in both cases.
     */
    private void showAlertIntrusionDialog(final Context context) {
        alertIntrusionDialog = new CustomDialog(this, getString(R.string.SETTINGS_ALERTS_INTRUSION_ALERT),
                getString(R.string.ACTIVE_ALERTS_INTRUSION) + "\n\n" + getString(R.string.AUTHORIZE_NOTIFICATIONS) + "\n\n" + getString(R.string.FIND_OPTIONS_ALERTS_IN_SETTINGS),
                getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
            }

            @Override
            public void OnNegatifButtonDialogClick() {
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                try {
                    // On sauvegarde que notre alarme d'intrusion est activée
                    NotificationUtils.saveIntrusionAlarmValue(context, siteVM.getAddress(), true);
                    Intent intent = new Intent(context, RegistrationIntentService.class);
                    intent.putExtra(RegistrationIntentService.SITE_ADDRESS, siteVM.getAddress());
                    startService(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                alertIntrusionDialog.cancel();
            }
        }
        );
        alertIntrusionDialog.show();
    }

    /**
     * Looks up the selected site's endpoints whose first usage is alarm and converts only the
     * first one through AppEndpointFactory; it returns true only when that converted object is an
     * AppAlarmEndpointUtils, and false for an empty list.
     */
    private boolean checkHaveAlarm() {
        EndpointManager m = new EndpointManager(getContentResolver());
        SiteManager siteMgr = new SiteManager(getContentResolver());
        String address = siteMgr.getSelectedSite().site().address();

        List<? extends IEndpoint> endpointsList = m.getEndpointsListByFirstUsage(siteMgr.getSelectedSite().site(),
                AppUsage.alarm.name());

        AppEndpointFactory endpointFactory = new AppEndpointFactory();

        if (endpointsList.size() != 0) {
            Object endpoint = endpointFactory.getAppEndpoint(endpointsList.get(0));
            if (endpoint instanceof AppAlarmEndpointUtils) {
                return true;
            }
        }
        return false;
    }
    /**
     * A fresh ConnectionViewModel is created and subscribed on every resume, matching the
     * unsubscribe in onPause, so state callbacks only reach a visible activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        connectionVM = new ConnectionViewModel(this);
        connectionVM.subscribe(this);

        // When the view model reports a state of -1, this screen is replaced by the connection
        // screen.
        if (-1 == connectionVM.getState()) {
            startConnectionActivity();
        }

        // Clears the interaction flag so selections restored while resuming are not treated as a
        // user choice.
        userIsInteracting = false;
    }

    /**
     * Opens the connection screen, finishes this activity so back does not return here, and fades
     * this screen out with no enter animation.
     */
    private void startConnectionActivity() {
        Intent intent = new Intent(this, ConnectTydomActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0 , R.anim.fade_out);
    }

    /**
     * Stops connection callbacks and any running site-info polling while the screen is not
     * visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        connectionVM.unsubscribe();
  
        _siteInfoVM.stopSyncSiteInfo();
    }

    /**
     * Does not call super, so the fragment back stack built by startFragment is not popped here;
     * back releases any external call session, finishes, and ends the whole process with
     * System.exit(0).
     */
    @Override
    public void onBackPressed() {
        if (callHelper != null) {
            callHelper.releaseExternalSession();
        }

        finish();
        System.exit(0);
    }


    /**
     * Reads the selected site from the content provider on every call rather than caching it; when
     * none is selected it logs an error and returns null.
     */
    @Override
    public Site.WithUser getCurrentSite() {
        Site.WithUser current = new SiteManager(getContentResolver()).getSelectedSite();
        if (current == null) {
            log.error("No selected site !!");
        }
        return current;
    }

    /**
     * A new state updates the shared snackbar and lastState. A repeated connected state only calls
     * processChecksOnce again, which its preference flags make a no-op after the first run.
     * Example: connecting then connected gives an indefinite connecting snackbar, then a long
     * connected one with sync started and checks run.
     */
    @Override
    public void onConnectionChange(int newState, String siteaddr) {
        if (lastState != newState) {

            // Stays 0 for unknown states, so the default branch shows the snackbar with that
            // colour and the previous text for a long duration.
            int backgroundColor = 0;
            int duration = Snackbar.LENGTH_INDEFINITE;

            switch (newState) {
                case TydomContract.TydomConnectionContract.STATE_CONNECTING:
                    backgroundColor = ContextCompat.getColor(
                            _context, AppUtils.getAttrResource(
                                    _context, R.attr.connexion_connecting_background_color));
                    customSnackbar.setText(this, getResources().getString(R.string.CONNEXION_STATE_CONNECTING));
                    break;

                case TydomContract.TydomConnectionContract.STATE_RECONNECTING:
                    backgroundColor = ContextCompat.getColor(
                            _context, AppUtils.getAttrResource(
                                    _context, R.attr.connexion_connecting_background_color));
                    customSnackbar.setText(this, getResources().getString(R.string.CONNEXION_STATE_RECONNECTING));
                    break;

                case TydomContract.TydomConnectionContract.STATE_CONNECTED:

                    // Sync starts only when a selected site exists.
                    Site.WithUser current = getCurrentSite();
                    if (current != null) {
                        _migAndSyncVM.startSync(current.site());
                    }

                    backgroundColor = ContextCompat.getColor(
                            _context, AppUtils.getAttrResource(
                                    _context, R.attr.connexion_connected_background_color));
                    customSnackbar.setText(this, getResources().getString(R.string.CONNEXION_STATE_CONNECTED));

                    processChecksOnce();

                    // Only the connected state (and unknown states) let the snackbar hide itself;
                    // every other state stays shown until the next change.
                    duration = Snackbar.LENGTH_LONG;
                    break;

                case TydomContract.TydomConnectionContract.STATE_DISCONNECTING:
                    backgroundColor = ContextCompat.getColor(
                            _context, AppUtils.getAttrResource(
                                    _context, R.attr.connexion_disconnecting_background_color));
                    customSnackbar.setText(this, getResources().getString(R.string.CONNEXION_STATE_DISCONNECTING));
                    break;

                case TydomContract.TydomConnectionContract.STATE_DISCONNECTED:

                    // Clears both check flags so the next connection runs the geolocation, clock
                    // and site-info checks again.
                    resetInfoVerifications();

                    // Nulls the stored password_empty and update_available values for the current
                    // site and user, so after reconnecting processChecksOnce finds them missing
                    // and syncs fresh site info instead of reusing old values.
                    ContentValues values = new ContentValues();
                    values.put("password_empty", (String) null);
                    values.put("update_available", (String) null);
                    getContentResolver().update(
                            TydomContract.TydomSiteContract.getUriWithAddressAndInfo(siteVM.getAddress(), siteVM.getUser()),
                            values,
                            null, null
                    );

                    backgroundColor = ContextCompat.getColor(
                            _context, AppUtils.getAttrResource(
                                    _context, R.attr.connexion_disconnected_background_color));

                    // Re-arms the empty-password prompt for the next connection.
                    checkPasswordEmpty = true;

                    customSnackbar.setText(this, getResources().getString(R.string.CONNEXION_STATE_DISCONNECTED));
                    // After a spinner switch, a stored password is decoded with
                    // SecureStorageManager and used to connect to the new site; without a
                    // password, or without a switch, the user is sent to the connection screen.
                    if (siteChanged) {
                        if (siteVM.getPassword() != null && !siteVM.getPassword().isEmpty()) {
                            siteVM.setPassword(SecureStorageManager.getUserDataCleared(siteVM.getPassword()));
                            connectionVM.connect(this, siteVM);
                            siteChanged = false;
                        } else {
                            startConnectionActivity();
                        }

                    } else {
                        startConnectionActivity();
                    }

                    break;

                default:
                    duration = Snackbar.LENGTH_LONG;
                    break;
            }

            // Applied after the switch so each branch only has to choose the text, colour and
            // duration.
            customSnackbar.setBackgroundColor(backgroundColor);
            customSnackbar.setSnackbarDuration(duration);
            customSnackbar.show();

            // Updated last, so the comparison at the top always uses the state shown before this
            // callback.
            lastState = newState;
        } else {
            if (newState == TydomContract.TydomConnectionContract.STATE_CONNECTED) {
                processChecksOnce();
            }
        }
    }

    /**
     * Sends the phone's clock only over local connections (JMDNS or NetBIOS), formatted in the
     * default time zone as yyyy-MM-dd'T'HH:mm:ss with no zone suffix.
     */
    private void checkClock() {
        if (connectionVM != null) {
            if (connectionVM.getType() == TydomContract.TydomConnectionContract.CONNECTION_LOCAL_JMDNS || connectionVM.getType() == TydomContract.TydomConnectionContract.CONNECTION_LOCAL_NETBIOS) {
                if (this.clockViewModel != null) {
                    final TimeZone tz = TimeZone.getDefault();
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    sdf.setTimeZone(tz);
                    this.clockViewModel.setClock(sdf.format(new Date()));

                    log.debug("send clock : " + sdf.format(new Date()));
                }
            }
        }
    }

    /**
     * Starts GeolocService in sync mode; the service does the work, so this returns at once.
     */
    private void checkGeoloc() {
        // creation de l'intent
        final Intent intent = new Intent(this, GeolocService.class);

        intent.putExtra("mode", GeolocService.MODE_SYNC);

        // demarrage du service
        startService(intent);
    }


    /**
     * Vérifie si le mot de passe utilisateur est le mot de passe par défaut
     *
     * @param siteId Id of the site this device is connected to
     * @param siteInfo Information of the site this device is connected to
     * */
    private void checkPasswordEmpty(long siteId, SiteInfo siteInfo) {
        if (isFinishing()) return;

        if (siteInfo != null && siteInfo.password_empty() && checkPasswordEmpty) {
            checkPasswordEmpty = false;

            // Vérifie que le mot de passe de la Tydom est différent du mot de passe par défaut
            Intent intent = new Intent(this, FirstPasswordActivity.class);
            intent.putExtra("SiteId", siteId);
            startActivity(intent);
            overridePendingTransition(0 , R.anim.fade_out);
        }
    }

    /**
     * Affiche la boite de dialogue pour la mise a jour de la Tydom
     *
     * @param siteInfo Information of the site this device is connected to
     * @see #showUpdateDialog()
     * */
    private void checkTydomUpdate(final SiteInfo siteInfo) {
        if (siteInfo != null && siteInfo.update_available()) {
            showUpdateDialog();
        }
    }

    /**
     * Lance un fragment enfant
     * @param fragment premier argument
     * @param hideBar deuxieme argument
     * @param animate troisieme argument
     * */
    public boolean startFragment(Fragment fragment, boolean hideBar, boolean animate) {

        if (isFinishing()) return false;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName());
        if (currentFragment != null) {
            return false;
        }

        // Add fragment and animations
        if (animate) {
            transaction.setCustomAnimations(
                    R.anim.tile_enter,
                    R.anim.tile_exit,
                    R.anim.tile_popenter,
                    R.anim.tile_popexit
            );
        }
        if (hideBar) {
            // Hides both the bottom bar and the toolbar, not just the bar.
            setBottomBarAndToolbarVisibility(false, false);
        }

        // Replace current fragment with the fragment to add
        transaction.replace( R.id.fragment_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);

        // Commit transactions concat.
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        return true;
    }

    /**
     * With is_t0 true nothing happens. Otherwise the tapped menu id is matched by resource name
     * and the matching tab activity starts in a cleared task with its tab index as extra; the
     * photos item, for example, starts PhotosActivity with index 1.
     */
    private void setPage(int itemId, boolean is_t0) {
        if(!is_t0) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            if (itemId == getResources().getIdentifier("home", "id", getPackageName())) {
                intent.setClass(this, HomeActivity.class);
                intent.putExtra(TAG_SELECTED_TAB, 0);

            } else if (itemId == getResources().getIdentifier("photos", "id", getPackageName())) {
                intent.setClass(this, PhotosActivity.class);
                intent.putExtra(TAG_SELECTED_TAB, 1);

            } else if (itemId == getResources().getIdentifier("programmation", "id", getPackageName())) {
                intent.setClass(this, ProgramActivity.class);
                intent.putExtra(TAG_SELECTED_TAB, 2);

            } else if (itemId == getResources().getIdentifier("scenario", "id", getPackageName())) {
                intent.setClass(this, ScenarioActivity.class);
                intent.putExtra(TAG_SELECTED_TAB, 3);

            } else if (itemId == getResources().getIdentifier("room", "id", getPackageName())) {
                intent.setClass(this, RoomsActivity.class);
                intent.putExtra(TAG_SELECTED_TAB, 4);
            } else if (itemId == getResources().getIdentifier("services", "id", getPackageName())) {
                intent.setClass(this, ServicesActivity.class);
                intent.putExtra(TAG_SELECTED_TAB, 4);
            }
            // NEW_TASK with CLEAR_TASK removes the current tab activity and any others in the
            // task, so only one tab screen is ever alive.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    /**
     * Swaps the icon for the themed selected variant of the home, photos, programmation, scenario
     * and room items; the attribute is resolved against the current theme.
     */
    private void setSelectedIcon(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == getResources().getIdentifier("home", "id", getPackageName())) {
            item.setIcon(AppUtils.getAttrResource(this, R.attr.tabbar_accueil_selected));

        } else if (itemId == getResources().getIdentifier("photos", "id", getPackageName())) {
            item.setIcon(AppUtils.getAttrResource(this, R.attr.tabbar_photos_selected));

        } else if (itemId == getResources().getIdentifier("programmation", "id", getPackageName())) {
            item.setIcon(AppUtils.getAttrResource(this, R.attr.tabbar_program_selected));

        } else if (itemId == getResources().getIdentifier("scenario", "id", getPackageName())) {
            item.setIcon(AppUtils.getAttrResource(this, R.attr.tabbar_scenario_selected));

        } else if (itemId == getResources().getIdentifier("room", "id", getPackageName())) {
            item.setIcon(AppUtils.getAttrResource(this, R.attr.tabbar_pieces_selected));
        }
    }

    /**
     * The drawableID is a theme attribute, not a drawable. The cross fade (300 ms out, swap, 300
     * ms in) is skipped when no icon has been set yet or when the same attribute is already shown,
     * which the tag check detects.
     */
    protected void setToolbarActionIcon(final int drawableID, boolean animate) {

        if(toolbarLeftIcon.getTag() == null ||
                        AppUtils.getResourceNameFromClassByID(R.attr.class, drawableID).equals(toolbarLeftIcon.getTag())
                ) {
            animate = false;
        }

        if (animate) {
            toolbarLeftIcon.animate()
                    .setDuration(300)
                    .alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            toolbarLeftIcon.setImageResource(AppUtils.getAttrResource(BaseActivity.this, drawableID));

                            toolbarLeftIcon
                                    .animate()
                                    .setDuration(300)
                                    .alpha(1)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .start();
                        }
                    })
                    .start();
        } else {
            toolbarLeftIcon.setImageResource(AppUtils.getAttrResource(this, drawableID));

        }

        // The tag is updated at once, before any fade ends, so a second call during the animation
        // compares against the new icon.
        toolbarLeftIcon.setTag(AppUtils.getResourceNameFromClassByID(R.attr.class, drawableID));
    }

    /**
     * The home title is handled apart and ignores animate and uppercase. With more than one site
     * the spinner fades in in its place. With none, AddFirstSiteActivity opens and this activity
     * finishes. With one site, the site name is shown in upper case with a fade. Any other title
     * hides the spinner.
     */
    public void setToolbarTitle(String title, boolean animate, boolean uppercase) {
        if (title.equals(getString(R.string.HOME_TITLE))) {

            if (siteVM.getSites().size() > 1) {
                toolbarTitle.setVisibility(View.GONE);
                spinnerAnimation();
            } else {
                if (siteVM.getSites().size() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), AddFirstSiteActivity.class);
                    startActivity(intent);
                    BaseActivity.this.finish();
                } else {
                    toolbarTitle.setVisibility(View.VISIBLE);
                    siteSpinner.setVisibility(View.GONE);
                    animateToolBarTitleText(siteVM.getName().toUpperCase());
                }
            }
        } else {
            toolbarTitle.setVisibility(View.VISIBLE);
            siteSpinner.setVisibility(View.GONE);

            if (uppercase){
                title = title.toUpperCase();
            }
            if (animate) {
                animateToolBarTitleText(title);
            } else {
                toolbarTitle.setText(title);
            }
        }
    }

    /**
     * Fades the title out over 300 ms, changes the text only once it is invisible, then fades it
     * back in over 300 ms; selecting the view lets a marquee-ellipsized title scroll.
     */
    private void animateToolBarTitleText(final String title) {
        toolbarTitle.animate()
                .setDuration(300)
                .alpha(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        toolbarTitle.setText(title);

                        toolbarTitle
                                .animate()
                                .setDuration(300)
                                .alpha(1)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .start();
                        toolbarTitle.setSelected(true);
                    }
                })
                .start();
    }

    /**
     * The spinner is made visible only after the first 300 ms fade ends, then fades in over a full
     * second.
     */
    private void spinnerAnimation() {
        siteSpinner.animate()
                .setDuration(300)
                .alpha(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        siteSpinner.setVisibility(View.VISIBLE);
                        siteSpinner.animate()
                                .setDuration(1000)
                                .alpha(1)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .start();
                    }
                })
                .start();
    }

    /**
     * Unlike the action icon, drawableID here is a drawable resource; 0 hides the image with
     * INVISIBLE, so it still takes its space. When animated, the old image fades out first, and
     * with 0 it stays hidden at zero alpha.
     */
    protected void setToolbarImage(final int drawableID, boolean animate) {
        if (animate) {
            toolbarImage.animate()
                    .setDuration(300)
                    .alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (drawableID == 0){
                                toolbarImage.setVisibility(View.INVISIBLE);
                            }
                            else {
                                toolbarImage.setVisibility(View.VISIBLE);
                                toolbarImage.setImageResource(drawableID);

                                toolbarImage
                                        .animate()
                                        .setDuration(300)
                                        .alpha(1)
                                        .setInterpolator(new AccelerateDecelerateInterpolator())
                                        .start();
                            }
                        }
                    })
                    .start();
        } else {
            if (drawableID == 0){
                toolbarImage.setVisibility(View.INVISIBLE);
            }
            else {
                toolbarImage.setVisibility(View.VISIBLE);
                toolbarImage.setImageResource(drawableID);
            }
        }
    }

    /**
     * A null listener keeps whatever click action the icon already had, for example the settings
     * launcher set by activateMenuButton.
     */
    public void activateBackButton(View.OnClickListener onClickListener) {
        setToolbarActionIcon(R.attr.back_button, true);
        if (onClickListener != null) {
            toolbarLeftIcon.setOnClickListener(onClickListener);
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing settings activity forward instead of creating a second
     * one.
     */
    public void activateMenuButton() {
        setToolbarActionIcon(R.attr.hamburger, true);
        toolbarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.tile_popenter, R.anim.tile_popexit);
            }
        });
    }

    /**
     * Showing resolves the themed logo and fades it in; hiding is immediate with no animation.
     */
    public void activateLogo(boolean show) {
        if (show) {
            setToolbarImage(AppUtils.getAttrResource(this, R.attr.app_logo), true);
        } else {
            setToolbarImage(0, false);
        }
    }

    /**
     * Shows the suspend and add-moment buttons in place of the toolbar image, which becomes GONE
     * and frees its space. With animate, each button fades from its current alpha to 0 and back to
     * 1 over 300 ms each way.
     */
    protected void activateProgrammationButtons(boolean animate) {
        final ImageView suspendProgramButton = findViewById(R.id.toolbar_suspend_program);
        final ImageView addMomentButton = findViewById(R.id.toolbar_add_moment);

        suspendProgramButton.setVisibility(View.VISIBLE);
        addMomentButton.setVisibility(View.VISIBLE);
        toolbarImage.setVisibility(View.GONE);
        if (animate) {
            suspendProgramButton.animate()
                    .setDuration(300)
                    .alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            suspendProgramButton.animate()
                                    .setDuration(300)
                                    .alpha(1)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .start();
                        }
                    })
                    .start();

            addMomentButton.animate()
                    .setDuration(300)
                    .alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            addMomentButton.animate()
                                    .setDuration(300)
                                    .alpha(1)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .start();
                        }
                    })
                    .start();
        }
    }

    /**
     * Same pattern as activateProgrammationButtons for the single camera action button.
     */
    public void activateCameraButtons(boolean animate) {
        final ImageView cameraActionButton = findViewById(R.id.toolbar_camera_action);

        cameraActionButton.setVisibility(View.VISIBLE);
        toolbarImage.setVisibility(View.GONE);

        if (animate) {
            cameraActionButton.animate()
                    .setDuration(300)
                    .alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            cameraActionButton.animate()
                                    .setDuration(300)
                                    .alpha(1)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .start();
                        }
                    })
                    .start();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the content area takes the space of hidden bars.
     */
    public void setBottomBarAndToolbarVisibility(boolean barIsVisible, boolean toolbarIsVisible) {
        if (barIsVisible) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }

        if (toolbarIsVisible) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    public Catalog getCatalog() {
        return catalog;
    }

    // Orientation is only forced below API 26
    public void setScreenOrientation(boolean isOnTablet){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if(isOnTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public FirebaseAnalytics getFirebaseAnalytics() { return mFirebaseAnalytics; }

    /**
     * Sorts the given list in place by site name, ignoring case, then copies every site except the
     * current one. Example: sites beta, Alpha and Gamma with Gamma current give Alpha, beta.
     */
    private List<Site.WithUser> manageList(List<Site.WithUser> sitesList) {
        List<Site.WithUser> listToDisplay = new ArrayList<>();
        Collections.sort(sitesList, new Comparator<Site.WithUser>() {
            @Override
            public int compare(Site.WithUser siteWU1, Site.WithUser siteWU2) {
                return siteWU1.site().name().compareToIgnoreCase(siteWU2.site().name());
            }
        });
        for (Site.WithUser site : sitesList) {
            if (site.site()._id() != siteVM.getId()) {
                listToDisplay.add(site);
            }
        }
        return listToDisplay;
    }

    /**
     * Uses the display width in pixels for the dropdown, so it is recomputed on each configuration
     * change when rotation changes that width.
     */
    private void updateItemSpinnerToFullWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        siteSpinner.setDropDownWidth(width);
    }

    /**
     * Must be called after siteVM points at the current site, since its name is shown as the
     * spinner's label and its id is left out of the list.
     */
    public void manageSpinner() {
        managedSiteList = manageList(siteVM.getSites());

        adapter = new HomeSiteSpinnerAdapter(BaseActivity.this, R.layout.custom_home_spinner_item, managedSiteList, siteVM.getName());
        siteSpinner.setAdapter(adapter);

        // One-shot listener: it marks the first touch as user interaction and removes itself, and
        // returning false lets the spinner still handle that touch.
        siteSpinner.setOnTouchListener((View v, MotionEvent event) -> {
            userIsInteracting = true;
            siteSpinner.setOnTouchListener(null);
            return false;
        });

        siteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectedItemPosition, long selectedId) {
                // Selections made before any touch are ignored, including the one the spinner
                // fires when the adapter is set.
                Site.WithUser item = (Site.WithUser) siteSpinner.getSelectedItem();
                if (userIsInteracting) {
                    // Builds a view model for the chosen site, marks it as selected, and refills
                    // the shared list in place so the adapter keeps the same backing list.
                    siteVM = new SiteViewModel(BaseActivity.this, item.site()._id());
                    siteVM.setSelected(true);
                    managedSiteList.clear();
                    managedSiteList.addAll(manageList(siteVM.getSites()));

                    // From the disconnected state the new site connects right away with its
                    // decoded password, or the connection screen opens when none is stored.
                    // Otherwise the current link is closed and siteChanged lets the disconnected
                    // callback do the reconnection.
                    if (lastState == TydomContract.TydomConnectionContract.STATE_DISCONNECTED) {
                        if (siteVM.getPassword() != null && !siteVM.getPassword().isEmpty()) {
                            siteVM.setPassword(SecureStorageManager.getUserDataCleared(siteVM.getPassword()));
                            connectionVM.connect(BaseActivity.this, siteVM);
                            siteChanged = false;
                        } else {
                            startConnectionActivity();
                        }
                    } else {
                        connectionVM.disconnect();
                        siteChanged = true;
                    }

                    // The adapter takes the new site name at once, and the data refresh is posted
                    // 200 ms later on the main thread.
                    adapter.update(siteVM.getName());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Recomputes the dropdown width for the new screen size; the bottom bar shows in portrait or
     * on tablets and is hidden on phones in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        siteSpinner.onDetachedFromWindow();
        updateItemSpinnerToFullWidth();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || AppUtils.isOnTablet(this)) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is built once and reused. Its positive button sends an update request for the
     * current site through RequestManager, dismisses, and shows the restart dialog; the negative
     * button only dismisses.
     */
    private void showUpdateDialog() {
        if (updateDialog == null && this != null) {
            updateDialog = new CustomDialog(this,
                    getString(R.string.UPDATE_TYDOM_TITLE), getString(R.string.UPDATE_TYDOM_MESSAGE), getString(R.string.UPDATE_TYDOM_LATER), getString(R.string.COMMON_OK),
                    new CustomDialog.OnClickButtonDialogListener() {
                        @Override
                        public void OnPositifButtonDialogClick() {
                            RequestManager requestMgr = new RequestManager(getContentResolver());
                            requestMgr.putTydomUpdate(getCurrentSite().site());

                            updateDialog.dismiss();

                            showRestartDialog();
                        }

                        @Override
                        public void OnNegatifButtonDialogClick() {
                            updateDialog.dismiss();
                        }

                        @Override
                        public void OnNeutralButtonDialogClick() {
                        }
                    });
        }
        if (updateDialog != null) {
            updateDialog.show();
        }
    }

    /**
     * Built once and reused; its single neutral button cancels it and calls finishAffinity, which
     * closes this activity and those below it in the task.
     */
    private void showRestartDialog() {
        if (restartDialog == null) {
            restartDialog = new CustomDialog(this,
                    getString(R.string.UPDATE_TYDOM_INPROGRESS_TITLE), getString(R.string.UPDATE_TYDOM_INPROGRESS_MESSAGE), getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
                @Override
                public void OnPositifButtonDialogClick() {
                }

                @Override
                public void OnNegatifButtonDialogClick() {
                }

                @Override
                public void OnNeutralButtonDialogClick() {
                    restartDialog.cancel();

                    finishAffinity();
                }
            });
        }
        restartDialog.show();
    }

    /**
     * Synchronizes the current site's checks only one time per connection
     */
    private void processChecksOnce() {
        ParsingSystemPreferences parsingSystemPreferences = new ParsingSystemPreferences();

        boolean processChecks = parsingSystemPreferences.getSiteChecksValue(this);
        if (!processChecks) {
            parsingSystemPreferences.setSiteChecksValue(this, true);

            checkGeoloc();
            checkClock();
        }

        processChecks = parsingSystemPreferences.getSiteInfoChecksValue(this);
        if (!processChecks) {
            SiteInfoManager siteInfoManager = new SiteInfoManager(getContentResolver());
            SiteInfo siteInfo = siteInfoManager.getSiteInfo(getCurrentSite().site());

            // After a reconnection the disconnected branch has nulled both values, so this test
            // fails and a fresh sync is started.
            if (siteInfo != null && siteInfo.update_available() != null && siteInfo.password_empty() != null) {
                parsingSystemPreferences.setSiteInfoChecksValue(this, true);

                checkPasswordEmpty(getCurrentSite().site()._id(), siteInfo);
                checkTydomUpdate(siteInfo);
            } else {
                _siteInfoVM.startSyncSiteInfo(getCurrentSite().site(), this);
            }

        }
    }

    /**
     * Called on disconnection so every check runs again on the next connection.
     */
    private void resetInfoVerifications() {
        ParsingSystemPreferences parsingSystemPreferences = new ParsingSystemPreferences();
        parsingSystemPreferences.setSiteChecksValue(this, false);
        parsingSystemPreferences.setSiteInfoChecksValue(this, false);
    }

    /**
     * Partial site info is ignored and polling goes on. Complete info stops polling, marks the
     * site-info check as done, runs the password and update checks, and asks about intrusion
     * alerts only when the selected site's first alarm endpoint is an alarm endpoint type.
     */
    @Override
    public void onSyncSiteInfoSuccess(SiteInfo siteInfo) {
        if(siteInfo != null && siteInfo.update_available() != null && siteInfo.password_empty() != null) {
            _siteInfoVM.stopSyncSiteInfo();

            ParsingSystemPreferences parsingSystemPreferences = new ParsingSystemPreferences();
            parsingSystemPreferences.setSiteInfoChecksValue(this, true);

            checkPasswordEmpty(getCurrentSite().site()._id(), siteInfo);
            checkTydomUpdate(siteInfo);
            if(checkHaveAlarm()) {
                checkNotificationIntrusionRegistration();
            }
        }
    }
}
