/*
 * Declares the requests an implementation can issue to change controllable items of a site:
 * position, stop, slope, levels, brightness, setpoint, favorites, and gate, garage, door and
 * detector positions, plus group-level authorization and HVAC mode. canHandle reports whether an
 * implementation accepts a given class name, and every request method returns a long.
 */
package com.telletor.tydom.contract.managers.impl;

import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

public interface IRequestManager {

    boolean canHandle(String cls);
    long setPositionRequest(Site site, IControllable endpoint, double value);
    long setStopRequest(Site site, IControllable endpoint);

    /**
     * Takes two slope values, while setSlopeCmdRequest sends one value with a ShutterSlopeCommand.
     */
    long setSlopeRequest(Site site, IControllable endpoint, double slope, double otherSlope);
    long setSlopeCmdRequest(Site site, IControllable endpoint, double value, AppShutterEndpointUtils.ShutterSlopeCommand shutterSlopeCommand);



    /**
     * These requests take a boxed group id instead of an IControllable.
     */
    long setAuthorizationRequest(Site site, Long groupId, String authorization);
    long setFavoritesRequest(Site site, IControllable endpoint, String favorites);
    long setHvacMode(Site site, Long groupId, String hvacMode);
    long setGateLevelRequest(Site site, IControllable gate, double level);
    /**
     * The Trigger variants take no value, unlike their level counterparts.
     */
    long setGateLevelTriggerRequest(Site site, IControllable gate);
    long setBrightnessRequest(Site site, IControllable endpoint, double brightness);
    long setBrightnessTriggerRequest(Site site, IControllable endpoint);
    long setOthersLevelRequest(Site site, IControllable endpoint, double level);
    long setOthersLevelTriggerRequest(Site site, IControllable endpoint);
    long setDetectPodPositionRequest(Site site, IControllable endpoint, AppDetectEndpointUtils.PodPosition podPosition);
    long setGarageLevelRequest(Site site, IControllable garage, double level);
    long setGarageLevelTriggerRequest(Site site, IControllable garage);
    long setGaragePositionRequest(Site site, IControllable garage, double position);
    long setThermicLevelRequest(Site site, IControllable endpoint, double value);
    long setSetpointRequest(Site site, IControllable endpoint, double value);

    long setBelmDoorPositionRequest(Site site, IControllable endpoint, AppBelmDoorEndpointUtils.DoorPosition level);
}
