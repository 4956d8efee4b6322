/*
 * Lists the endpoints and groups chosen for a scenario, each with the value the scenario will set,
 * and opens the matching control screen when one is tapped. The host activity supplies the
 * ScenarioViewModel and must be a SettingsActivity that also implements
 * ISettingsFragmentNavigation. Once the list is set up, onViewCreated pairs each row with its
 * scenario entry by id and category. It turns the raw action value into display text according to
 * the endpoint's usage and stores that text as the row's extra data. Taps resolve the endpoint or
 * group and map its usage to an AppUsage, and startFragment forwards to the activity's control
 * handler for that usage.
 */
package com.telletor.tydom.app.settings.scenario;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.ValueFormatter;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.databinding.SettingsScenarioActionsLayoutBinding;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.SettingsAdapter;
import com.telletor.tydom.app.viewmodel.EquipmentsViewModel;
import com.telletor.tydom.app.viewmodel.ScenarioViewModel;
import com.telletor.tydom.app.viewmodel.SettingsMyProductsViewModel;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherEndpointUtils;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioActionsFragment extends Fragment implements SettingsAdapter.OnItemClickListener {
    /**
     * Host navigation, set in onViewCreated; the back button handler depends on it.
     */
    private ISettingsFragmentNavigation _clickListener = null;
    /**
     * Created in onViewCreated and reused by onItemClick to look up endpoints and groups, so taps
     * need the view to have been created.
     */
    private EquipmentsViewModel equipmentsViewModel;
    private ScenarioViewModel scenarioViewModel;
    private final Logger log = LoggerFactory.getLogger(ScenarioActionsFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be a SettingsActivity; the binding's vm is set from this
        // same instance.
        scenarioViewModel = ((SettingsActivity) getActivity()).getScenarioViewModel();
        SettingsScenarioActionsLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.settings_scenario_actions_layout, container, false);
        binding.setVm(scenarioViewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _clickListener = (ISettingsFragmentNavigation) getActivity();

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.info("onBackClicked");
                // Passes this screen's id to the host's back handling.
                _clickListener.onBackClicked(R.id.settings_scenario_actions);
            }
        });

        // On tablets the close icon is hidden, and it is also made unclickable; INVISIBLE keeps
        // its space in the header.
        if (AppUtils.isOnTablet(getContext())) {
            ImageView closeIv = (ImageView) view.findViewById(R.id.close_iv);
            closeIv.setVisibility(View.INVISIBLE);
            closeIv.setClickable(false);
        }

        equipmentsViewModel = new EquipmentsViewModel(getActivity());

        // Each pair holds an endpoint or group id and its category; the view model turns the
        // selected ones into setting rows.
        List<SettingItem> itemList = equipmentsViewModel.getSelectedEquipmentsForActions(scenarioViewModel.getAllEquipmentIds());

        RecyclerView list = (RecyclerView) view.findViewById(R.id.settings_list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this fragment as its click listener, which is why the callbacks below
        // must be implemented.
        list.setAdapter(new SettingsAdapter(getContext(), itemList, false, this));

        // Compute the displayed action value of each selected equipment
        List<Pair<Long, Integer>> allEquipments = scenarioViewModel.getAllEquipmentIds();
        // Every scenario pair is scanned for every row; a row matches only when both its id and
        // its category agree with the pair.
        for (SettingItem item : itemList) {

            for (Pair<Long, Integer> pair : allEquipments) {
                if (item.getId() == (pair.getL()) && item.getCategory() == pair.getR()) {

                    // get endpoint
                    Endpoint.WithUser endpoint = null;
                    // Group rows format their value against the group's first endpoint; a group
                    // without one is retyped to TYPE_ITEM_IMPULSIONEL and still goes through the
                    // formatting below.
                    if (item.getType() == SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP) {
                        endpoint = scenarioViewModel.getFirstEndpointFromGroup(pair.getL());
                        if (endpoint == null) {
                            item.setType(SettingItem.TYPE_ITEM_IMPULSIONEL);
                        }
                    } else {
                        endpoint = new SettingsMyProductsViewModel(getActivity()).getEndPointById(pair.getL());
                    }

                    // calculate an endpoint value
                    AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
                    // The raw value stored for this action; it stays as the shown text when the
                    // usage has no case below.
                    String socketValue = scenarioViewModel.getActionValueById(pair.getL(), pair.getR());
                    AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(endpoint);
                    String val = socketValue;
                    // All the parsing sits inside this try: a non-numeric value given to
                    // Double.valueOf, or a name that valueOf can't find, throws, and the row then
                    // shows an empty value instead of the screen failing.
                    try {
                        switch (appEndpointUtils.getUsage()) {
                            case shutter:
                                val = ValueFormatter.getPositionPercentShutter(Double.valueOf(socketValue), getActivity());
                                break;
                            case light:
                                // For light, garage door, gate and other usages, a trigger
                                // endpoint shows an empty value; otherwise the number is formatted
                                // by that usage's ValueFormatter method.
                                if (((AppLightEndpointUtils) appEndpointUtils).getIsTriggerLight()) {
                                    val = "";
                                } else {
                                    val = ValueFormatter.getBrightnessPercentLight(Double.valueOf(socketValue), getActivity());
                                }
                                break;
                            case garage_door:
                                if (((AppGarageDoorEndpointUtils) appEndpointUtils).getIsTriggerGarageDoor()) {
                                    val = "";
                                } else {
                                    val = ValueFormatter.getPositionClosedGarageDoor(Double.valueOf(socketValue), getActivity());
                                }
                                break;
                            case gate:
                                if (((AppGateEndpointUtils) appEndpointUtils).getIsTriggerGate()) {
                                    val = "";
                                } else {
                                    val = ValueFormatter.getPositionClosedGate(Double.valueOf(socketValue), getActivity());
                                }
                                break;
                            case others:
                                if (((AppOtherEndpointUtils) appEndpointUtils).getIsTriggerOther()) {
                                    val = "";
                                } else {
                                    val = ValueFormatter.getBrightnessPercentOther(Double.valueOf(socketValue), getActivity());
                                }
                                break;
                            case hvac:
                                // Setpoint HVAC actions hold either the STOP level name or a
                                // temperature; other HVAC types hold a level name whose enum
                                // ordinal selects the text.
                                if (((AppHvacEndpointUtils) appEndpointUtils).getType() == AppHvacEndpointUtils.HvacType.setpoint) {
                                    if (AppHvacEndpointUtils.HvacThermicLevelState.STOP.name().equals(socketValue)) {
                                        val = ValueFormatter.getHvacLevelTextByLevelState(AppHvacEndpointUtils.HvacThermicLevelState.STOP.name(), getActivity());
                                    } else {
                                        val = ValueFormatter.getTemperatureText(Double.valueOf(socketValue), getActivity());
                                    }
                                } else {
                                    int hvacLevelState = AppHvacEndpointUtils.HvacThermicLevelState.valueOf(socketValue).ordinal();
                                    val = ValueFormatter.getHvacLevelTextByLevelState(getActivity(), hvacLevelState);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        val = "";
                    }
                    // The formatted text, or the raw value or an empty string, becomes the row's
                    // extra data.
                    item.setExtraData(val);
                }
            }
        }
    }

    @Override
    public void onItemClick(SettingItem item) {

        log.info("onItemClick: id=" + item.getId() + " ; name=" + item.getText() + " ; usage=" + item.getUsage());

        // Only endpoint and group rows open a control screen; any other category is ignored.
        if (item.getCategory() == SettingItem.CATEGORY_ENDPOINT) {

            Endpoint.WithUser endpoint = equipmentsViewModel.getEndpointById(item.getId());
            // Trigger endpoints return here, before any logging or navigation.
            if (new AppEndpointFactory().isTrigger(endpoint)) return;

            if (endpoint != null) {
                log.info("endpoint metadata=" + endpoint.getMetadata());
                log.info("endpoint data=" + endpoint.getData());
                log.info("endpoint usage=" + endpoint.getFirstUsage());
                log.info("endpoint id=" + endpoint.getId());
                log.info("endpoint name=" + endpoint.getName());
            }
            // Navigation needs a first usage; it is mapped to an AppUsage and opened with isGroup
            // false.
            if (endpoint != null && endpoint.endpoint().first_usage() != null) {
                AppUsage usageTypeClicked = AppUsage.getAppUsage(endpoint.getFirstUsage());
                startFragment(item, false, usageTypeClicked);
            }

        } else if (item.getCategory() == SettingItem.CATEGORY_GROUP) {

            Group.WithAll group = equipmentsViewModel.getGroupById(item.getId());
            if (group != null) {
                log.info("group usage=" + group.getUsage());
                log.info("group id=" + group.getId());
                log.info("group name=" + group.getName());
            }
            // Groups open the same screens, chosen by the group's usage, with isGroup true.
            if (group != null && group.getUsage() != null) {
                AppUsage usageTypeClicked = AppUsage.getAppUsage(group.getUsage());
                startFragment(item, true, usageTypeClicked);
            }

        }
    }

    /**
     * This screen acts only on plain taps, so this callback and the next three do nothing.
     */
    @Override
    public void onItemLongClick(SettingItem item) {

    }

    @Override
    public void onGroupUsageSelected(AppUsage usage, EndpointType firstEndpointType) {

    }

    @Override
    public void onProductUsageSelected(Usage usage) {

    }

    @Override
    public void onModeExpertClick() {

    }

    /**
     * Forwards to the SettingsActivity handler for the usage, so getContext() must be that
     * activity. Shutter, light and heating handlers get isGroup, while gate, garage door and other
     * handlers get only the item. hvac and boiler share the heating screen, and any other usage
     * opens nothing.
     */
    private void startFragment(SettingItem item, boolean isGroup, AppUsage usageTypeClicked) {
        switch (usageTypeClicked) {
            case shutter:
                ((SettingsActivity) getContext()).onShutterControlClicked(item, isGroup);
                break;

            case light:
                ((SettingsActivity) getContext()).onLightControlClicked(item, isGroup);
                break;

            case gate:
                ((SettingsActivity) getContext()).onGateControlClicked(item);
                break;

            case garage_door:
                ((SettingsActivity) getContext()).onGarageDoorControlClicked(item);
                break;

            case hvac:
            case boiler:
                ((SettingsActivity) getContext()).onHeatingControlClicked(item, isGroup);
                break;

            case others:
                ((SettingsActivity) getContext()).onOtherControlClicked(item);
                break;

            default:
                break;
        }
    }
}
