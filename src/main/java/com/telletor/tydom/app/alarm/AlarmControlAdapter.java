/*
 * Binds a list of AlarmItem rows to views: each row gets a header label, a state text, a
 * background color and a switch whose visibility and enabled state depend on four shared flag
 * fields. The row whose id is -1 acts as the whole-alarm row, and binding it rewrites those flags.
 * Every row bound after it reads the flags in manageSwitchState, so the result depends on the
 * order in which getView is called. Tapping a row flips its switch and reports the item and the
 * new checked state to the listener given to the constructor.
 */
package com.telletor.tydom.app.alarm;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalEndpointUtils;

import java.util.List;

public class AlarmControlAdapter extends BaseAdapter {

    Context _context;
    List<AlarmItem> _alarmItemList;
    /**
     * Cleared each time the id -1 row is bound and set true only when that row is in MAINTENANCE;
     * while true every row's switch is hidden and its layout disabled.
     */
    private boolean _hideAllSwitch = false;
    /**
     * When true, rows other than the id -1 row lose their switch; a Tyxal whole-alarm row sets it
     * in ON, and OFF or MAINTENANCE clear it.
     */
    private boolean _hidePartielsSwitch = false;
    /**
     * Forces the switch visible and the layout enabled; only a Tyxal whole-alarm row in OFF sets
     * it, and it is checked after _hidePartielsSwitch so it overrides that flag.
     */
    private boolean _showPartielsSwitch = false;
    /**
     * Reset on each bind of the whole-alarm row and set true when that row is in PART; then only
     * the whole-alarm row and rows whose own state is ON keep a usable switch.
     */
    private boolean _partielIsON = false;

    private OnAlarmItemClickListener _clickListener = null;

    /**
     * Obtained by the constructor from the given context.
     */
    private LayoutInflater inflater = null;

    public AlarmControlAdapter(Context context, List<AlarmItem> AlarmItems, OnAlarmItemClickListener clickListener) {
        _context = context;
        _alarmItemList = AlarmItems;
        _clickListener = clickListener;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return _alarmItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AlarmItem; callers must read the list to get the
        // item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;

        View view;

        // A recycled view already carries its child views in the Holder tag, so the findViewById
        // lookups run only when a new row is inflated.
        if (convertView == null) {
            view = inflater.inflate(R.layout.alarm_list_item, null);
            holder = new Holder();

            holder.alarmLayout = (LinearLayout) view.findViewById(R.id.item_alarm_layout);
            holder.alarmHeaderTv = (TextView) view.findViewById(R.id.header_alarm_tv);
            holder.alarmDetailTv = (TextView) view.findViewById(R.id.detail_alarm_tv);
            holder.alarmSwitch = (SwitchCompat) view.findViewById(R.id.alarm_switch);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) convertView.getTag();

        }

        final AlarmItem AlarmItem = _alarmItemList.get(position);

        updateTitleAlarmItem(holder, AlarmItem);

        // change state depending of the alarm statement
        if(AlarmItem.getId() == -1L) {
            // These two flags are reset on every bind of this row, so a row bound before it sees
            // the values left by the previous bind.
            _hideAllSwitch = false;
            _partielIsON = false;

            if (AlarmItem.getAlarmState().equals(AppAlarmEndpointUtils.AlarmMode.ON.name())) {
                holder.alarmDetailTv.setText(R.string.ALARME_MARCHE_TOTALE);
                holder.alarmLayout.setBackgroundColor(ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.alarm_list_item_on_background_color)));

