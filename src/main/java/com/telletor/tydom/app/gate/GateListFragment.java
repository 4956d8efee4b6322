/*
 * Shows the gates as a tappable list and keeps that list current while the screen is in the
 * foreground. onViewCreated must run first: it creates the GateProductsViewModel, copies its gate
 * items into _data and binds a GateListAdapter to that list, or shows an empty-state screen when
 * there are none. From onResume to onPause the fragment is subscribed to the view model. During
 * that time onDataChange writes each gate's new state into the matching GateItem in place and asks
 * the adapter to redraw. A tapped row opens a full GateControlFragment for that gate through
 * HomeActivity.
 */
package com.telletor.tydom.app.gate;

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
import com.telletor.tydom.app.viewmodel.GateProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GateListFragment extends Fragment implements GateListAdapter.OnGateItemClickListener, IControllablesListener {
    GateProductsViewModel _gateProductsViewModel;
    private ListView _listGate;
    private GateListAdapter adapter;
    private ArrayList<GateItem> _data;
    private Logger log = LoggerFactory.getLogger(GateListFragment.class);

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
        _listGate = (ListView) view.findViewById(R.id.list_view);


        // This fragment is passed as the listener, but live updates only start with subscribe in
        // onResume.
        _gateProductsViewModel = new GateProductsViewModel(getActivity(), this);
        List<GateItem> gateItemList = _gateProductsViewModel.getGateItemList();
        // _data is its own list holding the same GateItem objects, so onDataChange can refresh
        // rows just by mutating them.
        _data = new ArrayList<>();
        if (gateItemList == null || gateItemList.size() == 0)
            showNoDevicesScreen(view);
        else {
            for (GateItem gate : gateItemList)
                _data.add(gate);
        }
        adapter = new GateListAdapter(getContext(), _data, this);
        _listGate.setAdapter(adapter);
    }

    /**
     * Swaps the list for the empty-state layout with a message, an image and an underlined
     * more-info link. The link is hidden when the URL_GATE string is empty; otherwise a tap opens
     * that address through ACTION_VIEW.
     */
    private void showNoDevicesScreen(View view) {
        View emptyLayout = view.findViewById(R.id.empty_equipment_layout);
        TextView emptyTextView = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyImageView = (ImageView) view.findViewById(R.id.empty_iv);
        _listGate.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        TextView moreInfoTextView = (TextView) view.findViewById(R.id.empty_know_more_tv);
        emptyTextView.setText(getString(R.string.MESSAGE_GATE_EMPTY));
        emptyImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.gate_etat_vide));
        SpannableString s = new SpannableString(getString(R.string.MORE_INFO));
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        moreInfoTextView.setText(s);
        if (getResources().getString(R.string.URL_GATE).length() > 0) {
            moreInfoTextView.setText(s);
            moreInfoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_GATE)));
                    startActivity(intent);
                }
            });
        } else {
            moreInfoTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _gateProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _gateProductsViewModel.unsubscribe();
    }

    @Override
    public void onItemClick(Long gateId) {
        // Assumes the fragment is hosted by HomeActivity; any other host makes this cast throw.
        HomeActivity homeActivity = (HomeActivity) getContext();
        // Opens the control screen for this gate in full presentation. An unboxed null id would
        // throw here.
        homeActivity.startFragment(GateControlFragment.newInstance(BaseControlFragment.PresentationControl.full, gateId.longValue()), false, true);
    }

    @Override
    public void onDataChange(List<IControllable> controllables) {
        // A null or empty update leaves the list unchanged.
        if (controllables == null || controllables.size() == 0)
            return;
        for (IControllable c : controllables) {
            // Only controllables whose first usage is gate are applied.
            if (!AppUsage.gate.equals(c.getFirstUsage()))
                continue;
            if (c == null) {
                log.error("Unexpected value(NULL) on iControllable!");
                continue;
            }
            // Copies position, range, step, trigger flag, validity flags and defaults onto each
            // GateItem with the same id. Ids not already in _data are dropped, because no rows are
            // added here.
            for (GateItem gateItem : _data) {
                if (c.getId() == gateItem.getId()) {
                    gateItem.setValue((float) c.getValue());
                    gateItem.setMaxValue((float) c.getMaxValue());
                    gateItem.setMinValue((float) c.getMinValue());
                    gateItem.setScaleValue((float) c.getStepValue());
                    gateItem.setIsTrigger(c.getIsTrigger());
                    gateItem.setValueIsUnknown(c.valueIsUnknown());
                    gateItem.setValueIsValid(c.valueIsValid());
                    gateItem.setDefaults(c.getDefaults());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
