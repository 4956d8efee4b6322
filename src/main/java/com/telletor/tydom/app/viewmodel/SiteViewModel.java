/*
 * A data-binding view model for a single site. It starts from the selected site, or else the first
 * stored site, or else defaults for a new site. Name and selection are written to SiteManager as
 * soon as they are set. Address, password, and coordinates are held in memory until savePassword
 * or persistLatitude and persistLongitude are called. Every write is keyed by the current _address
 * and _user, so changing the address first redirects later writes to the new address.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.telletor.tydom.app.BR;
import com.telletor.tydom.app.R;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.List;

public class SiteViewModel extends BaseObservable {

    /**
     * Id of a site that is not stored yet. It is also passed to init to request the new-site
     * defaults.
     */
    public static final int ID_NOT_SET = -1;

    private Site.WithUser _site;
    private long _id;
    private String _name;
    private String _address;
    private String _password;
    private long _user;
    private boolean _savePassword = false;
    /**
     * Stays null until a stored site is loaded or setSelected is called. getSelected treats null
     * as false.
     */
    private Boolean _selected;
    private SiteManager _siteManager;
    private double _latitude;
    private double _longitude;

    /**
     * Falls back in order: the selected site, then the first site in getSites, then new-site
     * defaults.
     */
    public SiteViewModel(Context context) {
        this._siteManager = new SiteManager(context.getContentResolver());
        _site = this._siteManager.getSelectedSite();
        if (_site == null) {
            List<Site.WithUser> sites = this._siteManager.getSites();
            if (sites.size() > 0)
                _site = sites.get(0);
        }
        if (_site == null)
            init(context, ID_NOT_SET);
        else
            init(_site);
    }

    public SiteViewModel(Context context, long id) {
        this._siteManager = new SiteManager(context.getContentResolver());
        init(context, id);
    }

    /**
     * Loads the site for the given id. An unknown id or ID_NOT_SET gives the defaults, and this
     * path does not touch _user or _selected, so they keep any earlier values.
     */
    private void init(Context context, long id) {

        if (id != ID_NOT_SET) {
            this._site = this._siteManager.getSiteFromId(id);
        }
        if (id == ID_NOT_SET || this._site == null) {
            this._id = ID_NOT_SET;
            this._name = context.getString(R.string.SITE_NEW_DEFAULT_NAME);
            this._address = "";
            this._password = "";
            // Fixed default coordinates for a new site.
            this._latitude = 4.8866666E07;
            this._longitude = 2.333333E06;
        } else {
            init(_site);
        }
    }

    private void init(Site.WithUser site) {
        this._id = site.site()._id();
        this._address = site.site().address();
        this._name = site.site().name();
        this._password = site.site().password();
        this._selected = site.site().selected();
        this._user = site.site().user();
        this._latitude = site.site().latitude();
        this._longitude = site.site().longitude();
    }

    /**
     * Reloads this instance for another id without replacing _site, using the same fallback to
     * defaults as init.
     */
    public void initialize(Context context,  long id) {
        Site.WithUser site = null;
        if (id != ID_NOT_SET) {
            site = this._siteManager.getSiteFromId(id);
        }
        if (id == ID_NOT_SET || site == null) {
            init(context, ID_NOT_SET);
        } else {
            init(site);
        }
    }

    @Bindable
    public long getId() {
        return _id;
    }

    @Bindable
    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
        // Persisted immediately under the current address and user, before bound views are
        // notified.
        this._siteManager.setSiteName(this._address, name, this._user);
        this.notifyPropertyChanged(BR.name);
    }

    @Bindable
    public List<Site.WithUser> getSites() {
        return this._siteManager.getSites();
    }

    @Bindable
    public boolean getSelected() {
        return _selected != null && _selected;
    }

    public void setSelected(boolean selected) {
        this._selected = selected;
        this._siteManager.setSelectedSite(this._address, selected, this._user);
        this.notifyPropertyChanged(BR.selected);
    }

    @Bindable
    public String getAddress() {
        return this._address;
    }

    /**
     * Changes only the in-memory address. Later name, selection, password, and coordinate writes
     * use this new value as their key.
     */
    public void setAddress(String address) {
        this._address = address;
        this.notifyPropertyChanged(BR.address);
    }

    @Bindable
    public String getPassword() {
        return this._password;
    }

    /**
     * Memory only and without a change notification. savePassword(String) stores its own argument,
     * not this field.
     */
    public void setPassword(String password) {
        this._password = password;
    }

    public void savePassword(String password) {
        this._siteManager.setPassword(this._address, password, this._user);
        this.notifyPropertyChanged(BR.password);
    }

    /**
     * Only records the choice. Nothing is persisted here.
     */
    public void savePassword(boolean savePassword) {
        this._savePassword = savePassword;
    }

    public boolean passwordSaved() {
        return this._savePassword;
    }

    @Bindable
    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double latitude) {
        this._latitude = latitude;
    }

    /**
     * Stores whatever the latitude field holds now, so setLatitude must come first.
     */
    public void persistLatitude() {
        this._siteManager.setSiteLatitude(this._address, this._latitude, this._user);
    }

    @Bindable
    public double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double longitude) {
        this._longitude = longitude;
    }

    public void persistLongitude() {
        this._siteManager.setSiteLongitude(this._address, this._longitude, this._user);
    }

    public long getUser() {
        return _user;
    }

    /**
     * Deletes by the given address and user, not by this instance's fields.
     */
    public void deleteSite(String address, long user) {
        this._siteManager.deleteSite(address, user);
    }
}
