/*
 * RecyclerView adapter for a list of SettingItem rows in which each item's getType value serves as
 * the view type and picks the layout. getItemViewType returns that type. onCreateViewHolder
 * inflates a header cell for TYPE_SECTION_WITH_NO_IMAGE and the shared item cell for the nine
 * listed item and subitem types. onBindViewHolder dispatches to the matching holder's bindItem,
 * which sets the text, icon, arrow, burger and indentation from the item's fields. The list is
 * held by reference, so add inserts into the caller's list and notifies the insertion.
 */
package com.telletor.tydom.app.settings.maintenance;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;

import java.util.List;

public class SyntheseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The caller's list itself, not a copy; changes made by the caller outside add are not
     * announced to the RecyclerView by this class.
     */
    private List<SettingItem> _dataset;
    private Context _context;

    // Provide a suitable constructor (depends on the kind of dataset)
    public SyntheseAdapter(Context context, List<SettingItem> myDataset)
    {
        _dataset = myDataset;
        _context = context;
    }

    /**
     * position must lie between 0 and the current size; for a list of 3, add(3, item) appends and
     * add(4, item) throws IndexOutOfBoundsException.
     */
    public void add(int position, SettingItem item)
    {
        _dataset.add(position, item);
        notifyItemInserted(position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView;

        // A type outside the listed cases leaves vh null.
        RecyclerView.ViewHolder vh = null;
        // create a new view; type 0 is a header, the listed cell types share the item cell layout
        switch (viewType)
        {
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_cell, parent, false);
                vh = new SectionViewHolder(itemView);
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
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent, false);
                vh = new CellViewHolder(itemView);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The holder's type comes from getItemViewType, so the cast matches the holder created for
        // the same type; unlisted types are not bound.
        switch (holder.getItemViewType())
        {
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                ((SectionViewHolder) holder).bindItem(_dataset.get(position));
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
                ((CellViewHolder) holder).bindItem(_dataset.get(position), position);
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return _dataset.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The item's own type constant is used unchanged as the RecyclerView view type.
        return _dataset.get(position).getType();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class SectionViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView cellImage;
        private TextView headerText;

        public SectionViewHolder(View itemView)
        {
            super(itemView);
            cellImage = (ImageView) itemView.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView) itemView.findViewById(R.id.settings_header_cell_text);
        }

        public void bindItem(SettingItem item)
        {
            final String text = item.getText();

            headerText.setText(text);
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class CellViewHolder extends RecyclerView.ViewHolder
    {
        private View cellLayout;
        private ImageView cellImage;
        private TextView cellText;
        private TextView cellExtra;
        private ImageView cellArrow;
        private ImageView cellBurger;

        public CellViewHolder(View itemView)
        {
            super(itemView);
            cellLayout = itemView;
            cellImage = (ImageView) itemView.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) itemView.findViewById(R.id.settings_cell_text);
            cellArrow = (ImageView) itemView.findViewById(R.id.settings_cell_arrow);
            cellBurger = (ImageView) itemView.findViewById(R.id.settings_cell_burger);
            cellExtra = (TextView) itemView.findViewById(R.id.settings_cell_extra_text);
        }

        public void bindItem(SettingItem item, int position)
        {
            final String text = item.getText();
            // Extra data must be a String or null; any other type throws ClassCastException here.
            final String extraData = (String) item.getExtraData();

            cellText.setText(text);
            // Marks the text as selected, which a TextView needs for marquee scrolling when its
            // layout uses marquee ellipsizing.
            cellText.setSelected(true);

            if (extraData != null)
            {
                cellExtra.setText(extraData);
                cellExtra.setSelected(true);
            }
            else
            {
                // Cleared explicitly so that a recycled cell does not keep the previous row's
                // extra text.
                cellExtra.setText("");
            }

            // The drawable string must hold a decimal integer, otherwise Integer.valueOf throws
            // NumberFormatException. The parsed value goes through AppUtils.getAttrResource, and
            // the result is loaded as a drawable.
            if (item._drawables != null && !item._drawables.isEmpty())
            {
                int id = Integer.valueOf(item._drawables);
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, id)));
            }

            // Each case changes only some of the cell's views. For example,
            // TYPE_ITEM_WITH_NO_IMAGE hides the image and burger but leaves the arrow as it was.
            // The default case, which includes the header type, changes nothing.
            switch (item.getType())
            {
                case SettingItem.TYPE_ITEM_WITH_IMAGE:
                case SettingItem.TYPE_ITEM_WITH_IMAGE_GROUP:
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
                    // Subitems are indented by 34 dp converted to pixels on the left, with zero
                    // padding on the other sides.
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
                    cellLayout.setPadding((int) AppUtils.convertDpToPixel(34, _context), 0, 0, 0);
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_NO_ARROW:
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // If the cell is expandable, rotate the arrow when expanded.
            if (item._isExpandable && item._isExpanded)
            {
                cellArrow.setRotation(90);
            }
            else
            {
                cellArrow.setRotation(0);
            }
        }
    }
}
