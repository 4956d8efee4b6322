/*
 * Watches the site rows that match an address, a files version and an optional selection. Each
 * emitted query becomes a list of SiteFilesVersion, which is passed to the callback with code 3.
 * start replaces any earlier subscription, so only the latest address and version are observed.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.SiteFilesVersion;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * <b>
 * Observe the site files version table
 * </b>
 */
public class SiteFilesVersionTableObserver extends Resolver {

    /**
     * Passed unchanged as the selection of every query; projection, selection args and sort order
     * are always null.
     */
    private String _selection;

    public SiteFilesVersionTableObserver(Context context, String selection, IResolverCallback callback) {
        super(context, callback);

        _selection = selection;
    }

    @Override
    public void start(final String siteAddress, final long filesVersion) {
        // Calling start again drops the old subscription first, so at most one query stream per
        // instance stays live.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // The trailing true makes SqlBrite also react to changes on descendant URIs, so each such
        // change re-runs the mapping below.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(siteAddress, filesVersion), null, _selection, null, null, true)
                .map(new Func1<SqlBrite.Query, List<SiteFilesVersion>>() {

                    @Override
                    public List<SiteFilesVersion> call(SqlBrite.Query query) {
                        List<SiteFilesVersion> siteFilesVersions;

                        Cursor cursor = query.run();

                        siteFilesVersions = TydomContractUtils.getSiteFilesVersionFromCursor(cursor);

                        // The cursor is closed right after conversion, so the returned list must
                        // not rely on the cursor staying open.
                        if (cursor != null) {
                            cursor.close();
                        }

                        return siteFilesVersions;
                    }
                })
                .subscribe(new Action1<List<SiteFilesVersion>>() {

                    @Override
                    public void call(List<SiteFilesVersion> siteFilesVersions) {
                        _callback.onSubscription(3, siteFilesVersions);
                    }
                });
    }
}
