/*
 * Drives a heating control screen for one endpoint or group or, when the id equals ACF_ID, a
 * site-wide screen of heating, cooling, stop and absence buttons. onViewCreated builds the view
 * models, picks the endpoint or group class from the heating product list, binds the views and
 * wires the mode buttons. onResume subscribes the view models, and onPause unsubscribes them and,
 * in the adjust presentation, stores the dial value as an action through controlViewModel. Data
 * comes in through the two onDataChange callbacks: a single item goes to
 * updateScreenFromDataChanged, which sets range, step, dial value and texts, while a list
 * refreshes the site-wide buttons and is kept for the send methods. The dial reports back through
 * onValueChanged and sendSetpointValueRequest, and request state callbacks show a success or
 * failure toast only in the full or floating presentation.
 */
package com.telletor.tydom.app.heating;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.DefaultsUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.viewmodel.HeatingControlViewModel;
import com.telletor.tydom.app.viewmodel.HeatingProductsViewModel;
import com.telletor.tydom.app.viewmodel.ICommandListener;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.viewmodel.listener.IMultipleRequestListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CheckableImageButton;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.HeatingControlView;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.telletor.tydom.endpointmodel.models.Pair;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The same instance is passed as listener to both view models and to the dial, so dial events,
 * item and list updates and request state changes all arrive at the overrides in this class.
 */
public class HeatingControlFragment extends BaseControlFragment implements HeatingControlView.IControlViewInterface, ICommandListener, IControllablesListener, IRequestListener, IMultipleRequestListener
{
    /**
     * Used to report the null item, null activity and null context cases that the callbacks return
     * early on.
     */
    private Logger log = LoggerFactory.getLogger(HeatingControlFragment.class);

    /**
     * Sentinel value (-1) for endpointId that selects the site-wide mode screen instead of a
     * single item; onViewCreated, onResume, updateData, changeCurrentEndpoint, onDataChange and
     * the tab listener all compare against it before touching the single-item views or
     * subscriptions.
     */
    public static final int ACF_ID= -1;
    /**
     * Static, so it is shared by every instance. The three-argument newInstance resets it to
     * false, and the four-argument one then stores its own value.
     */
    private static boolean _ControlOnlyCurrentDevice = false;
    /**
     * Set true in onResume and false in onPause; showToast returns without showing anything while
     * it is false, so request results that arrive during a pause stay silent.
     */
    private boolean _allowToast;

    /**
     * Holds the single-item subscription, the scheduled setpoint requests, the pending-request
     * checks and the site-wide authorization and absence sends; it is initialized with the site
     * and class name before any subscribe call.
     */
    private HeatingControlViewModel        _heatingControlViewModel;
    private TabLayout                      _tabLayout                               = null;
    private ConstraintLayout               _viewControlLayout                       = null;
    /**
     * Shown instead of _viewControlLayout when endpointId is ACF_ID; the two layouts are never
     * both visible after updateData.
     */
    private ConstraintLayout               _viewGroupLayout                         = null;

    /**
     * Read once in onViewCreated; it decides the item class there, and setTablayout builds one tab
     * per entry from it and uses an index into it as the initial tab index.
     */
    private List<HeatingItem>              _heatingProductsList;
    private Site                           _site;
    private HeatingProductsViewModel       _heatingProductsViewModel;

    private HeatingControlView             _heatingViewControl                      = null;
    /**
     * The setpoint is split into an integer part here and a formatted tenths part in the
     * right-hand field; _setStopTemperature replaces both whenever a level name, the stop text or
     * a status message is shown.
     */
    private TextView                       _setpointTemperatureLeftPart             = null;
    private TextView                       _setpointTemperatureRightPart            = null;
    private TextView                       _hygrometryTitle                         = null;
    private TextView                       _hygrometryLeftPart                      = null;
    private TextView                       _hygrometryRightPart                     = null;
    private TextView                       _ambianteTemperatureTitle                = null;
    private TextView                       _ambianteTemperatureLeftPart             = null;
    private TextView                       _ambianteTemperatureRightPart            = null;
    private TextView                       _setStopTemperature                      = null;
    private LinearLayout                   _acfHeatingControlLayout                 = null;
    private LinearLayout                   _acfCoolingControlLayout                 = null;
    private LinearLayout                   _acfStopControlLayout                    = null;
    private LinearLayout				   _acfAbsenceControlLayout		            = null;
    private CheckableImageButton           _heatingImageButton                      = null;
    private CheckableImageButton           _coolingImageButton                      = null;
    private CheckableImageButton           _stopImageButton                         = null;
    private CheckableImageButton           _absenceImageButton                      = null;
    private TextView                       _chauffageText													  = null;
    private TextView                       _climText                                = null;
    private TextView                       _arretText                               = null;
    private TextView					   _absenceText								= null;
    /**
     * Each dialog is kept in a field so the neutral-button callback of its listener can dismiss
     * it.
     */
    private Dialog                         _removeFavorisDialog                     = null;
    private Dialog                         _defaultsDialog                          = null;
    /**
     * Shared by both dialog builders; each show method replaces it before creating its dialog.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener    = null;

    /**
     * Dial range and step, overwritten from the item in updateScreenFromDataChanged. _minValue -
     * _scaleValue is one position below the minimum that stands for stop: with these defaults that
     * is 10 - 0.5 = 9.5.
     */
    private double                         _minValue                                = 10;
    private double                         _maxValue                                = 30;
    private double                         _scaleValue                              = 0.5;

    /**
     * Last list delivered by the list onDataChange; it starts empty, so a mode or absence click
     * before the first list sends an empty request list.
     */
    private List<IControllable>            _iControllableList						= new ArrayList<IControllable>();

    /**
     * Indexed by the level value that the level branch of updateScreenFromDataChanged takes from
     * HvacThermicLevelState ordinals, and by 0 for the stop text; getHvacLevelTextByLevelState(n)
     * returns the string at index n.
     */
    private int _hvacLevelStringsId[] =
            {
                    R.string.HVAC_LEVEL_STOP,
                    R.string.HVAC_LEVEL_ANTI_FROST,
                    R.string.HVAC_LEVEL_ECO,
                    R.string.HVAC_LEVEL_COMFORT,
                    R.string.HVAC_LEVEL_AUTO,
                    R.string.HVAC_LEVEL_MODERATO,
                    R.string.HVAC_LEVEL_AUTO,
            };

    /**
     * Updated by updateMainInformation in the adjust presentation only; onPause turns it into the
     * stored action, where it is either a setpoint temperature or an index into
     * HvacThermicLevelState.values().
     */
    private double currentValueForAction = 0;

    /**
     * Utiliser cette méthode pour instancier le HeatingControlFragment
     *
     * @return Heating Control Fragment
     */
    public static HeatingControlFragment newInstance(PresentationControl presentation, long endPointID, boolean isGroup, boolean isWidget)
    {
        HeatingControlFragment fragment = newInstance(presentation, endPointID, isGroup);
        // isWidget makes setTablayout show only the tab for endpointId and centre it on screen.
        _ControlOnlyCurrentDevice = isWidget;
        return fragment;
    }

