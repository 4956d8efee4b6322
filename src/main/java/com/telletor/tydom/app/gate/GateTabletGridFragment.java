/*
 * Shows the site's gates as a non-scrolling tablet grid and turns tile actions into device
 * requests. Once the activity exists, it reads the current site from the host and takes the shared
 * presentation view model from HomeActivity. It then builds the control and product view models
 * and an adapter over its own item list. While resumed, the product view model delivers
 * controllable lists to onDataChange, which copies their state into matching items and redraws the
 * grid. Slider and trigger actions initialize the shared presentation view model for the gate and
 * schedule a request on the control view model, and request state changes show a toast.
 */
package com.telletor.tydom.app.gate;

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
import com.telletor.tydom.app.viewmodel.GateControlViewModel;
import com.telletor.tydom.app.viewmodel.GateProductsViewModel;
import com.telletor.tydom.app.viewmodel.IPresentationViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ValidFragment")
public class GateTabletGridFragment extends Fragment implements IControllablesListener, GateTabletGridAdapter.IGateInterface ,IRequestListener {
    private Logger log = LoggerFactory.getLogger(GateTabletGridFragment.class);
    private GridView _gridView;
    /**
     * Per-controllable values recorded when the user starts changing a gate.
     * RefreshEndpointTabletUtils uses this map to decide whether incoming values may overwrite a
     * local change. It is created in onActivityCreated, so it is null before that.
     */
    private HashMap<Long, HashMap<Long, Double>> gateValueList;
    private Site _site;
    private Dialog _addFavorisDialog = null;
    private Dialog _removeFavorisDialog = null;
    private Dialog _defaultsDialog = null;
    /**
     * Shared by all three dialogs and replaced each time one is shown.
     */
    private CustomDialog.OnClickButtonDialogListener onClickButtonDialogListener;
    /**
     * The last toast shown, kept so it can be cancelled before a new one appears.
     */
    private Toast toast;
    private IPresentationViewModel _presentationVM;
    private GateControlViewModel _gateControlViewModel;
    private GateProductsViewModel _gateProductsViewModel;
    private SingleRequestObservable _requestObservable;

    private GateTabletGridAdapter _gridAdapter;

    /**
     * The same list object is handed to the adapter, so the updates made in onDataChange are what
     * the grid draws.
     */
    List<GateItem> gateItems;

    @SuppressLint("ValidFragment")
    public GateTabletGridFragment(List<GateItem> gateItems) {
        this.gateItems = gateItems;
    }

