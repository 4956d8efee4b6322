/*
 * Builds the lists of alarm items and IR video items for the selected site, and pushes live
 * alarm-endpoint changes to a listener. The constructor opens an EndpointManager, a SiteManager
 * and an SqlBrite-wrapped content resolver, and records the site selected at that moment.
 * getAlarmList and getIrVideoList each read the selected site again and load endpoints whose first
 * usage is alarm. Each endpoint becomes an AppEndpointUtils through AppEndpointFactory; repeaters
 * are skipped, and only AppAlarmEndpointUtils with a non-null alarm mode are kept. Either list
 * method can set the flag behind isTyxalPlusAlarm, so that getter only has meaning after one of
 * them has run. subscribe replaces any earlier subscription with a live query on the site captured
 * by the constructor.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmItem;
import com.telletor.tydom.app.alarm.survey.AlarmIRVideoItem;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlarmProductsViewModel {

    private Logger log = LoggerFactory.getLogger(AlarmProductsViewModel.class);

    private EndpointManager _endpointManager;
    /**
     * Live query handle, kept so that subscribe and unsubscribe can cancel it.
     */
    private Subscription _endpointsDataChangedSubscription;
    /**
     * Receives endpoint lists on the main thread; set by the constructor and replaced by each
     * subscribe call.
     */
    private IEndpointsListener _endpointListener;

    /**
     * Used only for its isRepeater check; each list method builds its own factory for
     * getAppEndpoint.
     */
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    /**
     * SqlBrite-wrapped resolver whose queries emit again when the endpoint URI is notified of a
     * change.
     */
    private BriteContentResolver _resolver;

    /**
     * Site selected when this object was built; subscribeInternal uses it, while the list methods
     * fetch the selection again on each call.
     */
    private Site _site;
    /**
     * Set to true when either list method meets an alarm handled as
     * AppAlarmTyxalPlusEndpointUtils; nothing resets it, so it stays true for the life of this
     * object.
     */
    private boolean _isTyxalplusAlarm = false;
    private final SiteManager _siteManager;

    //region Constructor
    public AlarmProductsViewModel(Context context, IEndpointsListener listener) {
        _endpointListener = listener;
        _endpointManager = new EndpointManager(context.getContentResolver());
        _siteManager = new SiteManager(context.getContentResolver());
        // Queries run on Schedulers.io(), so subscribers must move to the main thread before
        // touching UI, as subscribeInternal does.
        final SqlBrite sqlBrite = SqlBrite.create();
        _resolver = sqlBrite.wrapContentProvider(context.getContentResolver(), Schedulers.io());


        //Retrieve the current site to use its address and user.
        Site.WithUser site = _siteManager.getSelectedSite();
        // With no selected site, _site stays null and subscribeInternal only logs an error.
        if (site != null) {
            _site = site.site();
        }
    }
    //endregion

    public List<AlarmItem> getAlarmList(Context c) {
        // Returns one house-mode item per qualifying alarm, followed by its part or zone items;
        // the Context supplies label strings. The list is empty when no site is selected or no
        // endpoint qualifies.
        List<AlarmItem> alarms = new ArrayList<>();

        Site.WithUser site = _siteManager.getSelectedSite();
        if (site == null) {
            log.error("Can't launch association, selected site is null");
            return alarms;
        }
        //Retrieve the list of alarm products on the current site.
        List<Endpoint.WithUser> myData = _endpointManager.getEndpointsListByFirstUsage(site.site(), AppUsage.alarm.name());
        if (myData.size() > 0) {
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            for (Endpoint.WithUser endpoint : myData) {
                AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(endpoint);

                // Repeaters share the alarm first usage but are left out of the list.
                if (!_appEndpointFactory.isRepeater(appEndpoint)) {
                    if (appEndpoint instanceof AppAlarmEndpointUtils) {
                        AppAlarmEndpointUtils alarm = (AppAlarmEndpointUtils) appEndpoint;
                        // After a passing instanceof, alarm is non-null, so only the alarm mode
                        // decides; an endpoint with no reported mode adds no items at all, not
                        // even its parts.
                        if (alarm != null && alarm.getAlarmMode() != null) {
                            String partialLabel;
                            String alarmMode = c.getString(R.string.MA_MAISON);

                            // Whole-system item: id -1 sets it apart from part and zone items, its
                            // label is MA_MAISON, and its state is the name of the alarm-mode
                            // enum.
                            alarms.add(new AlarmItem(-1, alarmMode, alarm.getAlarmMode().name(), alarm));

                            // AppAlarmTyxalEndpointUtils alarms expose four parts by index; any
                            // other alarm reaching this point is handled as
                            // AppAlarmTyxalPlusEndpointUtils with eight zones.
                            if (alarm instanceof AppAlarmTyxalEndpointUtils) {
                                AppAlarmTyxalEndpointUtils alarmtyxal = (AppAlarmTyxalEndpointUtils) alarm;
                                AlarmItem alarmpart;
                                // Parts 1 to 4, and a part in state UNUSED gets no item. Example:
                                // if only part 2 is in use, one item is added with id 2, the label
                                // ALARME_PARTIAL followed by " 2", and zone number 2.
                                for (int part = 1; part < 5; part++) {
                                    if (!alarmtyxal.getPartState(part).equals(AppAlarmTyxalEndpointUtils.PartState.UNUSED)) {
                                        partialLabel = c.getString(R.string.ALARME_PARTIAL) + " " + part;
                                        alarmpart = new AlarmItem(part, partialLabel, alarmtyxal.getPartState(part).name(), alarm);
                                        alarmpart.setNumberZone(part);
                                        alarmpart.setEndPoint(alarm);
                                        alarms.add(alarmpart);
                                    }
                                }

                                // Diagnostic output of the four parts and the system flags; it has
                                // no effect on the returned list.
                                log.debug("Alarm partial state (1): " + alarmtyxal.getPartState(1));
                                log.debug("Alarm partial state (2): " + alarmtyxal.getPartState(2));
                                log.debug("Alarm partial state (3): " + alarmtyxal.getPartState(3));
                                log.debug("Alarm partial state (4): " + alarmtyxal.getPartState(4));
                                log.debug("Alarm system auto protect: " + alarmtyxal.isSystAutoProtect());
                                log.debug("Alarm system battery defect: " + alarmtyxal.isSystBatteryDefect());
                                log.debug("Alarm system supervision defect: " + alarmtyxal.isSystSupervisionDefect());
                                log.debug("Alarm system sector protect: " + alarmtyxal.isSystSectorDefect());
                                log.debug("Alarm system technical protect: " + alarmtyxal.isSystTechnicalDefect());
                                log.debug("Alarm system alarm defect: " + alarmtyxal.isSystAlarmDefect());
                                log.debug("Alarm unit internal defect: " + alarmtyxal.isUnitInternalDefect());
                            } else {
                                // The flag is set here for every alarm that is not an
                                // AppAlarmTyxalEndpointUtils.
                                _isTyxalplusAlarm = true;
                                AppAlarmTyxalPlusEndpointUtils alarmtyxal = (AppAlarmTyxalPlusEndpointUtils) alarm;
                                AlarmItem alarmpart;
                                // Zones 1 to 8. A zone adds an item only when it has a label and a
                                // state other than UNUSED; the item's zone number comes from the
                                // label, not from the loop index.
                                for (int part = 1; part < 9; part++) {
                                    if ((alarmtyxal.getZoneLabel(part) != null) && (!alarmtyxal.getZoneState(part).equals(AppAlarmTyxalPlusEndpointUtils.ZoneState.UNUSED))) {
                                        String zoneName = c.getString(R.string.ALARM_ZONE);
                                        // The label is getNameStd when that is non-null, else
                                        // getNameCustom. With neither name set, the label is
                                        // ALARM_ZONE.
                                        String customName = alarmtyxal.getZoneLabel(part).getNameStd();
                                        String stdName = alarmtyxal.getZoneLabel(part).getNameCustom();

                                        if (customName == null) {
                                            if (stdName != null) {
                                                customName = stdName;
                                            } else {
                                                customName = zoneName;
                                            }
                                        } else {
                                            customName = alarmtyxal.getZoneLabel(part).getNameStd();
                                        }

                                        // A zone item's id is the label's id, whereas a part
                                        // item's id is its part index.
                                        alarmpart = new AlarmItem(alarmtyxal.getZoneLabel(part).getId(), customName, alarmtyxal.getZoneState(part).name(), alarm);
                                        alarmpart.setNumberZone(alarmtyxal.getZoneLabel(part).getNumber());
                                        alarmpart.setEndPoint(alarm);
                                        alarms.add(alarmpart);
                                    }
                                }

                                // Logging only: these calls read zone and IRV states at fixed
                                // indexes and do not change the list.
                                log.debug("Alarm zone state (1): " + alarmtyxal.getZoneState(1));
                                log.debug("Alarm zone state (2): " + alarmtyxal.getZoneState(2));
                                log.debug("Alarm zone state (3): " + alarmtyxal.getZoneState(3));
                                log.debug("Alarm zone state (4): " + alarmtyxal.getZoneState(4));
                                log.debug("Alarm zone state (5): " + alarmtyxal.getZoneState(5));
                                log.debug("Alarm zone state (6): " + alarmtyxal.getZoneState(6));
                                log.debug("Alarm zone state (7): " + alarmtyxal.getZoneState(7));
                                log.debug("Alarm zone state (8): " + alarmtyxal.getZoneState(8));
                                log.debug("Alarm irv state (1): " + alarmtyxal.getIRVState(1));
                                log.debug("Alarm irv state (2): " + alarmtyxal.getIRVState(2));
                                log.debug("Alarm irv state (3): " + alarmtyxal.getIRVState(3));
                                log.debug("Alarm irv state (4): " + alarmtyxal.getIRVState(4));
                                log.debug("Alarm unacked event: " + alarmtyxal.isUnackedEvent());
                                log.debug("Alarm system auto protect: " + alarmtyxal.isSystAutoProtect());
                                log.debug("Alarm system battery defect: " + alarmtyxal.isSystBatteryDefect());
                                log.debug("Alarm system supervision defect: " + alarmtyxal.isSystSupervisionDefect());
                                log.debug("Alarm system sector protect: " + alarmtyxal.isSystSectorDefect());
                                log.debug("Alarm system technical protect: " + alarmtyxal.isSystTechnicalDefect());
                                log.debug("Alarm video link defect: " + alarmtyxal.isVideoLinkDefect());
                                log.debug("Alarm remote survey klineDetect: " + alarmtyxal.isRemoteSurveyDefect());
                                log.debug("Alarm sim defect: " + alarmtyxal.isSimDefect());
                                log.debug("Alarm network defect: " + alarmtyxal.isNetworkDefect());
                                log.debug("Alarm inactive product: " + alarmtyxal.isInactiveProduct());
                            }
                        }
                    }
                }
            }
        }

        return alarms;
    }

    /**
     * Lists IR video entries of AppAlarmTyxalPlusEndpointUtils alarms only. Other alarm types,
     * repeaters and endpoints without an alarm mode add nothing, and an unselected site yields an
     * empty list.
     */
    public List<AlarmIRVideoItem> getIrVideoList(Context c) {
        List<AlarmIRVideoItem> alarmsIRV = new ArrayList<>();

        Site.WithUser site = _siteManager.getSelectedSite();
        if (site == null) {
            log.error("Can't launch association, selected site is null");
            return alarmsIRV;
        }

        List<Endpoint.WithUser> myData = _endpointManager.getEndpointsListByFirstUsage(site.site(), AppUsage.alarm.name());
        if (myData.size() > 0) {
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            for (Endpoint.WithUser endpoint : myData) {
                AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(endpoint);

                if (!_appEndpointFactory.isRepeater(appEndpoint)) {
                    if (appEndpoint instanceof AppAlarmEndpointUtils) {
                        AppAlarmEndpointUtils alarm = (AppAlarmEndpointUtils) appEndpoint;
                        if (alarm != null && alarm.getAlarmMode() != null) {
                            if (alarm instanceof AppAlarmTyxalPlusEndpointUtils) {
                                // Meeting a Tyxal Plus alarm here also sets the flag, so
                                // isTyxalPlusAlarm is meaningful after either list method.
                                _isTyxalplusAlarm = true;
                                AppAlarmTyxalPlusEndpointUtils alarmtyxal = (AppAlarmTyxalPlusEndpointUtils) alarm;
                                AppAlarmTyxalPlusEndpointUtils.IrVideoLabel[] irl = alarmtyxal.getIrVideosLabel();
                                // Every entry of getIrVideosLabel becomes an item; there is no
                                // UNUSED filter like the one applied to zones.
                                for (int i = 0; i < irl.length; i++) {
                                    String irVideoName = c.getString(R.string.ALARM_ZONE);
                                    String customName = irl[i].getNameStd();
                                    String stdName = irl[i].getNameCustom();
                                    int number = irl[i].getNumber();

                                    // The name is getNameStd when set, else getNameCustom, else
                                    // the ALARM_ZONE string. Example: std null and custom "Garage"
                                    // gives "Garage"; both null gives ALARM_ZONE.
                                    if (customName == null) {
                                        if (stdName != null) {
                                            irVideoName = stdName;
                                        }
                                    } else {
                                        irVideoName = customName;
                                    }
                                    AlarmIRVideoItem irvItem = new AlarmIRVideoItem(irl[i].getId(), irVideoName, number);
                                    alarmsIRV.add(irvItem);
                                }
                            }
                        }
                    }
                }
            }
        }

        return alarmsIRV;
    }

    /**
     * False until getAlarmList or getIrVideoList has met a Tyxal Plus alarm.
     */
    public boolean isTyxalPlusAlarm() {
        return _isTyxalplusAlarm;
    }

    //region Managing endpoints listener
    public void subscribe(IEndpointsListener listener) {
        // The listener is swapped, then the old query is cancelled before the new one starts, so
        // two queries never feed the listener at once.
        _endpointListener = listener;
        unsubscribeInternal();
        subscribeInternal();
    }

    /**
     * Cancels the live query but keeps the listener reference.
     */
    public void unsubscribe() {
        unsubscribeInternal();
    }

    private void subscribeInternal() {
        if (_site == null) {
            log.error("Can't subscribe, site id is null");
            return;
        }

        // Limits rows to endpoints whose first_usage column equals the alarm usage name, quoted
        // inline in the selection.
        String sSelection = "first_usage=\"" + AppUsage.alarm.name() + "\"";
        // The trailing true makes SqlBrite run the query again when descendants of the endpoint
        // URI change as well.
        _endpointsDataChangedSubscription = _resolver.createQuery(
                TydomContract.TydomEndpointContract.getUri(_site.address(), _site.user()),
                null,
                sSelection,
                null,
                null,
                true)
                .map(new Func1<SqlBrite.Query, List<Endpoint.WithUser>>() {
                    @Override
                    public List<Endpoint.WithUser> call(SqlBrite.Query query) {
                        // Runs on the io scheduler; the cursor is closed once converted, so each
                        // emission releases its own cursor.
                        Cursor cursor = query.run();
                        List<Endpoint.WithUser> endpoints = TydomContractUtils.getEndpointsWithUserFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return endpoints;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Endpoint.WithUser>>() {
                    @Override
                    public void call(List<Endpoint.WithUser> endpoints) {
                        // Delivered on the main thread because of observeOn; null lists and a
                        // missing listener are ignored.
                        if (endpoints != null && _endpointListener != null) {
                            _endpointListener.onDataEndpointsChange(endpoints);
                        }
                    }
                });
    }

    private void unsubscribeInternal() {
        // Null until the first subscription is made; the field keeps its old handle after
        // unsubscribing.
        if (_endpointsDataChangedSubscription != null) {
            _endpointsDataChangedSubscription.unsubscribe();
        }
    }
    //endregion
}
