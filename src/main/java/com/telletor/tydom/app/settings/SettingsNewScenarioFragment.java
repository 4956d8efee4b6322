/*
 * Builds the screen for creating a scenario. It reads the scenario view model from the host
 * SettingsActivity, fills a six-row list describing that scenario, and wires an add button and a
 * cancel button. Both buttons end in finishFragment, which saves through the view model only when
 * asked to and then asks the host to go back. Cancelling first shows a confirmation dialog whose
 * two answers choose between saving and discarding. The host must be a SettingsActivity that also
 * implements ISettingsFragmentNavigation and the adapter's OnItemClickListener, because each is
 * reached by a cast.
 */
package com.telletor.tydom.app.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.scenario.SettingsScenarioAdapter;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays the settings screen used to create a new scenario.
 */
public class SettingsNewScenarioFragment extends Fragment {

    /**
     * The host activity used as the navigation callback; it is assigned in onViewCreated before
     * any button listener can run.
     */
    private ISettingsFragmentNavigation _clickListener = null;
    private ScenarioViewModel _scenarioViewModel = null;

    private TextView _cancelButton = null;

    /**
     * The confirmation shown by the cancel button; it is built once per view and reused on each
     * cancel click.
     */
    private Dialog askNewDialog;

    private TextView _addButton = null;

    // Declare variables for Recycler View
    private RecyclerView _recyclerView;
    private RecyclerView.Adapter _adapter;
    private RecyclerView.LayoutManager _layoutManager;
    // Data set
    List<SettingItem> _dataset;

    private final Logger log = LoggerFactory.getLogger(SettingsNewScenarioFragment.class);

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Fetched here because onViewCreated reads it right away to build the rows; the cast
        // throws ClassCastException if the host is not a SettingsActivity.
        _scenarioViewModel = ((SettingsActivity)getActivity()).getScenarioViewModel();

        return inflater.inflate(R.layout.settings_new_scenario_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _cancelButton = (TextView)view.findViewById(R.id.settings_new_scenario_cancel_button);
        _addButton = (TextView)view.findViewById(R.id.settings_new_scenario_add_button);

        askNewDialog = new CustomDialog(getContext(), getString(R.string.SETTINGS_NEW), getString(R.string.SETTINGS_SCENARIOS_CANCEL_MESSAGE), getString(R.string.COMMON_NO), getString(R.string.COMMON_YES),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnPositifButtonDialogClick() {
                        // The positive answer saves the scenario before leaving, the same path the
                        // add button takes.
                        finishFragment(true);
                        askNewDialog.dismiss();
                    }

                    @Override
                    public void OnNeutralButtonDialogClick() {
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {
                        // The negative answer leaves without calling addScenario, so nothing is
                        // stored.
                        finishFragment(false);
                        askNewDialog.dismiss();
                    }
                });

        _clickListener = (ISettingsFragmentNavigation)getActivity();

        _cancelButton.setOnClickListener(v -> {
                log.debug("onBackClicked");
                // Cancel never leaves directly; the user must answer the dialog.
                askNewDialog.show();
        });

        _addButton.setOnClickListener(v -> {
                log.debug("onAddClicked");
                // Add skips the confirmation and saves straight away.
                finishFragment(true);
        });

        // Create data set
        _dataset = new ArrayList<>();
        // Rows are built in display order: name, picto, equipments section header, equipment
        // picker, actions section header, action setter. The name and equipment rows show their
        // current value through setExtraData, while the picto row gets it through the constructor.
        SettingItem nameItem = new SettingItem(_scenarioViewModel.getId(), getString(R.string.SETTINGS_NAME), SettingItem.TYPE_ITEM_WITH_IMAGE);
        nameItem.setExtraData(_scenarioViewModel.getName());
        _dataset.add(nameItem);
        SettingItem pictoItem = new SettingItem(_scenarioViewModel.getId(), getString(R.string.SETTINGS_PICTO), SettingItem.TYPE_ITEM_WITH_IMAGE, _scenarioViewModel.getPicto());
        _dataset.add(pictoItem);

        SettingItem equipmentsItem = new SettingItem(_scenarioViewModel.getId(), getString(R.string.SETTINGS_SCENARIOS_MENU_EQUIPMENTS), SettingItem.TYPE_SECTION_WITH_NO_IMAGE);
        _dataset.add(equipmentsItem);

        SettingItem selectEquipmentsItem = new SettingItem(_scenarioViewModel.getId(), getString(R.string.SETTINGS_SCENARIOS_SELECT_EQUIPMENTS), SettingItem.TYPE_ITEM_WITH_IMAGE);
        selectEquipmentsItem.setExtraData(_scenarioViewModel.getNumberOfEquipments());
        _dataset.add(selectEquipmentsItem);

        SettingItem actionsItem = new SettingItem(_scenarioViewModel.getId(), getString(R.string.SETTINGS_SCENARIOS_MENU_ACTIONS), SettingItem.TYPE_SECTION_WITH_NO_IMAGE);
        _dataset.add(actionsItem);

        SettingItem setActionsItem = new SettingItem(_scenarioViewModel.getId(), getString(R.string.SETTINGS_SCENARIOS_SET_ACTIONS), SettingItem.TYPE_ITEM_WITH_IMAGE);
        _dataset.add(setActionsItem);

        // User RecyclerView
        _recyclerView = (RecyclerView)view.findViewById(R.id.settings_list);
        // The row count is fixed once built, so RecyclerView may skip re-measuring itself when the
        // adapter contents change.
        _recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);

        // specify an adapter
        _adapter = new SettingsScenarioAdapter(getContext(), _dataset, ((SettingsActivity)getActivity()).isModeExpert(), (SettingsScenarioAdapter.OnItemClickListener)getActivity());
        _recyclerView.setAdapter(_adapter);
    }

    /**
     * The single exit point for the screen. With save true it stores the scenario through the view
     * model first, then it always reports a back navigation.
     */
    private void finishFragment(boolean save) {
        if (save) {
            _scenarioViewModel.addScenario();
        }
        // The cancel button id is reported even after a save, so the host sees every exit from
        // this screen as the same back action.
        _clickListener.onBackClicked(R.id.settings_new_scenario_cancel_button);
    }

}
