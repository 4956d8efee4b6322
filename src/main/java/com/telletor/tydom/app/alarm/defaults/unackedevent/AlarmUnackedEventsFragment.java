/*
 * Shows the alarm's unacked events as a list that loads ELEMENTS_NB entries at a time from an
 * AlarmHistoViewModel bound to the UNACKED_EVENTS type. The view model answers through
 * IAlarmHistoListener: each received entry is appended to the shared _data list and the adapter is
 * notified, an error opens a retry dialog, and onFinished stops further paging. The _canRequest
 * flag keeps the scroll listener from asking again until a reply arrives: it is cleared whenever a
 * request is sent, set on each entry or error, and cleared on finish. The site's background
 * refresh is stopped while the list is visible and restarted on pause.
 */
package com.telletor.tydom.app.alarm.defaults.unackedevent;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.AlarmHistoViewModel;
import com.telletor.tydom.app.viewmodel.data.AlarmHistoItem;
import com.telletor.tydom.app.viewmodel.listener.IAlarmHistoListener;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmUnackedEventsFragment extends Fragment implements IAlarmHistoListener {

  /**
   * Page size sent with every requestNextHisto call, whether from the first load, the scroll
   * listener or the retry button.
   */
  private static final int ELEMENTS_NB = 10;
  /**
   * Day/month/year, then 24-hour time, applied to each entry's calendar in onDefaultReceived.
   */
  private static final String DATE_FORMAT = "dd/MM/yyyy - HH:mm";

  private Logger log = LoggerFactory.getLogger(AlarmUnackedEventsFragment.class);

  // Managers //
  private Site.WithUser _site;
  private RequestManager _requestManager;

  private ListView _alarmLv;
  private AlarmUnackedEventsAdapter _adapter;
  /**
   * The same instance is handed to the adapter, so it is only cleared and appended to, never
   * replaced.
   */
  private ArrayList<AlarmUnackedEventsItem> _data = new ArrayList<>();

  // VMs //
  private AlarmHistoViewModel _alarmHistoVM;

  // Other //
  private boolean _canRequest = true;
  private CustomDialog _errorDialog;
  private Context _context;
  private CustomDialog.OnClickButtonDialogListener _onClickButtonDialogListener;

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

    // Without a selected site, _site stays null and neither stopRefreshAll nor startRefreshAll is
    // ever called.
    SiteManager siteManager = new SiteManager(getContext().getContentResolver());
    _site = siteManager.getSelectedSite();

    _requestManager = new RequestManager(getContext().getContentResolver());
    if (_site != null) {
      _requestManager.stopRefreshAll(_site.site());
    }

    _alarmLv = (ListView) view.findViewById(R.id.alarm_list);
    _alarmLv.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {

      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisible, int visibleItemCount, int totalItemCount) {
        // Request the next elements once the list is scrolled to the bottom
        View lastItem = _alarmLv.getChildAt(_alarmLv.getChildCount() - 1);
        // getChildAt returns null when the list has no rows yet, so an empty list never triggers a
        // request from scrolling.
        if (lastItem != null) {
          int bottom = lastItem.getBottom();
          int height = _alarmLv.getHeight();
          // Zero only when the last row's bottom edge meets the list's bottom; for example a
          // bottom of 800 with height 800 and scrollY 0 gives 0.
          int diff = (bottom - (height + _alarmLv.getScrollY()));
          if (diff == 0) {
            // Clearing the flag at once stops the repeated onScroll callbacks of one gesture from
            // sending the same request again.
            if (firstVisible + visibleItemCount == totalItemCount && _canRequest) {
              _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
              _canRequest = false;
            }
          }
        }
      }
    });

    _context = getContext();

    // _data outlives the view, so it is emptied before a new adapter is built, or rows from an
    // earlier view would remain.
    _data.clear();
    _adapter = new AlarmUnackedEventsAdapter(getContext(), _data);
    _alarmLv.setAdapter(_adapter);

    _alarmHistoVM = new AlarmHistoViewModel(getContext(), AppAlarmEndpointUtils.HistoType.UNACKED_EVENTS, this);
    // The first page is requested without waiting for a scroll, and the flag is cleared so the
    // scroll listener waits for its reply.
    _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
    _canRequest = false;

  }

  @Override
  public void onResume() {
    super.onResume();

    // Stops refresh again on each return, since onPause restarts it.
    if (_site != null) {
      _requestManager.stopRefreshAll(_site.site());
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (_site != null) {
      _requestManager.startRefreshAll(_site.site());
    }
  }

  @Override
  public void onDefaultReceived(AlarmHistoItem alarmHistoItem) {
    // Any received entry reopens paging, even before the rest of the page arrives.
    _canRequest = true;
    // A missing calendar gives an empty date; otherwise the pattern is applied in the default
    // locale and time zone.
    String dateString = alarmHistoItem.calendar() != null
        ? new SimpleDateFormat(DATE_FORMAT).format(alarmHistoItem.calendar().getTime()) : "";
    // Null title, text or zone become empty strings before the item reaches the adapter.
    AlarmUnackedEventsItem alarmItem = new AlarmUnackedEventsItem(alarmHistoItem.id(),
                                                                  alarmHistoItem.title() == null ? "" : alarmHistoItem.title(),
                                                                  dateString,
                                                                  alarmHistoItem.text() == null ? "" : alarmHistoItem.text(),
                                                                  alarmHistoItem.zone() == null ? "" : alarmHistoItem.zone());
    _data.add(alarmItem);
    // The adapter reads the same list, so this notification is all it needs to show the new row.
    _adapter.notifyDataSetChanged();
  }

  @Override
  public void onError(String error) {
    // Reopening paging lets a scroll to the bottom retry even if the dialog is closed without
    // retrying.
    _canRequest = true;
    showErrorDialog();
    _canRequest = true;
  }

  @Override
  public void onFinished() {
    log.debug("No more alarm historic");
    // Only a later entry or error sets the flag again.
    _canRequest = false;
  }

  /**
   * Builds a new listener and dialog each time it is called; the positive button requests the next
   * page again and closes paging until the reply, the negative one only dismisses.
   */
  private void showErrorDialog() {
    _onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
      @Override
      public void OnPositifButtonDialogClick() {

        _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
        _canRequest = false;
        _errorDialog.dismiss();
      }

      @Override
      public void OnNegatifButtonDialogClick() {
        _errorDialog.dismiss();
      }

      @Override
      public void OnNeutralButtonDialogClick() {

      }
    };

    // _context is set in onViewCreated; while it is null, no dialog is shown and only the flag
    // change remains.
    if (_context != null) {
      _errorDialog = new CustomDialog(_context,
                                      _context.getResources().getString(R.string.ALARM_HISTORIC_ERROR_TITLE),
                                      _context.getResources().getString(R.string.ALARME_NO_RESPONSE),
                                      _context.getResources().getString(R.string.COMMON_CANCEL),
                                      _context.getResources().getString(R.string.ALARM_HISTORIC_ERROR_RESTART),
                                      _onClickButtonDialogListener);
      _errorDialog.show();
    }
  }
}
