/*
 * Shows the settings screen that lists installed products, with a cell to add new equipment that
 * can only be used while connected. The view model created in onViewCreated builds the item list.
 * onResume subscribes to its endpoint-count changes and refreshes the list in place, and onPause
 * drops that subscription, so updates reach the screen only while it is resumed. The hosting
 * activity must be a SettingsActivity that implements both ISettingsFragmentNavigation and
 * SettingsAdapter.OnItemClickListener, since it receives navigation requests and row taps.
 */
package com.telletor.tydom.app.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.SettingsMyProductsViewModel;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsNbChangeListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.TydomContract;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsMyProductsFragment extends Fragment {

    private final Logger log = LoggerFactory.getLogger(SettingsMyProductsFragment.class);
    private RecyclerView _recyclerView;
    /**
     * Kept as a field so the change callback in onResume can call notifyDataSetChanged on it.
     */
    private RecyclerView.Adapter _adapter;
    private RecyclerView.LayoutManager _layoutManager;
    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton = null;
    private View _addAnEquipmentCell = null;
    SettingsMyProductsViewModel settingsMyProductsViewModel;
    /**
     * The single list instance handed to the adapter; the change callback clears and refills it
     * rather than replacing it.
     */
    List<SettingItem> _dataset;
    private View _cellArrow = null;
    /**
     * Recreated on every tap made while disconnected, so each such tap shows a fresh dialog.
     */
    private CustomDialog disconnectDialog;
    private ConnectionViewModel _connectionVM;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_my_products_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settingsMyProductsViewModel = new SettingsMyProductsViewModel(getActivity());

        TextView txt = (TextView) view.findViewById(R.id.settings_cell_text);
        txt.setText(R.string.SETTINGS_ADD_PRODUCT);
        ImageView img = (ImageView) view.findViewById(R.id.settings_cell_left_image);
        _cellArrow = view.findViewById(R.id.settings_cell_arrow);
        // Its state is read at click time rather than here, so the add cell reacts to the
        // connection state as it is when tapped.
        _connectionVM = new ConnectionViewModel(getActivity());

        _backButton =  view.findViewById(R.id.settings_my_product_back_button);
        _addAnEquipmentCell = view.findViewById(R.id.add_equipement_cell);
        ImageView backImg = (ImageView) view.findViewById(R.id.settings_my_product_back_button_iv);
        View exitButton =  view.findViewById(R.id.exit_button);
        ImageView closeImg = (ImageView) view.findViewById(R.id.settings_my_product_close_button_iv);

        // On tablets the back and exit controls are hidden, but INVISIBLE keeps their space in the
        // layout.
        if(AppUtils.isOnTablet(getContext())){
            _backButton.setVisibility(View.INVISIBLE);
            exitButton.setVisibility(View.INVISIBLE);
            backImg.setVisibility(View.INVISIBLE);
            closeImg.setVisibility(View.INVISIBLE);
        }
        int imgRst = AppUtils.getAttrResource(getContext(), R.attr.add_button);
        img.setImageResource(imgRst);

        _clickListener = (ISettingsFragmentNavigation) getActivity();

        _addAnEquipmentCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onAddEquipmentClicked");
                // 2 is the connected state
                if(_connectionVM.getState() != TydomContract.TydomConnectionContract.STATE_CONNECTED) {
                    // Any state other than connected blocks adding equipment: a warning with a
                    // single OK button is built and shown instead of the add flow.
                    disconnectDialog = new CustomDialog(getContext(), getString(R.string.COMMON_ATTENTION).toUpperCase(), getString(R.string.ASSOCIATION_DISCONNECTED_ADD_EQUIPMENT),
                            getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {
                        @Override
                        public void OnPositifButtonDialogClick() {

                        }

                        @Override
                        public void OnNegatifButtonDialogClick() {

                        }

                        @Override
                        public void OnNeutralButtonDialogClick() {
                            // Only dismisses the dialog; nothing else changes, so the user stays
                            // on this screen.
                            disconnectDialog.dismiss();
                        }
                    });
                    disconnectDialog.show();
                }
                else{
                    // Connected path: the arrow slides 120 pixels right over 300 ms, and
                    // navigation to the add-equipment screen waits until the slide ends.
                    _cellArrow.animate()
                            .translationX(120f)
                            .setDuration(300)
                            .setInterpolator(new AccelerateInterpolator())
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // Snaps the arrow back with zero duration after a 100 ms
                                    // delay, so the cell looks reset on return.
                                    _cellArrow.animate()
                                            .translationX(0f)
                                            .setDuration(0)
                                            .setStartDelay(100)
                                            .start();

                                    _clickListener.startAddAnEquipmentFragment();
                                }
                            })
                            .start();
                }
            }
        });

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_my_product_back_button);
            }
        });

        // Rows use the with-image item type, and the change callback repeats the same call so
        // refreshed rows look the same.
        _dataset = settingsMyProductsViewModel.getSettingItemList(SettingItem.TYPE_ITEM_WITH_IMAGE, true);

        _recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        _recyclerView.setHasFixedSize(true);
        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);
        // The expert-mode flag is read once, when the adapter is built, and the activity is cast
        // to receive row taps.
        _adapter = new SettingsAdapter(getContext(), _dataset, ((SettingsActivity) getActivity()).isModeExpert(), (SettingsAdapter.OnItemClickListener) getActivity());

        _recyclerView.setAdapter(_adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener is subscribed on every resume, paired with the unsubscribe in onPause.
        settingsMyProductsViewModel.subscribe(new IEndpointsNbChangeListener() {
            @Override
            public void onEndpointsNbchange() {
                log.debug("Endpoints definition changes: update view");
                // Cleared and refilled in place, so the list object the adapter was given stays
                // the same one; then the whole list is redrawn.
                _dataset.clear();
                _dataset.addAll(settingsMyProductsViewModel.getSettingItemList(SettingItem.TYPE_ITEM_WITH_IMAGE, true));
                _adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops change callbacks while the screen is not in front, since the callback touches the
        // list and the adapter.
        settingsMyProductsViewModel.unsubscribe();
    }
}
