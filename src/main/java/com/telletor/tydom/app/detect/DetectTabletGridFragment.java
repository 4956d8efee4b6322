/*
 * Shows a tablet grid of detect items and keeps them in step with controllable data.
 * onActivityCreated takes the site from the host, builds the view models and wires the adapter.
 * onResume subscribes the products view model with this fragment as listener, and onPause
 * unsubscribes it. The adapter calls back through IdetectInterface: position requests go through
 * the host's presentation view model to the control view model, while favourite and defaults
 * events open one-button dialogs. Request state changes show a check or cross toast.
 */
package com.telletor.tydom.app.detect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.DetectControlViewModel;
import com.telletor.tydom.app.viewmodel.DetectProductsViewModel;
import com.telletor.tydom.app.viewmodel.GroupViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lint's ValidFragment check is silenced because of the constructor that takes the item list. When
 * the system recreates the fragment it uses the no-argument constructor, so the grid starts with
 * an empty list.
 */
@SuppressLint("ValidFragment")
public class DetectTabletGridFragment extends Fragment implements IControllablesListener, DetectTabletGridAdapter.IdetectInterface, IRequestListener {

    private DetectTabletGridAdapter _gridAdapter;
    private GridView _gridView;
    /**
     * onDataChange changes these items in place and then calls notifyDataSetChanged on the
     * adapter, so it does not replace the list.
     */
    List<DetectItem> detectItems;
    private Site _site;
    private IPresentationViewModel _presentationVM;
    private SingleRequestObservable _requestObservable;
    /**
     * Kept so that a newer acknowledgement cancels the toast that is still on screen.
     */
    private Toast toast;
    private GroupViewModel _groupViewModel;
    /**
     * The listener and dialog fields are overwritten by each show method; each neutral button
     * dismisses through its dialog field.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    private Dialog _addFavorisDialog = null;
    private Dialog _removeFavorisDialog = null;
    private Dialog _defaultsDialog = null;

    private DetectControlViewModel _detectControlViewModel;
    private DetectProductsViewModel _detectProductsViewModel;
    private Logger log = LoggerFactory.getLogger(DetectTabletGridFragment.class);

    public DetectTabletGridFragment(List<DetectItem> detectItems) {

        this.detectItems = detectItems;

    }

    public DetectTabletGridFragment() {
        this(new ArrayList<DetectItem>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablet_grid_layout, container, false);
        _gridView = (GridView) view.findViewById(R.id.gridView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The site comes only from a host implementing ICurrentSite; if there is none, _site stays
        // null and an error is logged.
        if (getContext() instanceof ICurrentSite) {
            Site.WithUser selectSiteWithUser = ((ICurrentSite) getContext()).getCurrentSite();
            if (selectSiteWithUser != null) {
                _site = selectSiteWithUser.site();
            }
        }
        if (_site == null) log.error("no current site");
        // The host must be a HomeActivity, otherwise the cast throws ClassCastException.
        _presentationVM = ((HomeActivity) getActivity()).getPresentationVM();
        // Receives AppEndpoint's class name, the same name initPresentationVm passes to the
        // presentation view model.
        _detectControlViewModel = new DetectControlViewModel(getContext(), this, AppEndpoint.class.getName());
        _detectProductsViewModel = new DetectProductsViewModel(getContext(), this);
        _groupViewModel = new GroupViewModel();
        _requestObservable = new SingleRequestObservable(getContext().getContentResolver());
        if (getActivity() != null) {
            // The fragment passes itself as IdetectInterface, so the adapter's position, favourite
            // and defaults events come back to the methods below.
            _gridAdapter = new DetectTabletGridAdapter(getActivity(), detectItems, _presentationVM, _site, this);
            if (_gridView != null) {
                // The column count comes from resources, so it can differ per screen
                // configuration.
                _gridView.setNumColumns(getResources().getInteger(R.integer.col_count_view_pager));
                _gridView.setAdapter(_gridAdapter);
            }
            // Returning true marks every touch on the grid as handled, so the grid's own touch
            // handling, such as scrolling, does not run.
            _gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });
        }
    }

    @Override
    public void onDetach() {
        log.debug("[GarageDoorTabletGridFragment] onDetach");
        super.onDetach();
        if (_requestObservable != null) {
            // Only the request observable is released here; the products view model is released in
            // onPause.
            _requestObservable.unsubscribe();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unsubscribe in onPause, so data updates are delivered only between
        // resume and pause.
        _detectProductsViewModel.subscribe(this);

    }

    @Override
    public void onPause() {
        super.onPause();

            // When leaving, if the shared presentation view model points at an AppEndpoint, its
            // current pod position is handed to the control view model to check pending requests.
            if (_presentationVM != null && _presentationVM.getIControllable() != null) {
                if (_presentationVM.getIControllable() instanceof AppEndpoint) {
                    _detectControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), ((AppEndpoint) _presentationVM.getIControllable()).getPodPosition());
                }
            }
        _detectProductsViewModel.unsubscribe();
    }


    private void showAddFavorisDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                // Dismisses through the field, so it closes the dialog created just below.
                _addFavorisDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }
        };
        _addFavorisDialog = new CustomDialog(getContext(),
                getString(R.string.COMMAND_FAVOURITE_TITLE),
                getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE),
                getString(R.string.COMMON_OK),
                onClickButtonDialogListener);
        _addFavorisDialog.show();
    }

    private void showRemoveFavorisDialog() {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _removeFavorisDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }
        };
        _removeFavorisDialog = new CustomDialog(getContext(),
                getString(R.string.COMMAND_FAVOURITE_TITLE),
                getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE),
                getString(R.string.COMMON_OK),
                onClickButtonDialogListener);
        _removeFavorisDialog.show();
    }

    private void showDefaultsDialog(long itemUid, List<String> list) {
        onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnPositifButtonDialogClick() {

            }

            @Override
            public void OnNeutralButtonDialogClick() {
                _defaultsDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }
        };

        // The body comes from getDefaultsInfosList, so a positive itemUid shows only the single
        // not-available line.
        _defaultsDialog = new CustomDialog(getContext(),
                getResources().getString(R.string.COMMON_DEFAULTS),
                getDefaultsInfosList(itemUid,  list),
                getResources().getString(R.string.COMMON_OK),
                onClickButtonDialogListener);
        _defaultsDialog.show();
    }

    /**
     * Gives one "not available" line when itemUid (the item's error count) is positive, otherwise
     * the text of each default in list.
     */
    public List<String> getDefaultsInfosList(long itemUid, List<String> list) {
        List<String> infosList = new ArrayList<>();
         // For example, itemUid 3 with any list gives one line, while itemUid 0 with two default
         // names gives two translated texts.
         if(itemUid > 0) {
             infosList.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
             return infosList;
         }
        for (String defaultName : list) {
            infosList.add(DefaultsUtils.getTextForOtherDefault(getContext(), defaultName));
        }
        return infosList;
    }

