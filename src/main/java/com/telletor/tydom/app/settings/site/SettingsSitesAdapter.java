/*
 * Feeds a RecyclerView from a list of SettingItem, showing each item either as a section header or
 * as one of several settings cells. getItemViewType returns the item's own type,
 * onCreateViewHolder inflates the header or cell layout for that type, and onBindViewHolder passes
 * the item to the matching holder. CellViewHolder chooses the icon, texts and visibility of the
 * arrow and burger, sets the arrow's rotation for expanded items, and on a click slides the arrow
 * before notifying OnItemClickListener. The adapter keeps the list reference it is given, so add
 * changes the caller's list too.
 */
package com.telletor.tydom.app.settings.site;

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
 * Adapter pour l'affichage des réglages.
 */
public class SettingsSitesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Called only when the arrow's slide animation ends, not at the moment of the touch.
     */
    public interface OnItemClickListener {

        void onItemSettingsSiteClick(SettingItem pSettingItem);

    }


    /**
     * The caller's list itself, not a copy; any change made outside the adapter needs a matching
     * notify call.
     */
    private List<SettingItem> _dataset;

    private boolean _modeExpert;
    private Context _context;
    private ObjectAnimator objectanimator;
    private OnItemClickListener _clickListener = null;

    /**
     * Constructeur
     *
     * @param pDataset       Jeu de données
     * @param pModeExpert    Indicateur de mode expert
     * @param pClickListener Listener sur les clics
     */
    public SettingsSitesAdapter(Context pContext, List<SettingItem> pDataset, boolean pModeExpert, OnItemClickListener pClickListener) {

        _dataset = pDataset;
        _clickListener = pClickListener;
        _modeExpert = pModeExpert;
        _context = pContext;
    }

    /**
     * Ajout d'un élèment à la liste des réglages
     *
     * @param pIndexPosition Position de l'élément
     * @param pSettingItem   Réglage source
     */
    public void add(int pIndexPosition, SettingItem pSettingItem) {

        // The index must be between 0 and the list size, or List.add throws. The insert is made
        // before notifyItemInserted so that the RecyclerView finds the new row at that position.
        _dataset.add(pIndexPosition, pSettingItem);
        notifyItemInserted(pIndexPosition);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types not listed here get a null holder, so every SettingItem type in the dataset must
        // be one of the cases below.
        switch (viewType) {

            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE: {
                // Section
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header_cell, parent, false);
                return new SectionViewHolder(headerView);
            }


            // These seven types share one cell layout; bindItem applies the differences between
            // them.
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE: {

                View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_cell, parent, false);
                return new CellViewHolder(cellView);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type equals getItemViewType for this position, so each cast below
        // matches the holder built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE: {

                CellViewHolder cellViewHolder = (CellViewHolder) holder;
                cellViewHolder.bindItem(_dataset.get(position),position);
                break;
            }

            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE: {
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                sectionViewHolder.bindItem(_dataset.get(position));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the SettingItem's own type constant, which both switches above rely on.
        return _dataset.get(position).getType();
    }


    /**
     * ViewHolder de cellule de réglage.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder {

        /**
         * The cell's root view; it receives the click listener set in bindItem.
         */
        private View cellLayout;
        private ImageView cellImage;
        private TextView cellText;
        private ImageView cellArrow;
        private ImageView cellBurger;
        private TextView cellExtra;


        public CellViewHolder(View itemView) {
            super(itemView);

            cellLayout = itemView;

            // Images
            cellImage = (ImageView) itemView.findViewById(R.id.settings_cell_left_image);

            // Textes
            cellText = (TextView) itemView.findViewById(R.id.settings_cell_text);

            // Arrow
            cellArrow = (ImageView) itemView.findViewById(R.id.settings_cell_arrow);

            cellBurger = (ImageView) itemView.findViewById(R.id.settings_cell_burger);

            cellExtra = (TextView) itemView.findViewById(R.id.settings_cell_extra_text);
        }

        /**
         * Connexion de la cellule à la donnée
         *
         * @param parItem Donnée à afficher
         */
        public void bindItem(SettingItem parItem,int position) {


            // These exact matches against localised strings set fixed icons. The drawables check
            // further down runs later and so takes priority over them.
            if(parItem.getText().equals(_context.getString(R.string.SETTINGS_NAME))){
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));
            }

            if(parItem.getText().equals(_context.getString(R.string.SETTINGS_SCENARIOS_SELECT_EQUIPMENTS))){
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_equipements)));
            }

            if(parItem.getText().equals(_context.getString(R.string.SETTINGS_SCENARIOS_SET_ACTIONS))){
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_option_avancee)));
            }


            String text = parItem.getText();
            // The extra data must be a String or null; any other type throws ClassCastException
            // here.
            String extraData = (String) parItem.getExtraData();


            cellText.setText(text);
            cellText.setSelected(true);

            if (extraData != null) {
                cellExtra.setText(extraData);
                cellExtra.setSelected(true);
            } else {
                // The text is cleared so that a recycled cell does not keep the extra text of an
                // earlier item.
                cellExtra.setText("");
            }


            // Each item with a non-empty drawables list gets the white scenario pictogram that
            // PictosUtils chooses, replacing any icon set by text.
            if (parItem._drawables != null && !parItem._drawables.isEmpty()) {


                int pictoInt = PictosUtils.getScenarioWhitePictoId(_context, parItem._drawables);
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, pictoInt)));


            }

            // Subitem types have no case here and keep the visibility already set on the view;
            // sections never reach this holder.
            switch (parItem.getType()) {

                case SettingItem.TYPE_ITEM_WITH_IMAGE: {
                    cellArrow.setVisibility(View.VISIBLE);
                    cellBurger.setVisibility(View.GONE);

                    break;

                }

                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE: {

                    cellImage.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;

                }

                case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW: {

                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.GONE);
                    break;
                }
                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE_BURGER: {

                    // Falls through to 7, which leaves the arrow INVISIBLE: the texts are laid
                    // out left of it, and a GONE arrow would leave the site name no width.
                    cellImage.setVisibility(View.GONE);
                    cellArrow.setVisibility(View.GONE);
                    cellBurger.setVisibility(View.VISIBLE);
                }


                // For TYPE_ITEM_WITH_NO_IMAGE_BURGER the net result after the fall-through is:
                // image GONE, arrow GONE then INVISIBLE, burger VISIBLE.
                case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER: {
                    cellArrow.setVisibility(View.INVISIBLE);
                    cellBurger.setVisibility(View.VISIBLE);

                    break;
                }


            }

            // collapsible
            cellArrow.setRotation(parItem._isExpandable && parItem._isExpanded ? 90 : 0);


            // Animation de la flèche puis notification du clic
            cellLayout.setOnClickListener(new View.OnClickListener() {

                /**
                 * Notification du clic à la vue
                 *
                 * @param pView Vue
                 */
                @Override
                public void onClick(View pView) {

                    // The arrow slides 120 px right over 300 ms with acceleration. When the slide
                    // ends, a reset to 0 is scheduled after 100 ms, and the listener is called
                    // right away, before the arrow snaps back.
                    cellArrow.animate()
                            .translationX(120).
                            setDuration(300).
                            setInterpolator(new AccelerateInterpolator()).
                            withEndAction(new Runnable() {
                                @Override
                                public void run() {

                                    cellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();

                                    // The item passed is the one captured when this cell was
                                    // bound.
                                    _clickListener.onItemSettingsSiteClick(parItem);
                                }
                            }).start();

                }

            });
        }
    }


    /**
     * ViewHolder de section.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Header text view, the only view that bindItem writes.
         */
        private TextView headerText;
        private ImageView cellImage;

        public SectionViewHolder(View itemView) {
            super(itemView);

            // Images
            cellImage = (ImageView) itemView.findViewById(R.id.settings_cell_left_image);
            // Textes
            headerText = (TextView) itemView.findViewById(R.id.settings_header_cell_text);
        }

        /**
         * Connexion de la cellule à la donnée
         *
         * @param parItem Donnée à afficher
         */
        public void bindItem(SettingItem parItem) {

            // A section shows only the item's text; its type, extra data and drawables are not
            // used.
            String text = parItem.getText();
            headerText.setText(text);
        }
    }
}
