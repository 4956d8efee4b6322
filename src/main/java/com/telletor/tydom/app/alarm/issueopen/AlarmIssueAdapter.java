/*
 * Binds a list of AlarmIssueItem objects to list rows, one row per item, each showing a date, a
 * name and a zone. getView reuses recycled rows through a Holder kept in the view's tag, so
 * findViewById runs only when a row is first inflated. The list is held by reference, so a caller
 * that adds to it must call notifyDataSetChanged before the new rows appear.
 */
package com.telletor.tydom.app.alarm.issueopen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.List;

public class AlarmIssueAdapter extends BaseAdapter{
    Context _context;
    /**
     * List shared with the caller; getCount and getView read it directly, so its size and order
     * decide the rows.
     */
    List<AlarmIssueItem> _alarmIssueItemList;
    /**
     * Inflater of the context this instance was constructed with.
     */
    private LayoutInflater inflater = null;
    public AlarmIssueAdapter(Context mainActivity, List<AlarmIssueItem> alarmIssueItemList) {
        _context = mainActivity;
        _alarmIssueItemList = alarmIssueItemList;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() { return _alarmIssueItemList.size(); }
    /**
     * Returns the position itself as both item and id; callers get the row index, not the
     * AlarmIssueItem.
     */
    @Override
    public Object getItem(int position) { return position; }
    @Override
    public long getItemId(int position) { return position; }
    /**
     * Caches a row's child views so a recycled row skips the lookups; it is attached to the row
     * with setTag.
     */
    public class Holder
    {
        TextView alarmDateHourTv;
        TextView alarmNameTv;
        TextView alarmZoneTv;
        LinearLayout alarmLayout;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alarm_issue_list_item, null);
            holder = new Holder();
            holder.alarmLayout = (LinearLayout) convertView.findViewById(R.id.item_alarm_layout);
            holder.alarmDateHourTv = (TextView) convertView.findViewById(R.id.alarm_issue_date_hour_tv);
            holder.alarmNameTv = (TextView) convertView.findViewById(R.id.alarm_issue_name_tv);
            holder.alarmZoneTv = (TextView) convertView.findViewById(R.id.alarm_issue_zone_tv);

            convertView.setTag(holder);
        } else {
            // A recycled row always carries a Holder, because every newly inflated row gets one
            // before it is returned.
            holder = (Holder) convertView.getTag();
        }
        updateTitleAlarmIVRItem(holder, _alarmIssueItemList.get(position));

        return convertView;
    }

    /**
     * Copies the item's strings onto the row; the fragment turns a null name or zone into an empty
     * string before building the item.
     */
    private void updateTitleAlarmIVRItem(Holder holder, AlarmIssueItem alarmIssueItem) {
        holder.alarmDateHourTv.setText(alarmIssueItem.getDate());
        holder.alarmNameTv.setText(alarmIssueItem.getName());
        holder.alarmZoneTv.setText(alarmIssueItem.getZone());
    }
}
