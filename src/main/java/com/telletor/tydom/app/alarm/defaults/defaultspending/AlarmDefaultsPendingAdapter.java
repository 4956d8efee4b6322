/*
 * Binds a list of pending-default entries to ListView rows built from the alarm_issue_list_item
 * layout, one row per list element. The list is stored by reference, not copied, so elements the
 * owner adds appear once the owner calls notifyDataSetChanged. getView inflates a row only when no
 * recycled view is given, caches the row's views in a Holder set as the view tag, and then fills
 * the text through updateTitleAlarmDefaultsPendingItem.
 */
package com.telletor.tydom.app.alarm.defaults.defaultspending;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.List;

public class AlarmDefaultsPendingAdapter extends BaseAdapter {
    Context _context;
    List<AlarmDefaultsPendingItem> _alarmDefaultsPendingItemList;
    /**
     * Fetched once from the context in the constructor and reused for every new row.
     */
    private LayoutInflater inflater = null;

    public AlarmDefaultsPendingAdapter(Context context, List<AlarmDefaultsPendingItem> alarmDefaultsPendingItemList) {
        _context = context;
        _alarmDefaultsPendingItemList = alarmDefaultsPendingItemList;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return _alarmDefaultsPendingItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, the same value as getItemId, not the list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, android.view.ViewGroup viewGroup) {
    	Holder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.alarm_issue_list_item, null);

			holder = new Holder();
			holder.alarmLayout = (LinearLayout) view
					.findViewById(R.id.item_alarm_layout);
            holder.alarmDefaultNameTv = (TextView) view
                    .findViewById(R.id.alarm_issue_date_hour_tv);
			holder.alarmNameTv = (TextView) view
					.findViewById(R.id.alarm_issue_name_tv);
			holder.alarmZoneTv = (TextView) view
					.findViewById(R.id.alarm_issue_zone_tv);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// Runs for both new and recycled rows, so all three bound text views are overwritten with
		// the data of the item at pos.
		updateTitleAlarmDefaultsPendingItem(holder, _alarmDefaultsPendingItemList.get(pos));

        return view;
    }

    private void updateTitleAlarmDefaultsPendingItem(Holder holder, AlarmDefaultsPendingItem alarmDefaultsPendingItem) {
        holder.alarmDefaultNameTv.setText(alarmDefaultsPendingItem.getDefaultName());
		holder.alarmNameTv.setText(alarmDefaultsPendingItem.getName());
		holder.alarmZoneTv.setText(alarmDefaultsPendingItem.getNumberZone());
    }

    public class Holder{
        LinearLayout alarmLayout;
        TextView alarmDefaultNameTv;
		TextView alarmNameTv;
		TextView alarmZoneTv;
    }

}
