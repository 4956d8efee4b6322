/*
 * Turns a list of unacked-event items into list rows, each showing a title, date, name and zone.
 * getView inflates a row only when the ListView has none to recycle and keeps its looked-up views
 * in a Holder stored as the row's tag. Recycled rows reuse that Holder, and
 * updateTitleAlarmDefaultsPendingItem refills every field from the item at the requested position.
 */
package com.telletor.tydom.app.alarm.defaults.unackedevent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.List;

public class AlarmUnackedEventsAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  /**
   * Kept by reference, not copied, so items the owner appends appear once it calls
   * notifyDataSetChanged.
   */
  List<AlarmUnackedEventsItem> _alarmUnackedEventsItemList;
  Context _context;

  public AlarmUnackedEventsAdapter(Context context, List<AlarmUnackedEventsItem> alarmItem) {

    _context = context;
    _alarmUnackedEventsItemList = alarmItem;

    inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return _alarmUnackedEventsItemList.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the boxed position, not the item, so a caller wanting the item must index the list
    // itself.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;

    // Only a brand-new row pays for inflation and the view lookups; the tag set below is what lets
    // the else branch recover the Holder from a recycled row.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.alarm_unacked_events_list_item, null);

      holder = new Holder();

      holder.alarmLayout = (LinearLayout) convertView.findViewById(R.id.item_alarm_layout);
      holder.alarmTitleTv = (TextView) convertView.findViewById(R.id.alarm_unacked_events_title_tv);
      holder.alarmDateTv = (TextView) convertView.findViewById(R.id.alarm_unacked_events_date_hour_tv);
      holder.alarmNameTv = (TextView) convertView.findViewById(R.id.alarm_unacked_events_name_tv);
      holder.alarmZoneTv = (TextView) convertView.findViewById(R.id.alarm_unacked_events_zone_tv);

      convertView.setTag(holder);
    }
    else {
      holder = (Holder) convertView.getTag();
    }

    // The position must be below getCount, which is the list's current size.
    AlarmUnackedEventsItem alarmUnackedEventsItem = _alarmUnackedEventsItemList.get(position);

    updateTitleAlarmDefaultsPendingItem(holder, alarmUnackedEventsItem);

    return convertView;
  }

  /**
   * Sets all four texts on every call, because a recycled row still shows the previous item's
   * values.
   */
  private void updateTitleAlarmDefaultsPendingItem(Holder holder, AlarmUnackedEventsItem pendingItem) {

    holder.alarmTitleTv.setText(pendingItem.getTitle());
    holder.alarmDateTv.setText(pendingItem.getDate());
    holder.alarmNameTv.setText(pendingItem.getName());
    holder.alarmZoneTv.setText(pendingItem.getZone());
  }

  public class Holder {
    TextView alarmTitleTv, alarmDateTv, alarmNameTv, alarmZoneTv;
    LinearLayout alarmLayout;

  }

}
