/*
 * Runs the login screen. It lists the user's sites in a spinner with the current site first, fills
 * the password field from the stored encrypted password, and on the connect button passes the
 * typed password to the site view model and asks the connection view model to connect. Connection
 * state callbacks, subscribed in onResume and unsubscribed in onPause, lock or unlock the form. On
 * connected they start migration and sync through the host activity and save or clear the
 * password; on disconnected they reset two site columns and may show the failure dialog. The
 * firstCall flag discards the first state notification after each subscribe or connect attempt.
 */
package com.telletor.tydom.app.connexion;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.keyboard.KeyListener;
import com.telletor.tydom.app.migration.parsing.sharedpreferences.ParsingSystemPreferences;
import com.telletor.tydom.app.site.SiteSpinnerAdapter;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.viewmodel.listener.IConnectionListener;
import com.telletor.tydom.app.viewmodel.listener.IMigAndSyncListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.CustomSpinner;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the listener for connection state, for the custom key listener's Done key, and for
 * migration and sync progress.
 */
public class ConnexionFragment extends Fragment
implements IConnectionListener, KeyListener, IMigAndSyncListener{
    private Logger log = LoggerFactory.getLogger(ConnexionFragment.class);

    /**
     * Host activity, cast in onViewCreated, so this fragment only works inside a
     * ConnectTydomActivity. The cast fails with ClassCastException in any other activity.
     */
    private ConnectTydomActivity _connectTydomActivity = null;
    private View _mainLayout;
    private CustomSpinner _macAddressSpinner;
    private View _connectSettingsView;
    private ImageView _connectSettingIv;
    private View _migrationView;
    private ProgressBar _progressBar;
    private AppCompatEditText _passwordEditText;
    private SwitchCompat _savePasswordSwitch;
    private View _savePasswordLayout;
    private Button _buttonConnect;
    private ConnectionViewModel _connectionVM;
    private SiteViewModel _siteVM;
    /**
     * Refilled in place rather than reassigned when the site changes, so the reference handed to
     * the adapter stays the same list object.
     */
    private List<Site.WithUser> managedSiteList;
    private SiteSpinnerAdapter adapter;
    private CustomDialog _connectionFailsDialog;
    private TextView _loginErrorTv;
    private ImageView _logoIv;
    private TextInputLayout _macAddressLayout;
    private TextInputLayout _macPasswordLayout;
    private KeyboardView _macAddressKeyboardView;

    /**
     * While true, the next onConnectionChange call only flips it to false and is otherwise
     * dropped. onResume and startConnexion set it back to true.
     */
    private boolean firstCall = true;
    /**
     * Set only by startConnexion and cleared in onResume. It gates the error dialog on disconnect,
     * so a disconnect the user did not start by pressing connect shows no dialog.
     */
    private boolean _clickOnConnexionBtn = false;
    /**
     * Read from the fragment arguments. When true, onViewCreated stores passwordSaved on the site
     * view model, and choosing another site in the spinner clears it.
     */
    private Boolean isNewSite = false;
    private Boolean passwordSaved = false;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Passing attachToRoot false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.connect_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //////////////////////////////////////////////////////////////////////
        // Parameters
        _connectTydomActivity = (ConnectTydomActivity) getActivity();
        _siteVM = new SiteViewModel(_connectTydomActivity);
        _connectionVM = new ConnectionViewModel(_connectTydomActivity);

        // Copy of views
        _mainLayout = view.findViewById(R.id.login_layout);

        // Local flag; it stays false when there are no arguments, and each key defaults to false
        // when absent.
        boolean displayConnectionError = false;
        // Read fragment arguments
        if(getArguments() != null){
            isNewSite = getArguments().getBoolean("isNewSite", false);
            passwordSaved = getArguments().getBoolean("passwordSaved", false);
            displayConnectionError =  getArguments().getBoolean("EXTRA_DISPLAY_CONNECTION_ERROR",false);
        }
        log.debug("ConnexionFragment : isNewSite {} ", isNewSite);
        log.debug("ConnexionFragment : passwordSaved {} ", passwordSaved);

        //////////////////////////////////////////////////////////////////////
        // Read Interface
        _connectSettingsView = view.findViewById(R.id.settings_button);
        _connectSettingIv = view.findViewById(R.id.settings_iv);
        _migrationView = view.findViewById(R.id.update_layout);
        _macAddressSpinner = view.findViewById(R.id.siteSpinner);
        _passwordEditText = view.findViewById(R.id.editTextPassword);
        _logoIv = view.findViewById(R.id.login_logo);
        _macAddressLayout = view.findViewById(R.id.mac_address_input_layout);
        _macPasswordLayout = view.findViewById(R.id.password_input_layout);
        _savePasswordLayout = view.findViewById(R.id.login_save_password_layout);
        _savePasswordSwitch = view.findViewById(R.id.login_save_password_switch);
        _buttonConnect = view.findViewById(R.id.login_connexion_button);
        _progressBar = view.findViewById(R.id.progressBar);
        _macAddressKeyboardView = view.findViewById(R.id.keyboardview);
        // Raises the custom keyboard above its sibling views so that the form does not cover it.
        _macAddressKeyboardView.bringToFront();
        _loginErrorTv = view.findViewById(R.id.login_error_login_tv);


        // Recolours the indeterminate spinner with the colour behind the theme attribute. SRC_IN
        // keeps the drawable's shape and alpha but replaces its colour.
        _progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(_connectTydomActivity,AppUtils.getAttrResource(_connectTydomActivity,R.attr.progress_bar_color)),
                android.graphics.PorterDuff.Mode.SRC_IN);
        _progressBar.setVisibility(View.GONE);

        // Both calls depend on views found above: the password field's window token, and the
        // password layout and logo. They must stay after the findViewById block.
        forceKeyBoardHidden();
        UpdateScreenForSmallScreens(_mainLayout);


        //////////////////////////////////////////////////////////////////////
        // Initialize

        // Site list
        managedSiteList = manageList(_siteVM.getSites());

        // Creating the adapter holding the site list
        adapter = new SiteSpinnerAdapter(_connectTydomActivity, R.layout.custom_site_spinner_item, managedSiteList, _siteVM.getId());
        // Set Click
        _macAddressSpinner.setAdapter(adapter);
        // Android also fires onItemSelected when the spinner first lays out position 0. Because
        // that is the current site, the id check below turns that call into a no-op.
        _macAddressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Site.WithUser site = (Site.WithUser) _macAddressSpinner.getSelectedItem();
                // Pas de rafraichissement si le site n'a pas changé
                if(site.site()._id() != _siteVM.getId()){
                    _siteVM.initialize(getContext(), site.site()._id());
                    managedSiteList.clear();
                    managedSiteList.addAll(manageList(_siteVM.getSites()));
                    // If this re-triggers onItemSelected, position 0 now holds the current site,
                    // so the id check stops any loop.
                    _macAddressSpinner.setSelection(0);
                    writePasswordSaved();
                    isNewSite = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set Click
        _connectSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _connectTydomActivity.startFragment(new ConnexionSettingsFragment());
            }
        });

        _buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the two site check flags in the parsing preferences before each attempt,
                // then starts connecting.
                resetInfoVerifications();
                startConnexion();
            }
        });

        _passwordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHOW_FORCED opens the soft keyboard even when the field already has focus.
                InputMethodManager imm = (InputMethodManager) _connectTydomActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(_passwordEditText, InputMethodManager.SHOW_FORCED);
            }
        });

        // For a new site, the saved-password flag from the arguments is pushed to the site view
        // model before the form is used.
        if(isNewSite) {
            _siteVM.savePassword(passwordSaved);
        }


        _savePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row acts as the switch. It flips the switch and stores the new state
                // at once, whatever the outcome of a later connection.
                _savePasswordSwitch.setChecked(!_savePasswordSwitch.isChecked());
                _siteVM.savePassword(_savePasswordSwitch.isChecked());
            }
        });

        _passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the field keep its default Done handling after the keyboard
                // is hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    forceKeyBoardHidden();
                }
                return false;
            }
        });


        // Lets the caller open this screen with the failure dialog already showing, without a
        // connection attempt.
        if(displayConnectionError) {
            _loginErrorTv.setVisibility(View.VISIBLE);
            displayConnectionError();
        }
    }

    /**
     * Hides the soft keyboard for the password field and sets the window soft input state to hidden
     */
    private void forceKeyBoardHidden(){
        // Uses the password field's window token, so it needs _passwordEditText set.
        // SOFT_INPUT_STATE_HIDDEN also keeps the window from opening the keyboard on its own.
        InputMethodManager imm = (InputMethodManager) _connectTydomActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_passwordEditText.getWindowToken(), 0);
        _connectTydomActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resubscribes, reloads the stored password and re-arms firstCall. The first state
        // delivered after subscribing is therefore ignored, and a stale attempt flag cannot
        // trigger the error dialog.
        _clickOnConnexionBtn = false;
        _connectionVM.subscribe(this);

        writePasswordSaved();
        firstCall = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops state callbacks while the fragment is not in the foreground and hides the spinner
        // so it is not left showing.
        _connectionVM.unsubscribe();
        _progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing failure dialog so it does not outlive the screen that opened
        // it.
        if(_connectionFailsDialog!= null && _connectionFailsDialog.isShowing()){
            _connectionFailsDialog.dismiss();
        }
    }

    /**
     * Only the five contract states get handling, and any other value is ignored.
     */
    @Override
    public void onConnectionChange(int state, String message) {
        // The first state notification after subscribing or connecting is ignored
        if(!firstCall) {
            switch (state) {
                case TydomContract.TydomConnectionContract.STATE_NEW:
                    log.info("Connection state: new");
                    // Locks every input while a connection is set up, so site, password and
                    // settings cannot change mid-attempt.
                    _buttonConnect.setEnabled(false);
                    _passwordEditText.setEnabled(false);
                    _macAddressSpinner.setEnabled(false);
                    _savePasswordLayout.setEnabled(false);
                    _connectSettingsView.setEnabled(false);
                    _loginErrorTv.setVisibility(View.INVISIBLE);
                    break;
                case TydomContract.TydomConnectionContract.STATE_CONNECTED:
                    log.info("Connection state: connected");
                    // Migration and sync report back to this fragment. The password is stored only
                    // after a successful connect: encrypted when the switch is on, or cleared with
                    // null when it is off.
                    _connectTydomActivity.startMigAndSync(this);

                    //sauvegarde/effacer le password
                    if(!_savePasswordSwitch.isChecked()){
                        _siteVM.savePassword(null);
                    }else {
                        String encryptedPass = SecureStorageManager.getEncryptedUserData(_passwordEditText.getText().toString());
                        _siteVM.savePassword(encryptedPass);
                    }
                    break;
                case TydomContract.TydomConnectionContract.STATE_DISCONNECTING:
                    log.info("Connection state: disconnecting");
                    break;
                case TydomContract.TydomConnectionContract.STATE_DISCONNECTED:
                    log.info("Connection state: disconnected");

                    // Resets the password_empty and update_available columns of the site row
                    // picked by address and user, then stops migration and sync.
                    ContentValues values = new ContentValues();
                    values.put("password_empty", (String) null);
                    values.put("update_available", (String) null);
                    _connectTydomActivity.getContentResolver().update(
                            TydomContract.TydomSiteContract.getUriWithAddressAndInfo(_siteVM.getAddress(), _siteVM.getUser()),
                            values,
                            null,
                            null);

                    _connectTydomActivity.stopMigAndSync();
                    _progressBar.setVisibility(View.GONE);
                    _buttonConnect.setEnabled(true);
                    _passwordEditText.setEnabled(true);
                    _macAddressSpinner.setEnabled(true);
                    _savePasswordLayout.setEnabled(true);
                    _connectSettingsView.setEnabled(true);
                   // showConnexionView hides the error text, so the error is made visible again
                   // only after it.
                   showConnexionView();
                    // Affichage de l'erreur de connection
                    if(_clickOnConnexionBtn) {
                        _loginErrorTv.setVisibility(View.VISIBLE);
                        displayConnectionError();
                    }
                    break;
                case TydomContract.TydomConnectionContract.STATE_CONNECTING:
                    log.info("Connection state: connecting");
                    break;
                default:
                    break;
            }
        }else{
            firstCall = false;
        }
    }

    /**
     * Screen that we had in place of connection screen when we launch synchronisation mec  module
     */
    private void showMigrationView(){
        _migrationView.setVisibility(View.VISIBLE);
        _connectSettingsView.setVisibility(View.INVISIBLE);
        _connectSettingIv.setVisibility(View.INVISIBLE);
        _progressBar.setVisibility(View.INVISIBLE);
        _macAddressLayout.setVisibility(View.INVISIBLE);
        _macPasswordLayout.setVisibility(View.INVISIBLE);
        _loginErrorTv.setVisibility(View.INVISIBLE);
        _buttonConnect.setVisibility(View.INVISIBLE);

        // Pulses the logo while migration runs. showConnexionView clears the animation.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_splash_animation);
        _logoIv.startAnimation(animation);
    }

    /**
     * Screen that we had in place of update screen when synchronisation mec  module as finished
     */
    private void showConnexionView(){
        _connectSettingsView.setVisibility(View.VISIBLE);
        _connectSettingIv.setVisibility(View.VISIBLE);
        _macAddressLayout.setVisibility(View.VISIBLE);
        _macPasswordLayout.setVisibility(View.VISIBLE);
        _buttonConnect.setVisibility(View.VISIBLE);
        _logoIv.clearAnimation();
        _loginErrorTv.setVisibility(View.INVISIBLE);
        _progressBar.setVisibility(View.INVISIBLE);
        _migrationView.setVisibility(View.INVISIBLE);
    }

    private void writePasswordSaved(){
        // A null or empty stored password blanks the field and turns the switch off. Otherwise the
        // stored value is decrypted into the field and the switch turns on.
        if(_siteVM.getPassword() == null || _siteVM.getPassword().isEmpty()){
            _passwordEditText.setText("");
            _savePasswordSwitch.setChecked(false);
        }else{
            // Drops any pending IME composition so it cannot merge with the text set next.
            _passwordEditText.clearComposingText();
            String decryptedPass = SecureStorageManager.getUserDataCleared(_siteVM.getPassword());
            _passwordEditText.setText(decryptedPass);
            _savePasswordSwitch.setChecked(true);
        }
    }

    private void startConnexion(){
        // Re-armed here, so the first notification after this call is ignored.
        firstCall = true;
        // Disconnect first when connecting or connected
        if(_connectionVM.getState() == TydomContract.TydomConnectionContract.STATE_CONNECTING || _connectionVM.getState() == TydomContract.TydomConnectionContract.STATE_CONNECTED) {
            // An attempt already under way, or a live connection, is closed before the new one
            // starts.
            _connectionVM.disconnect();
        }

        // The typed password must reach the site view model before connect reads it.
        _siteVM.setPassword(_passwordEditText.getText().toString());
        _connectionVM.connect(_connectTydomActivity, _siteVM);
        _buttonConnect.setEnabled(false);
        _passwordEditText.setEnabled(false);
        _macAddressSpinner.setEnabled(false);
        _savePasswordLayout.setEnabled(false);
        _connectSettingsView.setEnabled(false);
        _progressBar.setVisibility(View.VISIBLE);
        _loginErrorTv.setVisibility(View.INVISIBLE);
        // Marks the attempt as user-started so that a later disconnect shows the failure dialog.
        _clickOnConnexionBtn = true;
    }

    /**
     * Sorts the sites by name and puts the currently selected site first
     */
    private List<Site.WithUser> manageList(List<Site.WithUser> siteList) {
        // Sorts the caller's list in place, case-insensitively by site name, then copies it. Each
        // site whose id matches the current one goes to index 0, and the rest keep sorted order.
        // An empty input gives an empty list.
        List<Site.WithUser> managedSiteList = new ArrayList<>();
        Collections.sort(siteList, new Comparator<Site.WithUser>() {
            @Override
            public int compare(Site.WithUser usm1, Site.WithUser usm2) {
                return usm1.site().name().compareToIgnoreCase(usm2.site().name());
            }
        });
        for(Site.WithUser s : siteList){
            if(s.site()._id() == _siteVM.getId() ){
                managedSiteList.add(0, s);
            }else{
                managedSiteList.add(s);
            }
        }
        return managedSiteList;
    }

    /**
     * Allow to resize some widget of view if phone do not have enough heigh an to stay good looking for the customer
     * @param view layout to refresh
     */
    private void UpdateScreenForSmallScreens(View view) {
        // The display size is read in pixels. Below 1000 (say 800), the password hint is turned
        // off and the logo margins are set to zero to save vertical space, then the layout is
        // redone.
        Display display =  _connectTydomActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        if (height < 1000){
            _macPasswordLayout.setHintEnabled(false);
            // This requires the logo's parent to give it margin layout params, or the cast fails.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) _logoIv.getLayoutParams();
            layoutParams.setMargins(0, 0, 0,0);
            view.requestLayout();
            view.invalidate();
        }
    }

    /**
     * Callback of key listener, mainly used for password validation
     */
    @Override
    public void onDonePressed() {
        // Called by the custom keyboard's Done key. It moves focus to the password field and
        // forces the system keyboard open there.
        _passwordEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) _connectTydomActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(_passwordEditText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onMigAndSyncSuccess() {

    }

    @Override
    public void onMigAndSyncFailure(int error) {
        // After a failed migration or sync the login form comes back. The controls keep whatever
        // enabled state the last connection state left them in.
        showConnexionView();
    }

    @Override
    public void onMigAndSyncStep(int step) {
        // Only STEP1 swaps the form for the update view, and later steps leave the screen as it
        // is.
        if(step == STEP1 ){
            showMigrationView();
        }
    }

    /**
     * Display dialog alert for connection failing
     */
    private void displayConnectionError(){
        // A new dialog is built only when none exists or the last one is closed. Together with the
        // check below, this keeps at most one failure dialog open. The message shows the current
        // site address.
        if(_connectionFailsDialog == null || !_connectionFailsDialog.isShowing()){
            _connectionFailsDialog = new CustomDialog(
                    getActivity(),
                    getString(R.string.CONNECTION_FAILED_TITLE),
                    getString(R.string.CONNECTION_FAILED_MESSAGE) + " (" + _siteVM.getAddress() + ")",
                    getString(R.string.COMMON_OK),
                    new CustomDialog.OnClickButtonDialogListener() {
                        @Override
                        public void OnNeutralButtonDialogClick() {
                            // Only the neutral OK button acts, by closing the dialog. The other
                            // two callbacks do nothing.
                            _connectionFailsDialog.dismiss();
                        }

                        @Override
                        public void OnNegatifButtonDialogClick() {
                        }

                        @Override
                        public void OnPositifButtonDialogClick() {
                        }
                    });
        }
        if(!_connectionFailsDialog.isShowing()){
            _connectionFailsDialog.show();
        }
    }

    private void resetInfoVerifications(){
        // Sets both site check values to false in the parsing preferences.
        ParsingSystemPreferences parsingSP = new ParsingSystemPreferences();
        parsingSP.setSiteChecksValue(getContext(), false);
        parsingSP.setSiteInfoChecksValue(getContext(), false);
    }
}
