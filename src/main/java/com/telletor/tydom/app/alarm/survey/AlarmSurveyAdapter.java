/*
 * Binds AlarmIRVideoItem objects to list rows that show a header title and an image, reusing
 * recycled rows through a Holder kept in the view's tag. Tapping a row slides its image to the
 * right and snaps it back. Only after that slide ends is the item handed to the
 * OnAlarmCoupOeilItemClickListener given at construction, so the click callback always waits for
 * the animation.
 */
package com.telletor.tydom.app.alarm.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;

import java.util.List;

public class AlarmSurveyAdapter extends BaseAdapter {

    Context _context;
    List<AlarmIRVideoItem> _alarmIvrItemList;
    private LayoutInflater inflater = null;
    /**
     * Called from the animation's end action, not from the tap itself; it must be non-null, or a
     * tap fails once the slide ends.
     */
    private OnAlarmCoupOeilItemClickListener _clickListener = null;

    public AlarmSurveyAdapter(Context mainActivity, List<AlarmIRVideoItem> alarmIvrItemList, OnAlarmCoupOeilItemClickListener clickListener) {
        _context = mainActivity;
        _alarmIvrItemList = alarmIvrItemList;
        _clickListener = clickListener;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() { return _alarmIvrItemList.size(); }
    @Override
    public Object getItem(int position) { return position; }
    @Override
    public long getItemId(int position) { return position; }
    public class Holder
    {
        TextView alarmHeaderTv;
        ImageView alarmIv;
        LinearLayout alarmLayout;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alarm_coup_oeil_list_item, null);
            holder = new Holder();
            holder.alarmLayout = (LinearLayout) convertView.findViewById(R.id.item_alarm_layout);
            holder.alarmHeaderTv = (TextView) convertView.findViewById(R.id.alarm_coup_oeil_header_tv);
            holder.alarmIv = (ImageView) convertView.findViewById(R.id.alarm_coup_oeil_iv);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final AlarmIRVideoItem alarmIVRItem = _alarmIvrItemList.get(position);
        updateTitleAlarmIVRItem(holder, alarmIVRItem);

        // Final copy so the anonymous listener can reach this row's image view.
        final Holder clickHolder = holder;

        // A new listener is set on every bind and replaces the previous item's listener, so a
        // recycled row always reports its current item.
        holder.alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the image 120 pixels right over 300 ms, speeding up as it goes.
                clickHolder.alarmIv.animate().translationX(120).setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Resets the image instantly after a 100 ms delay; the listener is called
                        // right after the reset is scheduled, without waiting for that delay.
                        clickHolder.alarmIv.animate().translationX(0).setDuration(0).setStartDelay(100).start();
                        _clickListener.onItemClick(alarmIVRItem);
                    }
                }).start();
            }
        });

        return convertView;
    }

    private void updateTitleAlarmIVRItem(Holder holder, AlarmIRVideoItem alarmIVR) {
        // Treats the header text as a string resource name; a result of 0 falls back to showing
        // the raw text.
        int header = AppUtils.getStringResourceIdByName(_context, alarmIVR.getHeaderText());
        if (header != 0) {
            // For a header resolving to "Zone", a number of 3 shows "Zone 3", while -1 shows just
            // "Zone".
            if (alarmIVR.getNumber() == -1) {
                holder.alarmHeaderTv.setText(_context.getString(header));

            } else {
                holder.alarmHeaderTv.setText(_context.getString(header) + " " + alarmIVR.getNumber());
            }
        } else {
            holder.alarmHeaderTv.setText(alarmIVR.getHeaderText());
        }
    }

    /**
     * Implemented by AlarmSurveyFragment, which sends a command for the tapped item.
     */
    public interface OnAlarmCoupOeilItemClickListener{
        void onItemClick(AlarmIRVideoItem alarmIRVideoItem);
    }
}
