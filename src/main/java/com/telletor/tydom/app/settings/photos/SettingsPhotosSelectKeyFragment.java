/*
 * Shows a list of groups, endpoints and scenarios from the equipments view model, from which the
 * user picks one item as a photo key; the chosen item is handed back to the host activity. The
 * host must implement ISettingsFragmentNavigation. The back button, and on tablets the hardware
 * back key, go through its onBackClicked with the back button's id. A tapped row goes through
 * returnToSettingsPhotosManageKeysFragment.
 */
package com.telletor.tydom.app.settings.photos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsAdapter;
import com.telletor.tydom.app.viewmodel.EquipmentsViewModel;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsPhotosSelectKeyFragment extends Fragment implements SettingsAdapter.OnItemClickListener
{
    private final Logger log = LoggerFactory.getLogger(SettingsPhotosSelectKeyFragment.class);
    private ISettingsFragmentNavigation _parentActivity = null;
    private View _backButton = null;

    private RecyclerView _recyclerView;

    private RecyclerView.LayoutManager _layoutManager;
    private RecyclerView.Adapter _adapter;

    List<SettingItem> _dataset;
    private EquipmentsViewModel _equipmentsViewModel;

    @Override
    public View
    onCreateView(LayoutInflater parInflater, ViewGroup parContainer, Bundle parSavedInstanceState)
    {
        return parInflater.inflate(R.layout.settings_photos_select_key_layout, parContainer, false);
    }

    @Override
    public void onViewCreated(View parView, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(parView, savedInstanceState);

        // A new view model is built each time the view is created, so the list is loaded again
        // every time this screen is shown.
        _equipmentsViewModel = new EquipmentsViewModel(getActivity());
        _backButton = parView.findViewById(R.id.settings_photos_select_key_back_button);
        // Throws ClassCastException if the host activity does not implement
        // ISettingsFragmentNavigation; the back and item listeners below depend on this reference.
        _parentActivity = (ISettingsFragmentNavigation) getActivity();

        /* Back button */
        _backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                log.debug("onBackClicked");
                _parentActivity.onBackClicked(R.id.settings_photos_select_key_back_button);
            }
        });

        /* Get all products */
        _dataset = _equipmentsViewModel.getAllGroupsEndpointsAndScenariosForPhotosWithNoCheck();

        /* Recycle view */
        _recyclerView = parView.findViewById(R.id.settings_photos_select_key_products_list);

        // Allowed because the list's own size does not change with its contents, which this
        // fragment loads once and does not modify.
        _recyclerView.setHasFixedSize(true);

        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);

        // This fragment is passed as the adapter's click listener, so row taps arrive in
        // onItemClick below.
        _adapter = new SettingsAdapter(getContext(), _dataset, false, this);
        _recyclerView.setAdapter(_adapter);

        if(AppUtils.isOnTablet(getContext()))
        {
            View view = getView();
            // On tablets the root view is made focusable and given focus so that it receives key
            // events; without focus the key listener would not be called.
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            view.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {

                    // Only the key release is handled, so one press navigates back once; the key
                    // press itself returns false and is not consumed.
                    if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                    {
                        _parentActivity.onBackClicked(R.id.settings_photos_select_key_back_button);
                        return true;
                    }
                    return false;

                }
            } );
        }

    }

    /**
     * Long-click, expert mode and usage selection are required by the adapter's listener interface
     * but do nothing on this screen.
     */
    @Override
    public void onItemLongClick(SettingItem pItem)
    {

    }

    @Override
    public void onItemClick(SettingItem pItem)
    {
        log.debug("onItemClick");

        // The chosen item is passed back to the host, which decides the next screen; this fragment
        // keeps no record of it.
        _parentActivity.returnToSettingsPhotosManageKeysFragment(pItem);
    }

    @Override
    public void onModeExpertClick()
    {

    }

    @Override
    public void onProductUsageSelected(Usage parUsage)
    {

    }

    @Override
    public void onGroupUsageSelected(AppUsage parUsages, EndpointType pEndpointType)
    {

    }

}
