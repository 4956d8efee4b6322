/*
 * Edits a site's identifier through a custom on-screen keyboard that replaces the system one. The
 * view model comes from AddFirstSiteActivity when the "isNewSite" argument is true; otherwise it
 * is initialised from the site id, and the navigation interface is chosen the same way. The field
 * is prefilled with the current address. The back button and the keyboard's done key both run
 * sanityCheckIdentifiant, which accepts 6 characters or an empty field, stores the value and
 * navigates back, or else shows an error dialog. The keyboard is created 200 ms after view
 * creation and is recreated after each configuration change.
 */
package com.telletor.tydom.app.settings.site;

import android.app.Activity;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SettingsSiteIdentifiantLayoutBinding;
import com.telletor.tydom.app.keyboard.KeyListener;
import com.telletor.tydom.app.keyboard.MacAddressKeyboard;
import com.telletor.tydom.app.settings.IFragmentNavigation;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.ISiteFragmentNavigation;
import com.telletor.tydom.app.site.AddFirstSiteActivity;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSiteIdentifiantFragment extends Fragment implements KeyListener {

    private long _siteId;

    private SiteViewModel _siteVM;

    private IFragmentNavigation _clickListener = null;

    private View _backButton = null;

    private View _deleteButton = null;

    private AppCompatEditText _siteIdentifiantEditText = null;

    private CustomDialog dialogMacAddressError;

    /**
     * Stored as the address when the field is left empty.
     */
    private String _defaultIdentifiant = "";

    private KeyboardView _macAddressKeyboardView;

    private MacAddressKeyboard _macAddressKeyboard;
    private final Logger log = LoggerFactory.getLogger(SettingsSiteIdentifiantFragment.class);

    private View view;

    /**
     * Set from the arguments in onViewCreated; it decides where the view model and the navigation
     * interface come from.
     */
    private boolean isNewSite = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        Bundle parentBundle = getArguments();

        if (parentBundle != null) {
            _siteId = parentBundle.getLong("SiteId", -1);
        }

        SettingsSiteIdentifiantLayoutBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.settings_site_identifiant_layout, viewGroup, false);

        _siteVM = new SiteViewModel(getContext());
        binding.setSite(_siteVM);

        view = binding.getRoot();

        _siteIdentifiantEditText = (AppCompatEditText) view.findViewById(R.id.site_identifiant_edit_text);
        _backButton = view.findViewById(R.id.site_identifiant_back_button);
        _deleteButton = view.findViewById(R.id.delete_identifiant_button);

        _macAddressKeyboardView = (KeyboardView) view.findViewById(R.id.keyboardview);
        // Raises the keyboard view above its siblings so it is drawn on top of the form.
        _macAddressKeyboardView.bringToFront();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            isNewSite = bundle.getBoolean("isNewSite");
        }

        if (isNewSite) {
            // In the new-site flow the activity must be AddFirstSiteActivity and implement
            // ISiteFragmentNavigation, otherwise these casts throw ClassCastException.
            _siteVM = ((AddFirstSiteActivity) getActivity()).getSiteViewModel();
            _clickListener = (ISiteFragmentNavigation) getActivity();
        } else {
            _siteVM.initialize(getActivity(), _siteId);

            _clickListener = (ISettingsFragmentNavigation) getActivity();
        }

        // Register keyboard on views
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    _macAddressKeyboard = new MacAddressKeyboard(getActivity(), R.xml.idkeyboard, R.id.keyboardview, 6, SettingsSiteIdentifiantFragment.this);
                    _macAddressKeyboard.registerEditText(R.id.site_identifiant_edit_text);

                    _macAddressKeyboard.showCustomKeyboard(view);
                }
            }
        }, 200);

        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitImageView = (ImageView) view.findViewById(R.id.site_identifiant_exit_iv);
        if (AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitImageView.setVisibility(View.INVISIBLE);
            exitImageView.setClickable(false);
        }

        // Hides the system keyboard and sets ALWAYS_HIDDEN so only the custom keyboard appears;
        // onResume repeats this each time the fragment returns.
        removeKeyboard();

        _siteIdentifiantEditText.setText(_siteVM.getAddress());
        _siteIdentifiantEditText.requestFocus();
        // The cursor is moved in a post so it runs after the prefilled text has been set, leaving
        // it at the end.
        _siteIdentifiantEditText.post(new Runnable() {
            @Override
            public void run() {
                _siteIdentifiantEditText.setSelection(_siteIdentifiantEditText.getText().length());
            }
        });

        _siteIdentifiantEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears any error shown on the field as soon as the text changes.
                _siteIdentifiantEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _siteIdentifiantEditText.setText("");
                _siteIdentifiantEditText.setError(null);
            }
        });

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                // Back does not navigate directly; it navigates only when the identifier passes
                // the check.
                sanityCheckIdentifiant();
            }
        });
    }

    private void removeKeyboard() {
        // Hide the system keyboard; the custom keyboard is used instead
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Returns true only when the custom keyboard was visible and has just been hidden, and false
     * when there was nothing to hide.
     */
    public boolean CustomKeyBoardIsShow() {

        if (_macAddressKeyboard.keyboardIsVisible()) {
            _macAddressKeyboard.hideCustomKeyboard();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        removeKeyboard();
    }

    private void sanityCheckIdentifiant() {
        // Examples: "A1B" (length 3) shows the error dialog; "A1B2C3" (length 6) is stored; an
        // empty field stores _defaultIdentifiant. In both accepted cases the fragment navigates
        // back.
        if ((_siteIdentifiantEditText.length() != 6) && (_siteIdentifiantEditText.length() != 0)) {
            showDialogMacAddressError();
        } else {
            saveSiteIdentifiant(_siteIdentifiantEditText.getText().toString());
            _clickListener.onBackClicked(R.id.site_identifiant_back_button);
        }
    }

    private void showDialogMacAddressError() {
        dialogMacAddressError = new CustomDialog(getContext(),
                getString(R.string.SETTINGS_SITE_IDENTIFIER),
                getString(R.string.SETTINGS_SITE_IDENDIFIER_ALERT),
                getString(R.string.COMMON_OK),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        dialogMacAddressError.dismiss();
                    }

                    @Override
                    public void OnPositifButtonDialogClick() {
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {
                    }
                });
        dialogMacAddressError.show();
    }

    private void saveSiteIdentifiant(String id) {
        // Tests the field's current length rather than id, so an empty field falls back to
        // _defaultIdentifiant.
        if (_siteIdentifiantEditText.length() != 0) {
            _siteVM.setAddress(id);
        } else {
            _siteVM.setAddress(_defaultIdentifiant);
        }
    }

    @Override
    public void onDonePressed() {
        sanityCheckIdentifiant();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change rebuilds and reshows the custom keyboard with the same 200 ms
        // delay and detach check as onViewCreated.
        super.onConfigurationChanged(newConfig);

        // Register keyboard on views
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    _macAddressKeyboard = new MacAddressKeyboard(getActivity(), R.xml.idkeyboard, R.id.keyboardview, 6, SettingsSiteIdentifiantFragment.this);
                    _macAddressKeyboard.registerEditText(R.id.site_identifiant_edit_text);

                    _macAddressKeyboard.showCustomKeyboard(view);
                }
            }
        }, 200);
    }

}
