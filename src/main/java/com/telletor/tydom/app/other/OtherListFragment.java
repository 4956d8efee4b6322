/*
 * Shows the "other" equipment as a ListView on phones and keeps it current while the fragment is
 * resumed. onViewCreated copies an initial snapshot of items from OtherProductsViewModel into
 * _data and hands that list to OtherListAdapter, or shows an empty-state screen when there are
 * none. Between onResume and onPause the fragment is subscribed to the view model, and
 * onDataChange updates matching items in place and asks the adapter to redraw. A tapped row opens
 * OtherControlFragment for that item's id through HomeActivity.
 */
package com.telletor.tydom.app.other;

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
import com.telletor.tydom.app.viewmodel.OtherProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtherListFragment extends Fragment implements OtherListAdapter.OnOtherItemClickListener, IControllablesListener {


    private Logger log = LoggerFactory.getLogger(OtherListFragment.class);

    ListView _listOther;
    private OtherListAdapter adapter;
    OtherProductsViewModel _otherProductsViewModel;
    /**
     * Holds the same OtherItem objects the adapter shows; onDataChange edits them in place, and
     * the list object itself is not replaced after onViewCreated.
     */
    private ArrayList<OtherItem> _data;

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
        _listOther = (ListView) view.findViewById(R.id.list_view);
        // Created here with the fragment as listener; onResume and onPause use it, which works
        // because onViewCreated runs before them.
        _otherProductsViewModel = new OtherProductsViewModel(getActivity(), this);
        List<OtherItem> otherItemList = _otherProductsViewModel.getOtherItemList();
        _data = new ArrayList<>();
        if (otherItemList != null && otherItemList.size() != 0) {
            for (OtherItem ci : otherItemList)
                _data.add(ci);
        } else {
            // The empty screen is shown, but the adapter is still set below over the empty _data.
            showNoDevicesScreen(view);
        }
        adapter = new OtherListAdapter(getContext(), _data, this);
        _listOther.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        _otherProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _otherProductsViewModel.unsubscribe();
    }

    private void showNoDevicesScreen(View view) {
        View emptyLayoutView = view.findViewById(R.id.empty_equipment_layout);
        TextView emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyIv = (ImageView) view.findViewById(R.id.empty_iv);
        // Hides the list and shows the empty layout, both found in the view passed in.
        _listOther.setVisibility(View.GONE);
        emptyLayoutView.setVisibility(View.VISIBLE);

        final TextView emptyKnowMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);
        emptyTv.setText(getString(R.string.MESSAGE_OTHERS_EMPTY));
        emptyIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.other_etat_vide));
        SpannableString moreInfo = new SpannableString(getString(R.string.MORE_INFO));
        // Underlines the whole label, from index 0 to its length.
        moreInfo.setSpan(new UnderlineSpan(), 0, moreInfo.length(), 0);
        emptyKnowMoreTv.setText(moreInfo);
        // The link is active only when the URL_OTHER string is non-empty; otherwise the label is
        // hidden entirely.
        if (getResources().getString(R.string.URL_OTHER).length() > 0) {
            emptyKnowMoreTv.setText(moreInfo);
            emptyKnowMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_OTHER)));
                    startActivity(browserIntent);
                }
            });
        } else {
            emptyKnowMoreTv.setVisibility(View.GONE);
        }

    }


    /**
     * The hosting context must be a HomeActivity or the cast throws; the id is unboxed, so a null
     * id would throw as well.
     */
    @Override
    public void onItemClick(Long itemId) {
        ((HomeActivity) getContext()).startFragment(OtherControlFragment.newInstance(BaseControlFragment.PresentationControl.full, itemId.longValue()), false, true);
    }

    @Override
    public void onDataChange(List<IControllable> controllableList) {

        // Nothing to merge for a null or empty update.
        if (controllableList == null || controllableList.size() == 0)
            return;

        for (IControllable iControllable : controllableList) {

            // Only controllables whose first usage is AppUsage.others are considered.
            if (!AppUsage.others.equals(iControllable.getFirstUsage())) //filter equipement not "others"
                continue;

            if (iControllable == null) {
                log.error("Unexpected value(NULL) on iControllable!");
                continue;
            }

            // Copies value, range, step, trigger flag, state flags and defaults onto each item
            // with the same id; controllables with no matching item are not added to the list.
            for (OtherItem otherItem : _data) {
                if (iControllable.getId() == otherItem.getId()) {
                    otherItem.setValue((float) iControllable.getValue());
                    otherItem.setMaxValue((float) iControllable.getMaxValue());
                    otherItem.setMinValue((float) iControllable.getMinValue());
                    otherItem.setScaleValue((float) iControllable.getStepValue());
                    otherItem.setIsTrigger(iControllable.getIsTrigger());
                    otherItem.setValueIsUnknown(iControllable.valueIsUnknown());
                    otherItem.setValueIsValid(iControllable.valueIsValid());
                    otherItem.setDefaults(iControllable.getDefaults());
                }
            }

            // Runs once for each controllable that passes the filter, even when no item matched.
            adapter.notifyDataSetChanged();
        }
    }

}
