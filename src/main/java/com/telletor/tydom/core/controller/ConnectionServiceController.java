package com.telletor.tydom.core.controller;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.request.TydomRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a manager between user threads ans connection and synchronisation services
 *
 */

public class ConnectionServiceController {

    private Context _context;

    // static, many instance of the controller may exists, but all of them
    // manage the same list (reference ti the same attribute)
    private static final ArrayList<ConnectionServiceHelper> _helperList = new ArrayList<ConnectionServiceHelper>();

    public ConnectionServiceController(Context context) {
        _context = context;
    }

    /**
     * Helpers are shared by site _id, so a second connect for the same site reuses its helper and
     * gets the same connection id back. Returns -1 for a null site.
     */
    public long connect(Site site, String certificate) {
        if (site == null)
            return -1l;
        // search helper
        ConnectionServiceHelper helper = getHelperFromSite(site);
        // helper deos not exist => create it
        if (helper == null) {
            helper = new ConnectionServiceHelper(site, _context);
            // save the helper
            _helperList.add(helper);
        }
        // connect
        return helper.connect(certificate);
    }

    /**
     * Returns false when no helper has this id; otherwise returns whatever the helper's disconnect
     * reports.
     */
    public boolean disconnect(long connectionId) {
        // search helper
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper == null)
            return false;
        // disconnect
        return helper.disconnect();
    }

    /**
     * A negative nbAttempts is replaced by the helper's default. Returns false for an unknown id
     * or an unbound connection service.
     */
    public boolean setReconnectionAttempt(long connectionId, int nbAttempts) {
        // search helper
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper == null)
            return false;
        // save value in service parameters
        return helper.setReconnectionAttempt(nbAttempts);
    }

    /**
     * A null or never-connected site gives -1, which is also the value an unknown connection id
     * gives elsewhere.
     */
    public long sendRequest(Site site, ContentValues urls) {
        // search helper
        ConnectionServiceHelper helper = getHelperFromSite(site);
        // helper does not exist => quit
        if (helper == null)
            return -1;
        // publish request
        return helper.sendRequest(urls);
    }

    public boolean startSynchro(Site site) {
        if (site == null)
            return false;
        // search helper
        ConnectionServiceHelper helper = getHelperFromSite(site);
        // helper does not exist => quit
        if (helper == null)
            return false;
        // start synchronisation
        return helper.startSynchro();
    }

    public boolean synchroInternal(Site site) {
        if (site == null)
            return false;
        // search helper
        ConnectionServiceHelper helper = getHelperFromSite(site);
        // helper does not exist => quit
        if (helper == null)
            return false;
        // start internal synchronisation
        return helper.synchroInternal();
    }

    /**
     * Returns null both for an unknown site and for an unknown request id.
     */
    public TydomRequest getRequest(Site site, long requestId) {
        // search helper
        ConnectionServiceHelper helper = getHelperFromSite(site);
        // helper does not exist => quit
        if (helper == null)
            return null;
        return helper.getRequest(requestId);
    }

    /**
     * Never returns null for an unknown site; callers get an empty list instead.
     */
    public List<TydomRequest> getAllRequest(Site site) {
        // search helper
        ConnectionServiceHelper helper = getHelperFromSite(site);
        // helper does not exist => quit
        if (helper == null)
            return new ArrayList<TydomRequest>();
        return helper.getAllRequests();
    }

    public Site getSite(long connectionId) {
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper != null)
            return helper.getSite();
        return null;
    }

    /**
     * Returns -1 for an unknown id; known helpers report codes 0 to 5.
     */
    public int getConnectionState(long connectionId) {
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper != null)
            return helper.getState();
        return -1;
    }

    public String getConnectionError(long connectionId) {
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper != null)
            return helper.getError();
        return null;
    }

    /**
     * Returns -1 for an unknown id, or when the helper's service is not bound.
     */
    public int getConnectionType(long connectionId) {
        ConnectionServiceHelper helper = getHelperFromConnectionId(connectionId);
        if (helper != null)
            return helper.getConnectionType();
        return -1;
    }

    /**
     * One id per helper ever created, in creation order, whether or not it is still connected.
     * Empty before the first connect.
     */
    public List<Long> getAllConnections() {
        ArrayList<Long> connections = new ArrayList<Long>();
        for (ConnectionServiceHelper helper : _helperList) {
            connections.add(helper.getConnectionId());
        }
        return connections;
    }

    public int getDiscoveredEndpointsNb(Site site) {
        // search helper
        ConnectionServiceHelper helper = getHelperFromSite(site);
        // helper does not exist => quit
        if (helper == null)
            return -1;
        return helper.getDiscoveredEndpointsNb();
    }

    public int getAllSynchroState(Site site){
        // search helper
        ConnectionServiceHelper helper = getHelperFromSite(site);
        // helper does not exist => quit
        if (helper == null)
            return -1;
        return helper.getAllSynchroState();
    }

    /**
     * Matches on site _id rather than object identity, so a fresh Site instance read from the
     * database still finds its helper. The first match wins.
     */
    private ConnectionServiceHelper getHelperFromSite(Site site) {
        if (site == null)
            return null;
        for (ConnectionServiceHelper helper : _helperList) {
            if (helper.getSite()._id() == site._id())
                return helper;
        }
        return null;
    }

    /**
     * Connection ids are helper creation times in milliseconds, compared by value.
     */
    private ConnectionServiceHelper getHelperFromConnectionId(long connectionId) {
        for (ConnectionServiceHelper helper : _helperList) {
            if (helper.getConnectionId() == connectionId)
                return helper;
        }
        return null;
    }
}
