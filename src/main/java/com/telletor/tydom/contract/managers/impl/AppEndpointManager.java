/*
 * Adapts raw endpoint rows from EndpointManager into AppEndpoint view objects, either one at a
 * time, as lists or as a live SqlBrite stream, and writes user edits back through the same
 * manager. Each row is turned into an AppEndpoint by endpointWithUserToAppEndpoint, which first
 * asks getEndpointWithUserInfosByUsage for an EndpointInfos. That helper picks a per-usage factory
 * from the row's first usage and copies value, range, validity and device-specific state into the
 * holder. Where no factory branch applies, the holder keeps its defaults, so every AppEndpoint
 * still gets a usable range and state.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppAlarmFactory;
import com.telletor.tydom.endpointmodel.AppBelmDoorFactory;
import com.telletor.tydom.endpointmodel.AppDetectFactory;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppGarageDoorFactory;
import com.telletor.tydom.endpointmodel.AppGateFactory;
import com.telletor.tydom.endpointmodel.AppHvacFactory;
import com.telletor.tydom.endpointmodel.AppLightFactory;
import com.telletor.tydom.endpointmodel.AppOtherFactory;
import com.telletor.tydom.endpointmodel.AppShutterFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppConsoEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacLevelUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacSetpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppUnknownEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Implements the IControllableManager contract for the AppEndpoint class name; all storage access
 * goes through the single EndpointManager built in the constructor.
 */
public class AppEndpointManager implements IControllableManager {
    /*************************** *
     * Attributs
     * ****************************
     */
    private EndpointManager endpointManager;

    /******************************* *
     * Constructeur
     * *******************************
     */
    public AppEndpointManager(ContentResolver contentResolver) {
        // The content resolver is passed straight to EndpointManager; this class never queries it
        // directly except through the BriteContentResolver handed to getEndpointObservable.
        endpointManager = new EndpointManager(contentResolver);
    }

    /******************************* *
     * Méthodes
     * *******************************
     */

    public List<AppEndpoint> getEndpointsList(Site site) {
        // The raw rows are converted one by one in their original order, so the result has exactly
        // as many entries as the manager returned.
        List<Endpoint.WithUser> endpointsWithUser = endpointManager.getEndpointsList(site);
        return endpointWithUserListToAppEndpointList(endpointsWithUser);
    }

    /**
     * Same lookup as getEndpointById, exposed through the IControllableManager contract; an
     * unknown id yields null because the conversion returns null for a null row.
     */
    @Override
    public AppEndpoint getById(Site site, long endpointId) {
        Endpoint.WithUser withUser = endpointManager.getEndpointById(site, endpointId);
        return endpointWithUserToAppEndpoint(withUser);
    }

    /**
     * Emits a fresh AppEndpoint each time SqlBrite signals a change on the endpoint's content URI,
     * starting with the current state; the URI is scoped by site address, device id, endpoint id
     * and site user, so rows of other users are not observed.
     */
    @Override
    public Observable<IControllable> getEndpointObservable(Site site, long endpointId, long deviceId, AppUsage usage, BriteContentResolver briteContentResolver) {
        Uri uri = TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceId, endpointId, site.user());

