/*
 * Runs the settings area as one activity whose screens are fragments swapped into a single
 * container, with the settings menu as the root. Clicks and back buttons from child fragments call
 * back into this activity. Rows are routed by comparing their text with localized strings, and
 * back buttons by layout id. The activity owns the view models the fragments share, and it holds
 * the add-product selection (usage, product, catalog, current site) that later screens read
 * through getters. Forward navigation pushes back-stack entries, mostly named after the fragment
 * class, and backward navigation pops one entry or pops back to a named entry. Connection and
 * endpoint-deletion callbacks are received only between onResume and onPause.
 */
package com.telletor.tydom.app.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.telletor.tydom.app.AboutFragment;
import com.telletor.tydom.app.AbstractBaseActivity;
import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.CGUFragment;
import com.telletor.tydom.app.ConfidentialityPolicyFragment;
import com.telletor.tydom.app.IAssociationProduct;
import com.telletor.tydom.app.IControlViewModelHolder;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.IPresentationViewModelHolder;
import com.telletor.tydom.app.LegalNoticesFragment;
import com.telletor.tydom.app.PdfFragment;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.TydomApplication;
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Discovery;
import com.telletor.tydom.app.catalog.data.Product;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.externalcall.ExternalCallHelper;
import com.telletor.tydom.app.externalcall.IExternalCallHelper;
import com.telletor.tydom.app.garagedoor.GarageDoorControlFragment;
import com.telletor.tydom.app.gate.GateControlFragment;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.heating.HeatingControlFragment;
import com.telletor.tydom.app.light.LightControlFragment;
import com.telletor.tydom.app.other.OtherControlFragment;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.router.ControllableManagerRouter;
import com.telletor.tydom.app.settings.alarm.AlarmSettingsCodeAccessFragment;
import com.telletor.tydom.app.settings.alarm.AlarmSettingsDownloadNoyauFragment;
import com.telletor.tydom.app.settings.consumption.SettingsConsoEnergyCostFragment;
import com.telletor.tydom.app.settings.consumption.SettingsConsoEnergyCostValueFragment;
import com.telletor.tydom.app.settings.groups.GroupSettingsAdapter;
import com.telletor.tydom.app.settings.groups.GroupSettingsEquipmentFragment;
import com.telletor.tydom.app.settings.groups.GroupSettingsPictoFragment;
import com.telletor.tydom.app.settings.groups.SettingsAddaGroupFragment;
import com.telletor.tydom.app.settings.groups.SettingsEditGroupFragment;
import com.telletor.tydom.app.settings.groups.SettingsGroupNameFragment;
import com.telletor.tydom.app.settings.groups.SettingsNewGroupFragment;
import com.telletor.tydom.app.settings.maintenance.InstallationAdapter;
import com.telletor.tydom.app.settings.maintenance.InstallationDetailFragment;
import com.telletor.tydom.app.settings.maintenance.InstallationFragment;
import com.telletor.tydom.app.settings.maintenance.SyntheseFragment;
import com.telletor.tydom.app.settings.photos.PhotosSettingsNameFragment;
import com.telletor.tydom.app.settings.photos.SettingsMyPhotosFragment;
import com.telletor.tydom.app.settings.photos.SettingsNewPhotoFragment;
import com.telletor.tydom.app.settings.photos.SettingsPhotosAdapter;
import com.telletor.tydom.app.settings.photos.SettingsPhotosKeysAppearanceFragment;
import com.telletor.tydom.app.settings.photos.SettingsPhotosManageKeysFragment;
import com.telletor.tydom.app.settings.photos.SettingsPhotosSelectKeyFragment;
import com.telletor.tydom.app.settings.product.EndpointSettingsFragment;
import com.telletor.tydom.app.settings.product.ProductSettingsMetierAdapter;
import com.telletor.tydom.app.settings.product.ProductSettingsNameFragment;
import com.telletor.tydom.app.settings.product.ProductSettingsPictoFragment;
import com.telletor.tydom.app.settings.scenario.ScenarioActionsFragment;
import com.telletor.tydom.app.settings.scenario.ScenarioEquipmentsFragment;
import com.telletor.tydom.app.settings.scenario.ScenarioSettingsNameFragment;
import com.telletor.tydom.app.settings.scenario.ScenarioSettingsPictoFragment;
import com.telletor.tydom.app.settings.scenario.SettingsScenarioAdapter;
import com.telletor.tydom.app.settings.site.SettingsEditSiteAdapter;
import com.telletor.tydom.app.settings.site.SettingsEditSiteFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteChangePasswordFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteLocalisationFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteNameFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteReplaceTydomIdentifiantFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteReplaceTydomPasswordFragment;
import com.telletor.tydom.app.shutter.ShutterControlFragment;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.DeleteEndpointViewModel;
import com.telletor.tydom.app.viewmodel.GroupViewModel;
import com.telletor.tydom.app.viewmodel.IControlViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.PhotosViewModel;
import com.telletor.tydom.app.viewmodel.PresentationViewModel;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;
import com.telletor.tydom.app.viewmodel.SettingsMyGroupsViewModel;
import com.telletor.tydom.app.viewmodel.SettingsMyProductsViewModel;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.viewmodel.listener.IConnectionListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every listener and holder interface is implemented by this one activity, so child fragments
 * reach navigation, view models and selection state through it rather than through each other.
 * State that several screens depend on therefore lives in these fields, and changing a field's
 * lifetime affects every screen that reads it.
 */
