/*
 * Shows the door items read from a BelmDoorProductsViewModel in a list, or an empty-state screen
 * when there are none. The fragment subscribes to the view model while resumed. onDataChange
 * copies incoming state into the matching items by id and refreshes the adapter, which shares the
 * same item list. Tapping a row opens a BelmDoorControlFragment, with the item id in its arguments
 * under "belmDoorItemId".
 */
package com.telletor.tydom.app.belmdoor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.BelmDoorProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Fragment automatic door/belm
 *
 */
public class BelmDoorListFragment extends Fragment implements BelmDoorListAdapter.OnDetectItemClickListener, IControllablesListener{

    /**
     * The fragment's own copy of the view model's items. The adapter and onDataChange both use
     * this list, so updates made in onDataChange show on the next notifyDataSetChanged.
     */
    private ArrayList<BelmDoorItem> _data;
    private BelmDoorListAdapter adapter;
    private ListView _listBelmDoor;
    private Site _site;
    private Logger log = LoggerFactory.getLogger(BelmDoorListFragment.class);
    /**
     * Created in onViewCreated with this fragment as listener; onResume and onPause need it to
     * exist by then.
     */
    BelmDoorProductsViewModel _belmDoorProductsViewModel;
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.equipment_list_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        _listBelmDoor = (ListView) rootView.findViewById(R.id.list_view);

        _belmDoorProductsViewModel = new BelmDoorProductsViewModel(getActivity(), this);
        _site = new SiteManager(getContext().getContentResolver()).getSelectedSite().site();
        List<BelmDoorItem> belmDoorEndpointList = _belmDoorProductsViewModel.getBelmDoorItemList();

        _data = new ArrayList<>();
        // A null or empty list shows the empty screen. The adapter below is still set on the now
        // hidden list, with an empty _data.
        if (belmDoorEndpointList == null || belmDoorEndpointList.size() == 0) {
            showNoDevicesScreen(rootView);
        }
        else {
            Iterator<BelmDoorItem> iterator = belmDoorEndpointList.iterator();
            while (iterator.hasNext()) {
                _data.add(iterator.next());
            }
        }

        adapter = new BelmDoorListAdapter(getContext(), _data, this);
        _listBelmDoor.setAdapter(adapter);
    }

    /**
     * Display of the equipment absence screen
     */
    private void showNoDevicesScreen(View view) {
        View emptyEquipLayout = view.findViewById(R.id.empty_equipment_layout);
        TextView emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyIv = (ImageView) view.findViewById(R.id.empty_iv);
        _listBelmDoor.setVisibility(View.GONE);
        emptyEquipLayout.setVisibility(View.VISIBLE);
        TextView learnMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);
        learnMoreTv.setVisibility(View.INVISIBLE);
        emptyTv.setText(getString(R.string.MESSAGE_BELEM_DOOR_EMPTY));
        emptyIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.belm_door_etat_vide));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so the subscription covers only the resumed period.
        _belmDoorProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _belmDoorProductsViewModel.unsubscribe();
    }

    @Override
    public void onItemClick(Long itemId) {
        // The cast below requires the host context to be a HomeActivity; any other host throws
        // ClassCastException.
        Fragment detectFragment = new BelmDoorControlFragment();
        Bundle args = new Bundle();
        args.putLong("belmDoorItemId", itemId);
        detectFragment.setArguments(args);
        ((HomeActivity) this.getContext()).startFragment(detectFragment, false, true);
    }

    @Override
    public void onDataChange(List<IControllable> controllables) {
        // Null or empty updates are ignored. Null entries inside the list are logged and skipped.
        if (controllables != null  && controllables.size() != 0) {

            for (IControllable controllable : controllables) {
                if (controllable == null) {
                    log.error("Unexpected value(NULL) on iControllable!");
                } else {
                    Iterator<BelmDoorItem> it = _data.iterator();
                    while (it.hasNext()) {
                        BelmDoorItem item = it.next();
                        // Every item with a matching id is updated, not just the first. A
                        // controllable that matches no item changes nothing but still triggers the
                        // refresh below.
                        if (controllable.getId() == item.getId()) {
                            // set specific state
                            if (controllable instanceof AppEndpoint) {
                                // Door position and its unknown/valid flags are copied only from
                                // AppEndpoint instances; other controllables update only the
                                // defaults.
                                AppEndpoint appEndpoint = (AppEndpoint) controllable;
                                item.setDoorPosition(appEndpoint.getBelmDoorPosition());
                                item.setValueIsUnknown(appEndpoint.belmDoorPositionIsUnknown());
                                item.setValueIsValid(appEndpoint.belmDoorPositionIsValid());
                            }
                            // set defaults
                            item.setDefaults(controllable.getDefaults());
                        }
                    }

                    // bind values in UI
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
