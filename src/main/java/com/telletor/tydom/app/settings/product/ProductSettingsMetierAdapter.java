/*
 * Feeds a RecyclerView with section headers and selectable cells built from a list of SettingItem,
 * and tracks one selected row whose check mark is shown. Each item's getType chooses the view type
 * and therefore the layout and holder. A cell tap records its adapter position as the selection,
 * reports the item to the OnItemClickListener, then refreshes every row so only the new selection
 * shows its mark. The selection is counted in adapter rows, headers included, and -1 means no row
 * is selected.
 */
package com.telletor.tydom.app.settings.product;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;

import java.util.ArrayList;

public class ProductSettingsMetierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    ArrayList<SettingItem> _debugDataset = null;
    private ArrayList<SettingItem> _dataset;
    /**
     * Adapter row of the selected cell, compared against the position passed to
     * CellViewHolder.bindItem; -1 matches no row.
     */
    private int selected_position = -1;

    public int _debugPosition;

    private OnItemClickListener _clickListener = null;

    private ObjectAnimator objectanimator;



    /**
     * The list is kept by reference, not copied, so add() and every bind work on the caller's
     * list. With parSelectedIndex 2, for example, row 3 starts as the selected one.
     */
    public ProductSettingsMetierAdapter(ArrayList<SettingItem> parDataset,
                                     OnItemClickListener parListener,
                                     int parSelectedIndex)
    {
        super();

        _debugDataset = parDataset;
        _dataset = parDataset;
        _clickListener = parListener;

        /* Offset by one for the leading section header */
        selected_position = parSelectedIndex + 1;
    }

    /**
     * Inserts into the shared list and notifies only that row, so the rows after it shift down by
     * one; position must lie between 0 and the current size, as for List.add.
     */
    public void add(int position, SettingItem item)
    {
        _dataset.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;

        View view = null;

        // viewType is the value from getItemViewType, that is the item's type; the four item types
        // share one selector layout and one holder class.
        switch (viewType)
        {
            /* Section */
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_cell, parent, false);
                viewHolder = new ProductSettingsMetierAdapter.SectionViewHolder(view);
                break;

            /* Selector cells */
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_product_selector_cell, parent, false);
                viewHolder = new ProductSettingsMetierAdapter.CellViewHolder(view);
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        _debugPosition = position;

        // The dispatch matches onCreateViewHolder, so each cast receives the holder created for
        // that type.
        switch (holder.getItemViewType())
        {
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                ((ProductSettingsMetierAdapter.SectionViewHolder)holder).bindItem(_dataset.get(position));
                break;

            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
                ((ProductSettingsMetierAdapter.CellViewHolder)holder).bindItem(_dataset.get(position), position);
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
        // The item's type constant doubles as the RecyclerView view type, so headers and cells are
        // recycled separately.
        return _dataset.get(position).getType();
    }

    /**
     * Implemented by the screen that owns the list and called once per cell tap with the tapped
     * item, before the rows are refreshed.
     */
    public interface OnItemClickListener
    {
        void onItemProductMetierClick( SettingItem parItem );
    }

    public class CellViewHolder extends RecyclerView.ViewHolder
    {
        private TextView    cellText;
        private ImageView   cellImage;
        private View        cellLayout;
        private ImageView   cellCheckbox;


        public CellViewHolder(View itemView)
        {
            super(itemView);

            cellLayout = itemView;
            cellImage = (ImageView)itemView.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView)itemView.findViewById(R.id.settings_cell_text);
            cellCheckbox = (ImageView)itemView.findViewById(R.id.settings_cell_arrow);
        }

        public void bindItem(final SettingItem parItem, final int parPosition)
        {
            /* Text */
            String cellText_format = parItem.getText();
            cellText.setText(cellText_format);

            /* Check type */
            switch (parItem.getType())
            {
                // GONE removes the image's space so the text starts at the left edge, while
                // INVISIBLE for sub-items keeps that space, leaving their text indented.
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.GONE);
                    break;

                case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.INVISIBLE);
                    break;

            }

            // A row is selected only when its bound position equals selected_position. With
            // selected_position 3, binding position 3 sets it and every other row is cleared,
            // which also resets a recycled view that was selected before.
            if( selected_position == parPosition )
            {
                cellLayout.setSelected(true);
            }
            else
            {
                cellLayout.setSelected(false);
            }

            // The check mark follows the selected state set just above.
            cellCheckbox.setVisibility(cellLayout.isSelected()?View.VISIBLE:View.GONE);


            cellLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    v.setSelected(true);

                    if(v.isSelected())
                    {
                        // The current adapter position is read at click time. The full refresh below
                        // rebinds every row, which clears the previous highlight.
                        selected_position = getAdapterPosition();
                    }
                    else
                    {
                        selected_position = -1;
                    }

                    // The listener is told before the refresh, so it receives the item while the
                    // rows still show the old selection.
                    _clickListener.onItemProductMetierClick( parItem );
                    notifyDataSetChanged();
                }
            });

        }

    }

    public class SectionViewHolder extends RecyclerView.ViewHolder
    {
        private TextView        headerText;
        private ImageView       cellImage;

        public SectionViewHolder(View itemView)
        {
            super(itemView);

            // The header holder looks up the left image view but only sets the header text when
            // binding.
            cellImage = (ImageView)itemView.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView)itemView.findViewById(R.id.settings_header_cell_text);
        }

        public void bindItem(final SettingItem parSectionItem)
        {
            String cellText = parSectionItem.getText();
            headerText.setText(cellText);
        }

    }
}
