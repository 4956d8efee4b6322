/*
 * Lists the user's lights on a phone-sized screen and keeps their shown state current.
 * onViewCreated copies the view model's initial LightItem list into _data and binds it to a
 * LightListAdapter, or shows an empty-state panel when there are none. While resumed, the fragment
 * is subscribed to the view model, and onDataChange updates the matching items in place and
 * redraws the adapter. Tapping a row opens the full LightControlFragment for that device or group.
 */
package com.telletor.tydom.app.light;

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
import com.telletor.tydom.app.viewmodel.LightProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightListFragment extends Fragment implements LightListAdapter.OnLightItemClickListener, IControllablesListener {

    private ListView _listLight;
    /**
     * Items handed to the adapter at creation; onDataChange edits these LightItem objects in place
     * and then calls notifyDataSetChanged.
     */
    private ArrayList<LightItem> _data;
    private LightListAdapter adapter;
    LightProductsViewModel _lightProductsViewModel;
    private Logger log = LoggerFactory.getLogger(LightListFragment.class);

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
        // Must be looked up before showNoDevicesScreen, which hides this list.
        _listLight = (ListView) view.findViewById(R.id.list_view);

        // The fragment is passed as the IControllablesListener, so onDataChange can reach it once
        // subscribe is called in onResume.
        _lightProductsViewModel = new LightProductsViewModel(getActivity(), this);

        List<LightItem> _lightItemList = _lightProductsViewModel.getLightItemList();
        _data = new ArrayList<>();
        // A null or empty list shows the empty screen, but the adapter is still attached below
        // with the empty _data, so onDataChange always finds a non-null adapter.
        if (_lightItemList == null || _lightItemList.size() == 0) {
            showNoDevicesScreen(view);
        } else {
            for (LightItem lightItem : _lightItemList)
                _data.add(lightItem);
        }
        adapter = new LightListAdapter(getContext(), _data, LightListFragment.this);
        _listLight.setAdapter(adapter);
    }

    /**
     * Replaces the list with the empty-state layout: a message, an image taken from a theme
     * attribute, and an underlined "more info" link. The link opens URL_LIGHT in a browser only
     * when that string resource is non-empty; otherwise the link is hidden.
     */
    private void showNoDevicesScreen(View view)  {
        View vEmpty = view.findViewById(R.id.empty_equipment_layout);
        TextView tvEmpty = (TextView) view.findViewById(R.id.empty_tv);
        ImageView ivEmpty = (ImageView) view.findViewById(R.id.empty_iv);
        _listLight.setVisibility(View.GONE);
        vEmpty.setVisibility(View.VISIBLE);
        TextView tvMoreInfo = (TextView) view.findViewById(R.id.empty_know_more_tv);
        tvEmpty.setText(getString(R.string.MESSAGE_LIGHT_EMPTY));
        ivEmpty.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.light_etat_vide));
        SpannableString spanMoreInfo = new SpannableString(getString(R.string.MORE_INFO));
        spanMoreInfo.setSpan(new UnderlineSpan(), 0, spanMoreInfo.length(), 0);
        tvMoreInfo.setText(spanMoreInfo);
        String url = getResources().getString(R.string.URL_LIGHT);
        if(url.length() > 0) {
            tvMoreInfo.setText(spanMoreInfo);
            tvMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_LIGHT)));
                    startActivity(browserIntent);
                }
            });
        }else {
            tvMoreInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated has already created the view model by the time this runs.
        _lightProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates while the fragment is paused; the next onResume subscribes again.
        _lightProductsViewModel.unsubscribe();
    }

    @Override
    public void onItemClick(long id, boolean isGroup) {
        ((HomeActivity) getContext()).startFragment(LightControlFragment.newInstance(BaseControlFragment.PresentationControl.full,
                id, isGroup), false, true);
    }

    @Override
    public void onDataChange(List<IControllable> iControllables) {
        if (iControllables == null || iControllables.size() == 0) {
            return;
        }

        // Update all controllables
        for (IControllable controllable : iControllables) {
            if (AppUsage.light.equals(controllable.getFirstUsage())) {
                if (controllable != null) {
                    // Find corresponding LightItem
                    boolean isGroup = false;
                    // Only AppGroup instances count as groups, so a group and an endpoint with the
                    // same numeric id update different items.
                    if (controllable instanceof AppGroup) {
                        isGroup = true;
                    }

                    for (LightItem lightItem : _data) {
                        if (controllable.getId() == lightItem.getId() && isGroup == lightItem.isGroup()) {
                            // The value is truncated to int, so 42.7 is stored as 42.
                            lightItem.setValue((int)controllable.getValue());
                            lightItem.setValueIsUnknown(controllable.valueIsUnknown());
                            lightItem.setValueIsValid(controllable.valueIsValid());
                            lightItem.setErrors(controllable.getErrors());
                            lightItem.setDefaults(controllable.getDefaults());
                        }
                    }

                    // Warn Adapter
                    adapter.notifyDataSetChanged();
                }
                else {
                    log.error("Unexpected value(NULL) on iControllable!");
                }
            }
        }
    }
}
