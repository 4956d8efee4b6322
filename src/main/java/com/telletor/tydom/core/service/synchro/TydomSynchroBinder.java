/*
 * Keeps one SynchroHelper per site address and forwards each service call to it. initialise must
 * come first for an address, because it creates and stores the helper; the other address-based
 * calls only log an error when no helper is stored. onDestroy shuts down every helper and empties
 * the map, so any later use needs a fresh initialise.
 */
package com.telletor.tydom.core.service.synchro;

import android.content.Context;
import android.os.Binder;
import android.support.v4.util.ArrayMap;

import com.telletor.tydom.contract.model.Site;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomSynchroBinder extends Binder implements ISynchroService {

    /** Liste des différentes synchros lancées. */
    private Map<String, SynchroHelper> _synchroHelperMap;

    private Context _context;

    /** Logger. */
    private final Logger _log = LoggerFactory.getLogger(TydomSynchroBinder.class);

    public TydomSynchroBinder(Context context) {
        _synchroHelperMap = new ArrayMap<>();
        _context = context;
    }

    /**
     * @see ISynchroService#initialise(Site)
     */
    @Override
    public void initialise(Site site) {
        // A null site is ignored without logging.
        if (site == null) {
            return;
        }

        // Calling initialise again for a known address reuses its helper, which takes the new site
        // and reinitializes its observers and sync managers instead of creating a second helper.
        SynchroHelper helper = _synchroHelperMap.get(site.address());
        if (helper == null) {
            // Synchrohelper.
            helper = new SynchroHelper(_context);
            _synchroHelperMap.put(site.address(), helper);
        }
        helper.initialise(site);
    }

    /**
     * @see ISynchroService#start(String)
     */
    @Override
    public void start(String address) {
        SynchroHelper helper = _synchroHelperMap.get(address);
        if (helper == null) {
            _log.error("Initialise synchro before starting it");
            return;
        }
        helper.start();
    }

    /**
     * @see ISynchroService#synchroInternal(String)
     */
    @Override
    public void synchroInternal(String address) {
        SynchroHelper helper = _synchroHelperMap.get(address);
        if (helper == null) {
            _log.error("Initialise synchro before starting it");
            return;
        }
        helper.synchroInternal();
    }

    /**
     * @see ISynchroService#getSynchroAllState(String)
     */
    @Override
    public int getSynchroAllState(String address) {
        SynchroHelper helper = _synchroHelperMap.get(address);
        if (helper == null) {
            _log.error("Initialise synchro before starting it");
            // -1 tells callers that no helper exists for this address; it is returned in place of
            // a synchronization state.
            return -1;
        }
        return helper.getSynchroAllState();
    }

    /**
     * @see ISynchroService#stop(String)
     */
    @Override
    public void stop(String address) {
        SynchroHelper helper = _synchroHelperMap.get(address);
        if (helper == null) {
            _log.error("Initialise synchro before starting it");
            return;
        }
        helper.stop();
    }

    /**
     * @see ISynchroService#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Each helper stops its observers and delayed callbacks and quits its synchronization
        // thread before the map is cleared.
        for (String address : _synchroHelperMap.keySet()) {
            SynchroHelper helper = _synchroHelperMap.get(address);
            helper.onDestroy();
        }

        _synchroHelperMap.clear();
    }
}
