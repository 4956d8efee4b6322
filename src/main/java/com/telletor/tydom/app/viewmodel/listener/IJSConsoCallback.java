/*
 * Receives energy data as JSON objects through one method per kind: index, instant, history and
 * distribution. A separate ready call carries both a parameter object and a price object.
 */
package com.telletor.tydom.app.viewmodel.listener;

import org.json.JSONObject;

public interface IJSConsoCallback {

    void sendEnergyIndexData(JSONObject consumptionsVM);

    void sendEnergyInstantData(JSONObject consumptionVM);

    void sendEnergyHistoData(JSONObject histoConsumptionVM);

    void sendEnergyDistribData(JSONObject distributionVM);

    void sendReadyData(JSONObject energyParameterVM, JSONObject energyPriceVM);
}
