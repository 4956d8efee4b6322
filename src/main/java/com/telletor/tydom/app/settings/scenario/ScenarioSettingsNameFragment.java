/*
 * Edits the scenario's name on a screen that shares the activity's ScenarioViewModel.
 * onViewCreated fills an edit field with the current name and schedules the soft keyboard to open
 * with the cursor at the end. It also wires a clear button, plus back and the keyboard Done key,
 * which both ask the activity to navigate back. This fragment writes the text back to the view
 * model only in onPause, where it also hides the keyboard, so the name is stored whenever the
 * fragment leaves the foreground.
 */
package com.telletor.tydom.app.settings.scenario;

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
import com.telletor.tydom.app.databinding.SettingsNameLayoutBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment displayed when clicking on the name of the scenario
 * from the settings view
 */

public class ScenarioSettingsNameFragment extends Fragment {

    private ScenarioViewModel _scenarioVM;
    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton = null;
    private View _deleteButton = null;
    private AppCompatEditText _scenarioNameEditText = null;

    private final Logger log = LoggerFactory.getLogger(ScenarioSettingsNameFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingsNameLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.settings_name_layout, container, false);
        // This is the same instance the other scenario settings fragments get from
        // SettingsActivity, so a name saved here is visible to them.
        _scenarioVM = ((SettingsActivity) getActivity()).getScenarioViewModel();
        binding.setVm(_scenarioVM);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted to the handler, so it runs after onViewCreated returns and _scenarioNameEditText
        // is assigned below. Calling it directly would use a null field.
        showKeyboard();

        _backButton = view.findViewById(R.id.back_button);

        if (AppUtils.isOnTablet(getContext())) {
            ImageView closeBtn = view.findViewById(R.id.close_iv);
            closeBtn.setVisibility(View.INVISIBLE);
            closeBtn.setClickable(false);
        }

        _deleteButton = view.findViewById(R.id.delete_name_button);
        _scenarioNameEditText = view.findViewById(R.id.settings_name_edit_text);
        _scenarioNameEditText.setText(_scenarioVM.getName());
        // Lets the field take focus while in touch mode, which the requestFocus call in
        // showKeyboard relies on.
        _scenarioNameEditText.setFocusableInTouchMode(true);
        _scenarioNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done key leaves the screen like back, and it passes
                // settings_scenario_name too.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    _clickListener.onBackClicked(R.id.settings_scenario_name);
                    return true;
                }
                return false;
            }
        });

        // Assigned after the editor listener is registered, which works because the listener reads
        // it only when an action fires.
        _clickListener = (ISettingsFragmentNavigation) getActivity();

        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the field; the empty name reaches the view model in onPause.
                _scenarioNameEditText.setText("");
            }
        });

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");

                _clickListener.onBackClicked(R.id.settings_scenario_name);
            }
        });
    }


    /**
     * Hide keyboard if it was shown.
     */
    private void removeKeyboard() {
        // Uses whichever view holds focus in the activity window; with no focused view the
        // keyboard is left as it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        final Handler handler = new Handler();
        // The Handler is tied to the thread that creates it, so the runnable runs on a later pass
        // of that thread's message queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so it opens the keyboard only if the
                // keyboard is hidden at that moment.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                _scenarioNameEditText.requestFocus();

                // Puts the cursor after the last character; for example, a 7-letter name gives
                // selection 7.
                int selection = _scenarioNameEditText.getText().length();
                _scenarioNameEditText.setSelection(selection);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden before the fragment leaves so it does not stay over the next
        // screen.
        removeKeyboard();

        // A cleared field stores an empty string, because no check is made here.
        _scenarioVM.setName(_scenarioNameEditText.getText().toString());
    }

}
