/*
 * Shows the settings screen that lists scenarios, with a cell to create one, tap-to-edit on rows
 * and drag-to-reorder. The view model created in onCreateView supplies the scenario count and the
 * item list. Taps on rows come back through onItemSettingsScenarioClick and drags come back
 * through onItemMoved; the first is routed to the hosting activity and the second to the view
 * model. The activity must be a SettingsActivity that implements ISettingsFragmentNavigation,
 * since it owns navigation and the shared scenario view model used for new scenarios.
 */
package com.telletor.tydom.app.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.scenario.SettingsScenarioAdapter;
import com.telletor.tydom.app.viewmodel.SettingsMyScenariosViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.ItemDragCallback;
import com.telletor.tydom.app.widgets.ItemDragHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsMyScenarioFragment extends Fragment implements SettingsScenarioAdapter.OnItemClickListener, ItemDragCallback.IItemMovedListener {

    /**
     * Strict bound: with 15 scenarios creation goes ahead, and with 16 the limit dialog appears.
     * The value also fills the limit message.
     */
    private static final int SCENARIO_LIMIT = 16;
    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton;
    private View _scenarioAddCell;
    private RecyclerView _recyclerView;
    /**
     * The same list object is given to the adapter and the drag helper, so onItemMoved positions
     * refer to it.
     */
    List<SettingItem> _dataset;

    private final Logger log = LoggerFactory.getLogger(SettingsMyScenarioFragment.class);
    private SettingsMyScenariosViewModel vm;
    private RecyclerView.Adapter _adapter;
    private RecyclerView.LayoutManager _layoutManager;
    private CustomDialog limitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vm = new SettingsMyScenariosViewModel(getActivity());
        return inflater.inflate(R.layout.settings_my_scenario_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _backButton = view.findViewById(R.id.settings_my_scenarios_back_button);
        _scenarioAddCell = view.findViewById(R.id.add_scenario_cell);
        // Built once per view. Only the neutral OK button acts, cancelling the dialog, so reaching
        // the limit again reshows this instance.
        limitDialog = new CustomDialog(getContext(), getString(R.string.COMMON_IMPOSSIBLE), getString(R.string.SETTINGS_SCENARIOS_MAX_MESSAGE, SCENARIO_LIMIT), getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                limitDialog.cancel();
            }
        });

        // SCENARIO button
        // fetch views from external layout
        final View add_scenario_arrow = _scenarioAddCell.findViewById(R.id.settings_cell_arrow);
        ImageView scenarioAdd_left_image = (ImageView) _scenarioAddCell.findViewById(R.id.settings_cell_left_image);
        TextView scenarioAdd_text = (TextView) _scenarioAddCell.findViewById(R.id.settings_cell_text);
        View exitButton =  view.findViewById(R.id.exit_button);
        ImageView exitImg = (ImageView) view.findViewById(R.id.settings_my_scenarios_exit_iv);
        ImageView backImg = (ImageView) view.findViewById(R.id.settings_my_scenarios_back_iv);

        // On tablets the back and exit controls are hidden, but INVISIBLE keeps their space in the
        // layout.
        if(AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitImg.setVisibility(View.INVISIBLE);
            _backButton.setVisibility(View.INVISIBLE);
            backImg.setVisibility(View.INVISIBLE);
        }

        // set add scenario button text
        scenarioAdd_text.setText(R.string.SETTINGS_SCENARIOS_CREATE);
        // set add scenario button image
        final int addButtonRes = AppUtils.getAttrResource(getContext(), R.attr.add_button);
        scenarioAdd_left_image.setImageResource(addButtonRes);

        _clickListener = (ISettingsFragmentNavigation) getActivity();

        _scenarioAddCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onAddScenarioClicked");
                // Slides the arrow 120 pixels right over 300 ms. The limit check and navigation
                // wait for the slide's end action.
                add_scenario_arrow.animate()
                        .translationX(120f)
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Snaps the arrow back with zero duration after a 100 ms delay, so
                                // the cell looks reset on return.
                                add_scenario_arrow.animate()
                                        .translationX(0f)
                                        .setDuration(0)
                                        .setStartDelay(100)
                                        .start();

                                // The screen may have been left during the slide.
                                if (getActivity() == null) return;
                                // Before the new-scenario screen opens, the activity's shared
                                // scenario view model is initialized with -1l, so that screen
                                // starts from the state initialize sets up.
                                if(vm.getNumberOfScenarios() < SCENARIO_LIMIT) {
                                    ((SettingsActivity) getActivity()).getScenarioViewModel().initialize(getContext(), -1l);
                                    _clickListener.startNewScenarioFragment();
                                }else{
                                    limitDialog.show();
                                }
                            }
                        })
                        .start();
            }
        });

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_my_scenarios_back_button);
            }
        });

        _dataset = vm.getSettingItemList(getContext());

        _recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        _recyclerView.setHasFixedSize(true);
        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);
        // This fragment is the row-click listener, and the expert-mode flag is read once here.
        _adapter = new SettingsScenarioAdapter(getContext(), _dataset, ((SettingsActivity) getActivity()).isModeExpert(), this);

        _recyclerView.setAdapter(_adapter);

        // Attaches drag handling, with this fragment as the listener, so reorders arrive in
        // onItemMoved.
        new ItemDragHelper(_adapter, _dataset, this).attachToRecyclerView(_recyclerView);
    }

    @Override
    public void onItemSettingsScenarioClick(SettingItem settingItem) {
        // Opens the edit screen keyed by the tapped item's id. Editing is not subject to the
        // scenario limit.
        _clickListener.startEditScenarioFragment(settingItem.getId());
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Passes the shared list and both positions so the view model can apply the swap.
        vm.swapScenarios(_dataset, fromPosition, toPosition);
    }
}
