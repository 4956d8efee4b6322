/*
 * Binds a list of AlarmItemCell rows, each showing its header text and an arrow image. Tapping a
 * row slides the arrow right, snaps it back and hands the cell to the listener given to the
 * constructor. The callback fires only when the slide has finished.
 */
package com.telletor.tydom.app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.List;

public class AlarmItemCellAdapter extends BaseAdapter {

    Context _context;
    List<AlarmItemCell> _alarmCellItemList;

    private OnAlarmCellItemClickListener _clickListener = null;

    /**
     * Obtained by the constructor from the given context.
     */
    private LayoutInflater inflater = null;

    public AlarmItemCellAdapter(Context context, List<AlarmItemCell> AlarmCellItems, OnAlarmCellItemClickListener clickListener) {
        _context = context;
        _alarmCellItemList = AlarmCellItems;
        _clickListener = clickListener;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _alarmCellItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the cell; callers read the list for the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AlarmItemCellAdapter.Holder holder;

        View view;

        // Child views are looked up only when a new row is inflated; recycled rows reuse the
        // Holder stored in their tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.alarm_item_cell, null);
            holder = new AlarmItemCellAdapter.Holder();

            holder.alarmLayout = (LinearLayout) view.findViewById(R.id.alarm_item_cell);
            holder.alarmHeaderTv = (TextView) view.findViewById(R.id.alarm_item_cell_text);
            holder.alarmIv = (ImageView) view.findViewById(R.id.alarm_item_cell_arrow);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AlarmItemCellAdapter.Holder) convertView.getTag();

        }

        final AlarmItemCell alarmCellItem = _alarmCellItemList.get(position);

        holder.alarmHeaderTv.setText(alarmCellItem.getHeaderText());

        final AlarmItemCellAdapter.Holder h = holder;

        // Set on the inner layout rather than the row view, and replaced on each bind so a
        // recycled row reports its current cell.
        holder.alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // translationX is in pixels: the arrow moves 120 px over 300 ms, speeding up as it
                // goes.
                h.alarmIv.animate()
                .translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable(){

                    @Override
                    public void run() {
                        // The return jump has no duration but waits 100 ms, while the listener
                        // call below runs at once, so the callback sees the arrow still displaced.
                        h.alarmIv.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                        _clickListener.onItemClick(alarmCellItem);
                    }
                }).start();
            }
        });

        return view;
    }

    public interface OnAlarmCellItemClickListener {
        void onItemClick(AlarmItemCell AlarmCellItem);
    }

    /**
     * Caches the row's child views between binds of a recycled view.
     */
    public class Holder {
        LinearLayout alarmLayout;
        TextView alarmHeaderTv;
        ImageView alarmIv;
    }
}
