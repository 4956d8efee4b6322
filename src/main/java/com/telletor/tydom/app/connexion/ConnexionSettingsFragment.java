/*
 * Shows the settings screen opened from the login screen. It builds a two-entry list (add site
 * with id 0, delete site with id 1) and hands it to ConnectSettingsAdapter in a vertical
 * RecyclerView. The back button delegates to the host activity's onBackPressed.
 */
package com.telletor.tydom.app.connexion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.viewmodel.SiteViewModel;

import java.util.ArrayList;

public class ConnexionSettingsFragment extends Fragment {
    private SiteViewModel _siteVM;

    private View _backButton;

    // Adapter data
    private ArrayList<SettingItem> _dataset;

    private ConnectSettingsAdapter siteAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.connect_settings_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _siteVM=new SiteViewModel(getContext());
        // The cast ties this fragment to ConnectTydomActivity. The variable is final so the click
        // listener can capture it.
        final ConnectTydomActivity connectTydomActivity = (ConnectTydomActivity) getActivity();
        _backButton = view.findViewById(R.id.connect_settings_back_button);
        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                connectTydomActivity.onBackPressed();
            }
        });

        // Settings entries
        _dataset = new ArrayList<>();

        // The ids 0 and 1 are the only thing that tells the two entries apart, and both take the
        // same third argument.
        SettingItem settingItem = new SettingItem(
                0L,
                getString(R.string.SETTINGS_SITE_ADD),
                3);
        _dataset.add(settingItem);
        settingItem = new SettingItem(
                1L,
                getString(R.string.SETTINGS_SITE_DELETE),
                3);
        _dataset.add(settingItem);

        // Site
        final RecyclerView siteRecyclerView = view.findViewById(R.id.connect_settings_items_list);
        // Tells RecyclerView that its own size does not change with the adapter contents, so item
        // changes need not re-measure it.
        siteRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        siteRecyclerView.setLayoutManager(linearLayoutManager);

        // The activity is passed twice, once as the context and once as the third argument.
        siteAdapter = new ConnectSettingsAdapter(connectTydomActivity, _dataset, connectTydomActivity);
        siteRecyclerView.setAdapter(siteAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