    /**
     * Utiliser cette méthode pour instancier le HeatingControlFragment
     * @param presentation possible values {@link PresentationControl}
     * @param endPointID id of the endpoint (can be the id of a group)
     * @param isGroup true if the selected controlable is a group
     *
     * @return Heating Control Fragment
     */
    public static HeatingControlFragment newInstance(PresentationControl presentation, long endPointID, boolean isGroup)
    {
        // Clearing the flag here means a fragment built through this overload does not pick up the
        // widget setting left by an earlier four-argument call.
        _ControlOnlyCurrentDevice = false;
        HeatingControlFragment fragment = new HeatingControlFragment();
        Bundle arg = new Bundle();

        // presentation, id and isGroup are the only values stored in the arguments;
        // putSerializable requires PresentationControl to be Serializable.
        arg.putSerializable("presentation", presentation);
        arg.putLong("id", endPointID);
        arg.putBoolean("isGroup", isGroup);

        fragment.setArguments(arg);
        return fragment;
    }

    /**
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to. The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState  If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // The inflated layout holds both the single-item control layout and the site-wide group
        // layout; updateData later picks which one is visible.
        return inflater.inflate(R.layout.heating_control_fragment_with_header_layout, container, false);
    }

    /**
     *
     * @param view Immediately after onCreateView(LayoutInflater, ViewGroup, Bundle)
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // The base-class commandViewModel gets its own HeatingControlViewModel built from
        // getContext(), separate from _heatingControlViewModel, which is built from getActivity()
        // further down.
        super.commandViewModel = new HeatingControlViewModel(getContext(), this);

        SiteManager siteManager = new SiteManager(getContext().getContentResolver());
        // The selected site is read once here and passed to every initialize and subscribe call
        // that follows, including those made after a tab change.
        _site = siteManager.getSelectedSite().site();

        _heatingProductsViewModel = new HeatingProductsViewModel(getActivity(), this);
        _heatingProductsList = _heatingProductsViewModel.getHeatingItemList();

        // The class name starts as the endpoint class and is replaced only by the search below; it
        // is handed to initialize right after.
        className = AppEndpoint.class.getName();

        // The first item matching both the id and the kind decides the class. AppGroup is used
        // only when that item is a group and the fragment was opened as one; with no match,
        // AppEndpoint stays.
        for (int indice = 0; indice < _heatingProductsList.size(); indice++)
        {
            if (_heatingProductsList.get(indice).getId() == endpointId && _heatingProductsList.get(indice).isGroup() == isGroup)
            {
                if (_heatingProductsList.get(indice).isGroup() && isGroup)
                    className = AppGroup.class.getName();

                break;
            }
        }

        _heatingControlViewModel = new HeatingControlViewModel(getActivity(), this);
        // initialize must run with the class chosen above before onResume calls subscribe on this
        // view model.
        _heatingControlViewModel.initialize(_site, className);

        // Layout utilisé pour l'écran controles
        _viewControlLayout = (ConstraintLayout) view.findViewById(R.id.heating_control_layout);
        _heatingViewControl = (HeatingControlView) view.findViewById(R.id.heating_control_view);
        _hygrometryTitle = (TextView) view.findViewById(R.id.heating_control_hygrometry_static_text);
        _hygrometryLeftPart = (TextView) view.findViewById(R.id.heating_control_hygrometry_dynamic_left_part_text);
        _hygrometryRightPart = (TextView) view.findViewById(R.id.heating_control_hygrometry_dynamic_right_part_text);
        _setpointTemperatureLeftPart = (TextView) view.findViewById(R.id.heating_control_top_dynamic_left_part_text);
        // bringToFront raises each text above its siblings in the parent's drawing order, so
        // overlapping views in the same layout do not hide the setpoint and stop texts.
        _setpointTemperatureLeftPart.bringToFront();
        _setpointTemperatureRightPart = (TextView) view.findViewById(R.id.heating_control_top_dynamic_right_part_text);
        _setpointTemperatureRightPart.bringToFront();
        _ambianteTemperatureTitle = (TextView) view.findViewById(R.id.heating_control_bottom_static_text);
        _ambianteTemperatureLeftPart = (TextView) view.findViewById(R.id.heating_control_bottom_dynamic_left_part_text);
        _ambianteTemperatureRightPart = (TextView) view.findViewById(R.id.heating_control_bottom_dynamic_right_part_text);
        _setStopTemperature = (TextView) view.findViewById(R.id.heating_control_top_dynamic_stop_text);
        _setStopTemperature.bringToFront();

        // Layout utilisé pour l'écran Groupe
        _viewGroupLayout = (ConstraintLayout) view.findViewById(R.id.heating_group_layout);
        _acfHeatingControlLayout = (LinearLayout) view.findViewById(R.id.acf_heating_control_layout);
        _acfCoolingControlLayout = (LinearLayout) view.findViewById(R.id.acf_cooling_control_layout);
        _acfStopControlLayout = (LinearLayout) view.findViewById(R.id.acf_stop_control_layout);
        _acfAbsenceControlLayout = (LinearLayout) view.findViewById(R.id.acf_absence_control_layout);
        _heatingImageButton = (CheckableImageButton) view.findViewById(R.id.chauffage_image_button);
        _coolingImageButton = (CheckableImageButton) view.findViewById(R.id.clim_image_button);
        _stopImageButton = (CheckableImageButton) view.findViewById(R.id.stop_image_button);
        _absenceImageButton = (CheckableImageButton) view.findViewById(R.id.absence_image_button);
        _chauffageText = (TextView) view.findViewById(R.id.chauffage_text_view);
        _climText = (TextView) view.findViewById(R.id.clim_text_view);
        _arretText = (TextView) view.findViewById(R.id.stop_text_view);
        _absenceText = (TextView) view.findViewById(R.id.absence_text_view);


        _tabLayout = (TabLayout) view.findViewById(R.id.heating_control_tab_layout);

        // Starts with no mode button checked and every label in the default colour;
        // UpdateACFscreen later checks the one the data reports.
        resetACFbuttonsState();

        // ACF modes: 1 = stop, 2 = heating, 4 = cooling
        _heatingImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button is checked locally before the request goes out, so the screen changes
                // at once; the next list onDataChange then sets the buttons again from the
                // reported mode.
                setACFbuttonChecked(_heatingImageButton);
                // The view model records the chosen mode, and the send method turns it into one
                // request per endpoint from _iControllableList, adjusted to what each endpoint
                // allows.
                _heatingProductsViewModel.setACFmode(2);
                sendAuthorizationRequestToAllEndpoints(2);
            }
        });

        _coolingImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setACFbuttonChecked(_coolingImageButton);
                _heatingProductsViewModel.setACFmode(4);
                sendAuthorizationRequestToAllEndpoints(4);
            }
        });

        _stopImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setACFbuttonChecked(_stopImageButton);
                _heatingProductsViewModel.setACFmode(1);
                sendAuthorizationRequestToAllEndpoints(1);
            }
        });

        _absenceImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The checked state read here is passed unchanged to the view model and the
                // request; when it is true the three mode buttons are cleared and disabled, when
                // false they are enabled again.
                boolean absenceState = _absenceImageButton.isChecked();
                enableACFbuttonsState(!absenceState);
                setAbsenceButtonChecked(absenceState);
                _heatingProductsViewModel.setHvacMode(absenceState);
                sendAbsenceRequestToAllEndpoints(absenceState);
            }
        });

        // favoriteToggle, defaultImageView and presentationVM, used below, are base-class members;
        // they are touched only after this call, while all the fields bound above are already set.
        super.onViewCreated(view, savedInstanceState);

        favoriteToggle.setVisibility(View.GONE);
        defaultImageView.setVisibility(View.GONE);

        // Chooses between the site-wide group layout and the single-item control from endpointId,
        // and for a single item gives the dial its picture and this fragment as listener.
        updateData(_tabLayout.getSelectedTabPosition());

        // The site-wide screen has no single item, so the first fill of the dial runs only for a
        // real endpoint or group, from whatever item presentationVM already holds.
        if (endpointId != ACF_ID)
            updateScreenFromDataChanged(presentationVM.getIControllable());
    }

    /**
     * Onresume
     */
    @Override
    public void onResume()
    {
        super.onResume();
        _allowToast = true;

        // Unsubscribing first means a resume never stacks a second subscription on one left from
        // before.
        _heatingProductsViewModel.unsubscribe();
        _heatingProductsViewModel.subscribe(this);

        if (endpointId != ACF_ID)
        {
            _heatingControlViewModel.unsubscribe();
            // Subscribes for the current endpointId, which a tab selection may have changed since
            // onViewCreated.
            _heatingControlViewModel.subscribe(_site, endpointId, presentationVM.getFirstUsage(), this);
        }
    }

