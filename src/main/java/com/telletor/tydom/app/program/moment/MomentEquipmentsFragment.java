/*
 * Shows every group, endpoint and scenario as a checkable list and keeps the moment's chosen
 * equipment in step with taps. The shared MomentViewModel comes from the hosting MomentActivity in
 * onCreateView. In onViewCreated its (id, category) pairs tick the matching rows of a
 * SettingsAdapter that reports clicks back here. Each tap toggles the pair in the list held in
 * equipments, which is edited in place, and removes or adds an action on the view model.
 */
package com.telletor.tydom.app.program.moment;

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
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsAdapter;
import com.telletor.tydom.app.viewmodel.EquipmentsViewModel;
import com.telletor.tydom.app.viewmodel.MomentViewModel;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MomentEquipmentsFragment extends Fragment implements SettingsAdapter.OnItemClickListener {

    private final Logger log = LoggerFactory.getLogger(MomentEquipmentsFragment.class);

    private MomentViewModel momentViewModel;
    /**
     * Selected equipment as (id, category) pairs; a row matches a pair only when both its id and
     * its category are equal to it.
     */
    private ArrayList<Pair<Long, Integer>> equipments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a MomentActivity; the view model must be set here
        // because onViewCreated and onItemClick both use it.
        momentViewModel = ((MomentActivity) getActivity()).getMomentViewModel();

        return inflater.inflate(R.layout.moment_equipments_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before the adapter is built, since the ticking loop below and every later click
        // work on this list.
        equipments = momentViewModel.getAllEquipmentIds();

        ((TextView) view.findViewById(R.id.header_title)).setText(getString(R.string.PROG_MOMENT_EQUIPMENTS_TITLE));
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // A fresh EquipmentsViewModel builds the rows each time the view is created, so no checked
        // state carries over from an earlier view.
        List<SettingItem> settingItems = new EquipmentsViewModel(getActivity()).getAllGroupsEndpointsAndScenarios();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        SettingsAdapter settingsAdapter = new SettingsAdapter(getContext(), settingItems, false, this);
        recyclerView.setAdapter(settingsAdapter);

        // Checks are applied after the adapter already holds the items, with every row compared to
        // every pair; a row matching more than one pair is simply checked again.
        for (SettingItem settingItem : settingItems) {
            for (Pair<Long, Integer> equipment : equipments) {
                if (settingItem.getId() == equipment.getL() && settingItem.getCategory() == equipment.getR()) {
                    settingItem.setChecked(true);
                }
            }
        }

        // Needed because the checked flags changed after setAdapter, so the rows already bound
        // must be redrawn.
        settingsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onModeExpertClick() {
        // nothing
    }

    @Override
    public void onProductUsageSelected(Usage usage) {
        // nothing
    }

    @Override
    public void onGroupUsageSelected(AppUsage usage, EndpointType endpointType) {
        // nothing
    }

    @Override
    public void onItemClick(SettingItem item) {
        log.info("onItemClick: id=" + item.getId() + " ; name=" + item.getText());
        log.info("onItemClick: equipments before: " + equipments);
        // Stays -1 when no pair matches, which sends the tap down the add branch.
        int indexToRemove = -1;
        for (Pair<Long, Integer> equipment : equipments) {
            if (item.getId() == equipment.getL() && item.getCategory() == equipment.getR()) {
                // Takes the position of the first matching pair and stops, so only one pair is
                // removed per tap.
                indexToRemove = equipments.indexOf(equipment);
                break;
            }
        }

        if (indexToRemove >= 0) {
            log.info("onItemClick: remove item id=" + item.getId() + " ; name=" + item.getText());
            // indexToRemove is an int, so this calls the positional remove(int) and not
            // remove(Object).
            equipments.remove(indexToRemove);
            // The action is removed by id alone; the category only matters for finding the pair.
            momentViewModel.removeAction(item.getId());
        } else {
            log.info("onItemClick: add item id=" + item.getId() + " ; name=" + item.getText());
            // Storing both id and category lets the next tap on the same row find this pair and
            // remove it.
            Pair<Long, Integer> p = new Pair<>(item.getId(), item.getCategory());
            equipments.add(p);

            // item type 16: scenario, 17: group, 5: endpoint
            switch (item.getType()) {
                // Each known type maps to its own first argument of addEmptyAction; for example,
                // tapping a type-17 row with id 42 appends (42, category) and calls
                // addEmptyAction(1, 42).
                case 16:
                    log.info("onItemClick: add scenario");
                    momentViewModel.addEmptyAction(2, item.getId());
                    break;
                case 17:
                    log.info("onItemClick: add group");
                    momentViewModel.addEmptyAction(1, item.getId());
                    break;
                case 5:
                    log.info("onItemClick: add endpoint");
                    momentViewModel.addEmptyAction(0, item.getId());
                    break;
                // Other types still get a pair added but no action, so a later tap removes the
                // pair and calls removeAction for that id.
                default:
                    break;
            }
        }
        log.info("onItemClick: equipments after: " + equipments);
    }

    @Override
    public void onItemLongClick(SettingItem item) {
        // nothing
    }
}
