/*
 * Builds a device discovery request from the PROTOCOL, TYPE and PROFILE values and an optional NET
 * value. initialize must run first. It rejects the request if any of the three strings is missing,
 * creates the TydomDiscovery that sendRequest later passes to the connection service, and records
 * a readable parameter summary. The usage getters read further keys directly from the stored
 * values.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.io.bean.TydomDiscovery;
import com.telletor.tydom.core.service.connection.IConnectionService;

public class TydomRequestDiscovery extends TydomRequest {

    /**
     * Null until initialize succeeds; sendRequest forwards whatever it holds.
     */
    private TydomDiscovery _discovery;

    public TydomRequestDiscovery(Site site, long requestId, String requestName, ContentValues contentValues,
                                 int state, Context context) {
        super(site, requestId, requestName, contentValues, state, context);

    }

    @Override
    public boolean initialize() {

        String protocol = _requestContent.getAsString("PROTOCOL");
        String type = _requestContent.getAsString("TYPE");
        String profile = _requestContent.getAsString("PROFILE");
        // NET is optional and may stay null; it is passed to TydomDiscovery.create in either case.
        Integer net = _requestContent.getAsInteger("NET");

        if (protocol == null) {
            log.error("protocol not defined in discovery request, ignore it");
            return false;
        }
        if (type == null) {
            log.error("type not defined in discovery request, ignore it");
            return false;
        }
        if (profile == null) {
            log.error("profile not defined in discovery request, ignore it");
            return false;
        }
        _discovery = TydomDiscovery.create(protocol, type, profile, net);
        StringBuilder paramBuilder = new StringBuilder("{");
        paramBuilder.append("protocol").append("=").append(protocol).append(", ")
                .append("type").append("=").append(type).append(", ")
                .append("profile").append("=").append(profile);
        // Without net the summary is {protocol=P, type=T, profile=F}; with net 3 it ends in ,
        // net=3}.
        if (net != null) {
            paramBuilder.append(", ")
                    .append("net").append("=").append(net);
        }
        paramBuilder.append("}");
        setParams(paramBuilder.toString());
        return true;
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.discoverDevices(_site != null ? _site.address() : null,
                String.valueOf(getId()), _discovery);
    }

    /**
     * Each usage getter returns null when its key is absent from the stored values.
     */
    public String getFirstUsage() {
        return _requestContent.getAsString("first_usage");
    }

    public String getLastUsage() {
        return _requestContent.getAsString("last_usage");
    }

    public String getPossibleUsage() {
        return _requestContent.getAsString("possible_usage");
    }
}
