/*
 * Shows a grid of pictos for the group's last usage and stores the chosen one on the shared
 * GroupViewModel by name. On view creation it loads picto ids from PictosUtils and fills
 * ProductSettingsPictoAdapter with them. It then highlights the picto the view model already holds
 * by mapping its name back to an id and then to a grid position. Grid clicks move the highlight
 * and write the new name, and back goes through the host activity.
 */
package com.telletor.tydom.app.settings.groups;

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
import com.telletor.tydom.app.databinding.SettingsGroupPictoLayoutBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.product.ProductSettingsPictoAdapter;
import com.telletor.tydom.app.viewmodel.GroupViewModel;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupSettingsPictoFragment extends Fragment {

    private ProductSettingsPictoAdapter _mProductSettingsPictoAdapter;
    /**
     * Picto ids offered for the group's last usage, in grid order; the grid adapter is built over
     * this list.
     */
    private ArrayList<Integer> listFlag;
    private GridView gridView;
    private GroupViewModel _groupViewModel;
    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton = null;

    // Parent activity
    SettingsActivity _parentActivity = null;
    private final Logger log = LoggerFactory.getLogger(GroupSettingsPictoFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a SettingsActivity or the cast throws; the picto is read from and
        // written to its GroupViewModel.
        _groupViewModel = ((SettingsActivity) getActivity()).getGroupViewModel();
        SettingsGroupPictoLayoutBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.settings_group_picto_layout, container, false);
        binding.setVm(_groupViewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        View _exitButton = view.findViewById(R.id.exit_button);

        // On tablets the exit control and its icon are hidden and the icon is made unclickable.
        if (AppUtils.isOnTablet(getContext())) {

            _exitButton.setVisibility(View.INVISIBLE);
            ImageView close_iv = (ImageView) view.findViewById(R.id.close_iv);
            close_iv.setVisibility(View.INVISIBLE);
            close_iv.setClickable(false);
        }

        listFlag = new ArrayList<>();
        // The ids offered depend on the group's last usage, passed as its string form.
        listFlag = PictosUtils.getPictoListUsage(getContext(), _groupViewModel.getLastUsage().toString());

        _parentActivity = (SettingsActivity) getActivity();
        _backButton = view.findViewById(R.id.back_button);

        _clickListener = (ISettingsFragmentNavigation) getActivity();
        gridView = (GridView) view.findViewById(R.id.product_settings_picto_grid_view);

        _mProductSettingsPictoAdapter = new ProductSettingsPictoAdapter(_parentActivity, listFlag);
        gridView.setAdapter(_mProductSettingsPictoAdapter);
        // Draws the selector above the cells so the pressed highlight stays visible over picto
        // images.
        gridView.setDrawSelectorOnTop(true);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                // Moves the highlight to the tapped cell and redraws the grid so the old highlight
                // clears.
                _mProductSettingsPictoAdapter.setSelectedPosition(index);
                _mProductSettingsPictoAdapter.notifyDataSetChanged();
                // Grid items are picto ids. The group stores the picto by name, looked up for the
                // group's last usage.
                int pictoValueId = (int) _mProductSettingsPictoAdapter.getItem(index);
                String imageName = PictosUtils.getPictoName(getContext(), _groupViewModel.getLastUsage().toString(), pictoValueId);
                _groupViewModel.setPicto(imageName);
            }
        });
        // Gives the grid focus in touch mode before the initial selection is set below.
        gridView.requestFocusFromTouch();

        // The stored picto name is mapped back to an id for the last usage, here looked up by the
        // enum's name, and then to a grid position.
        String pictoName = _groupViewModel.getPicto();
        int pictoID = PictosUtils.getPictoId(getContext(), _groupViewModel.getLastUsage().name(), pictoName);

        int position = _mProductSettingsPictoAdapter.getPositionForValue(pictoID);

        // A position of -1 means the stored picto is not in this usage's list, so the grid scrolls
        // to the first cell and nothing is highlighted; otherwise it scrolls to the stored picto
        // and highlights it.
        if (position == -1) {
            gridView.setSelection(0);
        } else {
            gridView.setSelection(position);
            _mProductSettingsPictoAdapter.setSelectedPosition(position);
            _mProductSettingsPictoAdapter.notifyDataSetChanged();
        }

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onBackClicked");
                // Reports back navigation to the host with the back button's resource id.
                _clickListener.onBackClicked(R.id.settings_my_product_back_button);
            }
        });
    }
}
