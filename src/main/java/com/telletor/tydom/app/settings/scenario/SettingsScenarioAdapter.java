package com.telletor.tydom.app.settings.scenario;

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

public class SettingsScenarioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    private List<SettingItem> _dataset = null;
    private OnItemClickListener _clickListener = null;
    private Context _context;
    private boolean _modeExpert;
    private ObjectAnimator objectanimator;

    public SettingsScenarioAdapter(Context ctx, List<SettingItem> data, boolean modeExpert, OnItemClickListener ls){
        // The list is kept by reference, not copied. add() changes the caller's list, and changes
        // made to it elsewhere need a notify call to be shown.
        _dataset = data;
        _clickListener = ls;
        this._modeExpert = modeExpert;
        this._context = ctx;
    }

    /**
     * Méthode permettant d'ajouter un item à notre liste et de notifier le
     * Recycler View sur la position où l'on ajoute l'item à la liste.
     * @param position int
     * @param item SettingItem
     */
    public void add(int position, SettingItem item){
        // position must lie between 0 and the current size, or List.add throws. The insert happens
        // before the notify so the RecyclerView sees the new count.
        _dataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Fonction virtuelle autorisée par l'appel de cette classe parent.
     * Cette fonction notamment récupère dans un viewtype le type de XML à utiliser pour afficher les vues.
     * Retourne la référence vers la vue correspondante au viewType
     * @param parent ViewGroup
     * @param viewType int
     * @return RecyclerView.ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        // Only types 0, 2, 3, 6, 7, 9 and 11 produce a holder. Any other type returns null, which
        // RecyclerView cannot use, so every item must carry one of these codes.
        switch (viewType) {
            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                LayoutInflater inflaterS = LayoutInflater.from(parent.getContext());
                View v0 = inflaterS.inflate(R.layout.settings_header_cell, parent, false);
                result = new SettingsScenarioAdapter.SectionViewHolder(v0);
                break;
            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
                LayoutInflater inflaterP = LayoutInflater.from(parent.getContext());
                View vp = inflaterP.inflate(R.layout.settings_item_cell, parent, false);
                result = new SettingsScenarioAdapter.CellViewHolder(vp);

                break;
        }
        return result;
    }

    /**
     * Méthode remplissant le titre et l'image de l'item à afficher
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This uses the same type sets as onCreateViewHolder, so each cast matches the holder
        // built for that type.
        switch (holder.getItemViewType()) {

            case SettingItem.TYPE_SECTION_WITH_NO_IMAGE:
                SettingsScenarioAdapter.SectionViewHolder sh = (SettingsScenarioAdapter.SectionViewHolder) holder;
                sh.bindItem(_dataset.get(position));
                break;

            case SettingItem.TYPE_ITEM_WITH_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
            case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
            case SettingItem.TYPE_SUBITEM_WITH_NO_IMAGE:
            case SettingItem.TYPE_SUBITEM_WITH_IMAGE:
                SettingsScenarioAdapter.CellViewHolder bh = (SettingsScenarioAdapter.CellViewHolder) holder;
                bh.bindItem(_dataset.get(position), position);
                break;
        }
    }

    /**
     * return le nombre d'items dans la liste
     * @return int
     */
    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    /**
     * retourne le type de XML utilisé pour afficher les vues
     * @param position
     * @return int
     */
    @Override
    public int getItemViewType(int position) {
        return _dataset.get(position).getType();
    }

    /**
     * Titre pour les menus de configuration
     */
    public class SectionViewHolder extends  RecyclerView.ViewHolder {

        private ImageView cellImage;
        private TextView headerText;

        public SectionViewHolder(View v){
            super(v);
            cellImage = (ImageView) v.findViewById(R.id.settings_cell_left_image);
            headerText = (TextView) v.findViewById(R.id.settings_header_cell_text);

        }

        public void bindItem(SettingItem parItem){
            String text = parItem.getText();
            headerText.setText(text);
        }
    }

    /**
     * Contient la configuration d'un item pour les menus de configuration
     */
    public class CellViewHolder extends  RecyclerView.ViewHolder {
        private TextView cellText;
        private TextView cellExtra;
        private ImageView cellArrow;
        private ImageView cellBurger;
        private ImageView cellImage;
        private View cellLayout;

        public CellViewHolder(View v) {
            super(v);
            this.cellLayout = v;
            cellImage = (ImageView) v.findViewById(R.id.settings_cell_left_image);
            cellText = (TextView) v.findViewById(R.id.settings_cell_text);
            cellArrow = (ImageView) v.findViewById(R.id.settings_cell_arrow);
            cellBurger = (ImageView) v.findViewById(R.id.settings_cell_burger);
            cellExtra = (TextView) v.findViewById(R.id.settings_cell_extra_text);

        }

        public void bindItem(final SettingItem parItem, int position) {
            // These pictos are picked by matching the displayed text against localized strings. A
            // picto from _drawables below replaces any of them.
            if (parItem.getText().equals(_context.getString(R.string.SETTINGS_NAME))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_nommer)));

            }
            if (parItem.getText().equals(_context.getString(R.string.SETTINGS_SCENARIOS_SELECT_EQUIPMENTS))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_equipements)));
            }

            if (parItem.getText().equals(_context.getString(R.string.SETTINGS_SCENARIOS_SET_ACTIONS))) {
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, R.attr.picto_option_avancee)));
            }

            final String text = parItem.getText();
            final String extra = (String) parItem.getExtraData();

            cellText.setText(text);
            cellText.setSelected(true);
            // Extra text is shown as stored, without the per-type formatting of the action list.
            // With null, the view's text is cleared.
            if (extra!=null) {
                cellExtra.setText(extra);
                cellExtra.setSelected(true);
            } else {
                cellExtra.setText("");
            }

            /* Récupération du picto adéquat */
            if (parItem._drawables!=null && !parItem._drawables.isEmpty()) {
                // Scenario pictos are chosen from _drawables alone, without a usage key, and the
                // result is used directly as an attribute id.
                int resId = PictosUtils.getScenarioWhitePictoId(_context, parItem._drawables);
                cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, resId)));
            }

            /* Visibilite des icones suivant le menu */
            switch (parItem.getType()) {

                case SettingItem.TYPE_ITEM_WITH_IMAGE:
                    this.cellArrow.setVisibility(View.VISIBLE);
                    this.cellBurger.setVisibility(View.GONE);
                    break;


                case SettingItem.TYPE_ITEM_WITH_IMAGE_NO_ARROW:
                    this.cellArrow.setVisibility(View.INVISIBLE);
                    this.cellBurger.setVisibility(View.GONE);
                    break;

                case SettingItem.TYPE_ITEM_WITH_NO_IMAGE:
                    this.cellImage.setVisibility(View.INVISIBLE);
                    this.cellBurger.setVisibility(View.GONE);
                    break;

                case SettingItem.TYPE_ITEM_WITH_IMAGE_BURGER:
                    this.cellArrow.setVisibility(View.INVISIBLE);
                    this.cellBurger.setVisibility(View.VISIBLE);
                    break;

                default:

                    break;
            }

            //Initialisation de la flèche ouverte si l'item est expandable et ouvert
            if (parItem._isExpandable && parItem._isExpanded) {
                this.cellArrow.setRotation(90);
            } else {
                this.cellArrow.setRotation(0);
            }

            //L'action de cliquer fait aussi l'animation de la flèche
            this.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow slides 120 px right over 300 ms, speeding up. The listener waits
                    // for the slide to end, about 300 ms after the tap.
                    cellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            cellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                            // The listener is called as soon as the 100 ms delayed snap-back
                            // starts. _clickListener must be non-null when a row is tapped.
                            _clickListener.onItemSettingsScenarioClick(parItem);
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Definition de l'interface appelé par les fonctions du listener
     *
     */
    public interface OnItemClickListener {
        void onItemSettingsScenarioClick(SettingItem setting);
    }
}
