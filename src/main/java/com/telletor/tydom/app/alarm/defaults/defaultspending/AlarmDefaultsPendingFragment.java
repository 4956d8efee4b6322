/*
 * Shows the alarm's current defects as a list that loads in pages of ELEMENTS_NB entries from an
 * AlarmHistoViewModel, with results arriving through the IAlarmHistoListener callbacks.
 * onViewCreated wires the list, the adapter over the shared _data list and the scroll listener,
 * then asks for the first page; each onDefaultReceived appends one entry and refreshes the
 * adapter. The _canRequest flag keeps one page request outstanding at a time: sending a request
 * clears it, and a received entry or an error sets it again. While the fragment is shown the
 * site's refresh-all is stopped, and it is restarted on pause.
 */
package com.telletor.tydom.app.alarm.defaults.defaultspending;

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

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmDefaultsPendingFragment extends Fragment implements IAlarmHistoListener {

    private static final int ELEMENTS_NB = 10;
    private Logger log = LoggerFactory.getLogger(AlarmDefaultsPendingFragment.class);
    private AlarmDefaultsPendingAdapter _adapter;
    private ArrayList<AlarmDefaultsPendingItem> _data = new ArrayList<>();
    /**
     * False from the moment a page is requested until the view model calls back; onFinished leaves
     * it false so scrolling stops asking.
     */
    private boolean _canRequest = true;
    private Site.WithUser _site;
    private RequestManager _requestManager;

    private ListView _alarmLv;
    private AlarmHistoViewModel _alarmHistoVM;
    private CustomDialog _errorDialog;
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

        _site = new SiteManager(getContext().getContentResolver()).getSelectedSite();
        _requestManager = new RequestManager(getContext().getContentResolver());

        // The selected site may be null, in which case refresh is neither stopped here nor
        // restarted later in onPause.
        if(_site != null) {
            _requestManager.stopRefreshAll(_site.site());
        }

        _alarmLv = (ListView)view.findViewById(R.id.alarm_list);
        _alarmLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int index, int visibleItemCount, int totalItemCount) {
                View view = _alarmLv.getChildAt(_alarmLv.getChildCount() -1);

                if(view != null) {
                    // Zero when the last visible child's bottom edge lines up with the list's
                    // visible bottom: a bottom of 800 with height 800 and scrollY 0 gives 0 and
                    // may trigger a request, while a bottom of 850 gives 50 and does not.
                    int diff = (view.getBottom() - (_alarmLv.getHeight() + _alarmLv.getScrollY()));

                    // index + visibleItemCount == totalItemCount means the first visible position plus
                    // the visible count reaches the total count, so the last item is on screen.
                    if (diff == 0 && (index + visibleItemCount == totalItemCount) && _canRequest) {
                        _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
                        _canRequest = false;
                    }
                }
            }
        });

        // Cleared before being handed to the adapter so a recreated view starts from an empty
        // list; the adapter reads this same list object.
        _data.clear();
        _adapter = new AlarmDefaultsPendingAdapter(getContext(), _data);
        _alarmLv.setAdapter(_adapter);

        _alarmHistoVM = new AlarmHistoViewModel(getContext(), AppAlarmEndpointUtils.HistoType.CURRENT_DEFECTS, this);
        _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
        // Blocks the scroll listener from sending a second request before the first page answers.
        _canRequest = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(_site != null) {
            _requestManager.stopRefreshAll(_site.site());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(_site != null) {
            _requestManager.startRefreshAll(_site.site());
        }
    }

    @Override
    public void onDefaultReceived(AlarmHistoItem item) {
        // Each received entry re-enables paging, so the next scroll to the bottom asks for the
        // following page.
        _canRequest = true;
        // Maps title to the default name, text to the name and zone to the zone number, with null
        // fields shown as empty strings.
        _data.add(new AlarmDefaultsPendingItem(item.id(),
                item.title() == null ? "" : item.title(),
                item.text() == null ? "" : item.text(),
                item.zone() == null ? "" : item.zone()));
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String err) {
        // Re-enabled so the user can also retry by scrolling to the bottom instead of through the
        // dialog.
        _canRequest = true;
        showErrorDialog();
        log.debug("Error while requesting alarm historic");
    }

    @Override
    public void onFinished() {
        log.debug("No more alarm historic");
        _canRequest = false;
    }

    private void showErrorDialog() {

        _onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener() {

            @Override
            public void OnPositifButtonDialogClick() {
                // Retries the page request and blocks scroll-triggered requests until the next
                // callback.
                _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
                _canRequest = false;

                _errorDialog.dismiss();

            }

            @Override
            public void OnNeutralButtonDialogClick() {}

            @Override
            public void OnNegatifButtonDialogClick() {
                _errorDialog.dismiss();
            }
        };

        _errorDialog = new CustomDialog(getContext(),
                getResources().getString(R.string.ALARM_HISTORIC_ERROR_TITLE),
                getResources().getString(R.string.ALARME_NO_RESPONSE),
                getResources().getString(R.string.COMMON_CANCEL),
                getResources().getString(R.string.ALARM_HISTORIC_ERROR_RESTART),
                _onClickButtonDialogListener);
        _errorDialog.show();
    }



}
