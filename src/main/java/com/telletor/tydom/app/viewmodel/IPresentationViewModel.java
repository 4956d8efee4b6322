/*
 * Presents one controllable item of a site. initialize takes the site, id and picto. After that,
 * the name, picto, first usage, favorite flag and attached IControllable can be read or set. The
 * error count and the min, max, step and current values are exposed read-only, the last four as
 * doubles.
 */
package com.telletor.tydom.app.viewmodel;

import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;

public interface IPresentationViewModel {
    public long getId();
    public String getName();
    public String getPicto();
    public long getErrors();
    public AppUsage getFirstUsage();
    public IControllable getIControllable();
    public void initialize(Site site, long id, String picto);
    public void setName(String name);
    public void setPicto(String picto);
    public void setFirstUsage(AppUsage usage);
    public void setIControllable(IControllable iControllable);
    public double getMinValue();
    public double getMaxValue();
    public double getStepValue();
    public double getValue();
    public boolean isFavorite();
    public void setFavorite(boolean isFavorite);
}
