/*
 * Shows the catalog products that match the usage held by the hosting SettingsActivity.
 * onViewCreated wires the back button, hides the exit controls on tablets, fills _dataset from the
 * catalog and only then hands it to a SettingsProductsListAdapter. For each catalog group the list
 * gets a separator, a section row with the group's tutorial image, then the group's products
 * sorted by name, and one final separator closes it. The host activity must be a SettingsActivity
 * that also implements ISettingsFragmentNavigation and the adapter's click listener, or the casts
 * throw ClassCastException.
 */
package com.telletor.tydom.app.settings;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.telletor.tydom.app.catalog.data.Product;
import com.telletor.tydom.app.catalog.data.Usage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingProductsListFragment extends Fragment {


	private RecyclerView _recyclerView;
	private SettingsProductsListAdapter _adapter;
	private RecyclerView.LayoutManager _layoutManager;
	/**
	 * The adapter receives this same list, so its rows are whatever is here when the adapter is
	 * built.
	 */
	ArrayList<ProductsListItem> _dataset = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.settings_products_list_layout, container, false);
	}

	private ISettingsFragmentNavigation _clickListener = null;
	private SettingsActivity _parentActivity = null;

	private View _backButton = null;

	//Instance of the catalog
	private Catalog _catalog = null;

	@Override
	public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);

		//get the instance of parent's activity
		_parentActivity = (SettingsActivity) getActivity();
		_clickListener = (ISettingsFragmentNavigation) getActivity();

		//back button
		_backButton = contentView.findViewById(R.id.settings_products_list_back_button);
		_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log.debug("onBackClicked");
				// The back button's view id is passed so the host can tell which screen asked to
				// go back.
				_clickListener.onBackClicked(R.id.settings_products_list_back_button);
			}
		});

		//Check that we are on the tablet or not
		final View exitButton = contentView.findViewById(com.telletor.tydom.app.R.id.exit_button);

		final ImageView exitImage = (ImageView) contentView.findViewById(R.id.settings_products_list_exit_iv);
		final boolean isTabletMode = AppUtils.isOnTablet(getContext());

		// In tablet we don't want to propose to exit the app
		if (isTabletMode) {
			// INVISIBLE keeps the buttons' layout space, so the other header views do not shift on
			// tablets.
			exitButton.setVisibility(View.INVISIBLE);
			exitImage.setVisibility(View.INVISIBLE);
		}

		// Runs before the adapter is created, so the list is complete when the RecyclerView first
		// binds it.
		buildGuiElementsFromUsage(_parentActivity.getUsage());

		// Create the RecyclerView
		_recyclerView = (RecyclerView) contentView.findViewById(R.id.settings_products_list);
		_recyclerView.setHasFixedSize(true);

		_layoutManager = new LinearLayoutManager(getContext());
		_recyclerView.setLayoutManager(_layoutManager);
		_adapter = new SettingsProductsListAdapter(_dataset, (SettingsProductsListAdapter.OnProductItemClickListener) getActivity());
		_recyclerView.setAdapter(_adapter);

	}

	/**
	 * Builds the GUI elements from usage.
	 *
	 * @param usage the usage
	 */
	private void buildGuiElementsFromUsage(final Usage usage) {
		// Clearing first stops repeated calls from appending duplicates. If the usage or the
		// catalog is null the list stays empty, with not even the closing separator.
		_dataset.clear();

		if (null == usage) {
			return;
		}

		_catalog = _parentActivity.getCatalog();
		if (null == _catalog) {
			return;
		}

		final List<Catalog.GroupWrapper> groups = _catalog.getGroupByUsage(usage);
		for (final Catalog.GroupWrapper gw : groups) {
			_dataset.add(new ProductsListItem(ProductsListItem.TYPE_ITEM_TOP_SEPARATOR));

			Drawable productDrawable = _catalog.getDrawable(_parentActivity, gw.getGroup().tutorial().imageName());
			// The section row holds the group's first product, taken before sorting. A group with
			// no products throws here, because get(0) needs a non-empty list.
			_dataset.add(new ProductsListItem(productDrawable, ProductsListItem.TYPE_SECTION, gw.getProductList().get(0)));

			// Sorting
			List<Product> sortedList = gw.getProductList();
			// Sorts the list returned by getProductList in place. A null product goes first.
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
			Collections.sort(sortedList, new Comparator<Product>() {
				@Override
				public int compare(Product p1, Product p2) {
					if (p1 == null) {
						return -1;
					}

					if (p2 == null) {
						return 1;
					}

					String name1 = (p1.name() != null) ? p1.name() : getTranslatedName(p1.nameLocal());
					String name2 = (p2.name() != null) ? p2.name() : getTranslatedName(p2.nameLocal());

					if (name1 == null) {
						return -1;
					}

					if (name2 == null) {
						return 1;
					}

					return name1.compareTo(name2);
				}
			});

			for (final Product product : sortedList) {
				String productName = product.name();
				if (productName == null) {
					productName = getTranslatedName(product.nameLocal());
				}
				// Rows use the same name the comparator sorted on, so the row order matches the
				// sort.
				_dataset.add(new ProductsListItem(productName, ProductsListItem.TYPE_ITEM, product));
			}

		}

		// Closes the last group so it ends with a separator like the groups before it.
		_dataset.add(new ProductsListItem(ProductsListItem.TYPE_ITEM_TOP_SEPARATOR));
	}

	private String getTranslatedName(String productName) {
		// getIdentifier returns 0 when no string resource is named productName. getString(0) then
		// throws NotFoundException, and the name stays "". An empty name sorts before every
		// non-empty one.
		int resID = getResources().getIdentifier(productName, "string", _parentActivity.getPackageName());
		String result = "";

		try {
			result = getResources().getString(resID);
		} catch (Resources.NotFoundException ignored) {

		}

		return result;
	}


	private final Logger log = LoggerFactory.getLogger(SettingProductsListFragment.class);
}
