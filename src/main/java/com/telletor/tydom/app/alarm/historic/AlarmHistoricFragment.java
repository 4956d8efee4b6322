/*
 * Lists the alarm history categories for the selected site and opens AlarmHistoricDetailsFragment
 * for the one tapped. onViewCreated takes the first endpoint whose first usage is alarm, offers
 * the "all" category only when the endpoint factory maps it to AppAlarmTyxalPlusEndpointUtils, and
 * always offers on/off and events. Each cell's id is the category number
 * AlarmHistoricDetailsFragment switches on: 0, 1 or 2. A tap passes that id in the new fragment's
 * arguments and asks the hosting HomeActivity to show it, so the fragment must be hosted by that
 * activity.
 */
package com.telletor.tydom.app.alarm.historic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmItemCell;
import com.telletor.tydom.app.alarm.AlarmItemCellAdapter;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment showing the list of alarm historic categories. Clicking on one of these elements
 * opens an other fragment : AlarmHistoricDetailsFragment.
 */
public class AlarmHistoricFragment extends Fragment implements AlarmItemCellAdapter
    .OnAlarmCellItemClickListener {

  private Logger log = LoggerFactory.getLogger(AlarmHistoricFragment.class);

  // Arguments
  public static String ALARM_ITEM_CELL_ID = "ALARM_ITEM_CELL_ID";

  private ListView _alarmLv;
  private AlarmItemCellAdapter adapter;
  private ArrayList<AlarmItemCell> _data;

  // Managers //
  private SiteManager _siteManager;
  private EndpointManager _endpointManager;

  private Site.WithUser _site;
  private Endpoint.WithUser _alarmEndpoint;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.alarm_defaults_fragment_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    _siteManager = new SiteManager(getContext().getContentResolver());
    _endpointManager = new EndpointManager(getContext().getContentResolver());

    _alarmLv = (ListView) view.findViewById(R.id.alarm_list);

    // A selected site is assumed, since _site.site() is used below without a null check.
    _site = _siteManager.getSelectedSite();

    // Only the first matching endpoint is used, even when several are returned.
    List<Endpoint.WithUser> endpoints = _endpointManager.getEndpointsListByFirstUsage(_site.site(), AppUsage.alarm
        .name());

    // With no alarm endpoint, no adapter is set, so the list stays empty and _data stays null.
    if (endpoints.size() == 0) {
      log.warn("No alarm");
      return;
    }

    _data = new ArrayList<>();
    _alarmEndpoint = endpoints.get(0);

    AppEndpointFactory factory = new AppEndpointFactory();

    // The "all" category is only offered for Tyxal+ alarms
    if (factory.getAppEndpoint(_alarmEndpoint) instanceof AppAlarmTyxalPlusEndpointUtils) {
      // Ids 0, 1 and 2 must keep matching the ALL, ON_OFF and EVENTS cases in
      // AlarmHistoricDetailsFragment.
      _data.add(new AlarmItemCell(0, getString(R.string.ALARM_HISTORIC_ALL)));
    }
    _data.add(new AlarmItemCell(1, getString(R.string.ALARM_HISTORIC_ON_OFF)));
    _data.add(new AlarmItemCell(2, getString(R.string.ALARM_HISTORIC_EVENTS)));

    // This fragment is the click listener, so taps arrive in onItemClick.
    adapter = new AlarmItemCellAdapter(getContext(), _data, this);
    _alarmLv.setAdapter(adapter);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onItemClick(AlarmItemCell alarmItemCell) {
    // Execute an other fragment
    AlarmHistoricDetailsFragment fragment = new AlarmHistoricDetailsFragment();
    Bundle extras = new Bundle();
    // The tapped cell's id selects the category; if it were missing, the details fragment would
    // fall back to 1.
    extras.putInt(ALARM_ITEM_CELL_ID, alarmItemCell.getId());
    fragment.setArguments(extras);
    ((HomeActivity) this.getContext()).startFragment(fragment, false, true);
  }
}