    @Override
    public void sendDetectPositionRequest(long idProduct, AppDetectEndpointUtils.PodPosition value) {
        // The view model is initialised first so that getIControllable returns the controllable
        // loaded for idProduct when the request is scheduled.
        initPresentationVm(idProduct);
        _detectControlViewModel.scheduleRequest(_presentationVM.getIControllable(), value);
    }

    private void initPresentationVm(long iD) {
        String aClass = AppEndpoint.class.getName();
        _presentationVM.initialize(_site, iD, aClass);
    }

    @Override
    public void favorisIsChecked(boolean isChecked) {
        if (isChecked) {
            showAddFavorisDialog();
        } else {
            showRemoveFavorisDialog();
        }
    }

    @Override
    public void defaultClicked(long itemUid, List<String> list) {
        showDefaultsDialog(itemUid, list);
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // Only the state is used, and the id, status code, error and response are ignored.
        showToast(state);
    }

    private void showToast(int state) {
        if(getContext() != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.acknowledge_custom_toast, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.acknowledge_custom_toast_image);
            // Only STATE_OK and STATE_FAILURE get an icon and tint; green or red is multiplied
            // onto the drawable.
            switch (state) {
                case TydomContract.TydomRequestContract.STATE_OK:
                    imageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.check));
                    imageView.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                    break;
                case TydomContract.TydomRequestContract.STATE_FAILURE:
                    imageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.cancel));
                    imageView.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                    break;
                default:
                    // Any other state returns without a toast, and a toast already showing is left
                    // as it is.
                    return;
            }
            // Cancelling the previous toast stops acknowledgements from queuing one after another.
            if (toast != null) {
                toast.cancel();
            }

            toast = new Toast(getContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        }
    }

    @Override
    public void onDataChange(List<IControllable> list) {
        log.debug("[Debug klineDetect] onDataChange[Tablet-Multiple] from Controllables List");
        // A null or empty list changes nothing and does not refresh the adapter.
        if (list == null || list.size() == 0) {
            return;
        }
        boolean isNeedToUpdate = false;
        for (IControllable control : list) {
            // Window-group controllables are matched by membership. For example, a control with id
            // 7 updates every detect item whose element list contains 7, and window state and
            // French inversion are read per item from the view models.
            if (AppUsage.getGroupUsage(control.getLastUsage().name()) == AppUsage.klineWindow) {
                for(DetectItem detectItem : detectItems){
                        if(_detectProductsViewModel.getElements(detectItem).contains(control.getId())) {
                        detectItem.setWindowState(_detectProductsViewModel.getWindowState(detectItem.getId()));
                        // The group view model is re-initialised for each matching item before its
                        // inversion flag is read.
                        _groupViewModel.initialize(getActivity(), detectItem.getId());
                        detectItem.setWindowsFrenchInversion(_groupViewModel.getWindowsFrenchInversion());
                        detectItem.setIsFavor(control.getFavorite());
                        detectItem.setErrors(control.getErrors());
                        detectItem.setDefaults(control.getDefaults());
                        isNeedToUpdate = true;
                    }
                }
            }else{
                // Other controllables match a detect item only when the ids are equal.
                for (DetectItem detectItem : detectItems) {
                    if (control.getId() == detectItem.getId()) {
                        // Pod position, window state and door-open state are copied only from
                        // AppEndpoint instances; favourite, errors and defaults are copied for any
                        // match.
                        if (control instanceof AppEndpoint) {
                            detectItem.setPodPosition(((AppEndpoint) control).getPodPosition());
                            detectItem.setWindowState(((AppEndpoint) control).getWindowState());
                            detectItem.setDoOpened(((AppEndpoint) control).isDoOpen());
                    }
                        detectItem.setIsFavor(control.getFavorite());
                    detectItem.setErrors(control.getErrors());
                        detectItem.setDefaults(control.getDefaults());
                        isNeedToUpdate = true;
                    }
                }
            }
        }
        // The adapter is refreshed once, and only if at least one item was updated.
        if (isNeedToUpdate) {
            _gridAdapter.notifyDataSetChanged();
        }

    }

}
