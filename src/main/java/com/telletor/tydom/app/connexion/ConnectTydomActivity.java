/*
 * Hosts a ConnexionFragment and the site-setup screens reachable from it, swapping fragments in
 * one container. onCreate reads three flags from the launching intent and hands them to the
 * ConnexionFragment. Adapter and fragment callbacks match the tapped item's text against string
 * resources and open the matching screen. Each site screen goes in through a replace transaction
 * pushed on the back stack with the same four animations, and gets a site id plus a flag marking
 * it as opened from this flow. Back navigation pops those entries, and the delete and
 * forgot-password items first ask for confirmation in a dialog.
 */
package com.telletor.tydom.app.connexion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telletor.tydom.app.MigrationActivity;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.ISiteFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.site.SettingsEditSiteAdapter;
import com.telletor.tydom.app.settings.site.SettingsEditSiteFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteChangePasswordFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteIdentifiantFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteLocalisationFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteNameFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteReplaceFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteReplaceTydomIdentifiantFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteReplaceTydomPasswordFragment;
import com.telletor.tydom.app.site.AddFirstSiteActivity;
import com.telletor.tydom.app.site.SiteAdapter;
import com.telletor.tydom.app.site.SiteAddSiteAdapter;
import com.telletor.tydom.app.site.SiteDeleteSiteFragment;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.model.Site;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the click listeners of several adapters and the site navigation interface, so lists
 * and fragments call back into this activity to move between screens.
 */
