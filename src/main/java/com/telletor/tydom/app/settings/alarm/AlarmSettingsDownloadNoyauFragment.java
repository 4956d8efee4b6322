/*
 * Shows an alarm settings page bound to an EndpointViewModel for the endpoint id given in the
 * arguments, with a back button that hands navigation to the hosting activity. onCreateView builds
 * the binding and view model, then onViewCreated initializes the model, hides the exit controls on
 * tablets and wires the back button.
 */
package com.telletor.tydom.app.settings.alarm;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.AlarmDownloadNoyauFragmentLayoutBinding;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmSettingsDownloadNoyauFragment extends Fragment {
    private static final Logger log = LoggerFactory.getLogger(AlarmSettingsDownloadNoyauFragment.class);

    private long _endpointCustomId;
    private EndpointViewModel _productSettingsVM;
    private ISettingsFragmentNavigation _clickListener;
    private View _backButton;

    public AlarmSettingsDownloadNoyauFragment() {
        super();
        _clickListener = null;
        _backButton = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        // Without arguments the id keeps its default of 0.
        if (bundle != null) _endpointCustomId = bundle.getLong("SettingsItemId");

        AlarmDownloadNoyauFragmentLayoutBinding viewDataBinding = DataBindingUtil.inflate(inflater,R.layout.alarm_download_noyau_fragment_layout, container, false);
        _productSettingsVM = new EndpointViewModel();
        viewDataBinding.setEndpoint(_productSettingsVM);
        return viewDataBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the id and view model set up in onCreateView, which always runs first.
        _productSettingsVM.initialize(getActivity(), _endpointCustomId);

        // The hosting activity must implement ISettingsFragmentNavigation; otherwise this cast
        // throws ClassCastException.
        _clickListener = (ISettingsFragmentNavigation) getActivity();
        final View exitButton = view.findViewById(R.id.exit_button);

        final ImageView exitIcon = (ImageView) view.findViewById(R.id.settings_alarm_download_noyau_exit_iv);
        _backButton = view.findViewById(R.id.settings_alarm_download_noyau_back_button);

        // On tablets the exit button and its icon are made INVISIBLE rather than GONE, so they
        // still take up their space in the layout.
        if (AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitIcon.setVisibility(View.INVISIBLE);
        }

        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                log.debug("onBackClicked");
                // The id passed on is settings_my_product_back_button rather than this page's own
                // back button id, so the activity handles the click as that button.
                _clickListener.onBackClicked(R.id.settings_my_product_back_button);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
