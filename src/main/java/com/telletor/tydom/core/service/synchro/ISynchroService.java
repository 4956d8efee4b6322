/*
 * Declares the per-site synchronization operations; every call except initialise and onDestroy
 * picks the site by its address.
 */
package com.telletor.tydom.core.service.synchro;

import com.telletor.tydom.contract.model.Site;

public interface ISynchroService {

    void initialise(Site site);

    void start(String address);

    void synchroInternal(String address);

    int getSynchroAllState(String address);

    void stop(String address);

    void onDestroy();
}