public class ConnectTydomActivity extends MigrationActivity implements ConnectSettingsAdapter.OnItemConnectSettingsClickListener,
        SiteAddSiteAdapter.OnItemSiteAddClickListener, ISiteFragmentNavigation, SettingsEditSiteAdapter.OnItemSettingSiteClickListener,
        SiteAdapter.OnItemClickListener {
    private Logger log = LoggerFactory.getLogger(ConnectTydomActivity.class);
    /**
     * Built in onCreate without a site id; its getId() is the SiteId that startFragment passes to
     * every fragment it opens.
     */
    private SiteViewModel _siteVM;
    /**
     * Both flags default to false and change only when the launching intent carries extras;
     * onCreate forwards them unchanged to the ConnexionFragment.
     */
    private boolean isNewSite=false;
    private boolean passwordSaved=false;
    /**
     * Public key, read from the incoming intent and also used as the argument key for the
     * ConnexionFragment.
     */
    public static final String EXTRA_DISPLAY_CONNECTION_ERROR = "EXTRA_DISPLAY_CONNECTION_ERROR";
    /**
     * Same value as the "SiteId" literal used by the start helpers below, so fragments see one key
     * whichever path opened them.
     */
    public static final String SITE_ID = "SiteId";
    /**
     * Same value as the "ConnectSiteSettings" literal used by the start helpers below.
     */
    public static final String CONNECT_SETTINGS_SITE = "ConnectSiteSettings";
    /**
     * Kept in fields so the anonymous button listeners can dismiss them; each matching click
     * builds a new dialog and overwrites the field.
     */
    private CustomDialog _deleteSiteDialog;
    private CustomDialog _forgotPasswordSiteDialog;

    /**
     * Private keys used both to read the intent extras and to fill the ConnexionFragment
     * arguments.
     */
    private static final String IS_NEW_SITE = "isNewSite";
    private static final String PASSWORD_SAVED = "passwordSaved";
    /**
     * Same value as the "macAddress" literal put in the arguments by
     * startSiteReplacePasswordFragment.
     */
    private static final String MAC_ADDRESS = "macAddress";

    // pour l'ajout d'un nouveau site
   private SiteViewModel _newSiteVM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain R.id.fragment_container, the target of every fragment
        // transaction in this activity.
        setContentView(R.layout.activity_connect_tydom);

        _siteVM = new SiteViewModel(this);

        Intent intent = getIntent();
        // Stays false when there is no intent or the intent has no extras.
        boolean displayError = false;
        if ((intent != null) && (getIntent().getExtras()!=null)) {
            isNewSite=getIntent().getExtras().getBoolean(IS_NEW_SITE, false);
            passwordSaved=getIntent().getExtras().getBoolean(PASSWORD_SAVED, false);
            displayError = getIntent().getExtras().getBoolean(EXTRA_DISPLAY_CONNECTION_ERROR, false);
        }

        ConnexionFragment connection = new ConnexionFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_NEW_SITE, isNewSite);
        args.putBoolean(PASSWORD_SAVED, passwordSaved);
        args.putBoolean(EXTRA_DISPLAY_CONNECTION_ERROR, displayError);
        connection.setArguments(args);

        // On recreation the fragment manager restores its own fragments and back stack, so adding
        // here again would put a second ConnexionFragment in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, connection).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Finds the fragment by its class name, the tag given to it by
        // startSiteReplaceIdentifiantFragment.
        SettingsSiteReplaceTydomIdentifiantFragment identifiant = (SettingsSiteReplaceTydomIdentifiantFragment) fm.findFragmentByTag(SettingsSiteReplaceTydomIdentifiantFragment.class.getName());
        // While that screen is visible and its custom keyboard is shown, back is consumed here and
        // nothing is popped.
        if (identifiant != null && identifiant.isVisible() && identifiant.CustomKeyBoardIsShow()) {
            return;
        }

        // Example: with the edit-site screen pushed over the connection screen the count is 1 and
        // super pops back to it; on the connection screen alone the count is 0, so the activity
        // finishes and the process ends before super is reached.
        if (fm.getBackStackEntryCount() == 0) {
            finish();
            System.exit(0);
        }
        super.onBackPressed();
    }

    /**
     * Created on the first call with ID_NOT_SET; later calls return the same instance for as long
     * as this activity lives.
     */
    public SiteViewModel get() {
        if (_newSiteVM == null)
            _newSiteVM = new SiteViewModel(this, SiteViewModel.ID_NOT_SET);
        return _newSiteVM;
    }

    @Override
    public void OnItemConnectSettingsClickListener(SettingItem parItem) {
        log.debug("OnItemConnectSettingsClickListener : click on {}", parItem.getDataText());
        // Matches on the displayed text against localized strings; an item whose text matches none
        // of the three does nothing.
        if (parItem.getText().equals(getString(R.string.SETTINGS_SITE_ADD)))
            startAddSiteActivity();
        else if (parItem.getText().equals(getString(R.string.SETTINGS_SITE_REPLACE)))
            startFragment(new SettingsSiteReplaceFragment());
        else if (parItem.getText().equals(getString(R.string.SETTINGS_SITE_DELETE)))
            startFragment(new SiteDeleteSiteFragment());
    }

    /**
     * Launches AddFirstSiteActivity as a separate activity rather than a fragment, passing two
     * boolean extras.
     */
    private void startAddSiteActivity() {
        Intent addSite = new Intent(this, AddFirstSiteActivity.class);
        addSite.putExtra("isFirstLaunch", false);
        addSite.putExtra("backToConnectActivity", true);
        startActivity(addSite, false);
    }

    @Override
    public void OnItemSiteAddClickListener(SettingItem item) {
        log.debug("OnItemSiteAddClickListener : click on {}", item.getDataText());
        // Same text-matching pattern; these three screens open through startFragment, so they get
        // the _siteVM id, not an id from the item.
        if (item.getText().equals(getString(R.string.SETTINGS_NAME)))
            startFragment(new SettingsSiteNameFragment());
        else if (item.getText().equals(getString(R.string.SETTINGS_SITE_IDENTIFIER)))
            startFragment(new SettingsSiteIdentifiantFragment());
        else if (item.getText().equals(getString(R.string.SETTINGS_SITE_LOCATION)))
            startFragment(new SettingsSiteLocalisationFragment());
    }

    @Override
    public void onBackClicked(int fromFragment) {
        FragmentManager fm = getSupportFragmentManager();
        // fromFragment is ignored; whichever entry is on top is popped, reversing its replace with
        // the pop animations.
        fm.popBackStack();
    }

    @Override
    public void startEditSiteFragment(long siteId) {
        // No transaction is started once the activity is finishing.
        if (isFinishing())
            return;
        Bundle args;
        SettingsEditSiteFragment editSiteFragment = new SettingsEditSiteFragment();
        args = new Bundle();
        args.putLong(SITE_ID, siteId);
        // Marks the edit screen as opened from this connection flow rather than from elsewhere.
        args.putBoolean(CONNECT_SETTINGS_SITE, true);
        editSiteFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        fragmentTransaction.replace(R.id.fragment_container, editSiteFragment);
        // Pushed under a fixed name, so back or onBackClicked returns to the screen it replaced.
        fragmentTransaction.addToBackStack("EditSiteFragment");
        fragmentTransaction.commit();
    }


    @Override
    public void startEditSiteRemplacePasswordFragment(long siteId, String macAddress) {
        startSiteReplacePasswordFragment(siteId, macAddress);
    }

    @Override
    public void onItemClick(Site.WithUser item) {
        // Opens the replace-identifier screen for the tapped site's _id.
        startSiteReplaceIdentifiantFragment(item.site()._id());
    }

    @Override
    public void onItemSettingsSiteClick(final SettingItem parItem) {
        String text = parItem.getText();
        log.debug("onItemSettingsSiteClick {}", text);

        // Example: an item whose text is SETTINGS_SITE_PASSWORD with site id 5 calls
        // startSiteChangePasswordFragment(5), giving arguments SiteId=5 and
        // ConnectSiteSettings=true under the back-stack name "SitePasswordFragment".
        if (text.equals(getString(R.string.SETTINGS_NAME))) {
            startSiteNameFragment(parItem.getSiteId());
        } else if (text.equals(getString(R.string.SETTINGS_SITE_LOCATION))) {
            startSiteLocalisationFragment(parItem.getSiteId());
        } else if (text.equals(getString(R.string.SETTINGS_SITE_PASSWORD))) {
            startSiteChangePasswordFragment(parItem.getSiteId());
        } else if (text.equals(getString(R.string.SETTINGS_SITE_FORGOT_PASSWORD_TITLE))) {
            // Nothing is changed until the positive button is pressed; the negative button only
            // dismisses the dialog and the neutral button does nothing.
            _forgotPasswordSiteDialog = new CustomDialog(this,
                    getString(R.string.SETTINGS_SITE_FORGOT_PASSWORD_TITLE),
                    getString(R.string.SETTINGS_SITE_FORGOT_PASSWORD_TEXT),
                    getString(R.string.COMMON_CANCEL),
                    getString(R.string.COMMON_REMOVE),
                    new CustomDialog.OnClickButtonDialogListener() {
                        @Override
                        public void OnPositifButtonDialogClick() {
                            _forgotPasswordSiteDialog.dismiss();
                            // A view model is built for the item's own site id on each confirm,
                            // separate from _siteVM.
                            SiteViewModel siteViewModel = new SiteViewModel(ConnectTydomActivity.this, parItem.getSiteId());
                            // Passes null as the stored password of that site.
                            siteViewModel.savePassword(null);
                            // Pops the top entry, returning to the screen shown before this one.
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
        } else if (text.equals(getString(R.string.SETTINGS_SITE_REPLACE))) {
            // Uses the same replace-identifier helper as onItemClick, keyed by the item's site id.
            startSiteReplaceIdentifiantFragment(parItem.getSiteId());
        } else if (text.equals(getString(R.string.SETTINGS_SITE_DELETE))) {
            // Supprimer le site
            // afficher une boite de dialogue
            _deleteSiteDialog = new CustomDialog(this,
                    getString(R.string.SETTINGS_SITE_DELETE),
                    getString(R.string.SETTINGS_SITE_DELETE_DIALOG_TITLE),
                    getString(R.string.COMMON_CANCEL),
                    getString(R.string.COMMON_REMOVE),
                    new CustomDialog.OnClickButtonDialogListener() {
                        @Override
                        public void OnPositifButtonDialogClick() {
                            _deleteSiteDialog.dismiss();
                            // The delete uses the address and user of the site whose id is
                            // carried by parItem.
                            SiteViewModel siteViewModel = new SiteViewModel(ConnectTydomActivity.this, parItem.getSiteId());
                            siteViewModel.deleteSite(siteViewModel.getAddress(), siteViewModel.getUser());
                            // Pops back once deleteSite returns, in the same way as the
                            // forgot-password branch.
                            returnToSettingsSitesFragment();
                        }

                        @Override
                        public void OnNegatifButtonDialogClick() {
                            _deleteSiteDialog.dismiss();
                        }

                        @Override
                        public void OnNeutralButtonDialogClick() {

                        }
                    });
            _deleteSiteDialog.show();
        }
    }

    private void returnToSettingsSitesFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }

    // navigate into Settings Fragment
    public void startFragment(Fragment fragment) {
        // No transaction is started once the activity is finishing.
        if (isFinishing())
            return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        // Tagged with the class name so findFragmentByTag can locate it, as onBackPressed does for
        // the replace-identifier screen.
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(fragment.getTag());
        // Setting the arguments after replace still works because the fragment is not created
        // until the transaction commits.
        Bundle args = new Bundle();
        args.putBoolean("isNew", true);
        // Every fragment opened here gets isNew=true and the _siteVM id, whatever item was tapped.
        args.putLong("SiteId", _siteVM.getId());
        fragment.setArguments(args);
        fragmentTransaction.commit();
    }

    /**
     * Same shape as startEditSiteFragment: arguments carry the site id and the connection-flow
     * flag, then a replace is pushed under its own back-stack name.
     */
    private void startSiteNameFragment(long siteId) {
        if (isFinishing())
            return;
        Bundle args;
        SettingsSiteNameFragment SiteNameFragment = new SettingsSiteNameFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        args = new Bundle();
        args.putLong("SiteId", siteId);
        args.putBoolean("ConnectSiteSettings", true);
        SiteNameFragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        fragmentTransaction.replace(R.id.fragment_container, SiteNameFragment);
        fragmentTransaction.addToBackStack("SiteNameFragment");
        fragmentTransaction.commit();
    }

    /**
     * Opens the location screen for the given site with the connection-flow flag set, pushed under
     * "SiteLocalisationFragment".
     */
    private void startSiteLocalisationFragment(long siteId) {
        if (isFinishing())
            return;
        SettingsSiteLocalisationFragment SiteLocalisationFragment = new SettingsSiteLocalisationFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Bundle args = new Bundle();
        args.putLong("SiteId", siteId);
        args.putBoolean("ConnectSiteSettings", true);
        SiteLocalisationFragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        fragmentTransaction.replace(R.id.fragment_container, SiteLocalisationFragment);
        fragmentTransaction.addToBackStack("SiteLocalisationFragment");
        fragmentTransaction.commit();

    }

    /**
     * Opens the password-change screen for the given site with the connection-flow flag set,
     * pushed under "SitePasswordFragment".
     */
    private void startSiteChangePasswordFragment(long siteId) {
        if (isFinishing())
            return;
        SettingsSiteChangePasswordFragment SiteChangePasswordFragment = new SettingsSiteChangePasswordFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Bundle args = new Bundle();
        args.putLong("SiteId", siteId);
        args.putBoolean("ConnectSiteSettings", true);
        SiteChangePasswordFragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        fragmentTransaction.replace(R.id.fragment_container, SiteChangePasswordFragment);
        fragmentTransaction.addToBackStack("SitePasswordFragment");
        fragmentTransaction.commit();
    }

    /**
     * Tagged with its class name, which is what onBackPressed looks up to check whether the custom
     * keyboard is showing.
     */
    private void startSiteReplaceIdentifiantFragment(long siteId) {
        if (isFinishing())
            return;

        SettingsSiteReplaceTydomIdentifiantFragment siteReplaceIdentifiantFragment = new SettingsSiteReplaceTydomIdentifiantFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Bundle args = new Bundle();
        args.putLong("SiteId", siteId);
        args.putBoolean("ConnectSiteSettings", true);
        siteReplaceIdentifiantFragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        fragmentTransaction.replace(R.id.fragment_container, siteReplaceIdentifiantFragment, siteReplaceIdentifiantFragment.getClass().getName());
        fragmentTransaction.addToBackStack(siteReplaceIdentifiantFragment.getTag());
        fragmentTransaction.commit();
    }

    /**
     * Adds the MAC address to the usual site id and flag arguments, and pushes the entry under the
     * name "SiteReplaceIdentifiantFragment".
     */
    private void startSiteReplacePasswordFragment(long siteId, String macAddress) {
        if (isFinishing())
            return;

        SettingsSiteReplaceTydomPasswordFragment siteReplacePasswordFragment = new SettingsSiteReplaceTydomPasswordFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Bundle args = new Bundle();
        args.putLong("SiteId", siteId);
        args.putString("macAddress", macAddress);
        args.putBoolean("ConnectSiteSettings", true);
        siteReplacePasswordFragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        fragmentTransaction.replace(R.id.fragment_container, siteReplacePasswordFragment);
        fragmentTransaction.addToBackStack("SiteReplaceIdentifiantFragment");
        fragmentTransaction.commit();
    }

}
