/*
 * Callback that MacAddressKeyboard fires when its done key is pressed.
 */
package com.telletor.tydom.app.keyboard;

public interface KeyListener {

    void onDonePressed();
}
