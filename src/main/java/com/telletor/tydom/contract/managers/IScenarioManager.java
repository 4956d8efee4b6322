/*
 * Declares creation, editing, listing, lookup and deletion of scenarios. Name and picto can be set
 * by scenario id or on an AppScenario, actions are set by id as a list of ItemAction, and
 * scenarioExistInTable checks an id against a given Site.
 */
package com.telletor.tydom.contract.managers;

import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

public interface IScenarioManager {

    AppScenario createScenario(long id, String name, String picto, long position);
    AppScenario createScenario(String name, String picto, long position);
    boolean setScenarioName(long id, String name);
    boolean setScenarioName(AppScenario scenario, String name);
    boolean setScenarioPicto(long id, String picto);
    boolean setScenarioPicto(AppScenario scenario, String picto);
    boolean setScenarioPosition(AppScenario scenario, long position);
    boolean setScenarioActions(long id, ArrayList<ItemAction> actions);
    boolean updateScenario(AppScenario scenario);
    boolean deleteScenarios();
    boolean deleteScenario(AppScenario scenario);
    ArrayList<AppScenario> getScenarios();
    AppScenario getScenario(long id);
    boolean scenarioExistInTable(Site site, long id);
    void deleteAll();
}
