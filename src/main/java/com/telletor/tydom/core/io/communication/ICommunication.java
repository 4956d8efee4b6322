/*
 * Declares the requests a communication channel can send, each taking a transaction id as its
 * first argument. IMessageCallback reports results keyed by transaction id and URI, so that id is
 * how a caller matches a reply to the request that caused it. Calls that carry a payload take it
 * as a string, except the two that take a TydomDiscovery.
 */
package com.telletor.tydom.core.io.communication;

import com.telletor.tydom.core.io.bean.TydomDiscovery;

public interface ICommunication {
    void stop();
    void postRefreshAll(String pTransId);
    void deleteRefreshAll(String pTransId);
    void getInfo(String pTransId);
    void putUpdate(String pTransId);
    void getNetwork(String pTransId);
    void getTydomOldFile(String pTransId);
    void getConfigFile(String pTransId);
    void getConfigOldFile(String pTransId);
    void getScenariosFile(String pTransId);
    void getGroupsFile(String pTransId);
    void getMomentsFile(String pTransId);
    void getMomentsOldFile(String pTransId);
    void getGeoloc(String pTransId);

    void putGeoloc(String pTransId, String pData);
    void putSuspendMoment(String pTransId, String pData);
    void getInfoMigrateFile(String pTransId);
    void putClock(String pTransId, String pData);
    void putPassword(String pTransId, String pData);
    void getSuspendMoment(String pTransId);
    void postInfoMigrateFile(String pTransId, String pData);
    void postBddMigrateFile(String pTransId, String pData);
    void postSiteFile(String pTransId, String pData);
    void postScenariosFile(String pTransId, String pData);
    void postGroupsFile(String pTransId, String pData);
    void postMomentsFile(String pTransId, String pData);
    void getDevicesMeta(String pTransId);
    void getDevicesCMeta(String pTransId);
    void getDevicesData(String pTransId);
    void putApiMode(String pTransId);
    void getDevicesAccess(String pTransId);
    void getPing(String pTransId);

    /**
     * putGroupData is the only call here that takes its target path as an argument, pUrl.
     */
    void putGroupData(String pTransId, String pUrl, String pData);
    void putScenario(String pTransId, String pData);
    void setDevicesData(String pTransId, String pDeviceId, String pEndpointId, String pData);
    void setDevicesCData(String pTransId, String pDeviceId, String pEndpointId, String pCid, String pData);
    void getDeviceCData(String pTransId, String pDeviceId, String pEndpointId, String pCid);

    /**
     * These two calls pass a TydomDiscovery descriptor object rather than a prebuilt string body.
     */
    void putUpdateDevice(String pTransId, TydomDiscovery descriptor, String pDeviceId, String pEndpointId);
    void deleteDevice(String pTransId, String pDeviceId);
    void discover(String pTransId, TydomDiscovery pData);
}
