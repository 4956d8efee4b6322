/*
 * Shows a list of SettingItem rows in a RecyclerView, using each item's own type as the view type,
 * so the section type gets a header holder and the seven cell types share one cell holder.
 * onCreateViewHolder and onBindViewHolder switch over the same type constants, so each holder is
 * cast back to the class that created it. The cell holder picks an icon from the item's text or
 * drawables and shows or hides the arrow, image and burger by type. On tap it slides the arrow out
 * before dispatching: the edit-photo row goes to the fragment's showPhotoDialog, and every other
 * row goes to the click listener.
 */
package com.telletor.tydom.app.settings.photos;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;

import java.util.List;

/**
 * Adapter for settings
 */

public class SettingsPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context _context;
    /**
     * The list is held by reference, not copied, so any change made to it elsewhere must be
     * followed by the matching notify call; add does this for inserts.
     */
    private List<SettingItem> _dataset;
    private OnItemClickListener _clickListener        = null;
    /**
     * Set only by the four-argument constructor; it receives the tap on the row whose text equals
     * the edit-photo string.
     */
    private SettingsNewPhotoFragment _settingsNewPhotoFragment;
    private ObjectAnimator             objectanimator;

    public SettingsPhotosAdapter(Context context, List<SettingItem> dataSet, OnItemClickListener listener)
    {
        _dataset = dataSet;
        _clickListener = listener;
        _context = context;
    }

    public SettingsPhotosAdapter(Context context, List<SettingItem> dataSet, OnItemClickListener listener, SettingsNewPhotoFragment pSettingsNewPhotoFragment)
    {
        _dataset = dataSet;
        _clickListener = listener;
        _context = context;
        _settingsNewPhotoFragment = pSettingsNewPhotoFragment;
    }

    /**
     * Inserts into the shared list and signals exactly one inserted row at index, so the
     * RecyclerView animates just that row; index must be within 0..size or List.add throws.
     */
    public void add(int index, SettingItem item)
    {
        _dataset.add(index, item);
        notifyItemInserted(index);
    }

    public interface OnItemClickListener
    {
        void onItemSettingPhotoClick(SettingItem item);
    }

    /**
     * Holds the views of one settings_item_cell row; bindItem runs again each time the holder is
     * reused for another position.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder
    {
        private View      cellLayout;
        private ImageView cellImage;
        private TextView  cellText;
        private TextView  cellExtra;
        private ImageView cellArrow;
        private ImageView cellBurger;

        public CellViewHolder(View v)
        {
            super(v);
            cellLayout = v;
            cellImage = (ImageView) v.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) v.findViewById(R.id.settings_cell_text);
            cellArrow = (ImageView) v.findViewById(R.id.settings_cell_arrow);
            cellBurger = (ImageView) v.findViewById(R.id.settings_cell_burger);
            cellExtra = (TextView) v.findViewById(R.id.settings_cell_extra_text);
        }

        public void bindItem(final SettingItem parItem, int position)
        {
            // The icon is chosen by comparing the row text with localized strings, so rows
            // matching none of the three keep the image already on the view.
            if (parItem.getText().equals(_context.getString(R.string.SETTINGS_NAME))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));
            }
            if (parItem.getText().equals(_context.getString(R.string.SETTINGS_SCENARIOS_SELECT_EQUIPMENTS))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_equipements)));
            }
            if (parItem.getText().equals(String.valueOf(_context.getString(R.string.SETTINGS_SCENARIOS_SET_ACTIONS)))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_option_avancee)));
            }
            String s = parItem.getText();
            // Extra data is cast to String, so items must carry a String or null; null clears the
            // field so a reused row does not keep the previous item's value.
            String extraData = (String) parItem.getExtraData();
            cellText.setText(s);
            cellText.setSelected(true);
            if (extraData != null) {
                cellExtra.setText(extraData);
                cellExtra.setSelected(true);
            } else {
                cellExtra.setText("");
            }
            // Runs after the text checks, so a non-empty drawable list wins over any text-based
            // icon; the list is turned into a picto attribute, which is then resolved against the
            // current theme.
            if (parItem._drawables != null && !parItem._drawables.isEmpty()) {
                int id = PictosUtils.getScenarioWhitePictoId(_context, parItem._drawables);
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, id)));
            }
            // Sets the visibility of the arrow, image and burger per type; the two subitem types
            // have no case here and keep whatever visibility is already on the views.
            switch (parItem.getType()) {
                case SettingItem.TYPE_ITEM_WITH_IMAGE:
                    cellArrow.setVisibility(View.VISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    cellImage.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.VISIBLE);
                    break;
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_BURGER:
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellImage.setVisibility(View.GONE);
                    cellBurger.setVisibility(View.VISIBLE);
                    break;
            }
            // Both branches set the rotation because holders are reused; 90 degrees is used only
            // for an item that is both expandable and expanded, 0 otherwise.
            if (parItem._isExpandable && parItem._isExpanded) {
                cellArrow.setRotation(90);
            } else {
                cellArrow.setRotation(0);
            }
            cellLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    // Slides the arrow 120 pixels right over 300 ms with acceleration; the click
                    // is dispatched only in the end action, so the row reacts once the slide
                    // finishes, not at touch time.
                    cellArrow.animate()
                            .translationX(120)
                            .setDuration(300)
                            .setInterpolator(new AccelerateInterpolator())
                            .withEndAction(new Runnable()
                            {
                                @Override
                                public void run() {
                                    // Snaps the arrow back after a 100 ms delay with zero
                                    // duration; this is only started here, and the dispatch below
                                    // does not wait for it.
                                    cellArrow.animate()
                                            .translationX(0)
                                            .setDuration(0)
                                            .setStartDelay(100)
                                            .start();

                                    // The edit-photo row is recognised by its localized text and
                                    // calls the fragment directly instead of the listener.
                                    if (parItem.getText().equals(_context.getString(R.string.SETTINGS_PHOTOS_EDIT))) {
                                        _settingsNewPhotoFragment.showPhotoDialog();
                                    } else {
                                        _clickListener.onItemSettingPhotoClick(parItem);
                                    }
                                }
                            })
                            .start();
                }
            });
        }
    }

    /**
     * Header row: only its text is bound; cellImage is looked up but never changed.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView cellImage;
        private TextView  headerText;

        public SectionViewHolder(View v)
        {
            super(v);
            cellImage = (ImageView) v.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView) v.findViewById(R.id.settings_header_cell_text);
        }

        public void bindItem(SettingItem item)
        {
            String s = item.getText();
            headerText.setText(s);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 0 is a section header, the other handled types are setting cells
        switch (viewType) {
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_cell, parent, false);
                return new SectionViewHolder(headerView);

            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
                View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent, false);
                return new CellViewHolder(cellView);
        }
        // Returned for any view type not listed above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        // The type was fixed by getItemViewType when the holder was created, so it matches the
        // class built in onCreateViewHolder and the casts below hold.
        int type = holder.getItemViewType();

        switch (type) {
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                ((SectionViewHolder) holder).bindItem(_dataset.get(position));
                break;
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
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
        // Each item's own type is the view type, so an item of the section type at a position gets
        // the header layout there.
        return _dataset.get(position).getType();
    }


}
