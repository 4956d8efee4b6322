/*
 * Defines a consumption view model: a callback of type IJSConsoCallback is registered, energy
 * instant, index, distribution and history requests are issued per portal id, ready and theme data
 * are exposed as JSON objects, and unsubscribe ends the work.
 */
package com.telletor.tydom.app.viewmodel;

import com.telletor.tydom.app.viewmodel.listener.IJSConsoCallback;

import org.json.JSONObject;

public interface IConsoViewModel {
    public void setJSCallback(IJSConsoCallback jsCallback);
    public void requestEnergyInstant(String portalId, boolean needExtractByteIndex);
    public void requestEnergyIndex(String portalId, boolean needExtractByteIndex);
    public void requestEnergyDistrib(String portalId, String cmd_path, int nbCmd);
    public void requestEnergyHisto(String portalId, String cmd_path, int nbCmd);
    public JSONObject getReady();
    public JSONObject getTheme();
    void unsubscribe();
}