public class SettingsActivity extends AbstractBaseActivity implements IConnectionListener, SettingsAdapter.OnItemClickListener,
        ProductSettingsMetierAdapter.OnItemClickListener, SettingsScenarioAdapter.OnItemClickListener,
        SettingsProductsListAdapter.OnProductItemClickListener, SettingsEditSiteAdapter.OnItemSettingSiteClickListener,
        ISettingsFragmentNavigation, ISiteFragmentNavigation, ICurrentSite, IAssociationProduct,
        IControlViewModelHolder, IPresentationViewModelHolder,
        GroupSettingsAdapter.OnItemClickListener, SettingsPhotosAdapter.OnItemClickListener,
        DeleteEndpointViewModel.IDeleteEndpointListener, InstallationAdapter.OnEndpointClickListener {

    /**
     * Per-class slf4j logger; it is used for debug traces of navigation and for the error when no
     * site is selected.
     */
    private final Logger log = LoggerFactory.getLogger(SettingsActivity.class);
    /**
     * Bundle key for the hardware address handed to the password-replacement screen together with
     * SITE_ID.
     */
    public static final String MAC_ADDRESS = "macAddress";
    /**
     * Bundle key under which every site-related screen started here receives the site id as a
     * long.
     */
    public static final String SITE_ID = "SiteId";
    /**
     * Root settings menu. onBackPressed exits the whole activity while this fragment is added, so
     * its lifetime decides whether back pops a screen or closes settings. After a recreation it is
     * looked up again by its class-name tag.
     */
    private SettingsFragment _settingsFragment = null;

    /**
     * Dialogs are kept in fields so their own button listeners can dismiss them, and so onDestroy
     * can dismiss the delete confirmations. Each is rebuilt on every use, so a field always refers
     * to the most recently created instance.
     */
    private CustomDialog _forgotPasswordSiteDialog;
    private CustomDialog _deleteSiteDialog;
    private CustomDialog _numberProductsLimitedDialog;
    private CustomDialog associationGroupDialog;
    private CustomDialog deleteGroupDialog;
    private CustomDialog favoriteGroupDialog;

    /**
     * Site read once in onCreate from SiteManager. It may be null, which is only logged;
     * getCurrentSite then returns null and getDefaultGroupPictoFromEndpointId returns null.
     */
    private Site.WithUser _selectedSite;
    /**
     * Network choice for the add-product flow. startProductsListFragment resets it to -1, and it
     * is protected so other code can set it; nothing here reads it.
     */
    protected int networkToUse = -1;
    /**
     * Add-product selection state. onProductUsageSelected sets _selectedUsage and
     * onProductItemClick sets _selectedProduct. These are read back by startAddDetectorFragment,
     * startModeExpertFragment and onAssociationFinished, and exposed through getUsage and
     * getProduct, so those paths need the matching selection made first.
     */
    private Catalog _catalog = null;
    private Usage _selectedUsage = null;
    private Product _selectedProduct = null;
    private ConnectionViewModel connectionVM;
    private SiteViewModel _siteVM;
    private ScenarioViewModel _scenarioVM;
    /**
     * Built on first use by getPresentationVM rather than in onCreate, so it stays null until a
     * fragment asks for it.
     */
    private PresentationViewModel _presentationVM;
    private GroupViewModel _groupViewModel;
    private PhotosViewModel _photosViewModel;
    private DeleteEndpointViewModel _deleteEndpointViewModel;
    /**
     * Flag shared with the group creation screens. onProductUsageSelected clears it whenever a
     * window usage starts a new detector group.
     */
    private boolean groupCreated = false;
    /**
     * Lower-cased usage id of the expandable add-product row last seen expanded, or null when that
     * row has no usage. Collapsing a row does not clear it.
     */
    private String addProductItemExpanded = null;
    /**
     * Usage string of a group opened from the generic branch of onItemClick. When
     * AppUsage.getGroupUsage maps it to a group usage, delete and back return to My products
     * instead of My groups, and the field is then cleared so the next group starts fresh.
     */
    private String groupUsageSelected;
    /**
     * References to the photo screens are kept because permission results arrive at the activity
     * and must be forwarded to the photos list fragment.
     */
    SettingsMyPhotosFragment settingsMyPhotosFragment;
    SettingsNewPhotoFragment settingsNewPhotoFragment;

    /**
     * Mirrors the persisted PREF_EXPERT_MODE_CHECKED flag. onProductUsageSelected and
     * onProductItemClick use it to choose the discovery screen over the normal flow.
     */
    private boolean _modeExpert = false;

    /**
     * Helper for sessions opened from an outside caller. backToCaller releases it before closing
     * the task.
     */
    private IExternalCallHelper callHelper;
    private FirebaseAnalytics mFirebaseAnalytics;

    public boolean isGroupCreated() {
        return groupCreated;
    }

    public void setGroupCreated(boolean groupCreated) {
        this.groupCreated = groupCreated;
    }

    public String getAddProductItemExpanded() {
        return addProductItemExpanded;
    }

    public void setAddProductItemExpanded(String addProductItemExpanded) {
        this.addProductItemExpanded = addProductItemExpanded;
    }

    public boolean isModeExpert() {
        return _modeExpert;
    }

    public void setModeExpert(boolean modeExpert) {
        _modeExpert = modeExpert;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Strict mode is applied before the superclass creates the activity, so the checks are
        // already in force while fragments are restored.
        TydomApplication.applyStrictMode();
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        callHelper = ExternalCallHelper.getDefaultInstance(this);

        setContentView(R.layout.settings_activity_layout);
        _selectedUsage = null;
        // The view models are created on every onCreate, including recreations, so any state they
        // held is lost when the activity is rebuilt, even though the fragments themselves are
        // restored.
        connectionVM = new ConnectionViewModel(this);
        _scenarioVM = new ScenarioViewModel();
        _siteVM = new SiteViewModel(this);
        _groupViewModel = new GroupViewModel();
        _photosViewModel = new PhotosViewModel();
        _deleteEndpointViewModel = new DeleteEndpointViewModel(getApplicationContext());
        // Expert mode defaults to false when the preference was never written.
        _modeExpert = PreferenceConnector.readBoolean(getApplicationContext(), "PREF_EXPERT_MODE_CHECKED", false);


        // On recreation the fragment manager restores the previous fragments and back stack by
        // itself. Only the menu reference is recovered by tag here, because adding a new menu
        // would place a duplicate on screen.
        if (savedInstanceState != null) {
            _settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName());
        } else {
            _settingsFragment = new SettingsFragment();

            // On tablets the menu goes into the master pane and My products is opened beside it. Only
            // the My products add is named on the back stack, so onAssociationFinished can pop back to
            // it by class name. The menu is tagged with its class name so it can be found again after
            // a recreation.
            if(AppUtils.isOnTablet(this)) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                SettingsMyProductsFragment settingsMyProductsFragment = new SettingsMyProductsFragment();
                transaction.add(R.id.master_fragment, _settingsFragment, SettingsFragment.class.getName());
                transaction.add(R.id.fragment_container, settingsMyProductsFragment, SettingsMyProductsFragment.class.getName());
                transaction.addToBackStack(SettingsMyProductsFragment.class.getName());
                transaction.commit();
            }else {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, _settingsFragment, SettingsFragment.class.getName()).commit();
            }
        }

        // The catalog is fetched once and served to the association screens through getCatalog.
        _catalog = Catalog.getInstance(this, false);

        // A fresh manager is built on the activity's content resolver only to read which site is
        // currently selected.
        SiteManager siteManager = new SiteManager(getContentResolver());
        _selectedSite = siteManager.getSelectedSite();

        if (_selectedSite == null) {
            log.error("No selected site !!");
        }
        // Logged once per onCreate, so a configuration change that recreates the activity records
        // the event again.
        logScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing in onResume and unsubscribing in onPause means onConnectionChange and
        // onDelete are delivered only while the activity is in the foreground. Events raised while
        // paused are not received here.
        connectionVM.subscribe(this);
        _deleteEndpointViewModel.subscribe(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionVM.unsubscribe();
        _deleteEndpointViewModel.unsubscribe();
    }

    @Override
    protected void onDestroy() {
        // A delete confirmation still showing would leak its window and answer a dead activity.
        if (_deleteSiteDialog != null && _deleteSiteDialog.isShowing()) {
            _deleteSiteDialog.dismiss();
        }
        if (deleteGroupDialog != null && deleteGroupDialog.isShowing()) {
            deleteGroupDialog.dismiss();
        }
        super.onDestroy();
    }

    public void onExitClicked(View v) {
        exitActivity();
    }

    /**
     * overridePendingTransition is called after finish so that the tile animation replaces the
     * default exit transition.
     */
    private void exitActivity() {
        log.debug("onExitClicked");
        finish();
        overridePendingTransition(R.anim.tile_enter, R.anim.tile_exit);
    }

    public void onBackToCallerClicked(View v) {
        backToCaller();
    }

    /**
     * The external session is released first, then finishAffinity closes this activity together
     * with every activity below it in the task that shares its affinity, returning control to
     * whatever launched the task.
     */
    private void backToCaller() {
        log.debug("onBackToCallerClicked");
        if (callHelper != null) {
            callHelper.releaseExternalSession();
        }
        ActivityCompat.finishAffinity(this);
    }

    public void onDoAssociationClicked(View v) {
        log.debug("onDoAssociationClicked");
        // Opens the association screen as an unnamed back-stack entry; it relies on the product
        // and usage already chosen in this activity.
        startAssociationFragment();
    }

    /**
     * Settings Fragment
     **/

    @Override
    public void onItemClick(SettingItem item) {
        // Rows are matched by their displayed text against localized strings, in this order; the
        // first match wins, so two rows sharing the same text, or a renamed string resource,
        // change the routing. Expandable rows only record their expanded usage and navigate
        // nowhere. The COMMON_PROG and SETTINGS_ROOMS rows are matched but do nothing. Any
        // unmatched row is treated as an endpoint or group id.
        String itemText = item.getText();

        if (item._isExpandable) {
            if (item._isExpanded) {
                if (item.getUsage() != null) {
                    // Example: an expanded row whose usage id is "ABC" stores "abc". A collapsed
                    // expandable row leaves the stored value unchanged.
                    setAddProductItemExpanded(item.getUsage().id().toLowerCase());
                } else {
                    setAddProductItemExpanded(null);
                }
            }
        } else if (getString(R.string.SETTING_MY_EQUIPMENT).equals(itemText)) {
            UserProfiling.addEvent(mFirebaseAnalytics, "access_settings_products");
            startMyProductsFragment();
        } else if (getString(R.string.SETTINGS_MY_SITES).equals(itemText)) {
            UserProfiling.addEvent(mFirebaseAnalytics, "access_settings_sites");
            startMySitesFragment();
        } else if (getString(R.string.SETTINGS_SCENARIOS).equals(itemText)) {
            UserProfiling.addEvent(mFirebaseAnalytics, "access_settings_scenarios");
            startMyScenariosFragment();
        } else if (getString(R.string.SETTINGS_SCENARIOS_DEFAULT_NAME).equals(itemText)) {
            startScenarioNameFragment(item.getId());
        } else if (getString(R.string.SETTINGS_PICTO).equals(itemText)) {
            startScenarioPictoFragment();
        } else if (getString(R.string.COMMON_PROG).equals(itemText)) {
        } else if (getString(R.string.COMMON_PHOTOS).equals(itemText)) {
            UserProfiling.addEvent(mFirebaseAnalytics, "access_settings_photos");
            startMyPhotosFragment();
        } else if (getString(R.string.SETTINGS_ROOMS).equals(itemText)) {
        } else if (getString(R.string.ALERTS).equals(itemText)) {
            startSettingsAlertsFragment();
        } else if (getString(R.string.SETTINGS_GROUPS).equals((itemText))) {
            UserProfiling.addEvent(mFirebaseAnalytics, "access_settings_groups");
            startMyGroupsSettingsFragment();
        } else if (getString(R.string.SETTINGS_ABOUT).equals(itemText)) {
            startAboutFragment();
        } else if (getString(R.string.SETTINGS_MENU_SECTION_HELP).equals(itemText)) {
            UserProfiling.addEvent(mFirebaseAnalytics, "access_settings_help");
            startPdfFragment(getString(R.string.SETTINGS_MENU_SECTION_HELP), getResources().getString(R.string.URL_HELP));
        } else if (getString(R.string.SETTINGS_WEBSITE).equals(itemText)) {
            UserProfiling.addEvent(mFirebaseAnalytics, "access_settings_web_site");
            // Web site, contact and installer rows leave the app: each opens its URL resource with
            // an ACTION_VIEW intent, so the default handler for the link decides what opens.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.URL_INTERNET_SITE)));
            startActivity(intent);
        } else if (getString(R.string.SETTINGS_CONTACT_US).equals(itemText)) {
            UserProfiling.addEvent(mFirebaseAnalytics, "access_settings_contact_us");
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.URL_CONTACT_US)));
            startActivity(intent);
        } else if (getString(R.string.SETTINGS_FIND_SUPPORT).equals(itemText)) {
            UserProfiling.addEvent(mFirebaseAnalytics, "access_settings_find_us");
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.URL_FIND_INSTALLER)));
            startActivity(intent);
        } else if (getString(R.string.MAINTENANCE_SYNTHESE).equals(itemText)){
            startSyntheseFragment();
        } else if (getString(R.string.MAINTENANCE_INSTALLATION).equals(itemText)){
            startInstallationFragment();
        } else if (getString(R.string.SETTINGS_CGU).equals(itemText)){
            startCGUFragment();
        } else if (getString(R.string.SETTINGS_PRIVACY_POLICY).equals(itemText)){
            startConfidentialityPolicy();
        } else if (getString(R.string.SETTINGS_LEGAL_NOTICES).equals(itemText)){
            startLegalNoticesFragment();
        } else {
            // Fallback for rows that are items rather than menu entries. New view models are built
            // on each click to look up the id. An id known as an endpoint opens the product
            // settings, even if a group with that id also exists; an id known only as a group
            // opens the group editor; an id found in neither does nothing.
            SettingsMyProductsViewModel productsVM = new SettingsMyProductsViewModel(this);
            SettingsMyGroupsViewModel groupsVM = new SettingsMyGroupsViewModel(this);
            if (productsVM.getEndPointById(item.getId()) != null) {
                startProductsSettingsFragment(item.getId());
            }  else if (groupsVM.isGroupExist(item.getId())){
                // Remembered before the group editor opens, so that deleting or backing out of it
                // can return to the screen the user came from. setResetNeeded is called so the
                // shared group view model reloads for the new group.
                groupUsageSelected = item.getsUsage();
                _groupViewModel.setResetNeeded();
                startGroupSettingsEditFragment(item.getId());
            }
        }
    }

    @Override
    public void onGroupItemClick(SettingItem item) {

        // Rows of the group editor, routed by text the same way as the main menu. A row that
        // matches none of the known entries reopens the editor for its own id.
        String groupSettingsText = item.getText();
        log.debug("onGroupItemClick "+groupSettingsText);
        if (getString(R.string.SETTINGS_NAME).equals(groupSettingsText)) {
            startGroupNameFragment();
        } else if (getString(R.string.SETTINGS_PICTO).equals(groupSettingsText)) {
            startGroupPictoFragment();
        } else if (getString(R.string.SETTINGS_GROUPS_SELECT_EQUIPMENTS_TEXT).equals(groupSettingsText)) {
            startGroupEquipmentFragment();
        } else if (getString(R.string.COMMON_REMOVE).equals(groupSettingsText)) {
            askDeleteGroup();
        } else if (getString(R.string.SETTING_PRODUCT_MODE_ASSO).equals(groupSettingsText)) {
            // The popup is only informational; association mode is switched on at once, before the
            // user acknowledges it.
            showAssociationPopup();
            _groupViewModel.setModeAsso();
        } else {
            startGroupSettingsEditFragment(item.getId());
        }
    }

    @Override
    public void onAdvancedOptionsClick(boolean value){
        // The value is only persisted; this activity never reads
        // PREF_ENDPOINT_ADVANCED_OPTIONS_CHECKED back.
        PreferenceConnector.writeBoolean(getApplicationContext(), "PREF_ENDPOINT_ADVANCED_OPTIONS_CHECKED", value);
    }

    @Override
    public void onModeExpertClick() {
        // The flag is toggled and persisted together, so the next onCreate restores the same mode.
        _modeExpert = !_modeExpert;
        PreferenceConnector.writeBoolean(getApplicationContext(), "PREF_EXPERT_MODE_CHECKED", _modeExpert);
    }

    @Override
    public void onGroupFavoriteClick(boolean value) {
        // The view model is updated first, and then a confirmation shows the add message when
        // value is true and the delete message when it is false.
        _groupViewModel.setFavorite(value);
        showFavoriteGroupPopup(value);
    }

    @Override
    public void onFrenchWindowsClick(boolean value){
        _groupViewModel.setWindowsFrenchInversion(value);
    }

    @Override
    public void onProductUsageSelected(Usage usage) {
        // Three destinations, checked in this order. In expert mode, a usage that has a discovery
        // goes to the discovery screen, whatever its parent. Otherwise a usage whose parent id is
        // klineWindow starts a new detector group, and anything else opens the product list.
        // Example: expert mode on and a window usage with a discovery opens discovery, not the
        // detector screen.
        log.debug("onProductUsageSelected {}/{}", usage.parentId(), usage.id());
        _selectedUsage = usage;
        if (_modeExpert && usage.discovery() != null) {
            startModeExpertFragment();
        } else if (AppUsage.klineWindow.name().equals(usage.parentId())) {
            // For window usages the shared group view model is initialized with the app usage and
            // the detect-window label, and that usage becomes the last usage. The detector and
            // association screens then build the group through the same instance.
            groupCreated = false;
            _groupViewModel.initialize(this, AppUsage.getAppUsage(usage.usage()), null, getString(R.string.CG_DD_USAGE_DETECT_WINDOW));
            _groupViewModel.setLastUsage(AppUsage.getAppUsage(usage.usage()), getApplicationContext());
            startAddDetectorFragment();
        } else {
            startProductsListFragment();
        }
    }

    @Override
    public void onGroupUsageSelected(AppUsage appUsage, EndpointType type) {
        startNewGroupFragment(appUsage.name(), type.toString());
    }

    @Override
    public void onProductItemClick(Product product) {
        // The first usage in the product's ordered usage list decides whether the alarm limit
        // applies. A product with no usages skips the check.
        log.debug("onProductItemClick {}", product);

        _selectedProduct = product;

        List<Product.UsageWithOrder> usages = product.getUsageWithOrderList();
        Usage selectedUsage = null;

        if (usages.size() > 0) selectedUsage = usages.get(0).usage();

        // an alarm can only be associated once per site
        boolean goToNextStep = false;
        if (selectedUsage != null && AppUsage.alarm.name().equals(selectedUsage.id())) {
            // Every product on the site is scanned for one whose usage is alarm. One match is
            // enough to show the limit dialog, and the loop then stops.
            SettingsMyProductsViewModel myProductsVM = new SettingsMyProductsViewModel(this);
            List<SettingItem> myProducts = myProductsVM.getSettingItemList(SettingItem.TYPE_ITEM_WITH_IMAGE, true);
            for (SettingItem settingItem : myProducts) {
                if (AppUsage.alarm.name().equals(settingItem._sUsage)) {
                    showNumberProductsLimitedDialog();
                    // Despite its name, true here means the flow stops: with the flag set, neither
                    // the tutorial nor the discovery screen opens.
                    goToNextStep = true;
                    break;
                }
            }
        }
        if (!goToNextStep) {
            // The tutorial is the default. The discovery screen opens only in expert mode when the
            // product's group has a discovery. startModeExpertFragment still tries the selected
            // usage's discovery first and falls back to the product group's only when the usage
            // has none.
            if (!_modeExpert || product.group().discovery() == null) {
                startTutorialFragment();
            } else {
                startModeExpertFragment();
            }
        }
    }

    private void showNumberProductsLimitedDialog() {
        // Single-button dialog: only the neutral button acts, so the negative and positive
        // handlers are left empty. A new dialog replaces the field on each call.
        _numberProductsLimitedDialog = new CustomDialog(this, getString(R.string.ASSOCIATION_LIMIT_TITLE), getString(R.string.ASSOCIATION_LIMIT_TEXT), getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        _numberProductsLimitedDialog.dismiss();
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {

                    }

                    @Override
                    public void OnPositifButtonDialogClick() {

                    }
                });
        _numberProductsLimitedDialog.show();
    }

    @Override
    public void onItemSettingsScenarioClick(SettingItem item) {
        // Rows of the scenario editor, matched by text; a row matching none of the four entries is
        // ignored.
        String itemText = item.getText();
        log.debug("onItemSettingsScenarioClick {}", itemText);
        if (getString(R.string.SETTINGS_NAME).equals(itemText)) {
            startScenarioNameFragment(item.getId());
        } else if (getString(R.string.SETTINGS_PICTO).equals(itemText)) {
            startScenarioPictoFragment();
        } else if (getString(R.string.SETTINGS_SCENARIOS_SELECT_EQUIPMENTS).equals(itemText)) {
            startScenarioEquipmentFragment();
        } else if (getString(R.string.SETTINGS_SCENARIOS_SET_ACTIONS).equals(itemText)) {
            startScenarioActionsFragment();
        }
    }

    /**
     * Settings Site
     **/

    @Override
    public void onItemSettingsSiteClick(final SettingItem parItem) {
        // Site rows carry a site id, and the screens opened from here receive it under SITE_ID.
        // The forgot-password and delete entries ask for confirmation first. Confirming
        // forgot-password saves a null password through a SiteViewModel bound to that site and
        // pops one screen.
        String itemText = parItem.getText();
        log.debug("onItemSettingsSiteClick {}", itemText);
        if (getString(R.string.SETTINGS_NAME).equals(itemText)) {
            startSiteNameFragment(parItem.getSiteId());
        } else if (getString(R.string.SETTINGS_SITE_LOCATION).equals(itemText)) {
            startSiteLocalisationFragment(parItem.getSiteId());
        } else if (getString(R.string.SETTINGS_SITE_PASSWORD).equals(itemText)) {
            startSiteChangePasswordFragment(parItem.getSiteId());
        } else if (getString(R.string.SETTINGS_SITE_FORGOT_PASSWORD_TITLE).equals(itemText)) {
            _forgotPasswordSiteDialog = new CustomDialog(this, getString(R.string.SETTINGS_SITE_FORGOT_PASSWORD_TITLE), getString(R.string.SETTINGS_SITE_FORGOT_PASSWORD_TEXT),
                    getString(R.string.COMMON_CANCEL), getString(R.string.COMMON_REMOVE), new CustomDialog.OnClickButtonDialogListener() {
                @Override
                public void OnPositifButtonDialogClick() {
                    _forgotPasswordSiteDialog.dismiss();
                    // A separate view model is bound to the clicked site id, so the shared
                    // _siteVM, which belongs to no particular site, is left untouched.
                    SiteViewModel svm = new SiteViewModel(SettingsActivity.this, parItem.getSiteId());
                    svm.savePassword(null);
                    returnToSettingsSitesFragment();
                }

                @Override
                public void OnNegatifButtonDialogClick() {
                    _forgotPasswordSiteDialog.dismiss();
                }

                @Override
                public void OnNeutralButtonDialogClick() {

                }
            });
            _forgotPasswordSiteDialog.show();
        } else if (getString(R.string.SETTINGS_SITE_REPLACE).equals(itemText)) {
            startSiteReplaceIdentifiantFragment(parItem.getSiteId());
        } else if (getString(R.string.SETTINGS_SITE_DELETE).equals(itemText)) {
            SiteManager sm = new SiteManager(getContentResolver());
            Site.WithUser currentSite = sm.getSiteFromId(parItem.getSiteId());
            // The selected site cannot be deleted. Comparing it with the clicked site decides
            // between a confirmation dialog and a single-button dialog that only explains why
            // deletion is refused.
            if (!sm.getSelectedSite().equals(currentSite)) {
                _deleteSiteDialog = new CustomDialog(this, getString(R.string.SETTINGS_SITE_DELETE), getString(R.string.SETTINGS_SITE_DELETE_DIALOG_TITLE),
                        getString(R.string.COMMON_CANCEL), getString(R.string.COMMON_REMOVE), new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnPositifButtonDialogClick() {
                        _deleteSiteDialog.dismiss();
                        // Selection and site are read again when the user confirms, so the check
                        // uses the state at that moment rather than at the time the dialog was
                        // built. If the clicked site has meanwhile become the selected one,
                        // nothing is deleted and the dialog simply closes.
                        SiteManager sm = new SiteManager(getContentResolver());
                        Site.WithUser currentSite = sm.getSiteFromId(parItem.getSiteId());
                        if (!sm.getSelectedSite().equals(currentSite)) {
                            // Deletion goes through the shared site view model using the site's
                            // address and user, and one screen is then popped to return to the
                            // sites list.
                            _siteVM.deleteSite(currentSite.site().address(), currentSite.site().user());
                            returnToSettingsSitesFragment();
                        }
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {
                        _deleteSiteDialog.dismiss();
                    }

                    @Override
                    public void OnNeutralButtonDialogClick() {

                    }
                });
            } else {
                _deleteSiteDialog = new CustomDialog(this, getString(R.string.SETTINGS_SITE_DELETE_IMPOSSIBLE_DIALOG_TITLE), getString(R.string.SETTINGS_SITE_DELETE_IMPOSSIBLE_DIALOG_TEXT),
                        getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        _deleteSiteDialog.dismiss();
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {
                    }

                    @Override
                    public void OnPositifButtonDialogClick() {
                    }
                });
            }

            // Both branches assign _deleteSiteDialog, so a single show covers the confirmation and
            // the refusal dialog alike.
            _deleteSiteDialog.show();
        }
    }

    @Override
    public void onItemSettingPhotoClick(SettingItem item) {
        // Rows of the photo editor, matched by text; rows matching none of the entries are
        // ignored.
        String itemText = item.getText();
        log.debug("onItemSettingsNewPhotoClick {}", itemText);
        if (getString(R.string.SETTINGS_NAME).equals(itemText)) {
            startNewPhotoNameFragment(item.getId());
        } else if (getString(R.string.SETTINGS_PHOTOS_MANAGE_ITEMS).equals(itemText)) {
            startSettingsPhotosManageKeysFragment();
        } else if (getString(R.string.SETTINGS_PHOTOS_ITEMS_APPEARANCE).equals(itemText)) {
            startSettingsPhotosKeysAppearanceFragment();
        }
    }

    /**
     * Start Fragments
     */

    private void startMyProductsFragment() {
        // Skips the transaction once finish has been called, so no fragment is committed into an
        // activity that is closing. The same guard starts most of the screen openers below.
        if (isFinishing()) {
            return;
        }

        // On tablets the menu stays beside the content, so tapping the same entry again would
        // stack a duplicate. When the tagged fragment is already visible nothing happens. On
        // phones the menu is replaced, so this case cannot arise there.
        if (AppUtils.isOnTablet(this)) {
            Fragment settingsMyProductsFragment = getSupportFragmentManager().findFragmentByTag(SettingsMyProductsFragment.class.getName());
            if (settingsMyProductsFragment != null && settingsMyProductsFragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }
        SettingsMyProductsFragment settingsMyProductsFragment = new SettingsMyProductsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations are, in order, enter, exit, pop-enter and pop-exit, so going back
        // plays the reverse pair.
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        // The fragment is tagged with its class name for the visibility check above and named the
        // same on the back stack. onAssociationFinished relies on that name to pop back to My
        // products.
        transaction.replace(R.id.fragment_container, settingsMyProductsFragment, SettingsMyProductsFragment.class.getName());
        transaction.addToBackStack(SettingsMyProductsFragment.class.getName());
        transaction.commit();
    }

    private void startMyScenariosFragment() {
        if (isFinishing()) {
            return;
        }

        if (AppUtils.isOnTablet(this)) {
            // Same tablet check as startMyProductsFragment, keyed on the scenario list's
            // class-name tag.
            Fragment settingsMyScenarioFragment = getSupportFragmentManager().findFragmentByTag(SettingsMyScenarioFragment.class.getName());
            if (settingsMyScenarioFragment != null && settingsMyScenarioFragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }

        SettingsMyScenarioFragment settingsMyScenarioFragment = new SettingsMyScenarioFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsMyScenarioFragment, SettingsMyScenarioFragment.class.getName());
        transaction.addToBackStack(SettingsMyScenarioFragment.class.getName());
        transaction.commit();
    }

    private void startMySitesFragment() {
        if (isFinishing()) {
            return;
        }

        if (AppUtils.isOnTablet(this)) {
            // Same tablet check, keyed on the sites list tag. The named back-stack entry is what
            // returnToSettingsSitesFragment eventually returns to, one pop at a time.
            Fragment settingsMySitesFragment = getSupportFragmentManager().findFragmentByTag(SettingsMySitesFragment.class.getName());
            if (settingsMySitesFragment != null && settingsMySitesFragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }

        SettingsMySitesFragment settingsMySitesFragment = new SettingsMySitesFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsMySitesFragment, SettingsMySitesFragment.class.getName());
        transaction.addToBackStack(SettingsMySitesFragment.class.getName());
        transaction.commit();
    }

    private void startProductsSettingsFragment(long itemId) {
        if (isFinishing()) {
            return;
        }

        // No tag is set, so the tablet visibility check cannot find this screen. It reads the
        // endpoint id under "SettingsItemId", the key shared by every product-related screen
        // opened here.
        EndpointSettingsFragment productSettingsFragment = new EndpointSettingsFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("SettingsItemId", itemId);
        productSettingsFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, productSettingsFragment);
        transaction.addToBackStack(EndpointSettingsFragment.class.getName());
        transaction.commit();
    }

    public void startAddDetectorFragment() {
        if (isFinishing()) {
            return;
        }
        log.debug("startAddDetectorFragment");

        // _selectedUsage must already be set by onProductUsageSelected, since its usage string is
        // passed to the screen. The named entry is where onAssociationFinished returns for window
        // usages.
        SettingsAddDetectorFragment addDetectorFragment = new SettingsAddDetectorFragment();
        Bundle args = new Bundle();
        args.putString("selectedUsage", _selectedUsage.usage());
        addDetectorFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, addDetectorFragment, SettingsAddDetectorFragment.class.getName());
        transaction.addToBackStack(SettingsAddDetectorFragment.class.getName());
        transaction.commit();
    }

    public void startProductsListFragment() {
        if (isFinishing()) {
            return;
        }
        log.debug("startSettingProductsListFragment");

        // Each opening of the product list starts with no network chosen.
        networkToUse = -1;

        SettingProductsListFragment productsListFragment = new SettingProductsListFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, productsListFragment);
        // A null back-stack name means this entry can only be left by popping one step; none of
        // the pop-to-name calls can target it.
        transaction.addToBackStack(null);

        transaction.commit();
    }

    public void startModeExpertFragment() {
        if (isFinishing()) {
            return;
        }
        log.debug("startModeExpertFragment");

        // Needs _selectedUsage to be set. When the usage has no discovery, _selectedProduct must
        // be set as well, which holds when this is reached from onProductItemClick.
        Discovery discovery = _selectedUsage.discovery();

        // fall back on the discovery of the selected product's group
        if (discovery == null) {
            discovery = _selectedProduct.group().discovery();
        }

        SettingsExpertDiscoveryFragment discoveryFragment = new SettingsExpertDiscoveryFragment();
        discoveryFragment.setDiscovery(discovery);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, discoveryFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void startTutorialFragment() {
        if (isFinishing()) {
            return;
        }
        log.debug("startTutorialFragment");

        // Unnamed entry; back from the association screen pops to it through
        // returnToTutorialFragment.
        SettingsTutorialFragment tutorialFragment = new SettingsTutorialFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, tutorialFragment);
        transaction.addToBackStack(null);

        transaction.commit();
    }

    public void startAssociationFragment() {
        if (isFinishing()) {
            return;
        }
        log.debug("startAssociationFragment");

        // Unnamed entry; on success onAssociationFinished pops past it to the detector screen or
        // to My products.
        SettingsAssociateFragment associateFragment = new SettingsAssociateFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, associateFragment);
        transaction.addToBackStack(null);

        transaction.commit();
    }

    public void startScenarioNameFragment(long id) {
        if (isFinishing()) {
            return;
        }

        // Receives the scenario id under "ScenarioId", the same key the scenario editor uses.
        ScenarioSettingsNameFragment scenarioSettingsNameFragment = new ScenarioSettingsNameFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("ScenarioId", id);
        scenarioSettingsNameFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, scenarioSettingsNameFragment);
        transaction.addToBackStack(ScenarioSettingsNameFragment.class.getName());
        transaction.commit();
    }

    public void startScenarioPictoFragment() {
        if (isFinishing()) {
            return;
        }

        // The scenario picto and the screens that follow carry no arguments; they work on the
        // scenario held by the shared scenario view model.
        ScenarioSettingsPictoFragment scenarioSettingPictoFragment = new ScenarioSettingsPictoFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, scenarioSettingPictoFragment);
        transaction.addToBackStack(ScenarioSettingsPictoFragment.class.getName());
        transaction.commit();
    }

    public void startScenarioEquipmentFragment() {
        if (isFinishing()) {
            return;
        }

        ScenarioEquipmentsFragment scenarioEquipmentsFragment = new ScenarioEquipmentsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, scenarioEquipmentsFragment);
        transaction.addToBackStack(ScenarioEquipmentsFragment.class.getName());
        transaction.commit();
    }

    public void startScenarioActionsFragment() {
        if (isFinishing()) {
            return;
        }

        ScenarioActionsFragment scenarioActionsFragment = new ScenarioActionsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, scenarioActionsFragment);
        transaction.addToBackStack(ScenarioActionsFragment.class.getName());
        transaction.commit();
    }

    private void startMyGroupsSettingsFragment() {
        if (isFinishing()) {
            return;
        }

        if (AppUtils.isOnTablet(this)) {
            // Same tablet check as the other list screens. getClass().getName() yields the class
            // name, so tag and back-stack name match what returnToMyGroupsFragment pops to.
            Fragment settingsMyGroupsFragment = getSupportFragmentManager().findFragmentByTag(SettingsMyGroupsFragment.class.getName());
            if (settingsMyGroupsFragment != null && settingsMyGroupsFragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }
        SettingsMyGroupsFragment settingsMyGroupsFragment = new SettingsMyGroupsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsMyGroupsFragment, settingsMyGroupsFragment.getClass().getName());
        transaction.addToBackStack(settingsMyGroupsFragment.getClass().getName());
        transaction.commit();
    }

    private void startSettingsAlertsFragment() {
        // Same tablet visibility check and class-name naming as the other list screens.
        if (AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SettingsAlertsFragment.class.getName());
            if (fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }

        SettingsAlertsFragment fragment = new SettingsAlertsFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    private void startNewGroupFragment(String usage, String endpointType) {
        if (isFinishing()) {
            return;
        }

        // Receives the app usage name and the endpoint type as strings, as onGroupUsageSelected
        // converts them.
        SettingsNewGroupFragment newGroupFragment = new SettingsNewGroupFragment();

        Bundle arguments = new Bundle();
        arguments.putString("usage", usage);
        arguments.putString("endpointType", endpointType);
        newGroupFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, newGroupFragment);
        transaction.addToBackStack(SettingsNewGroupFragment.class.getName());
        transaction.commit();
    }

    private void startGroupNameFragment() {
        if (isFinishing()) {
            return;
        }

        // Name, picto and equipment screens take no arguments; they edit the group held by the
        // shared group view model.
        SettingsGroupNameFragment groupSettingsNameFragment = new SettingsGroupNameFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, groupSettingsNameFragment);
        transaction.addToBackStack(SettingsGroupNameFragment.class.getName());
        transaction.commit();
    }

    private void startGroupPictoFragment() {
        if (isFinishing()) {
            return;
        }

        GroupSettingsPictoFragment groupSettingsPictoFragment = new GroupSettingsPictoFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, groupSettingsPictoFragment);
        transaction.addToBackStack(GroupSettingsPictoFragment.class.getName());
        transaction.commit();
    }

    private void startGroupEquipmentFragment() {
        if (isFinishing()) {
            return;
        }

        GroupSettingsEquipmentFragment groupSettingsEquipmentFragment = new GroupSettingsEquipmentFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, groupSettingsEquipmentFragment);
        transaction.addToBackStack(GroupSettingsEquipmentFragment.class.getName());
        transaction.commit();
    }

    private void startGroupSettingsEditFragment(long groupId) {
        if (isFinishing()) {
            return;
        }

        // Receives the group id under "GroupId". Callers from the item list set the reset flag on
        // the group view model first so it reloads for this id.
        SettingsEditGroupFragment groupSettingsEditFragment = new SettingsEditGroupFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("GroupId", groupId);
        groupSettingsEditFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, groupSettingsEditFragment);
        transaction.addToBackStack(SettingsEditGroupFragment.class.getName());
        transaction.commit();

    }

    private void startSiteNameFragment(long id) {
        if (isFinishing()) {
            return;
        }

        // Each site screen receives the site id under SITE_ID and pops back to the site editor
        // through returnToSettingsEditSiteFragment.
        SettingsSiteNameFragment settingsSiteNameFragment = new SettingsSiteNameFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putLong(SITE_ID, id);
        settingsSiteNameFragment.setArguments(arguments);

        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsSiteNameFragment);
        transaction.addToBackStack(SettingsSiteNameFragment.class.getName());
        transaction.commit();
    }

    private void startSiteLocalisationFragment(long id) {
        if (isFinishing()) {
            return;
        }

        SettingsSiteLocalisationFragment settingsSiteLocalisationFragment = new SettingsSiteLocalisationFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle arguments = new Bundle();
        arguments.putLong(SITE_ID, id);
        settingsSiteLocalisationFragment.setArguments(arguments);
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsSiteLocalisationFragment);
        transaction.addToBackStack(SettingsSiteLocalisationFragment.class.getName());
        transaction.commit();
    }

    private void startSiteChangePasswordFragment(long id) {
        if (isFinishing()) {
            return;
        }

        SettingsSiteChangePasswordFragment settingsSiteChangePasswordFragment = new SettingsSiteChangePasswordFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle arguments = new Bundle();
        arguments.putLong(SITE_ID, id);
        settingsSiteChangePasswordFragment.setArguments(arguments);
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsSiteChangePasswordFragment);
        transaction.addToBackStack(SettingsSiteChangePasswordFragment.class.getName());
        transaction.commit();
    }

    private void startSiteReplaceIdentifiantFragment(long id) {
        if (isFinishing()) {
            return;
        }

        SettingsSiteReplaceTydomIdentifiantFragment settingsSiteReplaceTydomIdentifiantFragment = new SettingsSiteReplaceTydomIdentifiantFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle arguments = new Bundle();
        arguments.putLong(SITE_ID, id);
        settingsSiteReplaceTydomIdentifiantFragment.setArguments(arguments);
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsSiteReplaceTydomIdentifiantFragment);
        transaction.addToBackStack(SettingsSiteReplaceTydomIdentifiantFragment.class.getName());
        transaction.commit();
    }

    private void startAboutFragment() {
        if (isFinishing()) {
            return;
        }

        // Same tablet check; the about, terms, privacy and legal screens are all tagged with their
        // class names.
        if (AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(AboutFragment.class.getName());
            if (fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }

        AboutFragment aboutFragment = new AboutFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, aboutFragment, AboutFragment.class.getName());
        transaction.addToBackStack(AboutFragment.class.getName());
        transaction.commit();
    }

    private void startCGUFragment() {
        if(isFinishing()) {
            return;
        }

        if(AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CGUFragment.class.getName());
            if(fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }

        CGUFragment cguFragment = new CGUFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, cguFragment, CGUFragment.class.getName());
        transaction.addToBackStack(CGUFragment.class.getName());
        transaction.commit();
    }

    private void startConfidentialityPolicy() {
        if(isFinishing()) {
            return;
        }

        if(AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ConfidentialityPolicyFragment.class.getName());
            if(fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }

        ConfidentialityPolicyFragment confidentialityPolicyFragment = new ConfidentialityPolicyFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, confidentialityPolicyFragment, ConfidentialityPolicyFragment.class.getName());
        transaction.addToBackStack(ConfidentialityPolicyFragment.class.getName());
        transaction.commit();
    }

    private void startLegalNoticesFragment() {
        if(isFinishing()) {
            return;
        }

        if (AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(LegalNoticesFragment.class.getName());
            if (fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }

        LegalNoticesFragment legalNoticesFragment = new LegalNoticesFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, legalNoticesFragment, LegalNoticesFragment.class.getName());
        transaction.addToBackStack(LegalNoticesFragment.class.getName());
        transaction.commit();
    }

    /**
     * Title and source are passed under "fragment_title" and "pdf_source". The help row passes the
     * help title and the help URL resource.
     */
    private void startPdfFragment(String title, String src) {
        if (isFinishing()) {
            return;
        }

        if (AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(PdfFragment.class.getName());
            if (fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }

        PdfFragment pdfFragment = new PdfFragment();

        Bundle arguments = new Bundle();

        arguments.putString("fragment_title", title);
        arguments.putString("pdf_source", src);
        pdfFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, pdfFragment, PdfFragment.class.getName());
        transaction.addToBackStack(PdfFragment.class.getName());

        transaction.commit();
    }

    private void startMyPhotosFragment() {
        if (isFinishing()) {
            return;
        }

        if (AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SettingsMyPhotosFragment.class.getName());
            if (fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }

        // The field is assigned as well as the fragment being committed, so
        // onRequestPermissionsResult can forward permission results to this instance.
        settingsMyPhotosFragment = new SettingsMyPhotosFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsMyPhotosFragment, SettingsMyPhotosFragment.class.getName());
        transaction.addToBackStack(SettingsMyPhotosFragment.class.getName());

        transaction.commit();
    }

    @Override
    public void startNewPhotoFragment(long id) {
        if (isFinishing()) {
            return;
        }
        log.debug("startNewPhotoFragment");

        // Stored in a field and committed as an unnamed entry, so back leaves it one step at a
        // time.
        settingsNewPhotoFragment = new SettingsNewPhotoFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("PhotoId", id);
        settingsNewPhotoFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsNewPhotoFragment);
        transaction.addToBackStack(null);

        transaction.commit();
    }

    public void startNewPhotoNameFragment(long itemId) {
        if (isFinishing()) {
            return;
        }
        PhotosSettingsNameFragment photosSettingsNameFragment = new PhotosSettingsNameFragment();

        Bundle arguments = new Bundle();
        // The photo id is passed under the "ScenarioId" key, so the name screen must read that key
        // to find its photo.
        arguments.putLong("ScenarioId", itemId);
        photosSettingsNameFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, photosSettingsNameFragment);
        transaction.addToBackStack(PhotosSettingsNameFragment.class.getName());
        transaction.commit();
    }

    public void startSettingsPhotosManageKeysFragment() {
        if (isFinishing()) {
            return;
        }
        // The selection is cleared before the screen opens, so it starts with nothing chosen.
        // returnToSettingsPhotosManageKeysFragment sets it again when a key is picked.
        _photosViewModel.setSelectedPhotoItem(null);
        SettingsPhotosManageKeysFragment settingsPhotosManageKeysFragment = new SettingsPhotosManageKeysFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsPhotosManageKeysFragment);
        transaction.addToBackStack(SettingsPhotosManageKeysFragment.class.getName());
        transaction.commit();
    }

    public void startSettingsPhotosKeysAppearanceFragment() {
        if (isFinishing()) {
            return;
        }
        // Cleared for the same reason as in startSettingsPhotosManageKeysFragment, so the
        // appearance screen opens with no photo item selected.
        _photosViewModel.setSelectedPhotoItem(null);
        SettingsPhotosKeysAppearanceFragment settingsPhotosKeysAppearanceFragment = new SettingsPhotosKeysAppearanceFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, settingsPhotosKeysAppearanceFragment);
        transaction.addToBackStack(SettingsPhotosKeysAppearanceFragment.class.getName());
        transaction.commit();
    }

    private void startSyntheseFragment(){
        if(isFinishing()) {
            return;
        }
        // Same tablet visibility check and class-name naming as the other maintenance screens.
        if(AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(SyntheseFragment.class.getName());
            if(fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }
        SyntheseFragment syntheseFragment = new SyntheseFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, syntheseFragment, SyntheseFragment.class.getName());
        transaction.addToBackStack(SyntheseFragment.class.getName());
        transaction.commit();
    }

    private void startInstallationFragment(){
        if(isFinishing()) {
            return;
        }
        if(AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(InstallationFragment.class.getName());
            if(fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }
        InstallationFragment installationFragment = new InstallationFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, installationFragment, InstallationFragment.class.getName());
        transaction.addToBackStack(InstallationFragment.class.getName());
        transaction.commit();
    }

    private void startInstallationDetailFragment(long itemId){
        if(isFinishing()) {
            return;
        }
        if(AppUtils.isOnTablet(this)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(InstallationDetailFragment.class.getName());
            if(fragment != null && fragment.isVisible()) {
                return; // we don't call default function is some fragments are already display in this case
            }
        }
        // Receives the target id under "SettingsItemId"; onInstallationItemClick only calls this
        // for items whose target id is not -1.
        InstallationDetailFragment installationDetailFragment = new InstallationDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("SettingsItemId", itemId);
        installationDetailFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, installationDetailFragment, InstallationDetailFragment.class.getName());
        transaction.addToBackStack(InstallationDetailFragment.class.getName());
        transaction.commit();
    }

    private void deleteEndPoints() {
        // Every endpoint id held by the group view model is deleted in turn. Results arrive
        // through onDelete, which ignores them, so a failed deletion is not reported here. An
        // empty list deletes nothing.
        List<Long> endpointList = _groupViewModel.getEndpoints();
        if(endpointList.size() > 0) {
            for (Long endpointId : endpointList) {
                _deleteEndpointViewModel.delete(endpointId);
            }
        }
    }

    /**
     * Delete Group
     */
    private void askDeleteGroup() {
        // The listener refers back to the activity and to the dialog field; the field is assigned
        // before show, so it is set by the time any button can be pressed.
        final SettingsActivity activity = this;
        final CustomDialog.OnClickButtonDialogListener listener = new CustomDialog.OnClickButtonDialogListener() {

            @Override
            public void OnPositifButtonDialogClick() {

                // For a group whose last usage maps to the klineWindow group usage, the member
                // endpoints are deleted before the group itself. Other groups are deleted while
                // their endpoints are kept.
                if(_groupViewModel.getLastUsage() != null
                        && AppUsage.getGroupUsage(_groupViewModel.getLastUsage().name()) == AppUsage.klineWindow){
                    deleteEndPoints();
                }
                _groupViewModel.deleteGroup();
                // A group opened from My products carries a usage that maps to a group usage; it
                // returns there with one pop and clears the remembered usage. Any other group pops
                // back to the named My groups entry.
                if(AppUsage.getGroupUsage(groupUsageSelected) != null) {
                    groupUsageSelected = null;
                    activity.returnToMyProductsFragment();
                }else{
                    activity.returnToMyGroupsFragment();
                }
                // Dismissed only after navigation, so the dialog closes over the screen that was
                // returned to.
                deleteGroupDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                deleteGroupDialog.dismiss();
            }

            @Override
            public void OnNeutralButtonDialogClick() {

            }

        };

        deleteGroupDialog = new CustomDialog(this, getString(R.string.SETTINGS_DELETE), getString(R.string.SETTINGS_GROUPS_DELETE_MESSAGE),
                 getString(R.string.COMMON_NO), getString(R.string.COMMON_YES), listener);

        deleteGroupDialog.show();
    }


    private void showAssociationPopup() {

        final CustomDialog.OnClickButtonDialogListener listener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                // Only the neutral button is wired; the popup just acknowledges association mode,
                // which has already been set on the group view model.
                associationGroupDialog.dismiss();
            }

        };

        associationGroupDialog = new CustomDialog(this, getString(R.string.SETTING_PRODUCT_MODE_ASSO),
                getString(R.string.SETTING_GROUP_MODE_ASSO_MESSAGE), getString(R.string.COMMON_OK), listener);

        associationGroupDialog.show();
    }

    private void showFavoriteGroupPopup(boolean checked) {
        CustomDialog.OnClickButtonDialogListener listener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                favoriteGroupDialog.dismiss();
            }

        };

        // The message depends on the new favorite state: checked shows the add text, unchecked
        // shows the delete text.
        favoriteGroupDialog = new CustomDialog(this, getString(R.string.COMMAND_FAVOURITE_TITLE),
                getString(checked?R.string.SETTING_GROUP_FAVOURITE_ADD_MESSAGE:R.string.SETTING_GROUP_FAVOURITE_DELETE_MESSAGE),
                 getString(R.string.COMMON_OK), listener);

        favoriteGroupDialog.show();
    }

    /**
     * Back to some fragments
     */

    private void returnToSettingsSitesFragment() {
        // Every returnTo method except returnToMyGroupsFragment pops exactly one entry. The names
        // describe the expected previous screen, but the screen actually shown is whatever sits
        // below on the back stack.
        popBackStack();
    }

    private void returnToSettingsFragment() {
        popBackStack();
    }

    private void returnToMyProductsFragment() {
        popBackStack();
    }

    private void returnToProductsListFragment() {
        popBackStack();
    }

    private void returnToAddaProductsFragment() {
        popBackStack();
    }

    private void returnToMyScenarioFragment() {
        popBackStack();
    }

    private void returnToNewScenarioFragment() {
        popBackStack();
    }

    private void returnToTutorialFragment() {
        popBackStack();
    }

    private void returnToMyGroupsFragment() {
        // Pops every entry above the named My groups entry; the flag value 0 keeps that entry
        // itself. Example: with My groups, Edit group and Group name stacked, both upper entries
        // are removed and My groups shows. If no entry has that name, nothing is popped.
        getSupportFragmentManager().popBackStack(SettingsMyGroupsFragment.class.getName(), 0);
    }

    private void returnToNewGroupFragment() {
        popBackStack();
    }

    private void returnToSettingsEditSiteFragment() {
        popBackStack();
    }

    private void returnToSettingsNewPhotoFragment() {
        popBackStack();
    }

    private void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void returnToSettingsPhotosManageKeysFragment(SettingItem item) {
        // The picked key is stored before the single pop, so the manage-keys screen finds it when
        // it resumes. A null item, as sent by the select-key back button, clears the selection.
        _photosViewModel.setSelectedPhotoItem(item);
        popBackStack();
    }

    public void returnToMyPhotosFragment() {
        popBackStack();
    }

    public void returnToConsumptionFragment(){
        popBackStack();
    }

    @Override
    public void onBackClicked(int layoutId) {
        // Maps back-button layout ids to returns. Most of them pop one entry, and the group
        // screens pop to the named My groups entry. Any unlisted id falls through to
        // onBackPressed, which closes the activity when the root menu is added.
        log.debug("onBackClicked");

        /**
         Settings fragment
         **/
        if (layoutId == R.id.settings_my_product_back_button || layoutId == R.id.settings_my_scenarios_back_button) {
            returnToSettingsFragment();
        }

        /**
         Scenario fragment
         **/
        else if (layoutId == R.id.settings_new_scenario_cancel_button
                || layoutId == R.id.settings_edit_scenarios
                || layoutId == R.id.delete_scenario_cell) {
            returnToMyScenarioFragment();
        }
        else if (layoutId == R.id.settings_scenario_name
                || layoutId == R.id.settings_scenario_picto) {
            returnToNewScenarioFragment();
        }

        /**
         Products fragment
         **/
        else if (layoutId == R.id.settings_add_a_product_back_button) {
            returnToMyProductsFragment();
        } else if (layoutId == R.id.settings_products_list_back_button) {
            returnToAddaProductsFragment();
        } else if (layoutId == R.id.settings_tutorial_back_button) {
            returnToProductsListFragment();
        } else if (layoutId == R.id.settings_associate_back_button) {
            returnToTutorialFragment();
        } else if (layoutId == R.id.settings_expert_discovery_back_button) {
            returnToAddaProductsFragment();
        }

        /**
         ScenarioActions fragment
         **/
        else if (layoutId == R.id.settings_scenario_actions) {
            returnToNewScenarioFragment();
        }

        /**
         ScenarioEquipments fragment
         **/
        else if (layoutId == R.id.settings_scenario_equipments) {
            returnToNewScenarioFragment();
        }

        /**
         Groups fragment
         **/
        else if (layoutId == R.id.settings_my_groups_back_button) {
            returnToSettingsFragment();
        } else if (layoutId == R.id.settings_add_a_group_back_button) {
            returnToMyGroupsFragment();
        } else if (layoutId == R.id.new_group_layout) {
            returnToMyGroupsFragment();
        } else if (layoutId == R.id.edit_group_layout) {
            // The same usage test as in askDeleteGroup: a group reached from My products returns
            // there and the remembered usage is cleared, otherwise My groups is restored by name.
            if(AppUsage.getGroupUsage(groupUsageSelected) != null) {
                groupUsageSelected = null;
                returnToMyProductsFragment();
            }else{
                returnToMyGroupsFragment();
            }
        }

        /**
         GroupsSettingsEquipement fragment
         **/
        else if (layoutId == R.id.group_settings_equipment) {
            returnToNewGroupFragment();
        }

        /**
         Site fragment
         **/
        else if (layoutId == R.id.settings_site_name_back_button) {
            returnToSettingsEditSiteFragment();
        } else if (layoutId == R.id.settings_site_localisation_back_button) {
            returnToSettingsEditSiteFragment();
        } else if (layoutId == R.id.settings_site_password_back_button) {
            returnToSettingsEditSiteFragment();
        } else if (layoutId == R.id.settings_site_replace_back_button) {
            returnToSettingsEditSiteFragment();

        }
        else if (layoutId == R.id.settings_alarm_code_access_back_button) {
            returnToSettingsFragment();
        }
        else if (layoutId == R.id.settings_manage_detects_back_button) {
            returnToAddaProductsFragment();
        } else if (layoutId == R.id.settings_my_photos_back_button) {
            returnToSettingsFragment();
        } else if (layoutId == R.id.settings_photos_manage_keys_layout) {
            returnToSettingsNewPhotoFragment();
        } else if (layoutId == R.id.settings_photos_select_key_back_button) {
            // Passing null clears the selected photo item, so backing out of key selection never
            // leaves a stale pick.
            returnToSettingsPhotosManageKeysFragment(null);
        } else if (layoutId == R.id.settings_new_photo_back_button) {
            returnToMyPhotosFragment();
        } else if (layoutId == R.id.settings_conso_energy_cost_back_button) {
            returnToConsumptionFragment();
        }

        else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // On phones the menu is removed by each replace into the container, so isAdded is false
        // under a pushed screen and back pops normally. On tablets the menu sits in the master
        // pane and none of the transactions here remove it, so back closes settings from any
        // screen.
        if (_settingsFragment != null && _settingsFragment.isAdded()) {
            exitActivity();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Interfaces methods - Fragments navigation
     */
    @Override
    public void startAddAnEquipmentFragment() {
        if (isFinishing()) {
            return;
        }
        log.debug("startAddAnEquipmentFragment");

        // Unnamed entry; the product list and the discovery screens pop back to it one step at a
        // time.
        SettingsAddaProductFragment addProductFragment = new SettingsAddaProductFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, addProductFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void startNewScenarioFragment() {
        if (isFinishing()) {
            return;
        }
        log.debug("startNewScenarioFragment");

        // Unnamed entry; scenario sub-screens return to it by a single pop through
        // returnToNewScenarioFragment.
        SettingsNewScenarioFragment newScenarioFragment = new SettingsNewScenarioFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, newScenarioFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void startProductNameFragment(long itemId) {
        if (isFinishing()) {
            return;
        }
        // Receives the endpoint id under "SettingsItemId" and is named by class on the back stack.
        ProductSettingsNameFragment productSettingsNameFragment = new ProductSettingsNameFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putLong("SettingsItemId", itemId);
        productSettingsNameFragment.setArguments(arguments);

        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, productSettingsNameFragment);
        transaction.addToBackStack(ProductSettingsNameFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void startConsoValueFragment(int value) {
        if (isFinishing()) {
            return;
        }
        // Unlike its sibling screens it takes an int under "BUNDLE_ENERGY" rather than an item id.
        SettingsConsoEnergyCostValueFragment consoEnergyCostValueFragment = new SettingsConsoEnergyCostValueFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putInt("BUNDLE_ENERGY", value);
        consoEnergyCostValueFragment.setArguments(arguments);

        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, consoEnergyCostValueFragment);
        transaction.addToBackStack(SettingsConsoEnergyCostValueFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void startProductPictoFragment(long itemId) {
        if (isFinishing()) {
            return;
        }
        ProductSettingsPictoFragment productSettingsPictoFragment = new ProductSettingsPictoFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putLong("SettingsItemId", itemId);
        productSettingsPictoFragment.setArguments(arguments);

        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, productSettingsPictoFragment);
        transaction.addToBackStack(ProductSettingsPictoFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void startAlarmCodeAccessFragment(long itemId) {
        if (isFinishing()) {
            return;
        }
        // Both alarm screens receive the endpoint id under "SettingsItemId"; back from the
        // access-code screen pops a single entry.
        AlarmSettingsCodeAccessFragment alarmSettingsCodeAccessFragment = new AlarmSettingsCodeAccessFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putLong("SettingsItemId", itemId);
        alarmSettingsCodeAccessFragment.setArguments(arguments);

        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, alarmSettingsCodeAccessFragment);
        transaction.addToBackStack(AlarmSettingsCodeAccessFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void startAlarmDownloadNoyauFragment(long itemId) {
        if (isFinishing()) {
            return;
        }
        AlarmSettingsDownloadNoyauFragment alarmSettingsDownloadNoyauFragment = new AlarmSettingsDownloadNoyauFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putLong("SettingsItemId", itemId);
        alarmSettingsDownloadNoyauFragment.setArguments(arguments);

        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, alarmSettingsDownloadNoyauFragment);
        transaction.addToBackStack(AlarmSettingsDownloadNoyauFragment.class.getName());
        transaction.commit();
    }

    /**
     * @param id represent the scenario id
     */
    @Override
    public void startEditScenarioFragment(long id) {
        if (isFinishing()) {
            return;
        }
        // Opens the scenario editor with the scenario id under "ScenarioId", the key its
        // sub-screens also receive.
        SettingsEditScenarioFragment editScenarioFragment = new SettingsEditScenarioFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("ScenarioId", id);
        editScenarioFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, editScenarioFragment);
        transaction.addToBackStack(SettingsEditScenarioFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void startEditSiteFragment(long id) {
        if (isFinishing()) {
            return;
        }

        // The site editor is the screen the site sub-screens expect to find one pop below them.
        SettingsEditSiteFragment editSiteFragment = new SettingsEditSiteFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(SITE_ID, id);
        editSiteFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, editSiteFragment);
        transaction.addToBackStack(SettingsEditSiteFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void startEditSiteRemplacePasswordFragment(long id, String macAddress) {
        if (isFinishing()) {
            return;
        }

        // Receives both the site id and the hardware address under the SITE_ID and MAC_ADDRESS
        // keys.
        SettingsSiteReplaceTydomPasswordFragment editSiteReplaceFragment = new SettingsSiteReplaceTydomPasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(SITE_ID, id);
        arguments.putString(MAC_ADDRESS, macAddress);
        editSiteReplaceFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, editSiteReplaceFragment);
        transaction.addToBackStack(SettingsSiteReplaceTydomPasswordFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void startAddAGroupFragment() {
        if (isFinishing()) {
            return;
        }
        log.debug("startAddAnEquipmentFragment");

        // Unnamed entry; back from it pops to the named My groups entry rather than a single step.
        SettingsAddaGroupFragment addaGroupFragment = new SettingsAddaGroupFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, addaGroupFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void startConsoEnergyCostFragment(long itemId) {
        if (isFinishing()) {
            return;
        }

        // Receives the endpoint id under "SettingsItemId"; its value screen pops back here with
        // returnToConsumptionFragment.
        SettingsConsoEnergyCostFragment consoEnergyCostFragment = new SettingsConsoEnergyCostFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putLong("SettingsItemId", itemId);
        consoEnergyCostFragment.setArguments(arguments);

        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, consoEnergyCostFragment);
        transaction.addToBackStack(SettingsConsoEnergyCostFragment.class.getName());

        transaction.commit();
    }

    @Override
    public void onInstallationItemClick(final InstallationItem item){
        // A target id of -1 marks an item with nothing to show, so clicking it opens no detail
        // screen.
        if(item.getTargetId()!=-1) {
            startInstallationDetailFragment(item.getTargetId());
        }
    }

    @Override
    public void onDelete(long endpointId, boolean success, int code, String message) {}

    @Override
    public void onItemLongClick(SettingItem item) {
    }

    @Override
    public void onItemProductMetierClick(SettingItem item) {
    }


    public void onHeatingControlClicked(SettingItem item, boolean isGroup) {
        if (isFinishing()) {
            return;
        }

        // Control screens use the tile animations instead of the settings ones, and open in the
        // adjust presentation for the item id. The isGroup flag lets the same control screen drive
        // either a single endpoint or a group.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.tile_enter, R.anim.tile_exit, R.anim.tile_popenter, R.anim.tile_popexit);
        transaction.replace(R.id.fragment_container, HeatingControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, item.getId(), isGroup));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onLightControlClicked(SettingItem item, boolean isGroup) {
        if (isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.tile_enter, R.anim.tile_exit, R.anim.tile_popenter, R.anim.tile_popexit);
        transaction.replace(R.id.fragment_container, LightControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, item.getId(), isGroup));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onShutterControlClicked(SettingItem item, boolean isGroup) {
        if (isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.tile_enter, R.anim.tile_exit, R.anim.tile_popenter, R.anim.tile_popexit);
        transaction.replace(R.id.fragment_container, ShutterControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, item.getId(), isGroup));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onOtherControlClicked(SettingItem item) {
        if (isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.tile_enter, R.anim.tile_exit, R.anim.tile_popenter, R.anim.tile_popexit);
        // The other, garage door and gate controls take no group flag and are opened only for a
        // single endpoint id.
        transaction.replace(R.id.fragment_container, OtherControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, item.getId()));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onGarageDoorControlClicked(SettingItem item) {
        if (isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.tile_enter, R.anim.tile_exit, R.anim.tile_popenter, R.anim.tile_popexit);
        transaction.replace(R.id.fragment_container, GarageDoorControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, item.getId()));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onGateControlClicked(SettingItem item) {
        if (isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.tile_enter, R.anim.tile_exit, R.anim.tile_popenter, R.anim.tile_popexit);
        transaction.replace(R.id.fragment_container, GateControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, item.getId()));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onAddPhotoClicked() {
        if (isFinishing()) {
            return;
        }
        // Opens key selection; the picked key comes back through
        // returnToSettingsPhotosManageKeysFragment.
        SettingsPhotosSelectKeyFragment photosSelectKeyFragment = new SettingsPhotosSelectKeyFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, photosSelectKeyFragment);
        transaction.addToBackStack(SettingsPhotosSelectKeyFragment.class.getName());
        transaction.commit();
    }

    public ScenarioViewModel getScenarioViewModel() {
        return _scenarioVM;
    }

    public SiteViewModel getSiteViewModel() {
        return _siteVM;
    }

    @Override
    public IControlViewModel getControlViewModel() {
        // The scenario view model also serves as the control view model, so control screens and
        // scenario screens share a single instance.
        return _scenarioVM;
    }

    public GroupViewModel getGroupViewModel() {
        return _groupViewModel;
    }

    public PhotosViewModel getPhotosViewModel() {
        return _photosViewModel;
    }

    private void createInstancePresentationVm() {
        // The router is given the endpoint manager and then the group manager, in that order, both
        // bound to this activity's content resolver.
        ArrayList<IControllableManager> managers = new ArrayList<>();
        managers.add(new AppEndpointManager(getContentResolver()));
        managers.add(new AppGroupManager(getContentResolver()));
        _presentationVM = new PresentationViewModel(new ControllableManagerRouter(managers));
    }

    @Override
    public IPresentationViewModel getPresentationVM() {
        // Created on first request and then reused for the activity's lifetime.
        if (_presentationVM == null) {
            createInstancePresentationVm();
        }
        return _presentationVM;
    }

    @Override
    public void onAssociationFinished() {
        log.debug("onAssociationFinishedWithNbDevices");

        // Needs _selectedUsage. Window usages pop back to the detector screen and every other
        // usage pops back to My products; both are named entries kept by the flag 0. On tablets
        // the My products entry comes from onCreate, on phones from startMyProductsFragment.
        if (AppUsage.klineWindow.name().equals(_selectedUsage.parentId())) {
            getSupportFragmentManager().popBackStack(SettingsAddDetectorFragment.class.getName(), 0);
        } else {
            getSupportFragmentManager().popBackStack(SettingsMyProductsFragment.class.getName(), 0);
        }

    }


    @Override
    public Site.WithUser getCurrentSite() {
        // Returns the site read in onCreate, which may be null when no site is selected.
        return _selectedSite;
    }

    @Override
    public Product getProduct() {
        return _selectedProduct;
    }

    @Override
    public Usage getUsage() {
        return _selectedUsage;
    }

    @Override
    public Catalog getCatalog() {
        return _catalog;
    }

    /**
     * Every branch calls into settingsMyPhotosFragment, which is assigned in startMyPhotosFragment
     * or looked up by its tag after a recreation. These results are handled on the assumption that the request came
     * from that screen. Unknown request codes fall through with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The field is not restored after a recreation, so the photos screen is looked up by its
        // class-name tag when the field is empty.
        if (settingsMyPhotosFragment == null) {
            settingsMyPhotosFragment = (SettingsMyPhotosFragment) getSupportFragmentManager().findFragmentByTag(SettingsMyPhotosFragment.class.getName());
        }
        // gallery request
        if(requestCode == 13570){
            if(grantResults.length > 0 && isGranted(grantResults)) {
                settingsMyPhotosFragment.callGalleryIntent();
            }
            return;
        }
        // take picture request
        if(requestCode == 13571){
            if(grantResults.length > 0 && isGranted(grantResults)) {
                settingsMyPhotosFragment.takePictureWithIntent();
            }
            return;
        }
        // Codes 13572 and 13573 lead to the same two actions as 13570 and 13571, and 13569 also
        // takes a picture. A denied or empty result does nothing.
        if(requestCode == 13572){
            if(grantResults.length > 0 && isGranted(grantResults)) {
                settingsMyPhotosFragment.callGalleryIntent();
            }
            return;
        }
        if(requestCode == 13573){
            if(grantResults.length > 0 && isGranted(grantResults)) {
                settingsMyPhotosFragment.takePictureWithIntent();
            }
            return;
        }
        if(requestCode == 13569){
            if(grantResults.length > 0 && isGranted(grantResults)) {
                settingsMyPhotosFragment.takePictureWithIntent();
            }
            return;
        }
    }

    // true only when every result is granted and there is at least one
    public boolean isGranted(@NonNull int[] grantResults){
        // Example: GRANTED, GRANTED gives true; GRANTED, DENIED returns false at the second entry;
        // an empty array never enters the loop and returns false.
        boolean granted = false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            granted = true;
        }
        return granted;
    }

    public String getDefaultGroupPictoFromEndpointId(Long endpointId) {

        // Null when no site is selected or when the endpoint id is not found on that site;
        // otherwise the default picto name for the endpoint's last usage.
        if (_selectedSite == null) {
            return null;
        }

        EndpointManager manager = new EndpointManager(getContentResolver());

        Endpoint.WithUser endpoint = manager.getEndpointById(_selectedSite.site(), endpointId);
        if (endpoint == null) {
            return null;
        }
        return PictosUtils.getDefaultPictoName(getApplicationContext(), endpoint.getLastUsage());
    }

    @Override
    public void onConnectionChange(int status, String detail) {
        // invalid password: reset site flags and go back to the connection screen
        if (status == 4) {
            // Both site columns are set to null on the row addressed by the shared site view
            // model's address and user, before the activity leaves.
            ContentValues contentValues = new ContentValues();
            contentValues.put("password_empty", (String) null);
            contentValues.put("update_available", (String) null);
            getContentResolver().update(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(_siteVM.getAddress(), _siteVM.getUser()),
                    contentValues,
                    null,
                    null);
            Intent intent = new Intent(this, ConnectTydomActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK, so the connection screen starts
            // in a fresh task with every previous activity removed. Calling finish and fade-out
            // afterwards ends this activity with a fade rather than the default transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    /**
     * Records the settings access event; onCreate is its only caller.
     */
    private void logScreen(){
        UserProfiling.addEvent(mFirebaseAnalytics, "access_settings");
    }

}
