/*
 * Builds the add-site form. Cancel calls the host activity's back handling and the add button
 * calls its addSite. The list starts with three type-2 rows, for name, identifier and location,
 * filled from the activity's SiteViewModel and drawn by SiteAddSiteAdapter. The host activity also
 * receives the row taps, so it must be an AddFirstSiteActivity that implements
 * OnItemSiteAddClickListener.
 */
package com.telletor.tydom.app.site;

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
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.viewmodel.SiteViewModel;

import java.util.ArrayList;

public class SiteAddSiteFragment extends Fragment {

    private SiteViewModel _siteViewModel;

    private ArrayList<SettingItem> _dataset;
    private SiteAddSiteAdapter siteAddAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.site_add_site_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model belongs to the activity, so the values read from it below are taken once,
        // when this view is created.
        final AddFirstSiteActivity addFirstSiteActivity = (AddFirstSiteActivity)getActivity();
        _siteViewModel = addFirstSiteActivity.getSiteViewModel();

        ((TextView)view.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFirstSiteActivity.onBackPressed();
            }
        });

        ((TextView)view.findViewById(R.id.add_site_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFirstSiteActivity.addSite();
            }
        });

        _dataset = new ArrayList<SettingItem>();

        // Type 2 gives an arrow cell. The text must equal the SETTINGS_NAME string, or the adapter
        // will neither pick the name icon nor show the extra data.
        final SettingItem siteName = new SettingItem(0L, getString(R.string.SETTINGS_NAME), 2);

        siteName.setExtraData(_siteViewModel.getName());
        siteName.setSiteID(_siteViewModel.getId());


        _dataset.add(siteName);

        final SettingItem siteId = new SettingItem(1L, getString(R.string.SETTINGS_SITE_IDENTIFIER), 2);

        siteId.setExtraData(_siteViewModel.getAddress());
        siteId.setSiteID(_siteViewModel.getId());


        _dataset.add(siteId);

        // The location row gets no extra data, so its extra text stays blank.
        final SettingItem siteLoc = new SettingItem(1L, getString(R.string.SETTINGS_SITE_LOCATION), 2);

        siteLoc.setSiteID(_siteViewModel.getId());

        _dataset.add(siteLoc);


        RecyclerView mRecyclerView = view.findViewById(R.id.add_site_items_list);

        // Tells RecyclerView that adapter changes, such as expanding rows, never change its own
        // size.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The host activity is cast to the adapter's listener, so row taps reach it directly.
        siteAddAdapter = new SiteAddSiteAdapter(getContext(),  _dataset, (SiteAddSiteAdapter.OnItemSiteAddClickListener) getActivity());

        mRecyclerView.setAdapter(siteAddAdapter);
    }
}
