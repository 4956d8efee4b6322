/*
 * Shows the cost per unit of four energy types (water, gas, electricity, undefined), read from a
 * ConsumptionDBViewModel, and opens an editing screen for the row the user taps. onViewCreated
 * does all the work in order: it casts the host activity to the navigation interface, reads and
 * formats the four costs, fills each row's header, icon and label, then attaches click listeners.
 * A tap slides the row's arrow to the right. When that slide ends, the arrow snaps back and the
 * activity is asked to open SettingsConsoEnergyCostValueFragment with the matching energy
 * constant. The host activity must implement ISettingsFragmentNavigation.
 */
package com.telletor.tydom.app.settings.consumption;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.viewmodel.ConsumptionDBViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsConsoEnergyCostFragment extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(SettingsConsoEnergyCostFragment.class);

    /**
     * Host activity as navigation target, set in onViewCreated and used by the back button and by
     * every row's end-of-animation action.
     */
    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton = null;

    private ConsumptionDBViewModel _consumptionVm;

    /**
     * Unit suffix appended after each cost: currency string X and unit string Y give " X / Y".
     */
    private static final String UNIT          = " %s / %s";

    /**
     * Cost texts computed once per onViewCreated; each is concatenated with UNIT into its row
     * label.
     */
    private String _waterCostS, _gasCostS, _electricCostS, _undefCostS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.settings_conso_energy_cost_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Throws ClassCastException if the host activity does not implement
        // ISettingsFragmentNavigation.
        _clickListener = (ISettingsFragmentNavigation) getActivity();
        // A fresh view model is created each time the view is built, so costs are reread from it
        // on every creation.
        _consumptionVm = new ConsumptionDBViewModel(getContext());

        _backButton     = view.findViewById(R.id.settings_conso_energy_cost_back_button);
        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_conso_energy_cost_back_button);
            }
        });

        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitImageView = view.findViewById(R.id.settings_conso_energy_cost_exit_iv);

        // INVISIBLE rather than GONE hides the exit controls on tablets but keeps their space in
        // the layout.
        if (AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitImageView.setVisibility(View.INVISIBLE);
        }

        /** Get **/
        Double c = _consumptionVm.getWaterCost();
        // A missing or negative stored cost shows DEFAULT_ENERGY_COST through String.valueOf,
        // which prints Java's default double text rather than two decimals. Otherwise the cost is
        // rounded to two decimals in the default locale, e.g. 3.456 becomes "3.46", or "3,46"
        // where a comma is the decimal separator.
        if(c == null || c < 0){
            _waterCostS = String.valueOf(ConsumptionDBViewModel.DEFAULT_ENERGY_COST);
        } else {
            _waterCostS = String.format("%.2f", c);
        }

        // The same variable is reused for each energy with the same fallback rule.
        c = _consumptionVm.getGasCost();
        if(c == null || c < 0){
            _gasCostS = String.valueOf(ConsumptionDBViewModel.DEFAULT_ENERGY_COST);
        } else {
            _gasCostS = String.format("%.2f", c);
        }

        c = _consumptionVm.getElectricCost();
        if(c == null || c < 0){
            _electricCostS = String.valueOf(ConsumptionDBViewModel.DEFAULT_ENERGY_COST);
        } else {
            _electricCostS = String.format("%.2f", c);
        }

        c = _consumptionVm.getUndefinedCost();
        if(c == null || c < 0){
            _undefCostS = String.valueOf(ConsumptionDBViewModel.DEFAULT_ENERGY_COST);
        } else {
            _undefCostS = String.format("%.2f", c);
        }


        /** Water **/
        TextView headerSb = view.findViewById(R.id.water_header).findViewById(R.id.settings_header_cell_text);
        headerSb.setText(R.string.CONSO_WATER);

        final View waterCell = view.findViewById(R.id.product_settings_water_cell);
        // The icon comes from a theme attribute resolved through AppUtils.getAttrResource, so it
        // follows the current theme.
        ImageView iv = waterCell.findViewById(R.id.settings_cell_left_image);
        iv.setImageDrawable(ContextCompat.getDrawable(getContext(),
                AppUtils.getAttrResource(getContext(), R.attr.conso_picto_eau)));


        TextView tv = waterCell.findViewById(R.id.settings_product_name_cell_text);

        // Label is the cost text plus UNIT, e.g. "3.46" followed by " X / Y" for currency X and
        // cubic-metre unit Y.
        tv.setText(_waterCostS+String.format(UNIT, getString(R.string.EURO), getString(R.string.CUBIC_METER)));

        tv = waterCell.findViewById(R.id.settings_cell_text);
        // The secondary text is cleared so the row shows only the cost label.
        tv.setText("");

        // Declared final so the anonymous click listener below can capture it and animate it.
        final View waterCellArrow = waterCell.findViewById(R.id.settings_cell_arrow);


        /** Gaz **/
        headerSb = view.findViewById(R.id.gaz_header).findViewById(R.id.settings_header_cell_text);
        headerSb.setText(R.string.CONSO_GAZ);

        final View gazCell = view.findViewById(R.id.product_settings_gaz_cell);
        iv = gazCell.findViewById(R.id.settings_cell_left_image);
        iv.setImageDrawable(ContextCompat.getDrawable(getContext(),
                AppUtils.getAttrResource(getContext(), R.attr.conso_picto_gaz)));


        tv = gazCell.findViewById(R.id.settings_product_name_cell_text);
        tv.setText(_gasCostS+String.format(UNIT, getString(R.string.EURO), getString(R.string.CUBIC_METER)));

        tv = gazCell.findViewById(R.id.settings_cell_text);
        tv.setText("");

        final View gazCellArrow = gazCell.findViewById(R.id.settings_cell_arrow);

        /** Electric **/
        headerSb = view.findViewById(R.id.elec_header).findViewById(R.id.settings_header_cell_text);
        headerSb.setText(R.string.CONSO_ELECTRICITY);

        final View elecCell = view.findViewById(R.id.product_settings_elec_cell);
        iv = elecCell.findViewById(R.id.settings_cell_left_image);
        iv.setImageDrawable(ContextCompat.getDrawable(getContext(),
                AppUtils.getAttrResource(getContext(), R.attr.conso_picto_elec)));

        tv = elecCell.findViewById(R.id.settings_product_name_cell_text);
        // Electricity is labelled per KILOWATT instead of per CUBIC_METER.
        tv.setText(_electricCostS+String.format(UNIT, getString(R.string.EURO), getString(R.string.KILOWATT)));

        tv = elecCell.findViewById(R.id.settings_cell_text);
        tv.setText("");

        final View elecCellArrow = elecCell.findViewById(R.id.settings_cell_arrow);

        /** Undef **/
        headerSb = view.findViewById(R.id.undef_header).findViewById(R.id.settings_header_cell_text);
        headerSb.setText(R.string.CONSO_UNDEF);

        final View undefCell = view.findViewById(R.id.product_settings_undef_cell);
        iv = undefCell.findViewById(R.id.settings_cell_left_image);
        // The undefined row has no icon; INVISIBLE keeps its text aligned with the other rows.
        iv.setVisibility(View.INVISIBLE);

        tv = undefCell.findViewById(R.id.settings_product_name_cell_text);
        // The undefined energy uses the same KILOWATT unit as electricity.
        tv.setText(_undefCostS+String.format(UNIT, getString(R.string.EURO), getString(R.string.KILOWATT)));

        tv = undefCell.findViewById(R.id.settings_cell_text);
        tv.setText("");

        final View undefCellArrow = undefCell.findViewById(R.id.settings_cell_arrow);


        /** Set on click **/
        waterCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs as the end action of the slide below, so navigation waits for the
                // animation.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A zero-length animation with a 100 ms delay returns the arrow to its
                        // resting place. startConsoValueFragment is called right away in the same
                        // run, without waiting for that reset.
                        waterCellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                        _clickListener.startConsoValueFragment(SettingsConsoEnergyCostValueFragment.ENERGY_WATER);
                    }
                };

                // Slides the arrow 120 pixels right over 300 ms, speeding up, then runs the
                // runnable above.
                waterCellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(runnable).start();

            }
        });

        gazCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        gazCellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                        // ENERGY_GAS tells the value screen which cost to load and save.
                        _clickListener.startConsoValueFragment(SettingsConsoEnergyCostValueFragment.ENERGY_GAS);
                    }
                };

                gazCellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(runnable).start();

            }
        });

        elecCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        elecCellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                        // ENERGY_ELECTRIC selects the electricity cost on the value screen.
                        _clickListener.startConsoValueFragment(SettingsConsoEnergyCostValueFragment.ENERGY_ELECTRIC);
                    }
                };

                elecCellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(runnable).start();

            }
        });

        undefCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        undefCellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                        // ENERGY_UNDEFINED selects the undefined-energy cost on the value screen.
                        _clickListener.startConsoValueFragment(SettingsConsoEnergyCostValueFragment.ENERGY_UNDEFINED);
                    }
                };

                undefCellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(runnable).start();

            }
        });

    }

}
