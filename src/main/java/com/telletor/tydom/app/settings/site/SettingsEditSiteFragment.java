/*
 * Builds the edit screen for one site: it reads the site id and a connect flag from its arguments,
 * creates a SiteViewModel and binds it to the layout, then builds the rows and passes them to
 * SettingsEditSiteAdapter. The rows are name, location, a blank section header and an advanced
 * options switch row whose sub items appear only when it is expanded. Plain row taps go to the
 * hosting activity. Main site switch changes come back here and set the view model's selected
 * flag. onCreateView must run before onViewCreated, which reads _siteViewModel.
 */
package com.telletor.tydom.app.settings.site;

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

import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SettingsEditSiteLayoutBinding;
import com.telletor.tydom.app.settings.IFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsEditScenarioFragment;
import com.telletor.tydom.app.viewmodel.SiteViewModel;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Fragment will be a container for the edition of Site individual information
 * (name, address, geolocation, password, etc...).
 * <p/>
 * This is done through a Recycler View with an custom adapter.
 *
 */
public class SettingsEditSiteFragment extends Fragment implements SettingsEditSiteAdapter.OnItemSettingSiteMainSiteClickListener {

    private RecyclerView _recyclerView;
    private RecyclerView.Adapter _adapter;
    private RecyclerView.LayoutManager _layoutManager;
    /**
     * Handed to the adapter as the same object, so expanding the advanced options row adds its sub
     * items to this list too.
     */
    List<SettingItem> _dataset;
    private IFragmentNavigation _clickListener = null;
    SiteViewModel _siteViewModel = null;
    /**
     * Set from the arguments; when true, the exit button and its image are hidden.
     */
    private boolean connectSettingsSite = false;
    private View _backButton = null;

    private final Logger log = LoggerFactory.getLogger (SettingsEditScenarioFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays -1 when there are no arguments or no "SiteId" key, and is passed to SiteViewModel
        // as is.
        long siteId = -1;

        Bundle args = getArguments();
        if (args != null) {
            siteId = getArguments().getLong("SiteId" , -1);
            connectSettingsSite = getArguments().getBoolean("ConnectSiteSettings", false);
        }

        SettingsEditSiteLayoutBinding binding;
        // The binding gets the view model so the layout can read site fields; the root view is
        // returned as the fragment's view.
        binding = DataBindingUtil.inflate(inflater,R.layout.settings_edit_site_layout,container,false);
        _siteViewModel = new SiteViewModel(getContext(),siteId);
        binding.setSite(_siteViewModel);
        return binding.getRoot();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _backButton = view.findViewById(R.id.settings_edit_site_back_button);
        View exitButton =  view.findViewById(R.id.exit_button);
        ImageView exitImageView  = (ImageView) view.findViewById(R.id.settings_edit_site_exit_iv);
        // The activity must implement IFragmentNavigation, and also the adapter's click listener
        // (cast below), or the cast throws ClassCastException.
        _clickListener = (IFragmentNavigation) getActivity();
        if (connectSettingsSite){
            // INVISIBLE keeps the space of both views, so the rest of the header layout does not
            // shift.
            exitButton.setVisibility(View.INVISIBLE);
            exitImageView.setVisibility(View.INVISIBLE);
        }
        _dataset = new ArrayList<>();

        // Only items 0 to 3 go straight into the list; items 4 to 8 are sub items of the advanced
        // options row.
        SettingItem item0 = new SettingItem(0, getString(R.string.SETTINGS_NAME), SettingItem.TYPE_ITEM_WITH_IMAGE);
        item0.setExtraData(_siteViewModel.getName());
        item0.setSiteID(_siteViewModel.getId());
        _dataset.add(item0);
        SettingItem item1 = new SettingItem(1, getString(R.string.SETTINGS_SITE_LOCATION), SettingItem.TYPE_ITEM_WITH_IMAGE);
        item1.setSiteID(_siteViewModel.getId());
        _dataset.add(item1);
        // Empty text makes this a blank section header between the site rows and the advanced
        // options row.
        SettingItem item2 = new SettingItem(2, "", SettingItem.TYPE_SECTION_WITH_NO_IMAGE);
        _dataset.add(item2);
        SettingItem item3 = new SettingItem(3, getString(R.string.SETTING_PRODUCT_OPTION_AVANCEES), SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH);
        // The stored preference, false by default; when true the adapter expands this row by
        // itself shortly after binding.
        item3.setExtraData(getAdvancedOptionChecked());
        SettingItem item4 = new SettingItem(4, getString(R.string.SETTINGS_SITE_IDENTIFIER), SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW);
        item4.setExtraData(_siteViewModel.getAddress());
        SettingItem item5 = new SettingItem(5, getString(R.string.SETTINGS_SITE_PASSWORD), SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW);
        item5.setSiteID(_siteViewModel.getId());
        item4.setSiteID(_siteViewModel.getId());
        SettingItem item6 = new SettingItem(6, getString(R.string.SETTINGS_SITE_FORGOT_PASSWORD_TITLE), SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW);
        item6.setSiteID(_siteViewModel.getId());
        SettingItem item7 = new SettingItem(7, getString(R.string.SETTINGS_SITE_REPLACE), SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW);
        item7.setSiteID(_siteViewModel.getId());
        SettingItem item8 = new SettingItem(8, getString(R.string.SETTINGS_SITE_DELETE), SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW);
        item8.setSiteID(_siteViewModel.getId());

        // Sub item order is the order shown on expansion: identifier, password only for a selected
        // site, forgot password only for a non-empty password, then replace and delete. A selected
        // site with an empty password gives 4 rows.
        item3.addSubItem(item4);

        if (_siteViewModel.getSelected()) item3.addSubItem(item5);
        if (_siteViewModel.getPassword() != null && !_siteViewModel.getPassword().isEmpty()) item3.addSubItem(item6);
        item3.addSubItem(item7);
        item3.addSubItem(item8);

        // Added after its sub items are collected, so collapsed it is the last row, at index 3.
        _dataset.add(item3);

        _recyclerView = (RecyclerView)view.findViewById(R.id.settings_list);
        _recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);
        // specify an adapter
        _adapter = new SettingsEditSiteAdapter(getContext(), _dataset, (SettingsEditSiteAdapter.OnItemSettingSiteClickListener) getActivity(), this);
        _recyclerView.setAdapter(_adapter);

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onBackClicked");
                // The back tap is passed to the activity with the settings_edit_scenarios id.
                _clickListener.onBackClicked(R.id.settings_edit_scenarios);
            }
        });
    }
    private boolean getAdvancedOptionChecked() {
        // Reads the same key the adapter writes when the advanced options row is toggled.
        return PreferenceConnector.readBoolean(getContext(), "PREF_SITE_ADVANCED_OPTIONS_CHECKED", false);
    }
    @Override
    public void onItemSettingsMainSiteSiteClick(boolean b) {
        // Only the view model's selected flag changes; the sub items already built are not
        // rebuilt.
        _siteViewModel.setSelected(b);
    }
}
