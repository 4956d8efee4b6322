/*
 * Sets and reads a controllable's action value by endpoint id and controllable id, with an
 * optional command path.
 */
package com.telletor.tydom.app.viewmodel;

public interface IControlViewModel {
    public void setActionValue(long idEndpoint, int idControllable, String value);
    public void setActionValue(long idEndpoint, int idControllable, String value, String cmdPath);
    public String getActionValueById(long idEndpoint, int idControllable);
}
