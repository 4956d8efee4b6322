/*
 * Drives a level control for one device of the "other" category and keeps its text label in step,
 * in three presentations: full, floating and adjust. In full and floating, a tab bar lists the
 * other items; picking a tab points endpointId at that item, re-initialises presentationVM and
 * _otherControlViewModel, and repaints. User moves arrive through sendLevelValueRequest, which
 * updates the label and schedules a request; device updates arrive through onDataChange and reach
 * updateScreenFromDataChanged. In adjust, values are read from and written to controlViewModel's
 * action values, and nothing is subscribed or sent. onViewCreated assigns its fields before
 * calling super.onViewCreated, and only then calls updateData, which reads presentationVM.
 */
package com.telletor.tydom.app.other;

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
import com.telletor.tydom.app.viewmodel.ICommandListener;
import com.telletor.tydom.app.viewmodel.OtherControlViewModel;
import com.telletor.tydom.app.viewmodel.OtherProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.OtherControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtherControlFragment extends BaseControlFragment implements OtherControlView.IControlViewInterface, ICommandListener, IRequestListener {

    /**
     * Per-instance logger. It is used for the observer debug traces and for the null-activity and
     * null-controllable errors.
     */
    private Logger log = LoggerFactory.getLogger(OtherControlFragment.class);

    /**
     * Static, so it is shared by every instance. onViewCreated sets it from the arguments bundle,
     * where only the three-argument newInstance stores it.
     */
    private static boolean _ControlOnlyCurrentDevice = false;

    private TabLayout _tabLayout = null;
    private OtherControlView _viewControl = null;
    private TextView _brightnessOtherPercentTv = null;

    private List<OtherItem> _otherProductsList;
    private Site _site;
    private OtherControlViewModel _otherControlViewModel;
    private boolean _otherControlSubscribed = false;

    private Dialog _removeFavorisDialog  = null;
    private Dialog _defaultsDialog  = null;

    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;

    /**
     * Builds the fragment with the two-argument factory, then adds the flag. When the flag is
     * true, setTablayout adds only the tab whose id matches endpointId and centres it instead of
     * searching for a position.
     */
    public static OtherControlFragment newInstance(PresentationControl presentation, long controllableId, boolean controlOnlyCurrentDevice) {
        OtherControlFragment otherControlFragment = newInstance(presentation, controllableId);
        otherControlFragment.getArguments().putBoolean("controlOnlyCurrentDevice", controlOnlyCurrentDevice);

        return otherControlFragment;
    }

    /**
     * Stores the presentation under "presentation" and the id under "id". No
     * "controlOnlyCurrentDevice" entry is written, so onViewCreated reads that flag as false.
     */
    public static OtherControlFragment newInstance(PresentationControl presentation, long controllableId) {
        OtherControlFragment otherControlFragment = new OtherControlFragment();

        Bundle args = new Bundle();
        args.putSerializable("presentation", presentation);
        args.putLong("id", controllableId);
        otherControlFragment.setArguments(args);
        return otherControlFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.other_control_fragment_with_header_layout, container, false);
    }

    // ******* BaseControlFragment   *******
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The same class name is handed to _otherControlViewModel.initialize here and to both
        // initialize calls in changeCurrentEndpoint.
        className = AppEndpoint.class.getName();
        // commandViewModel and _otherControlViewModel are separate instances. onResume/onPause
        // manage the first; tab switches re-subscribe the second, onPause releases it and onResume
        // subscribes it again.
        commandViewModel = new OtherControlViewModel(getContext(), this);

        // Kept apart from the inherited site, which onResume passes to commandViewModel. _site
        // serves every _otherControlViewModel call and presentationVM.initialize.
        _site = new SiteManager(getContext().getContentResolver()).getSelectedSite().site();

        _otherControlViewModel = new OtherControlViewModel(getActivity(), this);
        _otherControlViewModel.initialize(_site, className);

        // Read once. Tab positions and the endpoint search in setTablayout index into this list,
        // so it must not be replaced while tabs exist.
        _otherProductsList = new OtherProductsViewModel(getActivity(), null).getOtherItemList();

        _viewControl = view.findViewById(R.id.other_control_view);
        _brightnessOtherPercentTv = view.findViewById(R.id.other_control_top_dynamic_percent_text);
        // Raised above its siblings so the control view cannot cover the label.
        _brightnessOtherPercentTv.bringToFront();

        _tabLayout = (TabLayout) view.findViewById(R.id.other_control_tab_layout);
        // If there are no arguments, or they lack the key, the flag is false, which means all tabs
        // are shown.
        _ControlOnlyCurrentDevice = getArguments() != null && getArguments().getBoolean("controlOnlyCurrentDevice", false);

        super.onViewCreated(view, savedInstanceState);
        // The tab position is passed but not read by updateData. The controllable comes from
        // presentationVM, which is only read after super.onViewCreated has run.
        updateData(_tabLayout.getSelectedTabPosition(), presentationVM.getIControllable());
    }

    @Override
    public void onResume() {
        super.onResume();

        // In adjust nothing is subscribed, so onDataChange updates only arrive in full or
        // floating.
        if (presentation == PresentationControl.full || presentation == PresentationControl.floating) {
            commandViewModel.subscribe(site, presentationVM.getId(), presentationVM.getFirstUsage(), this);
            // The flag becomes true only in changeCurrentEndpoint. Until a tab switch has
            // happened, onResume re-subscribes commandViewModel alone.
            if (_otherControlSubscribed)
                _otherControlViewModel.subscribe(_site, endpointId, presentationVM.getFirstUsage(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (presentation == PresentationControl.full || presentation == PresentationControl.floating) {
            commandViewModel.unsubscribe();
            _otherControlViewModel.unsubscribe();
            // Runs after both unsubscribes and is handed the controllable and value held at pause
            // time. onTabSelected makes the same call before endpointId changes.
            _otherControlViewModel.checkPendingRequestForNewImmediateRequest(presentationVM.getIControllable(), presentationVM.getValue());
        }
    }

    // ******* BaseControlFragment   *******
    @Override
    public List<String> getDefaultsList() {
        List<String> defaultsList = new ArrayList<String>();

        // Past MAX_ERRORS_COUNT the list holds the single "not available" string. Otherwise each
        // default code of the controllable becomes one translated entry, in the same order. A
        // controllable with no defaults yields an empty list.
        if (presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            defaultsList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
        }
        else {
            IControllable controllable = presentationVM.getIControllable();
            List<String> defaults = controllable.getDefaults();
            for (String entry: defaults) {
                String defaultText = DefaultsUtils.getTextForOtherDefault(getContext(), entry);
                defaultsList.add(defaultText);
            }
        }

        return defaultsList;
    }

    // ******* BaseControlFragment   *******
    @Override
    public void managePresentation(View view) {
        // Only adjust sets this to true. Full shows favourites and tabs, floating shows tabs
        // without favourites, and adjust shows neither; it also restyles the header, control and
        // label with scenario-action theme attributes and hides defaultImageView.
        boolean _isAdjust = false;
        switch (presentation) {
            case full:
                manageHeader(_isAdjust);
                manageFavoris(true);
                setTablayout(view);
                break;
            case adjust:
                _isAdjust = true;
                manageHeader(_isAdjust);
                manageFavoris(false);

                TextView title = view.findViewById(R.id.header_title);
                title.setText(R.string.CG_DD_USAGE_OTHERS);

                _viewControl.setBackgroundResource(AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_background));
                _brightnessOtherPercentTv.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_header_text_color)));

                defaultImageView.setVisibility(View.GONE);
                break;
            case floating:
                manageHeader(_isAdjust);
                manageFavoris(false);
                setTablayout(view);
                break;
        }
    }

    // ******* Private   *******
    private void updateData(long position, IControllable controllable) {
        // Copies picture, listener, range and step from the controllable. The step is cast to int,
        // so it is truncated: a step of 2.5 becomes 2.
        _viewControl.setBackgroundRessource(controllable.getPicto());

        _viewControl.setControlInterfaceListener(this);
        _viewControl.setMinMaxValue(controllable.getMinValue(), controllable.getMaxValue());
        _viewControl.setStep((int)controllable.getStepValue());

        switch (presentation) {
            case full:
            case floating:
                // A trigger shows 0 with the flag true. A stored value of -1 shows a placeholder
                // of 50 with the flag false. Any other value is shown as is with the flag true.
                if (controllable.getIsTrigger()) {
                    _viewControl.setIsTrigger(true);
                    _viewControl.setValue(0.0, true);
                }
                else if (-1 == controllable.getValue()) {
                    _viewControl.setValue(50.0, false);
                }
                else {
                    _viewControl.setValue(controllable.getValue(), true);
                }
                favoriteToggle.setChecked(controllable.getFavorite());
                break;
            case adjust:
                // The action index is 0 for an AppEndpoint and 1 otherwise, matching
                // onValueChanged. Double.parseDouble throws if the stored string is null or not
                // numeric.
                boolean isAppEndpoint = (controllable instanceof AppEndpoint);
                int actionIndex = isAppEndpoint ? 0 : 1;

                double actionValue = Double.parseDouble(controlViewModel.getActionValueById(endpointId, actionIndex));
                _viewControl.setValue(actionValue, false);

                setBrightnessPercentOther(actionValue);

                break;
        }

        _viewControl.invalidate();
    }

    /**
     * Returns with no change once the fragment is detached. Otherwise the value is truncated to an
     * int: 99.7 shows as 99 %, 100.0 shows "on", and 0.4 becomes 0 and shows "off".
     */
    public void setBrightnessPercentOther(double value) {
        if (getContext() == null) {
            return;
        }

        Integer percentValue = (int)value;

        switch (presentation) {
            case full:
            case floating:
                // Checks run in order: too many errors, trigger, unknown (groups get their own
                // text), not valid, then 100, 0 and percent. The first match wins, so an unknown
                // value never reaches the numeric branches.
                if (presentationVM.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
                    _brightnessOtherPercentTv.setText(getString(R.string.EQUIPMENT_DISCONNECT));
                }
                else {
                    if (presentationVM.getIControllable().getIsTrigger()) {
                        _brightnessOtherPercentTv.setText("--");
                    }
                    else if (presentationVM.getIControllable() != null && presentationVM.getIControllable().valueIsUnknown()) {
                        if ( presentationVM.getIControllable() instanceof AppGroup) {
                            _brightnessOtherPercentTv.setText(getString(R.string.CONTROL_LIGHT_GROUP_UNKNOWN).toLowerCase());
                        }
                        else {
                            _brightnessOtherPercentTv.setText(getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase());
                        }
                    }
                    else if (presentationVM.getIControllable() != null && !presentationVM.getIControllable().valueIsValid()) {
                        _brightnessOtherPercentTv.setText(getString(R.string.HOME_TILE_WAITING_TEXT));
                    }
                    else if (percentValue == 100) {
                        _brightnessOtherPercentTv.setText(getString(R.string.LIGHT_CONTROL_ON));
                    }
                    else if (percentValue == 0) {
                        _brightnessOtherPercentTv.setText(getString(R.string.LIGHT_CONTROL_OFF));
                    }
                    else {
                        _brightnessOtherPercentTv.setText(String.format(getString(R.string.LIGHT_CONTROL_POURCENT), String.valueOf(percentValue)));
                    }
                }
                break;
            case adjust:
                // In adjust, the error count and the validity flags are not consulted. Only the
                // trigger and the numeric value choose the text.
                if (presentationVM.getIControllable().getIsTrigger()) {
                    _brightnessOtherPercentTv.setText("--");
                } else if (percentValue == 100) {
                    _brightnessOtherPercentTv.setText(getString(R.string.LIGHT_CONTROL_ON));
                } else if (percentValue == 0) {
                    _brightnessOtherPercentTv.setText(getString(R.string.LIGHT_CONTROL_OFF));
                } else {
                    _brightnessOtherPercentTv.setText(String.format(getString(R.string.LIGHT_CONTROL_POURCENT), String.valueOf(percentValue)));
                }
                break;
        }
    }

    /**
     * Without the flag, each list entry gets a tab, so a tab's position equals the entry's index
     * in _otherProductsList. A null header gives an empty tab title.
     */
    private void setTablayout(View view) {
        int position = 0;
        removeTabLayoutOnSmallScreens(view);

        for (OtherItem otherProduct: _otherProductsList) {
            long otherProductId = otherProduct.getId();
            if (_ControlOnlyCurrentDevice != true || otherProductId == endpointId) {
                _tabLayout.addTab(_tabLayout.newTab().setText((otherProduct.getHeaderText() != null) ? otherProduct.getHeaderText().toUpperCase():""));
            }
        }

        if (!_ControlOnlyCurrentDevice) {
            // Finds the list index of the current endpoint. If it is not found, position stays 0
            // and the first tab is selected.
            for (int i = 0; i < _otherProductsList.size(); i++) {
                if (_otherProductsList.get(i).getId() == endpointId) {
                    position = i;
                    break;
                }
            }
        }
        // We center the tab layout
        else {
            // The listener is never removed, so it runs on every layout pass. It centres the first
            // tab: for a tab bar 1000 px wide and a first tab 300 px wide, X becomes 500 - 150 =
            // 350.
            _tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int tabLayoutWidth = _tabLayout.getWidth();
                        int tab0LayoutWidth = ((ViewGroup) _tabLayout.getChildAt(0)).getChildAt(0).getWidth();
                        _tabLayout.setX((tabLayoutWidth / 2) - (tab0LayoutWidth / 2));
                    }
                }
            );
        }

        // Selects the tab now and again after two nested posts on the UI message queue. The second
        // selection therefore runs after work already queued behind the first layout. By then the
        // listener below is attached, but reselecting the current tab only reaches
        // onTabReselected.
        _tabLayout.getTabAt(position).select();
        final int finalTabPosition = position;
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

        // Attached after the first select(), so building the tabs does not trigger an endpoint
        // switch.
        _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pending check must see the old endpoint, so it runs before endpointId is
                // overwritten. The data refresh then runs against the newly initialised
                // presentationVM.
                _otherControlViewModel.checkPendingRequestForNewImmediateRequest(presentationVM.getIControllable(), presentationVM.getValue());
                endpointId = _otherProductsList.get(tab.getPosition()).getId();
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
     * presentationVM is re-pointed first, so the subscribe call reads the new endpoint's first
     * usage. Setting the flag lets onResume restore this subscription after a pause.
     */
    private void changeCurrentEndpoint() {
        presentationVM.initialize(_site, endpointId, className);
        _otherControlViewModel.unsubscribe();

        _otherControlViewModel.initialize(_site, className);
        _otherControlViewModel.subscribe(_site, endpointId, presentationVM.getFirstUsage(), this);
        _otherControlSubscribed = true;
    }

    @Override
    protected void removeTabLayoutOnSmallScreens(View view) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        if(height <  1000) {
            Guideline guideTop = view.findViewById(R.id.top_tab_bar_guideline);
            Guideline guideTop2 = view.findViewById(R.id.top_guideline);
            Guideline guideBottom = view.findViewById(R.id.bottom_guideline);

            ConstraintLayout.LayoutParams paramsGuideTop = (ConstraintLayout.LayoutParams) guideTop.getLayoutParams();
            paramsGuideTop.guidePercent = 0f;
            guideTop.setLayoutParams(paramsGuideTop);

            ConstraintLayout.LayoutParams paramsGuideTop2 = (ConstraintLayout.LayoutParams) guideTop2.getLayoutParams();
            paramsGuideTop2.guidePercent = 0.05f;
            guideTop2.setLayoutParams(paramsGuideTop2);

            ConstraintLayout.LayoutParams paramsGuideBottom = (ConstraintLayout.LayoutParams) guideBottom.getLayoutParams();
            paramsGuideBottom.guidePercent = 0.75f;
            guideBottom.setLayoutParams(paramsGuideBottom);

            view.requestLayout();
            view.invalidate();
        }
    }

    // Observable
    private void updateScreenFromDataChanged(IControllable controllable) {
        // Drops null updates and updates for any id other than presentationVM's current one, such
        // as late data for a previously selected tab.
        if (controllable == null || (controllable.getId() != presentationVM.getId())) {
            return;
        }

        presentationVM.setIControllable(controllable);

        log.debug("[Debugging Observer - OtherControlFragment] updateScreenFromDataChanged. Value = {}", controllable.getValue());

        // Unlike updateData, the step here is either 100 or 10. Any step other than exactly 100
        // (5, for example) becomes 10.
        if (controllable.getStepValue() == 100) {
            _viewControl.setStep(100f);
        } else {
            _viewControl.setStep(10f);
        }
        _viewControl.setMinMaxValue(controllable.getMinValue(), controllable.getMaxValue());

        if (controllable.getIsTrigger()) {
            _viewControl.setIsTrigger(true);
            _viewControl.setValue(0.0, true);
            setBrightnessPercentOther(0);
        }
        else {
            _viewControl.setIsTrigger(false);
            // Invalid, unknown and -1 values are all shown as -1 with the flag false. The label
            // call then falls into its unknown or waiting branch; a valid, known -1 goes through
            // the numeric branches instead.
            if (!controllable.valueIsValid() || controllable.valueIsUnknown()) {
                _viewControl.setValue(-1.0, false);
                setBrightnessPercentOther(-1);
            } else {
                if (controllable.getValue() == -1) {
                    _viewControl.setValue(-1.0, false);
                    setBrightnessPercentOther(-1);
                }
                else {
                    _viewControl.setValue(controllable.getValue(), true);
                    setBrightnessPercentOther(controllable.getValue());
                }
            }
        }
        _viewControl.invalidate();
    }

    // ******* IControlViewInterface *******
    @Override
    public void onValueChanged(double value) {
        // Without a presentationVM there is nothing to read or store, so the value is ignored.
        if (presentationVM == null)
        {
            log.error("onValueChanged: Group Tab selected. Temporary do nothing");
            return;
        }
        if (getActivity() != null) {
            switch (presentation) {
                case adjust:
                    boolean isAppEndpoint = presentationVM.getIControllable() instanceof AppEndpoint;
                    int actionIndex = isAppEndpoint ? 0 : 1;
                    // Writes to the same action index that updateData reads in adjust. Full and
                    // floating only refresh the label here; their requests go out in
                    // sendLevelValueRequest.
                    controlViewModel.setActionValue(endpointId, actionIndex, String.valueOf(value));
                    break;
                default:
                    break;
            }
            setBrightnessPercentOther(value);
        }
        else {
            log.error("onValueChanged: Unexpected Null Activity");
            log.debug("[Debugging Observer - OtherControlFragment] onValueChanged: Unexpected Null Activity");
        }
    }

    // ******* IRequestListener *******
    @Override
    public void sendLevelValueRequest(double i) {
        // Full and floating refresh the label first, then hand the level to
        // _otherControlViewModel.scheduleRequest. Adjust sends nothing.
        switch (presentation) {
            case full:
            case floating:
                onValueChanged(i);
                _otherControlViewModel.scheduleRequest(presentationVM.getIControllable(), i);
                break;
            case adjust:
                break;
        }
    }

    @Override
    public void sendLevelValueTriggerRequest() {
        switch (presentation) {
            case full:
            case floating:
                // A trigger is scheduled as a level of 0.0 for the current controllable.
                _otherControlViewModel.scheduleRequest(presentationVM.getIControllable(), 0.0);
                break;
            case adjust:
                break;
        }
    }

    // ******* ICommandListener CallBacks  *******
    @Override
    public void onDataChange(IControllable controllable) {
        // Null controllables and detached fragments are logged and dropped. Only the remaining
        // updates reach the screen.
        if (controllable == null) {
            log.error("Unexpected IControllable on OnDataChange");
        }
        else if (getActivity() == null) {
            log.error("Unexpected Null Activity on OnDataChange");
            log.error("[Debugging Observer - OtherControlFragment] Unexpected Null Activity on OnDataChange");
        }
        else {
            log.debug("[Debugging Observer - OtherControlFragment] onDataChange");
            updateScreenFromDataChanged(controllable);
        }
    }
}
