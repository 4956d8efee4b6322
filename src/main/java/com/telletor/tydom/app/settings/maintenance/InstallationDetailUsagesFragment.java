/*
 * Shows a single-choice list of usages for one settings item and hands the chosen usage back to
 * the fragment that opened it. onCreateView reads the item id from the arguments and builds the
 * view model with it. onViewCreated then loads the list through the view model using the host
 * activity's catalog, wires the buttons and attaches the adapter. Row clicks from the adapter
 * arrive in onUsageItemClick, which edits the checked flags in the shared _dataset list. The back
 * button asks the view model for the selected usage in that same list, delivers it to the target
 * fragment and pops the back stack.
 */
package com.telletor.tydom.app.settings.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.InstallationItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.InstallationDetailUsagesViewModel;

import java.util.ArrayList;

/**
 * View linked to _installation_detail_usages_ layout file.
 */
public class InstallationDetailUsagesFragment extends Fragment implements InstallationDetailUsagesAdapter.OnItemClickListener
{
    private View _backButton;
    private ImageView _backButton_IV;
    private View _exitButton;
    private View _exitButton_IV;
    /**
     * Stays 0 when the fragment has no arguments or the key is absent, because getLong falls back
     * to 0 for a missing key.
     */
    private long _settingItemId;
    private RecyclerView.Adapter _adapter;
    /**
     * The same list instance is given to the adapter, so checked flags changed in onUsageItemClick
     * are what getSelectedUsage later reads.
     */
    private ArrayList<InstallationItem> _dataset;

    InstallationDetailUsagesViewModel _viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (args != null)
            _settingItemId = args.getLong("SettingsItemId");

        // Built here rather than in onViewCreated so that _settingItemId has already been read
        // from the arguments when the view model is created.
        _viewModel = new InstallationDetailUsagesViewModel(getActivity(), _settingItemId);

        return inflater.inflate(R.layout.installation_detail_usages, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host activity to be a SettingsActivity; any other host throws
        // ClassCastException here.
        _dataset = _viewModel.getItemsList(getContext(),
                ((SettingsActivity) this.getActivity()).getCatalog());

        // Associate back button click listener
        _backButton = view.findViewById(R.id.installation_detail_usages_back_button);
        _backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.putExtra("usages", _viewModel.getSelectedUsage(_dataset));
                // The result, with result code 0, is delivered straight to the target fragment
                // before the pop, so a target fragment must have been set by whoever opened this
                // screen.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);

                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        _backButton_IV = (ImageView) view.findViewById(R.id.installation_detail_usages_back_button_iv);

        // Exit button
        _exitButton = view.findViewById(R.id.installation_detail_usages_exit_button);
        _exitButton_IV = view.findViewById(R.id.installation_detail_usages_exit_button_iv);

        // On tablet, hide exit buttons.
        if (AppUtils.isOnTablet(getActivity()))
            visibilityExitButton(View.INVISIBLE);

        TextView title = (TextView) view.findViewById(R.id.installation_detail_usages_title_text_item);
        title.setText(_viewModel.getEndpointName());

        // RecyclerView init
        RecyclerView list = (RecyclerView) view.findViewById(R.id.installation_detail_usages_list);
        list.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        list.setLayoutManager(layoutManager);

        _adapter = new InstallationDetailUsagesAdapter(getContext(), _dataset, this);
        list.setAdapter(_adapter);
    }

    private void visibilityBackButton(int visibilityMode)
    {
        _backButton.setVisibility(visibilityMode);
        _backButton_IV.setVisibility(visibilityMode);
        _backButton.setClickable(visibilityMode == View.VISIBLE);
    }

    /**
     * Shows or hides both the button area and its icon; the area stays clickable only for VISIBLE,
     * so INVISIBLE or GONE also stops taps.
     */
    private void visibilityExitButton(int visibilityMode)
    {
        _exitButton.setVisibility(visibilityMode);
        _exitButton_IV.setVisibility(visibilityMode);
        _exitButton.setClickable(visibilityMode == View.VISIBLE);
    }

    @Override
    public void onUsageItemClick(InstallationItem installationItem)
    {
        // Clears every flag first so that at most one item ends up checked; tapping the item that
        // is already checked leaves it checked.
        for (InstallationItem item : _dataset)
            item.setChecked(false);

        installationItem.setChecked(true);
    }
}
