/*
 * Lists the group types a user may create, built from the catalog of the hosting SettingsActivity.
 * onViewCreated flags the GroupViewModel held by the activity for reset and wires the back button.
 * buildGuiElementsFromCatalog then fills the dataset field, which a SettingsAdapter shows in a
 * linear RecyclerView. Only the shutter, light and HVAC usages are kept, sorted by their catalog
 * order, and the HVAC row gets level and setpoint sub-items. The host activity must be a
 * SettingsActivity that implements ISettingsFragmentNavigation and
 * SettingsAdapter.OnItemClickListener, because it is cast to all three.
 */
package com.telletor.tydom.app.settings.groups;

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
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.ISettingsFragmentNavigation;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.SettingsAdapter;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAddaGroupFragment extends Fragment {

    private SettingsActivity parentActivity;
    private ISettingsFragmentNavigation clickListener;
    private Catalog catalog;
    private List<Usage> usagesList;
    /**
     * Rows for the adapter. They are cleared and refilled from the catalog, with the select-type
     * header put first whenever a catalog exists.
     */
    ArrayList<SettingItem> dataset = new ArrayList<>();
    private final Logger log = LoggerFactory.getLogger(SettingsAddaGroupFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_add_a_group_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is cast to SettingsActivity here and to the two listener interfaces
        // below and when the adapter is built; any other host throws ClassCastException.
        parentActivity = (SettingsActivity) getActivity();
        clickListener = (ISettingsFragmentNavigation) getActivity();
        catalog = parentActivity.getCatalog();

        // The new-group screen checks this flag in its onCreateView and re-initializes the view
        // model, so it does not start from leftover state.
        parentActivity.getGroupViewModel().setResetNeeded();

        View exitButton = view.findViewById(R.id.exit_button);
        ImageView exitButtonIv = (ImageView) view.findViewById(R.id.settings_add_a_group_exit_iv);

        // On tablets the exit control is hidden and made unclickable; the back button stays.
        if (AppUtils.isOnTablet(getContext())) {
            exitButton.setVisibility(View.INVISIBLE);
            exitButtonIv.setVisibility(View.INVISIBLE);
            exitButtonIv.setClickable(false);
        }
        view.findViewById(R.id.settings_add_a_group_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("onBackClicked");
                clickListener.onBackClicked(R.id.settings_add_a_group_back_button);
            }
        });

        // The dataset is filled here, before the adapter below receives it.
        buildGuiElementsFromCatalog();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.settings_list);

        list.setHasFixedSize(true);

        // use a linear layout manager
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        // specify an adapter
        SettingsAdapter adapter = new SettingsAdapter(getContext(), dataset, parentActivity.isModeExpert(), SettingsAdapter.UsageType.groups, (SettingsAdapter.OnItemClickListener) getActivity());
        list.setAdapter(adapter);

    }

    /**
     * With no catalog it returns at once and leaves the list unchanged, without even the header.
     * Otherwise the list becomes the header, then one row per kept parent usage in catalog order.
     * HVAC sub-rows go into the flat list only when that row is the expanded one.
     */
    private void buildGuiElementsFromCatalog() {
        if (catalog == null) {
            return;
        }

        // Works on a copy, so the filtering and sorting below never change the catalog's own list.
        usagesList = new ArrayList<>(catalog.getUsagesList());
        ArrayList<Usage> usagesToDisplay = new ArrayList<>();

        // only a few usages are displayed
        for (Usage usage : usagesList) {
            // keep shutter, light and hvac usages only
            if (usage.name().equals("CG_DD_USAGE_SHUTTER") || usage.name().equals("CG_DD_USAGE_LIGHT") || usage.name().equals("CG_DD_USAGE_HVAC")) {
                usagesToDisplay.add(usage);
            }
        }
        usagesList = usagesToDisplay;

        if (usagesList != null) {
            // Sort ascending
            Collections.sort(usagesList, new Comparator<Usage>() {
                @Override
                public int compare(Usage lhs, Usage rhs) {
                    final int lhsOrder = lhs.order();
                    final int rhsOrder = rhs.order();
                    // Sorts ascending by order(). Collections.sort is stable, so usages with equal
                    // order keep their catalog sequence.
                    return lhsOrder < rhsOrder ? -1 : lhsOrder == rhsOrder ? 0 : 1;
                }
            });

            // Keep parent usages only
            LinkedHashMap<String, Usage> parentMap = new LinkedHashMap<>();
            // The LinkedHashMap keeps the sorted order and holds one usage per id. A later usage
            // with the same id replaces the value but keeps the first one's position.
            for (Usage catalogUsage : usagesList) {
                if (catalogUsage.parentId() == null) {
                    parentMap.put(catalogUsage.id(), catalogUsage);
                }
            }

            // Sub-item types offered under HVAC, in display order: level first, then setpoint.
            List<EndpointType> items = new ArrayList<>();
            items.add(EndpointType.level);
            items.add(EndpointType.setpoint);

            dataset.clear();

            for (Object key : parentMap.keySet()) {
                Usage usage = parentMap.get(key);
                AppUsage appUsage = AppUsage.getAppUsage(usage.usage());
                // Fallback title for when no string resource matches the usage name.
                int idTitleToUse = R.string.COMMON_ERROR;
                if (usage.parentId() == null) {
                    // getIdentifier returns 0 when no string is named after the usage; the error
                    // string is shown then.
                    int id = getResources().getIdentifier(usage.name(), "string", parentActivity.getPackageName());
                    // Top-level rows carry EndpointType.invalid; only sub-items name a concrete
                    // endpoint type.
                    SettingItem settingsItem = new SettingItem(getString(id != 0 ? id : idTitleToUse), SettingItem.TYPE_ITEM_WITH_IMAGE, appUsage, EndpointType.invalid);

                    dataset.add(settingsItem);

                    for (EndpointType endpointType : items) {
                        // Sub-items are built only for the HVAC usage, once for each entry in
                        // items, so that row gets exactly two children.
                        if (usage.id().equals(AppUsage.hvac.toString())) {

                            int stringId = EndpointType.getAssociatedStringId(endpointType);
                            SettingItem settingsSubItem = new SettingItem(getString(stringId), SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE, appUsage, endpointType);
                            settingsItem.addSubItem(settingsSubItem);

                            // If the activity holds this usage's lowercased id as the expanded
                            // one, the row is marked open. Its sub-items then also go into the
                            // flat dataset right after it, so the list opens already expanded.
                            if (usage.id().toLowerCase().equals(parentActivity.getAddProductItemExpanded())) {
                                settingsItem._isExpanded = true;
                                dataset.add(settingsSubItem);
                            }
                        }
                    }
                }
            }
        }
        // The header is inserted at index 0 after all rows are built, so it heads the list.
        SettingItem settingsItem = new SettingItem(0L, getString(R.string.SETTINGS_SELECT_TYPE), SettingItem.TYPE_SECTION_WITH_NO_IMAGE);
        dataset.add(0, settingsItem);
    }

    private boolean isActivated(int resId) {
        return AppUtils.getAttrBool(getContext(), resId);
    }
}
