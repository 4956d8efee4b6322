/*
 * Shows the autoprotection alarm history as a list loaded in pages of ten through
 * AlarmHistoViewModel, asking for the next page when the list is scrolled to its last row. The
 * _canRequest flag gates paging: it is cleared whenever a request is sent, set again on each
 * received item or on error, and cleared by onFinished. While this screen is shown, the site's
 * periodic refresh is stopped in onViewCreated and onResume and started again in onPause. On error
 * a dialog offers to send the same request again.
 */
package com.telletor.tydom.app.alarm.defaults.autoprotection;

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

public class AlarmAutoprotectionFragment extends Fragment implements IAlarmHistoListener
{
    /**
     * Page size passed to each requestNextHisto call.
     */
    private final static int ELEMENTS_NB = 10;

    private Logger log = LoggerFactory.getLogger(AlarmAutoprotectionFragment.class);

    // View
    private ListView _alarmLv;
    private AlarmAutoprotectionAdapter _adapter;
    private ArrayList<AlarmAutoprotectionItem> _data;


    private AlarmHistoViewModel _alarmHistoVM;
    private RequestManager _requestManager;
    private Site.WithUser _site;

    // dialog to restart requesting
    private CustomDialog _errorDialog;
    private CustomDialog.OnClickButtonDialogListener _onClickButtonDialogListener;

    /**
     * Starts true but is cleared as soon as the first page is requested in onViewCreated.
     */
    private boolean _canRequest = true;


    public AlarmAutoprotectionFragment()
    {
        super();
        _data = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.alarm_defaults_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Get site
        SiteManager siteManager = new SiteManager(getContext().getContentResolver());
        // May be null; the refresh stop and start calls are then skipped.
        _site = siteManager.getSelectedSite();

        _requestManager = new RequestManager(getContext().getContentResolver());

        if(_site != null)
        {
            _requestManager.stopRefreshAll(_site.site());
        }


        _alarmLv = (ListView) view.findViewById(R.id.alarm_list);

        // to detect if the end of the list is reached
        _alarmLv.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The last child currently laid out, which is null while the list is empty.
                View lastChild = _alarmLv.getChildAt(_alarmLv.getChildCount() - 1);

                if (lastChild != null)
                {
                    // end of list is reached ?
                    int heightDiff = lastChild.getBottom() - (_alarmLv.getHeight() + _alarmLv.getScrollY());
                    if (heightDiff == 0)
                    {
                        // last item is visible ?
                        if (firstVisibleItem + visibleItemCount == totalItemCount)
                        {
                            // authorize to request and response comming
                            if (_canRequest)
                            {
                                _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
                                // Blocks further scroll-triggered requests until an item, an error
                                // or the end arrives.
                                _canRequest = false;
                            }

                        }
                    }
                }
            }
        });

        // The adapter shares this list, so later appends only need notifyDataSetChanged.
        _data.clear();
        _adapter = new AlarmAutoprotectionAdapter(getContext(), _data);
        _alarmLv.setAdapter(_adapter);


        // Built after the adapter is set, because its callbacks append to _data and notify
        // _adapter.
        _alarmHistoVM = new AlarmHistoViewModel(getContext(), AppAlarmEndpointUtils.HistoType.AUTOPROTECTION, this);
        _alarmHistoVM.requestNextHisto(ELEMENTS_NB);

        // Keeps scroll events from sending a second request before the first page answers.
        _canRequest = false;
    }


    @Override
    public void onResume()
    {
        super.onResume();

        if(_site != null)
        {
            _requestManager.stopRefreshAll(_site.site());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // start refreshing on pause
        if(_site != null)
        {
            // Restores the site's periodic refresh that was stopped while this screen was visible.
            _requestManager.startRefreshAll(_site.site());
        }
    }



    @Override
    public void onDefaultReceived(AlarmHistoItem item)
    {
        // Paging reopens on the first item of a page, not after the whole page, so reaching the
        // end mid-page can send another request.
        _canRequest = true;
        // Null title, text or zone become "", since the adapter calls isEmpty on the zone.
        AlarmAutoprotectionItem alarmItem = new AlarmAutoprotectionItem(
                item.id(),
                item.title() == null ? "" : item.title(),
                item.text() == null ? "" : item.text(),
                item.zone() == null ? "" : item.zone());
        _data.add(alarmItem);
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String error)
    {
        // Reopens paging so scrolling can retry as well as the dialog.
        _canRequest = true;
        showErrorDialog();
        log.debug("Error while requesting alarm historic");
    }

    @Override
    public void onFinished()
    {
        log.debug("No more alarm historic");
        // No scroll-triggered request is sent after this unless another item or error sets the
        // flag again.
        _canRequest = false;
    }

    /*
    *   Show Error Dialog
    * */
    private void showErrorDialog()
    {
        // Retry sends the same page request and blocks paging again; cancel only closes the
        // dialog.
        _onClickButtonDialogListener = new CustomDialog.OnClickButtonDialogListener()
        {
            @Override
            public void OnPositifButtonDialogClick()
            {
                _alarmHistoVM.requestNextHisto(ELEMENTS_NB);
                _canRequest = false;
                _errorDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick()
            {
                _errorDialog.dismiss();
            }

            @Override
            public void OnNeutralButtonDialogClick()
            {

            }
        };
        // Arguments are title, message, cancel label, restart label, then the listener.
        _errorDialog = new CustomDialog(getContext(), getResources().getString(R.string.ALARM_HISTORIC_ERROR_TITLE),
                getResources().getString(R.string.ALARME_NO_RESPONSE),
                getResources().getString(R.string.COMMON_CANCEL),
                getResources().getString(R.string.ALARM_HISTORIC_ERROR_RESTART),
                _onClickButtonDialogListener);
        _errorDialog.show();
    }
}
