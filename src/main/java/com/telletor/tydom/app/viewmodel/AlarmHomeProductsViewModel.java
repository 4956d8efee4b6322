/*
 * Reads the alarm endpoints of the selected site through managers backed by the content resolver
 * and turns them into display rows. haveAlarm only reports whether such an endpoint exists.
 * getAlarmList builds, for each alarm endpoint that is not a repeater and has an alarm mode, a
 * main row followed by one row per used partial area (Tyxal) or per labelled, used zone
 * (otherwise). It also logs the endpoint's state flags at debug level. Nothing is cached, so each
 * call queries the selected site and its endpoints again.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmItem;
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

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmHomeProductsViewModel {

    private EndpointManager _endpointManager;
    /**
     * Used only for the repeater check. getAlarmList converts endpoints with a factory it creates
     * locally.
     */
    private AppEndpointFactory _appEndpointFactory;

    private final SiteManager _siteManager;

    private Logger log = LoggerFactory.getLogger(AlarmHomeProductsViewModel.class);

    public AlarmHomeProductsViewModel(Context context) {
        _appEndpointFactory = new AppEndpointFactory();
        _endpointManager = new EndpointManager(context.getContentResolver());
        _siteManager = new SiteManager(context.getContentResolver());
    }

    /**
     * Returns false when no site is selected. Otherwise it returns true if any endpoint has alarm
     * as its first usage. Unlike getAlarmList, it does not exclude repeaters or endpoints without
     * an alarm mode.
     */
    public boolean haveAlarm() {
        Site.WithUser site = _siteManager.getSelectedSite();
        if (site == null) {
            return false;
        }
        List<Endpoint.WithUser> endpoints = _endpointManager.getEndpointsListByFirstUsage(site.site(),
                AppUsage.alarm.name());
        return endpoints.size() > 0;
    }

    /**
     * Always returns a list, which is empty when no site is selected or no endpoint qualifies.
     * Rows from several alarm endpoints are appended in the order the endpoint manager returns
     * them.
     */
    public List<AlarmItem> getAlarmList(Context context) {
        List<AlarmItem> lst = new ArrayList<>();

        Site.WithUser site = _siteManager.getSelectedSite();
        if (site == null) {
            log.error("Can't launch association, selected site is null");
            return lst;
        }
        List<Endpoint.WithUser> endpoints = _endpointManager.getEndpointsListByFirstUsage(site.site(),
                AppUsage.alarm.name());
        if (endpoints.size() > 0) {
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            for (Endpoint.WithUser point : endpoints) {
                AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(point);
                // Repeaters and endpoints that are not modelled as AppAlarmEndpointUtils are
                // skipped entirely.
                if (!_appEndpointFactory.isRepeater(appEndpoint)
                        && appEndpoint instanceof AppAlarmEndpointUtils) {
                    AppAlarmEndpointUtils alarmEndpoint = (AppAlarmEndpointUtils) appEndpoint;
                    if (alarmEndpoint == null) {
                        continue;
                    }
                    // An endpoint without an alarm mode contributes no rows at all, not even its
                    // area or zone rows.
                    if (alarmEndpoint.getAlarmMode() == null) {
                        continue;
                    }
                    // The main row has id -1 and the site-wide label, its state is the alarm
                    // mode's enum name, and its validity flag is copied from the endpoint.
                    AlarmItem ai = new AlarmItem(-1, context.getString(R.string.MA_MAISON),
                            alarmEndpoint.getAlarmMode().name(), alarmEndpoint);
                    ai.setValueIsValid(alarmEndpoint.isValid());
                    lst.add(ai);
                    if (alarmEndpoint instanceof AppAlarmTyxalEndpointUtils) {
                        AppAlarmTyxalEndpointUtils alarmTyxalEndpointUtils = (AppAlarmTyxalEndpointUtils)alarmEndpoint;
                        // Partial areas 1 to 4 are checked, and those in UNUSED state are skipped.
                        // Each remaining area becomes a row named ALARME_PARTIAL text plus its
                        // number, so area 3 gives "… 3". The id and the zone number are both the
                        // area number.
                        for (int i = 1; i < 5; i++) {
                            if (alarmTyxalEndpointUtils.getPartState(i).equals(
                                    AppAlarmTyxalEndpointUtils.PartState.UNUSED)) {
                                continue;
                            }
                            String name = context.getString(R.string.ALARME_PARTIAL) + " " + i;
                            AlarmItem item = new AlarmItem(i, name,
                                    alarmTyxalEndpointUtils.getPartState(i).name(), alarmEndpoint);
                            item.setNumberZone(i);
                            item.setEndPoint(alarmEndpoint);
                            lst.add(item);
                        }
                        // These debug lines only read state and do not affect the returned list.
                        log.debug("Alarm partial state (1): " + alarmTyxalEndpointUtils.getPartState(1));
                        log.debug("Alarm partial state (2): " + alarmTyxalEndpointUtils.getPartState(2));
                        log.debug("Alarm partial state (3): " + alarmTyxalEndpointUtils.getPartState(3));
                        log.debug("Alarm partial state (4): " + alarmTyxalEndpointUtils.getPartState(4));
                        log.debug("Alarm system auto protect: "
                                + alarmTyxalEndpointUtils.isSystAutoProtect());
                        log.debug("Alarm system battery defect: "
                                + alarmTyxalEndpointUtils.isSystBatteryDefect());
                        log.debug("Alarm system supervision defect: "
                                + alarmTyxalEndpointUtils.isSystSupervisionDefect());
                        log.debug("Alarm system sector protect: "
                                + alarmTyxalEndpointUtils.isSystSectorDefect());
                        log.debug("Alarm system technical protect: "
                                + alarmTyxalEndpointUtils.isSystTechnicalDefect());
                        log.debug("Alarm system alarm defect: "
                                + alarmTyxalEndpointUtils.isSystAlarmDefect());
                        log.debug("Alarm unit internal defect: "
                                + alarmTyxalEndpointUtils.isUnitInternalDefect());
                    }
                    else {
                        // Every alarm endpoint that is not Tyxal is cast to the Tyxal Plus model
                        // here.
                        AppAlarmTyxalPlusEndpointUtils appAlarmEndpointUtils = (AppAlarmTyxalPlusEndpointUtils) alarmEndpoint;
                        // Zones 1 to 8 are checked. A zone is skipped when it has no label or its
                        // state is UNUSED; the label test comes first so that getZoneLabel is not
                        // dereferenced when it returns null.
                        for (int i = 1; i < 9; i++) {
                            if (appAlarmEndpointUtils.getZoneLabel(i) == null ||
                                    appAlarmEndpointUtils.getZoneState(i).equals(
                                            AppAlarmTyxalPlusEndpointUtils.ZoneState.UNUSED)) {
                                continue;
                            }
                            // The name prefers the raw standard name, used without a resource
                            // lookup, then the custom name, and falls back to the generic
                            // ALARM_ZONE text.
                            String newName = context.getString(R.string.ALARM_ZONE);
                            String nameSt = appAlarmEndpointUtils.getZoneLabel(i).getNameStd();
                            String nameCust = appAlarmEndpointUtils.getZoneLabel(i).getNameCustom();
                            if (nameSt != null) {
                                newName = nameSt;
                            }
                            else if (nameCust != null) {
                                newName = nameCust;
                            }

                            // The row id and zone number come from the zone label rather than from
                            // the loop counter, so they follow the device's own numbering.
                            AlarmItem item = new AlarmItem(appAlarmEndpointUtils.getZoneLabel(i).getId(), newName,
                                    appAlarmEndpointUtils.getZoneState(i).name(), alarmEndpoint);
                            item.setNumberZone(appAlarmEndpointUtils.getZoneLabel(i).getNumber());
                            item.setEndPoint(alarmEndpoint);
                            lst.add(item);
                        }

                        // These diagnostic lines only read state, including the four IRV states,
                        // and leave the list unchanged.
                        log.debug("Alarm zone state (1): " + appAlarmEndpointUtils.getZoneState(1));
                        log.debug("Alarm zone state (2): " + appAlarmEndpointUtils.getZoneState(2));
                        log.debug("Alarm zone state (3): " + appAlarmEndpointUtils.getZoneState(3));
                        log.debug("Alarm zone state (4): " + appAlarmEndpointUtils.getZoneState(4));
                        log.debug("Alarm zone state (5): " + appAlarmEndpointUtils.getZoneState(5));
                        log.debug("Alarm zone state (6): " + appAlarmEndpointUtils.getZoneState(6));
                        log.debug("Alarm zone state (7): " + appAlarmEndpointUtils.getZoneState(7));
                        log.debug("Alarm zone state (8): " + appAlarmEndpointUtils.getZoneState(8));
                        log.debug("Alarm irv state (1): " + appAlarmEndpointUtils.getIRVState(1));
                        log.debug("Alarm irv state (2): " + appAlarmEndpointUtils.getIRVState(2));
                        log.debug("Alarm irv state (3): " + appAlarmEndpointUtils.getIRVState(3));
                        log.debug("Alarm irv state (4): " + appAlarmEndpointUtils.getIRVState(4));
                        log.debug("Alarm unacked event: " + appAlarmEndpointUtils.isUnackedEvent());
                        log.debug("Alarm system auto protect: "
                                + appAlarmEndpointUtils.isSystAutoProtect());
                        log.debug("Alarm system battery defect: "
                                + appAlarmEndpointUtils.isSystBatteryDefect());
                        log.debug("Alarm system supervision defect: "
                                + appAlarmEndpointUtils.isSystSupervisionDefect());
                        log.debug("Alarm system sector protect: "
                                + appAlarmEndpointUtils.isSystSectorDefect());
                        log.debug("Alarm system technical protect: "
                                + appAlarmEndpointUtils.isSystTechnicalDefect());
                        log.debug("Alarm video link defect: "
                                + appAlarmEndpointUtils.isVideoLinkDefect());
                        log.debug("Alarm remote survey klineDetect: "
                                + appAlarmEndpointUtils.isRemoteSurveyDefect());
                        log.debug("Alarm sim defect: " + appAlarmEndpointUtils.isSimDefect());
                        log.debug("Alarm network defect: "
                                + appAlarmEndpointUtils.isNetworkDefect());
                        log.debug("Alarm inactive product: "
                                + appAlarmEndpointUtils.isInactiveProduct());
                    }
                }
            }
        }
        return lst;
    }
}
