/*
 * Lets the user change a site's password by entering the old password, the new one and a
 * confirmation. onCreateView reads the site id from the arguments, loads the site and builds the
 * view model and request observable. onViewCreated wires the clear, back and confirm controls.
 * checkPassword validates the input and then sends the old and new values as JSON through
 * RequestManager. The fragment subscribes itself to that request, and onRequestChange saves the
 * encrypted new password and navigates back once the request reaches the OK state; onPause
 * unsubscribes.
 */
package com.telletor.tydom.app.settings.site;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.IFragmentNavigation;
import com.telletor.tydom.app.settings.ISiteFragmentNavigation;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSiteChangePasswordFragment extends Fragment implements IRequestListener {

    private SiteViewModel _siteVM;

    private long _siteId;

    private IFragmentNavigation _clickListener = null;

    private View _backButton = null;

    private View _deletePasswordNewButton = null;
    private View _deletePasswordNewConfirmButton = null;
    private View _deletePasswordOldButton = null;
    private Button _confirmButton = null;

    private Site.WithUser _site;

    private AppCompatEditText _sitePasswordNewEditText = null;
    private AppCompatEditText _sitePasswordOldEditText = null;
    private AppCompatEditText _sitePasswordNewConfirmEditText = null;

    private CustomDialog dialogPasswordError;

    private CustomDialog dialogPasswordNotSameError;

    private final Logger log = LoggerFactory.getLogger(SettingsSiteChangePasswordFragment.class);


    /**
     * Holds -1 until a password request has been sent; onRequestChange compares incoming ids
     * against it, so updates for any other request are ignored.
     */
    private long _passwordRequestId = -1;
    private SingleRequestObservable _requestObservable;
    private SiteManager _siteManager;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        Bundle parentBundle = getArguments();

        if (parentBundle != null) {
            // A missing "SiteId" key gives -1, while a null bundle leaves _siteId at the field
            // default of 0.
            _siteId = parentBundle.getLong("SiteId", -1);
        }

        View root = layoutInflater.inflate(R.layout.site_change_password_layout, viewGroup, false);

        _siteVM = new SiteViewModel(getContext(), _siteId);

        _siteManager = new SiteManager(getContext().getContentResolver());

        // Loaded once here; saveSitePassword later passes _site.site() to both the request and the
        // subscription.
        _site = _siteManager.getSiteFromId(_siteId);

        _requestObservable = new SingleRequestObservable(getContext().getContentResolver());

        _backButton = root.findViewById(R.id.site_change_password_back_button);

        _sitePasswordOldEditText = (AppCompatEditText) root.findViewById(R.id.site_change_password_old_edit_text);
        _sitePasswordNewEditText = (AppCompatEditText) root.findViewById(R.id.site_change_password_new_edit_text);
        _sitePasswordNewConfirmEditText = (AppCompatEditText) root.findViewById(R.id.site_change_password_new_confirm_edit_text);
        _deletePasswordOldButton = root.findViewById(R.id.site_change_password_old_button);
        _deletePasswordNewButton = root.findViewById(R.id.site_change_password_new_button);
        _deletePasswordNewConfirmButton = root.findViewById(R.id.site_change_password_new_confirm_button);

        _confirmButton = (Button) root.findViewById(R.id.site_change_password_confirm_button);

        // With ADJUST_PAN the window pans so the focused password field stays above the soft
        // keyboard instead of the layout being resized.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The cast throws ClassCastException unless the hosting activity implements
        // ISiteFragmentNavigation.
        _clickListener = (ISiteFragmentNavigation) getActivity();

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitImageView = (ImageView) view.findViewById(R.id.site_change_password_exit_iv);
        // On tablets the exit controls are hidden, and the image is also made non-clickable so an
        // invisible view cannot be tapped.
        if (AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitImageView.setVisibility(View.INVISIBLE);
            exitImageView.setClickable(false);
        }


        // Show keyboard
        showKeyboard();

        _sitePasswordNewEditText.setFocusableInTouchMode(true);

        // Pressing Done on the confirm field runs the same validation as the confirm button;
        // returning false reports the action as not consumed.
        _sitePasswordNewConfirmEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkPassword();
                }
                return false;
            }
        });

        _deletePasswordOldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _sitePasswordOldEditText.setText("");
            }
        });

        _deletePasswordNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _sitePasswordNewEditText.setText("");
            }
        });

        _deletePasswordNewConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _sitePasswordNewConfirmEditText.setText("");
            }
        });

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                // The same id is passed on a successful change, so a manual back and a completed
                // change reach the host through one call.
                _clickListener.onBackClicked(R.id.settings_site_password_back_button);
            }
        });

        _confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops request updates while paused, so onRequestChange will not save or navigate for a
        // response that arrives in the background.
        if (_requestObservable != null) {
            _requestObservable.unsubscribe();
        }

        removeKeyboard();
    }

    private void showKeyboard() {
        // Posted to run after the current message, so the window and views are ready. SHOW_FORCED
        // raises the keyboard, and the cursor is placed after any existing text in the
        // old-password field.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                _sitePasswordOldEditText.requestFocus();
                int pos = _sitePasswordOldEditText.getText().length();
                _sitePasswordOldEditText.setSelection(pos);
            }

        });
    }

    /**
     * The mismatch check runs before the format check, so a confirmation typo is reported first:
     * new "abcd1" with confirm "abcd2" shows the not-same dialog without reaching
     * AppUtils.checkPassword. Only the trimmed new password is format-checked, while the untrimmed
     * old and new values are sent. The old password is not checked here.
     */
    private void checkPassword() {
        String passwordNew = _sitePasswordNewEditText.getText().toString();
        String passwordOld = _sitePasswordOldEditText.getText().toString();
        String passwordNewConfirm = _sitePasswordNewConfirmEditText.getText().toString();

        if (!passwordNew.equals(passwordNewConfirm)) {
            //Passwords doesn't match
            showDialogPasswordNotSameError();
        } else if (AppUtils.checkPassword(passwordNew.trim())) {
            // Request change password
            saveSitePassword(passwordOld, passwordNew);
        } else {
            // Error in password format
            showDialogPasswordError();
        }
    }

    /**
     * The dialog is kept in a field so its own neutral-button listener can dismiss it; the
     * positive and negative callbacks do nothing.
     */
    private void showDialogPasswordError() {
        dialogPasswordError = new CustomDialog(getContext(),
                getString(R.string.LOGIN_PASSWORD),
                getString(R.string.SETTINGS_SITE_PASSWORD_ERROR),
                getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        dialogPasswordError.dismiss();
                    }

                    @Override
                    public void OnPositifButtonDialogClick() {
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {
                    }
                });
        dialogPasswordError.show();
    }

    /**
     * Built like showDialogPasswordError, differing only in the message shown for a mismatched
     * confirmation.
     */
    private void showDialogPasswordNotSameError() {
        dialogPasswordNotSameError = new CustomDialog(getContext(),
                getString(R.string.LOGIN_PASSWORD),
                getString(R.string.SETTINGS_SITE_PASSWORD_ERROR_SAME_PASSWORD),
                getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        dialogPasswordNotSameError.dismiss();
                    }

                    @Override
                    public void OnPositifButtonDialogClick() {
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {
                    }
                });
        dialogPasswordNotSameError.show();
    }

    /**
     * Uses the window token of the currently focused view; when nothing has focus, the keyboard is
     * left as it is.
     */
    private void removeKeyboard() {
        // Hide keyboard from the focused view, if any
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * putPassword returns the request id, which is stored before subscribing so that
     * onRequestChange can recognise this request's updates.
     */
    private void saveSitePassword(String passwordOld, String passwordNew) {
        _passwordRequestId = new RequestManager(getContext().getContentResolver()).putPassword(_site.site(),getJsonData(passwordOld,passwordNew));

        _requestObservable.subscribe(_site.site(), _passwordRequestId, this);
    }

    /**
     * Produces a JSON object string, e.g. old "a" and new "b" give {"old":"a","new":"b"}. A
     * JSONException is only printed, and the object built so far is still returned.
     */
    public String getJsonData(String passwordOld, String passwordNew) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("old", passwordOld);
            jsonObject.put("new", passwordNew);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        log.debug("Request " + requestId + " changed to state " + TydomContract.TydomRequestContract.stateToString(state) + " with content : " + responseContent + " statusCode : " + statusCode + " error :" + error);
        // Only the OK state of this fragment's own request acts; other states, including errors,
        // are just logged. The new password is read again from the edit text at response time,
        // encrypted through SecureStorageManager and stored by the view model, and then the
        // fragment navigates back.
        if ((requestId == _passwordRequestId) && (state == TydomContract.TydomRequestContract.STATE_OK)) {
            _siteVM.savePassword(SecureStorageManager.getEncryptedUserData(_sitePasswordNewEditText.getText().toString()));
            _clickListener.onBackClicked(R.id.settings_site_password_back_button);
        }
    }
}
