/*
 * Shows the detection products list, or an empty-state screen with a more-info link when there are
 * none. On view creation it loads the items from DetectProductsViewModel into _data, which the
 * adapter shares. While the fragment is resumed the view model pushes controllable updates to
 * onDataChange, which copies the new states into matching items and refreshes the list once per
 * batch. Tapping a row opens DetectControlFragment for that item's id.
 */
package com.telletor.tydom.app.detect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.DetectProductsViewModel;
import com.telletor.tydom.app.viewmodel.GroupViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetectListFragment extends Fragment implements DetectListAdapter.OnDetectItemClickListener, IControllablesListener {
   private GroupManager _groupManager;
    GroupViewModel _groupViewModel;
    DetectProductsViewModel _detectProductsViewModel;
    private AppGroupManager _appGroupManager;
    /**
     * The adapter's backing list: items are edited in place, so notifyDataSetChanged is enough to
     * redraw them.
     */
    private ArrayList<DetectItem> _data;
    private ListView _listDetect;
    private DetectListAdapter adapter;
    private Site _site;
    private Logger log = LoggerFactory.getLogger(DetectListFragment.class);

    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.equipment_list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _listDetect = (ListView) view.findViewById(R.id.list_view);

        // Created here, before onResume subscribes to it, so the view model exists when updates
        // are requested.
        _detectProductsViewModel = new DetectProductsViewModel(getActivity(), this);
        _appGroupManager = new AppGroupManager(getContext().getContentResolver());
        _groupManager = new GroupManager(getContext().getContentResolver());
        _groupViewModel = new GroupViewModel();
        _site = new SiteManager(getContext().getContentResolver()).getSelectedSite().site();

        List<DetectItem> detectItemList = _detectProductsViewModel.getDetectItemList();

        _data = new ArrayList<>();

        // A null or empty result shows the empty screen, but the adapter is still created below
        // over the empty list.
        if (detectItemList == null || detectItemList.size() == 0) {
            showNoDevicesScreen(view);
        } else {
            // Items are copied into _data rather than the view model's list being used directly.
            for (DetectItem detectItem : detectItemList) {
                _data.add(detectItem);
            }
        }

        adapter = new DetectListAdapter(getContext(), _data, this);
        _listDetect.setAdapter(adapter);
    }

    private void showNoDevicesScreen(View view) {
        View emptyLayout = view.findViewById(R.id.empty_equipment_layout);
        TextView emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyIv = (ImageView) view.findViewById(R.id.empty_iv);
        // Hides the list and reveals the empty layout within the same inflated view.
        _listDetect.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        TextView EmptyKnowMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);
        emptyTv.setText(getString(R.string.MESSAGE_DETECT_EMPTY));

        emptyIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.detect_etat_vide));

        SpannableString ss = new SpannableString(getString(R.string.MORE_INFO));
        // Underlines the whole text so it reads as a link; a click opens the detect info URL in
        // whichever app handles ACTION_VIEW.
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        EmptyKnowMoreTv.setText(ss);
        EmptyKnowMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.URL_DETECT)));
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing in onResume and unsubscribing in onPause limits updates to the time the
        // fragment is in the foreground and keeps the two calls paired.
        _detectProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _detectProductsViewModel.unsubscribe();
    }

    @Override
    public void onItemClick(Long detectItemId) {
        // The id travels in the arguments bundle under the key detectItemId. The host context is
        // cast to HomeActivity, so this fragment has to be attached to one.
        DetectControlFragment detectControlFragment = new DetectControlFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("detectItemId", detectItemId);
        detectControlFragment.setArguments(arguments);
        ((HomeActivity) getContext()).startFragment(detectControlFragment, false, true);
    }

    @Override
    public void onDataChange(List<IControllable> controllables) {
        // A null or empty batch changes nothing and skips the refresh.
        if (controllables == null || controllables.size() == 0) {
            return;
        }
        boolean dataChanged = false;
        for (IControllable controllable : controllables) {
            // Window-group updates arrive per member endpoint, so each group item whose element
            // list contains that endpoint id is refreshed. Its French inversion and window state
            // are re-read by group id from the view models, not from the controllable, and one
            // update can touch several group items.
            if (AppUsage.getGroupUsage(controllable.getLastUsage().name()) == AppUsage.klineWindow) {
                for (DetectItem detectItem : _data) {
                    if (_detectProductsViewModel.getElements(detectItem).contains(controllable.getId())) {
                        // initialize loads the group's settings before getWindowsFrenchInversion
                        // is read, so these two calls must stay in this order.
                        _groupViewModel.initialize(getContext(), detectItem.getId());
                        detectItem.setWindowsFrenchInversion(_groupViewModel.getWindowsFrenchInversion());
                        detectItem.setWindowState(_detectProductsViewModel.getWindowState(detectItem.getId()));
                        detectItem.setDefaults(controllable.getDefaults());
                        dataChanged = true;
                    }
                }
            } else {
                // Other updates match items by id; pod position, window state and door opening are
                // copied only when the controllable is an AppEndpoint, while defaults are copied
                // for any match.
                for (DetectItem detectItem : _data) {
                    if (controllable.getId() == detectItem.getId()) {
                        if (controllable instanceof AppEndpoint) {
                            AppEndpoint appEndpoint = (AppEndpoint) controllable;
                            detectItem.setPodPosition(appEndpoint.getPodPosition());
                            detectItem.setWindowState(appEndpoint.getWindowState());
                            detectItem.setDoOpened(appEndpoint.isDoOpen());
                        }
                        detectItem.setDefaults(controllable.getDefaults());
                        dataChanged = true;
                    }
                }
            }
        }
        // One notify per batch, and none when no item matched.
        if (dataChanged) {
            adapter.notifyDataSetChanged();
        }
    }
}
