/*
 * Collects a six-character identifier for a site through the app's own MacAddressKeyboard instead
 * of the system input method, then passes it to the host activity. onCreateView reads the site id
 * from the arguments and inflates the layout. onViewCreated wires the buttons, hides the system
 * keyboard and, 200 ms later, builds the custom keyboard and shows it on the edit text. The Next
 * button and the keyboard's done key both run sanityCheckIdentifiant, which either shows an alert
 * or calls startEditSiteRemplacePasswordFragment on the activity. The host activity must implement
 * ISiteFragmentNavigation, because it is cast to that type.
 */
package com.telletor.tydom.app.settings.site;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.keyboard.KeyListener;
import com.telletor.tydom.app.keyboard.MacAddressKeyboard;
import com.telletor.tydom.app.settings.ISiteFragmentNavigation;
import com.telletor.tydom.app.viewmodel.SiteViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements KeyListener because MacAddressKeyboard is given this fragment as its listener and
 * reports the done key through onDonePressed.
 */
public class SettingsSiteReplaceTydomIdentifiantFragment extends Fragment implements KeyListener {

    /**
     * Holds the host activity, assigned in onViewCreated; back and Next both go through it.
     */
    private ISiteFragmentNavigation _clickListener = null;
    private View _backButton = null;
    private View _deleteButton = null;
    private AppCompatEditText _siteRemplaceEditText = null;
    private Button _siteRemplaceNextBtn = null;
    /**
     * Stays null until the first delayed runnable runs, about 200 ms after onViewCreated; each
     * configuration change replaces it with a new instance.
     */
    private MacAddressKeyboard _macAddressKeyboard;
    /**
     * Keeps -1 when the arguments lack "SiteId", and stays 0 when the fragment has no arguments
     * bundle at all.
     */
    private long _siteId;
    private SiteViewModel _siteVM;
    private KeyboardView _macAddressKeyboardView;
    /**
     * The inflated root is kept so that removeKeyboard can read its window token and
     * onConfigurationChanged can show the keyboard on it again.
     */
    private View view;
    private CustomDialog dialogMacAddressError;
    private final Logger log = LoggerFactory.getLogger(SettingsSiteReplaceTydomIdentifiantFragment.class);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            _siteId = bundle.getLong("SiteId", -1);
        }
        view = inflater.inflate(R.layout.site_replace_identifiant_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View pRootView, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(pRootView, savedInstanceState);

        _siteVM = new SiteViewModel(getActivity(), _siteId);
        _siteRemplaceEditText = (AppCompatEditText) pRootView.findViewById(R.id.settings_site_replace_edit_text);
        _siteRemplaceNextBtn = (Button) pRootView.findViewById(R.id.settings_site_next_button);
        _backButton = pRootView.findViewById(R.id.settings_site_replace_back_button);
        _deleteButton = pRootView.findViewById(R.id.delete_replace_button);
        _macAddressKeyboardView = (KeyboardView) pRootView.findViewById(R.id.keyboardview);
        // Raises the keyboard view above its siblings so that the other widgets do not cover it.
        _macAddressKeyboardView.bringToFront();

        View exitButtonLayout = pRootView.findViewById(R.id.exit_button);
        ImageView exitButtonIv = (ImageView) pRootView.findViewById(R.id.settings_site_replace_exit_iv);

        // Affiche ou masque l'icône exit en fonctions de la taille d'écran
        if (AppUtils.isOnTablet(getContext())) {
            exitButtonLayout.setVisibility(View.INVISIBLE);
            exitButtonIv.setVisibility(View.INVISIBLE);
            exitButtonIv.setClickable(false);
        }

        // The delay lets the view finish attaching before the keyboard binds to it; the
        // getActivity() check skips the work if the fragment was detached within those 200 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // The 6 given here is also the exact length that sanityCheckIdentifiant
                    // accepts.
                    _macAddressKeyboard = new MacAddressKeyboard(getActivity(), R.xml.idkeyboard, R.id.keyboardview, 6, SettingsSiteReplaceTydomIdentifiantFragment.this);
                    _macAddressKeyboard.registerEditText(R.id.settings_site_replace_edit_text);
                    _macAddressKeyboard.showCustomKeyboard(pRootView);
                }
            }
        }, 200);

        // The system keyboard is hidden before the edit text takes focus, so focusing it does not
        // bring up the system input method over the custom one.
        removeKeyboard();

        _siteRemplaceEditText.requestFocus();

        // Posting to the view's queue runs this after the current layout pass, so the cursor goes
        // after any text already in the field.
        _siteRemplaceEditText.post(new Runnable() {
            @Override
            public void run() {
                // Placement du curseur à la fin de la saisie
                _siteRemplaceEditText.setSelection(_siteRemplaceEditText.getText().length());
            }
        });

        _siteRemplaceNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sanityCheckIdentifiant();
            }
        });

        // Throws ClassCastException here if the activity does not implement
        // ISiteFragmentNavigation.
        _clickListener = (ISiteFragmentNavigation) getActivity();
        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _siteRemplaceEditText.setText("");

            }
        });


        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_site_replace_back_button);
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Hides the system keyboard again each time the fragment returns to the foreground.
        removeKeyboard();
    }

    /**
     * First hides any system keyboard already showing, then sets the window's input mode so that
     * it stays hidden when the focus changes.
     */
    private void removeKeyboard() {

        // Masquage du clavier système
        {
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (getActivity() != null)
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

    }

    /**
     * Returns true only if the custom keyboard was visible, and hides it in that case; returns
     * false and does nothing otherwise. It dereferences _macAddressKeyboard, so it must not run
     * before the first delayed creation.
     */
    public boolean CustomKeyBoardIsShow() {

        if (_macAddressKeyboard.keyboardIsVisible()) {
            _macAddressKeyboard.hideCustomKeyboard();
            return true;
        }

        return false;
    }

    private void sanityCheckIdentifiant() {

        // The check passes only when the field holds exactly six characters; an empty field
        // already fails the first test. For example, "A1B2C" (5 characters) shows the alert, while
        // "A1B2C3" goes on to the password step.
        if (!(_siteRemplaceEditText.length() == 6)
                || _siteRemplaceEditText.length() == 0) {

            showDialogMacAddressError();

        } else {
            // The identifier is passed as typed, with no trimming or case change.
            _clickListener.startEditSiteRemplacePasswordFragment(_siteId, _siteRemplaceEditText.getText().toString());
        }
    }

    /**
     * Builds a new dialog on each call; it is kept in a field so that its neutral (OK) handler can
     * dismiss it.
     */
    private void showDialogMacAddressError() {

        dialogMacAddressError = new CustomDialog(getContext(), getString(R.string.SETTINGS_SITE_IDENTIFIER), getString(R.string.SETTINGS_SITE_IDENDIFIER_ALERT),
                getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                dialogMacAddressError.dismiss();

            }
        });

        dialogMacAddressError.show();
    }

    @Override
    public void onDonePressed() {
        sanityCheckIdentifiant();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    _macAddressKeyboard = new MacAddressKeyboard(getActivity(), R.xml.idkeyboard, R.id.keyboardview, 6, SettingsSiteReplaceTydomIdentifiantFragment.this);
                    _macAddressKeyboard.registerEditText(R.id.settings_site_replace_edit_text);
                    _macAddressKeyboard.showCustomKeyboard(view);
                }
            }
        }, 200);
    }
}
