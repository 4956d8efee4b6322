/*
 * Watches the endpoint table of one user's site and reports through the callback when endpoints
 * are added or removed, or when their name, picto or either metadata field changes; changes to
 * other columns go unreported. Each query result is reduced to a map from endpoint id to a
 * ThinEndpoint snapshot and compared with the stored snapshot. The first result after start only
 * sets this baseline. A generation counter guarded by the object's lock stops results of a
 * replaced query from touching the baseline of a later start, and change notices are posted
 * through the Handler made in the constructor.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Endpoint;
import com.squareup.sqlbrite.SqlBrite;

import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class EndpointsDefinitionChangeTableObserver extends Resolver {

    /**
     * Baseline snapshot of the last accepted result, keyed by endpoint id.
     */
    private HashMap<Long, ThinEndpoint> _thinEndpointsMap;
    private int _endpointsCount;
    private boolean _isFirstLaunch;
    /**
     * Incremented by each start call; each query captures its own value, and its results count
     * only while that value still matches.
     */
    private int _generation;
    private Handler _uiHandler;

    public EndpointsDefinitionChangeTableObserver(ContentResolver resolver, IResolverCallback resolverCallback) {
        super(resolver, resolverCallback);
        // The no-argument Handler binds to the looper of the constructing thread, so this object
        // must be built on a thread with a looper, and change notices run on that thread.
        _uiHandler = new Handler();
        _thinEndpointsMap = new HashMap<>();
    }

    @Override
    public void start(String username, long siteId, String filter) {
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        final int generation;
        synchronized (this) {
            // The reset is done under the same lock as the mapping step, so a result of the old
            // query is either applied completely before the reset or sees the new generation and
            // is ignored.
            generation = ++_generation;
            _isFirstLaunch = true;
            _endpointsCount = 0;
            _thinEndpointsMap.clear();
        }

        Uri uri = TydomContract.TydomEndpointContract.getUri(username, siteId);

        // Observe endpoints change, listen for new metadata.
        _subscription = _briteResolver.createQuery(uri, null, filter, null, null, true)
                .map((new Func1<SqlBrite.Query, Boolean>() {
                    @Override
                    public Boolean call(SqlBrite.Query query) {
                        boolean hasDefinitionChanged = false;
                        Cursor cursor = query.run();
                        if (cursor != null) {
                            synchronized (EndpointsDefinitionChangeTableObserver.this) {
                            if (generation != _generation) {
                                // Results of a replaced query leave the baseline alone.
                            } else if (_isFirstLaunch) {
                                _isFirstLaunch = false;
                                _endpointsCount = cursor.getCount();
                                _thinEndpointsMap = getThinEndpointsMap(cursor);
                            } else {
                                // A different row count counts as a change without comparing
                                // fields. Example: a baseline of 3 endpoints and a new result of 4
                                // replaces the baseline and reports a change.
                                if (_endpointsCount != cursor.getCount()) {
                                    _endpointsCount = cursor.getCount();
                                    _thinEndpointsMap = getThinEndpointsMap(cursor);
                                    hasDefinitionChanged = true;
                                } else {
                                    // With the same count, the snapshots are compared field by
                                    // field, and the baseline is replaced only if they differ.
                                    HashMap<Long, ThinEndpoint> thinEndpointsMap = getThinEndpointsMap(cursor);
                                    if (!areThinEndpointsMapEquals(_thinEndpointsMap, thinEndpointsMap)) {
                                        _thinEndpointsMap = thinEndpointsMap;
                                        hasDefinitionChanged = true;
                                    }
                                }
                            }
                            }
                            // The cursor is closed after all reads, outside the lock, whichever
                            // branch ran.
                            cursor.close();
                        }

                        return hasDefinitionChanged;
                    }
                })
                ).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean hasDefinitionChanged) {
                        if (hasDefinitionChanged) {
                            // The map step runs on the io scheduler that Resolver configures, so
                            // the callback is posted to the Handler's thread rather than called
                            // directly.
                            _uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    _callback.onSubscription(ENDPOINTS_NB_CHANGE, null);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Each Endpoint.WithUser row becomes one snapshot under its id; if an id appears twice, the
     * later row replaces the earlier one.
     */
    private HashMap<Long, ThinEndpoint> getThinEndpointsMap(Cursor cursor) {
        List<Endpoint.WithUser> endpointsWithUserList = TydomContractUtils.getEndpointsWithUserFromCursor(cursor);
        HashMap<Long, ThinEndpoint> thinEndpointsMap = new HashMap<Long, ThinEndpoint>();

        for (Endpoint.WithUser endpointWithUser : endpointsWithUserList) {
            ThinEndpoint thinEndpoint = new ThinEndpoint(endpointWithUser.getMetadata(), endpointWithUser.getCMetadata(), endpointWithUser.endpoint().name(), endpointWithUser.endpoint().picto());
            thinEndpointsMap.put(endpointWithUser.getId(), thinEndpoint);
        }

        return thinEndpointsMap;
    }

    /**
     * Returns false as soon as a key of the first map is missing from the second or maps to a
     * different snapshot. Keys present only in the second map are never looked at, so the caller
     * checks the row count first. Example: {1:a, 2:b} against {1:a, 3:c} fails on key 2.
     */
    private boolean areThinEndpointsMapEquals(HashMap<Long, ThinEndpoint> thinEndpointsMap1, HashMap<Long, ThinEndpoint> thinEndpointsMap2) {
        ThinEndpoint thinEndpoint1;
        ThinEndpoint thinEndpoint2;

        for (Long key : thinEndpointsMap1.keySet()) {
            thinEndpoint1 = thinEndpointsMap1.get(key);
            thinEndpoint2 = thinEndpointsMap2.get(key);

            if (thinEndpoint1 == null || thinEndpoint2 == null || !thinEndpoint1.equals(thinEndpoint2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Holds the four fields whose change counts as a definition change for an endpoint.
     */
    private class ThinEndpoint {
        private String _meta,
                _cmeta,
                _name,
                _picto;

        public ThinEndpoint(String meta, String cmeta, String name, String picto) {
            _meta = meta;
            _cmeta = cmeta;
            _name = name;
            _picto = picto;
        }

        public String getMeta() {
            return _meta;
        }

        public String getCMeta() {
            return _cmeta;
        }

        public String getName() {
            return _name;
        }

        public String getPicto() {
            return _picto;
        }

        /**
         * This overloads equals rather than overriding Object.equals, so only the explicit call in
         * areThinEndpointsMapEquals uses it. Each field must be null on both sides or equal by
         * String.equals; for example, meta null on both sides but names "A" and "B" gives false.
         */
        public boolean equals(ThinEndpoint thinEndpoint) {
            if (_meta == null && thinEndpoint.getMeta() != null) {
                return false;
            } else if (_meta != null && !_meta.equals(thinEndpoint.getMeta())) {
                return false;
            } else if (_cmeta == null && thinEndpoint.getCMeta() != null) {
                return false;
            } else if (_cmeta != null && !_cmeta.equals(thinEndpoint.getCMeta())) {
                return false;
            } else if (_name == null && thinEndpoint.getName() != null) {
                return false;
            } else if (_name != null && !_name.equals(thinEndpoint.getName())) {
                return false;
            } else if (_picto == null && thinEndpoint.getPicto() != null) {
                return false;
            } else if (_picto != null && !_picto.equals(thinEndpoint.getPicto())) {
                return false;
            }

            return true;
        }
    }
}
