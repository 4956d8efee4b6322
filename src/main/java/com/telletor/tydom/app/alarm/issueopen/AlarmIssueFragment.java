/*
 * Shows a paged list of open alarm issues, fetched ten at a time through AlarmHistoViewModel and
 * added one row per received item. onViewCreated sets up the adapter, asks for the first page and
 * sets _canRequest to false. Scrolling to the very bottom asks for the next page only while
 * _canRequest is true. onDefaultReceived and onError set the flag back to true, onError also
 * offers a retry dialog, and onFinished sets it to false. The RequestManager's automatic refresh
 * for the selected site is stopped while the fragment is visible and restarted in onPause.
 */
package com.telletor.tydom.app.alarm.issueopen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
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
 * Fragment of alarm issue
 */

public class AlarmIssueFragment extends Fragment implements IAlarmHistoListener {

    private Logger log = LoggerFactory.getLogger(AlarmIssueFragment.class);

    private RequestManager _requestManager;

    private Site.WithUser _site;

    private ListView _alarmLv;
    private AlarmIssueAdapter _adapter;
    /**
     * Backing list handed to the adapter by reference; onDefaultReceived appends to it and then
     * notifies the adapter.
     */
    private ArrayList<AlarmIssueItem> _data = new ArrayList<>();
    /**
     * Paging gate: false while a page request is pending or after onFinished, so scroll events
     * arriving meanwhile send no duplicate request.
     */
    private boolean _canRequest = true;
    private AlarmHistoViewModel _alarmHistoVM;

    private CustomDialog _errorDialog;
    /**
     * Page size passed to every requestNextHisto call.
     */
    private static final int ELEMENTS_NB = 10;

    private CustomDialog.OnClickButtonDialogListener _onClickButtonDialogListener;

    /**
     * Day, month and four-digit year, then 24-hour time, used for each row's date.
     */
    String DATE_FORMAT = "dd/MM/yyyy - HH:mm";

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

        _site = new SiteManager(getContext().getContentResolver()).getSelectedSite();
        _requestManager = new RequestManager(getContext().getContentResolver());
        // The selected site may be null; the refresh calls here and in onResume and onPause are
        // then skipped.
        if (_site != null) {
            // Stop automatic update
            _requestManager.stopRefreshAll(_site.site());
        }

        _alarmLv = (ListView) view.findViewById(R.id.alarm_list);
        _alarmLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last child is the bottom-most row currently laid out; it is null while the
                // list has no children, such as before the first page arrives.
                View lastItem = _alarmLv.getChildAt(_alarmLv.getChildCount() - 1);
                if (lastItem != null) {
                    int bottom = lastItem.getBottom();
                    // Visible bottom edge of the list; when it equals the last row's bottom, that
                    // row ends exactly at the list's bottom.
                    int currentScrollY = _alarmLv.getHeight() + _alarmLv.getScrollY();
                    if (bottom - currentScrollY == 0) {
                        // Also requires the last adapter item to be on screen and no request
                        // pending, e.g. first visible 5 plus 6 visible equals 11 of 11 items.
                        if (firstVisibleItem + visibleItemCount == totalItemCount && _canRequest) {
                            _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
                            _canRequest = false;
                        }
                    }
                }
            }

        });

        // The field outlives the fragment's view, so it is emptied before being bound to a new
        // adapter; otherwise rows from the earlier view would show again, with new pages added
        // after them.
        _data.clear();
        _adapter = new AlarmIssueAdapter(getContext(), _data);
        _alarmLv.setAdapter(_adapter);
        // The view model reports back through this fragment's listener callbacks; it is created
        // after _adapter, which onDefaultReceived uses.
        _alarmHistoVM = new AlarmHistoViewModel(getContext(), AppAlarmEndpointUtils.HistoType.OPEN_ISSUES, this);

        _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
        _canRequest = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the host to be a HomeActivity; any other host makes this cast throw
        // ClassCastException.
        HomeActivity activity = (HomeActivity) getContext();
        activity.setToolbarTitle(getString(R.string.ALARME_ISSUES_OUVERTES), true, false);
        if (_site != null) {
            _requestManager.stopRefreshAll(_site.site());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_site != null) {
            // Restart automatic update
            _requestManager.startRefreshAll(_site.site());
        }
    }

    @Override
    public void onDefaultReceived(AlarmHistoItem item) {
        // Each received item re-enables paging, so the next scroll to the bottom can fetch another
        // page.
        _canRequest = true;
        String date = "";
        // A null calendar leaves the date empty; a null name or zone likewise falls back to an
        // empty string.
        if (item.calendar() != null) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            date = format.format(item.calendar().getTime());
        }
        String name = item.text() == null ? "" : item.text();
        String zone = item.zone() == null ? "" : item.zone();
        AlarmIssueItem alarmIssueItem = new AlarmIssueItem(item.id(), date, name, zone);
        _data.add(alarmIssueItem);
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String requestUrl) {
        // Re-enabling paging lets a scroll to the bottom retry as well as the dialog.
        _canRequest = true;
        showErrorDialog();
        log.debug("Error while requesting alarm historic");
    }

    @Override
    public void onFinished() {
        log.debug("No more alarm historic");
        // Blocks scroll-triggered requests; only onDefaultReceived or onError set the flag back to
        // true.
        _canRequest = false;
    }

    /**
     * Builds a new dialog on each error. The positive callback requests the same page size again,
     * marks a request as pending and closes the dialog. The negative callback only closes it, and
     * the neutral one does nothing.
     */
    private void showErrorDialog() {
        _onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {
            @Override
            public void OnNegatifButtonDialogClick() {
                _errorDialog.dismiss();
            }

            @Override
            public void OnNeutralButtonDialogClick() {
            }

            @Override
            public void OnPositifButtonDialogClick() {
                _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
                _canRequest = false;
                _errorDialog.dismiss();
            }
        };
        _errorDialog = new CustomDialog(getContext(), getResources().getString(R.string.ALARM_HISTORIC_ERROR_TITLE),
                getResources().getString(R.string.ALARME_NO_RESPONSE),
                getResources().getString(R.string.COMMON_CANCEL), getResources().getString(R.string.ALARM_HISTORIC_ERROR_RESTART),
                _onClickButtonDialogListener);
        _errorDialog.show();
    }
}
