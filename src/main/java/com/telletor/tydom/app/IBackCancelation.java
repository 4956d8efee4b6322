/*
 * Lets a caller switch the implementer's back-cancelation setting on or off.
 */
package com.telletor.tydom.app;

public interface IBackCancelation {

    void setBackCancelation(boolean isActivated);

}
