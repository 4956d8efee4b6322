/*
 * Declares how controllable items of a site are read by id, updated, and observed as RxJava
 * Observables fed by a sqlbrite BriteContentResolver, with separate observables for groups and for
 * endpoints. canHandle reports whether an implementation accepts a given class name.
 */
package com.telletor.tydom.contract.managers.impl;

import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.squareup.sqlbrite.BriteContentResolver;

import rx.Observable;

public interface IControllableManager {

    boolean canHandle(String cls);

    IControllable getById(Site site, long id);
    boolean update(Site site, IControllable data);

    Observable<IControllable> getGroupObservable(Site site, long id, AppUsage appUsage, BriteContentResolver bcr);
    Observable<IControllable> getEndpointObservable(Site site, long endpointId, long deviceId, AppUsage appUsage, BriteContentResolver bcr);

}