                // Only Tyxal endpoints change the hide and show flags on ON or OFF. For other endpoints
                // their previous values stay.
                if (AlarmItem.getEndPoint() instanceof AppAlarmTyxalEndpointUtils) {
                    _hidePartielsSwitch = true;
                    _showPartielsSwitch = false;
                    _partielIsON = false;
                }

            } else if (AlarmItem.getAlarmState().equals(AppAlarmEndpointUtils.AlarmMode.OFF.name())) {
                holder.alarmDetailTv.setText(R.string.ALARME_ARRET);
                holder.alarmLayout.setBackgroundColor(ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.alarm_list_item_off_background_color)));

                if (AlarmItem.getEndPoint() instanceof AppAlarmTyxalEndpointUtils) {
                    _hidePartielsSwitch = false;
                    _showPartielsSwitch = true;
                    _partielIsON = false;
                }
            } else if (AlarmItem.getAlarmState().equals(AppAlarmEndpointUtils.AlarmMode.ZONE.name())) {
                // ZONE leaves _hidePartielsSwitch and _showPartielsSwitch unchanged, so zone rows
                // keep the visibility set by the last ON or OFF.
                holder.alarmDetailTv.setText(R.string.ON_ZONE);
                holder.alarmLayout.setBackgroundColor(ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.alarm_list_item_off_background_color)));

            } else if (AlarmItem.getAlarmState().equals(AppAlarmEndpointUtils.AlarmMode.PART.name())) {
                holder.alarmDetailTv.setText(R.string.ALARME_ON_PARTIAL);
                holder.alarmLayout.setBackgroundColor(ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.alarm_list_item_off_background_color)));
                _partielIsON = true;
            } else if (AlarmItem.getAlarmState().equals(AppAlarmEndpointUtils.AlarmMode.MAINTENANCE.name())) {

                // MAINTENANCE shows the same text as OFF but hides every switch through
                // _hideAllSwitch.
                holder.alarmDetailTv.setText(R.string.ALARME_ARRET);
                _hidePartielsSwitch = false;
                _showPartielsSwitch = false;
                _partielIsON = false;
                _hideAllSwitch = true;
                holder.alarmLayout.setBackgroundColor(ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.alarm_list_item_off_background_color)));

            }
        } else {
            // Rows other than the whole-alarm row only tell ON from anything else, so a zone in
            // any other state shows as stopped.
            if (AlarmItem.getAlarmState().equals(AppAlarmEndpointUtils.AlarmMode.ON.name())) {
                holder.alarmDetailTv.setText(R.string.ALARME_MARCHE);
                holder.alarmLayout.setBackgroundColor(ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.alarm_list_item_on_background_color)));

            } else {
                holder.alarmDetailTv.setText(R.string.ALARME_ARRET);
                holder.alarmLayout.setBackgroundColor(ContextCompat.getColor(_context, AppUtils.getAttrResource(_context, R.attr.alarm_list_item_off_background_color)));
            }
        }
        // The checked state is applied 100 ms later through a Handler on the current thread's
        // Looper, so during that delay a recycled switch still shows the state of the row it last
        // displayed.
        if (AlarmItem.getSwitchState()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    holder.alarmSwitch.setChecked(true);
                }

            }, 100L);
        }
        else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    holder.alarmSwitch.setChecked(false);
                }

            }, 100L);
        }

        // Runs after the id -1 branch, so flags this very row just changed already apply to it.
        manageSwitchState(holder, AlarmItem);

        // The listener is replaced on every bind so a recycled view reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchCompat alarmSwitch = (SwitchCompat) v.findViewById(R.id.alarm_switch);

                // The switch is toggled before the callback, so the state passed on is the new
                // one; e.g. an unchecked switch reports true.
                alarmSwitch.setChecked(!alarmSwitch.isChecked());

                _clickListener.onItemClick(_alarmItemList.get(position), alarmSwitch.isChecked());
            }
        });

        return view;
    }

    /**
     * Manage the switch state (enabled - disabled - visible - invisible)
     * @param holder
     * @param AlarmItem
     */
    private void manageSwitchState(Holder holder, AlarmItem AlarmItem) {
        // The checks run in order and later ones override earlier ones. E.g. after a Tyxal ON bind
        // followed by a PART bind, a zone row in ON is first hidden by the second check and then
        // shown again by the last.
        if(_hideAllSwitch) {
            holder.alarmLayout.setEnabled(false);
            holder.alarmSwitch.setVisibility(View.INVISIBLE);
        } else {
            holder.alarmLayout.setEnabled(true);
            holder.alarmSwitch.setVisibility(View.VISIBLE);
        }

        // hide partiels on ALL
        if(_hidePartielsSwitch && AlarmItem.getId() != -1L) {
            holder.alarmLayout.setEnabled(false);
            holder.alarmSwitch.setVisibility(View.INVISIBLE);
        }

        if (_showPartielsSwitch) {
            holder.alarmSwitch.setVisibility(View.VISIBLE);
            holder.alarmLayout.setEnabled(true);

        }

        if (_partielIsON) {

            // show ALL
            if (AlarmItem.getId() == -1L) {
                holder.alarmLayout.setEnabled(true);
                holder.alarmSwitch.setVisibility(View.VISIBLE);
            } else {
                // A zone row that is not ON is disabled, e.g. a zone in OFF while the whole alarm
                // is in PART.
                if (!AlarmItem.getAlarmState().equals(AppAlarmEndpointUtils.AlarmMode.ON.name())) {
                    holder.alarmLayout.setEnabled(false);
                    holder.alarmSwitch.setVisibility(View.INVISIBLE);
                } else {
                    holder.alarmLayout.setEnabled(true);
                    holder.alarmSwitch.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Manage the title displayed in the item depending of the id
     * @param holder
     * @param AlarmItem
     */
    private void updateTitleAlarmItem(Holder holder, AlarmItem AlarmItem) {
        // The header text is first tried as a string resource name; a result of 0 is treated as no
        // match and falls through to the other cases.
        int id = AppUtils.getStringResourceIdByName(_context, AlarmItem.getHeaderText());

        if (id != 0) {
            // A zone number of -1 means no number is appended. AlarmItem's zone number defaults to
            // -1, so a row whose number is never set gets none.
            if(AlarmItem.getNumberZone() == -1) {
                holder.alarmHeaderTv.setText(_context.getString(id));
            }
            else {
                holder.alarmHeaderTv.setText(_context.getString(id) + " " + AlarmItem.getNumberZone());
            }
        } else if(AlarmItem.getHeaderText().equals(_context.getString(R.string.ALARM_ZONE))){

            // Specify Autre for zone 8
            if (8 == (int) AlarmItem.getId() + 1) {
                holder.alarmHeaderTv.setText(_context.getString(R.string.ZONE_AUTRE));

            }
            else {
                // Zone labels are numbered from the id plus one, e.g. id 2 gives the header
                // followed by 3.
                holder.alarmHeaderTv.setText(AlarmItem.getHeaderText() + " " + (AlarmItem.getId() + 1));

            }
        } else {
            // Any other header is shown exactly as given.
            holder.alarmHeaderTv.setText(AlarmItem.getHeaderText());

        }
    }

    /**
     * Receives the tapped item and the switch state after the tap flipped it.
     */
    public interface OnAlarmItemClickListener {
        void onItemClick(AlarmItem AlarmItem, boolean isChecked);
    }

    /**
     * Caches a row's child views; it is stored as the view's tag and reused when the view is
     * recycled.
     */
    public class Holder {
        LinearLayout alarmLayout;
        TextView alarmHeaderTv;
        TextView alarmDetailTv;
        SwitchCompat alarmSwitch;
    }
}
