/*
 * Binds AlarmAutoprotectionItem objects to rows of the alarm_issue_list_item layout for a
 * ListView. It keeps the list it is given and reads it on every call, so the owner can append
 * items and call notifyDataSetChanged. getView reuses recycled rows through a Holder stored as the
 * view's tag, then fills in the default name, the name and a zone label.
 */
package com.telletor.tydom.app.alarm.defaults.autoprotection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.List;

public class AlarmAutoprotectionAdapter extends BaseAdapter
{
    /**
     * Needed only to load the zone label string when a row is bound.
     */
    Context _context;
    /**
     * Inflater of the context this instance was constructed with.
     */
    private LayoutInflater inflater = null;
    /**
     * Kept by reference, so the count and rows always reflect the caller's current list.
     */
    List<AlarmAutoprotectionItem> _alarmAutoprotectionItemList;

    public AlarmAutoprotectionAdapter(Context context, List<AlarmAutoprotectionItem> alarmAutoprotectionItemList)
    {
        _context = context;
        _alarmAutoprotectionItemList = alarmAutoprotectionItemList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return _alarmAutoprotectionItemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the item; callers that need the item must index
        // the list.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;

        // A new row is inflated and its child views are looked up once, then cached in the tag for
        // later reuse.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.alarm_issue_list_item, null);
            holder = new Holder();


            holder.alarmLayout = (LinearLayout) convertView.findViewById(R.id.item_alarm_layout);
            holder.alarmDefaultNameTv = (TextView) convertView.findViewById(R.id.alarm_issue_date_hour_tv);
            holder.alarmNameTv = (TextView) convertView.findViewById(R.id.alarm_issue_name_tv);
            holder.alarmZoneTv = (TextView) convertView.findViewById(R.id.alarm_issue_zone_tv);

            convertView.setTag(holder);
        } else
        {
            holder = (Holder) convertView.getTag();
        }

        updateTitleAlarmDefaultsPendingItem(holder, _alarmAutoprotectionItemList.get(position));



        return convertView;
    }

    private void updateTitleAlarmDefaultsPendingItem(Holder holder, AlarmAutoprotectionItem alarmAutoprotectionItem)
    {
        holder.alarmDefaultNameTv.setText(alarmAutoprotectionItem.getDefaultName());

        holder.alarmNameTv.setText(alarmAutoprotectionItem.getName());

        // A non-empty zone such as "3" shows the ALARM_ZONE text followed by " 3"; getNumberZone
        // must not return null, which the fragment ensures by passing "" instead.
        if (!alarmAutoprotectionItem.getNumberZone().isEmpty())
        {
            holder.alarmZoneTv.setText(_context.getString(R.string.ALARM_ZONE) + " " +alarmAutoprotectionItem.getNumberZone());
        } else
        {
            // clear zone of a recycled view
            holder.alarmZoneTv.setText("");
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public class Holder
    {
        LinearLayout alarmLayout;
        TextView alarmDefaultNameTv;
        TextView alarmNameTv;
        TextView alarmZoneTv;
    }
}
