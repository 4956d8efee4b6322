/*
 * Runs the add-site flow. It opens on the first-site screen on first launch and on the site form
 * otherwise; each form item opens an edit screen. All these screens share one lazily created site
 * view model that has no id yet. addSite checks the six-character identifier, creates the site
 * through SiteManager and opens ConnectTydomActivity to log in. Back steps out of the edit screens
 * first, then returns to the connect screen or closes.
 */
package com.telletor.tydom.app.site;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telletor.tydom.app.MigrationActivity;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.settings.ISiteFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.site.SettingsSiteIdentifiantFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteLocalisationFragment;
import com.telletor.tydom.app.settings.site.SettingsSiteNameFragment;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.managers.impl.SiteManager;

/**
 * Adds a site: the first-site screen (first launch), then the form (name, identifier, location).
 * The site is then stored as the selected one and the user logs in on ConnectTydomActivity.
 */
public class AddFirstSiteActivity extends MigrationActivity implements ISiteFragmentNavigation,
        SiteAddSiteAdapter.OnItemSiteAddClickListener {

    /**
     * Key used both in the fragments' arguments and in the extra sent to ConnectTydomActivity.
     */
    private static final String IS_NEW_SITE = "isNewSite";
    private static final String PASSWORD_SAVED = "passwordSaved";

    private boolean backToConnectActivity = false;
    private SiteViewModel _newSiteVM;
    /**
     * Kept in a field so the dialog's listener can dismiss it.
     */
    private CustomDialog _identifierDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_tydom);

        boolean isFirstLaunch = getIntent().getBooleanExtra("isFirstLaunch", false);
        backToConnectActivity = getIntent().getBooleanExtra("backToConnectActivity", false);

        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a copy.
        if (savedInstanceState == null) {
            Fragment first = isFirstLaunch ? new SiteAddFirstSiteFragment() : new SiteAddSiteFragment();
            // Added without the back stack, so back from this screen reaches the activity branches
            // of onBackPressed.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, first).commit();
        }
    }

    /**
     * View model of the site being added, shared by the form and its edit screens.
     */
    public SiteViewModel getSiteViewModel() {
        // Created on first call with ID_NOT_SET, since the site is not stored yet; every screen
        // gets the same instance.
        if (_newSiteVM == null)
            _newSiteVM = new SiteViewModel(this, SiteViewModel.ID_NOT_SET);
        return _newSiteVM;
    }

    public void startAddSiteFragment() {
        startFragment(new SiteAddSiteFragment());
    }

    /**
     * Stores the new site as the selected one, then opens the login screen for it.
     */
    public void addSite() {
        SiteViewModel site = getSiteViewModel();
        // The identifier must be exactly six characters; otherwise an alert is shown and nothing
        // is stored.
        if (site.getAddress() == null || site.getAddress().length() != 6) {
            _identifierDialog = new CustomDialog(this, getString(R.string.SETTINGS_SITE_IDENTIFIER),
                    getString(R.string.SETTINGS_SITE_IDENDIFIER_ALERT), getString(R.string.COMMON_OK),
                    new CustomDialog.OnClickButtonDialogListener() {
                        @Override
                        public void OnNeutralButtonDialogClick() {
                            _identifierDialog.dismiss();
                        }

                        @Override
                        public void OnPositifButtonDialogClick() {
                        }

                        @Override
                        public void OnNegatifButtonDialogClick() {
                        }
                    });
            _identifierDialog.show();
            return;
        }
        new SiteManager(getContentResolver()).createSite(site.getAddress(), site.getUser(), null, site.getName(), true,
                site.getLongitude(), site.getLatitude(), true, true);

        // CLEAR_TOP finishes any activities above an existing ConnectTydomActivity in the task,
        // this one included.
        Intent intent = new Intent(this, ConnectTydomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(IS_NEW_SITE, true);
        // Tells the login screen whether a password was already saved for this site.
        intent.putExtra(PASSWORD_SAVED, site.passwordSaved());
        startActivity(intent, true);
    }

    @Override
    public void OnItemSiteAddClickListener(SettingItem item) {
        // Items are matched by their shown text against the string resources; an item matching
        // none does nothing.
        if (item.getText().equals(getString(R.string.SETTINGS_NAME)))
            startFragment(new SettingsSiteNameFragment());
        else if (item.getText().equals(getString(R.string.SETTINGS_SITE_IDENTIFIER)))
            startFragment(new SettingsSiteIdentifiantFragment());
        else if (item.getText().equals(getString(R.string.SETTINGS_SITE_LOCATION)))
            startFragment(new SettingsSiteLocalisationFragment());
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Edit screens are on the back stack, so back first returns to the form.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (backToConnectActivity) {
            startActivity(new Intent(this, ConnectTydomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), true);
        } else {
            finish();
        }
    }

    @Override
    public void onBackClicked(int fromFragment) {
        // Pops one screen, whichever screen asked.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void startEditSiteFragment(long siteId) {
    }

    @Override
    public void startEditSiteRemplacePasswordFragment(long siteId, String macAddress) {
    }

    private void startFragment(Fragment fragment) {
        // Committing a transaction while the activity closes is avoided by leaving early.
        if (isFinishing())
            return;
        Bundle args = new Bundle();
        args.putBoolean(IS_NEW_SITE, true);
        // The edit screens are told they work on the new, unsaved site.
        args.putLong(ConnectTydomActivity.SITE_ID, SiteViewModel.ID_NOT_SET);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Order: enter, exit, then the pop-enter and pop-exit used when back is pressed.
        fragmentTransaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        // The class name tags both the fragment and its back stack entry.
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }
}
