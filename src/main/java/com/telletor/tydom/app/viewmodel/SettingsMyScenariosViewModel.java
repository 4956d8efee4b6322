/*
 * Turns the scenarios of the currently selected site into rows for a settings list and writes
 * reordering back to the scenario manager. The constructor binds one scenario manager to the
 * selected site, and both list builders, the swap and the count read from it. Each list starts
 * with a header row under id -1, followed by one row per scenario in sorted order.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.IScenarioManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingsMyScenariosViewModel
 * View Model presenting data of a List of settings object
 */

public class SettingsMyScenariosViewModel {
    private Logger log = LoggerFactory.getLogger(SettingsMyScenariosViewModel.class);

    private IScenarioManager manager;

    /**
     * A site must already be selected, because the result of getSelectedSite() is dereferenced
     * with no null check.
     */
    public SettingsMyScenariosViewModel(Context context){
        SiteManager siteManager = new SiteManager(context.getContentResolver());

        this.manager = new ScenarioManager(context.getContentResolver(), siteManager.getSelectedSite().site());
    }

    public List<SettingItem> getSettingItemList(final Context context) {

        List<SettingItem> items = new ArrayList<>();

        ArrayList<AppScenario> scenarios = this.manager.getScenarios();

        // Sorts the list returned by the manager in place, using AppScenario's natural ordering.
        Collections.sort(scenarios);

        // With no scenarios the result stays empty, so no header row appears either.
        if(scenarios.size()>0){
            items.add(new SettingItem(Long.valueOf(-1),context.getResources().getString(R.string.SETTINGS_MY_SCENARIOS),0));
            for(AppScenario scenario: scenarios){
                SettingItem item = new SettingItem(scenario.getId(),scenario.getName(),7,scenario.getPicto());
                item.setDraggable(true);
                items.add(item);
            }
        }

        return  items;
    }

    /**
     * Builds the same rows as getSettingItemList, but scenario rows use type 16 with the extra
     * argument 2 and cannot be dragged.
     */
    public List<SettingItem> getSettingItemListCheckable(final Context context) {

        List<SettingItem> items = new ArrayList<>();

        ArrayList<AppScenario> scenarios = this.manager.getScenarios();

        Collections.sort(scenarios);

        if(scenarios.size()>0){
            items.add(new SettingItem(Long.valueOf(-1),context.getResources().getString(R.string.SETTINGS_MY_SCENARIOS),0));
            for(AppScenario scenario: scenarios){
                SettingItem item = new SettingItem(scenario.getId(),scenario.getName(), 16,scenario.getPicto(),2);
                item.setDraggable(false);
                items.add(item);
            }
        }

        return  items;
    }

    /**
     * from and to are indexes into the row list, header included, so each row's id is looked up
     * first. Example: from=1 and to=3 give the scenario in row 1 position 3 and the scenario in
     * row 3 position 1. The second lookup reads items, which setScenarioPosition does not receive
     * and so cannot change.
     */
    public void swapScenarios(List<SettingItem> items,int from,int to){

        AppScenario scenarioA = manager.getScenario(items.get(from).getId());

        manager.setScenarioPosition(scenarioA, to);

        AppScenario scenarioB = manager.getScenario(items.get(to).getId());

        manager.setScenarioPosition(scenarioB,from);
    }

    public int getNumberOfScenarios() {
        return this.manager.getScenarios().size();
    }
}
