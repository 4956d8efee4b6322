/*
 * Wraps one controllable object for display and editing. initialize must run first: it stores the
 * site, asks the router for the manager that matches the type string, and loads the object by id
 * through it. Until then the object is null and every accessor throws NullPointerException.
 * Getters read the cached object, and each setter changes it and writes it back at once with
 * manager.update.
 */
package com.telletor.tydom.app.viewmodel;

import com.telletor.tydom.app.router.ControllableManagerRouter;
import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

public class PresentationViewModel implements  IPresentationViewModel {
    IControllableManager manager;
    ControllableManagerRouter router;
    IControllable controllable;
    Site site;

    public PresentationViewModel(ControllableManagerRouter router) {
        this.router = router;
    }

    @Override
    public void initialize(Site site, long controllableId, String type) {
        this.site = site;
        // The manager chosen here is kept for every later update, so a type string maps to one
        // manager for the life of this object.
        manager = router.getManager(type);
        controllable = manager.getById(site, controllableId);
    }

    public long getId() {
        return controllable.getId();
    }

    public String getName() { return controllable.getName(); }
    public void setName(String name) {
        controllable.setName(name);
        // Each property change costs one update call, sent with the site and manager stored by
        // initialize.
        manager.update(site, controllable);
    }

    public String getPicto() {
        return controllable.getPicto();
    }
    public void setPicto(String appPicto) {
        controllable.setPicto(appPicto);
        manager.update(site, controllable);
    }

    public AppUsage getFirstUsage() { return  controllable.getFirstUsage(); }
    public void setFirstUsage(AppUsage usage) {
        controllable.setFirstUsage(usage);
        manager.update(site, controllable);
    }

    public boolean isFavorite() {
        return controllable.getFavorite();
    }

    public void setFavorite(boolean favorite) {
        controllable.setFavorite(favorite);
        manager.update(site, controllable);
    }

    @Override
    public double getValue() {
        return controllable.getValue();
    }

    @Override
    public double getMaxValue() {
        return controllable.getMaxValue();
    }

    @Override
    public double getMinValue() {
        return controllable.getMinValue();
    }

    @Override
    public double getStepValue() {
        return controllable.getStepValue();
    }

    @Override
    public long getErrors() {
        return controllable.getErrors();
    }

    @Override
    public void setIControllable(IControllable controllable) {
        // Replaces the cached object without calling update. Getters read the new one, and the
        // next setter persists it through the manager chosen in initialize.
        this.controllable = controllable;
    }

    @Override
    public IControllable getIControllable() {
        return controllable;
    }
}
