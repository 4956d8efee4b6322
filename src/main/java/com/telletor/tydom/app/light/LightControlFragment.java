/*
 * Shows one light or light group and lets the user set its brightness, in one of three
 * presentations: full, floating and adjust. onViewCreated loads the light list, chooses the
 * endpoint or group class name, binds the views, reads the current-device flag and then paints the
 * screen. In full and floating, managePresentation builds one tab per light, and selecting a tab
 * points presentationVM and commandViewModel at that light and subscribes again. Slider moves come
 * back through the LightControlView callbacks and become scheduled requests on
 * LightControlViewModel. Pushed updates arrive in onDataChange, and the subscription is held only
 * between onResume and onPause.
 */
package com.telletor.tydom.app.light;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.DefaultsUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.viewmodel.ICommandListener;
import com.telletor.tydom.app.viewmodel.LightControlViewModel;
import com.telletor.tydom.app.viewmodel.LightProductsViewModel;
import com.telletor.tydom.app.widgets.LightControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LightControlFragment extends BaseControlFragment
        implements LightControlView.IControlViewInterface, ICommandListener
{
    private TabLayout tabLayout;
    private TextView brightnessLightPercentTv;
    private List<LightItem> lightProductsList;
    private LightControlView lightControlView;
    /**
     * Per instance. Read from the fragment arguments, which only the four-argument newInstance
     * fills; fragments built with the three-argument factory keep false.
     */
    private boolean _ControlOnlyCurrentDevice = false;

    /**
     * Builds the fragment through the three-argument factory and then adds the flag to that same
     * bundle. getArguments() cannot be null here because the three-argument factory always sets
     * one.
     */
    public static LightControlFragment newInstance(PresentationControl presentation, long id, boolean isGroup, boolean controlCurrentDevice) {
        // Kept in the arguments, so it applies to this instance only and survives recreation.
        LightControlFragment fragment = newInstance(presentation, id, isGroup);
        fragment.getArguments().putBoolean("controlOnlyCurrentDevice", controlCurrentDevice);
        return fragment;

    }

    /**
     * The presentation is stored with putSerializable, so PresentationControl must stay
     * Serializable for this bundle to accept it.
     */
    public static LightControlFragment newInstance(PresentationControl presentation, long id, boolean isGroup) {
        LightControlFragment mInstance = new LightControlFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("presentation", presentation);
        bundle.putLong("id", id);
        bundle.putBoolean("isGroup", isGroup);
        mInstance.setArguments(bundle);
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.light_control_fragment_with_header_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The fragment passes itself as the ICommandListener, so the view model's callbacks,
        // including onDataChange, arrive on this instance.
        this.commandViewModel = new LightControlViewModel(getContext(), this);
        // This list drives the tabs; the tab listener reads the items that got a tab by tab
        // position.
        this.lightProductsList = new LightProductsViewModel(getActivity(), null).getLightItemList();

        // Defaults to the endpoint class. It switches to the group class only if the first item
        // matching both the id and the kind is a group and this fragment was opened for a group.
        // The loop stops at that first match.
        this.className = AppEndpoint.class.getName();
        for (int i = 0; i < this.lightProductsList.size(); i++) {
            LightItem item = this.lightProductsList.get(i);
            if (item.getId() == this.endpointId && item.isGroup() == this.isGroup) {
                if (item.isGroup() && this.isGroup) {
                    this.className = AppGroup.class.getName();
                }
                break;
            }

        }

        this.brightnessLightPercentTv = (TextView) view.findViewById(R.id.light_control_top_dynamic_percent_text);
        // Raises the percent text above its sibling views in the same parent so the control view
        // does not cover it.
        this.brightnessLightPercentTv.bringToFront();
        this.tabLayout = (TabLayout) view.findViewById(R.id.light_control_tab_layout);
        this.lightControlView = (LightControlView) view.findViewById(R.id.light_control_view);
        // A missing arguments bundle counts as false. The flag is read before super.onViewCreated,
        // so any presentation setup reached from that call already sees it.
        this._ControlOnlyCurrentDevice = getArguments() != null && getArguments().getBoolean("controlOnlyCurrentDevice", false);
        super.onViewCreated(view, savedInstanceState);


        // updateScreenFromDataChanged ignores a null controllable or one whose id differs from
        // presentationVM's. updateData does not check for null, so presentationVM must hold a
        // controllable at this point. When no tab is selected, as in adjust, TabLayout returns -1
        // for the position.
        updateScreenFromDataChanged(this.presentationVM.getIControllable());
        updateData(tabLayout.getSelectedTabPosition(), this.presentationVM.getIControllable());

    }


    @Override
    public void onResume() {
        super.onResume();

        // Only full and floating subscribe, so adjust never receives pushed updates. onPause tests
        // the same condition, which keeps each subscribe paired with one unsubscribe.
        if (this.presentation == PresentationControl.full || this.presentation == PresentationControl.floating) {
            this.commandViewModel.subscribe(this.site, this.presentationVM.getId(), this.presentationVM.getFirstUsage(), this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.presentation == PresentationControl.full || this.presentation == PresentationControl.floating) {
            // After unsubscribing, hands the view model the current controllable and its value.
            // The tab listener makes the same call before it switches to another light.
            this.commandViewModel.unsubscribe();
            ((LightControlViewModel) this.commandViewModel)
                    .checkPendingRequestForNewImmediateRequest(
                            this.presentationVM.getIControllable(),
                            this.presentationVM.getValue());
        }
    }


    @Override
    public void managePresentation(View rootView) {

        // full shows favourites and tabs without the header. adjust shows the header titled for
        // light usage, switches to scenario-action colours and hides the default icon, with no
        // tabs. floating shows tabs only. Any other presentation value changes nothing.
        switch (this.presentation) {
            case full:
                manageHeader(false);
                manageFavoris(true);
                setTabLayout(rootView);
                break;
            case adjust:
                manageHeader(true);
                manageFavoris(false);
                ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.CG_DD_USAGE_LIGHT);
                this.lightControlView.setBackgroundResource(AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_background));
                this.brightnessLightPercentTv.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_header_text_color)));
                this.defaultImageView.setVisibility(View.GONE);
                break;
            case floating:
                manageHeader(false);
                manageFavoris(false);
                setTabLayout(rootView);
                break;
        }
    }

    private void setTabLayout(View rootView) {
        this.removeTabLayoutOnSmallScreens(rootView);

        // Holds the items that received a tab, in tab order, so a tab position indexes this list
        // and not lightProductsList.
        final List<LightItem> tabItems = new ArrayList<>();
        for (LightItem lightItem : lightProductsList) {

            long endpointId = lightItem.getId();

            // When the flag is set, only items whose id equals endpointId get a tab. The group
            // flag is not compared, so an endpoint and a group that share the id both get one.
            if (true == this._ControlOnlyCurrentDevice) {
                if (endpointId != this.endpointId) {
                    continue;
                }
            }
            tabItems.add(lightItem);
            // A null header gives an empty tab label.
            tabLayout.addTab(tabLayout.newTab().setText(lightItem.getHeaderText() != null ? lightItem.getHeaderText().toUpperCase() : ""));
        }
        int selectedTabIndex = 0;
        // The index is looked up in lightProductsList. That only matches the tab order because,
        // with the flag off, every item got a tab. Example: with [lamp id 5, group id 7] and
        // endpointId 7, isGroup true, the loop picks index 1. With no match it stays 0.
        if (false == this._ControlOnlyCurrentDevice) {
            for (int i = 0; i < this.lightProductsList.size(); ++i) {
                if (this.lightProductsList.get(i).getId() == this.endpointId && this.lightProductsList.get(i).isGroup() == this.isGroup) {
                    selectedTabIndex = i;
                    break;
                }
            }
        } else {
            // Center unique tab text.
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int parentWidth = tabLayout.getWidth();
                    ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                    int firstTabWidth = tabStrip.getChildAt(0).getWidth();
                    // Centres the single tab by shifting the whole layout. With a width of 1080
                    // and a tab width of 300, setX gets 540 - 150 = 390, using integer halves.
                    tabLayout.setX((parentWidth / 2) - (firstTabWidth / 2));
                }
            });
        }
        // Copied into a local that is never reassigned so the anonymous Runnables can capture it;
        // selectedTabIndex is reassigned and so cannot be captured.
        int tabIndex = selectedTabIndex;
        // getTabAt returns null when no tab exists, for example when the flag is on and no item
        // matches endpointId, so at least one tab is required here. This selection happens before
        // the listener below is added, so it starts no request.
        tabLayout.getTabAt(tabIndex).select();
        // Selects the same tab again two message-queue turns later, after work already queued on
        // the view has run. Because the tab is already the current one, TabLayout reports it as
        // reselected, and onTabReselected does nothing.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.getTabAt(tabIndex).select();
                    }
                });
            }
        });

        // Add listener to tab Light control item
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                ((LightControlViewModel) commandViewModel)
                        .checkPendingRequestForNewImmediateRequest(
                                presentationVM.getIControllable(),
                                presentationVM.getValue());

                // Inside the anonymous class this name refers to the fragment's endpointId field,
                // so a tab switch also changes the id that onValueChanged and updateData use.
                endpointId = tabItems.get(tab.getPosition()).getId();
                boolean isGroup = tabItems.get(tab.getPosition()).isGroup();
                String className = AppEndpoint.class.getName();
                if (isGroup)
                    className = AppGroup.class.getName();

                // presentationVM is initialised first so that getId and getFirstUsage already
                // describe the new light when subscribe reads them.
                presentationVM.initialize(site, endpointId, className);
                commandViewModel.initialize(site, className);
                commandViewModel.subscribe(site, presentationVM.getId(), presentationVM.getFirstUsage(), LightControlFragment.this);

                updateData(tab.getPosition(), presentationVM.getIControllable());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }


    private void updateData(int position, IControllable iControllable) {

        // Position 0 hides the default icon. In full it is then set to INVISIBLE anyway, and a -1
        // position from an empty TabLayout skips this step.
        if (position == 0)
            defaultImageView.setVisibility(View.GONE);

        this.lightControlView.setBackgroundRessource(iControllable.getPicto());
        this.lightControlView.setControlInterfaceListener(this);
        this.lightControlView.setMinMaxValue(iControllable.getMinValue(), iControllable.getMaxValue());
        this.lightControlView.setStep((float) iControllable.getStepValue());

        switch (this.presentation) {
            case full:
                // A value of -1 is passed with false and any other value with true. An error count
                // above MAX_ERRORS_COUNT shows the generic default icon.
                if (iControllable.getValue() == -1)
                    this.lightControlView.setValue(-1.0, false);
                else
                    this.lightControlView.setValue(iControllable.getValue(), true);

                this.defaultImageView.setVisibility(View.INVISIBLE);

                if (iControllable.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                    this.defaultImageView.setVisibility(View.VISIBLE);
                    this.defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
                }
                break;
            case adjust:
                // Type 0 marks an AppEndpoint and type 1 anything else, such as an AppGroup. The
                // same mapping is used in onValueChanged.
                int iControllableType = 1;
                if (iControllable instanceof AppEndpoint)
                    iControllableType = 0;
                String value = this.controlViewModel.getActionValueById(this.endpointId, iControllableType);
                // The stored action value must parse as a double. A null value or non-numeric text
                // throws here.
                double brightnessValue = Double.parseDouble(value);
                this.lightControlView.setValue(brightnessValue, false);
                this.setBrightnessPercentLight(brightnessValue);
                this.defaultImageView.setVisibility(View.GONE);
                break;
        }

        this.lightControlView.invalidate();
    }

    public void setBrightnessPercentLight(double percent) {

        log.debug("[LightControlFragment] setBrightnessPercentLight value = {}", percent);

        // The cast truncates toward zero, so 57.8 shows as 57 and -0.5 becomes 0, which shows as
        // off.
        int percentInt = (int) percent;
        // The first matching case wins: the disconnect text (not in adjust), "--" for a trigger,
        // unknown, waiting, then on for 100, off for 0, the group-unknown text for -1, and
        // otherwise the percent format. Example: a valid 42.0 on a light with no errors ends with
        // the percent format filled with "42".
        if (this.presentation != PresentationControl.adjust && this.presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            this.brightnessLightPercentTv.setText(getString(R.string.EQUIPMENT_DISCONNECT));
        } else if (presentationVM.getIControllable() != null
                && presentationVM.getIControllable().getIsTrigger()) {
            this.brightnessLightPercentTv.setText("--");
        } else if (presentationVM.getIControllable() != null
                && presentationVM.getIControllable().valueIsUnknown()) {

            if (presentationVM.getIControllable() instanceof AppGroup) {
                this.brightnessLightPercentTv.setText(getString(R.string.CONTROL_LIGHT_GROUP_UNKNOWN).toLowerCase());
            } else {
                this.brightnessLightPercentTv.setText(getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase());
            }
        } else if (presentationVM.getIControllable() != null
                && !presentationVM.getIControllable().valueIsValid()) {
            this.brightnessLightPercentTv.setText(getString(R.string.HOME_TILE_WAITING_TEXT));
        } else if (percentInt == 100) {
            this.brightnessLightPercentTv.setText(getString(R.string.LIGHT_CONTROL_ON));
        } else if (percentInt == 0) {
            this.brightnessLightPercentTv.setText(getString(R.string.LIGHT_CONTROL_OFF));
        } else if (percentInt == -1) {
            this.brightnessLightPercentTv.setText(getString(R.string.LIGHT_CONTROL_GROUP_UNKNOWN));
        } else {
            this.brightnessLightPercentTv.setText(String.format(getString(R.string.LIGHT_CONTROL_POURCENT), String.valueOf(percentInt)));
        }
    }

    private void updateScreenFromDataChanged(IControllable iControllable) {

        // Drops pushes for another id, such as ones still arriving for the light that was left
        // when the tab changed.
        if (iControllable == null || iControllable.getId() != this.presentationVM.getId()) {
            return;
        }

        this.presentationVM.setIControllable(iControllable);

        if (iControllable.getIsTrigger()) {
            this.lightControlView.setIsTrigger(true);
        } else {
            this.lightControlView.setIsTrigger(false);
        }

        this.defaultImageView.setVisibility(View.INVISIBLE);

        // Invalid or unknown values draw as -1 with false, the same way a reported -1 is drawn.
        if (iControllable.valueIsValid() && !iControllable.valueIsUnknown()) {
            if (iControllable.getValue() == -1)
                this.lightControlView.setValue(-1.0, false);
            else
                this.lightControlView.setValue(iControllable.getValue(), true);
        } else {
            this.lightControlView.setValue(-1.0, false);
        }

        // Either a non-empty defaults list or an error count above MAX_ERRORS_COUNT makes the
        // default icon visible. Without them it stays INVISIBLE from above.
        if (iControllable.getDefaults() != null && iControllable.getDefaults().size() != 0) {
            this.defaultImageView.setVisibility(View.VISIBLE);
            this.defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
        }

        if (iControllable.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            this.defaultImageView.setVisibility(View.VISIBLE);
            this.defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
        }

        setBrightnessPercentLight(iControllable.getValue());

        this.lightControlView.invalidate();
    }


    @Override
    public List<String> getDefaultsList() {
        ArrayList<String> defaults = new ArrayList<String>();
        // An error count above the limit returns a single "not available" entry and skips the
        // defaults. Otherwise each default code is turned into text through DefaultsUtils, which
        // requires a non-null defaults list.
        if (this.presentationVM.getIControllable().getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            defaults.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
            return defaults;
        }

        String text;
        Iterator<String> iterator = this.presentationVM.getIControllable().getDefaults().iterator();
        while (iterator.hasNext()) {
            text = DefaultsUtils.getTextForLightDefault(getContext(), iterator.next());
            defaults.add(text);
        }
        return defaults;
    }


    @Override
    public void onValueChanged(double newValue) {

        if (presentationVM == null) {
            // No EndPoint selected
            log.error("onValueChanged: Group Tab selected. Temporary do nothing");
            return;
        }
        // Only adjust stores the new value, under endpointId and the type flag, in
        // controlViewModel. Every presentation updates the percent text, and a detached fragment
        // changes nothing.
        if (getActivity() != null) {
            switch (this.presentation) {
                case adjust:
                    int iControllableType = 1;
                    if (this.presentationVM.getIControllable() instanceof AppEndpoint)
                        iControllableType = 0;
                    this.controlViewModel.setActionValue(this.endpointId, iControllableType, String.valueOf(newValue));
                    break;

            }
            setBrightnessPercentLight(newValue);
        } else {
            log.error("onValueChanged: Unexpected Null Activity");
        }
    }

    @Override
    public void sendSetBrightnessValueRequest(double newValue) {
        // full and floating first update the text through onValueChanged and then schedule the
        // brightness request. adjust schedules nothing here.
        switch (this.presentation) {

            case full:
            case floating:
                this.onValueChanged(newValue);
                ((LightControlViewModel) this.commandViewModel).scheduleRequest(this.presentationVM.getIControllable(), newValue);
                break;
        }
    }

    @Override
    public void sendSetTriggerRequest() {
        switch (this.presentation) {
            case full:
            case floating:
                // A trigger is sent as a level of 0.0 (a float literal widened to double), and
                // only in full and floating.
                double levelValue = 0.0f;
                ((LightControlViewModel) this.commandViewModel).scheduleRequest(this.presentationVM.getIControllable(), levelValue);
                break;
        }
    }


    @Override
    public void onDataChange(IControllable iControllable) {

        // Both guards return before any view work. The activity check matters because
        // updateScreenFromDataChanged calls getString and getContext.
        if (iControllable == null) {
            log.error("Unexpected IControllable on OnDataChange");
            return;
        }
        if (getActivity() == null) {
            log.error("Unexpected Null Activity on OnDataChange");
            return;
        }

        log.debug("onDataChange: iControllable value : " + iControllable.getValue());
        updateScreenFromDataChanged(iControllable);
    }
}
