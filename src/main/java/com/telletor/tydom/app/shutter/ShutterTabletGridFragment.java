/*
 * Tablet fragment that shows shutters and shutter groups in a fixed grid, keeps their displayed
 * state in step with live data, and forwards user commands. The products view model pushes
 * controllables into onDataChange, which updates the matching ShutterItem objects shared with the
 * adapter and then refreshes the grid. Adapter callbacks point the activity's shared presentation
 * view model at one item and hand it to the control view model, which then reports progress to
 * onRequestChange for an acknowledgement toast. Two value maps, one for endpoints and one for
 * groups, are filled by onValueChange and consulted in onDataChange to decide whether an incoming
 * position may overwrite the displayed one. Subscriptions start in onResume and end in onPause,
 * and onActivityCreated must run first because it builds the view models and the maps.
 */
package com.telletor.tydom.app.shutter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.DefaultsUtils;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.RefreshEndpointTabletUtils;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.ShutterControlViewModel;
import com.telletor.tydom.app.viewmodel.ShutterProductsViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The warning is suppressed because of the list-taking constructor; Android recreates fragments
 * through the no-argument constructor, which starts with an empty list.
 */
@SuppressLint("ValidFragment")
public class ShutterTabletGridFragment extends Fragment implements IControllablesListener, ShutterTabletGridAdapter.IShutterInterface, IRequestListener  {

    private Logger log = LoggerFactory.getLogger(ShutterTabletGridFragment.class);
    /**
     * Taken from the host's current site in onActivityCreated; it stays null, with an error
     * logged, when the host gives none.
     */
    private Site _site;
    private GridView _gridView;
    private ShutterTabletGridAdapter _gridAdapter;
    /**
     * The same list instance is handed to the adapter, so onDataChange edits items in place and
     * only has to call notifyDataSetChanged.
     */
    List<ShutterItem> _shutterItemList ;
    /**
     * One instance owned by HomeActivity; initPresentationVm re-points it for every command, so
     * its id and value always belong to the last item initialised.
     */
    private IPresentationViewModel _presentationVM;
    private SingleRequestObservable _requestObservable;
    private ShutterProductsViewModel _shutterProductsViewModel;
    private ShutterControlViewModel _shutterControlViewModel;
    private AppShutterEndpointUtils _shutterEndpoint;
    /**
     * Reassigned each time one of the three dialogs is shown.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    private Dialog _addFavorisDialog = null;
    private Dialog _removeFavorisDialog = null;
    private Dialog _defaultsDialog = null;
    /**
     * Keyed by endpoint id; filled by onValueChange and replaced with the map returned by
     * RefreshEndpointTabletUtils in onDataChange.
     */
    private HashMap<Long, HashMap<Long, Double>> shutterValueList;
    /** Same as shutterValueList, for group items only. */
    private HashMap<Long, HashMap<Long, Double>> groupValueList;
    /**
     * True only between onResume and onPause, so request results that arrive while paused produce
     * no toast.
     */
    private boolean _allowToast;

    public ShutterTabletGridFragment() {
        _shutterItemList = new ArrayList<ShutterItem>();
    }

