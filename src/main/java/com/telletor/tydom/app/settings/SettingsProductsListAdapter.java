/*
 * Renders a mixed list of product entries in a RecyclerView, where each ProductsListItem's type
 * picks both the cell layout and the view holder. Image sections, name cells and arrow cells are
 * bound from their item and report a click by passing the item's Product to the listener given at
 * construction. The two separator types only inflate a layout and are never bound. getItemViewType
 * returns the item's own type, which is how onCreateViewHolder and onBindViewHolder agree on the
 * holder class to cast to.
 */
package com.telletor.tydom.app.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.data.Product;

import java.util.ArrayList;

/**
 * This adapter is used to build the products list to associate.
 */
public class SettingsProductsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied: changes to the caller's list show up once the adapter is
     * notified, and getItemCount reads its size on each call.
     */
    private ArrayList<ProductsListItem> _dataset;
    /**
     * Receives the Product of any clicked section, name or arrow cell.
     */
    private OnProductItemClickListener _clickListener = null;

    public SettingsProductsListAdapter(ArrayList<ProductsListItem> dataset, OnProductItemClickListener clickListener) {
        _dataset = dataset;
        _clickListener = clickListener;
    }



    /**
     * The adapter only forwards the clicked product; deciding what to do with it is left to the
     * implementer.
     */
    public interface OnProductItemClickListener {
        void onProductItemClick(Product product);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // viewType is the ProductsListItem type returned by getItemViewType, so each case here
        // needs a matching case in onBindViewHolder that casts to the same holder class.
        switch (viewType) {

            // Image
            case ProductsListItem.TYPE_SECTION:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_image_item_cell, parent, false);
                viewHolder = new SectionViewHolder(v);
                break;

            // Cell
            case ProductsListItem.TYPE_ITEM:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_name_item_cell, parent, false);
                viewHolder = new CellViewHolder(v);
                break;

            // Separator
            case ProductsListItem.TYPE_ITEM_SEPARATOR:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_separator_item_cell, parent, false);
                // Separators reuse CellViewHolder only as a container; onBindViewHolder skips
                // them, so no text or click listener is ever set.
                viewHolder = new CellViewHolder(v);
                break;

            // Top separator
            case ProductsListItem.TYPE_ITEM_TOP_SEPARATOR:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_top_separator_item_cell, parent, false);
                viewHolder = new CellViewHolder(v);
                break;

            // Cell with arrow
            case ProductsListItem.TYPE_ITEM_WITH_ARROW:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.settings_item_cell, parent, false);
                viewHolder = new CellArrowViewHolder(v);
                break;

            // An unknown type yields a null holder, so every type stored in the dataset must be
            // one of the five handled above.
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switching on the holder's type keeps each cast in step with the holder that
        // onCreateViewHolder created for that type.
        switch (holder.getItemViewType()) {
            case ProductsListItem.TYPE_SECTION:
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                sectionViewHolder.bindItem(_dataset.get(position));
                break;

            case ProductsListItem.TYPE_ITEM:
                CellViewHolder viewHolder = (CellViewHolder)holder;
                viewHolder.bindItem(_dataset.get(position), position);
                break;

            // Separator cells have nothing to bind and stay without a click listener.
            case ProductsListItem.TYPE_ITEM_SEPARATOR:
                break;

            case ProductsListItem.TYPE_ITEM_TOP_SEPARATOR:
                break;

            case ProductsListItem.TYPE_ITEM_WITH_ARROW:
                CellArrowViewHolder viewArrowHolder = (CellArrowViewHolder)holder;
                viewArrowHolder.bindItem(_dataset.get(position), position);
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an item whose getType() is TYPE_ITEM_WITH_ARROW gets settings_item_cell
        // inflated and is bound through CellArrowViewHolder.
        return _dataset.get(position).getType();
    }

    /**
     * Shows the item's image; only the image view, not the whole row, takes the click.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private ImageView cellImage;

        public SectionViewHolder(View v) {
            super(v);
            cellImage     = (ImageView) v.findViewById(R.id.product_image_item_cell);
        }

        public void bindItem(final ProductsListItem parItem) {
            cellImage.setImageDrawable(parItem.getImage());

            // A new listener is set on every bind, replacing the one left from the item this
            // recycled holder showed before.
            cellImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _clickListener.onProductItemClick(parItem.getProduct());
                }
            });
        }
    }

    public class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public SeparatorViewHolder(View v) {

            super(v);

        }


    }


    /**
     * Used for name cells and as an empty holder for both separator types.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder {
        private TextView cellText;
        private View cellLayout;

        public CellViewHolder(View v) {
            super(v);
            cellLayout = v;
            cellText     = (TextView)v.findViewById(R.id.product_name_item_cell);
        }

        public void bindItem(final ProductsListItem parItem, int parPosition) {
            String text = parItem.getText();

            cellText.setText(text);

            // Unlike the section holder, here the whole row view is clickable.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _clickListener.onProductItemClick(parItem.getProduct());
                }
            });
        }

    }

    /**
     * Reuses the generic settings cell layout, showing its text with the click bound to the item's
     * product.
     */
    public class CellArrowViewHolder extends RecyclerView.ViewHolder {
        private TextView cellText;
        private View cellLayout;

        public CellArrowViewHolder(View v) {
            super(v);
            cellLayout = v;
            cellText     = (TextView)v.findViewById(R.id.settings_cell_text);
            ImageView cellImage = (ImageView)v.findViewById(R.id.settings_cell_left_image);
            // Hidden once in the constructor, and bindItem never shows it again, so recycled arrow
            // cells keep it hidden.
            cellImage.setVisibility(View.GONE);
        }

        public void bindItem(final ProductsListItem parItem, int parPosition) {
            String text = parItem.getText();

            cellText.setText(text);

            // The click is rebound to the current item on each bind, so a recycled cell reports
            // the product it now shows.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _clickListener.onProductItemClick(parItem.getProduct());
                }
            });
        }

    }
}
