/*
 * Sets the first password of a site's gateway, which has none yet. The site id comes from the
 * intent's "SiteId" extra and loads both a view model and the stored site. Confirm checks that the
 * two fields match and pass AppUtils.checkPassword, then sends a password request whose id is
 * kept. Results arrive through onRequestChange while the activity is resumed. Success stores the
 * password, encrypted if the save switch is on or cleared if not, and closes the screen; failure
 * shows an error and lets the user retry.
 */
package com.telletor.tydom.app.site;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.telletor.tydom.app.AbstractBaseActivity;
import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SiteFirstPasswordLayoutBinding;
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

/**
 * Sets the gateway's first password (the gateway has none yet), then optionally stores it.
 */
public class FirstPasswordActivity extends AbstractBaseActivity implements IRequestListener {

    private SiteFirstPasswordLayoutBinding _binding;
    private SiteViewModel _siteVM;
    private Site.WithUser _site;
    private SingleRequestObservable _requestObservable;
    /**
     * -1 means no password request has been sent yet.
     */
    private long _passwordRequestId = -1;
    private CustomDialog _errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _binding = DataBindingUtil.setContentView(this, R.layout.site_first_password_layout);

        // Defaults to -1 when the extra is missing.
        long siteId = getIntent().getLongExtra("SiteId", -1);
        _siteVM = new SiteViewModel(this, siteId);
        _site = new SiteManager(getContentResolver()).getSiteFromId(siteId);
        _binding.setSite(_siteVM);
        _requestObservable = new SingleRequestObservable(getContentResolver());

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        _binding.settingsSitePasswordBackButton.setOnClickListener(close);
        _binding.exitButton.setOnClickListener(close);
        _binding.deletePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _binding.settingsSitePasswordEditText.setText("");
            }
        });
        _binding.deletePasswordConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _binding.settingsSitePasswordConfirmEditText.setText("");
            }
        });
        _binding.settingsSitePasswordSavePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row toggles the save switch.
                _binding.settingsSitePasswordSavePasswordSwitch.toggle();
            }
        });
        _binding.settingsSiteConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress bar stays visible until a final state arrives, so a visible bar with a
        // known id means the request is still running and its result must be watched again.
        if (_passwordRequestId != -1 && _binding.progressBar.getVisibility() == View.VISIBLE) {
            _requestObservable.subscribe(_site.site(), _passwordRequestId, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No results are delivered while paused; onResume subscribes again if needed.
        _requestObservable.unsubscribe();
    }

    private void checkPassword() {
        String password = _binding.settingsSitePasswordEditText.getText().toString();
        // The match check comes first, so two different passwords report that error even if both
        // are weak.
        if (!password.equals(_binding.settingsSitePasswordConfirmEditText.getText().toString())) {
            showError(R.string.SETTINGS_SITE_PASSWORD_ERROR_SAME_PASSWORD);
        } else if (!AppUtils.checkPassword(password.trim())) {
            showError(R.string.SETTINGS_SITE_PASSWORD_ERROR);
        } else {
            JSONObject json = new JSONObject();
            try {
                // An empty old password, since the gateway has none yet.
                json.put("old", "");
                json.put("new", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            _binding.progressBar.setVisibility(View.VISIBLE);
            // Disabled so a second request cannot start before this one ends.
            _binding.settingsSiteConfirmButton.setEnabled(false);
            _passwordRequestId = new RequestManager(getContentResolver()).putPassword(_site.site(), json.toString());
            _requestObservable.subscribe(_site.site(), _passwordRequestId, this);
        }
    }

    private void showError(int messageId) {
        _errorDialog = new CustomDialog(this, getString(R.string.LOGIN_PASSWORD), getString(messageId),
                getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNeutralButtonDialogClick() {
                _errorDialog.dismiss();
            }

            @Override
            public void OnPositifButtonDialogClick() {
            }

            @Override
            public void OnNegatifButtonDialogClick() {
            }
        });
        _errorDialog.show();
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // Other requests and intermediate states are ignored; only OK or FAILURE ends the wait.
        if (requestId != _passwordRequestId || (state != TydomContract.TydomRequestContract.STATE_OK && state != TydomContract.TydomRequestContract.STATE_FAILURE))
            return;
        _binding.progressBar.setVisibility(View.GONE);
        _binding.settingsSiteConfirmButton.setEnabled(true);
        if (state == TydomContract.TydomRequestContract.STATE_OK) {
            if (_binding.settingsSitePasswordSavePasswordSwitch.isChecked()) {
                // The password is stored only in encrypted form, and only if the user asked to
                // save it.
                _siteVM.savePassword(SecureStorageManager.getEncryptedUserData(_binding.settingsSitePasswordEditText.getText().toString()));
            } else {
                // Without the switch, any stored password is cleared.
                _siteVM.savePassword(null);
            }
            finish();
        } else {
            // The button is enabled again, so the user can retry.
            showError(R.string.COMMON_ERROR);
        }
    }
}
