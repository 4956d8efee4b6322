/*
 * Second step in replacing a site: the user enters a new password twice and, after a confirmation
 * dialog, the site's address and encrypted password are stored. onCreateView reads the site id and
 * new address from the arguments and binds a SiteViewModel to the layout. onViewCreated
 * initialises that view model for the site, opens the system keyboard and wires the buttons. The
 * Next button and the IME done action on the confirm field both run checkPassword, which shows one
 * of two error dialogs or the confirmation dialog. Pressing OK in the confirmation dialog updates
 * the site row through the content resolver, navigates back and saves the encrypted password.
 */
package com.telletor.tydom.app.settings.site;

import android.content.ContentValues;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SettingsSitePasswordLayoutBinding;
import com.telletor.tydom.app.settings.IFragmentNavigation;
import com.telletor.tydom.app.settings.ISiteFragmentNavigation;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.TydomContract;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSiteReplaceTydomPasswordFragment extends Fragment {

    /**
     * Assigned from a cast to ISiteFragmentNavigation, which this assignment shows is a subtype of
     * IFragmentNavigation; only onBackClicked is called on it.
     */
    private IFragmentNavigation _clickListener = null;
    private View _backButton = null;
    private View _deletePasswordButton = null;
    private View _deletePasswordConfirmButton = null;
    private EditText _sitePasswordEditText = null;
    private EditText _sitePasswordConfirmEditText = null;
    private Button _sitePasswordNextBtn = null;
    private SiteViewModel _siteVM;
    /**
     * The new address from the arguments, or "" if none was given; it is written into the site row
     * when the user confirms.
     */
    private String _macAddress = "";
    private long _siteId;
    /**
     * Set only after both fields match and AppUtils.checkPassword accepts the value; it is read by
     * the confirmation dialog's OK handler.
     */
    private String _password = "";
    private CustomDialog dialogPasswordError;
    private CustomDialog _confirmDialog;
    private CustomDialog dialogPasswordNotSameError;

    private final Logger log = LoggerFactory.getLogger(SettingsSiteReplaceTydomPasswordFragment.class);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keeps -1 when the key is missing, or 0 when there is no bundle at all.
            _siteId = bundle.getLong("SiteId", -1);
            _macAddress = bundle.getString("macAddress", "");
        }
        SettingsSitePasswordLayoutBinding settingsSitePasswordLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.settings_site_password_layout, container, false);

        // Created from the context alone and bound to the layout here; it is tied to the site only
        // later, in onViewCreated.
        _siteVM = new SiteViewModel(getContext());
        settingsSitePasswordLayoutBinding.setSite(_siteVM);

        // Get root view
        View rootView = settingsSitePasswordLayoutBinding.getRoot();

        _sitePasswordEditText = (EditText) rootView.findViewById(R.id.settings_site_password_edit_text);
        _sitePasswordConfirmEditText = (EditText) rootView.findViewById(R.id.settings_site_password_confirm_edit_text);

        _sitePasswordNextBtn = (Button) rootView.findViewById(R.id.settings_site_next_button);

        TextView siteTextView = (TextView) rootView.findViewById(R.id.settings_site_details_tv);



        // The Next button is made visible only when an address was passed; otherwise it keeps the
        // layout's visibility. The IME done action still reaches checkPassword either way.
        if(_macAddress != null && !_macAddress.isEmpty()){
            _sitePasswordNextBtn.setVisibility(View.VISIBLE);
        }

        _clickListener = (ISiteFragmentNavigation) getActivity();

        // Widgets
        _backButton = rootView.findViewById(R.id.settings_site_password_back_button);
        _deletePasswordButton = rootView.findViewById(R.id.delete_password_button);
        _deletePasswordConfirmButton = rootView.findViewById(R.id.delete_password_confirm_button);


        return rootView;
    }


    @Override
    public void onViewCreated(View pRootView, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(pRootView, savedInstanceState);

        // This must run before the confirmation dialog, which reads the site's address and user
        // from this view model to build the update URI.
        _siteVM.initialize(getActivity(), _siteId);

        View exitButtonLayout = pRootView.findViewById(R.id.exit_button);
        ImageView exitButtonIv = (ImageView) pRootView.findViewById(R.id.settings_site_password_exit_iv);

        // Affiche ou masque l'icône exit en fonctions de la taille d'écran
        if (AppUtils.isOnTablet(getContext())) {
            exitButtonLayout.setVisibility(View.INVISIBLE);
            exitButtonIv.setVisibility(View.INVISIBLE);
            exitButtonIv.setClickable(false);
        }

        // The system keyboard is opened here, unlike the identifier step, which uses its own
        // keyboard.
        showKeyboard();

        _sitePasswordEditText.setFocusableInTouchMode(true);

        // Returning false leaves the done action to its default handling after the check runs.
        _sitePasswordConfirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    checkPassword();
                }
                return false;
            }
        });


        _sitePasswordNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();

            }
        });


        _deletePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _sitePasswordEditText.setText("");
            }
        });

        _deletePasswordConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _sitePasswordConfirmEditText.setText("");
            }
        });


        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_site_password_back_button);
            }
        });
    }


    /**
     * Posting the work lets the view attach first. SHOW_FORCED toggles the system keyboard on, and
     * the cursor is then placed after any existing text in the first field.
     */
    private void showKeyboard() {

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                _sitePasswordEditText.requestFocus();
                int pos = _sitePasswordEditText.getText().length();
                _sitePasswordEditText.setSelection(pos);


            }
        });
    }

    /**
     * The two fields are compared as typed, but the rule check runs on the trimmed value while
     * _password keeps the untrimmed one. For example, "secret12 " typed in both fields is checked
     * as "secret12" but stored with its trailing space.
     */
    private void checkPassword() {

        String pass = _sitePasswordEditText.getText().toString();
        String confirmPass = _sitePasswordConfirmEditText.getText().toString();

        if (!pass.equals(confirmPass)) {

            showDialogPasswordNotSameError();

        } else {
            if (AppUtils.checkPassword(pass.trim())) {

                _password = pass;
                showConfirmDialog();

            } else {

                showDialogPasswordError();
            }
        }


    }

    /**
     * Builds a new dialog on each call; the field lets its neutral handler dismiss it.
     */
    private void showDialogPasswordError() {

        dialogPasswordError = new CustomDialog(getContext(), getString(R.string.LOGIN_PASSWORD), getString(R.string.SETTINGS_SITE_PASSWORD_ERROR),
                getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                dialogPasswordError.dismiss();
            }
        });

        dialogPasswordError.show();
    }


    private void showDialogPasswordNotSameError() {

        dialogPasswordNotSameError = new CustomDialog(getContext(), getString(R.string.LOGIN_PASSWORD), getString(R.string.SETTINGS_SITE_REPLACE_PASSWORD_ALERT),
                getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {

                // Only the confirmation field is cleared, so the user keeps the first entry and
                // retypes the second.
                dialogPasswordNotSameError.dismiss();
                _sitePasswordConfirmEditText.setText("");
            }
        });

        dialogPasswordNotSameError.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * A two-button dialog: Cancel goes to the negative handler and OK to the positive one; the
     * neutral handler is left empty.
     */
    private void showConfirmDialog() {


        _confirmDialog = new CustomDialog(getContext(), getString(R.string.SETTINGS_SITE_REPLACE_RESET),
                getString(R.string.SETTINGS_SITE_REPLACE_RESET_ALERT),
                getString(R.string.COMMON_CANCEL),
                getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnPositifButtonDialogClick() {
                        _confirmDialog.dismiss();
                        ContentValues values = new ContentValues();
                        // Stores the new address under the "address" column of the content values.
                        values.put("address", _macAddress);
                        // The URI is built from the view model's current address and user, so it
                        // selects the existing row, whose address is then replaced with
                        // _macAddress.
                        getContext().getContentResolver().update(TydomContract.TydomSiteContract.getUriWithAddress(_siteVM.getAddress(), _siteVM.getUser()), values, null, null);
                        _clickListener.onBackClicked(R.id.settings_site_password_back_button);
                        // Saves the password through a new SiteViewModel tied to _siteId,
                        // encrypted by SecureStorageManager before it is stored.
                        new SiteViewModel(getContext(), _siteId).savePassword(SecureStorageManager.getEncryptedUserData(_password));
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {

                        _confirmDialog.dismiss();

                    }

                    @Override
                    public void OnNeutralButtonDialogClick() {

                    }
                });

        _confirmDialog.show();

    }
}
