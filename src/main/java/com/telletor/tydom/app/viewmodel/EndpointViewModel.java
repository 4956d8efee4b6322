/*
 * Backs an endpoint settings screen through Android data binding. initialize loads one endpoint of
 * the current site and caches its name, favorite flag, picto, picto colour, hide flag and shutter
 * slope. Each setter updates its cached value, writes the change through EndpointManager and
 * notifies the bound property, while setLocalisation and setModeAsso send data requests through
 * RequestManager. The setters rely on the site, endpoint and managers that a successful initialize
 * with a known id fills in.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.telletor.tydom.app.BR;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointViewModel extends BaseObservable {

    /**
     * Widget behaviour key that holds the shutter's maximum slope, stored as "90" or "180".
     */
    private static final String SHUTTER_MAX_SLOPE = "maxSlope";
    private static final String SLOPE_90 = "90";
    private static final String SLOPE_180 = "180";

    private final Logger log = LoggerFactory.getLogger(EndpointViewModel.class);
    private Site.WithUser _site;
    private Endpoint.WithUser _endpointWithUser;

    private EndpointManager _endpointManager;
    private RequestManager _requestManager;
    private String _name;
    private boolean _favorite;
    private String _picto;
    private boolean _hide;
    private String _pictoColor;
    private AppEndpointUtils _appEndpointUtils;
    private boolean _slope180;
    /**
     * Set from the endpoint name at load time; setName changes only _name and leaves this
     * unchanged.
     */
    public String _title;
    public String firstUsage;
    public String lastUsage;

    /**
     * The context must implement ICurrentSite, otherwise the cast throws. When no site is selected
     * it returns before creating the managers. An id of -1 creates the managers but loads no
     * endpoint, so the cached fields keep their defaults.
     */
    public void initialize (Context context, long endpointId) {
        _site = ((ICurrentSite)context).getCurrentSite();

        if(null == _site) {
            log.error("Can't access information, selected site is null");
            return;
        }

        _endpointManager = new EndpointManager(context.getContentResolver());
        _requestManager = new RequestManager(context.getContentResolver());

        if(-1 != endpointId) {
            _endpointWithUser = _endpointManager.getEndpointById(_site.site(), endpointId);

            if(null == _endpointWithUser) {
                log.error("Can't access endpoint, id ({}) is unknown", endpointId);
                return;
            }

            AppEndpointFactory endpointFactory = new AppEndpointFactory();
            _appEndpointUtils = endpointFactory.getAppEndpoint(_endpointWithUser);

            _title = _endpointWithUser.endpoint().name();

            _name = _endpointWithUser.endpoint().name();
            _favorite = _endpointWithUser.endpoint_user().favorite();
            _picto = _endpointWithUser.endpoint().picto();
            firstUsage = _endpointWithUser.endpoint().first_usage();
            lastUsage = _endpointWithUser.endpoint().last_usage();
            int pictoId = PictosUtils.getListFrontPictoId(context, lastUsage, _endpointWithUser.endpoint().picto());
            // The colour is stored as the resource entry name of the list picto, which is resolved
            // from the last usage and the picto.
            _pictoColor = context.getResources().getResourceEntryName(pictoId);
            _hide = _endpointWithUser.endpoint().hide();
            // Requires _appEndpointUtils, which is set a few lines above.
            _slope180 = getSlope180();
        }
    }

    @Bindable
    public String getName() {
        return _name;
    }

    /**
     * Updates the cache, persists the new name for the endpoint and then refreshes the binding.
     */
    public void setName(String name) {
        _name = name;
        _endpointManager.setEndpointName(_site.site(), _endpointWithUser, name);
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public boolean isFavorite() {
        return _favorite;
    }

    public void setFavorite(boolean favorite) {
        _favorite = favorite;
        _endpointManager.setEndpointFavorite(_site.site(), _endpointWithUser, favorite);
        notifyPropertyChanged(BR.favorite);
    }

    @Bindable
    public String getPicto() {
        return _picto;
    }

    @Bindable
    public String getPictoColor() {
        return _pictoColor;
    }

    /**
     * Both values are cached, only the picto is persisted, and only the picto property is
     * notified.
     */
    public void setPicto(String picto, String pictoColor) {
        _picto = picto;
        _pictoColor = pictoColor;
        _endpointManager.setEndpointPicto(_site.site(), _endpointWithUser, picto);
        notifyPropertyChanged(BR.picto);
    }

    @Bindable
    public boolean isHide() {
        return _hide;
    }

    public void setHide(boolean hide) {
        _hide = hide;
        _endpointManager.setEndpointHide(_site.site(), _endpointWithUser, hide);
        notifyPropertyChanged(BR.hide);
    }

    /**
     * Persisted only; no cached field or binding notification goes with it.
     */
    public void setNew(boolean isNew){
        _endpointManager.setEndpointIsNew(_site.site(), _endpointWithUser, isNew);
    }

    public Endpoint.WithUser getEndpointWithUser() {
        return _endpointWithUser;
    }

    /**
     * The endpoint utils build the localisation payload, whereas the association payload on the
     * next method is static.
     */
    public void setLocalisation(){
        _requestManager.setDataRequest(_site.site(), _endpointWithUser, _appEndpointUtils.getJsonDataLocalisation());
    }

    public void setModeAsso(){
        _requestManager.setDataRequest(_site.site(), _endpointWithUser, AppEndpointUtils.getJsonDataModeAsso());
    }

    /**
     * true stores "180" and false stores "90". The utils return the updated widget behaviour,
     * which is persisted before the binding is notified.
     */
    public void setSlope180(boolean slope180){
        _slope180 = slope180;
        String slope = slope180 ? SLOPE_180 : SLOPE_90;

        _endpointManager.setEndpointWidgetBehavior(_site.site(), _endpointWithUser, _appEndpointUtils.setWidgetBehavior(SHUTTER_MAX_SLOPE,slope));

        notifyPropertyChanged(BR.slope180);
    }

    /**
     * True only when the stored value is exactly "180"; a missing key or "90" gives false.
     */
    private boolean getSlope180() {
        return SLOPE_180.equals( _appEndpointUtils.getWidgetBehavior(SHUTTER_MAX_SLOPE));
    }

    @Bindable
    public boolean isSlope180() {
        return _slope180;
    }
}
