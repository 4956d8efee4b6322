/*
 * Shows the home's heating items as a list and keeps their displayed values in step with the live
 * controllables. onViewCreated reads the item list once from HeatingProductsViewModel, copies it
 * into `_data` and binds it to a HeatingListAdapter; an empty or null list switches to an
 * empty-state screen instead. While the fragment is resumed the view model is subscribed with this
 * fragment as listener and pushes controllables to onDataChange. onDataChange writes each hvac
 * controllable's values onto the matching HeatingItem in place and then refreshes the adapter.
 * Tapping a row opens a HeatingControlFragment through the hosting HomeActivity.
 */
package com.telletor.tydom.app.heating;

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
import com.telletor.tydom.app.viewmodel.HeatingProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.widgets.HeatingListControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatingListFragment extends Fragment implements HeatingListAdapter.OnHeatingItemClickListener, IControllablesListener {

    /**
     * Backing list of the adapter; onDataChange mutates these same HeatingItem objects rather than
     * replacing them, so notifyDataSetChanged is enough to refresh the rows.
     */
    private ArrayList<HeatingItem> _data;
    private ListView _listHeating;

    List<HeatingItem> heatingList;
    private int _acfMode;

    private HeatingListAdapter adapter;
    /**
     * Created in onViewCreated, which runs before onResume and onPause, so the subscribe and
     * unsubscribe calls always find it set.
     */
    HeatingProductsViewModel  _heatingProductsViewModel;
    private Logger log = LoggerFactory.getLogger(HeatingListFragment.class);


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.equipment_list_fragment_layout,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _listHeating = (ListView) view.findViewById(R.id.list_view);

        // Passing this registers the fragment as the IControllablesListener that later receives
        // onDataChange.
        _heatingProductsViewModel = new HeatingProductsViewModel(getActivity(), this);
        heatingList =_heatingProductsViewModel.getHeatingItemList();

        _data = new ArrayList<>();
        // On a null or empty list the adapter is still created over the empty `_data`, so later
        // onDataChange calls simply find no items to update.
        if (heatingList != null && heatingList.size() != 0) {
            for (HeatingItem heatingItem : heatingList) {
                _data.add(heatingItem);
            }
        } else {
            showNoDevicesScreen(view);
        }

        adapter = new HeatingListAdapter(getContext(), _data, this);
        _listHeating.setAdapter(adapter);

    }

    private void showNoDevicesScreen(View view) {
        View emptyView =  view.findViewById(R.id.empty_equipment_layout);
        TextView emptyTextView = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyImageView = (ImageView) view.findViewById(R.id.empty_iv);
        // Hides the list and reveals the empty layout from the same inflated view.
        _listHeating.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        TextView knowMoreTextView =(TextView) view.findViewById(R.id.empty_know_more_tv);
        emptyTextView.setText(getString(R.string.MESSAGE_HEATING_EMPTY));
        emptyImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.heating_etat_vide));

        //Underlining the Know more text
        SpannableString content = new SpannableString(getString(R.string.MORE_INFO));
        // The span covers the whole text, from 0 to its length, with no extra flags.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        knowMoreTextView.setText(content);

        // The link is wired only when the URL resource is non-empty; otherwise the "more info"
        // text is hidden entirely.
        if (getResources().getString(R.string.URL_HEATING).length() > 0) {
            knowMoreTextView.setText(content);
            knowMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL string is read again at click time and opened with ACTION_VIEW,
                    // leaving the choice of handling app to the system.
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.URL_HEATING)));
                    startActivity(i);

                }
            });
        } else {
            knowMoreTextView.setVisibility(View.GONE);
        }





    }



    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only while resumed and paired with unsubscribe in onPause, so no updates
        // reach the fragment while it is not in the foreground.
        _heatingProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _heatingProductsViewModel.unsubscribe();
    }

    @Override
    public void onItemClick(Long device, Long idEndpoint, boolean t2AEnabled) {
        // Opens the full control presentation for the tapped device; the host activity must be a
        // HomeActivity or the cast below throws ClassCastException.
        HeatingControlFragment heatingControlFragment = HeatingControlFragment.newInstance(BaseControlFragment.PresentationControl.full, device,t2AEnabled);
        ((HomeActivity) getContext()).startFragment(heatingControlFragment, false, true);
    }

    /**
     * Receives the current controllables from the view model and merges them into the existing
     * items; it never adds or removes rows.
     */
    public void onDataChange(List<IControllable> iControllables) {
        log.debug("[ACF debug control panel] [HeatingListFragment] onDataChange iControllables");

        // A null or empty push leaves every item with its previous values and skips the adapter
        // refresh.
        if (iControllables == null || iControllables.size() == 0) {
            return;
        }
        // Authorizations are checked over the whole list before any value is copied onto the
        // items.
        _heatingProductsViewModel.checkAuthorizations(iControllables);

        // TODO change the getFirstUsage to a cast watcher : Endpoint, group ...
        for (IControllable iControllable : iControllables) {
            // Only controllables whose first usage is hvac update the list; all others are
            // ignored.
            if (AppUsage.hvac.equals(iControllable.getFirstUsage())) {

                if (iControllable == null) {
                    log.error("Unexpected value(NULL) on iControllable!");
                    continue;
                }
                // Every hvac controllable scans all items, so work grows as controllables times
                // items.
                for (HeatingItem item : _data) {
                    // These defaults survive when the matched controllable is neither an AppGroup
                    // nor an AppEndpoint, so neither filter override at the end fires.
                    AppHvacEndpointUtils.HvacThermicLevelState state = AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED;
                    int authorization = 1;

                    // An item with id -1 is a summary row built from the whole controllable list,
                    // not from the current controllable, so it is rewritten on every pass.
                    if (-1 == item.getId()) {
                        boolean hvac_absence = _heatingProductsViewModel.getHvacMode(iControllables);
                        int acfMode = _heatingProductsViewModel.getACFmode(iControllables);
                        String description = getContext().getString(R.string.HVAC_MODE_UNKNOWN);
                        HeatingListControlView.FilterMode filterMode = HeatingListControlView.FilterMode.STOP;
                        // Any mode other than 1, 2 or 4 keeps the unknown-mode text and the STOP
                        // filter; for example a mode of 3 shows HVAC_MODE_UNKNOWN with STOP.
                        switch(acfMode){
                            case 1:
                                description = getContext().getString(R.string.HVAC_GENERAL_STATUS_STOP);
                                filterMode = HeatingListControlView.FilterMode.STOP;
                                break;
                            case 2:
                                description = getContext().getString(R.string.HVAC_GENERAL_STATUS_HEATING);
                                filterMode = HeatingListControlView.FilterMode.HEATING;
                                break;
                            case 4:
                                description = getContext().getString(R.string.HVAC_GENERAL_STATUS_COOLING);
                                filterMode = HeatingListControlView.FilterMode.COOLING;
                                break;
                        }
                        // Absence replaces the description only; the filter mode chosen by the
                        // switch is kept.
                        if ( hvac_absence){ description = getContext().getString(R.string.HVAC_INFO_ABSENCE); }

                        item.setValueIsUnknown(false);
                        item.setValueIsValid(true);

                        item.setDetailText(description);
                        item.setFilterMode(filterMode);
                        // The summary row always gets a fixed value of 25 within a 10 to 30 range.
                        item.setValue(25);
                        item.setMaxValue(30);
                        item.setMinValue(10);

                    } else {
                        // Regular items take values only from the controllable whose id matches
                        // their own.
                        if (iControllable.getId() == item.getId())  {
                            item.setMinValue(iControllable.getMinValue());
                            item.setMaxValue(iControllable.getMaxValue());
                            item.setValue(iControllable.getValue());
                            item.setErrors(iControllable.getErrors());
                            item.setValueIsUnknown(iControllable.valueIsUnknown());
                            item.setValueIsValid(iControllable.valueIsValid());
                            item.setDefaults(iControllable.getDefaults());

                            // A group derives its detail text and thermic state from
                            // getHvacThermicLevelState; errors are set a second time after the
                            // detail text.
                            if (iControllable instanceof AppGroup) {
                                AppGroup group = (AppGroup) iControllable;
                                state = group.getHvacThermicLevelState();
                                authorization = group.getAuthorization();
                                item.setDetailText(_heatingProductsViewModel.getHvacLevelTextByLevelState(state));
                                item.setThermicLevelState(state);

                                item.setErrors(iControllable.getErrors());

                                // For setpoint groups a value of -1 marks the group as unknown and
                                // its text is replaced; otherwise the value is copied. Both cases
                                // use a 0.5 step.
                                if (AppHvacEndpointUtils.HvacType.setpoint.name().equals(iControllable.getType())) {
                                    if (iControllable.getValue() == -1) {
                                        item.setValue(-1);
                                        item.setScaleValue(0.5d);
                                        item.setDetailText(getString(R.string.HVAC_CONTROL_GROUP_UNKNOWN));
                                    } else {
                                        item.setValue(iControllable.getValue());
                                        item.setScaleValue(0.5d);
                                    }

                                } else {

                                    // Non-setpoint groups show the state's ordinal as the value;
                                    // for example a state with ordinal 2 gives value 2 with a 0.5
                                    // step. A null or NOT_USED state gives -1, a step of 1 and the
                                    // unknown-group text.
                                    if (state != null && !AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED.equals(state)) {
                                        item.setValue(state.ordinal());
                                        item.setScaleValue(0.5d);
                                    } else {
                                        item.setValue(-1);
                                        item.setScaleValue(1d);
                                        item.setDetailText(getString(R.string.HVAC_CONTROL_GROUP_UNKNOWN));
                                    }
                                }
                            } else if (iControllable instanceof AppEndpoint) {
                                // Endpoints also carry ambient temperature, authorization flags
                                // and the absence, anti-frost and open-issue flags, none of which
                                // groups set.
                                AppEndpoint endpoint = (AppEndpoint) iControllable;
                                state = endpoint.getHvacThermicLevelState();
                                item.setDetailText(_heatingProductsViewModel.getHvacLevelTextByLevelState(state));
                                item.setThermicLevelState(state);
                                authorization = endpoint.getAuthorization();
                                item.setValue(iControllable.getValue());
                                item.setAmbianteTemperature(endpoint.getTemperature());
                                item.setAuthorizationFlags(endpoint.getAuthorizationFlags());

                                // Setpoint endpoints move in 0.5 steps; other types move in whole
                                // units.
                                if (AppHvacEndpointUtils.HvacType.setpoint.name().equals(iControllable.getType())) {
                                    item.setScaleValue(0.5d);
                                } else {
                                    item.setScaleValue(1d);
                                }
                                item.setAbsence(endpoint.getAbsence());
                                item.setAntiFrost(endpoint.getAntiFrost());
                                item.setIssueOpen(endpoint.getIssueOpen());

                            }

                            // An authorization of 4 selects COOLING; the STOP check runs after it,
                            // so a STOP state wins over cooling.
                            if (4 == authorization) {
                                item.setFilterMode(HeatingListControlView.FilterMode.COOLING);
                            }
                            if (state == AppHvacEndpointUtils.HvacThermicLevelState.STOP) {
                                item.setFilterMode(HeatingListControlView.FilterMode.STOP);
                            }
                        }
                    }
                }
                // The adapter is refreshed once per hvac controllable, after all items have been
                // scanned for it.
                adapter.notifyDataSetChanged();
            }
        }

    }


}
