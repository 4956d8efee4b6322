/*
 * Declares the host operations WebAppFragment implements. They cover toolbar button visibility,
 * orientation, full screen and title, plus read-only details of the device, OS, locale, time zone,
 * site ID and player choice.
 */
package com.telletor.tydom.app.camera;

public interface WebAppInterface {

    void setVisibilityNextButton(boolean visible);
    void setVisibilityPreviousButton(boolean visible);
    void setVisibilityConfirmButton(boolean visible);
    void setVisibilityHelpButton(boolean visible);
    void setVisibilitySettingsButton(boolean visible);
    void setVisibilityProfilButton(boolean visible);
    void enableOrientationChange(boolean visible);
    void setFullScreen(boolean visible);
    void setPageTitle(String title);
    String getTydomId();
    String getOS();
    String getOSVersion();
    String getCountry();
    String getTimeZone();
    boolean isPlayerNatif();
    String getOSApi();
    String getDevice();
    boolean isLocal();

}
