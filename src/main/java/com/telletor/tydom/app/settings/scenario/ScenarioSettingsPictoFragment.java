/*
 * Lets the user pick the scenario's picture from a grid. onViewCreated loads the list of picture
 * names and hands it to ScenarioSettingsPictoAdapter. It then marks the position of the name
 * already stored in the shared ScenarioViewModel. Each tap moves the marker and writes the tapped
 * name straight into the view model, so nothing has to be saved when the back button asks the
 * activity to navigate away.
 */
package com.telletor.tydom.app.settings.scenario;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SettingsScenarioPictoLayoutBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 Fragment displayed when clicking on the picto of the scenario
 from the settings view
 */

public class ScenarioSettingsPictoFragment extends Fragment {

    private ScenarioSettingsPictoAdapter _mScenarioSettingsPictoAdapter;
    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton = null;

    private ScenarioViewModel _scenarioVM;
    private GridView gridView;

    private ArrayList<String> listFlag;

    private final Logger log = LoggerFactory.getLogger(ScenarioSettingsPictoFragment.class);

    SettingsActivity _parentActivity = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes a SettingsActivity host; the view model is the one shared across the
        // scenario settings screens.
        _scenarioVM = ((SettingsActivity) getActivity()).getScenarioViewModel();

        SettingsScenarioPictoLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.settings_scenario_picto_layout, container, false);
        binding.setVm(_scenarioVM);
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order of this list defines the grid positions, and so also the positions that
        // getPositionForValue returns.
        listFlag = PictosUtils.getPictoListScenario(getContext());

        _parentActivity = (SettingsActivity) getActivity();

        _backButton = view.findViewById(R.id.back_button);

        if (AppUtils.isOnTablet(getContext())) {
            ImageView closeBtn = view.findViewById(R.id.close_iv);
            closeBtn.setVisibility(View.INVISIBLE);
            closeBtn.setClickable(false);
        }

        _clickListener = (ISettingsFragmentNavigation) getActivity();

        // get grid view
        gridView = view.findViewById(R.id.scenario_settings_picto_grid_view);

        // Instance adapter
        _mScenarioSettingsPictoAdapter = new ScenarioSettingsPictoAdapter(_parentActivity, listFlag);
        gridView.setAdapter(_mScenarioSettingsPictoAdapter);

        // Item click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View childView, int childPosition, long id) {
                // There is an indicator on grid view which needs to be updated so ...

                // Store the current selected postion in the adapter.
                _mScenarioSettingsPictoAdapter.setSelectedPosition(childPosition);
                // Update grid view
                _mScenarioSettingsPictoAdapter.notifyDataSetChanged();
                // store the picto in the ViewModel
                _scenarioVM.setPicto(_mScenarioSettingsPictoAdapter.getItem(childPosition));
            }
        });

        // If the stored picto is not in the list, value is -1 and no cell is marked.
        int value = _mScenarioSettingsPictoAdapter.getPositionForValue(_scenarioVM.getPicto());

        // This runs inside onViewCreated, before the grid lays out its cells, so no
        // notifyDataSetChanged call is needed here.
        _mScenarioSettingsPictoAdapter.setSelectedPosition(value);

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");

                // Passes this screen's settings_scenario_picto id so the activity knows which
                // screen is closing.
                _clickListener.onBackClicked(R.id.settings_scenario_picto);
            }
        });
    }

}