    /**
     * Onpause
     */
    @Override
    public void onPause()
    {
        super.onPause();

        _allowToast = false;

        // The pending-request check and the unsubscribe run only when a current item exists, since
        // the check needs both the item and its value.
        if (_heatingControlViewModel != null && presentationVM != null && presentationVM.getIControllable() != null)
        {
            _heatingControlViewModel.checkPendingRequestForNewImmediateRequest(presentationVM.getIControllable(), presentationVM.getValue());
            _heatingControlViewModel.unsubscribe();
        }

        if (_heatingProductsViewModel != null)
            _heatingProductsViewModel.unsubscribe();

        // The stored action is written only while the fragment is still attached, and only in the
        // adjust presentation; full and floating write nothing here.
        if (getActivity() != null)
        {
            switch (presentation)
            {
                case adjust:
                    // send command (0 = endpoint, 1 = group)
                    int type = 0;
                    if (!(presentationVM.getIControllable() instanceof AppEndpoint))
                        type = 1;

                    if( AppHvacEndpointUtils.HvacType.setpoint.name().equals(presentationVM.getIControllable().getType()))
                    {
                        // Equality with the stop position decides the attribute: with min 10 and
                        // scale 0.5, a dial left at 9.5 stores thermicLevel STOP, while 21.5
                        // stores setpoint "21.5".
                        if (currentValueForAction == _minValue - _scaleValue)
                            controlViewModel.setActionValue(endpointId, type, "thermicLevel", AppHvacEndpointUtils.HvacThermicLevelState.STOP.name());
                        else
                            controlViewModel.setActionValue(endpointId, type, "setpoint", String.valueOf(currentValueForAction));
                    }
                    else
                        controlViewModel.setActionValue(endpointId,type, String.valueOf(AppHvacEndpointUtils.HvacThermicLevelState.values()[(int) currentValueForAction]));
                    break;
            }
        }
    }

