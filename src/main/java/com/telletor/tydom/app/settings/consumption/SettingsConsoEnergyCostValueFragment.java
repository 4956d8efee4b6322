/*
 * Edits one energy cost in a text field and writes each change straight to ConsumptionDBViewModel,
 * with no separate save step. onCreateView reads the energy constant from the arguments.
 * onViewCreated loads that energy's current cost into the field and wires the listeners. saveValue
 * runs on each text change to parse the text, round it to two decimals and store it for the chosen
 * energy. The soft keyboard is opened once the view is set up and hidden in onPause. The host
 * activity must implement ISettingsFragmentNavigation.
 */
package com.telletor.tydom.app.settings.consumption;

import android.content.Context;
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
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.viewmodel.ConsumptionDBViewModel;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsConsoEnergyCostValueFragment extends Fragment {

    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton = null;
    private View _deleteButton = null;

    private AppCompatEditText _costEditText = null;
    /**
     * Cost shown when the screen opened, or DEFAULT_ENERGY_COST if none; saveValue stores it again
     * when the field is emptied.
     */
    private Double _value;

    /**
     * Argument key carrying one of the ENERGY_ constants below.
     */
    public static final String BUNDLE_ENERGY                = "BUNDLE_ENERGY";

    /**
     * Protected so fragments in this package, such as the cost list, can pass them as arguments.
     */
    protected static final int ENERGY_WATER           = 0x00;
    protected static final int ENERGY_GAS             = 0x01;
    protected static final int ENERGY_ELECTRIC        = 0x02;
    protected static final int ENERGY_UNDEFINED          = 0x03;

    private int _energy;

    private ConsumptionDBViewModel _consumptionVm;

    private final Logger log = LoggerFactory.getLogger(SettingsConsoEnergyCostValueFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle b = getArguments();
        // Undefined is used only when there are no arguments. Bundle.getInt returns 0 for a
        // missing key, so arguments without BUNDLE_ENERGY select ENERGY_WATER.
        _energy = ENERGY_UNDEFINED;
        if(b != null) {
            _energy = b.getInt(SettingsConsoEnergyCostValueFragment.BUNDLE_ENERGY);
        }

        return inflater.inflate(R.layout.settings_conso_value_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        _consumptionVm = new ConsumptionDBViewModel(getContext());

        // A value outside 0 to 3 matches no case and leaves _value null, which the check below
        // replaces with the default.
        switch (_energy){
            case ENERGY_WATER:
                _value = _consumptionVm.getWaterCost();
                break;
            case ENERGY_GAS:
                _value = _consumptionVm.getGasCost();
                break;
            case ENERGY_ELECTRIC:
                _value = _consumptionVm.getElectricCost();
                break;
            case ENERGY_UNDEFINED:
                _value = _consumptionVm.getUndefinedCost();
                break;
        }
        // Only null is replaced here, so a negative stored cost is shown as is, unlike in the cost
        // list.
        if(_value==null){
            _value = ConsumptionDBViewModel.DEFAULT_ENERGY_COST;
        }

        _clickListener = (ISettingsFragmentNavigation) getActivity();

        _costEditText = view.findViewById(R.id.product_settings_name_edit_text);

        // String.valueOf gives the double's default text, e.g. 2.5 shows as "2.5".
        _costEditText.setText(String.valueOf(_value));
        _costEditText.setFocusableInTouchMode(true);
        _costEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done key leaves through the same back id as the back button; the value is
                // already saved by the text watcher.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    _clickListener.onBackClicked(R.id.settings_my_product_back_button);
                    handled = true;
                }
                return handled;
            }
        });

        _costEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves on every keystroke, so intermediate text such as "1." is stored as soon as
                // it parses.
                saveValue(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        _backButton     = view.findViewById(R.id.settings_my_product_back_button);
        _deleteButton   = view.findViewById(R.id.delete_name_button);

        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which makes
                // saveValue store the cost loaded at start, not zero.
                _costEditText.setText("");
            }
        });

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _clickListener.onBackClicked(R.id.settings_my_product_back_button);
            }
        });

        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitImageView = view.findViewById(R.id.settings_my_product_exit_iv);

        if (AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitImageView.setVisibility(View.INVISIBLE);
        }

        // The keyboard request is posted, so it runs after this method returns.
        showKeyboard();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Hides the keyboard whenever the fragment is paused, including on back navigation.
        removeKeyboard();
    }

    private void saveValue(String s) {

        Double d;
        // Unparsable text such as "-" or "1.2.3" is logged and skipped, so the store keeps the
        // last value that parsed.
        if(s!=null&&s.length()!=0) {
            try {
                d = Double.valueOf(s);
            } catch (NumberFormatException e) {
                log.error("Not a double value ({}), ignore it: ", s, e);
                return;
            }
        } else {
            d = _value;
        }


        // Rounds by formatting with Locale.US so the decimal point parses back, e.g. 2.456 becomes
        // "2.46" and then 2.46.
        final Double rounded = Double.valueOf(String.format(Locale.US, "%.2f", d));
        switch (_energy) {
            case ENERGY_WATER:
                _consumptionVm.setWaterCost(rounded);
                break;
            case ENERGY_GAS:
                _consumptionVm.setGasCost(rounded);
                break;
            case ENERGY_ELECTRIC:
                _consumptionVm.setElectricCost(rounded);
                break;
            case ENERGY_UNDEFINED:
                _consumptionVm.setUndefinedCost(rounded);
                break;
        }
    }

    private void showKeyboard() {

        // Posting to the main-thread handler defers focusing and showing the keyboard until the
        // current work on that thread finishes.
        new Handler().post(new Runnable() {

            @Override
            public void run() {

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED asks the input method to show the keyboard even though focus is
                // requested only afterwards.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                _costEditText.requestFocus();

                // The cursor is put at the end of the text so typing appends to the loaded cost.
                int length = _costEditText.getText().length();
                _costEditText.setSelection(length);
            }
        });

    }

    private void removeKeyboard() {

        // The keyboard is hidden only when some view has focus, since its window token is needed
        // for the hide call.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

    }

}
