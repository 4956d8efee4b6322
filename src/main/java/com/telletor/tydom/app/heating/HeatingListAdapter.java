/*
 * Builds one row view per HeatingItem for a list. getView inflates a fresh row on every call. It
 * sets the header, then sets the slider range and value according to the item's validity and type.
 * It then applies a fixed sequence of status checks, each of which can overwrite the detail text
 * set before it. Tapping a row slides its arrow out and back, then passes the item's id, endpoint
 * id and group flag to the listener. The item list is kept by reference, so getCount follows its
 * current size.
 */
package com.telletor.tydom.app.heating;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.widgets.HeatingListControlView;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.List;

/**
 * The custom adapter for heating ListView
 */
public class HeatingListAdapter extends BaseAdapter {

    /**
     * Interface for click listener definition
     */

    public interface OnHeatingItemClickListener {
        /**
         * The boxed Long arguments come from the item's long getters by autoboxing.
         */
        void onItemClick(Long itemId,Long endpointId,boolean isGroup);
    }

    /*
     * All fields of custom holder
     */
    public class Holder {
        /**
         * A Holder lives only for one getView call; it is not stored on the row view.
         */
        TextView heatingHeaderTv;
        TextView heatingDetailLeftPartTv;
        TextView heatingDetailRightPartTv;
        HeatingListControlView heatingListControlView;
        ImageView heatingDefaultIv;
    }
    /*
     * Heating Item List
     */
    List<HeatingItem> _heatingItemList = null;

    /*
     * Listener
     */
    private OnHeatingItemClickListener _clickListener = null;

    /*
     * Context
     */
    Context _context;

    /*
     * Default temperature
     */
    private float minValue = 10;
    /**
     * Together with minValue and maxValue, gives every row a first range of 9.5 to 30 before the
     * item's own range is applied.
     */
    private float scaleValue = 0.5f;
    private float maxValue = 30;

    /*
     * Default inflater
     */
    private LayoutInflater inflater = null;

