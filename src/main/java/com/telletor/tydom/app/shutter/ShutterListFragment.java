/*
 * Shows the phone list of shutters and shutter groups. On view creation it reads the items from
 * ShutterProductsViewModel and copies them into the adapter's list. When there are none, it shows
 * an empty screen with an optional info link instead. While resumed it is subscribed to the view
 * model, and each data change updates matching items in place and refreshes the list. Tapping a
 * row opens ShutterControlFragment in full presentation for that id and group flag through
 * HomeActivity.
 */
package com.telletor.tydom.app.shutter;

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
import com.telletor.tydom.app.viewmodel.ShutterProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutterListFragment extends Fragment implements ShutterListAdapter.OnShutterItemClickListener, IControllablesListener {

    private ArrayList<ShutterItem> _data;
    private ListView _listShutter;
    private ShutterListAdapter adapter;
    List<ShutterItem> _shutterList;
    ShutterProductsViewModel _shutterProductsViewModel;

    private Logger log = LoggerFactory.getLogger(ShutterListFragment.class);

    /**
     * Called when the fragment is first created.
     */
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
        _listShutter = (ListView) view.findViewById(R.id.list_view);
        // Created here with this fragment as listener; onResume subscribes and onPause
        // unsubscribes, so data changes arrive only while the fragment is resumed.
        _shutterProductsViewModel = new ShutterProductsViewModel(getActivity(), this);
        _shutterList = _shutterProductsViewModel.getShutterItemList();

        // _data is a new list holding the same ShutterItem objects as _shutterList, so the updates
        // onDataChange makes to _shutterList items are what the adapter draws.
        _data = new ArrayList<>();
        // initialize shutter list
        if (_shutterList == null || _shutterList.size() == 0) {
            showNoDevicesScreen(view);
        } else {
            for (ShutterItem shutterItem : _shutterList) {
                _data.add(shutterItem);
            }
        }
        // The adapter is created even on the empty path, bound to an empty list.
        adapter = new ShutterListAdapter(getContext(), _data, this);
        _listShutter.setAdapter(adapter);

    }

    /**
     * Shows the empty screen when there is no shutter item.
     */
    private void showNoDevicesScreen(View view) {
        View noDevicesLayout = view.findViewById(R.id.empty_equipment_layout);
        TextView noDevicesInfoTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView noDevicesImgView = (ImageView) view.findViewById(R.id.empty_iv);
        _listShutter.setVisibility(View.GONE);
        noDevicesLayout.setVisibility(View.VISIBLE);
        TextView knowMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);

        noDevicesInfoTv.setText(getString(R.string.MESSAGE_SHUTTER_EMPTY));
        noDevicesImgView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.shutter_etat_vide));


        SpannableString content = new SpannableString(getString(R.string.MORE_INFO));
        // Underlines the whole label, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        // The info link is shown and made clickable only when the URL resource is non-empty;
        // otherwise the label is removed from layout.
        if (getResources().getString(R.string.URL_SHUTTER).length() > 0) {
            knowMoreTv.setText(content);
            knowMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getResources().getString(R.string.URL_SHUTTER)));
                    startActivity(i);
                }
            });
        } else {
            knowMoreTv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        _shutterProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _shutterProductsViewModel.unsubscribe();
    }

    @Override
    public void onItemClick(Long shutterItemId, boolean iGroup) {
        ((HomeActivity) getContext()).startFragment(ShutterControlFragment.newInstance(BaseControlFragment.PresentationControl.full, shutterItemId, iGroup), false, true);
    }

    @Override
    public void onDataChange(List<IControllable> controllables) {
        // Null or empty updates change nothing.
        if (controllables == null || controllables.size() == 0) {
            return;
        }
        for (IControllable controllable : controllables) {
            if (AppUsage.shutter.equals(controllable.getFirstUsage())) {
                if (controllable != null) {
                    boolean isGroup = false;
                    // Groups are recognised by being an AppGroup instance; anything else counts as
                    // a single shutter.
                    if (controllable instanceof AppGroup) {
                        isGroup = true;
                    }
                    for (ShutterItem shutterItem : _shutterList) {
                        // Both id and group flag must match, so a group and a single shutter that
                        // share an id are updated separately. Every matching item is updated, not
                        // only the first.
                        if (controllable.getId() == shutterItem.getId() && isGroup == shutterItem.getIsGroup()) {
                            // The value is cast to int before being stored as a double, so 42.7 is
                            // saved as 42.0.
                            shutterItem.setPositionValue((int) controllable.getValue());
                            shutterItem.setErrors(controllable.getErrors());
                            shutterItem.setDefaults(controllable.getDefaults());
                            // Only AppEndpoint values carry intrusion; for groups the stored flag
                            // keeps its previous value.
                            if (controllable instanceof AppEndpoint) {
                                shutterItem.setIntrusion(((AppEndpoint) controllable).getIntrusion());
                            }

                            shutterItem.setValueIsUnknown(controllable.valueIsUnknown());
                            shutterItem.setValueIsValid(controllable.valueIsValid());
                        }
                    }
                    // Refreshes the list once per shutter-usage controllable, after all items have
                    // been scanned, even when none matched.
                    adapter.notifyDataSetChanged();
                } else {
                    log.error("Unexpected value(NULL) on iControllable!");
                }
            }
        }
    }

}
