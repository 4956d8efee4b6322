/*
 * Runs device association for the usage chosen in the hosting SettingsActivity. On view creation
 * it either associates directly on the activity's stored net, or first asks UsageNetViewModel for
 * the net list and associates on the net that getAvailableNet picks. AssociateViewModel then
 * reports a found count, which updates the text with a fade-in. It may also report success, which
 * adds endpoints to a group for klineWindow usages and shows a summary dialog, or an error, which
 * shows a dialog leading back. From the summary, a zero-device result can restart the same first
 * step; otherwise the association is finished. Both view models are unsubscribed in onDestroy.
 */
package com.telletor.tydom.app.settings;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.IAssociationProduct;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.viewmodel.AssociateViewModel;
import com.telletor.tydom.app.viewmodel.UsageNetViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAssociateFragment extends Fragment implements AssociateViewModel.IAssociationListener, UsageNetViewModel.UsageNetListener
{
    private final Logger log = LoggerFactory.getLogger(SettingsAssociateFragment.class);
    private ISettingsFragmentNavigation _navigationListener = null;
    private TextView _information1;
    private ProgressBar _spinner;
    private Dialog _deleteProductErrorDialog;
    private Dialog _devicesDiscoveredDialog;
    /**
     * The latest count from onNewDeviceFound, read later by the summary dialog.
     */
    private int _nbDevices;
    private AssociateViewModel _associateViewModel;
    private UsageNetViewModel _netViewModel;
    /**
     * A value of -1 means no stored net, so a free net must be fetched before associating.
     */
    private int _storedNet;
    /**
     * The hosting activity must be a SettingsActivity; it also has to implement
     * IAssociationProduct and ISettingsFragmentNavigation for the casts below.
     */
    private SettingsActivity _parentActivity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.settings_associate_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        _parentActivity = (SettingsActivity) this.getActivity();

        _storedNet = _parentActivity.networkToUse;
        _nbDevices = 0;

        _associateViewModel = new AssociateViewModel(this.getActivity(), this);
        _netViewModel = new UsageNetViewModel(getActivity(), this);

        //Direct association on the stored net
        if (_storedNet != -1)
        {
            _associateViewModel.sendAssociateRequest((IAssociationProduct) this.getActivity(), _storedNet);
        }
        //Otherwise get a free net first
        else
        {
            _netViewModel.getNetList(_parentActivity.getUsage());
        }

        _navigationListener = (ISettingsFragmentNavigation) this.getActivity();

        View buttonExit = view.findViewById(R.id.exit_button);
        ImageView dofExitView = (ImageView) view.findViewById(R.id.settings_associate_exit_iv);
        if (AppUtils.isOnTablet(getContext()))
        {
            buttonExit.setVisibility(View.INVISIBLE);
            dofExitView.setVisibility(View.INVISIBLE);
        }

        View cancelButton = view.findViewById(R.id.settings_associate_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                log.debug("onCancelClicked");
                // Cancelling reports the back button id to the activity, the same id used by the
                // error dialog.
                _navigationListener.onBackClicked(R.id.settings_associate_back_button);
            }
        });

        _spinner = (ProgressBar) view.findViewById(R.id.settings_associate_spinner);
        // Change progress bar color
        _spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(_parentActivity, AppUtils.getAttrResource(_parentActivity, R.attr.progress_bar_color)), PorterDuff.Mode.SRC_IN);
        _spinner.setVisibility(View.VISIBLE);

        _information1 = (TextView) view.findViewById(R.id.settings_associate_objects_discovered_1);
        // Empty until the first found-count callback fills it.
        _information1.setText("");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        _associateViewModel.unsubscribe();

        // The null check guards only the net view model; the associate view model is unsubscribed
        // unconditionally.
        if (_netViewModel != null)
        {
            _netViewModel.unsubscribe();
        }

    }

    /**
     * Picks the message by count. For example, 0 or a negative value gives the no-equipment text,
     * 1 the singular form, and 3 the plural form formatted with 3. Each update fades the text in
     * over one second.
     */
    private void onNewDeviceFound(int nbDevices)
    {
        _nbDevices = nbDevices;
        String information1 = getString(R.string.ASSOCIATION_NO_EQUIPMENT_FOUND);

        if (nbDevices == 1)
        {
            information1 = String.format(getActivity().getString(R.string.ASSOCIATION_FOUND_EQUIPMENT_SINGULAR), nbDevices);

        }
        else if (nbDevices > 1)
        {
            information1 = String.format(getActivity().getString(R.string.ASSOCIATION_FOUND_EQUIPMENT_PLURAL), nbDevices);
        }

        _information1.setText(information1);

        AlphaAnimation alphaAnimationin = new AlphaAnimation(0f, 1f);
        alphaAnimationin.setDuration(1000);
        _information1.startAnimation(alphaAnimationin);
    }

    public void showNbDevicesDiscoveredDialog()
    {
        // The spinner stops here because the association is finished.
        _spinner.setVisibility(View.GONE);

        String information = getString(R.string.ASSOCIATION_NO_EQUIPMENT_FOUND);

        if (_nbDevices == 1)
        {
            information = String.format(getActivity().getString(R.string.ASSOCIATION_FOUND_EQUIPMENT_SINGULAR), _nbDevices);

        }
        else if (_nbDevices > 1)
        {
            information = String.format(getActivity().getString(R.string.ASSOCIATION_FOUND_EQUIPMENT_PLURAL), this._nbDevices);
        }

        CustomDialog.OnClickButtonDialogListener buttonClickListener = new CustomDialog.OnClickButtonDialogListener()
        {

            @Override
            public void OnPositifButtonDialogClick()
            {

                _devicesDiscoveredDialog.dismiss();
                _navigationListener.onAssociationFinished();

            }

            @Override
            public void OnNegatifButtonDialogClick()
            {
                _devicesDiscoveredDialog.dismiss();

                // Restart repeats the same first step as onViewCreated: fetch a free net when none
                // is stored, otherwise associate on the stored net.
                if (_storedNet == -1)
                {
                    _netViewModel.getNetList(_parentActivity.getUsage());
                }
                else
                {
                    _associateViewModel.sendAssociateRequest((IAssociationProduct) getActivity(), _storedNet);
                }

                _spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnNeutralButtonDialogClick()
            {

            }

        };

        CustomDialog.OnClickButtonDialogListener buttonClickListenerCancel = new CustomDialog.OnClickButtonDialogListener()
        {

            @Override
            public void OnPositifButtonDialogClick()
            {

            }

            @Override
            public void OnNegatifButtonDialogClick()
            {

            }

            @Override
            public void OnNeutralButtonDialogClick()
            {
                _devicesDiscoveredDialog.dismiss();
                _navigationListener.onAssociationFinished();

            }

        };

        // With zero devices the dialog has two buttons, whose callbacks either finish the
        // association or restart it. With one or more devices, a single button's neutral callback
        // finishes.
        if (_nbDevices == 0)
        {
            _devicesDiscoveredDialog = new CustomDialog(_parentActivity, getString(R.string.ASSOCIATION_FINISHED), information, getString(R.string.ASSOCIATION_RESTART), getString(R.string.COMMON_OK), buttonClickListener);
        }
        else
        {
            _devicesDiscoveredDialog = new CustomDialog(_parentActivity, getString(R.string.ASSOCIATION_FINISHED), information, getString(R.string.COMMON_OK), buttonClickListenerCancel);
        }

        if (!_devicesDiscoveredDialog.isShowing())
        {
            _devicesDiscoveredDialog.show();

        }
    }

    private void showRequestErrorDialog(int error)
    {
        _spinner.setVisibility(View.GONE);

        CustomDialog.OnClickButtonDialogListener alertAddListener = new CustomDialog.OnClickButtonDialogListener()
        {

            @Override
            public void OnPositifButtonDialogClick()
            {

            }

            @Override
            public void OnNegatifButtonDialogClick()
            {

            }

            @Override
            public void OnNeutralButtonDialogClick()
            {
                // Closing the error dialog also leaves the screen through the back navigation.
                _deleteProductErrorDialog.dismiss();
                _navigationListener.onBackClicked(R.id.settings_associate_back_button);

            }

        };

        String message = getString(R.string.ASSOCIATION_ERROR);

        // 400 maps to the association-limit text and 499 to the generic error text; any other code
        // keeps the association-error text.
        if (error == 400)
        {
            message = getString(R.string.ASSOCIATION_LIMIT_TEXT);
        }
        else if (error == 499)
        {
            message = getString(R.string.COMMON_ERROR);
        }

        _deleteProductErrorDialog = new CustomDialog(_parentActivity, getString(R.string.COMMON_ERROR), message, getString(R.string.COMMON_OK), alertAddListener);

        if (!_deleteProductErrorDialog.isShowing())
        {
            _deleteProductErrorDialog.show();

        }
    }

    //region AssociateViewModel.IAssociationListener
    @Override
    public void onEndpointsFound(int nbElements){
        //If groups, we only display the detected element (group element)
        Usage usage = ((SettingsActivity) getActivity()).getUsage();
        // For klineWindow child usages the count is collapsed to the group itself. Example: 4
        // elements gives 1, and 0 gives 0.
        if (usage != null && AppUsage.klineWindow.name().equals(usage.parentId())) {
            onNewDeviceFound((nbElements > 0) ? 1 : 0);
        }else {
            onNewDeviceFound(nbElements);
        }
    }
    @Override
    public void onAssociationFinishedSuccessfully(ArrayList<Long> endpointsDevices) {
        Usage usage = ((SettingsActivity) getActivity()).getUsage();
        // Without a usage, no group is updated and no summary dialog appears.
        if(usage==null){
            return;
        }

        // The activity's isGroupCreated flag makes the group be added at most once across repeated
        // associations. Each reported endpoint id is then added to that group.
        if (AppUsage.klineWindow.name().equals(usage.parentId()) && endpointsDevices != null && endpointsDevices.size() > 0) {
            //If the group wasn't already created, we create it
            if(!((SettingsActivity) getActivity()).isGroupCreated()){
                ((SettingsActivity) getActivity()).getGroupViewModel().addGroup(false, null);
                ((SettingsActivity) getActivity()).setGroupCreated(true);
            }
            for (long id: endpointsDevices) {
                ((SettingsActivity) getActivity()).getGroupViewModel().addEquipment(id);
            }
        }
        showNbDevicesDiscoveredDialog();
    }
    @Override
    public void onAssociationFinishedWithError(int statusCode, String message) {
        showRequestErrorDialog(statusCode);
    }
    //endregion

    //region UsageNetViewModel.UsageNetListener
    @Override
    public void onNetList(Usage usage, TreeMap<Integer, Integer> map)
    {
        // The net is chosen from the returned map, and association is then sent on it just as for
        // a stored net.
        int net= _netViewModel.getAvailableNet(map);
        _associateViewModel.sendAssociateRequest((IAssociationProduct) getActivity(), net);
    }
    //endregion
}
