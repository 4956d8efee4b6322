/*
 * Shows the garage doors as a list on phones and keeps their state current. onViewCreated builds a
 * view model with this fragment as its listener, copies the items into _data and binds the adapter
 * to that list, or shows an empty screen when there are none. Between onResume and onPause the
 * view model is subscribed. onDataChange copies device state into the matching items in _data and
 * then asks the adapter to redraw. A row click opens the control fragment for that item through
 * the hosting activity.
 */
package com.telletor.tydom.app.garagedoor;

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
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.GarageDoorProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarageDoorListFragment extends Fragment implements
        GarageDoorListAdapter.OnGarageDoorItemClickListener, IControllablesListener{
    /**
     * Set when the view is created; onDataChange only updates items already here and never adds or
     * removes any.
     */
    private ArrayList<GarageDoorItem> _data;
    GarageDoorProductsViewModel _garageDoorProductsViewModel;
    private GarageDoorListAdapter adapter;
    private ListView _listGarageDoor;

    private Logger log = LoggerFactory.getLogger(GarageDoorListFragment.class);
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.equipment_list_fragment_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

        _listGarageDoor = (ListView) view.findViewById(R.id.list_view);
        // Created here, before onResume subscribes it, because onViewCreated runs first in the
        // fragment lifecycle.
        _garageDoorProductsViewModel = new GarageDoorProductsViewModel(getActivity(),this);
        List<GarageDoorItem> garageDoorItemList = _garageDoorProductsViewModel.getGarageDoorItemList();
        this._data = new ArrayList<>();
        if(garageDoorItemList == null || garageDoorItemList.size() == 0){
            showNoDevicesScreen(view);
        }else {
            for(GarageDoorItem _garageDoorItem : garageDoorItemList) {
                _data.add(_garageDoorItem);
            }
        }


        adapter = new GarageDoorListAdapter(getContext(),_data, this);
        _listGarageDoor.setAdapter(adapter);
    }


    /**
     * Hides the list and shows the empty layout with a message, an image and an underlined
     * more-info link. The link opens the URL_GARAGE string through an ACTION_VIEW intent only when
     * that string is non-empty; otherwise the link is hidden.
     */
    private void showNoDevicesScreen(View view){
        View _emptyView;

        _emptyView = view.findViewById(R.id.empty_equipment_layout);
        TextView emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyIv = (ImageView) view.findViewById(R.id.empty_iv);
        _listGarageDoor.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
        TextView emptyKnowMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);
        emptyTv.setText(getString(R.string.MESSAGE_GARAGE_EMPTY));
        emptyIv.setImageResource(AppUtils.getAttrResource(getContext(),R.attr.garagedoor_etat_vide));

        SpannableString knowMore = new SpannableString(getString(R.string.MORE_INFO));
        knowMore.setSpan(new UnderlineSpan(), 0, knowMore.length(), 0);
        emptyKnowMoreTv.setText(knowMore);

        if(getResources().getString(R.string.URL_GARAGE).length() > 0) {
            emptyKnowMoreTv.setText(knowMore);

            emptyKnowMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_GARAGE)));
                    startActivity(i);
                }
            });
        } else {
            emptyKnowMoreTv.setVisibility(android.view.View.GONE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so updates arrive only while the fragment is
        // resumed.
        _garageDoorProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause(){
        super.onPause();

        _garageDoorProductsViewModel.unsubscribe();
    }


    /**
     * The context is cast to HomeActivity, so this fragment must be hosted there. The value
     * received is the item's id, as passed by the adapter.
     */
    @Override
    public void onItemClick(Long uid) {
        ((HomeActivity) getContext()).startFragment(
                GarageDoorControlFragment.newInstance(BaseControlFragment.PresentationControl.full,uid), false,true);
    }

    @Override
    public void onDataChange(List<IControllable> controllables) {
        // A null or empty update changes nothing and skips the redraw.
        if(controllables == null || controllables.size() == 0){
            return;
        }
        for (IControllable aControllable : controllables) {
            if (aControllable == null) {
                log.error("Unexpected value(NULL) on iControllable!");
                continue;
            }
            // Only controllables whose first usage is garage door are considered. Each one is
            // matched by id against every item, so all items in _data with that id are updated.
            if (AppUsage.garage_door.equals(aControllable.getFirstUsage())) {

                for (GarageDoorItem garageDoorItem : _data) {
                    if (aControllable.getId() == garageDoorItem.getId()) {
                        // The value, range and step are narrowed to float before being stored.
                        garageDoorItem.setValue((float)aControllable.getValue());
                        garageDoorItem.setMaxValue((float)aControllable.getMaxValue());
                        garageDoorItem.setMinValue((float)aControllable.getMinValue());
                        garageDoorItem.setScaleValue((float)aControllable.getStepValue());
                        garageDoorItem.setIsTrigger(aControllable.getIsTrigger());

                        garageDoorItem.setDefaults(aControllable.getDefaults());
                        garageDoorItem.setErrors(aControllable.getErrors());
                        garageDoorItem.setValueIsUnknown(aControllable.valueIsUnknown());
                        garageDoorItem.setValueIsValid(aControllable.valueIsValid());

                        // Intrusion and shutter protocol are read only from an AppEndpoint; for
                        // other controllables these fields keep their previous values.
                        if (aControllable instanceof AppEndpoint) {
                            final AppEndpoint endpoint = (AppEndpoint)aControllable;
                            garageDoorItem.setIntrusion(((AppEndpoint) aControllable).getIntrusion());
                            garageDoorItem.setIsShutterProtocol(endpoint.getIsShutterProtocol());
                        }

                    }
                }
                // Called once for each garage door controllable, even when no item matched its id.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
