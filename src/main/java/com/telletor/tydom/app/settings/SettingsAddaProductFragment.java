/*
 * Builds the "add a product" menu of SettingsActivity from the catalog's usages. onViewCreated
 * takes the activity and catalog and calls buildGuiElementsFromCatalog to fill _dataset. It then
 * hands _dataset to a SettingsAdapter whose item clicks go to the activity. Usages become
 * top-level groups with optional sub items, preceded by a section header and followed by
 * expert-mode rows when the theme enables them. onResume notifies the adapter so the rows are
 * redrawn on return.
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
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Usage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAddaProductFragment extends Fragment
{
	private RecyclerView _recyclerView;
	private RecyclerView.LayoutManager _layoutManager;
	private SettingsAdapter _adapter;

	private SettingsActivity _parentActivity = null;
	private ISettingsFragmentNavigation _clickListener = null;
	private View _backButton = null;
	private Catalog _catalog = null;
	private List<Usage>  _usagesList = null;

	/**
	 * Rows shown by the adapter. buildGuiElementsFromCatalog fills them, and it runs before the
	 * adapter is created in onViewCreated.
	 */
	ArrayList<SettingItem> _dataset = new ArrayList<>();
	private final Logger log = LoggerFactory.getLogger(SettingsAddaProductFragment.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.settings_add_a_product_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		_parentActivity = (SettingsActivity)getActivity();
		_clickListener = (ISettingsFragmentNavigation)getActivity();
		_catalog = _parentActivity.getCatalog();
		//Exit button cell
		View exitCell = view.findViewById(R.id.exit_button);
		ImageView exitIV = (ImageView)view.findViewById(R.id.settings_add_a_product_exit_iv);
		if (AppUtils.isOnTablet(getContext())) {
			exitCell.setVisibility(View.INVISIBLE);
			exitIV.setVisibility(View.INVISIBLE);
		}

		//BACK button  cell
		_backButton = view.findViewById(R.id.settings_add_a_product_back_button);
		_backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				log.debug("onBackClicked");
				_clickListener.onBackClicked(R.id.settings_add_a_product_back_button);
			}
		});

		buildGuiElementsFromCatalog();

		_recyclerView = (RecyclerView)view.findViewById(R.id.settings_list);

		// use this setting to improve performance - allows for changes in content which do not change the layout size of the RecyclerView
		_recyclerView.setHasFixedSize(true);

		// _layoutManager - use a linear layout _layoutManager
		_layoutManager = new LinearLayoutManager(getContext());
		_recyclerView.setLayoutManager(_layoutManager);

		// _adapter
		_adapter = new SettingsAdapter(getContext(), _dataset, _parentActivity.isModeExpert(), SettingsAdapter.UsageType.products, (SettingsAdapter.OnItemClickListener)getActivity());
		_recyclerView.setAdapter(_adapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Uses the _adapter created in onViewCreated, which the fragment lifecycle runs before
		// onResume.
		_adapter.notifyDataSetChanged();
	}

	private void buildGuiElementsFromCatalog()
	{
		// With no catalog the old rows are cleared, so only the header and any expert rows are
		// added below.
		if (_catalog == null)
			_dataset.clear();

		_usagesList = _catalog == null ? null : _catalog.getUsagesList();

		//Sort the Usage List for order.
		if (_usagesList != null)
		{
			Collections.sort(_usagesList, new Comparator<Usage>()
			{
				public int compare(Usage u1, Usage u2)
				{
					// Sorts ascending by order(). Ties compare as 0 and keep their relative order,
					// because Collections.sort is stable.
					return u1.order() < u2.order() ? -1 : u1.order() == u2.order() ? 0 : 1;
				}
			});
			// Top-level groups: visible root usages (except camera) and children of invisible roots
			LinkedHashMap<String, Usage> groupMap = new LinkedHashMap<>();
			// Example: visible root A, invisible root B, child A1 of A and child B1 of B. A
			// becomes a group and B is skipped. B1 also becomes a top-level group because its
			// parent is invisible. Roots whose usage is "camera" never become groups. The map
			// keeps the sorted order, and a repeated id keeps its first position.
			for (Iterator<Usage> iterator = _usagesList.iterator(); iterator.hasNext(); )
			{
				Usage ui = iterator.next();
				if (ui.parentId() == null)
				{
					if ("camera".equals(ui.usage()) || ui.invisible()) continue;
					groupMap.put(ui.id(), ui);
					continue;
				}
				Usage parent = null;
				for (Usage p : _usagesList)
				{
					if (ui.parentId().equals(p.id()))
					{
						parent = p;
						break;
					}
				}
				// A child whose parentId matches no usage is dropped here. So is the child of a
				// visible parent, which the next loop handles as a subgroup.
				if (parent == null || !parent.invisible()) continue;
				groupMap.put(ui.id(), ui);
			}

			// Sub groups: visible usages whose parent is visible
			List<Usage> subgroups = new ArrayList<>();
			for (Usage ui : _usagesList)
			{
				if (ui.parentId() == null) continue;

				Usage parent = null;
				for (Iterator<Usage> iterator = _usagesList.iterator(); iterator.hasNext(); )
				{
					Usage p = iterator.next();
					if (ui.parentId().equals(p.id()))
					{
						// An invisible child leaves parent null and is skipped. Only the first
						// usage with a matching id is checked. In the example, A1 becomes a
						// subgroup of A.
						if (!ui.invisible()) parent = p;
						break;
					}
				}
				if (parent == null || parent.invisible()) continue;
				subgroups.add(ui);
			}

			_dataset.clear();

			for (String key : groupMap.keySet())
			{
				Usage usage = groupMap.get(key);
				int stringId = R.string.COMMON_ERROR;
				String value = null;
				// getIdentifier returns 0 when no string resource is named after the usage, and
				// the label then falls back to COMMON_ERROR.
				stringId = getResources().getIdentifier(usage.name(), "string", _parentActivity.getPackageName());
				value = getString(stringId != 0 ? stringId : R.string.COMMON_ERROR);
				SettingItem item = new SettingItem(value, SettingItem.TYPE_ITEM_WITH_IMAGE, usage, null);
				_dataset.add(item);

				for (Iterator<Usage> iterator1 = subgroups.iterator(); iterator1.hasNext(); )
				{
					Usage usubgroup = iterator1.next();
					if (usubgroup.parentId().equals(usage.id()))
					{
						stringId = getResources().getIdentifier(usubgroup.name(), "string", _parentActivity.getPackageName());
						value = getString(stringId != 0 ? stringId : R.string.COMMON_ERROR);
						SettingItem subitem = new SettingItem(value, SettingItem.TYPE_SUBITEM_WITH_IMAGE, usubgroup, null);
						item.addSubItem(subitem);
						// Every subgroup is attached to its group item. It is also inserted into
						// _dataset as its own row only when the group's lower-cased id equals the
						// activity's remembered expanded group, and that group then starts
						// expanded.
						if (usage.id().toLowerCase().equals(_parentActivity.getAddProductItemExpanded()))
						{
							item._isExpanded = true;
							_dataset.add(subitem);
						}
						continue;
					}
				}
			}
		}

		// The header goes in at index 0 after the groups are built, so it stays first whatever the
		// catalog held.
		_dataset.add(0, new SettingItem((long)0, getString(R.string.SETTINGS_SELECT_PRODUCT), SettingItem.TYPE_SECTION_WITH_NO_IMAGE));

		// The expert rows, a blank section and the expert-mode switch, are appended only when the
		// theme attribute expert_view is true.
		if (isActivated(R.attr.expert_view))
		{
			_dataset.add(new SettingItem((long)1, " ", SettingItem.TYPE_SECTION_WITH_NO_IMAGE));
			_dataset.add(new SettingItem((long)2, getString(R.string.SETTINGS_EXPERT_MODE), SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH));
		}
	}


	/**
	 * Reads the given boolean theme attribute from the current context.
	 */
	private boolean isActivated(int expertView)
	{
		return AppUtils.getAttrBool(getContext(), expertView);
	}
}
