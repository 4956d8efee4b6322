/*
 * Shows the settings of an existing group, bound through data binding to the GroupViewModel held
 * by the hosting SettingsActivity. onCreateView loads the group named by the GroupId argument into
 * that view model only when the model is flagged for reset. onViewCreated sets the header to the
 * group name, hides the exit control on tablets and sends back clicks to the activity.
 */
package com.telletor.tydom.app.settings.groups;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.FragmentGroupSettingsEditBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;
import com.telletor.tydom.app.viewmodel.GroupViewModel;
import com.telletor.tydom.endpointmodel.AppUsage;

public class SettingsEditGroupFragment extends Fragment {

    private ISettingsFragmentNavigation _clickListener;
    private GroupViewModel groupViewModel;

    public SettingsEditGroupFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without arguments or without the key, the id stays -1 and is passed to initialize as is.
        long groupId = -1L;
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getLong("GroupId", -1L);
        }
        groupViewModel = ((SettingsActivity) getActivity()).getGroupViewModel();
        // Skipping initialize keeps the view model's current state, such as a name that the name
        // fragment wrote in onPause.
        if (groupViewModel.isResetNeeded()) {
            groupViewModel.initialize(getContext(), groupId);
        }

        FragmentGroupSettingsEditBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_group_settings_edit, container, false);
        binding.setGroupViewModel(groupViewModel);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _clickListener = (ISettingsFragmentNavigation) getActivity();

        View backButton = view.findViewById(R.id.back_button);
        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitImage = (ImageView) view.findViewById(R.id.close_iv);

        if (AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitImage.setVisibility(View.INVISIBLE);
            exitImage.setClickable(false);
        }
        EndpointViewModel endpointViewModel = new EndpointViewModel();

        // Only for groups whose last usage maps to a group usage: each endpoint row's id is loaded
        // in turn into one local EndpointViewModel, which is then marked as not new.
        if (AppUsage.getGroupUsage(groupViewModel.getLastUsage().name()) != null && groupViewModel.getEndpoints(SettingItem.TYPE_ITEM_WITH_NO_IMAGE) != null) {
            for (SettingItem settingItem : groupViewModel.getEndpoints(SettingItem.TYPE_ITEM_WITH_NO_IMAGE)) {
                endpointViewModel.initialize(getContext(), settingItem.getId());
                endpointViewModel.setNew(false);
            }
        }

        TextView titleBar = (TextView) view.findViewById(R.id.header_title);
        titleBar.setText(groupViewModel.getName());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit layout id tells the activity which screen the back click came from.
                _clickListener.onBackClicked(R.id.edit_group_layout);
            }
        });
    }
}
