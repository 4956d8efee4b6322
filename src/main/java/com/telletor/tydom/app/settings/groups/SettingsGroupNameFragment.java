/*
 * Lets the user edit a group's name in a text field, bound to the GroupViewModel held by the
 * hosting SettingsActivity. The field opens filled with the current name, the soft keyboard is
 * shown and the cursor sits at the end. The done key and the back button both ask the activity to
 * go back, and the clear button only empties the field. The name is written back to the view model
 * in onPause, and only when the field is not empty, so leaving with a cleared field keeps the
 * previous name.
 */
package com.telletor.tydom.app.settings.groups;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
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
import com.telletor.tydom.app.databinding.SettingsGroupNameLayoutBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.GroupViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsGroupNameFragment extends Fragment {

    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton = null;
    private View _deleteButton = null;
    private AppCompatEditText _groupNameEditText = null;
    private GroupViewModel _groupVM;
    private final Logger log = LoggerFactory.getLogger(SettingsGroupNameFragment.class);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingsGroupNameLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.settings_group_name_layout, container, false);

        _groupVM = ((SettingsActivity) getActivity()).getGroupViewModel();
        binding.setVm(_groupVM);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is called before the edit text is looked up. That works because showKeyboard posts
        // its work, which runs only after this method returns and _groupNameEditText is assigned.
        showKeyboard();
        _backButton = view.findViewById(R.id.back_button);
        ImageView exitButtonIv = (ImageView) view.findViewById(R.id.close_iv);

        // On tablets only the close image is hidden and made unclickable.
        if (AppUtils.isOnTablet(getContext())) {
            exitButtonIv.setVisibility(View.INVISIBLE);
            exitButtonIv.setClickable(false);
        }
        _deleteButton = view.findViewById(R.id.delete_name_button);

        _groupNameEditText = (AppCompatEditText) view.findViewById(R.id.settings_name_edit_text);
        _groupNameEditText.setText(_groupVM.getName());
        _groupNameEditText.setFocusableInTouchMode(true);

        // IME_ACTION_DONE is handled like the back button and consumed. Other actions return
        // false, so the default handling still runs.
        _groupNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    _clickListener.onBackClicked(R.id.settings_scenario_name);
                    consumed = true;
                }
                return consumed;
            }
        });

        // This is assigned after the listeners that use it are set. That is fine because it is
        // read only when a click or an editor action fires.
        _clickListener = (ISettingsFragmentNavigation) getActivity();

        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the field; an empty field is not saved in onPause.
                _groupNameEditText.setText("");
            }
        });

        /* Back Button Action */
        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_scenario_name);
            }
        });
    }

    /**
     * Hides the keyboard for whichever view holds focus, and does nothing if no view does.
     */
    private void removeKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Posted through a main-thread Handler, so it runs after onViewCreated finishes. SHOW_FORCED
     * keeps the keyboard up until it is hidden explicitly, which removeKeyboard does in onPause.
     */
    private void showKeyboard() {
        Handler keyboardHandler = new Handler();
        keyboardHandler.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                _groupNameEditText.requestFocus();
                // Puts the cursor after the pre-filled name, for example at position 7 for a
                // seven-character name.
                int pos = _groupNameEditText.getText().length();
                _groupNameEditText.setSelection(pos);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        removeKeyboard();

        // Example: if the delete button cleared the field, this gives "", so the view model keeps
        // its old name.
        String groupName = _groupNameEditText.getText().toString();
        if (!groupName.equals("")) {
            _groupVM.setName(groupName);
        }
    }
}
