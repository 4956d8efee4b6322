/*
 * Shows the maintenance screen for one installation item: a list of action rows built by
 * InstallationDetailViewModel for locating the product, updating its endpoint or choosing its
 * first and last usages. The item id from the arguments feeds two models: EndpointViewModel
 * supplies the title and sends localisation requests, and the detail view model builds the rows
 * and applies changes. A usage pair picked on the child usages screen returns through
 * onActivityResult and is held in _newFirstUsage and _newLastUsage, shown in the list, until the
 * valid or cancel button settles it. An endpoint update shows a blocking spinner until OnUpdate
 * reports the result in a dialog.
 */
package com.telletor.tydom.app.settings.maintenance;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.IBackCancelation;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.InstallationItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;
import com.telletor.tydom.app.viewmodel.InstallationDetailViewModel;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsNbChangeListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to view model access and update events, adapter action clicks and endpoint count
 * changes; each callback ends in a list rebuild or a dialog.
 */
public class InstallationDetailFragment extends Fragment implements InstallationDetailViewModel.OnNewAccessListener,
                                                                    InstallationDetailViewModel.OnUpdateListener,
                                                                    InstallationDetailAdapter.OnActionItemClickListener,
                                                                    IEndpointsNbChangeListener {



    private View _backButton = null;
    private View _backButton_IV = null;
    private View _exitButton = null;
    private View _exitButton_IV = null;
    private View _disableView;

    SettingsActivity                         _parentActivity = null;


    private RecyclerView                      _recyclerView;

    private RecyclerView.Adapter              _adapter;

    private RecyclerView.LayoutManager        _layoutManager;

    /**
     * Rows on screen; refreshDataset replaces this with a new list each time, so the adapter must
     * be handed the new reference after every rebuild.
     */
    ArrayList<InstallationItem> _dataset = new ArrayList<>();
    private CustomDialog _localisationProductDialog = null;
    private CustomDialog _updateProductDialog       = null;
    private TextView _title;
    private View _validButton;
    private View _cancelButton;
    private CustomDialog.OnClickButtonDialogListener _onClickButtonDialogListener;
    private Dialog _askValidateUsageDialog;
    private EndpointViewModel _productSettingsViewModel;
    private Timer _timer;
    private Dialog _askUpdateEndpointDialog;
    private ProgressBar _progressBar;
    InstallationDetailViewModel _installationDetailViewModel;
    /**
     * Pending usage pair from the usages screen, both null when nothing awaits confirmation;
     * cleared by confirm, cancel and reloadUsages.
     */
    private AppUsage                          _newFirstUsage = null;
    private AppUsage                          _newLastUsage  = null;

    private final Logger log = LoggerFactory.getLogger(InstallationDetailFragment.class);
    /**
     * Stays 0 when there are no arguments or the "SettingsItemId" key is absent, since
     * Bundle.getLong defaults to 0.
     */
    long _InstallationItemId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Bundle parameters = getArguments();
        if (parameters!=null) {
            _InstallationItemId = parameters.getLong("SettingsItemId");

        }
        // Built before the view exists because onViewCreated reads its name for the title.
        _productSettingsViewModel = new EndpointViewModel();
        _productSettingsViewModel.initialize(getActivity(), _InstallationItemId);


        return inflater.inflate(R.layout.installation_detail_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        _parentActivity = (SettingsActivity) getActivity();

        _exitButton = view.findViewById(R.id.installation_detail_exit_button);
        _exitButton_IV = view.findViewById(R.id.installation_detail_exit_button_iv);

        _title = (TextView) view.findViewById(R.id.installation_detail_title_text_item);

        _backButton = view.findViewById(R.id.installation_detail_back_button);
        _backButton_IV = view.findViewById(R.id.installation_detail_back_button_iv);
        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        _validButton = view.findViewById(R.id.installation_detail_valid_button);
        // Opens a yes/no dialog; yes commits the pending usages and no discards them, both through
        // updateUsage.
        _validButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _askValidateUsageDialog.show();
            }
        });

        _progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        _askValidateUsageDialog = new CustomDialog(getContext(),
                getString(R.string.MAINTENANCE_UPDATE),
                getString(R.string.MAINTENANCE_UPDATE_USAGES_MESSAGE),
                getString(R.string.COMMON_NO),
                getString(R.string.COMMON_YES),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                    }

                    @Override
                    public void OnPositifButtonDialogClick() {
                        updateUsage(true);
                        _askValidateUsageDialog.dismiss();
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {
                        updateUsage(false);
                        _askValidateUsageDialog.dismiss();
                    }
                });


        // Asked before an endpoint update; only yes starts it, no just closes the dialog.
        _askUpdateEndpointDialog = new CustomDialog(getContext(),
                getString(R.string.MAINTENANCE_UPDATE),
                getString(R.string.MAINTENANCE_UPDATE_ENDPOINT_MESSAGE),
                getString(R.string.COMMON_NO),
                getString(R.string.COMMON_YES),
                new CustomDialog.OnClickButtonDialogListener() {
                    @Override
                    public void OnNeutralButtonDialogClick() {
                    }

                    @Override
                    public void OnPositifButtonDialogClick() {
                        updateEndpoint();
                        _askUpdateEndpointDialog.dismiss();
                    }

                    @Override
                    public void OnNegatifButtonDialogClick() {
                        _askUpdateEndpointDialog.dismiss();
                    }
                });

        _cancelButton = view.findViewById(R.id.installation_detail_cancel_button);
        // Cancel throws away the pending pair and shows the stored usages again.
        _cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadUsages();
            }
        });

        // A pending, valid first usage means the view is being rebuilt on return from the usages
        // screen, so the existing view model is kept and the confirm bar shown; otherwise a new
        // view model is created with this fragment as both its access and update listener.
        if ((_newFirstUsage != null) && (AppUsage.invalid != _newFirstUsage)) {
            showValidBar(true);
        }
        else {
            _installationDetailViewModel = new  InstallationDetailViewModel(getActivity(), _InstallationItemId, this,this);
            showValidBar(false);
        }
        _title.setText(_productSettingsViewModel.getName());



        _disableView= view.findViewById(R.id.viewDisableLayout);


        _recyclerView = (RecyclerView) view.findViewById(R.id.installation_detail_list);

        _recyclerView.setHasFixedSize(true);

        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);

        // The adapter starts on the current list; refreshDataset at the end of this method fills
        // it from the view model.
        _adapter = new InstallationDetailAdapter(getContext(), this);
        ((InstallationDetailAdapter)_adapter).setDataset(_dataset);

        _recyclerView.setAdapter(_adapter);

        refreshDataset();
    }

    /**
     * Cancel path. Reloads the endpoint's stored usages, shows them and clears the pending pair,
     * which drops the user's choice. Then it hides the confirm bar.
     */
    private void reloadUsages() {
        _installationDetailViewModel.reloadUsages();

        _newFirstUsage = _installationDetailViewModel.getEndpointFirstUsage();
        _newLastUsage = _installationDetailViewModel.getEndpointLastUsage();

        showValidBar(false);
        refreshDataset();
        _newFirstUsage = null;
        _newLastUsage = null;
    }

    private void refreshDataset() {
        // Rows are rebuilt from the pending pair, so a choice not yet confirmed already shows in
        // the list.
        _dataset = _installationDetailViewModel.getItemsList(_newFirstUsage, _newLastUsage);
        ((InstallationDetailAdapter)_adapter).setDataset(_dataset);
        ((InstallationDetailAdapter)_adapter).refreshDataset();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause so events only arrive while the fragment is resumed.
        _installationDetailViewModel.subscribe(this);
        _recyclerView.setClickable(true);
        showProgressbar(false);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen stops the repeating localisation requests and resets the activity's
        // back-cancel flag when it supports one.
        stopTimerLocalisation();
        if (getActivity() instanceof IBackCancelation) {
            ((IBackCancelation) getActivity()).setBackCancelation(false);
        }
        _installationDetailViewModel.unsubscribe();
        showProgressbar(false);
    }


    /**
     * Clickability tracks visibility, so a hidden button no longer acts as a click target; the
     * next three helpers follow the same rule.
     */
    private void visibilityExitButton(int visibility) {
        _exitButton.setVisibility(visibility);
        _exitButton_IV.setVisibility(visibility);
        _exitButton.setClickable(visibility == View.VISIBLE);
    }


    private void visibilityBackButton(int visibility) {
        _backButton.setVisibility(visibility);
        _backButton_IV.setVisibility(visibility);
        _backButton.setClickable(visibility == View.VISIBLE);
    }

    private void visibilityValidButton(int visibility) {
        _validButton.setVisibility(visibility);
        _validButton.setClickable(visibility == View.VISIBLE);

    }

    private void visibilityCancelButton(int visibility) {
        _cancelButton.setVisibility(visibility);
        _cancelButton.setClickable(visibility == View.VISIBLE);
    }

    /**
     * Confirm mode swaps back and exit for valid and cancel; normal mode restores back, and exit
     * appears only on phones.
     */
    private void showValidBar(boolean showValidBar) {
        if (showValidBar) {
            visibilityBackButton(View.INVISIBLE);
            visibilityExitButton(View.INVISIBLE);
            visibilityValidButton(View.VISIBLE);
            visibilityCancelButton(View.VISIBLE);
        }
        else {
            visibilityBackButton(View.VISIBLE);
            visibilityExitButton(AppUtils.isOnTablet(getContext())?View.INVISIBLE:View.VISIBLE);
            visibilityValidButton(View.INVISIBLE);
            visibilityCancelButton(View.INVISIBLE);
        }
    }

    /**
     * Only a yes commits the pair and refreshes the title from the endpoint name; both answers
     * then clear the pending pair, rebuild the list and leave confirm mode.
     */
    private void updateUsage(boolean isValide) {
        if (isValide) {
            _installationDetailViewModel.updateUsage(_newFirstUsage, _newLastUsage);
            _productSettingsViewModel.setName(_installationDetailViewModel.getEndpointName());
            _title.setText(_productSettingsViewModel.getName());
        }
        _newFirstUsage = null;
        _newLastUsage = null;
        refreshDataset();

        showValidBar(false);

    }


    private void showProgressbar(boolean value) {
        if (value) {
            _disableView.setVisibility(View.VISIBLE);
            // Tints the spinner with the colour the current theme gives to progress_bar_color,
            // applied with SRC_IN so only the drawn pixels change.
            _progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getActivity(), AppUtils.getAttrResource(getActivity(), R.attr.progress_bar_color)),
                    PorterDuff.Mode.SRC_IN
            );
            _progressBar.setVisibility(View.VISIBLE);
        }
        else {
            _disableView.setVisibility(View.GONE);
            _progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The spinner stays up until the view model calls OnUpdate.
     */
    private void updateEndpoint() {
        showProgressbar(true);
        _installationDetailViewModel.updateEndpoint();
    }

    private void showLocalisationProductDialog() {
        // Replaces the shared listener field; only the neutral Stop button does anything, ending
        // the timer before closing the dialog.
        _onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            public void OnNeutralButtonDialogClick() {
                stopTimerLocalisation();
                _localisationProductDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {
            }

            @Override
            public void OnPositifButtonDialogClick() {
            }
        };
        _localisationProductDialog = new CustomDialog(_parentActivity, getString(R.string.SETTING_PRODUCT_LOCALISER),getString(R.string.SETTING_PRODUCT_LOCALISER_MESSAGE), getString(R.string.MAINTENANCE_ARRETER),_onClickButtonDialogListener);
        _localisationProductDialog.show();
    }

    private void showEndUpdateProductDialog(boolean success) {
        _onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            public void OnNeutralButtonDialogClick() {
                _updateProductDialog.dismiss();
                // Re-enables list clicks once the user acknowledges the result.
                _recyclerView.setClickable(true);
            }

            @Override
            public void OnNegatifButtonDialogClick() {
            }

            @Override
            public void OnPositifButtonDialogClick() {
            }
        };
        _updateProductDialog = new CustomDialog(_parentActivity, getString(R.string.MAINTENANCE_UPDATE_TITLE),getString(success?R.string.MAINTENANCE_UPDATE_MESSAGE_SUCCESS:R.string.MAINTENANCE_UPDATE_MESSAGE_ERROR), getString(R.string.COMMON_OK),_onClickButtonDialogListener);
        _updateProductDialog.show();
    }

    @Override
    public void onOnNewAccess() {
        refreshDataset();
    }

    /**
     * Any earlier timer is stopped first, so at most one localisation loop runs.
     */
    private void startTimerLocalisation() {
        stopTimerLocalisation();
        _timer = new Timer(false);
        // Created on the calling thread, the click thread, so each tick's setLocalisation is
        // posted back there instead of running on the timer's own thread.
        final Handler handler = new Handler();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                             @Override
                             public void run() {
                                 _productSettingsViewModel.setLocalisation();
                             }
                         });
            }
        };
        // First request goes out at once, then every 10 000 ms (10 s) until cancelled.
        _timer.schedule(timerTask, 0, 10 * 1000);
    }



    /**
     * Cancel ends the timer thread; nulling the field makes repeated calls harmless.
     */
    private void stopTimerLocalisation() {
        if (_timer != null)
            _timer.cancel();
        _timer = null;
    }

    private void startInstallationDetailUsagesFragment(InstallationItem item) {
        // No transaction is started while the activity is finishing.
        if (getActivity().isFinishing())
            return;

        // On tablets a second tap while the usages screen is already visible does nothing.
        if (AppUtils.isOnTablet(getActivity())) {
            Fragment find = getActivity().getSupportFragmentManager().findFragmentByTag(com.telletor.tydom.app.settings.maintenance.InstallationDetailUsagesFragment.class.getName());
            if (find != null && find.isVisible())
                return;
        }

        com.telletor.tydom.app.settings.maintenance.InstallationDetailUsagesFragment fragment = new com.telletor.tydom.app.settings.maintenance.InstallationDetailUsagesFragment();
        // Request code 0 is what onActivityResult checks when the usages screen reports back to
        // this target.
        fragment.setTargetFragment(this, 0);
        Bundle bundle = new Bundle();
        bundle.putLong("SettingsItemId", item.getTargetId());

        fragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter, R.anim.settings_popexit);
        // Replacing under the class-name tag lets the tablet check find it, and the back stack
        // entry returns the user here.
        transaction.replace(R.id.fragment_container, fragment, com.telletor.tydom.app.settings.maintenance.InstallationDetailUsagesFragment.class.getName());
        transaction.addToBackStack(com.telletor.tydom.app.settings.maintenance.InstallationDetailUsagesFragment.class.getName());
        transaction.commit();
    }

    @Override
    public void onLocaliserItemClick(final InstallationItem item) {
        // The timer starts before the dialog so the first request is sent right away; the dialog's
        // Stop button cancels it.
        startTimerLocalisation();
        showLocalisationProductDialog();

    }

    @Override
    public void onUpdateItemClick(final InstallationItem item) {
        _askUpdateEndpointDialog.show();
    }

    @Override
    public void onUsageItemClick(final InstallationItem item) {
        startInstallationDetailUsagesFragment(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only request code 0, result code 0 and a non-null intent; anything else leaves
        // the pending pair as it was.
        if ((requestCode == 0) && (resultCode == 0) && (data != null)) {
            String strArray[] = data.getStringArrayExtra("usages");
            if (strArray != null) {
                // Index 0 holds the first usage and index 1 the last, so the array needs at least
                // two entries.
                _newFirstUsage = AppUsage.getAppUsage(strArray[0]);
                _newLastUsage = AppUsage.getAppUsage(strArray[1]);

                refreshDataset();
            }
        }
    }

    @Override
    public void onEndpointsNbchange() {
        refreshDataset();
    }

    @Override
    public void OnUpdate(boolean success) {
            // Ends the spinner from updateEndpoint, then reports success or error.
            showProgressbar(false);
            showEndUpdateProductDialog(success);
    }
}
