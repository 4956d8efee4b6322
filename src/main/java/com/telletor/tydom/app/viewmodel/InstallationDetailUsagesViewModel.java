/*
 * Builds the list of usages that one endpoint of the selected site can be given, and reads back
 * the one the user checked. The constructor resolves the endpoint once. getItemsList groups the
 * catalog usages by first usage and keeps each usage that has products and fits the endpoint's
 * metadata or CMetadata, or any usage with products for a repeater. It emits a checkable row per
 * kept usage after a header and an unmanaged row. getSelectedUsage reads the usage pair of the
 * checked row from that same list.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.settings.InstallationItem;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointBaseFactory;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallationDetailUsagesViewModel {

    private Logger log = LoggerFactory.getLogger(InstallationDetailUsagesViewModel.class);
    /**
     * Null when no site is selected; getItemsList then returns only the header, and
     * getEndpointName needs it set.
     */
    private Endpoint.WithUser _endpointWithUser;
    private SiteManager _siteManager;

    public InstallationDetailUsagesViewModel(Context context, long id) {
        _siteManager = new SiteManager(context.getContentResolver());
        Site.WithUser site = _siteManager.getSelectedSite();
        if(site != null) {
            EndpointManager endpointManager = new EndpointManager(context.getContentResolver());
            _endpointWithUser = endpointManager.getEndpointById(site.site(), id);
        }
    }

    public ArrayList<InstallationItem> getItemsList(Context context, Catalog catalog) {

        ArrayList<InstallationItem> data = new ArrayList<>();

        // Row 0 is a section header of type 0, present even when the endpoint is missing.
        InstallationItem newItems = new InstallationItem(-1, context.getResources().getString(R.string.MAINTENANCE_METIERS_DISPONIBLES),
                0,
                -1);
        data.add(newItems);
        if(_endpointWithUser != null) {
            // usages grouped by their first usage, the root usage first in each list
            Map<String, ArrayList<Usage>> usageSorted = new LinkedHashMap<>();
            // The LinkedHashMap keeps groups in catalog order, and a root (no parent) is inserted
            // at index 0. For example, catalog order [child A1, root A] gives group A = [A, A1].
            for (Usage u : catalog.getUsagesList()) {

                ArrayList<Usage> root = new ArrayList<>();
                if (!usageSorted.containsKey(u.firstUsageId())) {
                    usageSorted.put(u.firstUsageId(), new ArrayList<Usage>());
                }

                root = usageSorted.get(u.firstUsageId());
                if (u.parentId() == null) {
                    root.add(0, u);
                } else {
                    root.add(u);
                }

                usageSorted.put(u.firstUsageId(), root);
            }

            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();

            Iterator it = usageSorted.keySet().iterator();
            newItems = new InstallationItem(-1, context.getResources().getString(R.string.SETTINGS_UNMANAGED),
                    113,
                    -1);
            data.add(newItems);
            // Index 1 is the unmanaged row just added, so it starts checked and is what
            // getSelectedUsage reports until another row is checked.
            data.get(1).setChecked(true);

            while (it.hasNext()){
                String firstUsageId = (String)it.next();
                ArrayList<Usage> listUsages = usageSorted.get(firstUsageId);
                // The group's first element decides for the whole group, so an invisible root
                // hides all its sub usages.
                if(listUsages.get(0).invisible())
                {
                    continue;
                }
                String title = "";
                String usage = listUsages.get(0).id();
                try {
                    title = context.getResources().getString(context.getResources().getIdentifier(listUsages.get(0).name(), "string", context.getPackageName()));
                } catch (Exception e) {
                    // title stays empty when no string resource exists
                }

                // Every usage of the group, root included, is tested against the endpoint's
                // metadata for its first/last usage pair.
                for (int i = 0; i < listUsages.size(); i++) {
                    String lastUsage = listUsages.get(i).id();
                    int endpointTypesNb = catalog.getProductsListByUsage(listUsages.get(i)).size();
                    if (endpointTypesNb > 0
                            && (appEndpointFactory.isUsageCompatibleWithMeta(firstUsageId, lastUsage, _endpointWithUser.getMetadata())
                            || appEndpointFactory.isUsageCompatibleWithCMeta(firstUsageId, lastUsage, _endpointWithUser.getCMetadata())
                            || AppEndpointBaseFactory.isARepeater(_endpointWithUser.getMetadata()))){
                        // Consumption usages also need CMetadata; null, an empty string and "[]"
                        // each skip the row.
                        if (AppUsage.conso.name().equals(firstUsageId) && (_endpointWithUser.getCMetadata() == null || _endpointWithUser.getCMetadata().isEmpty() || _endpointWithUser.getCMetadata().equals("[]"))) {
                            continue;
                        }
                        StringBuilder complexTitle = new StringBuilder(title);
                            // For the hvac group the title becomes the generic HVAC string, and an
                            // electric or boiler last usage sets usage to hvac. Since title and
                            // usage live outside the loop, both changes carry over to the group's
                            // remaining usages.
                            if (AppUsage.hvac.name().equals(firstUsageId)) {
                                if (lastUsage.equals(AppUsage.electric.name()) || lastUsage.equals(AppUsage.boiler.name())) {
                                    usage = AppUsage.hvac.name();
                                }
                                try {
                                    title = context.getResources().getString(R.string.CG_DD_USAGE_HVAC);
                                    complexTitle = new StringBuilder(title);
                                } catch (Exception e) {
                                    // keep the previous title
                                }
                            }
                            // Sub usages append their own name to the group title. For example, an
                            // hvac group with sub usage electric gives "<hvac title> <electric
                            // title>", with usage hvac and last usage electric.
                            if (!firstUsageId.equals(lastUsage)) {
                                try {
                                    String subTitle = context.getResources().getString(context.getResources().getIdentifier(listUsages.get(i).name(), "string", context.getPackageName()));
                                    complexTitle = new StringBuilder(title);
                                    complexTitle.append (" ");
                                    complexTitle.append (subTitle);
                                } catch (Exception e) {
                                    // keep the title without sub usage name
                                }
                            }
                            newItems = new InstallationItem(-1, complexTitle.toString(),
                                    113,
                                    -1);
                            newItems.setStringUsage(usage);
                            newItems.setStringLastUsage(lastUsage);
                            data.add(newItems);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Returns {usage, lastUsage} of the last checked row in list order; both entries stay null
     * when no row is checked.
     */
    public String[] getSelectedUsage(ArrayList<InstallationItem> data){
        String[] sUsages = new String[2];
        for(InstallationItem i : data){
            if(i.isChecked()){
                sUsages[0] = i.getsUsage();
                sUsages[1] = i.getsLastUsage();
            }
        }
        return sUsages;
    }

    public String getEndpointName(){
        return _endpointWithUser.getName();
    }

    public void unsubscribe() {

    }
}
