/*
 * Shows the pictos available for an endpoint's last usage in a grid, marks the endpoint's current
 * picto, and saves a new picto as soon as a cell is tapped. The endpoint id comes from the
 * fragment arguments, and the view model is initialized for it before any lookup because its
 * lastUsage selects the picto list and the name conversions. Pictos are resource ids in the grid
 * and names in the view model, converted through PictosUtils. The host must be a SettingsActivity
 * implementing ISettingsFragmentNavigation.
 */
package com.telletor.tydom.app.settings.product;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.EndpointViewModel;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductSettingsPictoFragment extends Fragment
{
    private final Logger log = LoggerFactory.getLogger(ProductSettingsPictoFragment.class);

    private ISettingsFragmentNavigation _clickListener = null;
    private View _backButton = null;

    SettingsActivity _parentActivity = null;

    private GridView gridView;

    private ArrayList <Integer> listFlag;

    private ProductSettingsPictoAdapter _mProductSettingsPictoAdapter;

    private long _endpointCustomId;
    private EndpointViewModel _endpointVM;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();

        if (args != null)
        {
            // Missing arguments leave the id at 0.
            _endpointCustomId = args.getLong("SettingsItemId");
        }

        return inflater.inflate(R.layout.settings_product_picto_layout, container, false);
    }

    @Override
    public void onViewCreated(View parView, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(parView, savedInstanceState);

        _endpointVM = new EndpointViewModel();
        // Initialized here, before lastUsage is read for the list and for the current picto.
        _endpointVM.initialize(getActivity(), _endpointCustomId);

        View exit_button = parView.findViewById(R.id.exit_button);

        ImageView exit_image_view = (ImageView)parView.findViewById(R.id.settings_my_product_exit_iv);

        if(AppUtils.isOnTablet(getContext())) {

            exit_button.setVisibility(View.INVISIBLE);

            exit_image_view.setVisibility(View.INVISIBLE);
            exit_image_view.setClickable(false);

        }

        /* Get data */
        listFlag = new ArrayList<Integer>();
        // The grid's contents are the picto resource ids for the endpoint's last usage.
        listFlag = PictosUtils.getPictoListUsage(getContext(), _endpointVM.lastUsage);

        // Throws ClassCastException if the host is not a SettingsActivity; the adapter uses it to
        // get its layout inflater.
        _parentActivity = (SettingsActivity)getActivity();
        ((TextView) parView.findViewById(R.id.product_settings_title_text_item)).setText(R.string.SETTINGS_PICTO);

        /* Back Button */
        _backButton = parView.findViewById(R.id.settings_my_product_back_button);

        _clickListener = (ISettingsFragmentNavigation)getActivity();

        gridView = (GridView) parView.findViewById(R.id.product_settings_picto_grid_view);

        _mProductSettingsPictoAdapter = new ProductSettingsPictoAdapter(_parentActivity, listFlag);

        gridView.setAdapter(_mProductSettingsPictoAdapter);

        /* GridView Listener */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The highlight moves first, then notifyDataSetChanged redraws the visible cells
                // so the old highlight disappears.
                _mProductSettingsPictoAdapter.setSelectedPosition(position);
                _mProductSettingsPictoAdapter.notifyDataSetChanged();

                // The cell's value is a resource id; it is turned into a picto name because the
                // view model stores names.
                int newpictoid = _mProductSettingsPictoAdapter.getItem(position);
                String newpictoName = PictosUtils.getPictoName(getContext(), _endpointVM.lastUsage, newpictoid);

                // The front picto is looked up from the chosen picto's name, and its id is
                // converted back to a name so both are stored in the same form.
                String frontPictoName = PictosUtils.getPictoName(getContext(), _endpointVM.lastUsage,
                        PictosUtils.getListFrontPictoId(getContext(), _endpointVM.lastUsage, newpictoName));

                _endpointVM.setPicto(newpictoName, frontPictoName);
            }
        });

        /* Setup Picto id */
        String currentPicto = _endpointVM.getPicto();

        int pictoId = PictosUtils.getPictoId(getContext(), _endpointVM.lastUsage, currentPicto);

        // If the current picto is not in the list, index is -1, which matches no position, so no
        // cell is highlighted.
        int index = _mProductSettingsPictoAdapter.getPositionForValue(pictoId);
        // Set without notifying because the grid builds its cells on a later layout pass and reads
        // this value then.
        _mProductSettingsPictoAdapter.setSelectedPosition(index);


        /* Back button */
        _backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                log.debug("onBackClicked");
                _clickListener.onBackClicked(R.id.settings_my_product_back_button);
            }
        });
    }
}