    public ShutterTabletGridFragment(List<ShutterItem> shutterItems) {
        _shutterItemList = shutterItems;
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tablet_grid_layout, container, false);
        _gridView= (GridView) view.findViewById( R.id.gridView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both maps are rebuilt here, so value entries never outlive a recreation of the host
        // activity.
        shutterValueList = new HashMap<>();
        groupValueList = new HashMap<>();

        // Only a host implementing ICurrentSite can supply the site; the grid is still built when
        // it does not, with a null site.
        if (getContext() instanceof ICurrentSite) {
            Site.WithUser c = ((ICurrentSite) getContext()).getCurrentSite();
            if (c != null) {
                _site = c.site();
            }
        }

        if (_site == null) {
            log.error("no current site");
        }

        // The cast assumes the host is a HomeActivity; any other host throws a ClassCastException
        // here.
        _presentationVM = ((HomeActivity)getActivity()).getPresentationVM();
        _shutterControlViewModel = new ShutterControlViewModel(getActivity(), this);
        _shutterProductsViewModel = new ShutterProductsViewModel(getActivity(), this);

        _requestObservable = new SingleRequestObservable(getActivity().getContentResolver());

        if(null != getActivity()) {
            // The adapter calls back into this fragment through IShutterInterface for every
            // command, favourite and default click.
            _gridAdapter = new ShutterTabletGridAdapter(getActivity(), _shutterItemList, _presentationVM, _site, this);

            if(null != _gridView) {
                //on paramètre le nombre de colonnes à afficher
                _gridView.setNumColumns(getResources().getInteger(R.integer.col_count_view_pager));
                _gridView.setAdapter(_gridAdapter);
            }
            // Returning true consumes touches that reach the grid view itself, so its own handling
            // such as scrolling never runs.
            _gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        _allowToast = true;
        // From here on, product data arrives through onDataChange.
        _shutterProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _allowToast = false;
        // Update the shutter position if there is an immediate request running
        if (_presentationVM != null && _presentationVM.getIControllable() != null) {
            _shutterControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), _presentationVM.getValue());
        }
        _shutterControlViewModel.unsubscribe();
        _shutterProductsViewModel.unsubscribe();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (_requestObservable != null) {
            _requestObservable.unsubscribe();
        }
    }

    /**
     * Only the neutral OK button is handled; it dismisses the dialog, and the other two callbacks
     * do nothing.
     */
    private void showAddFavorisDialog() {
        onClickButtonDialogListener =  new CustomDialog.OnClickButtonDialogListener() {

            @Override
            public void OnPositifButtonDialogClick() { }

            @Override
            public void OnNegatifButtonDialogClick() {
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _addFavorisDialog.dismiss();
            }
        };

        // The field is set before show(), so it is already assigned when the listener's dismiss
        // runs.
        _addFavorisDialog = new CustomDialog(getContext(),
                getString(R.string.COMMAND_FAVOURITE_TITLE),
                getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE),
                getString(R.string.COMMON_OK),
                onClickButtonDialogListener);
        _addFavorisDialog.show();
    }

    private void showRemoveFavorisDialog() {
        onClickButtonDialogListener =  new CustomDialog.OnClickButtonDialogListener() {

            @Override
            public void OnPositifButtonDialogClick() { }

            @Override
            public void OnNegatifButtonDialogClick() {
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _removeFavorisDialog.dismiss();
            }
        };

        _removeFavorisDialog = new CustomDialog(getContext(),
                getString(R.string.COMMAND_FAVOURITE_TITLE),
                getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE),
                getString(R.string.COMMON_OK),
                onClickButtonDialogListener);
        _removeFavorisDialog.show();
    }

    /**
     * Builds the message list with getDefaultsInfosList and shows it in a one-button dialog.
     */
    private void showDefaultsDialog(long unavailableCode, boolean intrusion, List<String> defaults) {
        onClickButtonDialogListener =  new CustomDialog.OnClickButtonDialogListener() {

            @Override
            public void OnPositifButtonDialogClick() { }

            @Override
            public void OnNegatifButtonDialogClick() {
            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _defaultsDialog.dismiss();
            }
        };

        _defaultsDialog = new CustomDialog(getContext(),
                getResources().getString(R.string.COMMON_DEFAULTS),
                getDefaultsInfosList(unavailableCode, intrusion, defaults),
                getResources().getString(R.string.COMMON_OK),
                onClickButtonDialogListener);
        _defaultsDialog.show();
    }


    /**
     * A positive unavailableCode short-circuits to one "not available" message, ignoring intrusion
     * and defaults. Otherwise each code is translated in order and the intrusion message is put
     * first; for intrusion true and defaults [a, b], the result is [intrusion text, text(a),
     * text(b)]. In that branch defaults must not be null.
     */
    public List<String> getDefaultsInfosList(long unavailableCode, boolean intrusion, List<String> defaults){

        List<String> defaultsMsgList = new ArrayList<>();

        if(unavailableCode > 0) {
            defaultsMsgList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
            return defaultsMsgList;
        }

        for(String defaultsCode : defaults){
           defaultsMsgList.add(DefaultsUtils.getTextForShutterDefault(getContext(), defaultsCode));
        }

        if(intrusion)
            defaultsMsgList.add(0, getString(R.string.SHUTTER_INFO_INTRUSION));

        return defaultsMsgList;
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // State 1 never shows a toast, so the coordinate lookup is skipped for it and 0 is passed
        // instead.
        showToast(requestId, state, responseContent, ((state != TydomContract.TydomRequestContract.STATE_PROCESS) ? _shutterControlViewModel.getToastCoordinatesFromRequestId(requestId) : 0));
    }
    /**
     * Packs the target point as x in the high 16 bits and y in the low 16 bits, and shows the
     * toast only for STATE_OK (green check) or STATE_FAILURE (red cross), and only when dstCoords
     * is not -1.
     */
    private void showToast(long requestId, int status, String endpointName, int dstCoords)
    {
        // The else branch also runs when the context is present but toasts are disallowed, logging
        // the same message.
        if ((getContext() != null) && (true==_allowToast))
        {
            LayoutInflater inflater = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View layout = inflater.inflate(R.layout.acknowledge_custom_toast, null);

            // Set Image
            ImageView toastImage = (ImageView) layout.findViewById(R.id.acknowledge_custom_toast_image);
            if(status == TydomContract.TydomRequestContract.STATE_OK)
            {
                toastImage.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.check));
                toastImage.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
            }
            else if(status == TydomContract.TydomRequestContract.STATE_FAILURE)
            {
                toastImage.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.cancel));
                toastImage.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            } else {
                // No toast for any other status.
                return;
            }

            // -1 means no coordinates are known, so no toast is shown even for a final state.
            if(dstCoords != -1) {
                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);


                // Measuring with UNSPECIFIED specs gives the layout its natural size before it is
                // shown, so the offsets below can centre it on the target point.
                layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0 /*any*/, View.MeasureSpec.UNSPECIFIED));
                //Create Toast
                int dstCoordsX = (dstCoords >> 16) - (layout.getMeasuredWidth() / 2);
                // Example: dstCoords = (300 << 16) | 500 = 19661300, a 100x60 layout and frame.top
                // 50 give x = 300 - 50 = 250 and y = 500 - 30 - 50 = 420.
                int dstCoordsY = (dstCoords & 0xFFFF) - (layout.getMeasuredHeight() / 2) - frame.top;
                // frame.top permet de prendre en compte la hauteur de la notification bar
                Toast toast = new Toast(getContext());
                // With TOP|LEFT gravity the offsets are absolute window positions, which is why
                // the status bar height was subtracted above.
                toast.setGravity(Gravity.TOP | Gravity.LEFT, dstCoordsX,dstCoordsY );
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        } else {
            log.error("onRequestChange: Unexpected Null context!");
        }
    }

    @Override
    public void onDataChange(List<IControllable> iControllables) {
        // Null or empty input returns at once; null entries are skipped, and only controllables
        // whose first usage is shutter are applied.
        log.debug("[Debug Light] onDataChange[Tablet-Multiple] from IControllable List");

        if (iControllables == null || iControllables.size() == 0) {
            return;
        }

        for (IControllable iControllable : iControllables) {
            if (iControllable == null) {
                log.error("Unexpected value(NULL) on iControllable!");
                continue;
            }
            if (AppUsage.shutter.equals(iControllable.getFirstUsage())) {
                // Groups and endpoints can share an id, so an item matches only when both the id
                // and the group flag agree.
                boolean isGroup = false;
                if (iControllable instanceof AppGroup) {
                    isGroup = true;
                }

                for (ShutterItem shutterItem : _shutterItemList) {
                    if( iControllable.getId() == shutterItem.getId() && isGroup == shutterItem.getIsGroup() ) {

                        // Step and position values are truncated to int when copied.
                        shutterItem.setScaleValue((int)iControllable.getStepValue());
                        shutterItem.setIsFavor(iControllable.getFavorite());
                        shutterItem.setErrors(iControllable.getErrors());
                        // Intrusion and slope exist only on endpoints, so group items keep their
                        // previous values for them.
                        if( iControllable instanceof AppEndpoint ) {
                            AppEndpoint appEndpoint = (AppEndpoint) iControllable;
                            shutterItem.setIntrusion(appEndpoint.getIntrusion());
                            shutterItem.setSlopeValue(appEndpoint.getSlope());
                        }
                        shutterItem.setValueIsUnknown(iControllable.valueIsUnknown());
                        shutterItem.setValueIsValid(iControllable.valueIsValid());
                        shutterItem.setDefaults(iControllable.getDefaults());

                        // The helper reports whether the incoming value should be held back and
                        // returns the updated map, which replaces the field so the next call sees
                        // the change.
                        Pair<Boolean, HashMap<Long, HashMap<Long, Double>>> shutterListAndContainerList = RefreshEndpointTabletUtils.checkNeedRefresh(isGroup ? groupValueList : shutterValueList, iControllable, shutterItem.getId());
                        if (isGroup) {
                            groupValueList = shutterListAndContainerList.second;
                        } else {
                            shutterValueList = shutterListAndContainerList.second;
                        }

                        if (shutterListAndContainerList.first) {
                            // Skips only the position update for this item; scale, favourite,
                            // errors and defaults above are already applied, and the loop goes on
                            // to other items.
                            continue;
                        }

                        shutterItem.setPositionValue((int)iControllable.getValue());
                    }
                }
                // Called once for each shutter controllable processed, after all matching items
                // are updated.
                _gridAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Gets triggered when a favorite is clicked
     * @param isChecked
     */
    @Override
    public void favorisIsChecked(boolean isChecked) {
        if(isChecked) {
            showAddFavorisDialog();
        } else {
            showRemoveFavorisDialog();
        }
    }

    /**
     * Gets triggered when a default is clicked
     * @param checkUnavailable
     * @param checkIntrusion
     * @param defaultsApplied
     */

    @Override
    public void defaultClicked(long checkUnavailable, boolean checkIntrusion, List<String> defaultsApplied) {
        showDefaultsDialog(checkUnavailable, checkIntrusion, defaultsApplied);
    }

    @Override
    public void sendStopRequest(long id, boolean isGroup) {
        // Points the shared view model at the item so the control view model acts on the right
        // controllable.
        IPresentationViewModel presentationViewModel = initPresentationVm(id, isGroup);
        _shutterControlViewModel.sendStopRequest(presentationViewModel.getIControllable());
    }
    @Override
    public void sendFavoriteRequest(long id, boolean isGroup, AppShutterEndpointUtils.ShutterCommand command) {
        IPresentationViewModel presentationViewModel = initPresentationVm(id, isGroup);
        _shutterControlViewModel.sendFavoriteRequest(presentationViewModel.getIControllable(), command);
    }

    @Override
    public void onValueChange(long id, boolean isGroup) {

        // Only the first change for an id records the current value; later changes keep that entry
        // until it is removed from the map. Groups and endpoints are kept in separate maps keyed by id.
        HashMap<Long, HashMap<Long, Double>> valueList = isGroup ? groupValueList : shutterValueList;
        // The map is null until onActivityCreated has run, and that case is ignored.
        if (valueList != null && !valueList.containsKey(id)) {
            IPresentationViewModel presentationViewModel = initPresentationVm(id, isGroup);

            // A null controllable means the id was not resolved, and then nothing is recorded.
            if (presentationViewModel != null && presentationViewModel.getIControllable() != null) {
                if (isGroup) {
                    groupValueList = RefreshEndpointTabletUtils.updateRefreshList(groupValueList, id, presentationViewModel.getValue());
                } else {
                    shutterValueList = RefreshEndpointTabletUtils.updateRefreshList(shutterValueList, id, presentationViewModel.getValue());
                }
            }
        }
    }

    @Override
    public void sendPositionRequest(long id, boolean isGroup, double value ) {
        IPresentationViewModel presentationViewModel = initPresentationVm(id, isGroup);
        // Position changes go through scheduleRequest with REQUEST_POSITION rather than being sent
        // directly like stop and favourite commands.
        _shutterControlViewModel.scheduleRequest(presentationViewModel.getIControllable(), value, AppEndpointUtils.REQUEST_POSITION);
    }

    @Override
    public void sendSlopeValueRequest(long id, double value) {
        // Slope is an endpoint-only feature, so the lookup always uses the endpoint class.
        IPresentationViewModel presentationViewModel = initPresentationVm(id, false);
        _shutterControlViewModel.scheduleRequest(presentationViewModel.getIControllable(), value, AppEndpointUtils.REQUEST_SLOPE);
    }

    @Override
    public void sendSlopeCmdValueRequest(long id, AppShutterEndpointUtils.ShutterSlopeCommand shutterSlopeCmd) {
        IPresentationViewModel presentationViewModel = initPresentationVm(id, false);
        // Same path as sendSlopeValueRequest, but it carries a slope command instead of a numeric
        // value.
        _shutterControlViewModel.scheduleRequest(presentationViewModel.getIControllable(), shutterSlopeCmd, AppEndpointUtils.REQUEST_SLOPE_CMD);
    }

    private IPresentationViewModel initPresentationVm(long id, boolean isGroup) {

        // The class name tells the view model whether the id refers to an endpoint or to a group.
        String iControllableClassName = AppEndpoint.class.getName();
        if (isGroup){
            iControllableClassName = AppGroup.class.getName();
        }
        // _site may be null here if the host supplied no site.
        _presentationVM.initialize(_site, id, iControllableClassName);

        return _presentationVM;

    }
}
