/*
 * Shows the settings screen that lists the user's groups, with a cell to create a new group and
 * drag-to-reorder on the list. The view model built in onCreateView supplies both the group count
 * and the item list. onViewCreated wires the create cell, the back button and the list, and the
 * drag helper reports each move back through onItemMoved, which hands the same list to the view
 * model. Navigation goes through the hosting activity, which must be a SettingsActivity that also
 * implements ISettingsFragmentNavigation, or the casts throw.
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
import com.telletor.tydom.app.settings.groups.GroupSettingsAdapter;
import com.telletor.tydom.app.viewmodel.SettingsMyGroupsViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.ItemDragCallback;
import com.telletor.tydom.app.widgets.ItemDragHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsMyGroupsFragment extends Fragment implements ItemDragCallback.IItemMovedListener {

    private final Logger log = LoggerFactory.getLogger(SettingsMyGroupsFragment.class);
    /**
     * Upper bound checked when the create cell is tapped, and also passed into the limit message
     * string. The test is strict: with 26 groups creation goes ahead, and with 27 the dialog is
     * shown instead.
     */
    private static final int GROUP_LIMIT = 27;
    private SettingsMyGroupsViewModel viewModel;
    /**
     * The same list object is given to both the adapter and the drag helper, so the positions
     * reported to onItemMoved refer to entries in it.
     */
    private List<SettingItem> dataset;
    private View cellArrow;
    private View addAGroupCell;
    private ISettingsFragmentNavigation clickListener;
    private CustomDialog limitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new SettingsMyGroupsViewModel(getContext());
        dataset = new ArrayList<>();
        ((SettingsActivity) getActivity()).getGroupViewModel().setResetNeeded();

        return inflater.inflate(R.layout.settings_my_groups_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once per view. Only the neutral OK button acts, cancelling the dialog, so every
        // tap on create at the limit shows this same instance again.
        limitDialog = new CustomDialog(getContext(), getString(R.string.COMMON_IMPOSSIBLE), getString(R.string.SETTINGS_GROUPS_MAX_NUMBER, GROUP_LIMIT), getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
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

        TextView text = (TextView) view.findViewById(R.id.settings_cell_text);
        text.setText(R.string.SETTINGS_GROUPS_CREATE);

        ImageView img = (ImageView) view.findViewById(R.id.settings_cell_left_image);

        int addButtonRes = AppUtils.getAttrResource(getContext(), R.attr.add_button);
        img.setImageResource(addButtonRes);

        cellArrow = view.findViewById(R.id.settings_cell_arrow);
        addAGroupCell = view.findViewById(R.id.add_group_cell);
        View backButton = view.findViewById(R.id.settings_my_groups_back_button);
        ImageView backImg = (ImageView) view.findViewById(R.id.settings_my_groups_back_iv);
        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitImg = (ImageView) view.findViewById(R.id.settings_my_groups_exit_iv);

        // On tablets the back and exit controls are hidden, but INVISIBLE keeps their space in the
        // layout.
        if(AppUtils.isOnTablet(getContext())){
            backButton.setVisibility(View.INVISIBLE);
            backImg.setVisibility(View.INVISIBLE);
            exitButton.setVisibility(View.INVISIBLE);
            exitImg.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                // clickListener is assigned a few lines below, but a click can only arrive after
                // onViewCreated returns, so the field is set by then.
                clickListener.onBackClicked(R.id.settings_my_groups_back_button);
            }
        });

        clickListener = (ISettingsFragmentNavigation) getActivity();


        addAGroupCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onAddGroupClicked");
                // Slides the arrow 120 pixels right over 300 ms with acceleration. The count check
                // and navigation run only in the end action, once the slide has finished.
                cellArrow.animate()
                        .translationX(120f)
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Snaps the arrow back to its resting place with zero duration
                                // after a 100 ms delay, so the cell looks reset when the user
                                // comes back.
                                cellArrow.animate()
                                        .translationX(0f)
                                        .setDuration(0)
                                        .setStartDelay(100)
                                        .start();
                                if (viewModel.getNumberOfGroups() < GROUP_LIMIT) {
                                    clickListener.startAddAGroupFragment();
                                } else {
                                    limitDialog.show();
                                }

                            }
                        })
                        .start();
            }
        });

        // Replaces the empty list made in onCreateView; from here on this is the instance shared
        // with the adapter and the drag helper.
        dataset = viewModel.getSettingsItemList(getContext(),false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        GroupSettingsAdapter settingsAdapter = new GroupSettingsAdapter(getContext(), dataset, false, false, (SettingsActivity) getActivity());
        recyclerView.setAdapter(settingsAdapter);

        // This fragment is passed as the move listener, so each drag ends up in onItemMoved.
        new ItemDragHelper(settingsAdapter, dataset, this).attachToRecyclerView(recyclerView);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Passes the shared list and both positions so the view model can apply the swap.
        viewModel.swapGroups(dataset, fromPosition, toPosition);
    }
}
