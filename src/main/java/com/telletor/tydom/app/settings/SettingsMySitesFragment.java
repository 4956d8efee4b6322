/*
 * Shows the settings screen that lists sites, with a cell that launches the separate add-site
 * activity and tap-to-edit on rows. onViewCreated wires the controls and the list layout, while
 * the list contents and adapter are rebuilt in every onResume, so the list is reloaded each time
 * the user returns from the launched activity. The hosting activity must implement
 * ISiteFragmentNavigation, which receives back and edit requests. An optional argument flag hides
 * the exit control.
 */
package com.telletor.tydom.app.settings;

import android.content.Intent;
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
import com.telletor.tydom.app.settings.site.SettingsSitesAdapter;
import com.telletor.tydom.app.site.AddFirstSiteActivity;
import com.telletor.tydom.app.viewmodel.SettingsMySitesViewModel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsMySitesFragment extends Fragment implements SettingsSitesAdapter.OnItemClickListener {

    /**
     * Public extra key; this screen always sends false under it when it launches the add-site
     * activity.
     */
    public static final String IS_FIRST_LAUNCH = "isFirstLaunch";
    private ISiteFragmentNavigation _clickListener = null;
    private View _backButton;
    private View _siteAddCell;
    private RecyclerView _recyclerView;
    List<SettingItem> _dataset;


    private final Logger log = LoggerFactory.getLogger(SettingsMySitesFragment.class);
    private SettingsMySitesViewModel vm;
    private RecyclerView.Adapter _adapter;
    private RecyclerView.LayoutManager _layoutManager;
    /**
     * Set from the ConnectSiteSettings argument; it stays false when there are no arguments or the
     * key is absent.
     */
    private boolean connectSettingsSite = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vm = new SettingsMySitesViewModel(getActivity());
        return inflater.inflate(R.layout.settings_my_sites_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _backButton = view.findViewById(R.id.settings_my_sites_back_button);
        _siteAddCell = view.findViewById(R.id.add_site_cell);

        // SITE button
        // fetch views from external layout
        final View add_site_arrow = _siteAddCell.findViewById(R.id.settings_cell_arrow);
        ImageView add_site_left_image = (ImageView) _siteAddCell.findViewById(R.id.settings_cell_left_image);
        TextView add_site_text = (TextView) _siteAddCell.findViewById(R.id.settings_cell_text);
        View exitButton =  view.findViewById(R.id.exit_button);
        ImageView exitImg = (ImageView) view.findViewById(R.id.settings_my_sites_exit_iv);
        ImageView backImg = (ImageView) view.findViewById(R.id.settings_my_sites_back_iv);

        if(getArguments() != null)
            connectSettingsSite = getArguments().getBoolean("ConnectSiteSettings", false);

        // On tablets the back and exit controls are hidden, but INVISIBLE keeps their space in the
        // layout.
        if(AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitImg.setVisibility(View.INVISIBLE);
            _backButton.setVisibility(View.INVISIBLE);
            backImg.setVisibility(View.INVISIBLE);
        }
        // When the flag is set, exit is hidden even on phones; the back button keeps whatever the
        // tablet check gave it.
        if(connectSettingsSite){
            exitButton.setVisibility(View.INVISIBLE);
            exitImg.setVisibility(View.INVISIBLE);
        }
        // set add site button text
        add_site_text.setText(R.string.SETTINGS_SITE_ADD);
        // set add site button image
        final int addButtonRes = AppUtils.getAttrResource(getContext(), R.attr.add_button);
        add_site_left_image.setImageResource(addButtonRes);

        _clickListener = (ISiteFragmentNavigation) getActivity();

        _siteAddCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onAddSiteClicked");
                // Slides the arrow 120 pixels right over 300 ms, and launches the add-site
                // activity only when the slide ends.
                add_site_arrow.animate()
                        .translationX(120f)
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Snaps the arrow back with zero duration after a 100 ms delay, so
                                // the cell looks reset on return.
                                add_site_arrow.animate()
                                        .translationX(0f)
                                        .setDuration(0)
                                        .setStartDelay(100)
                                        .start();

                                // The screen may have been left during the slide.
                                if (getActivity() == null) return;
                                // Starts the add-site activity as a separate activity; this list
                                // picks up changes only through the reload in onResume.
                                Intent intent = new Intent(getActivity(), AddFirstSiteActivity.class);
                                intent.putExtra(IS_FIRST_LAUNCH, false);
                                intent.putExtra("backToConnectActivity", false);
                                startActivity(intent);
                                // Applies the custom slide transition to this launch, which is why
                                // it is called right after startActivity.
                                getActivity().overridePendingTransition(R.anim.add_site_pull_in_right, R.anim.add_site_push_out_right);
                            }
                        })
                        .start();
            }
        });

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_my_scenarios_back_button);
            }
        });

        _recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        _recyclerView.setHasFixedSize(true);
        _layoutManager = new LinearLayoutManager(getContext());
        // No adapter is set here; onResume sets it, and onResume always runs after onViewCreated,
        // before the screen is shown.
        _recyclerView.setLayoutManager(_layoutManager);
    }

    @Override
    public void onItemSettingsSiteClick(SettingItem settingItem) {
        // Asks the activity to open the edit screen for the tapped item's id.
        _clickListener.startEditSiteFragment(settingItem.getId());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update the list of sites
        _dataset = vm.getSettingItemList(getContext());
        // The list is reloaded on every resume, including a return from the add-site activity, and
        // a new adapter is built each time instead of notifying the old one.
        _adapter = new SettingsSitesAdapter(getContext(), _dataset, false, this);
        _recyclerView.setAdapter(_adapter);
    }
}
