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
import com.telletor.tydom.app.ValueFormatter;
import com.telletor.tydom.app.settings.SettingItem;

import java.util.List;

/**
 * Permet de fournir les vues pour remplir la liste donnée en entier
 */
public class SettingsScenarioActionAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final static double MIN_VALUE = 10;
    private List<SettingItem> _dataset = null;
    private OnItemClickListener _clickListener = null;
    private Context _context;
    private boolean _modeExpert;
    private ObjectAnimator objectanimator;


    public SettingsScenarioActionAdapter ( Context ctx, List<SettingItem> data, boolean modeExpert, OnItemClickListener ls){
        // The list is kept by reference, not copied. add() changes the caller's list, and changes
        // made to it elsewhere are only shown after a notify call.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Le type 0 correspond à un en-tête, tous les autres à une cellule
        if (viewType != SettingItem.TYPE_SECTION_WITH_NO_IMAGE) {
            // Every non-zero type, including the action codes 101 to 111 formatted in bindItem,
            // uses the cell layout. Only type 0 gets the header layout.
            LayoutInflater inflaterP = LayoutInflater.from(parent.getContext());
            View vp = inflaterP.inflate(R.layout.settings_item_cell, parent, false);
            return new SettingsScenarioActionAdapter.CellViewHolder(vp);
        }
        LayoutInflater inflaterS = LayoutInflater.from(parent.getContext());
        View v0 = inflaterS.inflate(R.layout.settings_header_cell, parent, false);
        return new SettingsScenarioActionAdapter.SectionViewHolder(v0);
    }

    /**
     * Méthode remplissant le titre et l'image de l'item à afficher
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != SettingItem.TYPE_SECTION_WITH_NO_IMAGE) {
            SettingsScenarioActionAdapter.CellViewHolder bh = (SettingsScenarioActionAdapter.CellViewHolder) holder;
            // This cast holds because onCreateViewHolder built a CellViewHolder for every non-zero
            // type.
            bh.bindItem(_dataset.get(position), position);
        } else {
            SettingsScenarioActionAdapter.SectionViewHolder bh = (SettingsScenarioActionAdapter.SectionViewHolder) holder;
            bh.bindItem(_dataset.get(position));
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
        // The item's own type is also the view type, so the header/cell split and the formatting
        // switch in bindItem read the same code.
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
            cellExtra= (TextView) v.findViewById(R.id.settings_cell_extra_text);
        }

        public void bindItem(final SettingItem parItem, int position) {
            // Cleared first, so a recycled cell keeps no picto when none is found below.
            cellImage.setImageDrawable(null);
            // These pictos are picked by matching the displayed text against localized strings. A
            // picto found from _drawables further down replaces any of them.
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
            cellText.setText(text);
            cellText.setSelected(true);

            // Extra data must be a String or null. Any other type throws ClassCastException here.
            final String extra = (String) parItem.getExtraData();
            if (extra != null) {
                double extraAsDouble;
                String extraToString = extra;
                try {
                    // Non-numeric text becomes -1. For type 101, any negative value, parsed or
                    // not, selects the level label. "21.5" gives a temperature, while "-3" or a
                    // word goes to getHvacLevelTextByLevelState.
                    extraAsDouble =  Double.parseDouble(extra);
                } catch ( NumberFormatException ignored ) {
                    extraAsDouble = -1;
                }

                /* Mise en forme de la valeur suivant le type d'équipement */
                switch (parItem.getType()) {
                    case SettingItem.TYPE_ITEM_HVAC_SETPOINT_WITH_IMAGE:
                        if (extraAsDouble >= 0) {
                            extraToString = ValueFormatter.getTemperatureText(extraAsDouble, _context);
                            break;
                        }
                        extraToString = ValueFormatter.getHvacLevelTextByLevelState(extra, _context);
                        break;
                    case SettingItem.TYPE_ITEM_HVAC_THERMICLEVEL_WITH_IMAGE:
                        extraToString = ValueFormatter.getHvacLevelTextByLevelState(extra, _context);
                        break;
                    case SettingItem.TYPE_ITEM_SHUTTER_WITH_IMAGE:
                        // Types 103, 104/110, 106 and 108 always use the parsed number, so a
                        // non-numeric extra reaches the formatter as -1.
                        extraToString = ValueFormatter.getPositionPercentShutter(extraAsDouble, _context);
                        break;
                    case SettingItem.TYPE_ITEM_LIGHT_SETPOINT_WITH_IMAGE:
                    case SettingItem.TYPE_ITEM_OTHERS_SETPOINT_WITH_IMAGE:
                        extraToString = ValueFormatter.getBrightnessPercentLight(extraAsDouble, _context);
                        break;
                    case SettingItem.TYPE_ITEM_LIGHT_TOGGLE_WITH_IMAGE:
                    case SettingItem.TYPE_ITEM_OTHERS_TOGGLE_WITH_IMAGE:
                        // The stored value is ignored for these types, and a fixed toggle label is
                        // shown instead.
                        extraToString = _context.getString(R.string.LIGHT_TOGGLE);
                        break;
                    case SettingItem.TYPE_ITEM_GARAGE_DOOR_SETPOINT_WITH_IMAGE:
                        extraToString = ValueFormatter.getPositionClosedGarageDoor(extraAsDouble, _context);
                        break;
                    case SettingItem.TYPE_ITEM_GARAGE_DOOR_TOGGLE_WITH_IMAGE:
                        extraToString = "";
                        break;
                    case SettingItem.TYPE_ITEM_GATE_SETPOINT_WITH_IMAGE:
                        extraToString = ValueFormatter.getPositionClosedGate(extraAsDouble, _context);
                        break;
                    case SettingItem.TYPE_ITEM_GATE_TOGGLE_WITH_IMAGE:
                        extraToString = "";
                        break;
                    // Unknown types show the extra text as stored.
                    default:
                        break;
                }
                // This is only reached when extra is non-null. With null, the extra view is
                // cleared below.
                cellExtra.setText(extraToString);
                cellExtra.setSelected(true);
                cellExtra.setTextColor(ContextCompat.getColor(_context , AppUtils.getAttrResource(_context, R.attr.text_extra_color)));
            } else {
                cellExtra.setText("");
            }

            /* Récupération du picto adéquat */
            if (parItem._drawables!=null && !parItem._drawables.isEmpty()) {
                int resId = PictosUtils.getListFrontPictoId(_context, parItem._sUsage, parItem._drawables);
                // -1 means no matching picto, and the image set above (or none) is kept.
                if ( resId != -1 ) {
                    cellImage.setImageDrawable(ContextCompat.getDrawable(_context, AppUtils.getAttrResource(_context, resId)));
                }
            }

            //Initialisation de la flèche ouverte si l'item est expandable et ouvert
            if (parItem._isExpandable && parItem._isExpanded) {
                this.cellArrow.setRotation(90);
            } else {
                this.cellArrow.setRotation(0);
            }

            // The burger icon is never shown in this adapter.
            this.cellBurger.setVisibility(View.GONE);
            // Types 105, 111, 107 and 109 get no click handler here. INVISIBLE rather than GONE
            // keeps the arrow's space in the row.
            if (parItem.getType() != SettingItem.TYPE_ITEM_LIGHT_TOGGLE_WITH_IMAGE && parItem.getType() != SettingItem.TYPE_ITEM_OTHERS_TOGGLE_WITH_IMAGE
                    && parItem.getType() != SettingItem.TYPE_ITEM_GARAGE_DOOR_TOGGLE_WITH_IMAGE && parItem.getType() != SettingItem.TYPE_ITEM_GATE_TOGGLE_WITH_IMAGE) {
                this.cellArrow.setVisibility(View.VISIBLE);
                //L'action de cliquer fait aussi l'animation de la flèche
                this.cellLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow slides 120 px right over 300 ms, speeding up. The listener
                        // fires only when the slide ends, so the callback comes about 300 ms after
                        // the tap.
                        cellArrow.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The arrow snaps back after a 100 ms delay. The listener is
                                // called as soon as this starts, not after it runs, and
                                // _clickListener must be non-null by then.
                                cellArrow.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                                _clickListener.onItemSettingsScenarioClick(parItem);
                            }
                        }).start();
                    }
                });
            } else {
                this.cellArrow.setVisibility(View.INVISIBLE);
            }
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
