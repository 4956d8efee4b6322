/*
 * Drives the control screen for one shutter or group of shutters. onViewCreated creates a
 * ShutterControlViewModel as commandViewModel, loads the shutter product list and chooses the
 * endpoint class name. It then wires the buttons to view-model requests, runs the base class's
 * onViewCreated and calls updateData for the selected tab. managePresentation picks the full,
 * adjust or floating layout; full and floating build tabs, and selecting a tab re-initializes
 * presentationVM and commandViewModel and subscribes again. While resumed in full or floating mode
 * the fragment is subscribed, and onDataChange passes each new endpoint state to
 * updateScreenFromDataChanged, which refreshes the dial, slat view, projection toggles and status
 * text.
 */
package com.telletor.tydom.app.shutter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.DefaultsUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;
import com.telletor.tydom.app.viewmodel.ICommandListener;
import com.telletor.tydom.app.viewmodel.ShutterControlViewModel;
import com.telletor.tydom.app.viewmodel.ShutterProductsViewModel;
import com.telletor.tydom.app.widgets.BSOBackgroundLevelView;
import com.telletor.tydom.app.widgets.BSOSlatesView;
import com.telletor.tydom.app.widgets.BSOSlopeControl;
import com.telletor.tydom.app.widgets.ShutterControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

/**
 * The dial and slope control report user moves through the two view interfaces, and
 * ICommandListener supplies onDataChange.
 */
public class ShutterControlFragment extends BaseControlFragment implements ShutterControlView.IShutterControlViewInterface, BSOSlopeControl.IBSOControlViewInterface, ICommandListener {

    /**
     * Static, so it is shared by every instance. The three-argument newInstance clears it, and
     * the four-argument overload then sets it to the value it was given.
     */
    private static boolean _ControlOnlyCurrentDevice = false;

    /**
     * View references are looked up in onViewCreated. The BSO slope, slat and switch views are
     * null-checked before they are wired there.
     */
    private ShutterControlView shutterViewControl;
    private TextView positionShutterPercentTv;
    private TabLayout tabLayout;
    private Button stopButton;
    private ToggleButton projectionOnButton;
    private ToggleButton projectionOffButton;
    private View bsoContainer;
    private BSOSlopeControl bsoSlopeControlView;
    private BSOSlatesView bsoSlatesView;
    private ToggleButton bsoSwitchButton;
    private AppCompatImageView activeHomeFav1;
    private AppCompatImageView activeHomeFav2;

    /**
     * Holds 100 minus the last position given to setPositionPercentShutter; for example, position
     * 30 stores 70. The BSO switch and data updates pass it to the slat view.
     */
    private double shutterPosition = 0;
    /**
     * Filled in onViewCreated and read three ways: to pick className, to build the tabs, and to
     * find which tab is selected first.
     */
    private List<ShutterItem> shutterProductsList;

    /**
     * Returns the same fragment as the three-argument overload; the two differ only in the final
     * value of the static flag.
     */
    public static ShutterControlFragment newInstance(PresentationControl presentation, final long endPointId, final boolean isGroup, final boolean setControlOnlyCurrentDevice) {

        // Must be set before the view is built, because setTabLayout reads it when the view is
        // laid out.
        ShutterControlFragment fragment = newInstance(presentation, endPointId, isGroup);
        // Placed after the overload call, because that call sets the flag back to false; in the
        // other order the flag would always end false.
        _ControlOnlyCurrentDevice = setControlOnlyCurrentDevice;

        return fragment;
    }

