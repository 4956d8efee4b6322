/*
 * Lets the user choose the network for an expert discovery, but only when the discovery type is
 * "x3d_rm". setDiscovery must be called before the view is created, because onViewCreated reads
 * discovery.type(). The fragment first shows every network from the activity's Usage with an
 * unknown MAC count, plus a -1 default entry. It then asks UsageNetViewModel for real counts;
 * onNetList swaps in the returned map and sets a new adapter. The chosen network is kept both here
 * and in SettingsActivity.networkToUse, and each list click writes to both.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.data.Discovery;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.viewmodel.UsageNetViewModel;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsExpertDiscoveryFragment extends Fragment implements SettingsExpertDiscoveryAdapter.OnItemClickListener,UsageNetViewModel.UsageNetListener
{
    private static final Logger log = LoggerFactory.getLogger(SettingsExpertDiscoveryFragment.class);
    // Click listener received when press on item
    private ISettingsFragmentNavigation _clickListener = null;
    // View Control
    private View _backButton = null;
    /**
     * Host activity cast once, used for the Usage and for the shared networkToUse value.
     */
    private SettingsActivity _parentActivity = null;

    // Dataset
    private TreeMap<Integer, Integer> _useOfNetsMap;
    private UsageNetViewModel _netViewModel;

    private RecyclerView _recyclerView;
    private Discovery discovery;

    /**
     * -1 stands for the default entry.
     */
    private int networkToUse=-1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the main layout
        return inflater.inflate(R.layout.settings_expert_discovery_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get activity to be used as a navigation listener
        _parentActivity =(SettingsActivity) getActivity();

        _clickListener = (ISettingsFragmentNavigation) getActivity();
        _backButton = view.findViewById(R.id.settings_expert_discovery_back_button);
        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug( "onBackClicked" );
                _clickListener.onBackClicked( R.id.settings_expert_discovery_back_button );
            }
        });



        // If in Tablet mode, hide the Exit Button
        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitImage = (ImageView) view.findViewById(R.id.settings_expert_discovery_exit_iv);
        // On tablets the exit button and its image are made invisible, which still keeps their
        // layout space.
        if (AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitImage.setVisibility(View.INVISIBLE);
        }

        View header = view.findViewById(R.id.expert_discovery_header);
        ((TextView)header.findViewById(R.id.settings_header_cell_text)).setText(R.string.SETTING_EXPERT_MODE_NETWORK_CHOICE);

        // Create the recycler view
        _recyclerView = (RecyclerView) view.findViewById(R.id.settings_expert_discovery_list);
        _recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager  _layoutManager;
        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);

        // Any other discovery type hides both the header and the list, leaving only the back and
        // exit controls.
        if( discovery.type().equals( "x3d_rm" )) {

            // Mode expert is only available for x3D_RM mode
            // Create the TreeMap of net


            _useOfNetsMap=new TreeMap<>();
            final Usage usage = _parentActivity.getUsage();

            for( Integer netId: usage.netsList() ) {
                // A count of -1 makes the adapter show "--" until onNetList supplies the real
                // value.
                _useOfNetsMap.put( netId,-1);
            }
            // Adds the default entry; as the lowest key it becomes row 0.
            _useOfNetsMap.put(-1,-1);

            // Start the view model to retrieve the number of MAC for each net
            _netViewModel = new UsageNetViewModel( getContext(),this );
            // Counts come back through onNetList, which replaces this map and the adapter.
            _netViewModel.getNetList(usage);

            // Select the good network
            networkToUse=-1;
            // Keeps the activity's earlier choice only if it is still a key, otherwise falls back
            // to -1. Example: an earlier choice of 3 with nets {1, 2} becomes -1.
            for (Map.Entry<Integer, Integer> entry:_useOfNetsMap.entrySet()) {
                if( _parentActivity.networkToUse == entry.getKey())
                    networkToUse=_parentActivity.networkToUse;
            }
            // Writes the possibly reset choice back so the activity never keeps a network that is
            // not listed.
            _parentActivity.networkToUse = networkToUse;

            RecyclerView.Adapter _adapter;
            // specify an adapter
            _adapter = new SettingsExpertDiscoveryAdapter(getContext(), _useOfNetsMap, networkToUse, this);
            _recyclerView.setAdapter(_adapter);

            // Display the controls
            header.setVisibility(View.VISIBLE);
            _recyclerView.setVisibility(View.VISIBLE);
        }else{
            // Hide the Header
            header.setVisibility(View.GONE);
            _recyclerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the discovery was not "x3d_rm", since the view model is only created in that
        // branch.
        if( _netViewModel != null )
            _netViewModel.unsubscribe();
    }

    /**
     * Use to define if selected Discovery is X3D_RM or not
     */
    public void setDiscovery( Discovery parDiscovery )
    {
        // Must be called before onViewCreated.
        discovery = parDiscovery;
    }

    @Override
    public void onItemClick(int parPosition) {
        log.info("onItemClick: " + "; parPosition=" + parPosition );
        // save network change on parent activity
        networkToUse = (Integer) (_useOfNetsMap.keySet().toArray()[parPosition]);
        _parentActivity.networkToUse = networkToUse;

    }

    @Override
    public void onNetList(Usage parUsage, TreeMap<Integer, Integer> parUseOfNets) {
        // Recycle the MAC list
        _useOfNetsMap.clear();
        _useOfNetsMap = parUseOfNets;
        // Recycle the view
        recycleNetMap();
    }

    /**
     * Recycle de Net MAC Map
     */
    private void recycleNetMap(){
        // Adds the default -1 entry to the received map; if it is already there, put only resets
        // its value to -1.
        _useOfNetsMap.put(-1,-1);
        RecyclerView.Adapter _adapter;
        // specify an adapter
        _adapter = new SettingsExpertDiscoveryAdapter(getContext(), _useOfNetsMap, networkToUse, this);
        // The current networkToUse is passed in so the checkmark stays on the same network after
        // the swap.
        _recyclerView.setAdapter(_adapter);
    }
}
