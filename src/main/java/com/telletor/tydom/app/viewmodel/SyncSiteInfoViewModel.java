/*
 * Forwards site_info changes for one site to a listener. startSyncSiteInfo stores the site and
 * listener, then starts a table observer that calls back into onSubscription. Each non-null
 * SITE_INFO notification is passed on as a SiteInfo, until stopSyncSiteInfo stops the observer.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.resolver.IResolverCallback;
import com.telletor.tydom.app.resolver.Resolver;
import com.telletor.tydom.app.resolver.SiteInfoTableObserver;
import com.telletor.tydom.app.viewmodel.listener.ISyncSiteInfoListener;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncSiteInfoViewModel implements IResolverCallback {

    private Logger log = LoggerFactory.getLogger(SyncSiteInfoViewModel.class);

    private Site _site;
    private SiteInfoTableObserver _synchroObserver;
    private ISyncSiteInfoListener _listener;

    public SyncSiteInfoViewModel(Context context) {
        this._synchroObserver = new SiteInfoTableObserver(context.getContentResolver(), this);
    }

    public void startSyncSiteInfo(Site site, ISyncSiteInfoListener listener) {
        log.debug("Start synchronisation");
        this._site = site;
        this._listener = listener;
        // site must be non-null, because its address and user are read here.
        this._synchroObserver.start(this._site.address(), this._site.user(),null);
    }

    public void stopSyncSiteInfo() {
        this._synchroObserver.stop();
    }

    @Override
    public void onSubscription(int tableId, Object data) {
        switch (tableId) {
            // site_info table notification
            case Resolver.SITE_INFO:
                if (data != null) {
                    log.debug("manage site_info notification");
                    _listener.onSyncSiteInfoSuccess((SiteInfo) data);
                }
                break;
        }
    }
}
