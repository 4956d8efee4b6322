/*
 * Builds one row per door item, with the item's header text, a localized door-state text and a
 * pictogram chosen from the item's image and door position. Rows whose error count is above
 * AppUtils.MAX_ERRORS_COUNT get a disconnect marker and text instead of the state text. Tapping a
 * row slides its arrow and, once the slide ends, passes the item id to the click listener. The
 * list is kept by reference, so a caller that updates items in place and then calls
 * notifyDataSetChanged gets refreshed rows.
 */
package com.telletor.tydom.app.belmdoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils.DoorPosition;

import java.util.List;

/*
 * Adapter for the Belm Door(List)
 */
@SuppressWarnings("all")
class BelmDoorListAdapter extends BaseAdapter{

    private Context _context;
    /**
     * Assigned directly from the constructor argument, so the list fragment's later in-place
     * updates are what the next getView reads.
     */
    private List<BelmDoorItem> _belmDoorItemList;
    private LayoutInflater inflater=null;
    private OnDetectItemClickListener _clickListener = null;

    BelmDoorListAdapter(Context context, List<BelmDoorItem> belmDoorItems, OnDetectItemClickListener onDetectItemClickListener) {
        _context = context;
        _belmDoorItemList = belmDoorItems;
        _clickListener = onDetectItemClickListener;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _belmDoorItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the BelmDoorItem. Code that needs the item reads the list
        // at that index, as getView does.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        // Every call inflates a new row, so each row starts from the layout's defaults and no
        // earlier text or visibility has to be reset.
        rowView = inflater.inflate(R.layout.detect_list_item, null);
        holder.detectHeaderTv = (TextView) rowView.findViewById(R.id.header_detect_tv);
        holder.detectDetailTv = (TextView) rowView.findViewById(R.id.detail_detect_tv);
        holder.detectDefaultIv = (ImageView) rowView.findViewById(R.id.detect_default_iv);
        holder.detectIv = (ImageView) rowView.findViewById(R.id.detect_iv);

        final BelmDoorItem belmDoorItem = _belmDoorItemList.get(position);
        holder.detectHeaderTv.setText(belmDoorItem.getHeaderText());
        // Runs before the error check, so when the error count is too high the disconnect text
        // below overwrites the door-state text; the picto set here stays.
        updateDoorScreenData(holder, belmDoorItem);

        /* Error */
        if(belmDoorItem.getErrors() > AppUtils.MAX_ERRORS_COUNT){
            holder.detectDefaultIv.setVisibility(View.VISIBLE);
            holder.detectDefaultIv.setImageResource(AppUtils.getAttrResource(_context, R.attr.picto_defaut_accueil_generic));
            holder.detectDetailTv.setText(_context.getString(R.string.EQUIPMENT_DISCONNECT));
        }

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final ImageView detectArrowIv = (ImageView) view.findViewById(R.id.detect_arrow);
                detectArrowIv.animate()
                        .translationX(120)
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                detectArrowIv.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                                // Runs in the animation's end action, so the listener gets the id
                                // only after the 300 ms slide. The arrow's reset is queued just
                                // before it, with a 100 ms delay and no duration.
                                _clickListener.onItemClick(belmDoorItem.getId());
                            }
                        }).start();
            }
        });
        return rowView;
    }

    private void updateDoorScreenData(Holder holder, BelmDoorItem item){

        /* Position */
        DoorPosition position = item.getDoorPosition();
        // equals is called on the constant, so a null position falls through to the unknown text
        // instead of throwing. The same null maps to DoorPosition.UNKNOWN for the picto below.
        if(DoorPosition.OPEN.equals(position)){
            holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROL_OPEN));
        }
        else if(DoorPosition.CLOSE.equals(position)){
            holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROLCLOSE));
        }
        else if(DoorPosition.LOCK.equals(position)){
            holder.detectDetailTv.setText(_context.getString(R.string.DETECT_DOOR_CONTROLLOCK));
        }
        else{
            holder.detectDetailTv.setText(_context.getString(R.string.SHUTTER_CONTROL_UNKNOWN));
        }

        /* Picto */
        holder.detectIv.setImageResource((PictosUtils.getListPictoIdFromAbsoluteValue(_context,
                AppUsage.belmDoor.name(), item.getImage(), (position != null ? position : DoorPosition.UNKNOWN).getValue())));

    }

    /**
     * Local bundle of the row's views, used only within one getView call and never stored on the
     * row.
     */
    private class Holder {

        TextView detectDetailTv;
        TextView detectHeaderTv;
        ImageView detectIv;
        ImageView detectDefaultIv;
    }

    /**
     * The list fragment implements this to open the control screen for the given id.
     */
    interface OnDetectItemClickListener {
        void onItemClick(Long itemId);
    }
}
