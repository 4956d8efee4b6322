/*
 * Loads one alarm history category, chosen by the integer argument the category list puts under
 * ALARM_ITEM_CELL_ID, and shows it as a list filled ELEMENTS_NB entries at a time. The argument
 * picks the AlarmHistoViewModel type: 0 for ALL, 1 for ON_OFF, 2 for EVENTS. Replies arrive
 * through IAlarmHistoListener: entries are appended to the shared _data list and the adapter is
 * notified, errors open a retry dialog, and onFinished stops paging. _canRequest is cleared on
 * each request and set again on each entry or error, so the scroll listener waits for a reply
 * before asking again.
 */
package com.telletor.tydom.app.alarm.historic;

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

/**
 * Fragment executed when clicking on one of the alarm historic elements (all, on/off, events).
 * Requests the alarm historic API and displays the result.
 */
public class AlarmHistoricDetailsFragment extends Fragment implements IAlarmHistoListener {

  /**
   * Number of entries asked for by each requestNextHisto call.
   */
  private static final int ELEMENTS_NB = 10;
  /**
   * Day/month/year followed by 24-hour time, used for each entry's date text.
   */
  private static final String DATE_FORMAT = "dd/MM/yyyy - HH:mm";

  private Logger log = LoggerFactory.getLogger(AlarmHistoricDetailsFragment.class);

  // Managers //
  private Site.WithUser _site;
  private RequestManager _requestManager;

  private ListView _alarmLv;
  private AlarmHistoricDetailsAdapter _adapter;
  /**
   * Shared with the adapter by reference; it is only cleared and appended to so the adapter keeps
   * seeing it.
   */
  private ArrayList<AlarmHistoricDetailsItem> _data = new ArrayList<>();

  // VMs //
  private AlarmHistoViewModel _alarmHistoVM;

  // Other //
  private boolean _canRequest = true;
  private CustomDialog _errorDialog;
  private Context _context;
  private CustomDialog.OnClickButtonDialogListener _onClickButtonDialogListener;

  // Variable that stores which element is clicked
  private int ALARM_HISTORIC_ITEM_SELECTED = 1;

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

    SiteManager siteManager = new SiteManager(getContext().getContentResolver());
    _site = siteManager.getSelectedSite();

    _requestManager = new RequestManager(getContext().getContentResolver());
    // Background refresh is stopped while this list exists. onPause restarts it, onResume stops it
    // again, and none of these calls is made without a selected site.
    if (_site != null) {
      _requestManager.stopRefreshAll(_site.site());
    }

    Bundle extras = getArguments();
    if (extras != null) {
      // The value must be 0, 1 or 2; any other value matches no case and leaves _alarmHistoVM
      // unset before the first request.
      ALARM_HISTORIC_ITEM_SELECTED = extras.getInt(AlarmHistoricFragment.ALARM_ITEM_CELL_ID, 1);
    }

    _context = getContext();

    _alarmLv = (ListView) view.findViewById(R.id.alarm_list);
    _alarmLv.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {
      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisible, int visibleItemCount, int totalItemCount) {
        // Scrolling the list to the bottom
        View lastItem = _alarmLv.getChildAt(_alarmLv.getChildCount() - 1);
        // With no rows, getChildAt returns null and no request is made.
        if (lastItem != null) {
          int bottom = lastItem.getBottom();
          int height = _alarmLv.getHeight();
          // Zero only when the last row ends exactly at the list's bottom edge, for example a row
          // bottom of 640 with height 640 and scrollY 0.
          int diff = (bottom - (height + _alarmLv.getScrollY()));
          if (diff == 0) {
            // The last adapter item must also be visible, and a previous request must have been
            // answered.
            if (firstVisible + visibleItemCount == totalItemCount && _canRequest) {

              // Request next elements
              _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
              // Cleared at once so further onScroll calls in the same gesture send nothing.
              _canRequest = false;
            }
          }
        }
      }
    });

    // _data survives view re-creation, so it is emptied before the new adapter is attached.
    _data.clear();
    _adapter = new AlarmHistoricDetailsAdapter(getContext(), _data);
    _alarmLv.setAdapter(_adapter);

    // The case values match the ids the category list gives its cells.
    switch (ALARM_HISTORIC_ITEM_SELECTED) {
      case 0:
        _alarmHistoVM = new AlarmHistoViewModel(getContext(), AppAlarmEndpointUtils.HistoType.ALL, this);
        break;
      case 1:
        _alarmHistoVM = new AlarmHistoViewModel(getContext(), AppAlarmEndpointUtils.HistoType.ON_OFF, this);
        break;

      case 2:
        _alarmHistoVM = new AlarmHistoViewModel(getContext(), AppAlarmEndpointUtils.HistoType.EVENTS, this);
        break;
    }

    // First page is asked for straight away, and paging is closed until the reply comes.
    _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
    _canRequest = false;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Undoes the restart done in onPause whenever the fragment becomes visible again.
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
    // Each entry reopens paging, even if the rest of the page has not arrived yet.
    _canRequest = true;
    // A null calendar yields an empty date string; otherwise it is formatted in the default locale
    // and time zone.
    String dateString = alarmHistoItem.calendar() != null
                        ? new SimpleDateFormat(DATE_FORMAT).format(alarmHistoItem.calendar().getTime()) : "";
    // Null title, text or zone are replaced with empty strings.
    AlarmHistoricDetailsItem alarmItem = new AlarmHistoricDetailsItem(alarmHistoItem.id(),
                                                                      alarmHistoItem.title() == null ? "" : alarmHistoItem.title(),
                                                                      dateString,
                                                                      alarmHistoItem.text() == null ? "" : alarmHistoItem.text(),
                                                                      alarmHistoItem.zone() == null ? "" : alarmHistoItem.zone());
    _data.add(alarmItem);
    _adapter.notifyDataSetChanged();
  }

  @Override
  public void onError(String error) {
    // Paging is reopened so scrolling to the bottom can retry even if the dialog is cancelled.
    _canRequest = true;
    showErrorDialog();
    log.debug("Error while requesting alarm historic");
  }

  @Override
  public void onFinished() {
    log.debug("No more alarm historic");
    // Stays closed until a later entry or error arrives.
    _canRequest = false;
  }

  /**
   * A new listener and dialog are made on every error; the positive button asks for the next page
   * again and closes paging, the negative one only dismisses.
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

    // _context is only set in onViewCreated; while it is null, no dialog appears.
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
