/*
 * Builds the main settings menu as a flat list of SettingItem section headers and entries and
 * shows it in a RecyclerView through SettingsAdapter, with the host activity as click listener.
 * Most entries appear only when a boolean theme attribute is true, read through
 * AppUtils.getAttrBool; link entries also need a non-empty URL string. The support header is
 * dropped when no support entry follows it. When the app was started from an external package, the
 * back-to-caller buttons are also shown.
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
import android.widget.ImageView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.externalcall.ExternalCallHelper;
import com.telletor.tydom.app.externalcall.IExternalCallHelper;

import java.util.ArrayList;

public class SettingsFragment extends Fragment /*This class show general seting menu*/
{
    private RecyclerView.Adapter _adapter;
    private RecyclerView.LayoutManager  _layoutManager;
    private RecyclerView                _recyclerView;

    /**
     * Kept across view recreation, so it is cleared before it is refilled.
     */
    ArrayList<SettingItem>           _dataset = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.settings_layout, container, false );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IExternalCallHelper externalCallHelper = ExternalCallHelper.getDefaultInstance(getActivity());

        // Set dataset
        _dataset.clear();
        _dataset.add(new SettingItem(0, getString(R.string.SETTINGS_MENU_SECTION_INSTALLATION), SettingItem.TYPE_SECTION_WITH_NO_IMAGE));
        _dataset.add(new SettingItem(1, getString(R.string.SETTING_MY_EQUIPMENT), SettingItem.TYPE_ITEM_WITH_IMAGE));
        if (isActivated(R.attr.site_view)) {
            _dataset.add(new SettingItem(2, getString(R.string.SETTINGS_MY_SITES), SettingItem.TYPE_ITEM_WITH_IMAGE));
        }


        _dataset.add( new SettingItem( 3, getString( R.string.SETTINGS_MENU_SECTION_CUSTOMIZATION ), SettingItem.TYPE_SECTION_WITH_NO_IMAGE ) );
        if (isActivated(R.attr.scenario_view)) {
            _dataset.add(new SettingItem(4, getString(R.string.SETTINGS_SCENARIOS), SettingItem.TYPE_ITEM_WITH_IMAGE));
        }
        if (isActivated(R.attr.photos_view)) {
            _dataset.add(new SettingItem(5, getString(R.string.COMMON_PHOTOS), SettingItem.TYPE_ITEM_WITH_IMAGE));
        }
        if (isActivated(R.attr.rooms_view)) {
            _dataset.add(new SettingItem(6, getString(R.string.SETTINGS_ROOMS), SettingItem.TYPE_ITEM_WITH_IMAGE));
        }
        if (isActivated(R.attr.groups_view)) {
            _dataset.add(new SettingItem(7, getString(R.string.SETTINGS_GROUPS), SettingItem.TYPE_ITEM_WITH_IMAGE));
        }


        _dataset.add(new SettingItem(8, getString(R.string.SETTINGS_MENU_SECTION_GENERAL), SettingItem.TYPE_SECTION_WITH_NO_IMAGE));
        if (isActivated(R.attr.alert_view)) {
            _dataset.add(new SettingItem(9, getString(R.string.ALERTS), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
        }
        if (isActivated(R.attr.startup_page_view)) {
            _dataset.add(new SettingItem(10, getString(R.string.SETTINGS_STARTUP_TAB), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
        }

        if (isActivated(R.attr.home_page_view)) {
            _dataset.add(new SettingItem(11, getString(R.string.SETTINGS_HOME_PAGE), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
        }
        if (isActivated(R.attr.about_view)) {
            _dataset.add(new SettingItem(12, getString(R.string.SETTINGS_ABOUT), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
        }

        SettingItem supportHeader = new SettingItem(13, getString(R.string.SETTINGS_MENU_SECTION_SUPPORT), SettingItem.TYPE_SECTION_WITH_NO_IMAGE);
        _dataset.add(supportHeader);
        // Records whether any support entry was added, so the support header can be dropped if
        // none was.
        boolean supportRayDisplay = false;
        if (isActivated(R.attr.help_view) && !getResources().getString(R.string.URL_HELP).isEmpty()) {
            _dataset.add(new SettingItem(14, getString(R.string.SETTINGS_MENU_SECTION_HELP), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
            supportRayDisplay = true;
        }
        if (isActivated(R.attr.website_view) && !getResources().getString( R.string.URL_INTERNET_SITE ).isEmpty()) {
            _dataset.add(new SettingItem(15, getString(R.string.SETTINGS_WEBSITE), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
            supportRayDisplay = true;
        }
        if (isActivated(R.attr.contact_view) && !getResources().getString( R.string.URL_CONTACT_US).isEmpty()) {
            _dataset.add(new SettingItem(16, getString(R.string.SETTINGS_CONTACT_US), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
            supportRayDisplay = true;
        }
        // This check passes only if the attribute is true and the installer URL string is
        // non-empty.
        if (isActivated(R.attr.find_support_view, R.string.URL_FIND_INSTALLER) && !getResources().getString(R.string.URL_FIND_INSTALLER).isEmpty()) {
            _dataset.add(new SettingItem(17, getString(R.string.SETTINGS_FIND_SUPPORT), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
            supportRayDisplay = true;
        }
        // Removes the header added above when no support entry followed it, so no empty section is
        // shown.
        if(!supportRayDisplay) _dataset.remove(supportHeader);

        // The maintenance section and its two entries are always shown.
        _dataset.add( new SettingItem( 18, getString( R.string.MAINTENANCE), SettingItem.TYPE_SECTION_WITH_NO_IMAGE ) );
        _dataset.add( new SettingItem( 19, getString( R.string.MAINTENANCE_SYNTHESE), SettingItem.TYPE_ITEM_WITH_NO_IMAGE ) );
        _dataset.add( new SettingItem( 20, getString( R.string.MAINTENANCE_INSTALLATION), SettingItem.TYPE_ITEM_WITH_NO_IMAGE ) );

        // A header with an empty title, always added even when none of the three entries below
        // pass their checks.
        _dataset.add( new SettingItem( 21, "", SettingItem.TYPE_SECTION_WITH_NO_IMAGE ) );
        if (isActivated(R.attr.cgu_view)) {
            _dataset.add(new SettingItem(19, getString(R.string.SETTINGS_CGU), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
        }
        // The string argument makes the entry depend on a non-empty privacy policy URL as well as
        // on the attribute.
        if (isActivated(R.attr.privaty_policy_view, R.string.URL_PRIVACY_POLICY)) {
            _dataset.add(new SettingItem(20, getString(R.string.SETTINGS_PRIVACY_POLICY), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
        }
        if (isActivated(R.attr.legal_notices_view)) {
            _dataset.add(new SettingItem(21, getString(R.string.SETTINGS_LEGAL_NOTICES), SettingItem.TYPE_ITEM_WITH_NO_IMAGE));
        }

        _recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        _recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        _layoutManager = new LinearLayoutManager(getContext());
        _recyclerView.setLayoutManager(_layoutManager);


        // specify an adapter
        _adapter = new SettingsAdapter(getContext(), _dataset, ((SettingsActivity)getActivity()).isModeExpert(), (SettingsAdapter.OnItemClickListener) getActivity());
        _recyclerView.setAdapter(_adapter);


        // The back-to-caller button and both of its images are shown only when the start came from
        // an external package.
        if(externalCallHelper.startFormExternalPackage()) {
            view.findViewById(R.id.back_caller_button).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.back_caller_button_image)).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.back_caller_button_image_nav)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Checks only the theme attribute, with no string to validate.
     */
    private boolean isActivated(int attr) {
        return isActivated(attr, -1);
    }

    /**
     * A param of -1 means there is no string resource to check; any other value must name a
     * non-empty string. Example: an empty URL_PRIVACY_POLICY returns false even when the attribute
     * is true.
     */
    private boolean isActivated(int attr, int param) {
        boolean paramValidity;
        if (param == -1)
            paramValidity = true;
        else
            paramValidity = getResources().getString(param).length() > 0;
        return AppUtils.getAttrBool(getContext(), attr) && paramValidity;
    }
}
