/*
 * Lists installation devices and lets the user check several of them for deletion. onViewCreated
 * builds the view model and loads _dataset. It then wires the back, exit, delete and cancel
 * buttons and a confirmation dialog, and attaches an InstallationAdapter. That adapter reports
 * device clicks to this fragment and endpoint clicks to the host activity. Each selection change
 * goes through refresh, which swaps the delete/cancel pair against the navigation buttons and
 * tells the view model whether type subitems apply. The view model notifies this fragment only
 * between onResume and onPause, and a change in endpoint count reloads the list into the adapter.
 */
package com.telletor.tydom.app.settings.maintenance;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.InstallationItem;
import com.telletor.tydom.app.viewmodel.InstallationViewModel;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsNbChangeListener;
import com.telletor.tydom.app.widgets.CustomDialog;

import java.util.ArrayList;

public class InstallationFragment extends Fragment
        implements InstallationAdapter.OnDeviceClickListener, IEndpointsNbChangeListener
{
    private View _backButton;
    private ImageView _backButton_IV;
    private View _exitButton;
    private View _exitButton_IV;
    private View _deleteButton;
    private View _cancelButton;

    private RecyclerView.Adapter _adapter;
    private ArrayList<InstallationItem> _dataset;
    /**
     * Created after the delete button's listener is set, which still works because that listener
     * reads the field only when clicked.
     */
    private Dialog askDeleteDialog;

    InstallationViewModel _installationViewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.installation_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Created in onViewCreated, so onResume and onPause check it for null before subscribing
        // or unsubscribing.
        _installationViewModel = new InstallationViewModel(getActivity());

        _dataset = _installationViewModel.getItemsList();

        // Associate back button click listener
        _backButton = view.findViewById(R.id.installation_back_button);
        _backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        _backButton_IV = (ImageView) view.findViewById(R.id.installation_back_button_iv);

        _exitButton = view.findViewById(R.id.installation_exit_button);
        _exitButton_IV = view.findViewById(R.id.installation_exit_button_iv);

        // On tablet, hide exit buttons.
        if (AppUtils.isOnTablet(getActivity()))
        {
            // On tablets both exit and back stay hidden from the start, and refresh keeps them
            // hidden there.
            visibilityExitButton(View.INVISIBLE);

            // On tablet, also hide back button.
            visibilityBackButton(View.INVISIBLE);
        }

        String tmpYes = this.getResources().getString(R.string.COMMON_YES);
        String tmpNo = this.getResources().getString(R.string.COMMON_NO);

        // Delete button click listener.
        _deleteButton = view.findViewById(R.id.installation_delete_button);
        // Delete and cancel start hidden; refresh shows them as soon as at least one item is
        // checked.
        _deleteButton.setVisibility(View.INVISIBLE);
        _deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                askDeleteDialog.show();
            }
        });

        // Cancel button click listener.
        _cancelButton = view.findViewById(R.id.installation_cancel_button);
        _cancelButton.setVisibility(View.INVISIBLE);
        _cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unchecking goes through the adapter, then refresh restores the navigation
                // buttons because no item is checked any more.
                uncheckAll();
                refresh();
            }
        });

        // The negative button is labelled NO and the positive one YES; only the positive path
        // deletes, and both paths dismiss the dialog.
        askDeleteDialog = new CustomDialog(getContext(), getString(R.string.SETTINGS_DELETE),
                getString(R.string.MAINTENANCE_DEVICE_DELETE_MESSAGE),
                getString(R.string.COMMON_NO), getString(R.string.COMMON_YES),
                new CustomDialog.OnClickButtonDialogListener()
                {
                    @Override
                    public void OnPositifButtonDialogClick()
                    {
                        deleteDevices();
                        askDeleteDialog.dismiss();
                    }

                    @Override
                    public void OnNegatifButtonDialogClick()
                    {
                        askDeleteDialog.dismiss();
                    }

                    @Override
                    public void OnNeutralButtonDialogClick()
                    {
                        // Do nothing.
                    }
                });

        // RecyclerView init.
        RecyclerView list = (RecyclerView) view.findViewById(R.id.installation_list);
        list.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        list.setLayoutManager(layoutManager);

        // The host activity must implement InstallationAdapter.OnEndpointClickListener, or this
        // cast throws ClassCastException.
        _adapter = new InstallationAdapter(getContext(), _dataset,
                this, (InstallationAdapter.OnEndpointClickListener) this.getActivity());
        list.setAdapter(_adapter);
    }

    private void visibilityBackButton(int visibilityMode)
    {
        _backButton.setVisibility(visibilityMode);
        _backButton_IV.setVisibility(visibilityMode);
        _backButton.setClickable(visibilityMode == View.VISIBLE);
    }

    private void visibilityExitButton(int visibilityMode)
    {
        _exitButton.setVisibility(visibilityMode);
        _exitButton_IV.setVisibility(visibilityMode);
        _exitButton.setClickable(visibilityMode == View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // While subscribed, the view model can call onEndpointsNbchange on this fragment.
        if (_installationViewModel != null)
            _installationViewModel.subscribe(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (_installationViewModel != null)
            _installationViewModel.unsubscribe();
    }

    private void uncheckAll()
    {
        ((InstallationAdapter) _adapter).unCheckAll();
    }

    /**
     * Stops at the first checked item; an empty list returns false.
     */
    private boolean isOneItemChecked()
    {
        for (InstallationItem item : _dataset)
        {
            if (item.isChecked())
                return true;
        }

        return false;
    }

    private void refresh()
    {
        // Computed once so that the button state and the flag passed to setTypesSubitems agree.
        boolean isOneItemChecked = isOneItemChecked();

        if (isOneItemChecked)
        {
            _deleteButton.setVisibility(View.VISIBLE);
            _cancelButton.setVisibility(View.VISIBLE);

            visibilityExitButton(View.INVISIBLE);
            visibilityBackButton(View.INVISIBLE);
        }
        else
        {
            _deleteButton.setVisibility(View.INVISIBLE);
            _cancelButton.setVisibility(View.INVISIBLE);

            // On tablets the navigation buttons stay hidden even with nothing checked, matching
            // the state set in onViewCreated.
            if (!AppUtils.isOnTablet(getActivity()))
            {
                visibilityExitButton(View.VISIBLE);
                visibilityBackButton(View.VISIBLE);
            }
        }

        // Passes the inverse of the selection state; for example, with two items checked it passes
        // false, and with none checked it passes true.
        _installationViewModel.setTypesSubitems(_dataset, !isOneItemChecked);

        ((InstallationAdapter)_adapter).refreshDataset();
    }

    private void deleteDevices()
    {
        _installationViewModel.deleteDevices(_dataset);
    }

    @Override
    public void onEndpointsNbchange()
    {
        // Empties the old list before the reference is replaced. setDataset then points the
        // adapter at the new list, and refresh recomputes the buttons from it.
        _dataset.clear();

        _dataset = _installationViewModel.getItemsList();

        ((InstallationAdapter)_adapter).setDataset(_dataset);
        refresh();
    }

    @Override
    public void onInstallationItemClick(InstallationItem installationItem)
    {
        // The checked flag has already been changed on the item in _dataset; this fragment only
        // recomputes the buttons and the subitem state.
        refresh();
    }
}
