/*
 * Lets the user pick which equipment belongs to the group being edited in SettingsActivity. The
 * GroupViewModel comes from that activity and is bound to the layout. The list shows
 * viewModel.getEquipments() through SettingsAdapter, and each click adds or removes that equipment
 * id on the view model depending on the item's checked state. Back navigation goes to the activity
 * as ISettingsFragmentNavigation.
 */
package com.telletor.tydom.app.settings.groups;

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
import com.telletor.tydom.app.databinding.FragmentGroupSettingsEquipmentBinding;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.SettingsAdapter;
import com.telletor.tydom.app.viewmodel.GroupViewModel;
import com.telletor.tydom.endpointmodel.AppUsage;

/**
 * Fragment for selecting equipment that belongs to the group
 */

public class GroupSettingsEquipmentFragment extends Fragment implements SettingsAdapter.OnItemClickListener {


    ISettingsFragmentNavigation clickListener;
    GroupViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a SettingsActivity or the cast throws; this screen edits the same
        // GroupViewModel instance the activity holds.
        viewModel = ((SettingsActivity) getActivity()).getGroupViewModel();
        FragmentGroupSettingsEquipmentBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_group_settings_equipment, container, false);
        binding.setVm(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The host activity must also implement ISettingsFragmentNavigation.
        clickListener = (ISettingsFragmentNavigation) getActivity();

        View _exitButton = view.findViewById(R.id.exit_button);
        View _backButton = view.findViewById(R.id.back_button);
        ImageView close_iv = (ImageView) view.findViewById(R.id.close_iv);


        // On tablets the exit control and its icon are hidden and the exit button is made
        // unclickable, leaving only back navigation.
        if (AppUtils.isOnTablet(getContext())) {

            _exitButton.setVisibility(View.INVISIBLE);
            close_iv.setVisibility(View.INVISIBLE);
            _exitButton.setClickable(false);
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.group_select_equipment_list);

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the activity which screen is being left, identified by this screen's id.
                clickListener.onBackClicked(R.id.group_settings_equipment);
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Clicks come back to onItemClick because this fragment is passed as the adapter's
        // listener.
        SettingsAdapter mSettingsAdapter = new SettingsAdapter(getContext(), viewModel.getEquipments(), false, this);
        recyclerView.setAdapter(mSettingsAdapter);
    }


    @Override
    public void onItemClick(SettingItem item) {

        // The item's checked state is read as it stands after the click: checked adds the
        // equipment id to the group, unchecked removes it.
        if (!item.isChecked()){
            viewModel.removeEquipment(item.getId());
        }else {
            viewModel.addEquipment(item.getId());
        }
    }

    //Not used
    @Override
    public void onModeExpertClick() {
    }

    //Not used
    @Override
    public void onProductUsageSelected(Usage usage) {
    }

    //Not used
    @Override
    public void onGroupUsageSelected(AppUsage usage, EndpointType endpointType) {
    }

    //Not used
    @Override
    public void onItemLongClick(SettingItem item) {
    }
}
