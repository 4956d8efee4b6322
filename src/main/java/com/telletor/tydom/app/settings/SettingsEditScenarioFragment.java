/*
 * Shows the edit screen for one scenario. onCreateView reads the "ScenarioId" argument,
 * initializes the activity's shared ScenarioViewModel with it and binds that model to the inflated
 * layout. onViewCreated then reads the model to build six setting rows for a
 * SettingsScenarioAdapter, and wires the back button and a delete cell that asks for confirmation
 * first. The model must be initialized before onViewCreated reads its id, name, picto and
 * equipment count. The host must be a SettingsActivity that also implements
 * ISettingsFragmentNavigation and SettingsScenarioAdapter.OnItemClickListener, because all three
 * casts are made on getActivity().
 */
package com.telletor.tydom.app.settings;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SettingsEditScenarioLayoutBinding;
import com.telletor.tydom.app.settings.scenario.SettingsScenarioAdapter;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsEditScenarioFragment extends Fragment
{
    private final Logger log = LoggerFactory.getLogger(SettingsEditScenarioFragment.class);

    // Click listener received when press on item
    private ISettingsFragmentNavigation _clickListener = null;
    /**
     * Scenario model shared with SettingsActivity, fetched and initialized in onCreateView and
     * read again in onViewCreated and the delete dialog.
     */
    ScenarioViewModel           _scenarioViewModel = null;

    // View Control
    private View _backButton                = null;
    private View _scenarioDeleteCell        = null;

    private RecyclerView.Adapter _adapter;
    private RecyclerView.LayoutManager  _layoutManager;
    private RecyclerView                _recyclerView;

    // Dataset
    List<SettingItem>           _dataset;

    /**
     * Built in onViewCreated; closed by its own buttons, or by onDestroyView if it is still open
     * when the view goes away.
     */
    private Dialog askDeleteDialog;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState )
    {
        Bundle args = getArguments();

        // Stays -1 when the fragment has no arguments or the key is absent, and is passed to the
        // view model as it is.
        long scenarioId =-1;

        if( args != null ) {
            // get scenario id
            scenarioId = args.getLong( "ScenarioId", -1 );
        }


        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        final SettingsEditScenarioLayoutBinding layoutBinding = DataBindingUtil.inflate(inflater, R.layout.settings_edit_scenario_layout, container, false);
        _scenarioViewModel = (( SettingsActivity )getActivity()).getScenarioViewModel();
        // Must run before setScenario and before onViewCreated, which builds every row from this
        // model's values.
        _scenarioViewModel.initialize(getContext(), scenarioId);
        layoutBinding.setScenario(_scenarioViewModel);

        return layoutBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get cell objects
        _backButton                = view.findViewById( R.id.back_button );
        _scenarioDeleteCell        = view.findViewById( R.id.delete_scenario_cell );

        // Deletion happens only in the positive callback, so tapping the delete cell never deletes
        // without confirmation.
        askDeleteDialog = new CustomDialog(getContext(), getString(R.string.SETTINGS_DELETE),getString(R.string.SETTINGS_SCENARIOS_DELETE_MESSAGE),getString(R.string.COMMON_NO),getString(R.string.COMMON_YES), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
                 // _clickListener is assigned right after this dialog is built, so it is set
                 // before any button can be pressed.
                 _scenarioViewModel.deleteScenario();
                // back to scenario list
                _clickListener.onBackClicked(R.id.delete_scenario_cell);
                // The dialog is dismissed after navigation has been requested.
                askDeleteDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                askDeleteDialog.dismiss();
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                // nothing
            }
        });

        // Get activity to be used as a navigation listener
        _clickListener = (ISettingsFragmentNavigation) getActivity();

        // view controls set click handler
        _scenarioDeleteCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug( "onDeleteScenarioClicked" );
                askDeleteDialog.show();
            }
        });

        // Rebuilt each time the view is created, in a fixed order: name, picto, equipment header,
        // equipment count, actions header, actions. Every row carries the scenario id.
        _dataset = new ArrayList<>();

        SettingItem itemName = new SettingItem( _scenarioViewModel.getId(), getString(R.string.SETTINGS_NAME), SettingItem.TYPE_ITEM_WITH_IMAGE);
        // The current name travels as extra data for the adapter to display.
        itemName.setExtraData(_scenarioViewModel.getName());
        _dataset.add(itemName);

        // The picto goes through the four-argument constructor rather than setExtraData.
        SettingItem itemPicto = new SettingItem( _scenarioViewModel.getId(), getString(R.string.SETTINGS_PICTO), SettingItem.TYPE_ITEM_WITH_IMAGE, _scenarioViewModel.getPicto());
        _dataset.add(itemPicto);

        SettingItem itemEquipmentHeader = new SettingItem( _scenarioViewModel.getId(), getString(R.string.SETTINGS_SCENARIOS_MENU_EQUIPMENTS), SettingItem.TYPE_SECTION_WITH_NO_IMAGE);
        _dataset.add(itemEquipmentHeader);

        SettingItem itemEquipmentNumber = new SettingItem(_scenarioViewModel.getId(), getString(R.string.SETTINGS_SCENARIOS_SELECT_EQUIPMENTS), SettingItem.TYPE_ITEM_WITH_IMAGE);
        // The number of selected equipments is shown as the row's extra data.
        itemEquipmentNumber.setExtraData(_scenarioViewModel.getNumberOfEquipments());
        _dataset.add(itemEquipmentNumber);

        SettingItem itemActionsHeader = new SettingItem( _scenarioViewModel.getId(), getString(R.string.SETTINGS_SCENARIOS_MENU_ACTIONS), SettingItem.TYPE_SECTION_WITH_NO_IMAGE);
        _dataset.add(itemActionsHeader);

        SettingItem itemActions = new SettingItem( _scenarioViewModel.getId(), getString(R.string.SETTINGS_SCENARIOS_SET_ACTIONS), SettingItem.TYPE_ITEM_WITH_IMAGE);
        _dataset.add(itemActions);

        _recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        _recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);


        // specify an adapter
        _adapter = new SettingsScenarioAdapter(getContext(), _dataset,((SettingsActivity)getActivity()).isModeExpert(), (SettingsScenarioAdapter.OnItemClickListener) getActivity());
        _recyclerView.setAdapter(_adapter);

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug( "onBackClicked" );
                // The view id passed tells the activity that back was pressed on the scenario edit
                // screen, not after a delete.
                _clickListener.onBackClicked( R.id.settings_edit_scenarios );
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog window from outliving the fragment's view.
        if (askDeleteDialog != null && askDeleteDialog.isShowing()) {
            askDeleteDialog.dismiss();
        }
        super.onDestroyView();
    }
}
