/*
 * Shows a read-only summary list. onViewCreated builds a SyntheseViewModel, loads the SettingItem
 * list from the host activity's catalog, and displays it with a SyntheseAdapter. On phones the
 * back button pops the fragment back stack; on tablets the back and close controls are hidden
 * instead. No row click handling is attached here, and onResume and onPause only call their super
 * methods.
 */
package com.telletor.tydom.app.settings.maintenance;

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
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.SyntheseViewModel;

import java.util.ArrayList;

/**
 * View linked to _synthese_fragment_ layout file.
 */
public class SyntheseFragment extends Fragment
{
    private ArrayList<SettingItem> _dataset;

    SyntheseViewModel _syntheseViewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.synthese_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        _syntheseViewModel = new SyntheseViewModel(getActivity());

        // Associate back button click listener
        View backButton = view.findViewById(R.id.synthese_back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The cast requires the host activity to be a SettingsActivity; any other host throws
        // ClassCastException.
        _dataset = _syntheseViewModel.getSettingItemsList(
                ((SettingsActivity) this.getActivity()).getCatalog());

        // On tablets the back button, the close button and both icons are made invisible. Only the
        // back button and the close icon are also set non-clickable.
        if (AppUtils.isOnTablet(getActivity()))
        {
            View closeButton = view.findViewById(R.id.exit_button);
            ImageView arrowButton = (ImageView) view.findViewById(R.id.synthese_close_button_iv);
            ImageView arrowFrameButton = (ImageView) view.findViewById(R.id.synthese_back_button_iv);
            backButton.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            arrowButton.setVisibility(View.INVISIBLE);
            arrowFrameButton.setVisibility(View.INVISIBLE);
            backButton.setClickable(false);
            arrowButton.setClickable(false);
        }

        String tmpYes = this.getResources().getString(R.string.COMMON_YES);
        String tmpNo = this.getResources().getString(R.string.COMMON_NO);

        // RecyclerView init
        RecyclerView list = (RecyclerView) view.findViewById(R.id.synthese_list);
        list.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        list.setLayoutManager(layoutManager);

        // The adapter receives the same list instance that was loaded into _dataset.
        list.setAdapter(new SyntheseAdapter(getContext(), _dataset));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
