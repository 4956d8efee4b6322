/*
 * Shows heating products as a non-scrolling grid on a tablet and sends the user's heating commands
 * onward. The host activity must be a HomeActivity: onActivityCreated takes its shared
 * presentation view model and builds the two heating view models and the grid adapter, and
 * onResume and onPause subscribe and unsubscribe the products model. onDataChange copies incoming
 * hvac controllables onto the matching HeatingItem entries and refreshes the adapter. Adapter
 * callbacks feed onValueChange, setpoint, authorization and absence requests back in. Two id-keyed
 * maps, one for endpoints and one for groups, are written by onValueChange and read and replaced
 * in onDataChange to decide whether an item's value and state may be overwritten.
 */
package com.telletor.tydom.app.heating;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telletor.tydom.app.DefaultsUtils;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.RefreshEndpointTabletUtils;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.HeatingControlViewModel;
import com.telletor.tydom.app.viewmodel.HeatingProductsViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.viewmodel.listener.IMultipleRequestListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.HeatingListControlView;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The lint check is suppressed because of the constructor that takes a list; a fragment the system
 * recreates goes through the no-argument constructor and so starts with an empty list.
 */
@SuppressLint("ValidFragment")
public class HeatingTabletGridFragment extends Fragment implements IControllablesListener,
        HeatingTabletGridAdapter.IHvacControlInterface, IRequestListener, IMultipleRequestListener {

    private boolean _allowToast;

    /**
     * Receives scheduled setpoint requests and the bulk authorization and absence requests; it is
     * unsubscribed in onPause.
     */
    private HeatingControlViewModel _heatingControlViewModel;
    /**
     * Built with this fragment as listener, subscribed in onResume and unsubscribed in onPause.
     */
    private HeatingProductsViewModel _heatingProductsViewModel;

    private Logger log = LoggerFactory.getLogger(HeatingTabletGridFragment.class);

    /**
     * Set in onCreateView, so it is null until the view has been inflated.
     */
    private GridView _gridView;

    /**
     * Shares the same _heatingList instance given to this fragment, so items changed in
     * onDataChange show after notifyDataSetChanged.
     */
    private HeatingTabletGridAdapter _gridAdapter;
    /**
     * Single instance taken from HomeActivity and reinitialized by initPresentationVm for each id,
     * so it reflects whichever endpoint or group was initialized last.
     */
    private IPresentationViewModel _presentationVM;

    /**
     * Range and step of the controllable matched last in onDataChange; _scaleValue is forced to
     * 0.5 for setpoint controllables.
     */
    private double _minValue;
    private double _maxValue;
    private float _scaleValue;

    /// Dialog pour Ajouter aux favoris
    private Dialog _addFavorisDialog = null;
    /// Dialog pour Retirer des favoris
    private Dialog _removeFavorisDialog = null;
    /// Dialog pour la liste des defauts
    private Dialog _defaultsDialog = null;

    /**
     * Replaced by each show dialog method, so it holds the listener of the dialog shown last.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    /**
     * One shot request.
     */
    private SingleRequestObservable _requestObservable;
    /**
     * Last non-empty list received in onDataChange; the bulk authorization and absence methods
     * iterate it and do nothing while it is null.
     */
    private List<IControllable> _iControllableList;
    /**
     * Stays null when the host gives no current site; it is still passed on to the adapter and to
     * presentation view model initialization.
     */
    private Site _site;
    /**
     * Keyed by endpoint id; entries are added by onValueChange and the whole map is replaced by
     * the results of RefreshEndpointTabletUtils. It is created in onActivityCreated and is null
     * before that.
     */
    private HashMap<Long, HashMap<Long, Double>> heatingValueList;
    /** Same as heatingValueList, for group items only. */
    private HashMap<Long, HashMap<Long, Double>> groupValueList;
    /**
     * Package-private and not copied, so the caller, this fragment and the adapter all work on the
     * same list.
     */
    List<HeatingItem> _heatingList;

    public HeatingTabletGridFragment() {
        _heatingList = new ArrayList<HeatingItem>();
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public HeatingTabletGridFragment(List<HeatingItem> heatingList) {
        _heatingList = heatingList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View myView = inflater.inflate(R.layout.tablet_grid_layout, container, false);
        _gridView = (GridView) myView.findViewById(R.id.gridView);

        return myView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Recreated on each onActivityCreated, so values recorded before are dropped.
        heatingValueList = new HashMap<>();
        groupValueList = new HashMap<>();

        if (getContext() instanceof ICurrentSite) {
            Site.WithUser site = ((ICurrentSite) getActivity()).getCurrentSite();
            if (site != null) {
                _site = site.site();
            }
        }

        // Only logged; setup continues with a null site.
        if (_site == null) {
            log.error("no current site");
        }
        // The host must be a HomeActivity, otherwise this cast throws ClassCastException.
        _presentationVM = ((HomeActivity)getActivity()).getPresentationVM();

        // Both view models get this fragment as their listener.
        _heatingControlViewModel = new HeatingControlViewModel(getContext(), this);
        _heatingProductsViewModel = new HeatingProductsViewModel(getContext(), this);
        // Unsubscribed only in onDetach, not in onPause.
        _requestObservable = new SingleRequestObservable(getActivity().getContentResolver());

        if (getActivity() != null) {
            _gridAdapter = new HeatingTabletGridAdapter(getActivity(),
                    _heatingList, _presentationVM, _site, this);

            if (_gridView != null) {
                // Column count comes from an integer resource, so it can differ per device
                // configuration.
                _gridView.setNumColumns(getResources().getInteger(R.integer.col_count_view_pager));
                _gridView.setAdapter(_gridAdapter);
            }

            // Returning true stops the GridView's own onTouchEvent from running for touches that
            // reach the grid itself, so the grid is not scrolled by dragging.
            _gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consume every touch event on the grid.
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unsubscribe in onPause, so data arrives only while the fragment is
        // resumed.
        _heatingProductsViewModel.subscribe(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        _heatingControlViewModel.unsubscribe();

        // Uses the controllable and value last put into the shared presentation view model, by
        // initPresentationVm or elsewhere.
        if (_presentationVM != null && _presentationVM.getIControllable() != null) {
            _heatingControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), _presentationVM.getValue());
        }

        _heatingProductsViewModel.unsubscribe();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Null when onActivityCreated never ran.
        if (_requestObservable != null)
            _requestObservable.unsubscribe();
    }

    @Override
    public void onRequestChange(List<Long> requestIds, int state, String error) {
        // Do nothing by default.
    }

    /**
     * Dialog for favorite recording
     */
    private void showAddFavorisDialog() {
        // Only the neutral callback does anything, dismissing the dialog; this dialog only informs
        // and sends no request.
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {

                _addFavorisDialog.dismiss();
            }
        };
        _addFavorisDialog = new CustomDialog(getContext(), this.getString(R.string.COMMAND_FAVOURITE_TITLE), this.getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE), this.getString(R.string.COMMON_OK),
                onClickButtonDialogListener);

        _addFavorisDialog.show();
    }

    /**
     * Dialog for favorite remove
     */
    private void showRemoveFavorisDialog() {
        // Same shape as the add dialog, with the delete message; only the neutral callback acts,
        // dismissing it.
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {

                _removeFavorisDialog.dismiss();
            }
        };
        _removeFavorisDialog = new CustomDialog(getContext(), this.getString(R.string.COMMAND_FAVOURITE_TITLE), this.getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE), this.getString(R.string.COMMON_OK),
                onClickButtonDialogListener);

        _removeFavorisDialog.show();
    }

    /**
     * Dialog to display default list
     */
    private void showDefaultsDialog(long status, List<String> defaultsList, boolean absence, boolean antiFrost,
                                    boolean issueOpen) {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {

                _defaultsDialog.dismiss();
            }
        };

        // The message lines come from getDefaultsInfosList with the same arguments the adapter
        // passed to defaultClicked.
        _defaultsDialog = new CustomDialog(getContext(), getResources().getString(R.string.COMMON_DEFAULTS), getDefaultsInfosList(status, defaultsList, absence, antiFrost, issueOpen),
                getResources().getString(R.string.COMMON_OK), onClickButtonDialogListener);

        _defaultsDialog.show();

    }

    /**
     * Initialize VM PRESENTATION
     */
    private IPresentationViewModel initPresentationVm(long endpointId, boolean isGroup) {
        // The class name tells the presentation view model whether the id names an endpoint
        // (AppEndpoint) or a group (AppGroup).
        String controllableClassName = AppEndpoint.class.getName();

        if (isGroup) {
            controllableClassName = AppGroup.class.getName();
        }

        // Reinitializes the shared instance in place and returns it, so every caller gets the same
        // object, now bound to this id.
        _presentationVM.initialize(_site, endpointId, controllableClassName);

        return _presentationVM;
    }

    /**
     * A status above zero short-circuits with one "not available" line. Otherwise each line is
     * inserted at index 0, so the result is in reverse order of insertion. For example, absence
     * and antiFrost true with defaults ["a","b"] gives [text of b, text of a, antifrost, absence].
     * A null defaultsList throws NullPointerException in the loop when status is zero or less.
     */
    public List<String> getDefaultsInfosList(long status, List<String> defaultsList, boolean absence, boolean antiFrost,
                                             boolean issueOpen) {
        List<String> defaultsInfoList = new ArrayList<>();
        if (status > 0) {
            defaultsInfoList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
            return defaultsInfoList;
        }

        if (absence) {
            defaultsInfoList.add(0, getString(R.string.HVAC_INFO_ABSENCE));
        }

        if (antiFrost) {
            defaultsInfoList.add(0, getString(R.string.HVAC_INFO_ANTIFROST));
        }

        if (issueOpen) {
            defaultsInfoList.add(0, getString(R.string.HVAC_INFO_OPENNING));
        }

        for (String errorItem : defaultsList) {
            defaultsInfoList.add(0, DefaultsUtils.getTextForHvacDefault(getContext(), errorItem));
        }

        return defaultsInfoList;
    }

    @Override
    public void onDataChange(List<IControllable> iControllableList) {
        log.debug("[Debug Hvac] onDataChange[Tablet-Multiple] from IControllable List");
        // Null or empty lists return early, so _iControllableList keeps its previous value.
        if ((iControllableList == null) || (iControllableList.size() == 0)) {
            return;
        }

        for (IControllable iControllable : iControllableList) {

            if (iControllable == null) {
                log.error("Unexpected value(NULL) on iControllable!");
                continue;
            }
            // Only controllables whose first usage is hvac touch the items; others are skipped but
            // still end up in the stored list.
            if (AppUsage.hvac.equals(iControllable.getFirstUsage())) {
                for (HeatingItem heatingItem : _heatingList) {
                    // Items with id -1 get the whole incoming list, including non-hvac entries,
                    // and are set again for each hvac controllable.
                    if (heatingItem.getId() == -1) {
                        heatingItem.setIControllableList(iControllableList);
                        continue;
                    }

                    // Link controllableList-EndPoints from datasource with HeatingItemList
                    // from the GridView which reaches a particular position.
                    if (iControllable != null && iControllable.getId() == heatingItem.getId()) {

                        heatingItem.setIControllable(iControllable);
                        _minValue = iControllable.getMinValue();
                        _maxValue = iControllable.getMaxValue();
                        _scaleValue = (float) iControllable.getStepValue();

                        heatingItem.setMinValue(iControllable.getMinValue());
                        heatingItem.setMaxValue(iControllable.getMaxValue());
                        heatingItem.setIsFavor(iControllable.getFavorite());

                        double value = 0;
                        int authorizationFlags = 0;
                        AppHvacEndpointUtils.HvacThermicLevelState hvacThermicLevelState = AppHvacEndpointUtils.HvacThermicLevelState.STOP;

                        // Setpoint controllables use a fixed 0.5 step. Other types use a step of 1
                        // and a value equal to the thermic level ordinal.
                        if (iControllable.getType().equals(AppHvacEndpointUtils.HvacType.setpoint.name())) {

                            _scaleValue = 0.5f;

                            if (iControllable instanceof AppEndpoint) {
                                AppEndpoint endpoint = (AppEndpoint) iControllable;
                                hvacThermicLevelState = endpoint.getHvacThermicLevelState();
                                // getAuthorization feeds setAuthorization and the cooling check,
                                // while getAuthorizationFlags is stored separately on the item.
                                authorizationFlags = endpoint.getAuthorization();

                                heatingItem.setAuthorizationFlags(endpoint.getAuthorizationFlags());

                                value = iControllable.getValue();
                                if (hvacThermicLevelState == AppHvacEndpointUtils.HvacThermicLevelState.STOP) {
                                    // For setpoint endpoints whose thermic level state is STOP,
                                    // the shown value is placed one step below the range instead
                                    // of the reported setpoint. For example, with min 7 and step
                                    // 0.5 the value becomes 6.5.
                                    value = _minValue - _scaleValue;
                                }

                                heatingItem.setAmbianteTemperature(endpoint.getTemperature());
                            } else if (iControllable instanceof AppGroup) {
                                AppGroup group = (AppGroup) iControllable;
                                hvacThermicLevelState = group.getHvacThermicLevelState();
                                value = iControllable.getValue();
                                authorizationFlags = group.getAuthorization();
                            }

                            heatingItem.setScaleValue(_scaleValue);
                            heatingItem.setAuthorization(authorizationFlags);
                        } else {

                            if (iControllable instanceof AppEndpoint) {
                                AppEndpoint endpoint = (AppEndpoint) iControllable;
                                // For non-setpoint endpoints the value is the ordinal of the
                                // thermic level state, not getValue.
                                value = endpoint.getHvacThermicLevelState().ordinal();
                                authorizationFlags = endpoint.getAuthorization();

                                heatingItem.setAuthorizationFlags(endpoint.getAuthorizationFlags());
                                hvacThermicLevelState = endpoint.getHvacThermicLevelState();
                            } else if (iControllable instanceof AppGroup) {
                                AppGroup group = (AppGroup) iControllable;
                                hvacThermicLevelState = group.getHvacThermicLevelState();
                                value = iControllable.getValue();
                                authorizationFlags = group.getAuthorization();
                            }

                            heatingItem.setScaleValue(1);
                            heatingItem.setAuthorization(authorizationFlags);
                        }

                        // 4 is the cooling authorization
                        if (4 == authorizationFlags) {
                            // Any other authorization value leaves the item's filter mode as it
                            // was before this pass.
                            heatingItem.setFilterMode(HeatingListControlView.FilterMode.COOLING);
                        }

                        // This runs after the cooling check, so STOP wins. It reads the
                        // hvacThermicLevelState computed above in this pass.
                        if (hvacThermicLevelState == AppHvacEndpointUtils.HvacThermicLevelState.STOP) {
                            heatingItem.setFilterMode(HeatingListControlView.FilterMode.STOP);
                        }

                        if (iControllable instanceof AppEndpoint) {
                            // Absence, anti-frost, open-window and errors are set only for
                            // endpoints, so group items keep whatever they held.
                            heatingItem.setAbsence(((AppEndpoint) iControllable).getAbsence());
                        }

                        if (iControllable instanceof AppEndpoint) {
                            heatingItem.setAntiFrost(((AppEndpoint) iControllable).getAntiFrost());
                        }

                        if (iControllable instanceof AppEndpoint) {
                            heatingItem.setIssueOpen(((AppEndpoint) iControllable).getIssueOpen());
                        }

                        if (iControllable.getDefaults() != null) {
                            // A null defaults list keeps the item's earlier defaults.
                            heatingItem.setDefaults(iControllable.getDefaults());
                        }

                        if (iControllable instanceof AppEndpoint) {
                            heatingItem.setErrors(iControllable.getErrors());
                        }

                        heatingItem.setValueIsUnknown(iControllable.valueIsUnknown());
                        heatingItem.setValueIsValid(iControllable.valueIsValid());

                        // The returned map replaces the map it came from. When the returned flag is
                        // true, the item keeps its previous value, thermic state and needRefresh
                        // for this pass; only the fields set above are updated.
                        boolean isGroup = iControllable instanceof AppGroup;
                        Pair<Boolean, HashMap<Long, HashMap<Long, Double>>> isUpdateB = RefreshEndpointTabletUtils
                                .checkNeedRefreshForHvac(isGroup ? groupValueList : heatingValueList, iControllable, heatingItem.getId());
                        if (isGroup) {
                            groupValueList = isUpdateB.second;
                        } else {
                            heatingValueList = isUpdateB.second;
                        }

                        // Continue if a needRefresh update has been made for
                        // that endpoint id.
                        if (isUpdateB.first) {
                            continue;
                        }

                        // Reached only when checkNeedRefreshForHvac reports no pending update for
                        // this id.
                        heatingItem.setNeedRefresh(true);
                        heatingItem.setValue(value);
                        heatingItem.setThermicLevelState(hvacThermicLevelState);

                    }
                }
                // Called once for each hvac controllable in the list, after all items have been
                // scanned.
                _gridAdapter.notifyDataSetChanged();
            }
        }
        // Stored even when no entry was hvac, so the bulk request methods see non-hvac entries
        // too.
        _iControllableList = iControllableList;
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error,
            String responseContent) {
        // Do nothing by default.
    }

    /**
     * Implementation for interface IHvacControlInterface
     */

    @Override
    public void favorisIsChecked(boolean isFavorite) {

        // Only shows an informational dialog; no favourite request is sent from here.
        if (isFavorite) {
            showAddFavorisDialog();
        } else {
            showRemoveFavorisDialog();
        }
    }

    @Override
    public void defaultClicked(long status, List<String> defaultsList, boolean absence, boolean antiFrost, boolean issueOpen) {

        showDefaultsDialog(status, defaultsList, absence, antiFrost, issueOpen);
    }

    @Override
    public void onValueChange(long id, boolean isGroup) {

        // A value is recorded only for an id not already in the map. A second change for the same
        // id does not overwrite the first recorded value. Groups and endpoints have separate maps.
        HashMap<Long, HashMap<Long, Double>> valueList = isGroup ? groupValueList : heatingValueList;
        // Both maps are null before onActivityCreated, so changes before then are ignored.
        if (valueList!=null && !valueList.containsKey(id)) {

            // Initializing here rebinds the shared presentation view model to this id as a side
            // effect.
            IPresentationViewModel presentationVm = initPresentationVm(id, isGroup);

            if (presentationVm != null && presentationVm.getIControllable() != null) {

                double controllableValue = presentationVm.getIControllable().getValue();
                double value = 0;

                // Thermic-level and level controllables are recorded by state ordinal, as
                // onDataChange computes for non-setpoint endpoints. Other types use the raw value.
                if (AppHvacEndpointUtils.HvacType.thermicLevel.toString().equals(presentationVm.getIControllable().getType()) ||
                        HeatingItem.HeatingItemType.level.toString().equals(presentationVm.getIControllable().getType())) {

                    if (presentationVm.getIControllable() instanceof AppEndpoint) {
                        value = ((AppEndpoint) presentationVm.getIControllable()).getHvacThermicLevelState().ordinal();

                    } else {
                        value = ((AppGroup) presentationVm.getIControllable()).getHvacThermicLevelState().ordinal();
                    }

                } else {
                    value = controllableValue;
                }

                // The map returned by updateRefreshList replaces the field, as in onDataChange.
                if (isGroup) {
                    groupValueList = RefreshEndpointTabletUtils.updateRefreshList(groupValueList, id, value);
                } else {
                    heatingValueList = RefreshEndpointTabletUtils.updateRefreshList(heatingValueList, id, value);
                }
            }
        }

    }

    @Override
    public void sendSetpointValueRequest(long id, boolean isGroup, double value) {
        // Rebinds the shared presentation view model to this id before its controllable is read;
        // the request is scheduled rather than sent at once, and onPause checks pending requests
        // against the same shared model.
        IPresentationViewModel presentationVm = initPresentationVm(id, isGroup);
        _heatingControlViewModel.scheduleRequest(presentationVm.getIControllable(), value);
    }

    /**
     * Traitement de la demande d'autorisation pour tous les enfants du groupe
     */
    @Override
    public void sendAuthorizationRequestToAllEndpoints(int authorizationFlag, int childAuthorizationFlag) {

        log.debug("[ACF] sendAuthorizationRequestToAllEndpoints");
        // Nothing is sent while the adapter is missing or empty or before the first non-empty
        // onDataChange.
        if (_gridAdapter == null || _gridAdapter.getCount() == 0 || _iControllableList == null) {
            return;
        }

        List<com.telletor.tydom.endpointmodel.models.Pair<Long, String>> iControllableArgsList = new ArrayList<>();

        for (IControllable iControllable : _iControllableList) {

            if (iControllable != null) {

                // Groups are skipped, only endpoints get the request
                if (iControllable instanceof AppGroup) {
                    continue;
                }

                int endpointAuthorizationFlag;
                // Every bit of the requested flag must be present on the endpoint. For example,
                // endpoint flags 3 with requested 4 gives 3 & 4 = 0, which is not 4, so the flag
                // becomes 1 (STOP); requested 2 gives 3 & 2 = 2, so HEATING.
                if ((((AppEndpoint) iControllable).getAuthorizationFlags() & authorizationFlag) != authorizationFlag) {
                    // Endpoint doesn't contain this authorization Flag
                    // Force to STOP mode
                    endpointAuthorizationFlag = 1;
                } else {
                    endpointAuthorizationFlag = authorizationFlag;
                }
                // Flag 1 and any value other than 2 or 4 fall through to the STOP name.
                String authorizationModeString = AppHvacEndpointUtils.HvacAuthorization.STOP.name();

                switch (endpointAuthorizationFlag) {
                    case 2:
                        authorizationModeString = AppHvacEndpointUtils.HvacAuthorization.HEATING.name();
                        break;
                    case 4:
                        authorizationModeString = AppHvacEndpointUtils.HvacAuthorization.COOLING.name();
                        break;
                    default:
                        // Do nothing by default.
                        break;
                }
                // Raw Pair of the endpoint id and the authorization mode name.
                iControllableArgsList.add(new com.telletor.tydom.endpointmodel.models.Pair(iControllable.getId(), authorizationModeString));
            }
        }
        // One call carries the whole list, which is empty when the stored list held only groups or
        // nulls.
        _heatingControlViewModel.sendAuthorizationRequestToAllEndpoints(iControllableArgsList);

    }


    /**
     * Sends the absence flag to every endpoint of the list.
     */
    @Override
    public void sendAbsenceRequestToAllEndpoints(boolean flag) {

        log.debug("[ACF] sendAbsenceRequestToAllEndpoints");
        // Same guard as the authorization request: nothing is sent before data and adapter items
        // exist.
        if (_gridAdapter == null || _gridAdapter.getCount() == 0 || _iControllableList == null) {
            return;
        }

        List<com.telletor.tydom.endpointmodel.models.Pair<Long, Boolean>> iControllableArgsList = new ArrayList<>();

        for (IControllable iControllable : _iControllableList) {

            if (iControllable != null) {

                // Groups are skipped, only endpoints get the request
                if (iControllable instanceof AppGroup) {
                    continue;
                }

                // Every endpoint gets the same flag, with no per-endpoint check unlike the
                // authorization request.
                iControllableArgsList.add(new com.telletor.tydom.endpointmodel.models.Pair(iControllable.getId(), flag));
            }
        }

        // Sent as a single batch; the list may be empty.
        _heatingControlViewModel.sendAbsenceRequestToAllEndpoints(iControllableArgsList);
    }

}