    /**
     * Lets the framework recreate the fragment without arguments; it starts with an empty item
     * list.
     */
    public GateTabletGridFragment() {
        this(new ArrayList<GateItem>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablet_grid_layout,container, false);
        _gridView = (GridView) view.findViewById(R.id.gridView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the view models and adapter, so their callbacks find a map.
        gateValueList = new HashMap<>();

        // The site is optional here. Without an ICurrentSite host or a current site, it stays null
        // and only an error is logged.
        if (getContext() instanceof ICurrentSite) {
            Site.WithUser currentSite = ((ICurrentSite)getContext()).getCurrentSite();
            if (currentSite != null) {
                _site = currentSite.site();
            }
        }

        if (null == _site) {
            log.error("no current site");
        }

        // The cast requires the host activity to be HomeActivity. The presentation view model it
        // returns is shared with the adapter and with initPresentationVm.
        _presentationVM = ((HomeActivity)getActivity()).getPresentationVM();
        _gateControlViewModel = new GateControlViewModel(getContext(),this);
        _gateProductsViewModel = new GateProductsViewModel(getContext(),this);
        _requestObservable = new SingleRequestObservable(getContext().getContentResolver());

        if (getActivity() != null) {
            _gridAdapter = new GateTabletGridAdapter(getActivity(), gateItems, _presentationVM, _site,this);
            if (_gridView != null) {
                _gridView.setNumColumns(getResources().getInteger(R.integer.col_count_view_pager));
                _gridView.setAdapter(_gridAdapter);
            }
            // Returning true consumes touch events that reach the grid itself, so the grid's own
            // handling, such as scrolling, does not run. Tiles are sized by the adapter to fit
            // without scrolling.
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
        // Null when onActivityCreated has not run.
        if(_requestObservable != null){
            _requestObservable.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing starts the onDataChange calls and relies on the view model created in
        // onActivityCreated.
        _gateProductsViewModel.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The control view model is stopped first. It is then asked about pending requests for the
        // gate the shared presentation view model last pointed at, using that model's current
        // value. Product updates stop last.
        _gateControlViewModel.unsubscribe();
        if (_presentationVM != null && _presentationVM.getIControllable() != null) {
            _gateControlViewModel.checkPendingRequestForNewImmediateRequest(_presentationVM.getIControllable(), _presentationVM.getValue());
        }
        _gateProductsViewModel.unsubscribe();
    }

    /**
     * An information-only dialog: the positive and negative actions do nothing, and the neutral OK
     * button just dismisses it.
     */
    private void showAddFavorisDialog() {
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

        _addFavorisDialog = new CustomDialog
                (getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE), getString(R.string.COMMAND_FAVOURITE_ADD_MESSAGE),
                        getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _addFavorisDialog.show();
    }

    /**
     * Same pattern as the add dialog, but with the delete message.
     */
    private void showRemoveFavorisDialog() {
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

        _removeFavorisDialog = new CustomDialog
                (getContext(), getString(R.string.COMMAND_FAVOURITE_TITLE), getString(R.string.COMMAND_FAVOURITE_DELETE_MESSAGE),
                        getString(R.string.COMMON_OK), onClickButtonDialogListener);
        _removeFavorisDialog.show();
    }

    /**
     * Builds its lines with getDefaultsInfosList and shows them with a single OK button that
     * dismisses the dialog.
     */
    private void showDefaultsDialog(long errorsCount, List<String> defaultsList) {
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

        String title = getResources().getString(R.string.COMMON_DEFAULTS);
        List<String> errorsList = getDefaultsInfosList(errorsCount, defaultsList);
        String buttonName = getResources().getString(R.string.COMMON_OK);

        _defaultsDialog = new CustomDialog(getContext(), title, errorsList, buttonName, onClickButtonDialogListener);

        _defaultsDialog.show();
    }

    /**
     * When errorsCount is above zero, the list holds only the not-available message and
     * defaultsList is ignored. Otherwise each default name becomes one line through DefaultsUtils,
     * so defaultsList must then be non-null. An empty defaultsList with no errors gives an empty
     * list.
     */
    public List<String> getDefaultsInfosList(long errorsCount, List<String> defaultsList) {
        List<String> tmp = new ArrayList<String>();

        if (errorsCount > 0) {
            tmp.add(getString(R.string.EQUIPMENT_NOT_AVAILABLE));
        } else {
            for (String defaultName : defaultsList) {
                tmp.add(DefaultsUtils.getTextForGateDefault(getContext(), defaultName));
            }
        }

        return tmp;
    }

    @Override
    public void onValueChange( long iControllableId) {
        // Records a value only the first time a given gate changes, so later slider moves do not
        // replace it. The value is read from the presentation view model after it is initialized
        // for that gate.
        if (gateValueList != null && !(gateValueList.containsKey(iControllableId))) {
            IPresentationViewModel vm = initPresentationVm(iControllableId);
            if(vm != null && vm.getIControllable()!= null) {
                gateValueList = RefreshEndpointTabletUtils.updateRefreshList(gateValueList, iControllableId, vm.getValue());
            }
        }
    }

    @Override
    public void sendLevelTriggerRequest(long iControllableId){
        // A trigger has no position, so its request carries 0.0.
        IPresentationViewModel presentationVm = initPresentationVm(iControllableId);
        //Schedule the request to be executed.
        _gateControlViewModel.scheduleRequest(presentationVm.getIControllable(),0.0);
    }

    /**
     * levelValue arrives already converted back from the control's inverted scale by the adapter.
     */
    @Override
    public void sendLevelRequest(long iControllableId, double levelValue){
        //Find matching IPresentationViewModel in order to retrieve the iControllable.
        IPresentationViewModel presentationVm = initPresentationVm(iControllableId);
        // Schedule the request to be executed.
        _gateControlViewModel.scheduleRequest(presentationVm.getIControllable(), levelValue);
    }

    /**
     * Points the single shared presentation view model at the given gate and returns that same
     * instance. Any earlier target, including one set by the adapter's favorite toggle, is
     * replaced.
     */
    private IPresentationViewModel initPresentationVm(long iControllableId) {
        String theClass = AppEndpoint.class.getName();
        _presentationVM.initialize(_site, iControllableId, theClass);
        return _presentationVM;
    }

    @Override
    public void favorisIsChecked(boolean isChecked) {
        if(isChecked){
            showAddFavorisDialog();
        }else{
            showRemoveFavorisDialog();
        }
    }

    @Override
    public void defaultClicked(long errorsCount, List<String> defaultsList) {
        showDefaultsDialog(errorsCount,defaultsList);
    }

    /**
     * Only the request state is used; the status code, error and response content are ignored.
     */
    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        showToast(state);
    }

    /**
     * Does nothing when the fragment has no context or the state is neither OK nor failure.
     * Otherwise it cancels the previous toast and shows a long, vertically centred custom toast.
     */
    private void showToast(int status) {
        //InflateraLayout du Toast
        if (getContext() != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.acknowledge_custom_toast, null);
            ImageView image = (ImageView) layout.findViewById(R.id.acknowledge_custom_toast_image);
            // status 2 gets a check mark, status 3 a cross, any other none
            switch (status) {
                case TydomContract.TydomRequestContract.STATE_OK:
                    image.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.check));
                    image.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                    break;
                case TydomContract.TydomRequestContract.STATE_FAILURE:
                    image.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.cancel));
                    image.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                    break;
                default:
                    // Leaves before a new toast is created, so any earlier toast stays visible.
                    return;
            }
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

    /**
     * Merges controllable state into the local items by id. Null or empty lists are ignored, null
     * entries are logged and skipped, and only entries whose first usage is gate are used. Each
     * item with a matching id gets its range, step, favorite, trigger, error, validity and
     * defaults fields copied.
     */
    @Override
    public void onDataChange(List<IControllable> fullList) {
        log.debug("[Debug Gate] onDataChange[Tablet-Multiple] from Controllables List");
        if(fullList == null || fullList.size() == 0){
            return;
        }
        for (IControllable ic : fullList) {
            if(ic == null){
                log.error("Unexpected value(NULL) on iControllable!");
                continue;
            }
            if (AppUsage.gate.equals(ic.getFirstUsage())) {
                for (GateItem gateItem : this.gateItems) {
                    if (ic.getId() == gateItem.getId()) {
                        gateItem.setMaxValue((float) ic.getMaxValue());
                        gateItem.setMinValue((float) ic.getMinValue());
                        gateItem.setScaleValue((float) ic.getStepValue());
                        gateItem.setIsFavor(ic.getFavorite());
                        gateItem.setIsTrigger(ic.getIsTrigger());
                        gateItem.setErrors(ic.getErrors());
                        gateItem.setValueIsUnknown(ic.valueIsUnknown());
                        gateItem.setValueIsValid(ic.valueIsValid());
                        gateItem.setDefaults(ic.getDefaults());
                        // Returns an updated map and a flag. When the flag is true, the item keeps
                        // its local value and the incoming value is ignored; otherwise the item
                        // takes the device value.
                        Pair<Boolean, HashMap<Long, HashMap<Long, Double>>> needRefreshValue = RefreshEndpointTabletUtils.checkNeedRefresh(gateValueList, ic, gateItem.getId());
                        gateValueList = needRefreshValue.second;
                        if(!needRefreshValue.first){
                            gateItem.setValue((float) ic.getValue());
                        }
                    }
                }
            }
        }
        // Called once after the whole list is processed; the adapter then rebinds every field of
        // each visible tile.
        _gridAdapter.notifyDataSetChanged();
    }
}
