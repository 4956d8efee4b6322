/*
 * Shows the screen for managing the detectors of a group inside SettingsActivity. onCreateView
 * stores the "selectedUsage" argument, and onViewCreated wires the back, add and finish cells,
 * then fills the detector list from the activity's group view model. The host activity is cast
 * both to ISettingsFragmentNavigation and to SettingsActivity, so it must be a SettingsActivity
 * that implements that interface.
 */
package com.telletor.tydom.app.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Product;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAddDetectorFragment extends Fragment
{
	private final Logger log = LoggerFactory.getLogger(SettingsAddDetectorFragment.class);
	private ISettingsFragmentNavigation clickListener;
	/**
	 * Usage chosen before this screen. It stays null when the fragment has no arguments or the key
	 * is absent, and then the add click opens the product list.
	 */
	private String usage = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		Bundle extras = getArguments();
		if (extras != null) {
			usage = extras.getString("selectedUsage");
		}

		return inflater.inflate(R.layout.settings_manage_detects_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The click handlers below use this reference. A host activity that does not implement the
		// interface fails here with a ClassCastException.
		clickListener = (ISettingsFragmentNavigation)getActivity();

		view.findViewById(R.id.settings_manage_detects_back_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				log.debug("onBackClicked");
				clickListener.onBackClicked(R.id.settings_manage_detects_back_button);
			}
		});
		//exit button

		View exitBtn = view.findViewById(R.id.exit_button);
		ImageView exitIV = view.findViewById(R.id.exit_button_iv);
		// On tablets the exit cell and its icon are set to INVISIBLE, not GONE, so they keep their
		// space in the layout.
		if (AppUtils.isOnTablet(getContext())) {
			exitBtn.setVisibility(View.INVISIBLE);
			exitIV.setVisibility(View.INVISIBLE);
		}

		TextView textCell = view.findViewById(R.id.settings_cell_text);
		textCell.setText(R.string.ADD_DETECTOR);

		ImageView editImageView = view.findViewById(R.id.settings_cell_left_image);
		editImageView.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.add_button));

		RelativeLayout addDetectLayout = view.findViewById(R.id.add_detect_cell);
		addDetectLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// For klineWindowOthers the product list is skipped. For each catalog group of the
				// activity's current usage, the first product is opened directly through
				// onProductItemClick. Any other usage, including null, opens the full product
				// list.
				if (AppUsage.klineWindowOthers.name().equals(usage)) {
					List<Catalog.GroupWrapper> groups = ((SettingsActivity)getActivity()).getCatalog().getGroupByUsage(((SettingsActivity)getActivity()).getUsage());
					for (Catalog.GroupWrapper group : groups) {
						List<Product> products = group.getProductList();
						((SettingsActivity)getActivity()).onProductItemClick(products.get(0));
					}

				} else {
					((SettingsActivity)getActivity()).startProductsListFragment();
				}
			}
		});

		ConstraintLayout finishButton = view.findViewById(R.id.finish_cell);
		finishButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Finish reports the back button's id, so the activity handles it exactly like a
				// back press.
				clickListener.onBackClicked(R.id.settings_manage_detects_back_button);
			}
		});

		List<SettingItem> dataset = ((SettingsActivity)getActivity()).getGroupViewModel().getEndpoints(SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW);
		// The list is set up only when the view model returns detectors. For a null or empty
		// result the RecyclerView gets no layout manager or adapter.
		if (dataset != null && dataset.size() > 0) {
			RecyclerView recyclerView = view.findViewById(R.id.detect_list);
			recyclerView.setHasFixedSize(true);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
			recyclerView.setLayoutManager(layoutManager);
			// RecyclerView.Adapter - specify an adapter
			RecyclerView.Adapter adapter = new SettingsAdapter(getContext(), dataset, ((SettingsActivity)getActivity()).isModeExpert(), null);
			recyclerView.setAdapter(adapter);
		}

	}


}
