/*
 * Runs the four per-file observers under one lifecycle and watches the site files-version table
 * for entries flagged as modified. initialize passes the site to every child, and start starts
 * them all, along with the version-table observer, only once a site is set. Each version-table
 * callback rebuilds the list of modified files from the reported entry names and notifies the
 * listener if that list is not empty.
 */
package com.telletor.tydom.core.service.synchro.observer.internal;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteFilesVersion;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.observer.IObserverListener;
import com.telletor.tydom.core.service.synchro.resolver.IResolverCallback;
import com.telletor.tydom.core.service.synchro.resolver.SiteFilesVersionTableObserver;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalObserver implements IResolverCallback {
    /**
     * Limits the version-table observer to entries with ismodified set, which is the flag
     * InternalFileSiteObserver.setModifiedFile writes.
     */
    private static final String TABLE_SELECTION = "ismodified=1";

    private final Logger _log = LoggerFactory.getLogger(InternalObserver.class);
    private ContentResolver _contentResolver;

    private InternalFileGroupsObserver _groupsObserver;
    private InternalFileMomsObserver _momsObserver;
    private InternalFileScenariosObserver _scenarioObserver;
    private InternalFileSiteObserver _siteObserver;
    private SiteFilesVersionTableObserver _siteFilesVersionObserver;

    private IObserverListener _listener;
    /**
     * Rebuilt on each version-table callback. It holds only names that EnumFiles recognises.
     */
    private ArrayList<EnumFiles> _modifiedFileArray = new ArrayList<EnumFiles>();
    private Site _site;

    public InternalObserver(Context context, IObserverListener listener) {
        _contentResolver = context.getContentResolver();
        _listener = listener;
        _groupsObserver = new InternalFileGroupsObserver(context);
        _momsObserver = new InternalFileMomsObserver(context);
        _scenarioObserver = new InternalFileScenariosObserver(context);
        _siteObserver = new InternalFileSiteObserver(context);
        _siteFilesVersionObserver = new SiteFilesVersionTableObserver(context, TABLE_SELECTION ,this);
    }

    public void initialize(Site site) {
        _site = site;
        _groupsObserver.initialize(site);
        _momsObserver.initialize(site);
        _scenarioObserver.initialize(site);
        _siteObserver.initialize(site);
    }

    public void start() {
        if(_site != null) {
            _groupsObserver.start();
            _momsObserver.start();
            _scenarioObserver.start();
            _siteObserver.start();
            _siteFilesVersionObserver.start(_site.address(), _site.user());
        }
        else
            _log.error("need to be initialise first");
    }

    public void stop() {
        _groupsObserver.stop();
        _momsObserver.stop();
        _scenarioObserver.stop();
        _siteObserver.stop();
        _siteFilesVersionObserver.stop();
    }

    /**
     * Returns the live list, not a copy; the next callback clears and refills it.
     */
    public List<EnumFiles> getModifiedFiles() { return _modifiedFileArray; }

    @Override
    public void onSubscription(int id, Object data) {
        @SuppressWarnings("unchecked")
        List<SiteFilesVersion> fileList = (List<SiteFilesVersion>)data;

        _modifiedFileArray.clear();
        for(SiteFilesVersion file:fileList) {
            EnumFiles f = EnumFiles.getEnumFiles(file.name());
            if (f != null)
                _modifiedFileArray.add(f);
        }

        if ((_modifiedFileArray.size() > 0) && (_listener != null)) {
            _listener.onInternalChanges();
        }
    }
}
