/*
 * Feeds a RecyclerView from a list of MomentItem rows and builds a header cell or an item cell
 * according to each item's type. Item cells show or hide their data text, color swatch, switch,
 * arrow and embedded view depending on that type. Tapping an expandable row inserts its sub-items
 * into the list right after it, or removes them, and notifies that range. Taps on other non-switch
 * rows play an arrow animation and then reach the click listener given to the constructor. Taps on
 * switch rows toggle the switch and report the new state to the optional switch listener. The list
 * passed in is changed in place, so the caller's list follows every expand and collapse.
 */
package com.telletor.tydom.app.program.moment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Moment adapter.
 */
class MomentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only by SectionViewHolder, to turn the 20dp height of an empty section into pixels.
     */
    private Context context;
    /**
     * The same list object the caller passed in, so adapter positions index straight into it and
     * the expand/collapse logic adds and removes rows here.
     */
    private List<MomentItem> momentItems;
    private OnMomentItemClickListener momentItemClickListener;
    /**
     * Stays null until the setter is called, and only switch rows use it, so it is checked before
     * each call.
     */
    private OnSwitchCheckedChangedListener switchCheckedChangedListener;

    interface OnMomentItemClickListener {
        void onMomentItemClick(MomentItem item);
    }

    interface OnSwitchCheckedChangedListener {
        void onSwitchCheckedChanged(boolean value);
    }

    void setSwitchCheckedChangedListener(OnSwitchCheckedChangedListener listener) {
        this.switchCheckedChangedListener = listener;
    }

    MomentAdapter(Context context, List<MomentItem> momentItems, OnMomentItemClickListener momentItemClickListener) {
        this.momentItemClickListener = null;
        this.switchCheckedChangedListener = null;
        this.context = context;
        this.momentItems = momentItems;
        this.momentItemClickListener = momentItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Both section types share the header layout, and all seven item types share one item
        // layout that bindItem then adapts; any other type falls through and null is returned.
        switch (viewType) {
            case MomentItem.TYPE_SECTION:
            case MomentItem.TYPE_SECTION_EMPTY:
                return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_header_cell, parent, false));
            case MomentItem.TYPE_ITEM:
            case MomentItem.TYPE_ITEM_DATA_VIEW:
            case MomentItem.TYPE_ITEM_DATA_SWITCH:
            case MomentItem.TYPE_ITEM_NO_DATA:
            case MomentItem.TYPE_ITEM_WITH_VIEW:
            case MomentItem.TYPE_ITEM_NO_ARROW:
            case MomentItem.TYPE_SUB_ITEM:
                return new CellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_item_cell, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The grouping matches onCreateViewHolder, so each cast below is to the holder class
        // created for that view type.
        switch (holder.getItemViewType()) {
            case MomentItem.TYPE_SECTION:
            case MomentItem.TYPE_SECTION_EMPTY:
                ((SectionViewHolder) holder).bindItem(momentItems.get(position));
                break;
            case MomentItem.TYPE_ITEM:
            case MomentItem.TYPE_ITEM_DATA_VIEW:
            case MomentItem.TYPE_ITEM_DATA_SWITCH:
            case MomentItem.TYPE_ITEM_NO_DATA:
            case MomentItem.TYPE_ITEM_WITH_VIEW:
            case MomentItem.TYPE_ITEM_NO_ARROW:
            case MomentItem.TYPE_SUB_ITEM:
                ((CellViewHolder) holder).bindItem(momentItems.get(position), position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type, so every type that can appear in the list must be
        // handled by both switches above.
        return momentItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return this.momentItems != null ? this.momentItems.size() : 0;
    }

    /**
     * Holds one item row and rebinds its views and click listener for whichever MomentItem it
     * currently shows.
     */
    private class CellViewHolder extends RecyclerView.ViewHolder {

        private View cellLayout;
        private TextView titleTextView;
        private TextView dataTextView;
        private ImageView pictoImage;
        private SwitchCompat switchView;
        private ImageView arrowImage;
        private View dataView;
        /**
         * Receives the embedded view of a sub-item row.
         */
        private RelativeLayout cellLayoutContainer;

        CellViewHolder(View itemView) {
            super(itemView);
            this.cellLayout = itemView;
            this.titleTextView = itemView.findViewById(R.id.moment_cell_text);
            this.dataTextView = itemView.findViewById(R.id.moment_data_cell_text);
            this.dataView = itemView.findViewById(R.id.moment_data_cell_view);
            this.switchView = itemView.findViewById(R.id.moment_cell_switch);
            this.arrowImage = itemView.findViewById(R.id.moment_cell_arrow);
            this.cellLayoutContainer = itemView.findViewById(R.id.moment_sub_items_view);
        }

        void bindItem(final MomentItem momentItem, final int position) {
            this.titleTextView.setText(momentItem.getTitle());
            this.titleTextView.setSelected(true);
            // Items without data get empty text, which clears any text left in a recycled cell.
            if (momentItem.getData() != null)
                this.dataTextView.setText(momentItem.getData().toString());
            else
                this.dataTextView.setText("");
            switch (momentItem.getType()) {
                case MomentItem.TYPE_ITEM_DATA_VIEW:
                    this.dataTextView.setVisibility(View.GONE);
                    this.dataView.setVisibility(View.VISIBLE);
                    // For this type getData must be a Long color; intValue keeps the low 32 bits
                    // as an ARGB int, e.g. 0xFFFF0000L becomes -65536, which is opaque red.
                    this.dataView.setBackgroundColor(((Long) momentItem.getData()).intValue());
                    break;
                case MomentItem.TYPE_ITEM_NO_DATA:
                    this.dataTextView.setVisibility(View.GONE);
                    break;
                case MomentItem.TYPE_ITEM_WITH_VIEW:
                    this.arrowImage.setVisibility(View.GONE);
                    break;
                case MomentItem.TYPE_ITEM_NO_ARROW:
                    // INVISIBLE keeps the space the arrow takes up, while GONE for the other types
                    // frees that space.
                    this.arrowImage.setVisibility(View.INVISIBLE);
                    break;
                case MomentItem.TYPE_SUB_ITEM:
                    this.arrowImage.setVisibility(View.GONE);
                    // Wrap-content height lets the embedded view decide how tall the row is.
                    this.cellLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                    // Clears any view added for a previously bound item so the container only
                    // holds this item's view.
                    this.cellLayoutContainer.removeAllViews();
                    this.cellLayoutContainer.addView(momentItem.getView());
                    break;
                case MomentItem.TYPE_ITEM_DATA_SWITCH:
                    this.dataTextView.setVisibility(View.GONE);
                    this.arrowImage.setVisibility(View.GONE);
                    this.switchView.setVisibility(View.VISIBLE);
                    // Unboxing means the data of a switch row must be a non-null Boolean.
                    this.switchView.setChecked((Boolean) momentItem.getData());
                    break;
            }
            // The arrow points down (90 degrees) only for an expanded expandable row, so the
            // rotation matches the state when a cell is rebound.
            if (momentItem.isExpandable() && momentItem.isExpanded())
                this.arrowImage.setRotation(90);
            else
                this.arrowImage.setRotation(0);

            // Each bind replaces the cell's click listener, so a recycled cell never keeps the
            // behavior of the item it showed before.
            if (momentItem.getType() != MomentItem.TYPE_ITEM_DATA_SWITCH) {
                this.cellLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (momentItem.isExpandable()) {
                            ArrayList<MomentItem> subItems = momentItem.getSubMomentItems();
                            int nbSubItems = subItems.size();
                            // The live adapter position is used instead of the bound position
                            // because rows inserted or removed above this one shift it;
                            // NO_POSITION means the row is no longer laid out in the adapter, and
                            // the tap is ignored.
                            int currentPosition = getAdapterPosition();
                            if (currentPosition == RecyclerView.NO_POSITION)
                                return;
                            if (!momentItem.isExpanded()) {
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", 90f);
                                objectAnimator.setDuration(300);
                                objectAnimator.start();
                                // Inserting each sub-item at currentPosition + 1 while walking
                                // backwards keeps their order: for [A, B, C] under row 4, C goes
                                // to 5, then B to 5, then A to 5, which leaves A, B, C at 5, 6 and
                                // 7.
                                ListIterator<MomentItem> listIterator = subItems.listIterator(subItems.size());
                                while (listIterator.hasPrevious()) {
                                    MomentItem item = listIterator.previous();
                                    momentItems.add(currentPosition + 1, item);
                                }
                                notifyItemRangeInserted(currentPosition + 1, nbSubItems);
                            } else {
                                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrowImage, "rotation", 0f);
                                objectAnimator.setDuration(300);
                                objectAnimator.start();
                                // Removal goes by equality, and the notified range is right only
                                // while the sub-items sit directly after this row, as the expand
                                // branch placed them.
                                for (MomentItem item : subItems)
                                    momentItems.remove(item);
                                notifyItemRangeRemoved(currentPosition + 1, nbSubItems);
                            }
                            // The flag is flipped only after the list change, so the branch above
                            // reads the state from before the tap.
                            momentItem.setExpanded(!momentItem.isExpanded());
                            // No null check here, so the listener given to the constructor must be
                            // non-null for any row that is not a switch row.
                            momentItemClickListener.onMomentItemClick(momentItem);
                        } else {
                            // The arrow slides 120px to the right over 300ms. When that ends it
                            // snaps back after a 100ms delay and the click is delivered, so the
                            // listener fires only after the slide finishes.
                            arrowImage.animate().translationX(120f).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                                public void run() {
                                    arrowImage.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                                    momentItemClickListener.onMomentItemClick(momentItem);
                                }
                            }).start();
                        }
                    }
                });
            } else {
                this.cellLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps anywhere on the cell toggle the switch, and the state reported is
                        // the one after the toggle.
                        switchView.setChecked(!switchView.isChecked());
                        if (switchCheckedChangedListener != null)
                            switchCheckedChangedListener.onSwitchCheckedChanged(switchView.isChecked());
                    }
                });
            }
        }
    }

    /**
     * Binds a section header, which is either a titled header or a blank spacer.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView headerTextView;

        SectionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.headerTextView = itemView.findViewById(R.id.moment_header_cell_text);
        }

        void bindItem(MomentItem momentItem) {
            // An empty section gets no title and a fixed height of 20dp in pixels, e.g. 40px at a
            // display density of 2.0.
            if (momentItem.getType() == MomentItem.TYPE_SECTION_EMPTY)
                itemView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, MomentAdapter.this.context.getResources().getDisplayMetrics())));
            else
                this.headerTextView.setText(momentItem.getTitle());
        }
    }

}
