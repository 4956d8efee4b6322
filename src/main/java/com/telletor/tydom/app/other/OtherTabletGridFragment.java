/*
 * Hosts a grid of OtherItem tiles through OtherTabletGridAdapter and acts as that adapter's
 * listener, turning tile actions into requests. Each request repoints the shared presentation view
 * model at the endpoint and schedules the level through OtherControlViewModel. Controllable data
 * arrives from OtherProductsViewModel, which is subscribed in onResume and unsubscribed in
 * onPause, and is copied into the matching items before the adapter is notified. otherValueList
 * records endpoints changed locally, so RefreshEndpointTabletUtils can decide whether an incoming
 * value may overwrite the item's value. Request state changes show a toast, and favourite and
 * fault actions open dialogs with a single OK button.
 */
package com.telletor.tydom.app.other;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.telletor.tydom.app.viewmodel.OtherControlViewModel;
import com.telletor.tydom.app.viewmodel.OtherProductsViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When the system recreates the fragment it uses the no-argument constructor, so the item list
 * then starts empty.
 */
@SuppressLint("ValidFragment")
public class OtherTabletGridFragment extends Fragment implements
        IControllablesListener, OtherTabletGridAdapter.IOtherInterface, IRequestListener {

    /**
     * Maps an endpoint id to values kept by RefreshEndpointTabletUtils. It is null until
     * onActivityCreated, and onValueChange checks for that.
     */
    private HashMap<Long, HashMap<Long, Double>> otherValueList;

    List<OtherItem> otherItems;
    private OtherTabletGridAdapter _gridAdapter;
    private GridView _gridView;

    // Dialogs
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    private Dialog _addFavorisDialog = null;
    private Dialog _removeFavorisDialog = null;
    private Dialog _defaultsDialog = null;

    private Logger log = LoggerFactory.getLogger(OtherTabletGridFragment.class);
    private Site _site;
    private IPresentationViewModel _presentationVM;
    private OtherProductsViewModel _otherProductsViewModel;
    private OtherControlViewModel _otherControlViewModel;
    private SingleRequestObservable _requestObservable;
    private Toast toast;

    public OtherTabletGridFragment() {
        otherItems = new ArrayList<OtherItem>();
    }

    /**
     * The list is shared with the adapter and changed in place by onDataChange.
     */
    public OtherTabletGridFragment(List<OtherItem> items) {
        otherItems = items;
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

        // Reset each time the activity is created, dropping any pending local-change entries.
        otherValueList = new HashMap<Long, HashMap<Long, Double>>();

        if (getContext() instanceof ICurrentSite) {
            Site.WithUser siteUsers = ((ICurrentSite) getContext()).getCurrentSite();
            if (siteUsers != null) {
                _site = siteUsers.site();
            }
        }
        // Setup continues without a site, so the presentation model and the adapter receive a null
        // site.
        if (_site == null) {
            log.error("no current site");
        }

        // The presentation model belongs to the hosting HomeActivity and is shared by all tiles;
        // it is repointed before each use.
        _presentationVM = ((HomeActivity) getActivity()).getPresentationVM();
        _otherControlViewModel = new OtherControlViewModel(getContext(), this);
        _otherProductsViewModel = new OtherProductsViewModel(getContext(), this);
        _requestObservable = new SingleRequestObservable(getContext().getContentResolver());

        if (this.getActivity() != null) {

            _gridAdapter = new OtherTabletGridAdapter(this.getActivity(),
                    otherItems,
                    _presentationVM, _site, this);
            if (_gridView != null) {
                _gridView.setNumColumns(getResources().getInteger(R.integer.col_count_view_pager));
                _gridView.setAdapter(_gridAdapter);
            }

            // The listener consumes every event it receives, so the grid's own touch handling,
            // such as scrolling, does not run.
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
        // Null when the fragment detaches before onActivityCreated ran.
        if (_requestObservable != null) {
            _requestObservable.unsubscribe();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        _otherProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Control updates are dropped first. Then, if the shared presentation model still points
        // at a controllable, that controllable and its value are passed on for a pending-request
        // check before the product feed is dropped.
        _otherControlViewModel.unsubscribe();
        if (_presentationVM != null && _presentationVM.getIControllable() != null)
            _otherControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), _presentationVM.getValue());
        _otherProductsViewModel.unsubscribe();
    }

    private void showAddFavorisDialog() {
        // Only the neutral OK button does anything here, and it only closes the dialog; each call
        // replaces the shared listener field.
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
        _addFavorisDialog = new CustomDialog(getContext(),
                getString(R.string.COMMAND_FAVOURITE_TITLE),
                getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE),
                getString(R.string.COMMON_OK),
                onClickButtonDialogListener);
        _addFavorisDialog.show();
    }

    private void showRemoveFavorisDialog() {
        // Same single-OK pattern as the add dialog, with the removal message.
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
        _removeFavorisDialog = new CustomDialog(getContext(),
                getString(R.string.COMMAND_FAVOURITE_TITLE),
                getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE),
                getString(R.string.COMMON_OK),
                onClickButtonDialogListener);
        _removeFavorisDialog.show();
    }

    private void showDefaultsDialog(long errors, List<String> defaults) {
        // The dialog body is built by getDefaultsInfosList from the tile's error count and default
        // names.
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
        _defaultsDialog = new CustomDialog(getContext(), getResources().getString(R.string.COMMON_DEFAULTS),
                getDefaultsInfosList(errors, defaults),
                getResources().getString(R.string.COMMON_OK),
                onClickButtonDialogListener);
        _defaultsDialog.show();
    }

    /**
     * Any positive error count returns only the "not available" message and ignores the names.
     * With 0 errors and two default names, the result holds the two translated texts in list
     * order.
     */
    public List<String> getDefaultsInfosList(long defaultsError, List<String> defaultsList) {
        List<String> defaultsMessages = new ArrayList<>();
        if (defaultsError > 0) {
            defaultsMessages.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
            return defaultsMessages;
        }
        for (String defaultName : defaultsList) {
            defaultsMessages.add(DefaultsUtils.getTextForOtherDefault(getContext(), defaultName));
        }
        return defaultsMessages;
    }

    @Override
    public void onValueChange(long endpointId) {
        // Records an endpoint only the first time it changes while it has no entry, storing the
        // presentation model's current value for it.
        if (otherValueList != null && !otherValueList.containsKey(endpointId)) {
            IPresentationViewModel iVm = initPresentationVm(endpointId);
            if (iVm != null && iVm.getIControllable() != null) {
                otherValueList = RefreshEndpointTabletUtils.updateRefreshList(otherValueList, endpointId, iVm.getValue());
            }
        }
    }

    @Override
    public void sendLevelRequest(long endpointId, double levelDouble) {
        // Returns the shared model after repointing it, so its controllable is the one for
        // endpointId.
        IPresentationViewModel iPresentationViewModel = initPresentationVm(endpointId);
        _otherControlViewModel.scheduleRequest(iPresentationViewModel.getIControllable(), levelDouble);
    }

    @Override
    public void sendLevelTriggerRequest(long endpointId) {
        IPresentationViewModel iPresentationViewModel = initPresentationVm(endpointId);
        // A trigger is sent as a scheduled request with level 0.0.
        _otherControlViewModel.scheduleRequest(iPresentationViewModel.getIControllable(), 0.0);
    }

    /**
     * Each call changes the state of the single shared model, so the result must be used before it
     * is initialized again.
     */
    private IPresentationViewModel initPresentationVm(long endpointId) {
        String usage = AppEndpoint.class.getName();
        _presentationVM.initialize(_site, endpointId, usage);
        return _presentationVM;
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
    public void defaultClicked(long errors, List<String> defaults) {
        showDefaultsDialog(errors, defaults);
    }

    /**
     * Only the state is used; the ids, status code, error and response body are ignored.
     */
    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        showToast(state);
    }

    private void showToast(int requestStatus) {

        if (getContext() != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.acknowledge_custom_toast, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.acknowledge_custom_toast_image);
            // State 3 shows a red cancel icon and state 2 a green check; any other state returns
            // without a toast.
            switch (requestStatus) {
                case 3:
                    imageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.cancel));
                    imageView.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                    break;
                case 2:
                    imageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.check));
                    imageView.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                    break;
                default:
                    return;
            }
            // The previous toast is cancelled so that only the latest result stays on screen.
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
    public void onDataChange(List<IControllable> iControllables) {
        log.debug("[Debug Other] onDataChange[Tablet-Multiple] from Controllables List");
        // A null or empty update leaves the items and the grid unchanged.
        if (iControllables == null || iControllables.size() == 0) {
            return;
        }
        for (IControllable iControllable : iControllables) {
            if (iControllable == null) {
                log.error("Unexpected value(NULL) on iControllable!");
                continue;
            }
            // Only controllables whose first usage is "others" are matched, by id, against every
            // item.
            if (AppUsage.others.equals(iControllable.getFirstUsage())){
                for (OtherItem item : otherItems) {

                    if (iControllable.getId() == item.getId()) {
                        item.setMaxValue((float) iControllable.getMaxValue());
                        item.setMinValue((float) iControllable.getMinValue());
                        item.setScaleValue((float) iControllable.getStepValue());
                        item.setIsFavor(iControllable.getFavorite());
                        item.setValueIsUnknown(iControllable.valueIsUnknown());
                        item.setValueIsValid(iControllable.valueIsValid());
                        item.setErrors(iControllable.getErrors());
                        item.setDefaults(iControllable.getDefaults());

                        // checkNeedRefresh returns the updated map and a flag. The map is kept,
                        // and the incoming value is copied only when the flag is false, so a value
                        // changed locally is not overwritten.
                        Pair<Boolean, HashMap<Long, HashMap<Long, Double>>> pairRefreshValue = RefreshEndpointTabletUtils.checkNeedRefresh(otherValueList, iControllable, item.getId());
                        otherValueList = pairRefreshValue.second;

                        if (!pairRefreshValue.first) {
                            item.setValue((float) iControllable.getValue());
                        }
                    }
                }
            }
        }
        // Every non-empty update refreshes the whole grid, even when no item matched.
        _gridAdapter.notifyDataSetChanged();
    }
}