    /**
     * Show default dialog
     */
    private void showDefaultsDialog()
    {
        // Only the neutral button does anything: it dismisses the dialog; the other two callbacks
        // are empty.
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
        {
            @Override
            public void OnNeutralButtonDialogClick()
            {
                _defaultsDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick()
            {}

            @Override
            public void OnPositifButtonDialogClick()
            {}
        };

        // A new dialog is built on each call, with the list from getDefaultsList as its content
        // and a single OK button.
        _defaultsDialog = new CustomDialog(getContext(), getResources().getString(R.string.COMMON_DEFAULTS), getDefaultsList(), getResources().getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _defaultsDialog.show();
    }

    /**
     * Manage the independent presentations this fragment
     * @param view default view
     */
    @Override
    public void managePresentation(View view)
    {
        // adjust shows a header and scenario colours and no tabs; full and floating hide the
        // header and build the tabs, and only full shows the favourite control.
        switch (presentation)
        {
            case adjust:
                manageHeader(true);
                manageFavoris(false);

                // The header title is looked up in the view passed in, not in a field, since no
                // other method here needs it.
                TextView header = (TextView) view.findViewById(R.id.header_title);
                header.setText(R.string.CG_DD_USAGE_HVAC);

                _viewControlLayout.setBackgroundResource(AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_background));

                _setpointTemperatureLeftPart.setTextColor(ContextCompat.getColor(getContext(),AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_header_text_color)));
                _setpointTemperatureRightPart.setTextColor(ContextCompat.getColor(getContext(),AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_header_text_color)));
                _setStopTemperature.setTextColor(ContextCompat.getColor(getContext(),AppUtils.getAttrResource(getContext(), R.attr.settings_scenario_action_header_text_color)));

                defaultImageView.setVisibility(View.GONE);
                break;

            case full:
                manageHeader(false);
                manageFavoris(true);
                setTablayout(view);
                break;

            case floating:
                manageHeader(false);
                manageFavoris(false);
                setTablayout(view);
                break;
        }
    }

    /**
     * Get all the defaults of a product
     */
    @Override
    public List<String> getDefaultsList()
    {
        // Errors above MAX_ERRORS_COUNT short-circuit to a single "not available" entry. Otherwise
        // every entry is inserted at index 0, so the list ends up reversed: defaults d1, d2 with
        // opening, anti-frost and absence all set give [d2, d1, opening, anti-frost, absence].
        List<String> infoList = new ArrayList<String>();

        if (presentationVM.getIControllable().getErrors() > AppUtils.MAX_ERRORS_COUNT)
        {
            infoList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
            return infoList;
        }

        // The absence, anti-frost and opening flags exist only on AppEndpoint, so a group
        // contributes only its defaults.
        if (presentationVM.getIControllable() instanceof AppEndpoint &&((AppEndpoint) presentationVM.getIControllable()).getAbsence())
            infoList.add(0, getString(R.string.HVAC_INFO_ABSENCE));

        if (presentationVM.getIControllable() instanceof AppEndpoint &&((AppEndpoint) presentationVM.getIControllable()).getAntiFrost())
            infoList.add(0,getString(R.string.HVAC_INFO_ANTIFROST));

        if (presentationVM.getIControllable() instanceof AppEndpoint &&((AppEndpoint) presentationVM.getIControllable()).getIssueOpen())
            infoList.add(0,getString(R.string.HVAC_INFO_OPENNING));

        for (String def : presentationVM.getIControllable().getDefaults())
        {
            infoList.add(0, DefaultsUtils.getTextForHvacDefault(getContext(), def));
        }

        return infoList;
    }

    /**
     * Manage the displaying of the ACF buttons
     */
    private void resetACFbuttonsState()
    {
        // Clears the three mode buttons and their label colours; the absence button is left as it
        // is.
        _heatingImageButton.setChecked(false);
        _coolingImageButton.setChecked(false);
        _stopImageButton.setChecked(false);
        _chauffageText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_default_text)));
        _climText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_default_text)));
        _arretText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_default_text)));
    }

    /**
     * Manage the displaying of the ACF buttons
     */
    private void enableACFbuttonsState(boolean enableButtons)
    {
        // Disabling also unchecks the three mode buttons; enabling keeps their checked state but
        // still resets all three labels to the default colour, so a caller that wants the active
        // label coloured calls setACFbuttonChecked afterwards, as UpdateACFscreen does.
        if (!enableButtons)
            resetACFbuttonsState();

        _heatingImageButton.setEnabled(enableButtons);
        _coolingImageButton.setEnabled(enableButtons);
        _stopImageButton.setEnabled(enableButtons);
        _chauffageText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_default_text)));
        _climText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_default_text)));
        _arretText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_default_text)));
    }

    /**
     * Manage the displaying of the ACF buttons
     */
    private void setACFbuttonChecked(CheckableImageButton button)
    {
        // Clearing all three first makes the selection exclusive: after this call exactly the
        // passed button is checked and only its label is coloured.
        resetACFbuttonsState();

        button.setChecked(true);

        if (_heatingImageButton.isChecked())
            _chauffageText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_chauffage_text)));
        if (_coolingImageButton.isChecked())
            _climText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_clim_text)));
        if (_stopImageButton.isChecked())
            _arretText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_stop_text)));
    }

    /**
     * Manage the displaying of the absence button
     */
    private void setAbsenceButtonChecked(boolean buttonState)
    {
        // The absence button uses its own colour attribute when checked and the default text
        // colour otherwise.
        _absenceImageButton.setChecked(buttonState);
        if (buttonState)
            _absenceText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_absence_text)));
        else
            _absenceText.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), R.attr.heating_default_text)));
    }

    /**
     * Update the content of the fragment
     * @param position
     */
    private void updateData(long position)
    {
        // Chooses the screen from endpointId alone: the site-wide layout for ACF_ID, otherwise the
        // single-item control with the current item's picture on the dial.
        if (ACF_ID == endpointId)
        {
            showGroupTotal();
        }
        else
        {
            hideGroupTotal();

            _heatingViewControl.setBackgroundResource(presentationVM.getPicto());
            _heatingViewControl.setControlInterfaceListener(this);
        }
    }

    /**
     * Operation Mode displayed on different screen
     */
    private void showGroupTotal()
    {
        // Hides the single-item layout and the setpoint texts and shows the group layout with only
        // the allowed mode buttons.
        _viewControlLayout.setVisibility(View.GONE);
        _heatingViewControl.setActive(true);

        defaultImageView.setVisibility(View.GONE);
        _setpointTemperatureRightPart.setVisibility(View.GONE);
        _setpointTemperatureLeftPart.setVisibility(View.GONE);
        _setpointTemperatureLeftPart.setVisibility(View.GONE);
        _setStopTemperature.setVisibility(View.GONE);

        _viewGroupLayout.setVisibility(View.VISIBLE);
        showACFcontrols();
    }

    /**
     * Operation Mode displayed on different screen
     */
    private void hideGroupTotal()
    {
        _viewGroupLayout.setVisibility(View.GONE);
        _viewControlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Manage the displaying of the ACF buttons
     */
    private void showACFcontrols()
    {
        // INVISIBLE rather than GONE keeps each hidden button's space, so the remaining buttons
        // stay in their places.
        _acfHeatingControlLayout.setVisibility(_heatingProductsViewModel.isHeatingAllowed() ? View.VISIBLE : View.INVISIBLE);
        _acfCoolingControlLayout.setVisibility(_heatingProductsViewModel.isCoolingAllowed() ? View.VISIBLE : View.INVISIBLE);
        _acfStopControlLayout.setVisibility(_heatingProductsViewModel.isStopAllowed() ? View.VISIBLE : View.INVISIBLE);
        _acfAbsenceControlLayout.setVisibility(_heatingProductsViewModel.isAntiFrostAllowed() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Update Main Information
     */
    public void updateMainInformation(double value)
    {
        // In adjust the value is also recorded for onPause and shown without status checks. In
        // full and floating the status messages take precedence in this order: disconnected when
        // errors exceed MAX_ERRORS_COUNT, then unknown, then waiting when the value is not valid;
        // only otherwise is the value shown, as a temperature for setpoint items and as a level
        // name for the rest.
        switch (presentation)
        {
            case adjust:
                currentValueForAction = value;
                if (presentationVM.getIControllable().getType().equals(AppHvacEndpointUtils.HvacType.setpoint.name()))
                    updateSetpointTemperatureText(value);
                else
                    updateLevelModeText(value);
                break;

            case full:
            case floating:
                if (presentationVM.getIControllable() != null && presentationVM.getIControllable().getErrors() > AppUtils.MAX_ERRORS_COUNT)
                {
                    _setpointTemperatureLeftPart.setVisibility(View.INVISIBLE);
                    _setpointTemperatureRightPart.setVisibility(View.INVISIBLE);
                    _setStopTemperature.setVisibility(View.VISIBLE);
                    _setStopTemperature.setText(getString(R.string.EQUIPMENT_DISCONNECT));
                }
                else if (presentationVM.getIControllable() != null && presentationVM.getIControllable().valueIsUnknown())
                {
                    _setpointTemperatureLeftPart.setVisibility(View.INVISIBLE);
                    _setpointTemperatureRightPart.setVisibility(View.INVISIBLE);
                    _setStopTemperature.setVisibility(View.VISIBLE);

                    // Groups and single items use different unknown texts; both are lower-cased
                    // before display.
                    if(presentationVM.getIControllable() instanceof AppGroup)
                        _setStopTemperature.setText(getString(R.string.CONTROL_LIGHT_GROUP_UNKNOWN).toLowerCase());
                    else
                        _setStopTemperature.setText(getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase());
                }
                else if (presentationVM.getIControllable() != null && !presentationVM.getIControllable().valueIsValid())
                {
                    _setpointTemperatureLeftPart.setVisibility(View.INVISIBLE);
                    _setpointTemperatureRightPart.setVisibility(View.INVISIBLE);
                    _setStopTemperature.setVisibility(View.VISIBLE);
                    _setStopTemperature.setText(getString(R.string.HOME_TILE_WAITING_TEXT).toLowerCase());
                }
                else
                {
                    if (presentationVM.getIControllable().getType().equals(AppHvacEndpointUtils.HvacType.setpoint.name()))
                        updateSetpointTemperatureText(value);
                    else
                        updateLevelModeText(value);
                }
                break;
        }
    }

    /**
     * Update main information when the type is temperature
     *
     * @param value
     */
    public void updateSetpointTemperatureText(double value)
    {
        // The left part is the value truncated to an integer. The tenth digit is rounded at
        // hundredths with long arithmetic: 21.46 gives round(2146.0) = 2146, 2146 / 10 = 214, 214
        // % 10 = 4, so "21" and the formatted 4; 21.5 gives 2150, 215, 5.
        int setPointTemperatureAsInt = (int) value;
        _setpointTemperatureLeftPart.setText("" + setPointTemperatureAsInt);

        int setPointTemperatureAsDecimal = (int) (Math.round(value * 100) / 10 % 10);
        String setPointTemperatureAsDecimalAsString = String.format(getString(R.string.HVAC_CONTROL_TEMPARATURE), setPointTemperatureAsDecimal);
        _setpointTemperatureRightPart.setText(setPointTemperatureAsDecimalAsString);

        // At or below the stop position (9.5 with min 10 and scale 0.5) both parts are hidden and
        // the level string at index 0 is shown instead; updateLevelModeText(0) then sets that same
        // text again.
        if (value <= _minValue - _scaleValue)
        {
            _setpointTemperatureLeftPart.setVisibility(View.INVISIBLE);
            _setpointTemperatureRightPart.setVisibility(View.INVISIBLE);
            _setStopTemperature.setText(getHvacLevelTextByLevelState(0));
            _setStopTemperature.setVisibility(View.VISIBLE);
            updateLevelModeText(0);
        }
        else
        {
            _setpointTemperatureLeftPart.setVisibility(View.VISIBLE);
            _setpointTemperatureRightPart.setVisibility(View.VISIBLE);
            _setStopTemperature.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update main information when the type is level mode
     *
     * @param value
     */
    public void updateLevelModeText(double value)
    {
        // The value is truncated to an int and used as the index into _hvacLevelStringsId; adjust
        // and the other presentations show the same text.
        _setpointTemperatureLeftPart.setVisibility(View.INVISIBLE);
        _setpointTemperatureRightPart.setVisibility(View.INVISIBLE);
        _setStopTemperature.setVisibility(View.VISIBLE);

        switch (presentation)
        {
            case adjust:
                _setStopTemperature.setText(getHvacLevelTextByLevelState((int) value));
                break;

            case full:
            case floating:
                _setStopTemperature.setText(getHvacLevelTextByLevelState((int) value));
                break;
        }
    }

    /**
     * Update main information when the type is level mode and the groups are in different states
     */
    public void updateTextForGroupDifferentState()
    {
        // Shown when a group's members report different states; the dial is set to -1 by the
        // caller.
        _setpointTemperatureLeftPart.setVisibility(View.INVISIBLE);
        _setpointTemperatureRightPart.setVisibility(View.INVISIBLE);
        _setStopTemperature.setVisibility(View.VISIBLE);
        _setStopTemperature.setText(getString(R.string.LIGHT_CONTROL_GROUP_UNKNOWN));
    }

    /**
     * Get the level mode displayed in function of the level state
     *
     * @param level
     * @return the level text, or an empty string if the level is unknown
     */
    private String getHvacLevelTextByLevelState(int level)
    {
        // Any exception, such as a negative or too-large level or no context because the fragment
        // is detached, returns an empty string instead of failing.
        try
        {
            int id = _hvacLevelStringsId[level];
            return getContext().getResources().getString(id);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Manage the displaying of the temperature
     * @param iControllable
     */
    public void setAmbianteTemperature(IControllable iControllable)
    {
        // adjust always hides the ambient temperature. In full and floating it is hidden for
        // groups and for endpoints whose temperature equals Double.MIN_VALUE, which is treated
        // here as no reading; otherwise it is shown in two parts.
        switch (presentation)
        {
            case adjust:
                _ambianteTemperatureTitle.setVisibility(View.INVISIBLE);
                _ambianteTemperatureLeftPart.setVisibility(View.INVISIBLE);
                _ambianteTemperatureRightPart.setVisibility(View.INVISIBLE);
                break;

            case full:
            case floating:
                if (presentationVM.getIControllable() instanceof AppGroup || (presentationVM.getIControllable() instanceof AppEndpoint && ((AppEndpoint)iControllable).getTemperature() == Double.MIN_VALUE))
                {
                    _ambianteTemperatureTitle.setVisibility(View.INVISIBLE);
                    _ambianteTemperatureLeftPart.setVisibility(View.INVISIBLE);
                    _ambianteTemperatureRightPart.setVisibility(View.INVISIBLE);
                }
                else
                {
                    _ambianteTemperatureTitle.setVisibility(View.VISIBLE);
                    _ambianteTemperatureLeftPart.setVisibility(View.VISIBLE);
                    _ambianteTemperatureRightPart.setVisibility(View.VISIBLE);

                    AppEndpoint appEndpoint = (AppEndpoint) iControllable;
                    double tempe = appEndpoint.getTemperature();
                    int tempeInt = (int) tempe;
                    _ambianteTemperatureLeftPart.setText("" + tempeInt);

                    // The tenth is truncated, not rounded: 19.25 gives 192 - 190 = 2. For a
                    // negative reading it comes out negative: -2.5 gives -2 and -25 - (-20) = -5.
                    int tempeDec = (int) (tempe * 10) - tempeInt * 10;
                    String tempeDecStr = String.format(getString(R.string.HVAC_CONTROL_TEMPARATURE), tempeDec);

                    _ambianteTemperatureRightPart.setText(tempeDecStr);
                }

                // Runs after the branch above, so a blocking sensor default shows the defect text
                // even for a group or a missing reading; the title and left part become visible,
                // the right part is emptied but keeps the visibility set above.
                for (String def : presentationVM.getIControllable().getDefaults())
                {
                    if (def.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_DEFECT_BLOCK._default) ||
                        def.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_OPENCIRC_BLOCK._default) ||
                        def.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_SHORTCUT_BLOCK._default))
                    {
                        _ambianteTemperatureTitle.setVisibility(View.VISIBLE);
                        _ambianteTemperatureLeftPart.setVisibility(View.VISIBLE);
                        _ambianteTemperatureLeftPart.setText(R.string.HVAC_DEFAULT_SENSOR_DEFECT);
                        _ambianteTemperatureRightPart.setText("");
                    }
                }
                break;
        }
    }

    /**
     * Manage the displaying of the hygrometry
     * @param iControllable
     */
    public void setHygrometry(IControllable iControllable)
    {
        // Hygrometry is hidden in every case; the item passed in is not read.
        _hygrometryTitle.setVisibility(View.GONE);
        _hygrometryLeftPart.setVisibility(View.GONE);
        _hygrometryRightPart.setVisibility(View.GONE);
    }

    /**
     * Show the remove favourite dialog
     */
    private void showRemoveFavorisDialog()
    {
        // Only the neutral button acts, dismissing the dialog; the negative and positive callbacks
        // are empty.
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
        {
            @Override
            public void OnNeutralButtonDialogClick()
            {
                _removeFavorisDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick()
            {
            }

            @Override
            public void OnPositifButtonDialogClick()
            {}
        };
        _removeFavorisDialog = new CustomDialog(getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE), getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE), getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _removeFavorisDialog.show();
    }

    /**
     * @param view
     */
    private void setTablayout(View view)
    {
        // adjust shows no tabs. For full and floating one tab is added per heating item, or only
        // for the current item in widget mode, and the initial tab is selected before the change
        // listener is registered.
        switch (presentation)
        {
            case adjust:
                break;

            case full:
            case floating:
                _tabLayout.setVisibility(View.VISIBLE);

                // On short screens the guidelines around the tab bar are moved before any tab is
                // added.
                removeTabLayoutOnSmallScreens(view);

                int selectedIndex = 0;
                // tabItems mirrors the added tabs one to one, so the listener can map a tab
                // position back to its item even when items were skipped.
                final List<HeatingItem> tabItems = new ArrayList<>();
                for (HeatingItem heatingItem : _heatingProductsList)
                {
                    long id = heatingItem.getId();

                    if (_ControlOnlyCurrentDevice == true && id != endpointId)
                        continue;

                    tabItems.add(heatingItem);
                    _tabLayout.addTab(_tabLayout.newTab().setText(heatingItem.getHeaderText() != null ? heatingItem.getHeaderText().toUpperCase() : ""));
                }

                if (!_ControlOnlyCurrentDevice)
                {
                    // selectedIndex is an index into _heatingProductsList used directly as a tab
                    // index; this matches only because no item is skipped in this branch. With no
                    // match, and always in widget mode, the first tab stays selected.
                    for (int i = 0; i < _heatingProductsList.size(); i++)
                    {
                        if (_heatingProductsList.get(i).getId() == endpointId && _heatingProductsList.get(i).isGroup() == isGroup)
                        {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                else
                {
                    // positionne les tabs au centre de l'écran quand seul l'appareil courant est affiché
                    _tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            // Runs on every global layout pass, so the position follows later size
                            // changes. Example: a tab layout 1080 wide whose measured child is 300
                            // wide gets X = 540 - 150 = 390.
                            int viewWidth = _tabLayout.getWidth();
                            int contentWidth = ((ViewGroup) _tabLayout.getChildAt(0)).getChildAt(0).getWidth();

                            _tabLayout.setX((viewWidth / 2) - (contentWidth / 2));
                        }
                    });
                }

                // Selecting before the listener below is added means this first selection does not
                // switch endpoints or re-run updateData.
                _tabLayout.getTabAt(selectedIndex).select();

                // selects the tab again, two posts later
                final int finalSelectedIndex = selectedIndex;
                // When the posted selection runs, the listener below is registered; selecting a
                // tab that is already selected goes to onTabReselected, which is empty, so this
                // switches endpoints only if the selection changed in between.
                _tabLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _tabLayout.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _tabLayout.getTabAt(finalSelectedIndex).select();
                            }
                        });
                    }
                });

                _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
                {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab)
                    {
                        // The pending-request check runs for the item being left, while
                        // presentationVM still refers to it, before endpointId is replaced.
                        if (endpointId != ACF_ID)
                        {
                            _heatingControlViewModel.checkPendingRequestForNewImmediateRequest(presentationVM.getIControllable(), presentationVM.getValue());
                        }
                        // endpointId is replaced before changeCurrentEndpoint and updateData run,
                        // since both read it; this local isGroup comes from the tab's item, not
                        // from the fragment's field.
                        boolean isGroup = tabItems.get(tab.getPosition()).isGroup();
                        endpointId = tabItems.get(tab.getPosition()).getId();
                        changeCurrentEndpoint(isGroup);
                        updateData(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab)
                    {}

                    @Override
                    public void onTabReselected(TabLayout.Tab tab)
                    {}
                });
                break;
        }
    }

    /**
     * Switch the view models to the currently selected endpoint or group
     */
    private void changeCurrentEndpoint(boolean isGroup)
    {
        // Rebinds presentationVM and _heatingControlViewModel to the new item and subscribes again
        // with the same site; for ACF_ID only the defaults picture is hidden.
        defaultImageView.setVisibility(View.GONE);

        String className = AppEndpoint.class.getName();
        if (isGroup)
            className = AppGroup.class.getName();

        if (ACF_ID != endpointId)
        {
            presentationVM.initialize(_site, endpointId, className);

            _heatingControlViewModel.initialize(_site, className);
            _heatingControlViewModel.subscribe(_site, presentationVM.getId(), presentationVM.getFirstUsage(), this);
        }
    }

    /**
     * Collapses the tab layout on top of the screen on small screens
     */
    @Override
    protected void removeTabLayoutOnSmallScreens(View view)
    {
        // The display size is in pixels, so the 1000 threshold is compared in pixels. Below it the
        // tab guideline moves to the top edge (0%) and the top guideline to 5% of the height, and
        // the view is laid out and redrawn again.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        if (screenHeight < 1000)
        {
            Guideline tabGuideline = (Guideline) view.findViewById(R.id.top_tab_bar_guideline);
            Guideline topTabGuideline = (Guideline) view.findViewById(R.id.top_guideline);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) tabGuideline.getLayoutParams();
            params1.guidePercent = 0.0f;
            tabGuideline.setLayoutParams(params1);

            ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) topTabGuideline.getLayoutParams();
            params2.guidePercent = 0.05f;
            topTabGuideline.setLayoutParams(params2);
            view.requestLayout();
            view.invalidate();
        }
    }

    /**
     * @param iControllable the Endpoint which the attributes have been updated
     */
    @Override
    public void onDataChange(IControllable iControllable)
    {
        // A null item or a detached fragment is logged and ignored; otherwise only a single-item
        // screen is updated, since the site-wide screen has no single item.
        if (iControllable == null)
        {
            log.error("Unexpected Endpoint on OnDataChange");
            return;
        }

        if (getActivity() == null)
        {
            log.error("Unexpected Null Activity on OnDataChange");
            return;
        }

        if (endpointId != ACF_ID)
            updateScreenFromDataChanged(iControllable);
    }

    @Override
    public void onDataChange(List<IControllable> iControllableList)
    {
        // checkAuthorizations is given the new list before showACFcontrols reads the allowed
        // flags, and the list is stored last for the next mode or absence click.
        _heatingProductsViewModel.checkAuthorizations(iControllableList);
        showACFcontrols();
        UpdateACFscreen(iControllableList);
        _iControllableList = iControllableList;
    }

    /**
     * Update the screen when data are changed
     * @param iControllableList last configuration of controlable items
     */
    private void UpdateACFscreen(List<IControllable> iControllableList)
    {
        // Absence takes precedence: when the view model reports absence for the list, the mode
        // buttons are cleared and disabled and the mode is not read. A mode other than 1, 2 or 4
        // leaves the checked states as they were, with every label in the default colour.
        boolean absenceButtonState = _heatingProductsViewModel.getHvacMode(iControllableList);
        setAbsenceButtonChecked(absenceButtonState);
        enableACFbuttonsState(!absenceButtonState);

        if (!absenceButtonState)
        {
            int acfModeList = _heatingProductsViewModel.getACFmode(iControllableList);

            switch (acfModeList)
            {
                case 2: // heating
                    setACFbuttonChecked(_heatingImageButton);
                    break;

                case 4: // cooling
                    setACFbuttonChecked(_coolingImageButton);
                    break;

                case 1: // stop
                    setACFbuttonChecked(_stopImageButton);
                    break;
            }
        }
    }

    /**
     * Update the screen when data are changed
     * @param iControllable the endpoint that data have been changed
     */
    private void updateScreenFromDataChanged(IControllable iControllable)
    {
        // A null item gives isEndpoint false and type 1 here, and is rejected by the id check
        // below before anything else uses it.
        boolean isEndpoint = iControllable instanceof AppEndpoint;

        // 0 = endpoint, 1 = group
        int type = 0;
        if (!isEndpoint)
            type = 1;

        // Starts at 2 and is replaced by the item's value in most branches; only the setpoint
        // branch calls setActive, with the dial disabled when it ends as 1, and filter mode is set
        // when it ends as 4.
        int authorization = 2;

        // Updates for any id other than the one presentationVM holds are ignored, so a late update
        // for a tab just left cannot overwrite the screen.
        if (iControllable == null || iControllable.getId() != presentationVM.getId())
            return;

        presentationVM.setIControllable(iControllable);

        _minValue = iControllable.getMinValue();
        _maxValue = iControllable.getMaxValue();

        // Setpoint items get a dial from min - 0.5 to max in steps of 0.5, with min - 0.5 as the
        // stop position: min 7 and max 30 give a dial from 6.5 to 30, and an item in STOP is shown
        // at 6.5.
        if (iControllable.getType().equals(AppHvacEndpointUtils.HvacType.setpoint.name()))
        {
            _scaleValue = 0.5;
            _heatingViewControl.setMinMaxValue(_minValue - _scaleValue, _maxValue);
            AppHvacEndpointUtils.HvacThermicLevelState mode = AppHvacEndpointUtils.HvacThermicLevelState.STOP;

            double heightValue = 0;
            if (isEndpoint)
            {
                AppEndpoint appEndpoint = (AppEndpoint) iControllable;
                mode = appEndpoint.getHvacThermicLevelState();

                authorization = appEndpoint.getAuthorization();

                switch (presentation)
                {
                    case adjust:
                        try
                        {
                            // In adjust the dial starts from the stored action value; a value that
                            // does not parse as a number falls back to the stop position.
                            heightValue = Double.valueOf(controlViewModel.getActionValueById(endpointId, type));
                        }
                        catch (NumberFormatException e)
                        {
                            heightValue = (_minValue - _scaleValue);
                        }
                        break;

                    case full:
                    case floating:
                        heightValue = iControllable.getValue();
                        // Only STOP moves the value to the stop position; any other level,
                        // NOT_USED included, keeps the item's reported value.
                        if (mode != AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED && mode == AppHvacEndpointUtils.HvacThermicLevelState.STOP)
                            heightValue = _minValue - _scaleValue;
                        break;
                }

                // An invalid or unknown value puts the dial at -1 and passes false, while the
                // texts still go through updateMainInformation, which in full and floating shows
                // the waiting or unknown message instead.
                if (iControllable.valueIsValid() && !iControllable.valueIsUnknown())
                    _heatingViewControl.setValue(heightValue, true);
                else
                    _heatingViewControl.setValue(-1, false);

                updateMainInformation(heightValue);
            }
            else if (iControllable instanceof AppGroup)
            {
                switch (presentation)
                {
                    case adjust:
                        try
                        {
                            heightValue = Double.valueOf(controlViewModel.getActionValueById(endpointId, type));
                            // A stored value equal to the NOT_USED ordinal is moved to the stop
                            // position, as is one that does not parse as a number.
                            if (heightValue == AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED.ordinal())
                                heightValue = _minValue - _scaleValue;
                        }
                        catch (NumberFormatException e)
                        {
                            heightValue = (_minValue - _scaleValue);
                        }

                        // In adjust a group's dial always gets false, whatever the item's
                        // validity.
                        _heatingViewControl.setValue(heightValue, false);
                        updateMainInformation(heightValue);
                        break;

                    case full:
                    case floating:
                        mode = ((AppGroup) iControllable).getHvacThermicLevelState();
                        double temperature = iControllable.getValue();

                        // -1 as the group value marks members with different setpoints; the dial
                        // is cleared, the different-state text is shown, and the rest of this
                        // case, including its updateMainInformation call, is skipped.
                        if (-1 == temperature) /* groups are not in the same state */
                        {
                            _heatingViewControl.setValue(-1, false);
                            updateTextForGroupDifferentState();
                            break;
                        }
                        if (mode.equals(AppHvacEndpointUtils.HvacThermicLevelState.STOP))
                            temperature = _minValue - _scaleValue;

                        if (iControllable.valueIsValid() && !iControllable.valueIsUnknown())
                            _heatingViewControl.setValue(temperature, true);
                        else
                            _heatingViewControl.setValue(-1, false);

                        updateMainInformation(temperature);
                        break;
                }
                // Read after the switch, so a group's authorization applies in every presentation,
                // including the early exit for mixed states.
                authorization = ((AppGroup) iControllable).getAuthorization();
            }
            _heatingViewControl.setActive(authorization != 1);

            // The step is set after the value, from the 0.5 scale chosen for setpoint items.
            _heatingViewControl.setStep((float)_scaleValue);
        }
        else
        {
            // level modes: one step per level
            _heatingViewControl.setStep(1.0f);

            // A scale of 0 makes the stop position equal _minValue, so on level dials NOT_USED
            // lands on the lowest position; for example min 0 and max 4 give five positions, 0 to
            // 4.
            _scaleValue = 0;
            _heatingViewControl.setMinMaxValue(_minValue - _scaleValue, _maxValue);
            AppHvacEndpointUtils.HvacThermicLevelState mode = AppHvacEndpointUtils.HvacThermicLevelState.STOP;

            double heightValue = 0;
            if (isEndpoint)
            {
                switch (presentation)
                {
                    case adjust:
                        try
                        {
                            // onPause stores level items as constant names, which do not parse as
                            // numbers, so the fallback reads the name back through valueOf and
                            // uses its ordinal; a string that is no constant name makes valueOf
                            // throw IllegalArgumentException, which is not caught here.
                            heightValue = Double.valueOf(controlViewModel.getActionValueById(endpointId, type));
                            if (heightValue == AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED.ordinal())
                                heightValue = _minValue - _scaleValue;
                        }
                        catch (NumberFormatException e)
                        {
                            heightValue = AppHvacEndpointUtils.HvacThermicLevelState.valueOf(controlViewModel.getActionValueById(endpointId, type)).ordinal();
                        }
                        break;


                    case full:
                    case floating:
                        AppEndpoint appEndpoint = (AppEndpoint) iControllable;
                        // In full and floating an endpoint's level ordinal is its dial position,
                        // and its authorization is read only here; in adjust an endpoint keeps the
                        // starting value 2.
                        heightValue = appEndpoint.getHvacThermicLevelState().ordinal();
                        authorization = appEndpoint.getAuthorization();
                        if (appEndpoint.getHvacThermicLevelState() == AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED)
                            heightValue = _minValue - _scaleValue;
                        break;
                }

                if (iControllable.valueIsValid() && !iControllable.valueIsUnknown())
                    _heatingViewControl.setValue(heightValue, true);
                else
                    _heatingViewControl.setValue(-1, false);

                // Runs for both presentations after the switch, so the level text follows the same
                // position the dial got.
                updateMainInformation(heightValue);
            }
            else if (iControllable instanceof AppGroup)
            {
                switch (presentation)
                {
                    case adjust:
                        try
                        {
                            heightValue = Double.valueOf(controlViewModel.getActionValueById(endpointId, type));
                            if (heightValue == AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED.ordinal())
                                heightValue = _minValue - _scaleValue;
                        }
                        catch (NumberFormatException e)
                        {
                            heightValue = AppHvacEndpointUtils.HvacThermicLevelState.valueOf(controlViewModel.getActionValueById(endpointId, type)).ordinal();
                        }

                        // In adjust a group's text is updated inside the case, while its dial is
                        // set after the switch.
                        updateMainInformation(heightValue);
                        break;

                    case full:
                    case floating:
                        mode = ((AppGroup) iControllable).getHvacThermicLevelState();
                        heightValue = iControllable.getValue();

                        // NOT_USED on a group marks members in different states; the position
                        // becomes -1 and the different-state text replaces the level text.
                        if (mode.equals(AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED)) /* groups are not in the same state */
                        {
                            heightValue = -1;
                            updateTextForGroupDifferentState();
                            break;
                        }


                        // For a group whose members agree, the level ordinal, not getValue, drives
                        // both the dial and the text.
                        heightValue = mode.ordinal();

                        updateMainInformation(heightValue);
                        break;
                }

                // Groups pass false to setValue in every case, and -1 when the value is invalid or
                // unknown.
                if (iControllable.valueIsValid() && !iControllable.valueIsUnknown())
                    _heatingViewControl.setValue(heightValue, false);
                else
                    _heatingViewControl.setValue(-1, false);

                authorization = ((AppGroup) iControllable).getAuthorization();
            }
        }

        // In full and floating each check that holds replaces the picture, so the last match wins:
        // errors above the limit or a non-empty defaults list show the generic picture over
        // issue-open, which in turn overrides anti-frost. Groups never show one, and adjust leaves
        // the picture as it was.
        switch (presentation)
        {
            case full:
            case floating:
                defaultImageView.setVisibility(View.GONE);

                if (isEndpoint && ((AppEndpoint) iControllable).getAntiFrost())
                {
                    defaultImageView.setVisibility(View.VISIBLE);
                    defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_gel));
                }
                if (isEndpoint && ((AppEndpoint) iControllable).getIssueOpen())
                {
                    defaultImageView.setVisibility(View.VISIBLE);
                    defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_issue));
                }

                if (isEndpoint && iControllable.getDefaults() != null && iControllable.getDefaults().size() != 0)
                {
                    defaultImageView.setVisibility(View.VISIBLE);
                    defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
                }

                if (isEndpoint && iControllable.getErrors() > AppUtils.MAX_ERRORS_COUNT)
                {
                    defaultImageView.setVisibility(View.VISIBLE);
                    defaultImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.picto_defaut_widget_generic));
                }
                break;
        }

        setAmbianteTemperature(iControllable);

        setHygrometry(iControllable);

        // Filter mode only for authorization 4; the dial is redrawn once after all the changes
        // above.
        _heatingViewControl.setFilterMode(authorization == 4 ? true : false);
        _heatingViewControl.invalidate();
    }

    /**
     * @param value value of the changed attribute
     */
    @Override
    public void onValueChanged(double value)
    {
        // Ignored when there is no presentationVM or no activity, because updateMainInformation
        // reads the current item and calls getString.
        if (presentationVM == null)
        {
            log.error("onValueChanged: Group Tab selected. Temporary do nothing");
            return;
        }

        if (getActivity() != null)
            updateMainInformation(value);
        else
            log.error("onValueChanged: Unexpected Null Activity");
    }

    @Override
    public void sendSetpointValueRequest(double value)
    {
        // In adjust nothing is sent; the dial value only reaches currentValueForAction and is
        // stored as an action in onPause.
        switch (presentation)
        {
            case adjust:
                break;

            case full:
            case floating:
                _heatingControlViewModel.scheduleRequest(presentationVM.getIControllable(), value);
                break;
        }
    }

    /**
     * Send authorization request to all endpoints
     * @param acfmode authorization flag (1 = stop, 2 = heating, 4 = cooling)
     */
    public void sendAuthorizationRequestToAllEndpoints(int acfmode)
    {
        // For each endpoint, skipping nulls and groups, the requested mode is kept if its bit is
        // set in the endpoint's authorization flags or if the stop bit (1) is clear; otherwise
        // stop is sent. Flags 3 with request 4 give (3 & 4) = 0 and stop bit set, so STOP; flags 4
        // with request 2 have the stop bit clear, so HEATING. Endpoints with flags 0 get no
        // request.
        List<Pair<Long, String>> endpointidTempList = new ArrayList<Pair<Long, String>>();

        for (IControllable iControllable : _iControllableList)
        {
            if (null != iControllable && !(iControllable instanceof AppGroup))
            {
                AppEndpoint currentAppEndPoint = (AppEndpoint) iControllable;
                int modeFlag = currentAppEndPoint.getAuthorizationFlags();
                int newAcfMode = ((modeFlag & acfmode) == acfmode || (modeFlag & 1) == 0) ? acfmode : 1;
                if (0 != modeFlag)
                {
                    // STOP is the default name, so newAcfMode 1 and any other value besides 2 and
                    // 4 map to it.
                    String selectedmode = AppHvacEndpointUtils.HvacAuthorization.STOP.name();
                    switch (newAcfMode)
                    {
                        case 2:
                            selectedmode = AppHvacEndpointUtils.HvacAuthorization.HEATING.name();
                            break;

                        case 4:
                            selectedmode = AppHvacEndpointUtils.HvacAuthorization.COOLING.name();
                            break;
                    }
                    endpointidTempList.add(new Pair<Long, String>(iControllable.getId(), selectedmode));
                }
            }
        }

        // All requests go out in one call, even when the list is empty.
        _heatingControlViewModel.sendAuthorizationRequestToAllEndpoints(endpointidTempList);
    }

    public void sendAbsenceRequestToAllEndpoints(boolean absenceMode)
    {
        List<Pair<Long, Boolean>> endpointidAbsenceList = new ArrayList<Pair<Long, Boolean>>();

        for (IControllable iControllable : _iControllableList)
        {
            if (null != iControllable && !(iControllable instanceof AppGroup))
            {
                // Absence on goes only to endpoints with mode flag 4, absence off only to those
                // with flag 2: flags 6 receive either request, flags 2 only the off request, flags
                // 0 neither.
                boolean send = false;
                // mode flags: 4 = absence, 2 = heating
                if ((absenceMode && ((iControllable.getHvacModeFlags() & 4) != 0)) || (!absenceMode && ((iControllable.getHvacModeFlags() & 2) != 0)))
                {
                    send = true;
                }
                if (send)
                {
                    endpointidAbsenceList.add(new Pair<Long, Boolean>(iControllable.getId(), absenceMode));
                }
            }
        }

        _heatingControlViewModel.sendAbsenceRequestToAllEndpoints(endpointidAbsenceList);
    }

    /**
     * Inform of series of events relating to the status of a particular request.
     */
    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent)
    {
        // adjust shows no toasts for request state changes; full and floating pass state and error
        // to showToast.
        switch (presentation)
        {
            case adjust:
                break;

            case full:
            case floating:
                showToast(state, error);
                break;
        }
    }

    /**
     * Inform of series of events relating to the status of a multiple request.
     **/
    @Override
    public void onRequestChange(List<Long> requestIds, int state, String error)
    {
        // Same rule as the single-request callback: one toast per state change of the whole batch,
        // none in adjust.
        switch (presentation)
        {
            case adjust:
                break;

            case full:
            case floating:
                showToast(state, error);
                break;
        }
    }

    /**
     * Show an acknowledge toast for a finished or failed request
     *
     * @param requestStatus status of the request
     * @param desc
     */
    private void showToast(int requestStatus, String desc)
    {

        Context context = getContext();
        // A missing context or a paused fragment returns before any view is inflated, and both
        // cases log the same message.
        if (null == context || false == _allowToast)
        {
            log.error("onRequestChange: Unexpected Null context!");

            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.acknowledge_custom_toast, null);

        ImageView imageView = (ImageView) layout.findViewById(R.id.acknowledge_custom_toast_image);

        // Only STATE_OK and STATE_FAILURE lead to a toast; any other state returns after
        // inflating, and nothing is shown.
        switch (requestStatus)
        {
            case TydomContract.TydomRequestContract.STATE_OK: // success
                imageView.setImageResource(AppUtils.getAttrResource(context, R.attr.check));
                // MULTIPLY tints the check icon green and the cancel icon red while keeping their
                // shapes.
                imageView.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                break;

            case TydomContract.TydomRequestContract.STATE_FAILURE: // error
                imageView.setImageResource(AppUtils.getAttrResource(context, R.attr.cancel));
                imageView.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                break;
            default:
                return;
        }

        // A custom long toast, centred vertically, built around the inflated acknowledge layout.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    private void UpdateSetpointTextInfos()
    {

    }

}
