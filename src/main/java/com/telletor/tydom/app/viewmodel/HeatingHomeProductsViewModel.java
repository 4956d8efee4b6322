/*
 * Builds the rows of the heating list for the selected site, one HeatingItem per endpoint whose
 * first usage is hvac, skipping repeaters and any endpoint whose utility object is not an
 * AppHvacEndpointUtils. The constructor builds both managers on the context's content resolver and
 * caches the selected site. getHeatingItemList reads the selected site again on each call and
 * overwrites that cache. Setpoint endpoints become setpoint items carrying a range, the current
 * setpoint, a 0.5 step and the ambient temperature. Every other hvac type becomes a level item
 * whose value is a thermic level ordinal with a step of 1. Both kinds then copy the same flags,
 * state and errors.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.heating.HeatingItem;
import com.telletor.tydom.app.widgets.HeatingListControlView;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacLevelUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacSetpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatingHomeProductsViewModel extends BaseCommandViewModel {

    /**
     * Reports the case where no site is selected when the list is built.
     */
    private Logger log = LoggerFactory.getLogger(HeatingHomeProductsViewModel.class);

    /**
     * Reads the selected site; built on the same content resolver as the endpoint manager.
     */
    private final SiteManager _siteManager;

    /**
     * Used only for the repeater test; the utility objects themselves come from a local factory
     * made in getHeatingItemList.
     */
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    private EndpointManager _endpointManager;
    /**
     * Null when no site is selected; refreshed at the start of every getHeatingItemList call.
     */
    private Site _site;


    public HeatingHomeProductsViewModel(Context context) {
        super(context);
        _context = context;
        ContentResolver contentResolver = _context.getContentResolver();
        _endpointManager = new EndpointManager(contentResolver);
        _siteManager = new SiteManager(contentResolver);
        // getSelectedSite can return null, in which case _site stays null until getHeatingItemList
        // runs.
        Site.WithUser withUserSite = _siteManager.getSelectedSite();
        if (withUserSite != null) {
            _site = withUserSite.site();
        }
    }

    /**
     * Returns a new list on each call, in the order the endpoint manager returns endpoints; it is
     * empty when no site is selected or when no endpoint passes the filters below.
     */
    public List<HeatingItem> getHeatingItemList() {
        List<HeatingItem> heatingItemList = new ArrayList<>();
        // Todo don't re-request it here...
        Site.WithUser withUserSite = _siteManager.getSelectedSite();
        // Overwrites the cached site, so a site selected after construction is picked up here.
        _site = withUserSite != null ? withUserSite.site() : null;
        if (_site == null) {
            log.error("Selected site is null");
            return heatingItemList;
        }

        // AppUsage.hvac.name() is the enum constant's name, so the lookup matches endpoints whose
        // first usage is "hvac".
        List<Endpoint.WithUser> listEndpoint = _endpointManager.getEndpointsListByFirstUsage(_site, AppUsage.hvac.name());
        if (listEndpoint.size() > 0) {
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            for (Endpoint.WithUser item : listEndpoint) {
                // The factory picks the utility subclass that matches the endpoint, which decides
                // the branch taken below.
                AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(item);
                // Repeaters are dropped before the type test, even when their usage is hvac.
                if (!_appEndpointFactory.isRepeater(appEndpointUtils)) {
                    // instanceof is false for null, so an endpoint with no utility object is
                    // skipped here.
                    if ((appEndpointUtils instanceof AppHvacEndpointUtils)) {
                        AppHvacEndpointUtils hvacEndpointUtils = (AppHvacEndpointUtils) appEndpointUtils;
                        if(null == hvacEndpointUtils) {
                            continue;
                        }
                        HeatingItem heatingItem = null;

                        // Any hvac endpoint that is not of type setpoint goes to the level branch,
                        // where it must be an AppHvacLevelUtils or the cast throws
                        // ClassCastException.
                        if (hvacEndpointUtils.getType() == AppHvacEndpointUtils.HvacType.setpoint) {
                            AppHvacSetpointUtils appHvacSetpointUtils = ((AppHvacSetpointUtils) hvacEndpointUtils);
                            if(null == appHvacSetpointUtils) {
                                continue;
                            }

                            // The display text is the ambient temperature passed through
                            // String.valueOf, so a reading of 19.5 shows as "19.5".
                            heatingItem = new HeatingItem(
                                    item.endpoint()._id(),
                                    item.endpoint().device_uid(),
                                    item.endpoint().endpoint_id(),
                                    HeatingItem.HeatingItemType.setpoint,
                                    item.endpoint().name(),
                                    String.valueOf(hvacEndpointUtils.getTemperature()),
                                    item.endpoint().picto(),
                                    item.endpoint_user().favorite());
                            heatingItem.setMaxValue(appHvacSetpointUtils.getMaxValue());
                            heatingItem.setMinValue(appHvacSetpointUtils.getMinValue());
                            heatingItem.setValue(appHvacSetpointUtils.getSetpoint());
                            // A step of 0.5 lets the setpoint move between min and max in half
                            // units, for example 19.0, 19.5, 20.0.
                            heatingItem.setScaleValue(0.5);
                            heatingItem.setAmbianteTemperature(hvacEndpointUtils.getTemperature());
                        }
                        else {
                            AppHvacLevelUtils appHvacLevelUtils = (AppHvacLevelUtils) hvacEndpointUtils;
                            if(null == appHvacLevelUtils) {
                                continue;
                            }
                            // Level items carry an empty display text because they show a level,
                            // not a temperature.
                            heatingItem = new HeatingItem(
                                    item.endpoint()._id(),
                                    item.endpoint().device_uid(),
                                    item.endpoint().endpoint_id(),
                                    HeatingItem.HeatingItemType.level,
                                    item.endpoint().name(),
                                    "",
                                    item.endpoint().picto(),
                                    item.endpoint_user().favorite());
                            heatingItem.setMaxValue(appHvacLevelUtils.getMaxValue());
                            heatingItem.setMinValue(appHvacLevelUtils.getMinValue());
                            // The state's enum name is looked up again with getLevel, and the
                            // resulting ordinal becomes the value, so a state at the third
                            // position gives 2; reordering that enum changes the stored values.
                            heatingItem.setValue(AppHvacEndpointUtils.HvacThermicLevelState.getLevel(appHvacLevelUtils.getThermicLevelState().name()).ordinal());
                            // A step of 1 moves the value one level ordinal at a time, between min
                            // and max.
                            heatingItem.setScaleValue(1);
                        }

                        // These copies run for both item kinds, so setpoint and level items carry
                        // the same flag and state fields.
                        heatingItem.setAuthorizationFlags(hvacEndpointUtils.getAuthorizationFlags());
                        heatingItem.setModeFlags(hvacEndpointUtils.getModeFlags());
                        heatingItem.setAntiFrost(hvacEndpointUtils.getAntiFrost());
                        heatingItem.setAbsence(hvacEndpointUtils.getAbsence());
                        heatingItem.setIssueOpen(hvacEndpointUtils.getIssueOpen());
                        heatingItem.setDefaults(hvacEndpointUtils.getDefaults());
                        heatingItem.setThermicLevelState(hvacEndpointUtils.getThermicLevelState());

                        // authorization 4: cooling
                        if (4 == hvacEndpointUtils.getAuthorization()) {
                            heatingItem.setFilterMode(HeatingListControlView.FilterMode.COOLING);
                        }

                        // Checked after the cooling test, so an endpoint that is both authorized
                        // for cooling and stopped ends with filter mode STOP.
                        if (AppHvacEndpointUtils.HvacThermicLevelState.STOP == hvacEndpointUtils.getThermicLevelState()) {
                            heatingItem.setFilterMode(HeatingListControlView.FilterMode.STOP);
                        }

                        // Errors come from the underlying endpoint, not from the hvac utility
                        // object.
                        heatingItem.setErrors(hvacEndpointUtils.getEndpoint().getErrors());
                        heatingItem.setValueIsUnknown(hvacEndpointUtils.valueIsUnknown());
                        heatingItem.setValueIsValid(hvacEndpointUtils.valueIsValid());

                        // Added only once every field is set, so callers never see a partly filled
                        // item.
                        heatingItemList.add(heatingItem);
                    }

                }
            }

        }
        return heatingItemList;
    }


}
