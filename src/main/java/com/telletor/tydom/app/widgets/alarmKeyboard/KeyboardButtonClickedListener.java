/*
 * Callbacks a keypad button's owner gets: ripple animation end and key press.
 */
package com.telletor.tydom.app.widgets.alarmKeyboard;

public interface KeyboardButtonClickedListener {
    void onRippleAnimationEnd();

    void onKeyboardClick(KeyboardButtonEnum keyboardButton);
}
