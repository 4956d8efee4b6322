/*
 * Shows a settings list of installation items in a RecyclerView, where each item's getType value
 * picks one of three row layouts and decides how the row is drawn and what a tap does.
 * getItemViewType feeds onCreateViewHolder, which inflates a header, plain or check row, and
 * onBindViewHolder fills that row from _dataset at the same position. Tapping an expandable plain
 * row splices its sub-items into _dataset right after it, or takes them out, and rotates its
 * arrow. Tapping an arrow sub-item goes to the endpoint listener, and tapping a check row flips
 * its checked flag for the device listener. _dataset is the list passed in, so every change made
 * here also shows in the caller's list.
 */
package com.telletor.tydom.app.settings.maintenance;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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
import com.telletor.tydom.app.settings.InstallationItem;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 *
 * Custom LayoutView used by RecyclerView for settings
 *
 */
public class InstallationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Used for tablet detection, dp-to-pixel conversion and loading drawables.
	 */
	private Context _context;
	/**
	 * Receives taps on the two sub-item types that show an arrow, once the arrow slide has
	 * finished.
	 */
	private OnEndpointClickListener _endpointClickListener = null;
	/**
	 * The list on screen, held by reference: add, expand, collapse and setDataset change it
	 * directly, and an index in it is the adapter position.
	 */
	private List<InstallationItem> _dataset;        // caches data structure
    /**
     * Holds the latest arrow rotation animator; each expand or collapse tap replaces it with a new
     * one.
     */
    private ObjectAnimator _objectanimator;
	/**
	 * Receives taps on expandable rows after they expand or collapse, and on check rows after
	 * their flag flips.
	 */
	private OnDeviceClickListener _deviceClickListener = null;
	/**
	 * Root views of every CellViewHolder created so far, added in its constructor and never
	 * removed; managedSelector walks it to keep one highlighted on tablets. Header and check rows
	 * are not in it.
	 */
	private List<View> viewArrayList = new ArrayList<>();

	/**
	 * Build custom LayoutView with dataset
	 *
	 * @param context
	 * @param myDataSet
	 * @param listener
	 */
	public InstallationAdapter(Context context, List<InstallationItem> myDataSet, OnDeviceClickListener listener, OnEndpointClickListener endpointListener) {
		// myDataSet is kept by reference and not copied, so it must accept add and remove for
		// add() and expand/collapse to work.
		_dataset = myDataSet;
		_context = context;
		_deviceClickListener = listener;
		_endpointClickListener = endpointListener;
	}

	/**
	 * Click managed in tablet mode
	 *
	 * @param view
	 */
	private void managedSelector(View view)
	{
		// On phones nothing changes; on tablets the tapped row is marked selected and every other
		// known cell row is cleared, so only one stays highlighted.
		if (AppUtils.isOnTablet(_context))
		{
			for (int i = 0; i < viewArrayList.size(); i++)
			{
				if (viewArrayList.get(i).equals(view))
				{
					viewArrayList.get(i).setSelected(true);
				}
				else
				{
					viewArrayList.get(i).setSelected(false);
				}
			}
		}
	}

	/**
	 * Add item at the given position of the list
	 *
	 * @param position
	 * @param item
	 */
	public void add(int position, InstallationItem item) {
		// position must lie between 0 and the list size inclusive, as List.add requires;
		// notifyItemInserted lets RecyclerView animate just the new row.
		_dataset.add(position, item);
		notifyItemInserted(position);
	}
    
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		// viewType is the item's getType value from getItemViewType. Sections get the header
		// layout, the two *_ITEM_*_CHECK types get the checkbox layout, and every other listed
		// type gets the shared cell layout, including TYPE_SUBITEM_WITH_NO_IMAGE_CHECK.
		switch (viewType)
		{
		// Section cell
		case SettingItem.TYPE_SECTION_WITH_NO_IMAGE: {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.settings_header_cell, parent, false);
			return new SectionViewHolder(v);
		}
		// Cell with text, +, > or 3 bars (L/R) or end of a list
		case SettingItem.TYPE_ITEM_WITH_IMAGE:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
		case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
		case SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_BURGER:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_CHECK:
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent,false);
			return new CellViewHolder(v);
		}
		// Cell with text and checkbox
		case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_CHECK: {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_check_item_cell, parent,false);
			return new CheckViewHolder(v);
		}
		}
		// Reached only for a type not listed above.
		return null;
	}

	/**
	 * The switch mirrors onCreateViewHolder, so each holder is cast to the class created for its
	 * view type; the item is read fresh from _dataset at position.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// - get element from your dataset at this position
		// - replace the contents of the view with that element
		switch (holder.getItemViewType())
		{
		// Section cell
		case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
		{
			InstallationItem curItem = _dataset.get(position);
			SectionViewHolder viewHolder = (SectionViewHolder) holder;
			viewHolder.bindItem(curItem);
			break;
		}
		// Cell with text and checkbox
		case SettingItem.TYPE_ITEM_WITH_IMAGE_CHECK:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_CHECK:
		{
			InstallationItem curItem = _dataset.get(position);
			CheckViewHolder viewHolder = (CheckViewHolder) holder;
			viewHolder.bindItem(curItem, position);
			break;
		}
		// Cell with text, +, > or 3 bars (L/R) or end of a list
		case SettingItem.TYPE_ITEM_WITH_IMAGE:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
		case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
		case SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW:
		case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
		case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_BURGER:
		case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_CHECK:
		{
			InstallationItem curItem = _dataset.get(position);
			CellViewHolder viewHolder = (CellViewHolder) holder;
			viewHolder.bindItem(curItem, position);
			break;
		}
		}
	}

	@Override
	public int getItemCount()
	{
		return _dataset.size();
	}

    /**
	 * Custom ViewHolder for the section cell.
	 *
	 */
	public class SectionViewHolder extends RecyclerView.ViewHolder
	{
		// Text
		private TextView 		headerText;
		// Image
		private ImageView 		cellImage;

		/**
		 * Custom ViewHolder for a cell
		 * 
		 * @param v  
		 */
        public SectionViewHolder(View v) {
            super(v);
            cellImage 	= (ImageView) v.findViewById(R.id.settings_cell_left_image);
            headerText 	= (TextView) v.findViewById(R.id.settings_header_cell_text);
        }

        /**
    	 * Bind item information with the cell
    	 * 
    	 * @param parItem
    	 */
        public void bindItem(InstallationItem parItem)
        {
        	String text = parItem.getText();
			headerText.setText(text);
        }
    }

	/**
	 * Custom ViewHolder for a CellView.
	 *
	 */
	public class CellViewHolder extends RecyclerView.ViewHolder
	{
		// Image
		private ImageView cellImage;
		// Text
		private TextView cellText;
		// Arrow
		private ImageView cellArrow;
		// Burger icon
		private ImageView cellBurger;
		// Extra text
		private TextView cellExtra;
		// CellView
		private View cellLayout;

		/**
		 * Custom ViewHolder for a cell
		 *
		 * @param v
		 */
        public CellViewHolder(View v) {
            super(v);
            cellLayout = v;
            // Registers the row for managedSelector once per holder, so the list grows with the
            // number of views RecyclerView builds, not with how often rows are bound.
            viewArrayList.add(v);
            // Link the view
            cellImage 	= (ImageView) cellLayout.findViewById(R.id.settings_cell_left_image);
            cellText 	= (TextView) cellLayout.findViewById(R.id.settings_cell_text);
            cellArrow 	= (ImageView) cellLayout.findViewById(R.id.settings_cell_arrow);
            cellBurger 	= (ImageView) cellLayout.findViewById(R.id.settings_cell_burger);
            cellExtra   = (TextView) cellLayout.findViewById(R.id.settings_cell_extra_text);
        }

        /**
    	 * Bind item information with the cell
    	 *
    	 * @param parItem
    	 */
        public void bindItem(final InstallationItem parItem, final int parPosition)
        {
			String cellTextValue = parItem.getText();
			// The extra data is cast to String, so for these rows it must be a String or null;
			// null clears the text so a reused row shows none of its previous item's extra text.
			String cellExtraValue = (String) parItem.getExtraData();
			cellText.setText(cellTextValue);
			cellText.setSelected(true);
			if (cellExtraValue != null)
			{
			    cellExtra.setText(cellExtraValue);
			    cellExtra.setSelected(true);
			}
			else
			{
			    cellExtra.setText("");
			}

            if (parItem._drawables == null || parItem._drawables.isEmpty())
			{
				// no picto to display
			}
			else
			{
				String usage = parItem._sUsage;
				
				// For an item whose usage is the klineDetect name, the picto is chosen from
				// _sLastUsage instead of _sUsage.
				if (AppUsage.klineDetect.name().equals(usage))
				{
					// For Kline device, use LastUsage parameter
					usage = parItem._sLastUsage;
				}
				int prodLogoId = PictosUtils.getListFrontPictoId(_context,usage,parItem._drawables);
				// -1 means no picto matched this usage and drawable set, and the image is left as
				// it was; otherwise the id goes through AppUtils.getAttrResource before the
				// drawable is loaded.
				if (prodLogoId != -1)
				{
					cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, prodLogoId)));
				}
			}

			// Sets image, arrow and burger visibility per type; sub-item types also get a 34 dp
			// left padding to sit indented under their parent.
			switch (parItem.getType()) {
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
				case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_CHECK:
					cellImage.setVisibility(View.GONE);
					cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
					cellArrow.setVisibility(View.INVISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
				case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
					cellImage.setVisibility(View.GONE);
					cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
					cellArrow.setVisibility(View.VISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
				case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
					cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
					cellArrow.setVisibility(View.INVISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
				case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
					cellImage.setVisibility(View.GONE);
					cellArrow.setVisibility(View.INVISIBLE);
					cellBurger.setVisibility(View.GONE);
					break;
				case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_BURGER:
					cellImage.setVisibility(View.GONE);
					cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
					cellArrow.setVisibility(View.INVISIBLE);
					cellBurger.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			// Rotation is reset on every bind so a reused row shows 90 degrees only for an
			// expanded expandable item and 0 otherwise, the same angles the tap animators use.
			if (parItem._isExpandable && parItem._isExpanded)
			{
				cellArrow.setRotation(90);
			}
			else
			{
				cellArrow.setRotation(0);
			}

			// The listener is replaced on each bind and captures parItem. Expandable items are
			// checked first, so the arrow sub-item branch runs only for items that are not
			// expandable.
			cellLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (parItem._isExpandable)
					{
						// The position is read at tap time, not taken from parPosition, because
						// rows above may have been inserted or removed since the bind. NO_POSITION
						// means the holder is leaving the list or a layout is pending, and the tap
						// is then ignored.
						int curPosition = getAdapterPosition();
						if (curPosition == RecyclerView.NO_POSITION)
						{
							return;
						}
						ArrayList<SettingItem> subItemsList = parItem.getSubItemsList();
						// count drives both the insert and the remove notification below.
						int count = subItemsList.size();

						// animation for the arrow icon
						if (!parItem._isExpanded)
						{
							_objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 90);
							_objectanimator.setDuration(300);
							// Walking the sub items backwards and inserting each at curPosition+1
							// keeps their order. For [A, B, C], C goes in first, then B before it,
							// then A, giving A, B, C right after the parent.
							ListIterator iterator = subItemsList.listIterator(subItemsList.size());
							while (iterator.hasPrevious())
							{
                                SettingItem item = (SettingItem) iterator.previous();
								// The cast requires every sub-item to be an InstallationItem.
								_dataset.add(curPosition+1, (InstallationItem)item);
							}
							// Example: a parent at position 2 with three sub-items puts them at 3,
							// 4 and 5 and notifies a range of 3 starting at 3.
							notifyItemRangeInserted(curPosition+1, count);
							_objectanimator.start();
						}
						else
						{
							_objectanimator = ObjectAnimator.ofFloat(cellArrow, "rotation", 0);
							_objectanimator.setDuration(300);
							for (Iterator<SettingItem> it = subItemsList.iterator(); it.hasNext(); )
							{
								// remove(Object) drops the first element equal to each sub-item
								// wherever it sits; the notification treats them as the count rows
								// right after the parent, where expand placed them.
								_dataset.remove(it.next());
							}
							notifyItemRangeRemoved(curPosition+1, count);
							_objectanimator.start();
						}
						// The flag flips after the list has changed, so the next bind and the next
						// tap both see the new state.
						parItem._isExpanded = !parItem._isExpanded;

						// FOR the tablet case
						managedSelector(view);
						// The device listener is called for both expanding and collapsing taps.
						_deviceClickListener.onInstallationItemClick(parItem);
					}
					else if(SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW == parItem.getType() ||
							SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW == parItem.getType())
					{
						// The arrow slides 120 pixels right over 300 ms with acceleration. The end
						// action snaps it back after a 100 ms delay and then hands on the item, so
						// the listener runs only once the slide ends.
						cellArrow.animate()
								.translationX(120)
								.setDuration(300)
								.setInterpolator(new AccelerateInterpolator())
								.withEndAction(new Runnable() {
									@Override public void run() {
										cellArrow.animate()
												.translationX(0)
												.setDuration(0)
												.setStartDelay(100)
												.start();

										switch (parItem.getType()) {
											case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_WITH_ARROW:
											case SettingItem.TYPE_SUBITEM_WITH_IMAGE_WITH_ARROW:
												managedSelector(view);
												// view is the tapped row captured from onClick, so
												// the highlight goes to it.
												_endpointClickListener.onInstallationItemClick(parItem);
												break;
											default:
												break;
										}
									}
								}).start();
					}
				}
			});
        }
    }

	/**
	 * Custom ViewHolder for a CheckView.
	 *
	 */
	public class CheckViewHolder extends RecyclerView.ViewHolder
	{
		// Image
		private ImageView 	cellImage;
		// Text
		private TextView 	cellText;
		// CheckBox
		private CheckBox 	cellCheck;
		// CellView
		private View		cellLayout;

		/**
		 * Custom ViewHolder for a check cell
		 *
		 * @param v
		 */
        public CheckViewHolder(View v) {
            super(v);
            // Check rows are not added to viewArrayList, so managedSelector never highlights them.
            cellLayout = v;
            // Link the view
            cellImage = (ImageView) cellLayout.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) cellLayout.findViewById(R.id.settings_cell_text);
            cellCheck = (CheckBox) cellLayout.findViewById(R.id.settings_cell_check);
            // Set the viewHolder not recyclable
            setIsRecyclable(false);
        }

        /**
    	 * Bind item information with the cell
    	 * 
    	 * @param parItem
    	 */
        public void bindItem(final InstallationItem parItem, final int position)
        {
        	final String cellTextValue = parItem.getText();
			cellText.setText(cellTextValue);
			// The box takes no taps, which makes the whole row the tap target; the box shows the
			// item's flag as of this bind.
			cellCheck.setClickable(false);
			cellCheck.setChecked(parItem.isChecked());

			switch (parItem.getType()) {
				case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_CHECK:
					cellImage.setVisibility(View.GONE);
					break;
				case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE_CHECK:
					cellImage.setVisibility(View.GONE);
					cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
					break;
				case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
					cellImage.setVisibility(View.GONE);
					cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
					break;
				default:
					break;
			}
			cellLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the item's flag flips here; the box shows the new state once the row is
					// bound again, for example after refreshDataset or unCheckAll.
					parItem.setChecked(!parItem.isChecked());
					_deviceClickListener.onInstallationItemClick(parItem);
				}
			});
        }
    }

	/**
	 * A device cell has been clicked
	 */
	public interface OnDeviceClickListener
	{
		/**
		 * Shared by expandable cell rows and check rows.
		 */
		void onInstallationItemClick(InstallationItem item);
	}

	/**
	 * An endpoint cell has been clicked
	 */
	public interface OnEndpointClickListener
	{
		void onInstallationItemClick(InstallationItem item);
	}

	/**
	 * Refresh the whole list
	 */
	public void refreshDataset() {
		// Rebinds every row; needed after setDataset or after items are changed in place.
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// The returned type picks the layout in onCreateViewHolder and the branch in
		// onBindViewHolder, so an item must keep the same type while it is shown.
		return _dataset.get(position).getType();
	}

	public void setDataset(ArrayList<InstallationItem> parDataset) {
		// Swaps the list reference only and sends no notification, so refreshDataset must follow
		// for the screen to match.
		_dataset = parDataset;
	}

	public void unCheckAll()
	{
		// Clears every item now in the list, including expanded sub-items; sub-items of collapsed
		// parents are not in _dataset and keep their flags.
		for(InstallationItem item : _dataset)
		{
			item.setChecked(false);
		}
		notifyDataSetChanged();
	}
}
