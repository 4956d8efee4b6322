/*
 * Lists the equipments chosen for a moment with the action value each one will apply, and opens a
 * control screen when one is tapped. onCreateView takes the moment view model from the hosting
 * MomentActivity, and onViewCreated reads the moment's (id, category) pairs. It then asks
 * EquipmentsViewModel for matching list rows and writes each row's formatted action value into its
 * extra data. A tap resolves the row as an endpoint (category 0) or a group (category 1) and, from
 * its usage, swaps a control fragment in adjust mode into the activity's container on the back
 * stack.
 */
package com.telletor.tydom.app.program.moment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.ValueFormatter;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.garagedoor.GarageDoorControlFragment;
import com.telletor.tydom.app.gate.GateControlFragment;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.heating.HeatingControlFragment;
import com.telletor.tydom.app.light.LightControlFragment;
import com.telletor.tydom.app.other.OtherControlFragment;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsAdapter;
import com.telletor.tydom.app.shutter.ShutterControlFragment;
import com.telletor.tydom.app.viewmodel.EquipmentsViewModel;
import com.telletor.tydom.app.viewmodel.MomentViewModel;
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

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MomentActionsFragment extends Fragment implements SettingsAdapter.OnItemClickListener {

    /**
     * The activity's own instance, so the ids and action values read here are the ones
     * MomentActivity saves or updates.
     */
    private MomentViewModel momentViewModel;
    /**
     * Built in onViewCreated; onItemClick relies on it to look up endpoints and groups by id, so
     * it must exist before any tap arrives.
     */
    private EquipmentsViewModel equipmentsViewModel;

    private final Logger log = LoggerFactory.getLogger(MomentActionsFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast ties this fragment to MomentActivity: hosted by any other activity it throws
        // ClassCastException. Fetching the view model here makes it ready before onViewCreated
        // runs.
        momentViewModel = ((MomentActivity) getActivity()).getMomentViewModel();
        return inflater.inflate(R.layout.moment_actions_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each pair is (equipment id, category); onItemClick treats category 0 as an endpoint and
        // 1 as a group.
        ArrayList<Pair<Long, Integer>> equipments = momentViewModel.getAllEquipmentIds();

        final TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText(getString(R.string.PROG_MOMENT_ACTIONS_TITLE));

        // With no equipments only the message text changes; the list set-up below still runs.
        if (equipments.isEmpty()) {
            final TextView noEquipmentMsg = (TextView) view.findViewById(R.id.actions_textview);
            noEquipmentMsg.setText(getString(R.string.PROG_MOMENT_ACTIONS_NO_EQUIPMENTS));
        }

        View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back through the activity pops the back stack entry pushed when this screen was
                // opened, returning to the previous screen.
                getActivity().onBackPressed();
            }
        });

        equipmentsViewModel = new EquipmentsViewModel(getActivity());

        // Turns the moment's id pairs into list rows. The loop below matches rows back to pairs by
        // both id and category, so an endpoint and a group with the same id are not confused.
        List<SettingItem> items = equipmentsViewModel.getSelectedEquipmentsForActions(momentViewModel.getAllEquipmentIds());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Passing this as the listener routes taps to onItemClick; the other callbacks below do
        // nothing.
        SettingsAdapter adapter = new SettingsAdapter(getContext(), items, false, this);
        recyclerView.setAdapter(adapter);

        //For each equipment it'll add the formatted action value to the equipment item
        for (SettingItem settingItem : items) {
            // Scans every pair for every row: a matching row gets that pair's value, and a row
            // with no match keeps its extra data unchanged.
            for (Pair<Long,Integer> pair : equipments) {
                if (settingItem.getId() == pair.getL() && settingItem.getCategory() == pair.getR()) {
                    Endpoint.WithUser endpoint = null;
                    // A group row takes its value format from the group's first endpoint; any
                    // other row loads its endpoint by id.
                    if (settingItem.getType() == SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP) {
                        endpoint = momentViewModel.getFirstEndpointFromGroup(pair.getL());

                        // An empty group's row is switched to TYPE_ITEM_IMPULSIONEL, and the
                        // formatting below still runs for it.
                        if (endpoint == null) {
                            //The group has no endpoint
                            settingItem.setType(SettingItem.TYPE_ITEM_IMPULSIONEL);
                        }
                    } else {
                        SettingsMyProductsViewModel vm = new SettingsMyProductsViewModel(getActivity());
                        endpoint = vm.getEndPointById(pair.getL());
                    }

                    AppEndpointFactory factory = new AppEndpointFactory();

                    // Raw stored value as a string, such as a number or an HvacThermicLevelState
                    // name, which the switch below turns into display text.
                    String dataValue = momentViewModel.getActionValueById(pair.getL(), pair.getR());

                    AppEndpointUtils app = factory.getAppEndpoint(endpoint);

                    // Any exception while formatting, such as a value that is neither a number nor
                    // a level name, leaves the row with an empty value instead of failing the
                    // screen.
                    try {

                        switch (app.getUsage()) {
                            case hvac:
                                // Setpoint devices store either the STOP level name or a
                                // temperature number; other hvac devices store a level name, and
                                // its enum ordinal is passed to the formatter.
                                if (((AppHvacEndpointUtils) app).getType() == AppHvacEndpointUtils.HvacType.setpoint) {
                                    //Case thermo off
                                    if (AppHvacEndpointUtils.HvacThermicLevelState.STOP.name().equals(dataValue)) {
                                        dataValue = ValueFormatter.getHvacLevelTextByLevelState(AppHvacEndpointUtils.HvacThermicLevelState.STOP.name(), getActivity());
                                    } else {
                                        // For example "19.5" is parsed to 19.5 and handed to the
                                        // temperature formatter.
                                        dataValue = ValueFormatter.getTemperatureText(Double.valueOf(dataValue), getActivity());
                                    }
                                } else {
                                    // valueOf throws IllegalArgumentException for a name outside
                                    // HvacThermicLevelState, which the catch below turns into an
                                    // empty value.
                                    int level = AppHvacEndpointUtils.HvacThermicLevelState.valueOf(dataValue).ordinal();
                                    dataValue = ValueFormatter.getHvacLevelTextByLevelState(getActivity(), level);
                                }
                                break;
                            case shutter:
                                dataValue = ValueFormatter.getPositionPercentShutter(Double.valueOf(dataValue), getActivity());
                                break;
                            case garage_door:
                                // Trigger equipments show no value, so their text is empty; the
                                // gate, light and others cases follow the same rule.
                                if (((AppGarageDoorEndpointUtils) app).getIsTriggerGarageDoor()) {
                                    dataValue = "";
                                } else {
                                    dataValue = ValueFormatter.getPositionClosedGarageDoor(Double.valueOf(dataValue), getActivity());
                                }
                                break;
                            case gate:
                                if (((AppGateEndpointUtils) app).getIsTriggerGate()) {
                                    dataValue = "";
                                } else {
                                    dataValue = ValueFormatter.getPositionClosedGate(Double.valueOf(dataValue), getActivity());
                                }
                                break;
                            case light:
                                if (((AppLightEndpointUtils) factory.getAppEndpoint(endpoint)).getIsTriggerLight()) {
                                    dataValue = "";
                                } else {
                                    dataValue = ValueFormatter.getBrightnessPercentLight(Double.valueOf(dataValue), getActivity());
                                }
                                break;
                            case others:
                                if (((AppOtherEndpointUtils) app).getIsTriggerOther()) {
                                    dataValue = "";
                                } else {
                                    dataValue = ValueFormatter.getBrightnessPercentOther(Double.valueOf(dataValue), getActivity());
                                }
                                break;
                        }
                    } catch (Exception e) {
                        dataValue = "";
                    }

                    // Empty for triggers and failed formatting; a usage with no case above keeps
                    // the raw stored value.
                    settingItem.setExtraData(dataValue);
                }
            }
        }
    }

    @Override
    public void onItemClick(SettingItem item) {
        log.info("onItemClick: id=" + item.getId() + " ; name=" + item.getText() + " ; usage=" + item.getUsage());

        // Category 0 rows are endpoints and category 1 rows are groups; a row with any other
        // category does nothing.
        if (item.getCategory() == 0) {
            Endpoint.WithUser endpoint = equipmentsViewModel.getEndpointById(item.getId());
            // Tapping a trigger endpoint opens nothing.
            if (new AppEndpointFactory().isTrigger(endpoint)) {
                return;
            }

            if (endpoint != null) {
                log.info("endpoint metadata=" + endpoint.getMetadata());
                log.info("endpoint data=" + endpoint.getData());
                log.info("endpoint usage=" + endpoint.getFirstUsage());
                log.info("endpoint id=" + endpoint.getId());
                log.info("endpoint name=" + endpoint.getName());
            }
            // Without a usage there is no control screen to pick, so the tap is ignored.
            if (endpoint != null && endpoint.getFirstUsage() != null) {
                startFragment(item.getId(), false, AppUsage.getAppUsage(endpoint.getFirstUsage()));
            }
        } else if (item.getCategory() == 1) {
            Group.WithAll group = equipmentsViewModel.getGroupById(item.getId());
            if (group != null) {
                log.info("group usage=" + group.getUsage());
                log.info("group id=" + group.getId());
                log.info("group name=" + group.getName());
            }

            // The group flag is true here, so the control fragment is opened for the group id
            // rather than an endpoint id.
            if (group != null && group.getUsage() != null) {
                startFragment(item.getId(), true, AppUsage.getAppUsage(group.getUsage()));
            }
        }
    }

    @Override
    public void onProductUsageSelected(Usage usage) {
    }

    @Override
    public void onGroupUsageSelected(AppUsage usage, EndpointType endpointType) {
    }

    @Override
    public void onItemLongClick(SettingItem item) {
    }

    @Override
    public void onModeExpertClick() {
    }

    private void startFragment(long id, boolean isGroup, AppUsage usage) {
        // Maps the usage to a control fragment in adjust mode. Garage door, gate and others take
        // no group flag, so isGroup is dropped for them, and a usage with no case opens nothing.
        switch (usage) {
            case hvac:
                startFragment(HeatingControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, id, isGroup));
                break;
            case shutter:
                startFragment(ShutterControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, id, isGroup));
                break;
            case light:
                startFragment(LightControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, id, isGroup));
                break;
            case garage_door:
                startFragment(GarageDoorControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, id));
                break;
            case gate:
                startFragment(GateControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, id));
                break;
            case others:
                startFragment(OtherControlFragment.newInstance(BaseControlFragment.PresentationControl.adjust, id));
                break;
        }
    }

    /**
     * Uses the activity's fragment manager and container, so the control screen replaces this list
     * inside MomentActivity and back returns here. getTag is null for a fragment not yet added, so
     * the back stack entry has no name.
     */
    private void startFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(fragment.getTag());
        transaction.commit();
    }
}
