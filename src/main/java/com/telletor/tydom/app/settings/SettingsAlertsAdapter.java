package com.telletor.tydom.app.settings;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The Class SettingsAlertsAdapter.
 * See the interface OnItemClickListener below to get specific usages click callbacks. For example, cells
 * holding a product usage report it through onProductUsageSelected(usage).
 */
public class SettingsAlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Stored as given, not copied, so add(), expanding and collapsing all change the caller's list
	 * too.
	 */
	private List<SettingItem> _dataset; // Dataset containing the SettingsItems for the adapter
	private OnItemClickListener _clickListener = null;
	private UsageType _usageType;
	private Context _context;
	private ObjectAnimator objectanimator; //object animator for expandable items
	/**
	 * Every bind of a CellViewHolder appends its cell here; managedSelector() walks this list to
	 * highlight one cell.
	 */
	private List<View> viewArrayList = new ArrayList<>(); //Saves the cells for manage the selected one for the tablet version
	/**
	 * Constructor SettingsAlertsAdapter generate a new SettingsAlerts Adapter.
	 *
	 * @param context the context
	 * @param items   the items
	 * @param listener the item click listener
	 */
	public SettingsAlertsAdapter(Context context, List<SettingItem> items,
								 OnItemClickListener listener) {
		_dataset = items;
		_clickListener = listener;
		_context=context;
		// Multi-pane only: marks the cell equal to parView as selected and clears the selection on
		// every other recorded cell. Does nothing on phones.
		viewArrayList.clear();
	}

	/**
	 * Manage which item of the list is selected in multipane
	 * @param parView  view selected
	 */
	private void managedSelector(View parView){
		if (AppUtils.isOnTablet(_context)) {
			for(int i=0;i<viewArrayList.size();i++) {
				if(viewArrayList.get(i).equals(parView)){
					viewArrayList.get(i).setSelected(true);
				}else{
					viewArrayList.get(i).setSelected(false);
				}
			}
		}
	}


	/**
	 * Decides which OnItemClickListener callback a usage cell reports to: products go to
	 * onProductUsageSelected, groups to onGroupUsageSelected.
	 */
	public enum UsageType {products, groups};

	/**
	 * The Interface OnItemClickListener.
	 */
	public interface OnItemClickListener {

		/**
		 * Called when a SettingItem is clicked
		 *
		 * @param item the clicked item
		 */
		void onItemClick(SettingItem item);

		/**
		 * Called when a SettingItem corresponding to a Usage is clicked
		 *
		 * @param usage Usage selected
		 */
		void onProductUsageSelected(Usage usage);

		/**
		 * Called when a SettingItem corresponding to a group AppUsage, and associated EndpointType, is selected.
		 *
		 * @param usage Usage selected
		 * @param type  EndpointType for this usage
		 */
		void onGroupUsageSelected(AppUsage usage, EndpointType type);
	}

	/**
	 * Function to add an item at a certain position
	 * @param position position where to add
	 * @param item object to add
	 */
	public void add(int position, SettingItem item) {
	    // position must lie in 0..size(), as for List.add.
	    _dataset.add(position, item);
	    notifyItemInserted(position);
	}

	/**
	 * The Class CellViewHolder.
	 */
	public class CellViewHolder extends RecyclerView.ViewHolder {
		private View cellLayout;
		private ImageView cellImage;
		private TextView cellText;
		private ImageView cellArrow;
		private ImageView cellBurger;
        private TextView cellExtra;

		/**
		 * Instantiates a new alert cell view holder.
		 *
		 * @param itemView the item view
		 */
		public CellViewHolder(View itemView) {
			super(itemView);
			cellLayout = itemView;
			cellImage = (ImageView) itemView.findViewById(R.id.settings_cell_left_image);
			cellText = (TextView) itemView.findViewById(R.id.settings_cell_text);
			cellArrow = (ImageView) itemView.findViewById(R.id.settings_cell_arrow);
			cellBurger = (ImageView) itemView.findViewById(R.id.settings_cell_burger);
            cellExtra = (TextView) itemView.findViewById(R.id.settings_cell_extra_text);
		}

		/**
		 * Function to set the elements of the cell
		 * @param parPosition cell position
		 * @param parItem item containing the data to display in the cell
		 */
		public void bindItem(SettingItem parItem, int parPosition) {
			// Binds one generic row. Item types 2, 3, 6, 7, 9, 11, 18, 19 and 20 land here; the
			// type picks which of image, arrow and burger stay visible.
			String title = parItem.getText();
			cellText.setText(title);
			// Selected state lets a marquee-ellipsized title scroll.
			cellText.setSelected(true);

			String extraText = (String) parItem.getExtraData();
			if (extraText != null && cellExtra != null) {
				cellExtra.setText(extraText);
				cellExtra.setSelected(true);
			} else if (cellExtra != null) {
				cellExtra.setText(null);
			}

			viewArrayList.add(cellLayout);

			// Holders are recycled, so an item without drawables must clear the picto left by the
			// previous item.
			if (parItem._drawables == null) {
				cellImage.setImageDrawable(null);
			}

			// The picto is chosen by matching the displayed title against localized strings.
			// Checks run in order, and a later match overwrites an earlier one.
			if(_context.getString(R.string.SETTING_MY_EQUIPMENT).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_equipements)));
				if (AppUtils.isOnTablet(_context)) {
					// On tablets this entry starts highlighted as the default pane.
					cellLayout.setSelected(true);
				}
			}
			if(_context.getString(R.string.SETTINGS_MY_SITES).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_domiciles)));
			}
			if(_context.getString(R.string.SETTINGS_SCENARIOS).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_scenarios)));
			}
			if(_context.getString(R.string.COMMON_PHOTOS).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_photos)));
			}
			if(_context.getString(R.string.SETTINGS_ROOMS).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_pieces)));
			}

			if(_context.getString(R.string.SETTINGS_GROUPS).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_groupe)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_SHUTTER).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_shutter)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_LIGHT).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_light)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_HVAC).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_heating)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_ELECTRIC).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_electric)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_BOILER).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_hydraulique)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_GARAGE_DOOR).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_garage)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_GATE).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_gate)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_ALARM).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_alarm)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_CONSO).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_conso)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_CAMERA).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_camera)));
			}
			// Needs the usage name as well as the title, so only items whose usage is "others" get
			// this picto.
			if(_context.getString(R.string.CG_DD_USAGE_OTHERS).equals(parItem.getText()) && parItem.getUsage() != null && AppUsage.others.name().equals(parItem.getUsage().usage())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_other)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_DETECT_DOOR).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_porte)));
			}
			if(_context.getString(R.string.CG_DD_USAGE_DETECT_WINDOW).equals(parItem.getText())) {
				cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_fenetre)));
			}

			// Runs after the title checks, so a valid picto from the item's own drawables wins
			// over any title-based one. An id of -1 keeps whatever was set above.
			if (parItem._drawables != null && !parItem._drawables.isEmpty()) {
				int idImg = PictosUtils.getListFrontPictoId(_context, parItem._sLastUsage, parItem._drawables);
				if (idImg != -1) {
					cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,idImg)));
				}
			}

			switch(parItem.getType()) {
			case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
					break;
			case SettingItem.TYPE_ITEM_WITH_IMAGE:
					cellArrow.setVisibility(View.VISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
			case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
					cellImage.setVisibility(View.GONE);
					cellBurger.setVisibility(View.GONE);
					break;
			case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
					cellArrow.setVisibility(View.INVISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
			case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
					cellArrow.setVisibility(View.GONE);
					cellBurger.setVisibility(View.VISIBLE);
					break;
			case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
					cellImage.setVisibility(View.GONE);
					// Types 9 and 11 indent the row by 34dp to read as sub-items. Type 9 also
					// hides the picto, and type 11 keeps it.
					int size=(int)AppUtils.convertDpToPixel(34, _context);
					cellLayout.setPadding(size, 0, 0, 0);
					cellArrow.setVisibility(View.INVISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;	
			case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
				
					int size1=(int)AppUtils.convertDpToPixel(34, _context);
					cellLayout.setPadding(size1, 0, 0, 0);
					cellArrow.setVisibility(View.INVISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
			case SettingItem.TYPE_ITEM_IMPULSIONEL:
					cellArrow.setVisibility(View.INVISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
			case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
					cellArrow.setVisibility(View.VISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
			case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
					cellImage.setVisibility(View.INVISIBLE);
					cellArrow.setVisibility(View.INVISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
			}

			// Restores the open-arrow rotation when an expanded parent is rebound after scrolling.
			if (parItem._isExpandable && parItem._isExpanded) {
				cellArrow.setRotation(90);
			} else {
				cellArrow.setRotation(0);
			}

			// Types 18 and 20 stay unclickable.
			if (parItem.getType() != SettingItem.TYPE_ITEM_IMPULSIONEL && parItem.getType() != SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW) {
				cellLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (parItem._isExpandable) {
							// Expandable parent: its sub-items are spliced into the dataset
							// directly below it, or taken out again.
							ArrayList<SettingItem> itemArray=(ArrayList)parItem.getSubItemsList();
							int pos = getAdapterPosition();
							int numberOfElements=itemArray.size();
							if (!parItem._isExpanded) { // if it's not expanded
								objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 90f); //rotate the arrow
								objectanimator.setDuration(300);
								// Going backwards while always inserting at pos+1 keeps
								// the original order. With sub-items A, B, C, inserting C, then B,
								// then A leaves A at p+1, B at p+2 and C at p+3.
								ListIterator li = itemArray.listIterator(itemArray.size()); //iterator to the list of the item that we want to expand
								// Iterate in reverse.
								while(li.hasPrevious()) {
									SettingItem value= (SettingItem) li.previous(); //get the item
									_dataset.add(pos+1, value); //and add it to the list of items to show in the adapter, at the correct position
								}
								// The count must match the number of items just added, or
								// RecyclerView's positions fall out of sync.
								notifyItemRangeInserted(pos+1,numberOfElements);
								objectanimator.start();
							} else { //if it's expanded
								objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 0f);
								objectanimator.setDuration(300);
								for(SettingItem item : itemArray) {
									// Removes by equals(). The notify call below assumes the
									// sub-items sat right after the parent, at pos+1
									// onward.
									_dataset.remove(item); //remove all subitem from the list of items to show in the adapter
								}
								notifyItemRangeRemoved(pos+1,numberOfElements);
								objectanimator.start();
							}
							// Flipped after the list change, so the branch above reads the state
							// from before the click.
							parItem._isExpanded = !parItem._isExpanded; //change the state

							managedSelector(v);
							_clickListener.onItemClick(parItem);
						} else {
								// Non-expandable row: the arrow slides 120px right over 300ms. The
								// callback runs only in the end action, after the slide finishes.
								// The arrow then snaps back after 100ms.
								cellArrow.animate().translationX(120f).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
									@Override
									public void run() {
										cellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();

										// A usage item reports only when _usageType is products,
										// and an AppUsage item only when it is groups. In the
										// other case nothing is reported at all, not even
										// onItemClick.
										if (parItem.getUsage() != null) {
											switch (_usageType) {
												case groups:
													break;
												case products:
													_clickListener.onProductUsageSelected(parItem.getUsage());
													break;
											}
										} else if (parItem.getAppEndpointUsage() != null) {
											switch (_usageType) {
												case groups:
													_clickListener.onGroupUsageSelected(parItem.getAppEndpointUsage(), parItem.getEndpointType());
													break;
												case products:
													break;
											}
										} else {
											managedSelector(v);
											_clickListener.onItemClick(parItem);
										}

									}
								}).start();
	
							
						}
							
						}
						
					
					
				});
			}
		}
	}

	/**
	 * The Class SwitchViewHolder.
	 */
	public class SwitchViewHolder extends RecyclerView.ViewHolder {
		private View cellLayout;
		private ImageView cellImage;
		private TextView cellText;
		private SwitchCompat cellSwitch;
		private ImageView cellArrow;
		/**
		 * Instantiates a new switch cell view holder.
		 *
		 * @param itemView the item view
		 */
		public SwitchViewHolder(View itemView) {
			super(itemView);
			cellLayout = itemView;
			cellImage = (ImageView) itemView.findViewById(R.id.settings_cell_left_image);
			cellText = (TextView) itemView.findViewById(R.id.settings_cell_text);
			cellSwitch = (SwitchCompat) itemView.findViewById(R.id.settings_cell_switch);
			cellArrow = (ImageView) itemView.findViewById(R.id.settings_cell_arrow);
		}

		/**
		 * Function to set the elements of the cell
		 * @param parPosition cell position
		 * @param parItem item containing the data to display in the cell
		 */
		public void bindItem(SettingItem parItem, int parPosition) {
			// Binds a switch row for item types 4, 14 and 21. A disabled item greys out both the
			// switch and the row.
			String title = parItem.getText();
			cellText.setText(title);
			cellSwitch.setChecked(parItem.isChecked());
			cellSwitch.setEnabled(parItem.isEnable());
			cellLayout.setEnabled(parItem.isEnable());

			if(parItem.getText().equals(_context.getString(R.string.SETTINGS_EXPERT_MODE)))
			cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,R.attr.picto_metier_expert)));
			else
			cellImage.setImageDrawable(null);

			switch(parItem.getType()) {
			case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
					cellImage.setVisibility(View.GONE);
					break;
			case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
					cellImage.setVisibility(View.INVISIBLE);
					cellArrow.setVisibility(View.GONE);
					break;
					
			case SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW:
						cellArrow.setVisibility(View.GONE);
						break;
			case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_SWITCH:
					cellImage.setVisibility(View.GONE);
					break;
			}
			cellLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The row click toggles the switch and copies the new state into the item
					// before the callback, so the listener sees the new value.
					cellSwitch.setChecked(!cellSwitch.isChecked());
					parItem.setChecked(cellSwitch.isChecked());
					_clickListener.onItemClick(parItem);
				}
			});
		}
	}

	/**
	 * The Class SectionViewHolder.
	 */
	public class SectionViewHolder extends RecyclerView.ViewHolder {
		private ImageView cellImage;
		private TextView headerText;

		/**
		 * Instantiates a new section header view holder.
		 *
		 * @param itemView the item view
		 */
		public SectionViewHolder(View itemView) {
			super(itemView);
			cellImage = (ImageView) itemView.findViewById(R.id.settings_cell_left_image);
			headerText = (TextView) itemView.findViewById(R.id.settings_header_cell_text);
			
		}

		/**
		 * Function to set the elements of the cell
		 * @param parItem item containing the data to display in the cell
		 */
		public void bindItem(SettingItem  parItem) {
			// Only the title is bound; the header picto is left as inflated.
			String title = parItem.getText();
			headerText.setText(title);
			
		}
	}

	/**
	 * The Class CheckViewHolder.
	 */
	public class CheckViewHolder extends RecyclerView.ViewHolder {
		private View cellLayout;
		private ImageView cellImage;
		private TextView cellText;
		private CheckBox cellCheck;

		/**
		 * Instantiates a new check cell view holder.
		 *
		 * @param itemView the item view
		 */
		public CheckViewHolder(View itemView) {
			super(itemView);
			cellLayout = itemView;
			cellImage = (ImageView) itemView.findViewById(R.id.settings_cell_left_image);
			cellText = (TextView) itemView.findViewById(R.id.settings_cell_text);
			cellCheck = (CheckBox) itemView.findViewById(R.id.settings_cell_check);
		}

		/**
		 * Function to set the elements of the cell
		 * @param parPosition cell position
		 * @param parItem item containing the data to display in the cell
		 */
		public void bindItem(SettingItem parItem, int parPosition) {
			// Binds a checkbox row for item types 5, 16 and 17. Type 16 uses the scenario white
			// picto, and the others use the usage picto, taking the last usage and falling back to
			// the usage.
			String title = parItem.getText();
			cellText.setText(title);

			if (parItem.getType() == SettingItem.TYPE_ITEM_SCENARIO_MOMENT) {
				if (parItem._drawables == null || parItem._drawables.isEmpty()) {
				} else {
					int idPicto = PictosUtils.getScenarioWhitePictoId(_context, parItem._drawables);
					cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,idPicto)));
				}
			} else {
				if (parItem._drawables == null || parItem._drawables.isEmpty()) {
				} else {
					String lastUsage = parItem.getsLastUsage() != null ? parItem.getsLastUsage() : parItem.getsUsage();
					int idImg = PictosUtils.getListFrontPictoId(_context, lastUsage, parItem._drawables);
					if (idImg != -1) {
						cellImage.setImageDrawable(ContextCompat.getDrawable(_context,AppUtils.getAttrResource(_context,idImg)));
					}
				}
			}


			// Drops the listeners of the item this recycled holder showed before.
			cellCheck.setOnClickListener(null);
			cellLayout.setOnClickListener(null);

			cellCheck.setChecked(parItem.isChecked());
			cellCheck.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The box has already toggled itself at this point. Re-reading the item after
					// the callback shows any change the listener made to it.
					parItem.setChecked(cellCheck.isChecked());
					_clickListener.onItemClick(parItem);
					cellCheck.setChecked(parItem.isChecked());
				}
			});

			cellLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A click on the row does not toggle the box, so the new state is the negation
					// of what it shows.
					parItem.setChecked(!cellCheck.isChecked());
					_clickListener.onItemClick(parItem);
					cellCheck.setChecked(parItem.isChecked());
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int itemType) {
		// Each view type maps to one layout and holder, and onBindViewHolder must use the same
		// grouping. A type missing from both switches gets no holder.
		RecyclerView.ViewHolder vh = null;
		View inflatedView;
		switch (itemType) {
		case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
			inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_cell, parent, false);
			vh = new SectionViewHolder(inflatedView);
			break;
		case SettingItem.TYPE_ITEM_WITH_IMAGE:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
		case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
		case SettingItem.TYPE_ITEM_IMPULSIONEL:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
			inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent, false);
			vh = new CellViewHolder(inflatedView);
			break;
		case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
		case SettingItem.TYPE_SUBITEM_WITH_IMAGE_SWITCH:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_SWITCH:
			inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_product_switch_item_cell, parent, false);
			vh = new SwitchViewHolder(inflatedView);
			break;
		case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
		case SettingItem.TYPE_ITEM_SCENARIO_MOMENT:
		case SettingItem.TYPE_ITEM_GROUP_MOMENT:
			inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_check_item_cell, parent, false);
			vh = new CheckViewHolder(inflatedView);
			break;
		}
		return vh;
	}

	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (holder.getItemViewType()) {
		case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
			SectionViewHolder sectionViewHolder= (SectionViewHolder) holder;
			sectionViewHolder.bindItem(_dataset.get(position));
			break;
		case SettingItem.TYPE_ITEM_WITH_IMAGE:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
		case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
		case SettingItem.TYPE_ITEM_IMPULSIONEL:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
			CellViewHolder cellViewHolder = (CellViewHolder) holder;
			cellViewHolder.bindItem(_dataset.get(position), position);
			break;
		case SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH:
		case SettingItem.TYPE_SUBITEM_WITH_IMAGE_SWITCH:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_SWITCH:
			SwitchViewHolder switchViewHolder= (SwitchViewHolder) holder;
			switchViewHolder.bindItem(_dataset.get(position), position);
			break;
		case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
		case SettingItem.TYPE_ITEM_SCENARIO_MOMENT:
		case SettingItem.TYPE_ITEM_GROUP_MOMENT:
			CheckViewHolder checkViewHolder = (CheckViewHolder) holder;
			checkViewHolder.bindItem(_dataset.get(position), position);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
	 */
	@Override
	public int getItemCount() {
		return _dataset.size();
	}

	/**
	 * Gets the view type of the item at position.
	 *
	 * @param position the position
	 * @return the type of the item at position
	 */
	@Override
	public int getItemViewType(int position) {
		// An item's type doubles as its RecyclerView view type.
		return _dataset.get(position).getType();
	}
}
