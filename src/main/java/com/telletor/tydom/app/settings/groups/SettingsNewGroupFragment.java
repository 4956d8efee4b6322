/*
 * Creates a new group from the usage and endpoint type passed as arguments, using the
 * GroupViewModel held by the hosting SettingsActivity. The view model is initialized only when it
 * is flagged for reset, which the add-a-group list does before this screen opens. The cancel and
 * add buttons both end in finishFragment, which can save the group and then asks the activity to
 * go back. Two confirmation dialogs decide whether a group is saved on cancel, and whether a group
 * with no equipment is saved.
 */
package com.telletor.tydom.app.settings.groups;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.FragmentSettingsNewGroupBinding;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.GroupViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.endpointmodel.AppUsage;

public class SettingsNewGroupFragment extends Fragment {

    private ISettingsFragmentNavigation clickListener;
    private CustomDialog askCancelDialog;
    private CustomDialog askAddDialog;
    private GroupViewModel groupViewModel;

    public SettingsNewGroupFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Missing arguments or keys leave both values invalid, and initialize receives them as
        // they are.
        AppUsage appUsage = AppUsage.invalid;
        EndpointType endpointType = EndpointType.invalid;

        Bundle bundle = getArguments();
        if (bundle != null) {
            String usage = bundle.getString("usage", AppUsage.invalid.toString());
            String endpointTypeString = bundle.getString("endpointType", EndpointType.invalid.toString());
            appUsage = AppUsage.getAppUsage(usage);
            endpointType = EndpointType.getEndpointType(endpointTypeString);
        }

        groupViewModel = ((SettingsActivity) getActivity()).getGroupViewModel();
        // Without a reset flag the view model is not re-initialized, so the choices already made
        // for this group are kept.
        if (groupViewModel.isResetNeeded()) {
            groupViewModel.initialize(getContext(), appUsage, endpointType);
        }

        FragmentSettingsNewGroupBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings_new_group, container, false);
        binding.setGroupViewModel(groupViewModel);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View cancelButton = view.findViewById(R.id.cancel_button);
        View addButton = view.findViewById(R.id.add_button);
        TextView headerTitle = (TextView) view.findViewById(R.id.header_title);
        // The header shows the default group name string, not the view model's name.
        headerTitle.setText(getString(R.string.SETTINGS_GROUPS_DEFAULT_NAME));

        // Cancel confirmation: the positive button saves the group and leaves, and the negative
        // button leaves without saving.
        askCancelDialog = new CustomDialog(getContext(), getString(R.string.SETTINGS_NEW),
                getString(R.string.SETTINGS_GROUPS_ADD_BEFORE_CANCEL_TEXT),
                getString(R.string.COMMON_NO), getString(R.string.COMMON_YES), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
                finishFragment(true);
                askCancelDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                finishFragment(false);
                askCancelDialog.dismiss();
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                //do nothing
            }
        });

        // Empty-group warning: the positive button only closes the dialog and the screen stays
        // open, and the negative button saves the empty group and leaves.
        askAddDialog = new CustomDialog(getContext(), getString(R.string.PROG_MOMENT_NO_EQUIPMENTS),
                getString(R.string.SETTINGS_GROUPS_EMPTY_ADD_TEXT),
                getString(R.string.COMMON_NO), getString(R.string.COMMON_YES), new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {
                askAddDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
                finishFragment(true);
                askAddDialog.dismiss();
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                //do nothing
            }
        });

        clickListener = (ISettingsFragmentNavigation) getActivity();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askCancelDialog.show();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A group with zero endpoints needs confirmation before it is saved; any other
                // group is saved at once.
                if (groupViewModel.getNumberOfEndpoints() == 0) {
                    askAddDialog.show();
                } else {
                    finishFragment(true);
                }
            }
        });
    }

    /**
     * Saves through addGroup(true, null) only when asked, then always calls onBackClicked with the
     * new group layout id, whether or not the group was saved.
     */
    private void finishFragment(boolean addGroup) {
        if (addGroup)
            groupViewModel.addGroup(true, null);
        clickListener.onBackClicked(R.id.new_group_layout);
    }
}