    /**
     * The presentation, id and group flag go into the fragment's argument Bundle under the keys
     * presentation, id and isGroup, which the framework keeps when it recreates the fragment.
     */
    public static ShutterControlFragment newInstance(PresentationControl presentation, final long endPointId, final boolean isGroup) {

        // Cleared so that a fragment created without the flag shows one tab for every product.
        _ControlOnlyCurrentDevice = false;
        ShutterControlFragment fragment = new ShutterControlFragment();

        Bundle args = new Bundle();
        args.putSerializable("presentation", presentation);
        args.putLong("id", endPointId);
        args.putBoolean("isGroup", isGroup);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.shutter_control_fragment_with_header_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The view model gets this fragment as its listener, so state updates for the subscribed
        // device arrive in onDataChange.
        commandViewModel = new ShutterControlViewModel(getContext(),this);

        ShutterProductsViewModel shutterProductsViewModel= new ShutterProductsViewModel(getActivity(),null);
        // The product list is read once for each view creation; later tab changes index into it or
        // into the tab list built from it.
        shutterProductsList = shutterProductsViewModel.getShutterItemList();

        //a single endpoint by default, a group only if the matching item is a group
        className = AppEndpoint.class.getName();

        // Only the first list item whose id and kind match is looked at. AppGroup is chosen only
        // when that item is a group and the caller also asked for a group; otherwise AppEndpoint
        // stays.
        for (int index = 0; index < shutterProductsList.size(); index++) {
            // Both id and group flag are compared, so a single endpoint and a group with the same
            // id are told apart.
            if (shutterProductsList.get(index).getId() == endpointId && shutterProductsList.get(index).getIsGroup() == isGroup) {
                if (shutterProductsList.get(index).getIsGroup() && isGroup) {
                    className = AppGroup.class.getName();
                }
                break;
            }
        }

        shutterViewControl = (ShutterControlView) view.findViewById(R.id.shutter_control_view);
        positionShutterPercentTv = (TextView) view.findViewById(R.id.shutter_control_top_dynamic_percent_text);
        // Raises the percent text above its sibling views so the control view drawn in the same
        // area does not hide it.
        positionShutterPercentTv.bringToFront();
        tabLayout = (TabLayout) view.findViewById(R.id.shutter_control_tab_layout);
        stopButton = (Button) view.findViewById(R.id.shutter_stop_button);
        projectionOnButton = (ToggleButton) view.findViewById(R.id.shutter_projection_on_control_button);
        projectionOffButton = (ToggleButton) view.findViewById(R.id.shutter_projection_off_control_button);
        bsoContainer = view.findViewById(R.id.shutter_control_bso_container_view);
        bsoSlopeControlView = (BSOSlopeControl) view.findViewById(R.id.shutter_control_slates_bso_control_view);
        bsoSlatesView = (BSOSlatesView) view.findViewById(R.id.shutter_control_slates_bso_graphic_view);
        BSOBackgroundLevelView backgroundLevelView = (BSOBackgroundLevelView) view.findViewById(R.id.shutter_control_bso_background_level_view);
        bsoSwitchButton = (ToggleButton) view.findViewById(R.id.shutter_control_switch_control_view_button);
        activeHomeFav1 = (AppCompatImageView) view.findViewById(R.id.shutter_active_home_fav_1_control_button);
        activeHomeFav2 = (AppCompatImageView) view.findViewById(R.id.shutter_active_home_fav_2_control_button);

        // All BSO wiring depends on the slope control: it is linked to the slat graphic and the
        // background level view, and the slat view is given this fragment.
        if (bsoSlopeControlView != null) {
            if (bsoSlatesView != null) {
                bsoSlopeControlView.setBSOView(bsoSlatesView);
                bsoSlatesView.setParentFragment(this);
            }

            if (backgroundLevelView != null) {
                bsoSlopeControlView.setBackgroundColorView(backgroundLevelView);
            }

            if (bsoSwitchButton != null) {
                // Checked shows the BSO container, with the slats at shutterPosition and the slope
                // read from the current endpoint. Unchecked redraws the percent text and shows the
                // dial again.
                bsoSwitchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bsoSwitchButton.isChecked()) {
                            if (bsoSlatesView != null) {
                                bsoSlatesView.setShutterPosition(shutterPosition);
                            }
                            if (bsoSlopeControlView != null) {
                                // The cast expects an AppEndpoint, and the switch is made visible
                                // only for bso and klineBso AppEndpoints; groups fall back to the
                                // plain shutter type, which hides it.
                                double bsoSlope = ((AppEndpoint) presentationVM.getIControllable()).getSlope();
                                // The slope is truncated to an int, so 45.7 becomes 45.
                                bsoSlopeControlView.setValue((int) bsoSlope);
                            }

                            bsoContainer.setVisibility(View.VISIBLE);
                            shutterViewControl.setVisibility(View.GONE);
                        } else {
                            // The text is rebuilt from the current value because, while the switch
                            // was checked, displayShutterOrientation may have replaced it with
                            // degrees.
                            setPositionPercentShutter(presentationVM.getValue());
                            shutterViewControl.setVisibility(View.VISIBLE);
                            bsoContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        // On sends a slope of 0 and off sends 100. updateScreenFromDataChanged reads a slope of
        // exactly 0 back as on and any other value as off.
        projectionOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShutterControlViewModel) commandViewModel).scheduleRequest(presentationVM.getIControllable(), 0d, AppEndpointUtils.REQUEST_SLOPE);
                // Both toggles are set at once, so the pair acts like radio buttons without
                // waiting for the device state.
                projectionOnButton.setChecked(true);
                projectionOffButton.setChecked(false);
            }
        });
        projectionOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShutterControlViewModel) commandViewModel).scheduleRequest(presentationVM.getIControllable(), 100d, AppEndpointUtils.REQUEST_SLOPE);
                projectionOnButton.setChecked(false);
                projectionOffButton.setChecked(true);

            }
        });

        // The two favorite buttons send the favorit1 and favorit2 shutter commands for the current
        // controllable.
        activeHomeFav1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShutterControlViewModel) commandViewModel).sendFavoriteRequest(presentationVM.getIControllable(), AppShutterEndpointUtils.ShutterCommand.favorit1);
            }
        });

        activeHomeFav2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShutterControlViewModel) commandViewModel).sendFavoriteRequest(presentationVM.getIControllable(), AppShutterEndpointUtils.ShutterCommand.favorit2);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShutterControlViewModel) commandViewModel).sendStopRequest(presentationVM.getIControllable());
            }
        });

        // updateData runs after the base class's onViewCreated and reads presentationVM. TabLayout
        // returns -1 when no tab exists, as in adjust mode, so only a real first tab hides
        // defaultImageView there.
        super.onViewCreated(view, savedInstanceState);
        updateData(tabLayout.getSelectedTabPosition(), presentationVM.getIControllable());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only full and floating screens follow the live device. Adjust mode edits a stored action
        // value through controlViewModel.
        if ((presentation == PresentationControl.full) || (presentation == PresentationControl.floating)) {
            commandViewModel.subscribe(site, presentationVM.getId(), presentationVM.getFirstUsage(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view model is unsubscribed first. It is then given the current controllable and
        // value so it can act on a request that is still pending before the screen goes away.
        if ((presentation == PresentationControl.full) || (presentation == PresentationControl.floating)) {
            commandViewModel.unsubscribe();
            ((ShutterControlViewModel) commandViewModel).checkPendingRequestForNewImmediateRequest(presentationVM.getIControllable(), presentationVM.getValue());
        }
    }

    @Override
    public void managePresentation(View rootView) {

        // Full shows favorites but no header, floating shows neither, and adjust shows the header
        // and restyles the dial with scenario-action theme attributes. Presentations not listed
        // change nothing.
        switch (presentation) {

            case full:
                manageHeader(false);
                manageFavoris(true);

                // Tabs are built only in full and floating modes, so in adjust mode the tab layout
                // holds no tabs.
                setTabLayout(rootView);

                break;
            case adjust:
                manageHeader(true);
                manageFavoris(false);

                TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);
                headerTitle.setText(R.string.CG_DD_USAGE_SHUTTER);
                // Background and text colour come from theme attributes, so the adjust screen
                // follows the active theme.
                shutterViewControl.setBackgroundResource(AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_background));
                positionShutterPercentTv.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_header_text_color)));
                // Stop, favorite, BSO switch, projection and default-indicator views act on the
                // live device, so adjust mode hides them.
                stopButton.setVisibility(View.GONE);
                activeHomeFav1.setVisibility(View.GONE);
                activeHomeFav2.setVisibility(View.GONE);
                bsoSwitchButton.setVisibility(View.GONE);
                projectionOnButton.setVisibility(View.GONE);
                projectionOffButton.setVisibility(View.GONE);
                defaultImageView.setVisibility(View.GONE);

                break;

            case floating:
                manageHeader(false);
                manageFavoris(false);

                setTabLayout(rootView);

                break;

            default:
                break;
        }
    }

    /**
     * Builds the tabs from shutterProductsList, either all of them or only those whose id matches
     * endpointId, and keeps tabItems in the same order. It selects the starting tab directly,
     * selects it again on two later message-queue turns, and only then registers the selection
     * listener.
     */
    private void setTabLayout(View rootView) {
        //add tabLayout
        removeTabLayoutOnSmallScreens(rootView);

        boolean addTab;
        final List<ShutterItem> tabItems = new ArrayList<>();

        for (ShutterItem item : shutterProductsList) {
            long endpointId = item.getId();
            addTab = true;
            if (true == _ControlOnlyCurrentDevice) {
                //if _ControlOnlyCurrentDevice -> display just one tab
                if (endpointId != this.endpointId) {
                    addTab = false;
                }
            }
            if (addTab) {
                tabItems.add(item);
                // Labels are the item's header text in upper case; a null header gives an empty
                // label.
                tabLayout.addTab(tabLayout.newTab().setText(item.getHeaderText() != null ?
                        item.getHeaderText().toUpperCase() : ""
                ));
            }
        }

        // When the flag is set, the single tab sits at position 0, so the default of 0 already
        // points at it.
        int initialSelectedItem = 0;

        //if all products are shown
        //then we select the position according to the shutter list order
        if (!_ControlOnlyCurrentDevice) {
            for (int i = 0; i < shutterProductsList.size(); i++) {
                final long groupEndpointId = shutterProductsList.get(i).getId();

                if (groupEndpointId == this.endpointId) {
                    if (shutterProductsList.get(i).getIsGroup() == isGroup) {
                        initialSelectedItem = i;
                        break;
                    }
                }
            }
        } else {
            // Runs on every global layout pass and shifts the tab layout so its one tab is
            // centred. For example, a layout 1000 wide and a tab 300 wide give x = 500 - 150 =
            // 350, using integer division.
            ViewTreeObserver vto = tabLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int tabLayoutWidth = tabLayout.getWidth();
                    // A TabLayout's first child is the strip holding the tab views, and the
                    // strip's first child is the only tab shown in this mode.
                    int tabViewWidth = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0).getWidth();
                    tabLayout.setX(tabLayoutWidth / 2 - tabViewWidth / 2);
                }
            });
        }

        // The listener is added only after this call, so this first selection does not
        // re-initialize the view models.
        tabLayout.getTabAt(initialSelectedItem).select();

        final int finalTabPosition = initialSelectedItem;

        // The nested posts select the same tab again two message-queue turns later, after pending
        // layout work, so the selection is applied once the tabs have their sizes.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.getTabAt(finalTabPosition)
                                .select();
                    }
                });
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((ShutterControlViewModel) commandViewModel).checkPendingRequestForNewImmediateRequest(presentationVM.getIControllable(), presentationVM.getValue());
                // tab.getPosition() indexes the items that got a tab. The field endpointId is
                // overwritten here and read later by the adjust paths.
                endpointId = tabItems.get(tab.getPosition()).getId();
                // This local hides the isGroup field, which keeps the value from the fragment
                // arguments.
                boolean isGroup = tabItems.get(tab.getPosition()).getIsGroup();
                String endpointClassName = AppEndpoint.class.getName();

                if (isGroup) {
                    endpointClassName = AppGroup.class.getName();
                }

                // Both view models switch to the tab's endpoint and class, then a new subscription
                // starts for the new id so its updates reach onDataChange.
                presentationVM.initialize(site, endpointId, endpointClassName);
                commandViewModel.initialize(site, endpointClassName);
                commandViewModel.subscribe(site, presentationVM.getId(), presentationVM.getFirstUsage(), ShutterControlFragment.this);

                // The tab position is passed so that choosing the first tab hides the default
                // indicator.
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

    /**
     * Order of work: set which controls are visible for the shutter type, then the dial
     * background, range and step, and finally the value for the current presentation. Full mode
     * reads the live value, and adjust mode reads the stored action value.
     */
    private void updateData(final long tabPosition, IControllable endpoint) {

        showOrHideSpecificShutterTypeControls(endpoint);

        // Only the first tab hides the indicator; other tabs keep whatever state it had.
        if (tabPosition == 0) {
            defaultImageView.setVisibility(View.GONE);
        }

        boolean kline = false;

        if (endpoint != null) {
            if (endpoint instanceof AppEndpoint) {
                AppShutterEndpointUtils.ShutterType shutterTypeSettings = AppShutterEndpointUtils.ShutterType.shutter;
                AppShutterEndpointUtils.ShutterType shutterType = ((AppEndpoint) endpoint).getShutterType();
                // For example, a klineBso endpoint counts as kline only when the theme attribute
                // kline_activeHome_active is true, while klineActiveHome always counts. Groups are
                // never kline here.
                kline = (shutterType == AppShutterEndpointUtils.ShutterType.klineBso && AppUtils.getAttrBool(getContext(), R.attr.kline_activeHome_active))
                        || shutterType == AppShutterEndpointUtils.ShutterType.klineActiveHome;
            }
        }

        // The background is set first with the swing flag false; full mode sets it again with the
        // endpoint's real swing flag.
        shutterViewControl.setBackgroundRessource(endpoint.getPicto(), endpoint.getLastUsage().name(), false, kline);
        shutterViewControl.setControlInterfaceListener(this);

        //sets the min and max value
        shutterViewControl.setMinMaxValue(endpoint.getMinValue(), endpoint.getMaxValue());
        shutterViewControl.setStep((int) endpoint.getStepValue());

        switch (presentation) {
            case full:

                // A value of -1 is passed with false and any other value with true.
                if (endpoint.getValue() == -1) {
                    shutterViewControl.setValue(-1, false);
                } else {
                    shutterViewControl.setValue(endpoint.getValue(), true);
                }

                if (endpoint instanceof AppEndpoint) {
                    shutterViewControl.setBackgroundRessource(endpoint.getPicto(), endpoint.getLastUsage().name(), ((AppEndpoint) endpoint).getIsSwingShutter(), kline);
                } else {
                    shutterViewControl.setBackgroundRessource(endpoint.getPicto(), endpoint.getLastUsage().name(), false, kline);
                }

                // The favorite toggle is a base-class view and reflects the endpoint's stored
                // favorite flag.
                favoriteToggle.setChecked(endpoint.getFavorite());
                shutterViewControl.setControlInterfaceListener(this);

                if (bsoSlopeControlView != null) {
                    bsoSlopeControlView.setControlInterfaceListener(this);
                }

                // More errors than AppUtils.MAX_ERRORS_COUNT show the generic default pictogram
                // over the dial.
                if (endpoint.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                    defaultImageView.setVisibility(View.VISIBLE);
                    defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
                }

                break;

            case adjust:

                // The stored action keeps a single endpoint's value at index 0 and a group's at
                // index 1, matching what onValueChanged writes. The stored string must parse as a
                // number.
                int index = endpoint instanceof AppEndpoint ? 0 : 1;
                double shutterValue = Double.parseDouble(controlViewModel.getActionValueById(endpointId, index));
                shutterViewControl.setValue(shutterValue, false);
                setPositionPercentShutter(shutterValue);
                activeHomeFav1.setVisibility(View.GONE);
                activeHomeFav2.setVisibility(View.GONE);

                defaultImageView.setVisibility(View.GONE);
                bsoSwitchButton.setVisibility(View.GONE);
                projectionOnButton.setVisibility(View.GONE);
                projectionOffButton.setVisibility(View.GONE);

                break;

            default:
                break;
        }

        shutterViewControl.invalidate();
    }

    /**
     * Sets which controls are visible for the endpoint's shutter type. A null or non-AppEndpoint
     * is handled as a plain shutter. The branches are checked in order: klineBso with the theme
     * attribute, bso, projection, klineActiveHome or klineShutter with the attribute, and
     * otherwise the plain dial. So a klineBso without the attribute gets the plain layout.
     */
    private void showOrHideSpecificShutterTypeControls(IControllable endpoint) {

        AppShutterEndpointUtils.ShutterType shutterType = AppShutterEndpointUtils.ShutterType.shutter;
        if (endpoint != null) {
            if (endpoint instanceof AppEndpoint) {
                shutterType = ((AppEndpoint) endpoint).getShutterType();
            }
        }

        if (shutterType == AppShutterEndpointUtils.ShutterType.klineBso && AppUtils.getAttrBool(getContext(), R.attr.kline_activeHome_active)) {
            projectionOnButton.setVisibility(View.GONE);
            projectionOffButton.setVisibility(View.GONE);
            bsoSwitchButton.setVisibility(View.VISIBLE);
            EndpointViewModel epm = new EndpointViewModel();
            epm.initialize(getContext(), endpoint.getId());
            // The slope control's maximum is 180 or 90, depending on whether the endpoint view
            // model reports a 180-degree slope.
            bsoSlopeControlView.setMaxVal(epm.isSlope180() ? 180 : 90);

            // The view is restored from the switch state, so after a tab change the user's choice
            // between dial and slat view stays.
            if (bsoSwitchButton.isChecked()) {
                bsoContainer.setVisibility(View.VISIBLE);
                shutterViewControl.setVisibility(View.GONE);
            } else {
                shutterViewControl.setVisibility(View.VISIBLE);
                bsoContainer.setVisibility(View.GONE);
            }

            activeHomeFav1.setVisibility(View.VISIBLE);
            activeHomeFav2.setVisibility(View.VISIBLE);
        } else if (shutterType == AppShutterEndpointUtils.ShutterType.bso) {
            projectionOnButton.setVisibility(View.GONE);
            projectionOffButton.setVisibility(View.GONE);
            bsoSwitchButton.setVisibility(View.VISIBLE);
            EndpointViewModel epm = new EndpointViewModel();
            epm.initialize(getContext(), endpoint.getId());
            bsoSlopeControlView.setMaxVal(epm.isSlope180() ? 180 : 90);

            if (bsoSwitchButton.isChecked()) {
                bsoContainer.setVisibility(View.VISIBLE);
                shutterViewControl.setVisibility(View.GONE);
            } else {
                shutterViewControl.setVisibility(View.VISIBLE);
                bsoContainer.setVisibility(View.GONE);
            }

            activeHomeFav1.setVisibility(View.GONE);
            activeHomeFav2.setVisibility(View.GONE);
        } else if (shutterType == AppShutterEndpointUtils.ShutterType.projection) {
            // Projection shutters keep the dial and add the on/off slope toggles instead of the
            // slat view.
            shutterViewControl.setVisibility(View.VISIBLE);

            bsoSwitchButton.setVisibility(View.GONE);
            bsoContainer.setVisibility(View.GONE);
            projectionOnButton.setVisibility(View.VISIBLE);
            projectionOffButton.setVisibility(View.VISIBLE);

            activeHomeFav1.setVisibility(View.GONE);
            activeHomeFav2.setVisibility(View.GONE);
            return;
        } else if ((shutterType == AppShutterEndpointUtils.ShutterType.klineActiveHome || shutterType == AppShutterEndpointUtils.ShutterType.klineShutter) && AppUtils.getAttrBool(getContext(), R.attr.kline_activeHome_active)) {
            shutterViewControl.setVisibility(View.VISIBLE);

            bsoSwitchButton.setVisibility(View.GONE);
            bsoContainer.setVisibility(View.GONE);
            projectionOnButton.setVisibility(View.GONE);
            projectionOffButton.setVisibility(View.GONE);

            activeHomeFav1.setVisibility(View.VISIBLE);
            activeHomeFav2.setVisibility(View.VISIBLE);
        } else {
            bsoSwitchButton.setVisibility(View.GONE);
            shutterViewControl.setVisibility(View.VISIBLE);
            bsoContainer.setVisibility(View.GONE);
            projectionOnButton.setVisibility(View.GONE);
            projectionOffButton.setVisibility(View.GONE);

            activeHomeFav1.setVisibility(View.GONE);
            activeHomeFav2.setVisibility(View.GONE);
        }
    }


    /**********************************************************************************************
     * SetShutterPosition from server orientation value
     * @param position : shutter position
     *********************************************************************************************/
    public void setPositionPercentShutter(double position) {
        // Set before the context check, so it changes even when the fragment is detached; -1 gives
        // 101.
        shutterPosition = (100 - position);
        /**inverted position, as used by the slates view**/

        if (getContext() != null) {
            // The text follows a priority order: disconnected (not in adjust mode and too many
            // errors), then unknown, with separate group and single wording in lower case, then
            // waiting when the value is invalid, and finally the numeric position.
            if (presentation != PresentationControl.adjust && presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                positionShutterPercentTv.setText(getString(R.string.EQUIPMENT_DISCONNECT));
            } else if (presentationVM.getIControllable() != null && presentationVM.getIControllable().valueIsUnknown()) {
                if (presentationVM.getIControllable() instanceof AppGroup) {
                    positionShutterPercentTv.setText(getString(R.string.CONTROL_SHUTTER_GROUP_UNKNOWN).toLowerCase());
                } else {
                    positionShutterPercentTv.setText(getString(R.string.SHUTTER_CONTROL_UNKNOWN).toLowerCase());
                }
            } else if (presentationVM.getIControllable() != null && !presentationVM.getIControllable().valueIsValid()) {
                positionShutterPercentTv.setText(getString(R.string.HOME_TILE_WAITING_TEXT));
            } else {
                double percent = position;
                // The value is truncated, so 99.9 counts as 99.
                int percentInt = (int) percent;
                if (percentInt == 100) {
                    positionShutterPercentTv.setText(getString(R.string.SHUTTER_CONTROL_OPEN));
                } else if (percentInt == 0) {
                    positionShutterPercentTv.setText(getString(R.string.SHUTTER_CONTROL_CLOSE));
                } else if (percentInt == -1) {
                    positionShutterPercentTv.setText(getString(R.string.SHUTTER_CONTROL_GROUP_UNKNOWN));
                } else {
                    // The displayed figure is inverted; for example, 30.7 truncates to 30 and is
                    // shown as 70.
                    positionShutterPercentTv.setText(String.format(getString(R.string.SHUTTER_CONTROL_POURCENT), String.valueOf(100 - percentInt)));
                }
            }
        }
    }

    /**
     * Ignores updates whose id differs from presentationVM's. Otherwise it stores the endpoint and
     * redraws the screen from it.
     */
    private void updateScreenFromDataChanged(IControllable endpoint) {

        if (endpoint != null && endpoint.getId() == presentationVM.getId()) {
            presentationVM.setIControllable(endpoint);

            // The indicator is cleared first, then defaults, intrusion and errors set it in turn,
            // so a later one replaces an earlier one: errors over intrusion, and intrusion over
            // defaults.
            defaultImageView.setVisibility(View.INVISIBLE);
            if (endpoint.getDefaults() != null && endpoint.getDefaults().size() != 0) {
                defaultImageView.setVisibility(View.VISIBLE);
                defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
            }

            if (endpoint instanceof AppEndpoint) {
                if (((AppEndpoint) endpoint).getIntrusion()) {
                    defaultImageView.setVisibility(View.VISIBLE);
                    defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_intru));
                }
            }
            if (endpoint.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                defaultImageView.setVisibility(View.VISIBLE);
                defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
            }

            // Invalid, unknown and -1 values all reset the dial to -1, and
            // setPositionPercentShutter picks the wording from the endpoint's state.
            if (!endpoint.valueIsValid() || endpoint.valueIsUnknown()) {
                shutterViewControl.setValue(-1, false);
                setPositionPercentShutter(-1);
            } else if (endpoint.getValue() == -1) {
                shutterViewControl.setValue(-1, false);
                setPositionPercentShutter(-1);
            } else {
                shutterViewControl.setValue(endpoint.getValue(), true);
                setPositionPercentShutter(endpoint.getValue());
            }

            AppShutterEndpointUtils.ShutterType shutterType = AppShutterEndpointUtils.ShutterType.shutter;
            if (endpoint != null) {
                if (endpoint instanceof AppEndpoint) {
                    shutterType = ((AppEndpoint) endpoint).getShutterType();
                }
            }

            // Only the plain bso type refreshes the slope and the choice between dial and slat
            // view here.
            if (shutterType == AppShutterEndpointUtils.ShutterType.bso) {
                if (bsoSlopeControlView != null && endpoint instanceof AppEndpoint) {
                    AppEndpoint ep = (AppEndpoint) endpoint;
                    if (AppShutterEndpointUtils.ShutterType.bso == ep.getShutterType()) {
                        double bsoSlope = ep.getSlope();
                        bsoSlopeControlView.setValue((int) bsoSlope);
                    }
                }
                if (bsoSwitchButton.isChecked() && endpoint instanceof AppEndpoint) {
                    if (bsoSlatesView != null) {
                        bsoSlatesView.setShutterPosition(shutterPosition);
                    }
                    if (bsoSlopeControlView != null) {
                        double bsoSlope = ((AppEndpoint) endpoint).getSlope();
                        bsoSlopeControlView.setValue((int) bsoSlope);
                    }

                    bsoContainer.setVisibility(View.VISIBLE);
                    shutterViewControl.setVisibility(View.GONE);
                } else {
                    // Redraws the text when the dial is shown, because an earlier orientation
                    // readout may have replaced it.
                    setPositionPercentShutter(endpoint.getValue());
                    shutterViewControl.setVisibility(View.VISIBLE);
                    bsoContainer.setVisibility(View.GONE);
                }
            } else if (shutterType == AppShutterEndpointUtils.ShutterType.projection && endpoint instanceof AppEndpoint) {
                // A slope of exactly 0 checks the on toggle, matching the 0 that the on button
                // sends.
                if (((AppEndpoint) endpoint).getSlope() == 0d) {
                    projectionOnButton.setChecked(true);
                    projectionOffButton.setChecked(false);
                } else {
                    projectionOnButton.setChecked(false);
                    projectionOffButton.setChecked(true);
                }
            }

            shutterViewControl.invalidate();
        }
    }

    /**
     * Writes only while the BSO switch is checked, so orientation never overwrites the position
     * text on the dial view. It uses the same priority order as setPositionPercentShutter and then
     * shows the value in degrees; for example, 45 becomes 45°.
     */
    public void displayShutterOrientation(int orientation) {
        if (bsoSwitchButton.isChecked()) {
            if (presentation != PresentationControl.adjust && presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                positionShutterPercentTv.setText(getString(R.string.EQUIPMENT_DISCONNECT));
            } else if (presentationVM.getIControllable() != null && presentationVM.getIControllable().valueIsUnknown()) {
                positionShutterPercentTv.setText(getString(R.string.CONTROL_LIGHT_UNKNOWN));
            } else if (presentationVM.getIControllable() != null && !presentationVM.getIControllable().valueIsValid()) {
                positionShutterPercentTv.setText(getString(R.string.HOME_TILE_WAITING_TEXT));
            } else {
                positionShutterPercentTv.setText(orientation + "°");
            }
        }
    }

    /**
     * initiation list of defaults
     *
     * @return: defaultsList (String)
     */
    @Override
    public List<String> getDefaultsList() {
        // When errors exceed the limit, the list holds only the unavailable message and the
        // default codes are skipped.
        List<String> defaultsList = new ArrayList<>();

        if(presentationVM.getIControllable().getErrors() > AppUtils.MAX_ERRORS_COUNT){
            defaultsList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
            return defaultsList;
        }

        for (String defaultType : presentationVM.getIControllable().getDefaults()) {
            // Each default code on the controllable is turned into display text by DefaultsUtils.
            defaultsList.add(DefaultsUtils.getTextForShutterDefault(getContext(), defaultType));
        }

        // An intrusion message is inserted at index 0, so it comes before the other defaults.
        if (presentationVM.getIControllable() instanceof AppEndpoint) {
            if (((AppEndpoint) presentationVM.getIControllable()).getIntrusion())
                defaultsList.add(0, getString(R.string.SHUTTER_INFO_INTRUSION));
        }

        return defaultsList;
    }

    @Override
    public void onValueChanged(double value) {
        // Returning early leaves both the stored action and the text unchanged.
        if (presentationVM == null) {
            log.error("onValueChanged: Group Tab selected. Temporary do nothing");

            return;
        }

        if (getActivity() != null) {
            switch (presentation) {
                case adjust:
                    // In adjust mode the value is stored as text under index 0 for a single
                    // endpoint and 1 for a group, the same slots updateData reads back.
                    int index = ((presentationVM.getIControllable() instanceof AppEndpoint) ? 0 : 1);
                    controlViewModel.setActionValue(endpointId, index, String.valueOf(value));
                    break;

                default:
                    break;
            }

            // The position text is updated in every presentation, but only while the fragment is
            // attached to an activity.
            setPositionPercentShutter(value);
        } else {
            log.error("onValueChanged: Unexpected Null Activity");
            log.debug("[Debugging Observer - ShutterControlFragment] onValueChanged: Unexpected Null Activity");
        }
    }

    @Override
    public void sendPositionValueRequest(double value) {
        // In full and floating modes the text is updated at once, then a position request is
        // scheduled through the view model. Adjust mode sends nothing; its values are stored
        // through onValueChanged.
        switch (presentation) {
            case full:
            case floating:
                onValueChanged(value); //to display instantaneous changes on UI
                ((ShutterControlViewModel) commandViewModel).scheduleRequest(presentationVM.getIControllable(), value, AppEndpointUtils.REQUEST_POSITION);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSlopeValueChanged(double slope) {
        if (presentationVM == null) {
            log.error("onSlopeValueChanged: Group Tab selected. Temporary do nothing");

            return;
        }
    }

    @Override
    public void sendSlopeValueRequest(double slope) {
        // Slope requests are scheduled only for the live device in full and floating modes; other
        // presentations ignore them.
        switch (presentation) {
            case full:
            case floating:
                ((ShutterControlViewModel) commandViewModel).scheduleRequest(presentationVM.getIControllable(), slope, AppEndpointUtils.REQUEST_SLOPE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDataChange(IControllable ep) {
        // Updates with a null endpoint, or that arrive after the fragment left its activity, are
        // logged and dropped, because the screen update reads resources through the context.
        if (ep == null) {
            log.error("Unexpected IControllable on OnDataChange");
            return;
        }

        if (getActivity() == null) {
            log.error("Unexpected Null Activity on OnDataChange");
            return;
        }

        updateScreenFromDataChanged(ep);
    }
}
