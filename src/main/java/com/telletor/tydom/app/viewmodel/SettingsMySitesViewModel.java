/*
 * Presents the user's sites as settings rows and exposes the site count and the selected site, all
 * read through one site manager created from the content resolver. The list is a header row with
 * id -1 followed by one draggable row per site, in the order the manager returns them.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.contract.managers.ISiteManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingsMySitesViewModel
 * View Model presenting data of a List of settings object
 */

public class SettingsMySitesViewModel {
    private Logger log = LoggerFactory.getLogger(SettingsMySitesViewModel.class);

    private ISiteManager manager;

    public SettingsMySitesViewModel(Context context){
        this.manager = new SiteManager(context.getContentResolver());
    }

    public List<SettingItem> getSettingItemList(final Context context) {

        List<SettingItem> items = new ArrayList<>();

        List<Site.WithUser> sites = this.manager.getSites();

        // An empty site list yields an empty result with no header row.
        if(sites.size()>0){
            items.add(new SettingItem(Long.valueOf(-1),context.getResources().getString(R.string.SETTINGS_MY_SITES),0));
            for(Site.WithUser site: sites){
                // Site rows use type 8 with the site's _id and name and no picto.
                SettingItem item = new SettingItem(site.site()._id(),site.site().name(),8,null);
                item.setDraggable(true);
                items.add(item);
            }
        }

        return  items;
    }

    public void swapSites(List<SettingItem> items,int from,int to){

    }

    public int getNumberOfSites() {
        return this.manager.getSites().size();
    }

    public Site.WithUser getCurrentSite(){
       return this.manager.getSelectedSite();
    }
}
