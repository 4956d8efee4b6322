/*
 * Contract for an item the app can show and control. It covers identity and name, a numeric value
 * with validity, range and step, display settings, links to device and endpoint, and first and
 * last usage.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.List;

public interface IControllable {

    long getId();
    void setId(long id);

    String getType();
    void setType(String type);

    String getName();
    void setName(String name);

    boolean valueIsUnknown();
    boolean valueIsValid();

    double getValue();

    List<String> getDefaults();

    double getStepValue();
    double getMinValue();
    double getMaxValue();

    boolean getIsTrigger();

    String getPicto();
    void setPicto(String picto);

    /**
     * Position is set as an int but read back as a long.
     */
    long getPosition();
    void setPosition(int position);

    boolean getFavorite();
    void setFavorite(boolean favorite);

    int getHvacModeFlags();
    void setHvacModeFlags(int hvacModeFlags);

    /**
     * Device id has no setter here, unlike device uid.
     */
    long getDeviceId();
    long getDeviceUid();
    void setDeviceUid(long deviceUid);

    long getEndpointId();
    void setEndpointId(long endpointId);

    AppUsage getFirstUsage();
    void setFirstUsage(AppUsage appUsage);

    AppUsage getLastUsage();
    void setLastUsage(AppUsage appUsage);

    double getHygrometry();

    long getErrors();
}
