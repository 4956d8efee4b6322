/*
 * Edits a site's name through a text field and writes each change to a SiteViewModel at once. When
 * the field is emptied, the view model instead gets the name it held when the view was set up. The
 * arguments decide whether that model is the AddFirstSiteActivity's shared one or is loaded by
 * SiteId, and which host interface handles back navigation. The keyboard is opened when the view
 * is created and hidden in onPause.
 */
package com.telletor.tydom.app.settings.site;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SettingsSiteNameLayoutBinding;
import com.telletor.tydom.app.settings.IFragmentNavigation;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.ISiteFragmentNavigation;
import com.telletor.tydom.app.site.AddFirstSiteActivity;
import com.telletor.tydom.app.viewmodel.SiteViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSiteNameFragment extends Fragment {

    private IFragmentNavigation _clickListener = null;
    private View _backButton = null;
    private View _deleteButton = null;
    private AppCompatEditText _siteNameEditText = null;
    private String _defaultName = "";
    private SiteViewModel _siteVM = null;
    private long _siteId;

    private final Logger log = LoggerFactory.getLogger(SettingsSiteNameFragment.class);

    private boolean isNewSite = false;
    private boolean connectSettingsSite = false;

    public SettingsSiteNameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing key gives -1; with no arguments at all, _siteId stays 0.
            _siteId = bundle.getLong("SiteId",-1);
        }

        SettingsSiteNameLayoutBinding siteBinding = DataBindingUtil.inflate(inflater, R.layout.settings_site_name_layout, container, false);

        // The binding gets this instance. onViewCreated later either loads it by _siteId or
        // replaces the field with the activity's shared model for a new site.
        _siteVM = new SiteViewModel(getContext());
        siteBinding.setSite(_siteVM);

        View view = siteBinding.getRoot();

        _siteNameEditText = (AppCompatEditText) view.findViewById(R.id.settings_site_name_edit_text);
        _backButton = view.findViewById(R.id.settings_site_name_back_button);
        _deleteButton = view.findViewById(R.id.delete_name_button);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.getArguments() != null) {
            isNewSite = this.getArguments().getBoolean("isNewSite");
            connectSettingsSite = this.getArguments().getBoolean("ConnectSiteSettings");
        }

        // Each cast requires the host activity to implement that type, or a ClassCastException is
        // thrown.
        if (isNewSite) {
            _siteVM = ((AddFirstSiteActivity) getActivity()).getSiteViewModel();
            _clickListener = (ISiteFragmentNavigation) getActivity();
        } else {
            if (connectSettingsSite) {
                _siteVM.initialize(getActivity(), _siteId);
                _clickListener = (ISiteFragmentNavigation) getActivity();
            } else {
                _siteVM.initialize(getActivity(), _siteId);
                _clickListener = (ISettingsFragmentNavigation) getActivity();
            }
        }

        // Taken before the text watcher is attached, so it is the name as loaded, not a value
        // being edited.
        _defaultName = _siteVM.getName();

        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitImageView = (ImageView) view.findViewById(R.id.settings_site_name_exit_iv);

        // The exit controls are hidden and made unclickable on tablets and in the connect-site
        // flow.
        if (AppUtils.isOnTablet(getContext()) || connectSettingsSite) {
            exitButton.setVisibility(View.INVISIBLE);
            exitImageView.setVisibility(View.INVISIBLE);
            exitImageView.setClickable(false);
        }

        // Filled in before the watcher is added, so this does not call saveSiteName.
        _siteNameEditText.setText(_siteVM.getName());
        showKeyboard();
        _siteNameEditText.setFocusableInTouchMode(true);

        _siteNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's Done action navigates the same way as the back button. Other
                // actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    _clickListener.onBackClicked(R.id.settings_site_name_back_button);
                }
                return handled;
            }
        });
        _siteNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText("") from the delete button, so the
                // view model never needs a separate save step.
                saveSiteName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field makes saveSiteName put _defaultName back in the view
                // model, while the field itself stays empty.
                _siteNameEditText.setText("");
            }
        });

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_site_name_back_button);
            }
        });
    }

    private void removeKeyboard() {
        // Nothing is hidden when no view has focus, because a window token is needed.
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                    (Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        // Posting delays this until after the current message, once the view is attached. The
        // cursor is then put at the end, for example at position 6 for a six-letter name.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                        (Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                _siteNameEditText.requestFocus();
                int pos = _siteNameEditText.getText().length();
                _siteNameEditText.setSelection(pos);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        removeKeyboard();
    }

    private void saveSiteName(String text) {
        // Checks the field itself rather than the text argument; during onTextChanged both hold
        // the same content.
        if (_siteNameEditText.length() != 0) {
            _siteVM.setName(text);
        } else {
            _siteVM.setName(_defaultName);
        }
    }

}