        Observable<IControllable> endpointObservable = briteContentResolver
                .createQuery(uri, null, null, null, null, false)
                .map(new Func1<SqlBrite.Query, IControllable>() {
                    @Override
                    public IControllable call(SqlBrite.Query query) {
                        // The query is run inside the map so every emission reads the latest data;
                        // only the first row of the cursor is used, and a row-less result converts
                        // to a null emission.
                        Cursor cursor = query.run();
                        Endpoint.WithUser withUser = TydomContractUtils.getFirstEndpointWithUserFromCursor(cursor);
                        AppEndpoint appEndpoint = endpointWithUserToAppEndpoint(withUser);

                        // The cursor is closed only after conversion has finished reading from it;
                        // closing earlier would invalidate the row being mapped.
                        if (cursor != null)
                            cursor.close();
                        return appEndpoint;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

        return endpointObservable;
    }

    @Override
    public Observable<IControllable> getGroupObservable(Site site, long grpId, AppUsage appUsage, BriteContentResolver briteContentResolver) {
        return null;
    }

    /**
     * Matches on the fully qualified class name, for example
     * "com.telletor.tydom.contract.managers.AppEndpoint"; a simple class name or a subclass name
     * returns false.
     */
    @Override
    public boolean canHandle(String className) {
        return AppEndpoint.class.getName().equals(className);
    }

    /**
     * Reloads the stored row to obtain the device id and endpoint id, so the endpoint must already
     * exist in storage; only name, both usages, picto, favorite and position are taken from the
     * edited object.
     */
    @Override
    public boolean update(Site site, IControllable endpointToUpdate) {
        Endpoint.WithUser endpoint = endpointManager.getEndpointById(site, endpointToUpdate.getId());

        // Returns whatever EndpointManager reports for the write; other fields of the edited
        // object, such as its value or range, are not persisted here.
        return endpointManager.updateEndpoint(
                endpoint.device_id(),
                site,
                endpoint.getEndpointId(),
                endpointToUpdate.getName(),
                endpointToUpdate.getFirstUsage(),
                endpointToUpdate.getLastUsage(),
                endpointToUpdate.getPicto(),
                endpointToUpdate.getFavorite(),
                endpointToUpdate.getPosition()
        );
    }

    /**
     * The usage string is compared against the stored first usage, so callers normally pass an
     * AppUsage name such as AppUsage.light.name().
     */
    public List<AppEndpoint> getEndpointsListByFirstUsage(Site site, String usage) {
        List<Endpoint.WithUser> endpointsWithUser = endpointManager.getEndpointsListByFirstUsage(site, usage);
        return endpointWithUserListToAppEndpointList(endpointsWithUser);
    }

    /**
     * Same as the first-usage filter but against the last usage, which for shutters distinguishes
     * variants like swingShutter.
     */
    public List<AppEndpoint> getEndpointsListByLastUsage(Site site, String usage) {
        List<Endpoint.WithUser> endpointsWithUser = endpointManager.getEndpointsListByLastUsage(site, usage);
        return endpointWithUserListToAppEndpointList(endpointsWithUser);
    }

    /**
     * Returns null when no row matches, since the null row passes through the converter unchanged.
     */
    public AppEndpoint getEndpointById(Site site, long endpointId) {
        Endpoint.WithUser endpointWithUser = endpointManager.getEndpointById(site, endpointId);

        return endpointWithUserToAppEndpoint(endpointWithUser);
    }


    /**
     * Delegates the removal of every stored endpoint to EndpointManager; endpoints already
     * converted into AppEndpoint objects are unaffected.
     */
    public void deleteAll() {
        endpointManager.deleteAll();
    }

    /**
     * Answers whether any endpoint of the given site still references the device, as decided by
     * EndpointManager.
     */
    public boolean isDeviceUsed(Site site, long deviceId) {
        return endpointManager.isDeviceUsed(site, deviceId);
    }

    /**
     * Finds the single consumption endpoint for a site, or returns null when none of the
     * conso-usage rows is recognised as one.
     */
    public AppEndpointConso getAppEndpointConso(Site site) {

        // Only rows whose first usage is conso are candidates; the factory check below filters out
        // rows that carry that usage but are built as another utils type.
        List<Endpoint.WithUser> endpoints = endpointManager.getEndpointsListByFirstUsage(site, AppUsage.conso.name());

        AppEndpointFactory mAppEndpointFactory = new AppEndpointFactory();
        AppEndpointConso appEndpointConso = null;
        // The loop stops at the first match, so if several consumption endpoints exist only the
        // earliest in the manager's order is returned.
        for (Endpoint.WithUser endpoint : endpoints) {

            AppEndpointUtils mAppEndpointUtils = mAppEndpointFactory.getAppEndpoint(endpoint);
            // The factory inspects the full row, so a row with conso usage that the factory maps
            // to an unknown or repeater utils is skipped.
            if (mAppEndpointUtils instanceof AppConsoEndpointUtils) {
                appEndpointConso = new AppEndpointConso(endpoint);
                break;
            }
        }
        return appEndpointConso;
    }

    /**
     * Builds the AppEndpoint in two stages: generic fields and usage-derived infos go through the
     * constructor, then setters add shutter, detector, door and HVAC state, with HVAC values
     * overriding the generic range.
     */
    private AppEndpoint endpointWithUserToAppEndpoint(Endpoint.WithUser endpointWithUser) {
        if (endpointWithUser == null)
            return null;

        // The helper always returns a new holder, so infos is non-null here and the null fallbacks
        // below give the same values as the holder's own defaults (value 0, min 0, max 100, step
        // 100).
        EndpointInfos infos = getEndpointWithUserInfosByUsage(endpointWithUser);

        // Doubles from the holder are narrowed with an int cast that truncates, so a light
        // brightness of 42.7 becomes 42 and a step of 0.5 becomes 0.
        AppEndpoint appEndpoint = new AppEndpoint(
                endpointWithUser.endpoint()._id(),
                endpointWithUser.endpoint().device_uid(),
                endpointWithUser.device_id(),
                endpointWithUser.endpoint().endpoint_id(),
                endpointWithUser.getName(),
                endpointWithUser.endpoint().picto(),
                AppUsage.getAppUsage(endpointWithUser.getFirstUsage()),
                AppUsage.getAppUsage(endpointWithUser.getLastUsage()),
                endpointWithUser.endpoint().last_usage(),
                endpointWithUser.endpoint_user().favorite(),
                endpointWithUser.endpoint_user().position(),
                infos == null ? 0 : (int) infos.getValue(),
                infos != null && infos.valueIsValid(),
                infos != null && infos.valueIsUnknown(),
                infos == null ? 0 : (int) infos.getMinValue(),
                infos == null ? 100 : (int) infos.getMaxValue(),
                infos == null ? 100 : (int) infos.getStepValue(),
                endpointWithUser.getErrors(),
                infos != null && infos.isTrigger(),
                infos == null ? new ArrayList<String>() : infos.getDefaults());

        // These setters run after construction because the constructor takes only the fields
        // shared by all usages.
        appEndpoint.setIntrusion(infos != null && infos.isIntrusion());
        appEndpoint.setIsSwingShutter(infos != null && infos.isSwingShutter());
        appEndpoint.setShutterType(infos == null ? AppShutterEndpointUtils.ShutterType.shutter : infos.getShutterType());
        appEndpoint.setSlope(infos == null ? 0 : (int) infos.getSlopeValue());
        // Sets the default thermic level state from the holder, which is STOP unless the HVAC
        // branch filled it; the HVAC block below may overwrite it again.
        appEndpoint.setHvacThermicLevelState(infos.getHvacThermicLevelState());

        // Compares enum values here, whereas the info helper compares usage names; both come from
        // the same first-usage string through AppUsage.getAppUsage.
        if (AppUsage.hvac.equals(appEndpoint.getFirstUsage())) {
            AppHvacFactory appHvacFactory = new AppHvacFactory();
            // A fresh HvacFactory is asked for the utils type a second time because the holder
            // only kept generic HVAC fields, not the level or setpoint specifics.
            AppEndpointUtils AppEndpointUtils = appHvacFactory.getAppEndpoint(endpointWithUser);
            // Thermic-level endpoints take their range and step from the level utils, and their
            // temperature and hygrometry are set to fixed values rather than readings.
            if (AppEndpointUtils instanceof AppHvacLevelUtils) {
                appEndpoint.setType(AppHvacEndpointUtils.HvacType.thermicLevel.name());
                AppHvacLevelUtils appHvacLevelUtils = ((AppHvacLevelUtils) AppEndpointUtils);
                appEndpoint.setMaxValue(appHvacLevelUtils.getMaxValue());
                appEndpoint.setMinValue(appHvacLevelUtils.getMinValue());
                appEndpoint.setStepValue((int) appHvacLevelUtils.getStep());
                appEndpoint.setHvacThermicLevelState(appHvacLevelUtils.getThermicLevelState());
                appEndpoint.setAuthorization(appHvacLevelUtils.getAuthorization());
                appEndpoint.setAuthorizationFlags(appHvacLevelUtils.getAuthorizationFlags());
                appEndpoint.setAbsence(appHvacLevelUtils.getAbsence());
                appEndpoint.setHvacModeFlags(appHvacLevelUtils.getModeFlags());
                appEndpoint.setAntiFrost(appHvacLevelUtils.getAntiFrost());
                appEndpoint.setIssueOpen(appHvacLevelUtils.getIssueOpen());
                // Double.MIN_VALUE is the smallest positive double, not a negative number, so
                // consumers comparing against it must use that exact constant.
                appEndpoint.setTemperature(Double.MIN_VALUE);
                appEndpoint.setHygrometry(0);

            } else if (AppEndpointUtils instanceof AppHvacSetpointUtils) {
                AppHvacSetpointUtils appHvacSetpointUtils = ((AppHvacSetpointUtils) AppEndpointUtils);
                appEndpoint.setType(AppHvacEndpointUtils.HvacType.setpoint.name());
                appEndpoint.setMaxValue((int) appHvacSetpointUtils.getMaxValue());
                appEndpoint.setMinValue((int) appHvacSetpointUtils.getMinValue());
                appEndpoint.setStepValue((int) appHvacSetpointUtils.getStep());
                appEndpoint.setHvacThermicLevelState(appHvacSetpointUtils.getThermicLevelState());
                appEndpoint.setAuthorization(appHvacSetpointUtils.getAuthorization());
                appEndpoint.setAuthorizationFlags(appHvacSetpointUtils.getAuthorizationFlags());
                appEndpoint.setHygrometry(0);
                appEndpoint.setTemperature(appHvacSetpointUtils.getTemperature());
                appEndpoint.setValue(appHvacSetpointUtils.getSetpoint());
                appEndpoint.setAbsence(appHvacSetpointUtils.getAbsence());
                appEndpoint.setHvacModeFlags(appHvacSetpointUtils.getModeFlags());
                appEndpoint.setAntiFrost(appHvacSetpointUtils.getAntiFrost());
                appEndpoint.setIssueOpen(appHvacSetpointUtils.getIssueOpen());
            }
        }

        // Only the garage door branch of the helper sets the shutter-protocol flag, so every other
        // usage reports false.
        appEndpoint.setIsShutterProtocol(infos != null && infos.isShutterProtocol());

        // Detector fields stay at UNKNOWN and false unless the first usage is klineDetect and the
        // factory returned a detector utils.
        appEndpoint.setPodPosition(infos == null ? AppDetectEndpointUtils.PodPosition.UNKNOWN : infos.getPodPosition());
        appEndpoint.setPodPositionValidity(infos != null && infos.podPositionIsValid());
        appEndpoint.setPodPositionUnknown(infos != null && infos.podPositionIsUnknown());
        appEndpoint.setWindowState(infos == null ? AppDetectEndpointUtils.WindowState.UNKNOWN : infos.getWindowState());
        appEndpoint.setWindowStateValidity(infos != null && infos.windowStateIsValid());
        appEndpoint.setWindowStateUnknown(infos != null && infos.windowStateIsUnknown());
        // Called without a null check, which holds because the helper never returns null.
        appEndpoint.setDoOpen(infos.isDoOpened());

        // Door position fields are filled only by the belmDoor branch; other usages keep UNKNOWN
        // with validity and unknown flags both false.
        appEndpoint.setBelmDoorPosition(infos == null ? AppBelmDoorEndpointUtils.DoorPosition.UNKNOWN : infos.getBelmDoorPosition());
        appEndpoint.setBelmDoorPositionValidity(infos != null && infos.belmDoorPositionIsValid());
        appEndpoint.setBelmDoorPositionUnknown(infos != null && infos.belmDoorPositionIsUnknown());


        return appEndpoint;
    }

    /**
     * Dispatches on the first-usage string to the matching factory and copies that utils object's
     * fields into a fresh EndpointInfos; an unrecognised usage, or a factory returning an unknown
     * or repeater utils, returns the holder with its defaults.
     */
    private EndpointInfos getEndpointWithUserInfosByUsage(Endpoint.WithUser endpointWithUser) {

        // Starting from a fully defaulted holder means each branch only needs to set the fields
        // its usage defines.
        EndpointInfos info = new EndpointInfos();
        // The alarm check is a standalone if rather than part of the chain below, but since one
        // usage string cannot match two names, an alarm row passes through the chain without
        // matching and returns with only the validity flag set.
        if (AppUsage.alarm.name().equals(endpointWithUser.getFirstUsage())) {
            AppAlarmFactory appAlarmFactory = new AppAlarmFactory();
            // Each branch asks its factory again for every test and for the cast, creating a new
            // utils object per call; the casts assume any result other than unknown or repeater is
            // that branch's specific utils type.
            if (appAlarmFactory.getAppEndpoint(endpointWithUser) instanceof AppUnknownEndpointUtils
                    || appAlarmFactory.getAppEndpoint(endpointWithUser) instanceof AppRepeaterEndpointUtils) {
                return info;
            }
            info.parValueIsValid= ((AppAlarmEndpointUtils)appAlarmFactory.getAppEndpoint(endpointWithUser)).getAlarmModeValidity();
        }
        // Light rows report brightness as the value, with the light's own min, max and step, plus
        // the trigger flag and defaults list.
        if (AppUsage.light.name().equals(endpointWithUser.getFirstUsage())) {
            AppLightFactory appLightFactory = new AppLightFactory();
            if (appLightFactory.getAppEndpoint(endpointWithUser) instanceof AppUnknownEndpointUtils
                    || appLightFactory.getAppEndpoint(endpointWithUser) instanceof AppRepeaterEndpointUtils) {
                return info;
            }
            AppLightEndpointUtils appLightEndpointUtils = (AppLightEndpointUtils) appLightFactory.getAppEndpoint(endpointWithUser);
            info.parStep = (float) appLightEndpointUtils.getStep();
            info.parMax = (float) appLightEndpointUtils.getMaxBrightness();
            info.parMin = (float) appLightEndpointUtils.getMinBrightness();
            info.parValue = (float) appLightEndpointUtils.getBrightness();
            info.parValueIsValid= appLightEndpointUtils.brightnessIsValid();
            info.parValueIsUnknown= appLightEndpointUtils.brightnessIsUnknown();
            info.isTrigger = appLightEndpointUtils.getIsTriggerLight();
            info.defaults = appLightEndpointUtils.getDefaults();
        } else if (AppUsage.shutter.name().equals(endpointWithUser.getFirstUsage())) {
            // Shutter rows report position as the value and also carry intrusion, shutter type,
            // slope and whether the last usage is swingShutter.
            AppShutterFactory appShutterFactory = new AppShutterFactory();
            if (appShutterFactory.getAppEndpoint(endpointWithUser) instanceof AppUnknownEndpointUtils
                    || appShutterFactory.getAppEndpoint(endpointWithUser) instanceof AppRepeaterEndpointUtils) {
                return info;
            }
            AppShutterEndpointUtils appShutterEndpointUtils = (AppShutterEndpointUtils) appShutterFactory.getAppEndpoint(endpointWithUser);

            info.parStep = (float) appShutterEndpointUtils.getStep();
            info.parMax = (float) appShutterEndpointUtils.getMaxPosition();
            info.parMin = (float) appShutterEndpointUtils.getMinPosition();
            info.parValue = (float) appShutterEndpointUtils.getPosition();
            info.parValueIsValid= appShutterEndpointUtils.positionIsValid();
            info.parValueIsUnknown= appShutterEndpointUtils.positionIsUnknown();
            info.isIntrusion = appShutterEndpointUtils.getIntrusion();
            info.defaults = appShutterEndpointUtils.getDefaults();
            info.shutterType = appShutterEndpointUtils.getType();
            // The swing flag is read from the utils object's endpoint last usage rather than from
            // the row passed in.
            info.isSwingShutter = AppUsage.swingShutter.name().equals(appShutterEndpointUtils.getEndpoint().getLastUsage());
            info.slopeValue = appShutterEndpointUtils.getSlope();
        } else if (AppUsage.hvac.name().equals(endpointWithUser.getFirstUsage())) {
            // Generic HVAC data only: temperature as the value, its validity and the thermic level
            // state; range and step stay at defaults until endpointWithUserToAppEndpoint overrides
            // them.
            AppHvacFactory appHvacFactory = new AppHvacFactory();
            if (appHvacFactory.getAppEndpoint(endpointWithUser) instanceof AppUnknownEndpointUtils
                    || appHvacFactory.getAppEndpoint(endpointWithUser) instanceof AppRepeaterEndpointUtils) {
                return info;
            }
            AppHvacEndpointUtils appHvacEndpointUtils = (AppHvacEndpointUtils) appHvacFactory.getAppEndpoint(endpointWithUser);

            // The temperature is stored as a double in the holder but later truncated to int for
            // the constructor, so 19.5 becomes 19 unless the setpoint branch later replaces it.
            info.parValue = appHvacEndpointUtils.getTemperature();
            info.parValueIsValid= appHvacEndpointUtils.valueIsValid();
            info.parValueIsUnknown= appHvacEndpointUtils.valueIsUnknown();
            info.hvacThermicLevelState = appHvacEndpointUtils.getThermicLevelState();
            info.defaults = appHvacEndpointUtils.getDefaults();
        } else if (AppUsage.gate.name().equals(endpointWithUser.getFirstUsage())) {
            // Gate rows map their level range and trigger flag onto the generic value, min, max
            // and step fields.
            AppGateFactory appGateFactory = new AppGateFactory();
            if (appGateFactory.getAppEndpoint(endpointWithUser) instanceof AppUnknownEndpointUtils
                    || appGateFactory.getAppEndpoint(endpointWithUser) instanceof AppRepeaterEndpointUtils) {
                return info;
            }
            AppGateEndpointUtils appGateEndpointUtils = (AppGateEndpointUtils) appGateFactory.getAppEndpoint(endpointWithUser);
            info.parStep = appGateEndpointUtils.getStep();
            info.parMax = appGateEndpointUtils.getMaxLevel();
            info.parMin = appGateEndpointUtils.getMinLevel();
            info.parValue = appGateEndpointUtils.getLevel();
            info.parValueIsValid= appGateEndpointUtils.levelIsValid();
            info.parValueIsUnknown= appGateEndpointUtils.levelIsUnknown();
            info.isTrigger = appGateEndpointUtils.getIsTriggerGate();
            info.defaults = appGateEndpointUtils.getDefaults();
        } else if (AppUsage.garage_door.name().equals(endpointWithUser.getFirstUsage())) {
            // Garage door rows add intrusion, trigger and shutter-protocol flags on top of the
            // generic level fields.
            AppGarageDoorFactory appGarageDoorFactory = new AppGarageDoorFactory();
            if (appGarageDoorFactory.getAppEndpoint(endpointWithUser) instanceof AppUnknownEndpointUtils
                    || appGarageDoorFactory.getAppEndpoint(endpointWithUser) instanceof AppRepeaterEndpointUtils) {
                return info;
            }
            AppGarageDoorEndpointUtils appGarageDoorEndpointUtils = (AppGarageDoorEndpointUtils) appGarageDoorFactory.getAppEndpoint(endpointWithUser);
            info.parStep = appGarageDoorEndpointUtils.getStep();
            info.parMax = appGarageDoorEndpointUtils.getMaxLevel();
            info.parMin = appGarageDoorEndpointUtils.getMinLevel();
            info.parValue = appGarageDoorEndpointUtils.getValue();
            info.parValueIsValid= appGarageDoorEndpointUtils.valueIsValid();
            info.parValueIsUnknown= appGarageDoorEndpointUtils.valueIsUnknown();
            info.isIntrusion = appGarageDoorEndpointUtils.getIntrusion();
            info.isTrigger = appGarageDoorEndpointUtils.getIsTriggerGarageDoor();
            info.isShutterProtocol = appGarageDoorEndpointUtils.getIsShutterProtocol();
            info.defaults = appGarageDoorEndpointUtils.getDefaults();
        } else if (AppUsage.others.name().equals(endpointWithUser.getFirstUsage())) {
            // Other-usage rows follow the same level pattern as gates with their own trigger flag.
            AppOtherFactory appOtherFactory = new AppOtherFactory();
            if (appOtherFactory.getAppEndpoint(endpointWithUser) instanceof AppUnknownEndpointUtils
                    || appOtherFactory.getAppEndpoint(endpointWithUser) instanceof AppRepeaterEndpointUtils) {
                return info;
            }
            AppOtherEndpointUtils appOtherEndpointUtils = (AppOtherEndpointUtils) appOtherFactory.getAppEndpoint(endpointWithUser);
            info.parStep = appOtherEndpointUtils.getStep();
            info.parMax = appOtherEndpointUtils.getMaxLevel();
            info.parMin = appOtherEndpointUtils.getMinLevel();
            info.parValue = appOtherEndpointUtils.getLevel();
            info.parValueIsValid= appOtherEndpointUtils.levelIsValid();
            info.parValueIsUnknown= appOtherEndpointUtils.levelIsUnknown();
            info.isTrigger = appOtherEndpointUtils.getIsTriggerOther();
            info.defaults = appOtherEndpointUtils.getDefaults();
        } else if (AppUsage.klineDetect.name().equals(endpointWithUser.getFirstUsage())) {
            // Detector rows leave the generic value fields at defaults and fill pod position,
            // window state and the opened flag instead.
            AppDetectFactory appDetectFactory = new AppDetectFactory();
            if (appDetectFactory.getAppEndpoint(endpointWithUser) instanceof AppUnknownEndpointUtils
                    || appDetectFactory.getAppEndpoint(endpointWithUser) instanceof AppRepeaterEndpointUtils) {
                return info;
            }
            AppDetectEndpointUtils appDetectEndpointUtils = (AppDetectEndpointUtils) appDetectFactory.getAppEndpoint(endpointWithUser);
            info.podPosition = appDetectEndpointUtils.getPodPosition();
            info.podPositionIsValid = appDetectEndpointUtils.podPositionIsValid();
            info.podPositionIsUnknown = appDetectEndpointUtils.podPositionIsUnKnown();
            info.windowState = appDetectEndpointUtils.getWindowState();
            info.windowStateIsValid = appDetectEndpointUtils.windowStateIsValid();
            info.windowStateIsUnknown = appDetectEndpointUtils.windowStateIsUnKnown();
            info.doOpened = appDetectEndpointUtils.isDoOpened();
            info.defaults = appDetectEndpointUtils.getDefaults();
        } else if (AppUsage.belmDoor.name().equals(endpointWithUser.getFirstUsage())) {
            // Door rows fill only the position and its validity flags; defaults are not copied for
            // this usage.
            AppBelmDoorFactory appBelmDoorFactory = new AppBelmDoorFactory();
            if (appBelmDoorFactory.getAppEndpoint(endpointWithUser) instanceof AppUnknownEndpointUtils
                    || appBelmDoorFactory.getAppEndpoint(endpointWithUser) instanceof AppRepeaterEndpointUtils) {
                return info;
            }
            AppBelmDoorEndpointUtils appBelmDoorEndpointUtils = (AppBelmDoorEndpointUtils) appBelmDoorFactory.getAppEndpoint(endpointWithUser);
            info.belmDoorPosition =appBelmDoorEndpointUtils.getDoorPosition();
            info.belmDoorPositionIsValid = appBelmDoorEndpointUtils.belmDoorPositionIsValid();
            info.belmDoorPositionIsUnknown = appBelmDoorEndpointUtils.belmDoorPositionIsUnKnown();
        }

        // Reached both after a filled branch and when no usage matched, in which case every field
        // keeps its initial value.
        return info;
    }

    /**
     * Produces one AppEndpoint per input in the same order; a null element in the input becomes a
     * null entry rather than being skipped.
     */
    private List<AppEndpoint> endpointWithUserListToAppEndpointList(List<Endpoint.WithUser> endpointsWithUser) {
        List<AppEndpoint> appEndpoints = new ArrayList<>();
        for (Endpoint.WithUser endpointWithUser : endpointsWithUser) {
            appEndpoints.add(endpointWithUserToAppEndpoint(endpointWithUser));
        }
        return appEndpoints;
    }


    /**
     * Classe pour regrouper les informations des endpoints
     */
    private class EndpointInfos {

        /**
         * Defaults of min 0, max 100, step 100 and value 0 match the fallbacks used in
         * endpointWithUserToAppEndpoint, so a usage without a branch looks the same either way.
         */
        private double parMin = 0;
        private double parMax = 100;
        private double parStep = 100;
        private double parValue = 0;
        private boolean parValueIsValid = false;
        private boolean parValueIsUnknown = false;
        private boolean isTrigger = false;
        private boolean isIntrusion = false;
        /**
         * Starts as an empty list so consumers can iterate without a null check when no branch
         * assigns defaults.
         */
        private List<String> defaults = new ArrayList<>();

        /**
         * Shutter-specific fields, written only by the shutter and garage door branches.
         */
        private AppShutterEndpointUtils.ShutterType shutterType = AppShutterEndpointUtils.ShutterType.shutter;
        private boolean isSwingShutter = false;
        private boolean isShutterProtocol = false;
        private double slopeValue = 0;

        /**
         * Detector fields start at UNKNOWN with both validity and unknown flags false, meaning no
         * state was read.
         */
        private AppDetectEndpointUtils.PodPosition podPosition = AppDetectEndpointUtils.PodPosition.UNKNOWN;
        private AppDetectEndpointUtils.WindowState windowState = AppDetectEndpointUtils.WindowState.UNKNOWN;
        private boolean podPositionIsValid = false;
        private boolean podPositionIsUnknown = false;
        private boolean windowStateIsValid = false;
        private boolean windowStateIsUnknown = false;
        private boolean doOpened = false;
        /**
         * STOP is the default thermic level state for all non-HVAC usages and for HVAC rows the
         * factory did not recognise.
         */
        public AppHvacEndpointUtils.HvacThermicLevelState hvacThermicLevelState = AppHvacEndpointUtils.HvacThermicLevelState.STOP;

        /**
         * Door fields mirror the detector pattern: UNKNOWN position with both flags false until
         * the belmDoor branch fills them.
         */
        private AppBelmDoorEndpointUtils.DoorPosition belmDoorPosition= AppBelmDoorEndpointUtils.DoorPosition.UNKNOWN;
        private boolean belmDoorPositionIsValid = false;
        private boolean belmDoorPositionIsUnknown = false;


        /**
         * Fields are assigned directly by the enclosing manager, so the constructor sets nothing
         * beyond the field initialisers.
         */
        public EndpointInfos() {
        }

        /**
         * Range and value getters return the doubles unchanged; narrowing to int happens in the
         * caller.
         */
        public double getMinValue() {
            return parMin;
        }

        public double getMaxValue() {
            return parMax;
        }

        public double getStepValue() {
            return parStep;
        }

        public double getValue() {
            return parValue;
        }

        /**
         * Valid and unknown are separate flags, so a value can be neither valid nor unknown when
         * no branch set either.
         */
        public boolean valueIsValid() {
            return parValueIsValid;
        }

        public boolean valueIsUnknown() {
            return parValueIsUnknown;
        }

        public boolean podPositionIsValid() {
            return podPositionIsValid;
        }

        public boolean windowStateIsValid() {
            return windowStateIsValid;
        }

        public boolean podPositionIsUnknown() {
            return podPositionIsUnknown;
        }

        public boolean windowStateIsUnknown() {
            return windowStateIsUnknown;
        }

        public boolean isTrigger() {
            return isTrigger;
        }

        public boolean isIntrusion() {
            return isIntrusion;
        }

        /**
         * Returns the holder's own list, shared with the AppEndpoint that receives it rather than
         * copied here.
         */
        public List<String> getDefaults() {
            return defaults;
        }

        public AppShutterEndpointUtils.ShutterType getShutterType() {
            return shutterType;
        }

        public boolean isSwingShutter() {
            return isSwingShutter;
        }

        public double getSlopeValue() {
            return slopeValue;
        }

        /**
         * Read once as the default state and then possibly replaced by the HVAC level or setpoint
         * utils in the caller.
         */
        public AppHvacEndpointUtils.HvacThermicLevelState getHvacThermicLevelState() {
            return hvacThermicLevelState;
        }

        public boolean isShutterProtocol() {
            return isShutterProtocol;
        }

        public AppDetectEndpointUtils.PodPosition getPodPosition() {
            return podPosition;
        }

        public AppDetectEndpointUtils.WindowState getWindowState() {
            return windowState;
        }

        /**
         * Set only by the detector branch; false for every other usage.
         */
        public boolean isDoOpened() {
            return doOpened;
        }

        public AppBelmDoorEndpointUtils.DoorPosition getBelmDoorPosition() {
            return belmDoorPosition;
        }

        public boolean belmDoorPositionIsValid() {
            return belmDoorPositionIsValid;
        }

        public boolean belmDoorPositionIsUnknown() {
            return belmDoorPositionIsUnknown;
        }
    }

}
