/*
 * Lets the user tick the endpoints and groups to include in the scenario held by the activity's
 * shared ScenarioViewModel. onCreateView fetches that view model and binds it. onViewCreated reads
 * the current list of (id, category) pairs, fills a RecyclerView with every group and endpoint,
 * and pre-checks the rows that match a pair. Each row click toggles the matching pair in that list
 * and at once adds an empty action to the view model or removes one; the back button passes the
 * whole list to addActions before navigating away. onCreateView must run first, since every later
 * method uses the view model field.
 */
package com.telletor.tydom.app.settings.scenario;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.databinding.SettingsScenarioEquipmentsLayoutBinding;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.SettingsAdapter;
import com.telletor.tydom.app.viewmodel.EquipmentsViewModel;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioEquipmentsFragment extends Fragment implements SettingsAdapter.OnItemClickListener {
    private final Logger log = LoggerFactory.getLogger(ScenarioEquipmentsFragment.class);

    /**
     * Set in onCreateView from SettingsActivity, so the other scenario settings screens work on
     * the same instance.
     */
    private ScenarioViewModel _scenarioViewModel;
    private ISettingsFragmentNavigation _clickListener = null;
    /**
     * (id, category) pairs of the currently selected equipments; the initial checkmarks and every
     * click both read and change this list.
     */
    private List<Pair<Long, Integer>> equipments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast assumes the host activity is a SettingsActivity; any other host throws
        // ClassCastException here.
        _scenarioViewModel = ((SettingsActivity) getActivity()).getScenarioViewModel();

        SettingsScenarioEquipmentsLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.settings_scenario_equipments_layout, container, false);
        binding.setVm(_scenarioViewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        equipments = _scenarioViewModel.getAllEquipmentIds();

        View mBackButton = view.findViewById(R.id.back_button);

        // On tablets the close icon is hidden and made unclickable, which leaves back as the way
        // out of this screen.
        if (AppUtils.isOnTablet(getContext())) {
            ImageView mCloseButton = view.findViewById(R.id.close_iv);
            mCloseButton.setVisibility(View.INVISIBLE);
            mCloseButton.setClickable(false);
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.info("onBackClicked equipments: " + equipments.toString());

                // _clickListener is read only when the button is clicked, after the assignment
                // further down in this method has run.
                _scenarioViewModel.addActions(equipments);
                _clickListener.onBackClicked(R.id.settings_scenario_equipments);
            }
        });

        // The cast assumes the host activity implements ISettingsFragmentNavigation.
        _clickListener = (ISettingsFragmentNavigation) getActivity();

        // Get all Endpoints and Groups
        EquipmentsViewModel equipmentsViewModel = new EquipmentsViewModel(getActivity());
        List<SettingItem> items = equipmentsViewModel.getAllGroupsAndEndpoints();

        // Fill the list with items
        RecyclerView recyclerView = view.findViewById(R.id.settings_list);
        // This line will improve performance as changing content will
        // not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        SettingsAdapter adapter = new SettingsAdapter(getContext(), items, false, this /* SettingsAdapter.OnItemClickListener */);
        recyclerView.setAdapter(adapter);

        // A row is checked only when both its id and its category match a pair, so an endpoint and
        // a group that share id 5 stay distinct. The nested loop costs items × pairs comparisons.
        for (SettingItem item : items) {
            for (Pair<Long, Integer> p : equipments) {
                if (item.getId() == p.getL() && item.getCategory() == p.getR()) {
                    item.setChecked(true);
                }
            }
        }
        // Needed because setChecked changed items the adapter already holds.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(SettingItem item) {
        log.info("onItemClick: id=" + item.getId() + " ; name=" + item.getText());

        log.info("onItemClick: equipments before: " + equipments);

        // A value of -1 means no pair matches, and that selects the add branch below.
        int removePosition = -1;
        for (Pair<Long, Integer> p : equipments) {
            if (item.getId() == p.getL() && item.getCategory() == p.getR()) {
                // The index is taken here and the removal happens after the loop, so the list is
                // not changed while it is being iterated.
                removePosition = equipments.indexOf(p);
                break;
            }
        }

        if (removePosition >= 0) {
            log.info("onItemClick: remove item id=" + item.getId() + " ; name=" + item.getText());
            equipments.remove(removePosition);

            // Unticking drops the action from the view model straight away, not only when back is
            // pressed.
            _scenarioViewModel.removeAction(item.getId());
        } else {
            log.info("onItemClick: add item id=" + item.getId() + " ; name=" + item.getText());
            // Example: clicking an unchecked endpoint with id 12 and category 3 appends (12, 3)
            // and, through the TYPE_ITEM_WITH_IMAGE_CHECK case, adds an empty endpoint action for
            // id 12.
            equipments.add(new Pair<>(item.getId(), item.getCategory()));

            // Any other item type still adds the pair to the list but creates no action here.
            switch (item.getType()) {
                case SettingItem.TYPE_ITEM_GROUP_MOMENT:
                    // This is a Group
                    log.info("onItemClick: add group");
                    _scenarioViewModel.addEmptyAction(ItemAction.TYPE_GROUP, item.getId());
                    break;

                case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
                    // This is an Endpoint
                    log.info("onItemClick: add endpoint");

                    _scenarioViewModel.addEmptyAction(ItemAction.TYPE_ENDPOINT, item.getId());
                    break;
            }
        }

        log.info("onItemClick: equipments after: " + equipments);
    }

    @Override
    public void onItemLongClick(SettingItem settingItem) {
        // nothing.
    }

    /**
     * Only logs the usage; it changes no selection.
     */
    @Override
    public void onProductUsageSelected(Usage usage) {
        log.info("onProductUsageSelected: id=" + usage.id() + " ; name=" + usage.name() + " ; parentId=" + usage.parentId() + " ; usage=" + usage.usage());
    }

    @Override
    public void onGroupUsageSelected(AppUsage usage, EndpointType type) {
        // nothing.
    }

    @Override
    public void onModeExpertClick() {
        log.info("onModeExpertClick");
    }
}