    /**
     * Default constructor
     *
     * @param context The context of calling activity
     * @param items The list of item representing the room
     */
    public HeatingListAdapter(final Context context, final List<HeatingItem> items,
                              final OnHeatingItemClickListener listener) {

        this._context = context;
        this._heatingItemList = items;
        this._clickListener = listener;
        inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null, or this throws.
        return this._heatingItemList.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position itself, not the HeatingItem, and getItemId does the same, so ids
        // are not stable when the list changes.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Holder holder = new Holder();
        // convertView is ignored, so each call inflates and binds a whole new row.
        final View rowView = inflater.inflate(R.layout.heating_list_item, null);
        holder.heatingHeaderTv = (TextView) rowView.findViewById(R.id.header_heating_tv);
        holder.heatingDetailLeftPartTv = (TextView) rowView.findViewById(R.id.detail_left_part_heating_tv);
        holder.heatingDetailRightPartTv = (TextView) rowView.findViewById(R.id.detail_right_part_heating_tv);
        holder.heatingDefaultIv = (ImageView) rowView.findViewById(R.id.heating_default_iv);
        holder.heatingListControlView = (HeatingListControlView) rowView.findViewById(R.id.heating_list_control_view);
        holder.heatingListControlView.setBackgroundRessource(this._heatingItemList.get(position));
        holder.heatingListControlView.setFilterMode(this._heatingItemList.get(position).getFilterMode());
        // Fallback range of 10 - 0.5 = 9.5 to 30; most branches below replace it with the item's
        // range.
        holder.heatingListControlView.setMinMaxValue(this.minValue - this.scaleValue, this.maxValue);

        // Inflaying data into view
        final HeatingItem item = this._heatingItemList.get(position);
        holder.heatingHeaderTv.setText(item.getHeaderText());
       final double value = item.getValue();
         final String details = item.getDetailText();

         if (item.getValueIsValid() && !item.getValueIsUnknown()) {

                 // For the -1 marker the slider is centred, e.g. min 10 and max 30 give (30 - 10)
                 // / 2 + 10 = 20.
                 if (value == -1) {

                     holder.heatingListControlView.setMinMaxValue((float)item.getMinValue(),(float)item.getMaxValue());
                     final float half = (float)((item.getMaxValue() - item.getMinValue())/2 + item.getMinValue());
                     holder.heatingListControlView.setValue(half);
                     holder.heatingDetailLeftPartTv.setText(details);
                     holder.heatingDetailRightPartTv.setText("");
                 } else {
                     holder.heatingListControlView.setValue((float) value);
                     // getType must be non-null here, since a switch on a null enum throws
                     // NullPointerException.
                     switch (item.getType()) {
                         case setpoint:
                             final float minHeat = (float) item.getMinValue();
                             final float maxHeat = (float) item.getMaxValue();
                             final float scaleHeat = (float) item.getScaleValue();
                             // The lower bound sits one step below the minimum so that a STOP
                             // position fits under every real setpoint, e.g. 10 - 0.5 = 9.5.
                             holder.heatingListControlView.setMinMaxValue(minHeat - scaleHeat, maxHeat);
                             if (item.getThermicLevelState().equals(AppHvacEndpointUtils.HvacThermicLevelState.STOP)) {
                                 holder.heatingListControlView.setValue(minHeat - scaleHeat); // Dummy
                                 holder.heatingDetailLeftPartTv.setText(this._context.getString(R.string.HVAC_LEVEL_STOP));
                                 holder.heatingDetailRightPartTv.setText("");
                             } else {
                                 final double valueHeat = item.getValue();
                                 holder.heatingListControlView.setValue((float) valueHeat);
                                 final double postComma = item.getValue();
                                 // The cast truncates, e.g. 21.5 gives "21" for the left part.
                                 final int preComma = (int) postComma;
                                 holder.heatingDetailLeftPartTv.setText(String.valueOf(preComma));
                                 // Gives the tenths digit, e.g. 21.5: round(2150.0) = 2150, 2150 /
                                 // 10 = 215, 215 % 10 = 5; the value is rounded to hundredths
                                 // first, so 21.26 gives 2.
                                 holder.heatingDetailRightPartTv.setText(String.format(this._context.getString(R.string.HVAC_CONTROL_TEMPARATURE), (int) (Math.round(postComma * 100) / 10 % 10)));
                             }
                             break;
                         case level:
                             final float minLevel = (float) item.getMinValue();
                             final float maxLevel = (float) item.getMaxValue();
                             holder.heatingListControlView.setMinMaxValue(minLevel, maxLevel);
                             // The slider shows the level state's ordinal, so the item's min and
                             // max must be in ordinal units; a null state counts as NOT_USED.
                             holder.heatingListControlView.setValue(item.getThermicLevelState().ordinal());
                             holder.heatingDetailLeftPartTv.setText(details);
                             holder.heatingDetailRightPartTv.setText("");
                             break;
                         default:
                             // Reached for the group type, the only other constant; only an item
                             // with id -1 gets its own range and value.
                             if(item.getId()==-1)
                             {
                                 final float min = (float)item.getMinValue();
                                 final float max =  (float)item.getMaxValue();
                                 holder.heatingListControlView.setMinMaxValue(min, max);
                                 holder.heatingListControlView.setValue((float)item.getValue());
                             }
                             holder.heatingDetailLeftPartTv.setText(details);
                             holder.heatingDetailRightPartTv.setText("");
                             break;
                     }
                 }
         }else {
             // An invalid or unknown value puts the slider at 0.
             holder.heatingListControlView.setValue(0);
         }


        // The status checks run in a fixed order and each overwrites the detail text, so the last
        // true one wins: absence, anti-frost, open window, sensor default, waiting, unknown,
        // disconnected.
        if (item.getAbsence()) {
            holder.heatingDefaultIv.setVisibility(View.INVISIBLE);
            holder.heatingDetailLeftPartTv.setText(R.string.HVAC_INFO_ABSENCE);
            holder.heatingDetailRightPartTv.setText("");
        }
        if (item.getAntiFrost()) {
            holder.heatingDefaultIv.setVisibility(View.INVISIBLE);
            holder.heatingDetailLeftPartTv.setText(R.string.HVAC_INFO_ANTIFROST);
            holder.heatingDetailRightPartTv.setText("");
        }
        if (item.getIssueOpen()) {
            holder.heatingDefaultIv.setVisibility(View.INVISIBLE);
            holder.heatingDetailLeftPartTv.setText(R.string.HVAC_INFO_OPENNING);
            holder.heatingDetailRightPartTv.setText("");
        }
        //handling defaults
        if (item.getDefaults() != null && item.getDefaults().size() > 0) {
            holder.heatingDefaultIv.setVisibility(View.VISIBLE);
            final int picto = AppUtils.getAttrResource(this._context, R.attr.picto_defaut_accueil_generic);
            holder.heatingDefaultIv.setImageResource(picto);
            for (final String defaultItem : item.getDefaults()) {
                // The test does not use i: a match sets the sensor-defect text and the break
                // leaves this inner loop, while the outer loop goes on to the next default.
                for (int i = 0; i < TydomParser.HvacThermicDefault.values().length; i++) {
                    if (defaultItem.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_SHORTCUT_BLOCK._default)
                    || defaultItem.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_OPENCIRC_BLOCK._default)
                     || defaultItem.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_DEFECT_BLOCK._default)) {
                        holder.heatingDetailLeftPartTv.setText(R.string.HVAC_DEFAULT_SENSOR_DEFECT);
                        holder.heatingDetailRightPartTv.setText("");
                        break;
                    }
                }
            }
        }
        //handling errors
        if (!item.getValueIsValid()) {
            // Coming after the status texts, the lowercased waiting text overrides them whenever
            // the value is not valid.
            holder.heatingDetailLeftPartTv.setText(this._context.getString(R.string.HOME_TILE_WAITING_TEXT).toLowerCase());
            holder.heatingDetailRightPartTv.setText("");

        }
        if (item.getValueIsUnknown()) {
            holder.heatingDetailLeftPartTv.setText(this._context.getString(R.string.CONTROL_LIGHT_UNKNOWN).toLowerCase());
            holder.heatingDetailRightPartTv.setText("");
        }
        // The disconnected state needs strictly more errors than MAX_ERRORS_COUNT; a count equal
        // to it shows nothing.
        if (item.getErrors() > AppUtils.MAX_ERRORS_COUNT) {
            final int picto = AppUtils.getAttrResource(this._context, R.attr.picto_defaut_accueil_generic);
            holder.heatingDefaultIv.setVisibility(View.VISIBLE);
            holder.heatingDefaultIv.setImageResource(picto);
            holder.heatingDetailLeftPartTv.setText(R.string.EQUIPMENT_DISCONNECT);
            holder.heatingDetailRightPartTv.setText("");
        }

        // Handle Item click
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                // The arrow is looked up inside the tapped row, so only that row's arrow moves.
                final ImageView heatingArrowIv = (ImageView) view.findViewById(R.id.heating_arrow);
                // Slides the arrow 120 pixels to the right over 300 ms with acceleration, and runs
                // the end action after that.
                heatingArrowIv.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                    public void run() {
                        // The arrow snaps back after a 100 ms delay. The listener is then called
                        // with the entry found at this position in the list at that moment, so the
                        // listener must be non-null.
                        heatingArrowIv.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                        // Call listener
                        HeatingListAdapter.this._clickListener.onItemClick(HeatingListAdapter.this._heatingItemList.get(position).getId(),HeatingListAdapter.this._heatingItemList.get(position).getEndpointId(),HeatingListAdapter.this._heatingItemList.get(position).isGroup());
                    }
                }).start();

            }
        });
        // The new row is returned with its click handler already attached.
        return rowView;

    }

}
