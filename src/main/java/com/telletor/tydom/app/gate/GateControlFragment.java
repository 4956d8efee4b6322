/*
 * Shows and drives one gate's opening level, with a tab row for switching between the gate
 * products listed by GateProductsViewModel. onViewCreated builds the view models and finds the
 * views, after which updateData and updateScreenFromDataChanged push the controllable's state into
 * GateControlView and setLevelGate writes the matching text. The control view works in the
 * complement of the device value (view = 100 - device), so moves reported back through the control
 * view callbacks are turned back before they are stored or scheduled. In full and floating modes
 * the fragment subscribes for device updates on resume and unsubscribes on pause, while adjust
 * mode reads and writes a stored action value through controlViewModel. Selecting a tab changes
 * endpointId and resubscribes the gate view model to that device.
 */
package com.telletor.tydom.app.gate;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.DefaultsUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.viewmodel.GateControlViewModel;
import com.telletor.tydom.app.viewmodel.GateProductsViewModel;
import com.telletor.tydom.app.viewmodel.ICommandListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.GateControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GateControlFragment  extends BaseControlFragment implements GateControlView.IControlViewInterface,
        ICommandListener,
        IRequestListener {

    /**
     * Static, so one value is shared by every instance. onViewCreated sets it from the arguments
     * bundle, where only the three-argument newInstance stores it.
     */
    private static boolean _ControlOnlyCurrentDevice = false;


    private Logger log = LoggerFactory.getLogger(GateControlFragment.class);
    private TabLayout _tabLayout = null;
    private GateControlView _viewControl = null;
    private TextView _positionGatePercentTv = null;
    private Dialog _addFavorisDialog = null;
    private Dialog _removeFavorisDialog = null;
    private Site _site;
    /**
     * Filled once in onViewCreated; tab positions index into this list and each entry's getId() is
     * compared with endpointId.
     */
    private List<GateItem> _gateProductsList;
    private GateControlViewModel _gateControlViewModel;
    /**
     * Stays false until the first tab change calls changeCurrentEndpoint; only after that do
     * onResume and onPause also subscribe and unsubscribe _gateControlViewModel.
     */
    private boolean _gateControlSubscribed = false;

    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;

    /**
     * The flag is stored in the arguments bundle. It takes effect when setTablayout later
     * reads it.
     */
    public static GateControlFragment newInstance(PresentationControl presentation, long id, boolean ControlOnlyCurrentDevice) {
        // Built through the two-argument overload first, so getArguments() already returns a
        // bundle and the flag can be added to it.
        GateControlFragment fragment = newInstance(presentation, id);
        fragment.getArguments().putBoolean("controlOnlyCurrentDevice", ControlOnlyCurrentDevice);
        return fragment;
    }

    public static GateControlFragment newInstance(PresentationControl presentation, long id) {

        GateControlFragment fragment = new GateControlFragment();

        // Holds the presentation mode and endpoint id; the three-argument overload adds its flag
        // to this same bundle.
        Bundle args = new Bundle();
        args.putSerializable("presentation", presentation);
        args.putLong("id", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gate_control_fragment_with_header_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        className = AppEndpoint.class.getName();
        // commandViewModel and _gateControlViewModel are separate GateControlViewModel instances:
        // the first is subscribed in onResume against the base fragment's site, the second against
        // _site and the endpoint chosen by tab.
        commandViewModel = new GateControlViewModel(getContext(), this);

        // The selected site is read only here, so _site keeps this value for the life of the view.
        _site = new SiteManager(getContext().getContentResolver()).getSelectedSite().site();

        // The list is taken once; both tab building and tab selection depend on its order.
        GateProductsViewModel gateVM = new GateProductsViewModel(getActivity(), null);
        _gateProductsList = gateVM.getGateItemList();
        _gateControlViewModel = new GateControlViewModel(getActivity(), this);
        _gateControlViewModel.initialize(_site, className);

        _viewControl = view.findViewById(R.id.gate_control_view);
        _positionGatePercentTv = view.findViewById(R.id.gate_control_top_dynamic_percent_text);
        _positionGatePercentTv.bringToFront();

        _tabLayout = view.findViewById(R.id.gate_control_tab_layout);
        // Read here so setTablayout sees the value given to the three-argument newInstance; when
        // none was stored it becomes false, replacing whatever an earlier instance left in the
        // static field.
        _ControlOnlyCurrentDevice = getArguments() != null && getArguments().getBoolean("controlOnlyCurrentDevice", false);

        /** call the common part of base fragment */
        super.onViewCreated(view, savedInstanceState);

        // Draws the starting state of the control from presentationVM's controllable once the base
        // setup call has returned.
        updateData(_tabLayout.getSelectedTabPosition(), presentationVM.getIControllable());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only full and floating modes subscribe for live updates; adjust mode works on a stored
        // action value instead.
        switch (presentation) {
            case full:
            case floating:
                commandViewModel.subscribe(site, presentationVM.getId(), presentationVM.getFirstUsage(),this);
                if (_gateControlSubscribed)
                    _gateControlViewModel.subscribe(_site, this.endpointId, presentationVM.getFirstUsage(), this);
                break;
            case adjust:
            default:
                break;
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        switch (presentation) {
            case full:
            case floating:
                // Both view models are unsubscribed, then the pending-request check gets the
                // controllable and the value it held when the fragment paused.
                commandViewModel.unsubscribe();
                if (_gateControlSubscribed)
                    _gateControlViewModel.unsubscribe();

                // Checks if a pending request exists for the current device
                _gateControlViewModel.checkPendingRequestForNewImmediateRequest(presentationVM.getIControllable(), presentationVM.getValue());
                break;
            case adjust:
            default:
                break;
        }
    }

    @Override
    public void managePresentation(View view) {
        // full shows the favourite toggle and tabs, floating only tabs, adjust neither; adjust
        // also sets its own title, recolours the control and text, and hides the default image.
        switch (presentation) {
            case full:
                manageHeader(false);
                manageFavoris(true);
                setTablayout(view);
                break;

            case adjust:
                manageHeader(true);
                manageFavoris(false);

                ((TextView) view.findViewById(R.id.header_title)).setText(R.string.CG_DD_USAGE_GATE);
                _viewControl.setBackgroundResource(AppUtils.getAttrResource(getContext(),
                        R.attr.settings_scenario_action_background));
                _positionGatePercentTv.setTextColor(ContextCompat.getColor(getContext(),
                        AppUtils.getAttrResource(getContext(),
                                R.attr.settings_scenario_action_header_text_color)));
                defaultImageView.setVisibility(View.GONE);
                break;

            case floating:
                manageHeader(false);
                manageFavoris(false);
                setTablayout(view);
                break;
        }
    }

    @Override
    public List<String> getDefaultsList() {
        List<String> defaultsList = new ArrayList<>();
        // A device over the error limit yields one "equipment not available" entry instead of its
        // defaults; otherwise each default code becomes its gate text, so an empty defaults list
        // gives an empty result.
        if (presentationVM.getIControllable().getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            defaultsList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
        } else {
            for (String defaultItem :presentationVM.getIControllable().getDefaults()){
                defaultsList.add(DefaultsUtils.getTextForGateDefault(getContext(), defaultItem));
            }
        }
        return defaultsList;
    }

    private void updateData(long position, IControllable iControllable) {
        boolean hasTrigger = false;

        // Init background resource from the controllable picto
        _viewControl.setBackgroundRessource(iControllable.getPicto());

        _viewControl.setControlInterfaceListener(this);

        _viewControl.setMinMaxValue(iControllable.getMinValue(), iControllable.getMaxValue());

        // The cast truncates the step: a step of 2.5 becomes 2.
        int scaleValue = (int) iControllable.getStepValue();
        _viewControl.setStep(scaleValue);

        switch (presentation) {
            case full:
            case floating:
                hasTrigger = iControllable.getIsTrigger();
                if (hasTrigger) {
                    _viewControl.setIsTrigger(true);
                    // A trigger gate has no position, so the control is drawn at 0.
                    _viewControl.setValue(0, true);
                } else {
                    _viewControl.setIsTrigger(false);
                    // The view shows the complement of the device value, so a device value of 30
                    // draws the control at 70; an invalid or unknown value is passed as -1 with
                    // the flag false.
                    if (iControllable.valueIsValid() && !iControllable.valueIsUnknown())
                        _viewControl.setValue(100 - iControllable.getValue(), true);
                    else
                        _viewControl.setValue(-1, false);

                }

                favoriteToggle.setChecked(iControllable.getFavorite());

                // register callback
                _viewControl.setControlInterfaceListener(this);

                break;

            case adjust:
                // favor is 0 for an AppEndpoint and 1 otherwise, and is passed with the endpoint
                // id to look up the stored action value.
                int favor = 1;
                if (iControllable instanceof AppEndpoint)
                    favor = 0;
                // The stored action is a string in device terms, so it is parsed and complemented
                // like a live value: a stored "25" puts the control and the text at 75. A null or
                // non-numeric string makes Double.parseDouble throw.
                double levelGate = Double.parseDouble(this.controlViewModel.getActionValueById(endpointId, favor));
                _viewControl.setValue(100 - levelGate, false);
                setLevelGate(100 - levelGate);
                break;
        }

        _viewControl.invalidate();
    }

    /**
     * Correspond toute les possibilités du pourcentage d'ouverture/fermeture de la porte du garage
     */
    public void setLevelGate(double value) {
        switch (presentation) {
            case full:
            case floating:
                // Skipped while detached, since getString needs an attached fragment.
                if (getContext() != null) {

                    // Checks run in priority order: error count over the limit, then trigger,
                    // unknown value, invalid value, and only then the numeric text; a trigger gate
                    // over the error limit therefore shows the disconnect text.
                    if(presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT ) {
                        _positionGatePercentTv.setText(getString(R.string.EQUIPMENT_DISCONNECT));
                    } else if (presentationVM.getIControllable().getIsTrigger())
                        _positionGatePercentTv.setText("--");
                    else if (null != presentationVM.getIControllable()
                            && presentationVM.getIControllable().valueIsUnknown())
                        _positionGatePercentTv.setText(getString(R.string.SHUTTER_CONTROL_UNKNOWN).toLowerCase());
                    else if (null != presentationVM.getIControllable()
                            && !presentationVM.getIControllable().valueIsValid())
                        _positionGatePercentTv.setText(getString(R.string.HOME_TILE_WAITING_TEXT));
                    else {
                        // value is in view terms; the cast truncates, so exactly 100 shows the
                        // closed text, exactly 0 the open text, and 99.7 becomes 99 and shows as a
                        // percentage.
                        int temp = (int) value;
                        if (temp == 100)
                            _positionGatePercentTv.setText(getString(R.string.SHUTTER_CONTROL_CLOSE));
                        else if (temp == 0)
                            _positionGatePercentTv.setText(getString(R.string.SHUTTER_CONTROL_OPEN));
                        else
                            _positionGatePercentTv.setText(String.format(getString(R.string.SHUTTER_CONTROL_POURCENT),
                                    String.valueOf(temp)));
                    }
                }
                break;

            case adjust:
                // Adjust mode shows the stored action value, so only the trigger case is checked
                // before the numeric text.
                if (presentationVM.getIControllable().getIsTrigger())
                    _positionGatePercentTv.setText("--");
                else {
                    int temp = (int) value;
                    if (temp == 100)
                        _positionGatePercentTv.setText(getString(R.string.SHUTTER_CONTROL_CLOSE));
                    else if (temp == 0)
                        _positionGatePercentTv.setText(getString(R.string.SHUTTER_CONTROL_OPEN));
                    else
                        _positionGatePercentTv.setText(String.format(getString(R.string.SHUTTER_CONTROL_POURCENT),
                                String.valueOf(temp)));
                }
                break;

        }
    }

    public void setFavorite(boolean active) {
        favoriteToggle.setChecked(active);
    }

    /**
     * Définit le composant TabLayout avec la liste des tabItems
     */
    private void setTablayout(View view) {

        // The small-screen guideline changes are applied before any tab is added.
        removeTabLayoutOnSmallScreens(view);

        for (GateItem gItem : _gateProductsList) {
            long endpointTab = gItem.getId();
            // With the flag set, only the entry whose id equals endpointId gets a tab.
            if ((true == _ControlOnlyCurrentDevice) && (endpointTab != endpointId)) {
                continue;
            }
            // A null header gives an empty tab label.
            _tabLayout.addTab(_tabLayout.newTab().setText((gItem.getHeaderText() != null) ? gItem.getHeaderText().toUpperCase() : ""));
        }

        int currentPagePosition;
        // Without the flag every entry has a tab, so the list index of endpointId is also its tab
        // position; an id missing from the list falls back to the first tab.
        if (false == _ControlOnlyCurrentDevice) {
            currentPagePosition = 0;
            for (int iter = 0; iter < _gateProductsList.size(); iter++) {
                boolean endpointTab = (_gateProductsList.get(iter).getId() == endpointId);
                if (endpointTab) {
                    currentPagePosition = iter;
                    break;
                }
            }
        } else {
            currentPagePosition = 0;
            // With a single tab the row is shifted so that tab sits in the middle: for a row 1080
            // px wide and a first tab 300 px wide, setX gets 540 - 150 = 390. The listener is
            // never removed, so the shift is recomputed on every layout pass.
            _tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int widthOfTabs = _tabLayout.getWidth();
                    int widthOfFirstTab = ((ViewGroup) _tabLayout.getChildAt(0)).getChildAt(0).getWidth();
                    _tabLayout.setX(widthOfTabs / 2 - widthOfFirstTab / 2);
                }
            });

        }

        // The tab is selected now and again after two posted turns of the main thread's queue, so
        // the choice is applied after work queued behind this call.
        final TabLayout.Tab tabAt = _tabLayout.getTabAt(currentPagePosition);
        tabAt.select();
        final int finalTabPosition = currentPagePosition;
        _tabLayout.post(new Runnable() {
            @Override
            public void run() {
                _tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        _tabLayout.getTabAt(finalTabPosition).select();
                    }
                });
            }
        });

        // The listener is added after the first select(), so that call doesn't reach
        // onTabSelected.
        _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Checks if a pending request exists for the previous device
                _gateControlViewModel.checkPendingRequestForNewImmediateRequest(presentationVM.getIControllable(), presentationVM.getValue());

                // The pending-request check above runs before endpointId changes, so it still sees
                // the previous device. changeCurrentEndpoint must run before updateData, because
                // it re-initialises presentationVM for the new endpoint whose controllable
                // updateData reads.
                endpointId = _gateProductsList.get(tab.getPosition()).getId();
                changeCurrentEndpoint();
                updateData(tab.getPosition(), presentationVM.getIControllable());
                updateScreenFromDataChanged(presentationVM.getIControllable());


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
     * Points presentationVM and _gateControlViewModel at the current endpointId. Unsubscribing
     * before re-initialising stops updates for the previous device, and setting the flag last
     * makes onResume and onPause manage this subscription from then on.
     */
    private void changeCurrentEndpoint() {
        presentationVM.initialize(this._site, this.endpointId, this.className);

        _gateControlViewModel.unsubscribe();
        _gateControlViewModel.initialize(this._site, this.className);
        _gateControlViewModel.subscribe(_site, this.endpointId, presentationVM.getFirstUsage(),this);
        _gateControlSubscribed = true;
    }

    /**
     * La fonction a pour but de supprimer le TabLayout des écrans pour le rendre invisible
     */
    @Override
    protected void removeTabLayoutOnSmallScreens(View view) {
        // A display height below 1000 pixels collapses the tab bar guideline to 0 and moves the
        // top and bottom guidelines to 5% and 75%; taller screens keep the inflated layout.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if (size.y < 1000) {
            Guideline topTabBarGuideline = view.findViewById(R.id.top_tab_bar_guideline);
            Guideline topGuideline = view.findViewById(R.id.top_guideline);
            Guideline bottomGuideline = view.findViewById(R.id.bottom_guideline);

            //tab bar
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topTabBarGuideline.getLayoutParams();
            lp.guidePercent = 0;
            topTabBarGuideline.setLayoutParams(lp);

            //top
            lp = (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();
            lp.guidePercent = 0.05f;
            topGuideline.setLayoutParams(lp);

            //bottom
            lp = (ConstraintLayout.LayoutParams) bottomGuideline.getLayoutParams();
            lp.guidePercent = 0.75f;
            bottomGuideline.setLayoutParams(lp);


            // The guidelines belong to views that may already be laid out, so a new layout pass
            // and a redraw are requested.
            view.requestLayout();
            view.invalidate();
        }
    }

    private void updateScreenFromDataChanged(IControllable iControllable) {
        // Updates whose id differs from presentationVM's current device are ignored; a matching
        // one replaces the stored controllable before the control is redrawn.
        if ((null != iControllable) && (iControllable.getId() == presentationVM.getId())) {
            presentationVM.setIControllable(iControllable);
            log.debug("[Debugging Observer - GateControlFragment] updateScreenFromDataChanged. Value = {}" ,iControllable.getValue() );

            int favor = 1;
            if (iControllable instanceof AppEndpoint) {
                favor = 0;
            }

            // Trigger gates are drawn at 0 in every mode, and setLevelGate then shows "--" for
            // them.
            if (iControllable.getIsTrigger()) {
                _viewControl.setIsTrigger(true);
                _viewControl.setValue(0, true);
                setLevelGate(0);
            } else {
                _viewControl.setIsTrigger(false);
                switch (presentation) {
                    case full:
                    case floating:
                        // -1 with false marks an unknown position; setLevelGate(-1) then reaches
                        // its disconnect, unknown or waiting text instead of a number.
                        if (iControllable.valueIsValid() && !iControllable.valueIsUnknown()) {
                            _viewControl.setValue(100 - iControllable.getValue(), true);
                            setLevelGate(100 - iControllable.getValue());
                        } else {
                            _viewControl.setValue(-1, false);
                            setLevelGate(-1);
                        }
                        break;

                    case adjust:
                        // Same parse and complement as in updateData, applied to both the control
                        // and the text.
                        _viewControl.setValue(100 - Double.parseDouble(this.controlViewModel.getActionValueById(this.endpointId, favor)), false);
                        setLevelGate(100 - Double.parseDouble(this.controlViewModel.getActionValueById(this.endpointId, favor)));
                        break;
                }
            }
            _viewControl.invalidate();
        }
    }


    @Override
    public void onValueChanged(double value) {
        // A null presentationVM returns before any text is updated.
        if (null == presentationVM){
            log.error("onValueChanged: Group Tab selected. Temporary do nothing");
            return;
        }
        if (getActivity() != null) {
            int favor = 1;

            switch (presentation) {
                case full:
                    break;

                // Only adjust mode stores the move, converting back to device terms: a control
                // value of 70 is stored as "30.0".
                case adjust:
                    if (presentationVM.getIControllable() instanceof AppEndpoint) {
                        favor = 0;
                    }
                    this.controlViewModel.setActionValue(this.endpointId, favor, String.valueOf(100 - value));
                    break;

                case floating:
                    break;
            }

            // Every mode then refreshes the text from the view value.
            setLevelGate(value);
        } else {
            log.error("onValueChanged: Unexpected Null Activity");
            log.debug("[Debugging Observer - GateControlFragment] onValueChanged: Unexpected Null Activity" );
        }

    }

    @Override
    public void sendLevelValueRequest(double value) {
        // No case handles adjust, so in that mode nothing is updated or scheduled here.
        switch (presentation) {
            case full:
            case floating:
                onValueChanged(value);

                // Schedules new request
                // NOTE: the value sent is the complement to 100 of the value shown by the view.
                _gateControlViewModel.scheduleRequest(presentationVM.getIControllable(), 100 - value);
                break;
        }
    }

    @Override
    public void sendLevelTriggerValueRequest() {
        // A trigger press schedules 100.0 for the current controllable, in full and floating modes
        // only.
        switch (presentation) {
            case full:
            case floating:

                // Schedules new request
                _gateControlViewModel.scheduleRequest(presentationVM.getIControllable(), 100.0);
                break;
        }
    }

    @Override
    public void onDataChange(IControllable iControllable) {
        // Null data or a detached fragment is logged and dropped, so updateScreenFromDataChanged
        // only runs with a controllable and an activity.
        if (null == iControllable) {
            log.error("Unexpected IControllable on OnDataChange");
            return;
        }
        if (getActivity() == null) {
            log.error("Unexpected Null Activity on OnDataChange");
            log.error("[Debugging Observer - GateControlFragment] Unexpected Null Activity on OnDataChange" );
            return;
        }

        log.debug("[Debugging Observer - GateControlFragment] onDataChange" );
        updateScreenFromDataChanged(iControllable);
    }
}
