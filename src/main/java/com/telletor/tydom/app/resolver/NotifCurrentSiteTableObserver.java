/*
 * Watches the site row for a site id and reports a site only when the selected site changes to a
 * different id. Start clears the remembered site, so the first selected site found afterwards
 * becomes the baseline and is not reported. Results are mapped on the io scheduler and moved to
 * the main thread, and only non-null sites reach the callback under CURRENT_SITE_CHANGE.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Site;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class NotifCurrentSiteTableObserver extends Resolver {
    /**
     * The last selected site seen; it is null from start until a result contains a selected row.
     */
    private Site.WithUser _siteWithUser;
    public NotifCurrentSiteTableObserver(ContentResolver resolver, IResolverCallback resolverCallback) {
        super(resolver, resolverCallback);
    }

    @Override
    public void start(String username, long siteId, String filter) {
        _siteWithUser = null;

        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        Uri uri = TydomContract.TydomSiteContract.getUri(siteId);

        // Get current site
        _subscription = _briteResolver.createQuery(uri, null, filter, null, null, true)
                .map((new Func1<SqlBrite.Query, Site>() {
                    @Override
                    public Site call(SqlBrite.Query query) {
                        Site newCurrentSite = null;
                        Cursor cursor = query.run();
                        if (cursor != null) {
                            List<Site.WithUser> sitesWithUser = TydomContractUtils.getSitesWithUserFromCursor(cursor);
                            // Only the first selected row counts; the break stops the scan there,
                            // and a result with no selected row leaves the baseline unchanged.
                            for (Site.WithUser siteWithUser : sitesWithUser) {
                                if (siteWithUser.site().selected()) {
                                    if (_siteWithUser == null) {
                                        _siteWithUser = siteWithUser;
                                    }
                                    // Example: with a baseline id of 1, a later selected row with
                                    // id 2 becomes the baseline and is returned; a row with id 1
                                    // again returns null.
                                    if (_siteWithUser.site()._id() != siteWithUser.site()._id()) {
                                        _siteWithUser = siteWithUser;
                                        newCurrentSite = siteWithUser.site();
                                    }
                                    break;
                                }
                            }
                            cursor.close();
                        }
                        // Null means the selection did not change and is filtered out before the
                        // callback.
                        return newCurrentSite;
                    }
                })
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Site>() {
                    @Override
                    public void call(Site site) {
                        if (site != null) {
                            _callback.onSubscription(CURRENT_SITE_CHANGE, site);
                        }
                    }
                });

    }
}
