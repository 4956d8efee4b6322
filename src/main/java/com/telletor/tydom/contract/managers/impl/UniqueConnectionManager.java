/*
 * Tracks one current connection id on top of a SiteManager and a ConnectionManager built on the
 * same ContentResolver. The constructor seeds that id from the selected site's first connection.
 * createConnection either reuses a connecting or connected connection of the given site, or closes
 * every connection in those states and opens a new one. The remaining methods forward the current
 * id to ConnectionManager, so they act on whatever the constructor or createConnection last
 * stored.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Connection;
import com.telletor.tydom.contract.model.Site;

import java.util.List;

public class UniqueConnectionManager {
    /**
     * Stays at 0 when no site or no connection is found at construction; closeConnection does not
     * reset it.
     */
    private long _connectionId;
    private SiteManager _siteManager;
    private ConnectionManager _connectionManager;

    public UniqueConnectionManager(ContentResolver contentResolver) {
        _siteManager = new SiteManager(contentResolver);
        _connectionManager = new ConnectionManager(contentResolver);

        // getSelectedSite marks the first site as selected when none is, so constructing this
        // class can write to the provider.
        Site.WithUser site = _siteManager.getSelectedSite();
        if (site != null) {
            List<Connection> connections = _connectionManager.getConnectionWithSiteId(site.site()._id());
            if (connections.size() > 0)
                _connectionId = connections.get(0).id();
        }
    }

    public long createConnection(Site site, String brand) {

        // A null site returns -1 without touching any stored state or the current id.
        if (site == null) return -1;
        // Selecting this site first clears the selected flag on every other site.
        _siteManager.setSelectedSite(site.address(), true, site.user());
        List<Connection> connections = _connectionManager.getConnectionWithSiteId(site._id());

        // reuse a connection of this site in state 0 or 2
        for (Connection connection : connections) {
            // A reused id is returned and becomes the current one.
            if (connection.state() == TydomContract.TydomConnectionContract.STATE_CONNECTING || connection.state() == TydomContract.TydomConnectionContract.STATE_CONNECTED) {
                _connectionId = connection.id();
                return _connectionId;
            }
        }

        // Reached only when this site has no connecting or connected connection; such connections
        // are closed whatever their site. E.g. site 5 has only closed connections and site 7 has
        // one connected: site 7's is closed, then a new one is created for site 5.
        List<Connection> connectionsConnecting = _connectionManager.getConnectionWithState(TydomContract.TydomConnectionContract.STATE_CONNECTING);
        for (Connection con : connectionsConnecting) {
            _connectionManager.closeConnection(con.id());
        }

        List<Connection> connectionsConnected = _connectionManager.getConnectionWithState(TydomContract.TydomConnectionContract.STATE_CONNECTED);
        for (Connection con : connectionsConnected) {
            _connectionManager.closeConnection(con.id());
        }

        // A newly created connection becomes the current one.
        _connectionId = _connectionManager.createConnection(site._id(), brand);
        return _connectionId;
    }

    public boolean closeConnection() {
        // Uses the current id, which stays stored after closing, so later state and type queries
        // still refer to this same connection.
        return _connectionManager.closeConnection(_connectionId);
    }

    public void setReconnectionAttempt(int attempt) {
        _connectionManager.setReconnectionAttempt(_connectionId, attempt);
    }

    public int getConnectionState() {
        return _connectionManager.getConnectionState(_connectionId);
    }

    public int getConnectionType() { return _connectionManager.getConnectionType(_connectionId); }

    public long getConnectionId() { return _connectionId; }
}
