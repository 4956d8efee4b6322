/*
 * Builds the list rows for the alarm history details screen from a list of history items, each
 * showing a title, date, name and zone. A row is inflated only when the ListView passes none to
 * recycle, and its looked-up views are kept in a Holder stored as its tag. Recycled rows get their
 * Holder back from the tag, and updateTitleAlarmHistoricItem overwrites all four texts with the
 * item at the requested position.
 */
package com.telletor.tydom.app.alarm.historic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.List;

public class AlarmHistoricDetailsAdapter extends BaseAdapter {

  private LayoutInflater inflater;
  /**
   * Held by reference, so entries the fragment appends show up after notifyDataSetChanged.
   */
  List<AlarmHistoricDetailsItem> _alarmHistoricItemList;
  Context _context;

  public AlarmHistoricDetailsAdapter(Context context, List<AlarmHistoricDetailsItem> alarmItem) {

    _context = context;
    _alarmHistoricItemList = alarmItem;

    inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return _alarmHistoricItemList.size();
  }

  @Override
  public Object getItem(int position) {
    // The boxed position is returned rather than the item; callers needing the entry must read the
    // list.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;

    // Inflation and the view lookups happen only for new rows; setTag below and getTag in the else
    // branch must stay paired.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.alarm_historic_list_item, null);

      holder = new Holder();

      holder.alarmLayout = (LinearLayout) convertView.findViewById(R.id.item_alarm_layout);
      holder.alarmTitleTv = (TextView) convertView.findViewById(R.id.alarm_historic_title_tv);
      holder.alarmDateTv = (TextView) convertView.findViewById(R.id.alarm_historic_date_hour_tv);
      holder.alarmNameTv = (TextView) convertView.findViewById(R.id.alarm_historic_name_tv);
      holder.alarmZoneTv = (TextView) convertView.findViewById(R.id.alarm_historic_zone_tv);

      convertView.setTag(holder);
    }
    else {
      holder = (Holder) convertView.getTag();
    }

    // getCount bounds the positions the ListView asks for, so this index stays within the list.
    AlarmHistoricDetailsItem alarmHistoricDetailsItem = _alarmHistoricItemList.get(position);

    updateTitleAlarmHistoricItem(holder, alarmHistoricDetailsItem);

    return convertView;
  }

  /**
   * Every text is set on each call because a reused row still holds the last item's values.
   */
  private void updateTitleAlarmHistoricItem(Holder holder, AlarmHistoricDetailsItem pendingItem) {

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
