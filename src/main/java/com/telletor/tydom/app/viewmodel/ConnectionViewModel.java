/*
 * Opens and closes the single site connection through `UniqueConnectionManager` and reports
 * connection state changes to a listener. `connect` looks up the site for `USER_ID` by address,
 * creating it when missing, then creates a connection and, if a listener is registered, restarts
 * the watch on the new connection id. The watch is a SqlBrite query on that connection's row that
 * reads the first connection on the IO scheduler and calls the listener on the main thread only
 * when the state differs from `_state`. `_subscribe` remembers that a listener is wanted across
 * reconnects, so `subscribe` may be called before or after `connect`.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.app.viewmodel.listener.IConnectionListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.ISiteManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.managers.impl.UniqueConnectionManager;
import com.telletor.tydom.contract.model.Connection;
import com.telletor.tydom.contract.model.Site;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ConnectionViewModel {
    /**
     * Used for every site lookup and site creation in this class.
     */
    private final static long USER_ID = 0;       // always the first userId

    private Logger log = LoggerFactory.getLogger(ConnectionViewModel.class);

    private BriteContentResolver _resolver;
    private ISiteManager _siteManager;
    private UniqueConnectionManager _connectionManager;

    /**
     * Last state reported to the listener; reset to -1 on each subscription, so the first row read
     * is reported unless its state is itself -1.
     */
    private int _state;
    private Subscription _subscription;
    private IConnectionListener _listener;
    /**
     * Lets `connect` re-create the watch for a new connection id only while a listener is
     * registered.
     */
    private boolean _subscribe;

    public ConnectionViewModel(Context context) {
        _siteManager = new SiteManager(context.getContentResolver());
        _connectionManager = new UniqueConnectionManager(context.getContentResolver());
        _resolver = SqlBrite.create().wrapContentProvider(context.getContentResolver(), Schedulers.io());
    }

    /**
     * Read straight from the connection manager, not from the cached `_state`.
     */
    public int getState() {
        return _connectionManager.getConnectionState();
    }

    public int getType() {
        return _connectionManager.getConnectionType();
    }

    public long connect(Context context, SiteViewModel siteViewModel) {
        // The old watch is tied to the previous connection id, so it is stopped before a new
        // connection is created.
        unsubscribeInternal();
        Site.WithUser siteWithUser = _siteManager.getSiteFromAddress(siteViewModel.getAddress(), USER_ID);

        if (siteWithUser == null) {
            // A missing site is created with the view model's password, name and coordinates, and
            // with all three boolean options set to true.
            siteWithUser = _siteManager.createSite(
                    siteViewModel.getAddress(),
                    USER_ID, siteViewModel.getPassword(),
                    siteViewModel.getName(), true,
                    siteViewModel.getLongitude(), siteViewModel.getLatitude(),
                    true, true);
        }
        long connectionId = _connectionManager.createConnection(siteWithUser.site(), siteViewModel.getPassword());
        // Resubscribing after `createConnection` makes the watch follow the new connection id.
        if (_subscribe) subscribeInternal();
        
        return connectionId;
    }

    public boolean disconnect() {
        return _connectionManager.closeConnection();
    }

    public void setReconnectionAttempt(int nb){
        _connectionManager.setReconnectionAttempt(nb);
    }

    public long skip(Context context, SiteViewModel siteViewModel) {

        // Changes the caller's view model in place before connecting, so the caller sees the new
        // address and empty password afterwards.
        siteViewModel.setAddress("000000");
        siteViewModel.setPassword("");
        long connectionId = connect(context, siteViewModel);

        // The site is looked up again because `connect` returns only the connection id; it exists
        // by now, since `connect` creates it when missing.
        Site.WithUser  siteWithUser = _siteManager.getSiteFromAddress(siteViewModel.getAddress(), USER_ID);
        // Renames the site to the fixed name "stub" under the site's own user.
        _siteManager.setSiteName(siteWithUser.site().address(), "stub", siteWithUser.site().user());

        return connectionId;
    }

    /**
     * Subscribe for connection changed
     * @param connectionListener the listener to the subscription
     */
    public void subscribe(IConnectionListener connectionListener) {
        _listener = connectionListener;
        // Set before subscribing so that later `connect` calls keep the watch alive.
        _subscribe = true;
        unsubscribeInternal();
        subscribeInternal();
    }

    /**
     * Unsubscribe for connection changed
     */
    public void unsubscribe() {
        // Clearing the listener and the flag stops both current and future notifications until
        // `subscribe` is called again.
        _listener = null;
        _subscribe = false;
        unsubscribeInternal();
    }

    /**
     * Launch the connexion listener
     */
    private void subscribeInternal() {

        // An id of -1 means there is no connection: nothing is watched and the listener gets no
        // call until `connect` resubscribes.
        long connectionId = _connectionManager.getConnectionId();
        _state = -1;
        if(connectionId != -1) {

            // The final `false` means only notifications on this exact connection URI trigger a
            // reload.
            _subscription = _resolver.createQuery(TydomContract.TydomConnectionContract.getUriWithId(connectionId), null, null, null, null, false)
                    .map(new Func1<SqlBrite.Query, Connection>() {
                        @Override
                        public Connection call(SqlBrite.Query query) {
                            // Only the first connection row is read; the cursor is closed here,
                            // and a null cursor is passed to the helper without being closed.
                            Cursor cursor = query.run();
                            Connection connection = TydomContractUtils.getFirstConnectionFromCursor(cursor);
                            if (cursor != null)
                                cursor.close();
                            return connection;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Connection>() {
                        @Override
                        public void call(Connection connection) {
                            // De-duplicates emissions: a state sequence such as 1, 1, 2 calls the
                            // listener twice, for 1 and then for 2, each time with the row's
                            // error.
                            if (connection != null && _listener != null && _state != connection.state()) {
                                _state = connection.state();
                                _listener.onConnectionChange(connection.state(), connection.error());
                            }
                        }
                    });
        }
    }

    /**
     * stop the connexion listener
     */
    private void unsubscribeInternal() {
        // The subscription field is left set after cancelling; a second unsubscribe on it has no
        // further effect.
        if(_subscription != null) {
            _subscription.unsubscribe();
        }
    }
}
