/*
 * Binds inactive-product entries to ListView rows using the same alarm_issue_list_item layout as
 * the pending-defaults list. The list is held by reference, so entries the owner appends show
 * after notifyDataSetChanged. getView inflates a row only when no recycled view is given, stores
 * its views in a Holder set as the view tag, and fills the name and zone through
 * updateTitleAlarmInactiveProductsItem.
 */
package com.telletor.tydom.app.alarm.defaults.inactiveproducts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.List;

public class AlarmInactiveProductsAdapter extends BaseAdapter {
    Context _context;
    List<AlarmInactiveProductsItem> _alarmInactiveProductsItemList;
    /**
     * Obtained once from the context in the constructor and reused for every inflated row.
     */
    private LayoutInflater inflater = null;

    public AlarmInactiveProductsAdapter(Context context, List<AlarmInactiveProductsItem> alarmInactiveProductsItemList) {
        _context = context;
        _alarmInactiveProductsItemList = alarmInactiveProductsItemList;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return _alarmInactiveProductsItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, like getItemId, rather than the list element.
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
			holder.alarmDateHourTv = (TextView) view
					.findViewById(R.id.alarm_issue_date_hour_tv);
			holder.alarmNameTv = (TextView) view
					.findViewById(R.id.alarm_issue_name_tv);
			holder.alarmZoneTv = (TextView) view
					.findViewById(R.id.alarm_issue_zone_tv);
			
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		// Runs for new and recycled rows alike, so the name and zone text match the item at pos.
		updateTitleAlarmInactiveProductsItem(holder, _alarmInactiveProductsItemList.get(pos));

        return view;
    }

    /**
     * Only the name and zone views receive text from the item.
     */
    private void updateTitleAlarmInactiveProductsItem(Holder holder, AlarmInactiveProductsItem alarmInactiveProductsItem) {
		holder.alarmNameTv.setText(alarmInactiveProductsItem.getName());
		holder.alarmZoneTv.setText(alarmInactiveProductsItem.getNumberZone());
    }

    public class Holder{
        LinearLayout alarmLayout;
		TextView alarmDateHourTv;
		TextView alarmNameTv;
		TextView alarmZoneTv;
    }

}
