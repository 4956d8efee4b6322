/*
 * Alarm PIN keypad: a row of dots above eleven keys, ten digits and a clear key. A tap on an
 * enabled key is sent to the listener as the KeyboardButtonEnum constant at the same index as the
 * key's id in BUTTON_IDS. The caller tracks the code: setPinLength builds one dot per digit,
 * refresh fills as many as have been typed, and setPinCodeError colours them all. Dots are
 * repainted with new drawables each time.
 */
package com.telletor.tydom.app.widgets.alarmKeyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;

/**
 * PIN keypad of the alarm: a row of dots (one per digit of the code, filled up to the entered
 * length) above the digit and clear keys, each key reported as a KeyboardButtonEnum.
 */
public class CustomKeyBoardAlarmView extends LinearLayout implements View.OnClickListener {

    /**
     * The order must match KeyboardButtonEnum: index 0 to 9 are the digits, 10 is clear.
     */
    private static final int[] BUTTON_IDS = {
            R.id.alarm_keyboard_button_0, R.id.alarm_keyboard_button_1, R.id.alarm_keyboard_button_2,
            R.id.alarm_keyboard_button_3, R.id.alarm_keyboard_button_4, R.id.alarm_keyboard_button_5,
            R.id.alarm_keyboard_button_6, R.id.alarm_keyboard_button_7, R.id.alarm_keyboard_button_8,
            R.id.alarm_keyboard_button_9, R.id.alarm_keyboard_button_clear};

    private final LinearLayout _dots;
    private KeyboardButtonClickedListener _listener;
    /**
     * Colour of the keys, used again to reset the dots after an error.
     */
    private int _keyColor;
    /**
     * Colour used for both the outline and the fill of the dots.
     */
    private int _dotColor;

    public CustomKeyBoardAlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated into this view, so the keypad's views become its children.
        LayoutInflater.from(context).inflate(R.layout.alarm_keyboard_view, this);
        _dots = (LinearLayout) findViewById(R.id.alarm_keyboard_dots);
        _keyColor = ContextCompat.getColor(context, R.color.alarm_keyboard_text);
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private int color(int attr) {
        // Resolves a theme attribute to a colour resource, then to the colour.
        return ContextCompat.getColor(getContext(), AppUtils.getAttrResource(getContext(), attr));
    }

    @Override
    public void onClick(View v) {
        // With no listener, or on a disabled key, the tap is dropped.
        if (_listener == null || !v.isEnabled()) return;
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (BUTTON_IDS[i] == v.getId()) {
                _listener.onKeyboardClick(KeyboardButtonEnum.values()[i]);
            }
        }
    }

    public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener listener) {
        _listener = listener;
    }

    /** Shows one empty dot per digit of the code. */
    public void setPinLength(int pinLength) {
        _dots.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.alarm_keyboard_dot_size);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Half a dot on each side, so neighbouring dots are one dot apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(params);
            _dots.addView(dot);
        }
        // A new length clears any error colour.
        _dotColor = _keyColor;
        paintDots(0);
    }

    /** Fills the first currentLength dots; an error colour stays until the next digit. */
    public void refresh(int currentLength) {
        // Example: after an error on a 4-digit code, refresh(0) keeps four empty red outlines;
        // refresh(1) goes back to the key colour with the first dot filled.
        if (currentLength > 0) {
            _dotColor = _keyColor;
        }
        paintDots(currentLength);
    }

    /** Shows every dot in the error colour. */
    public void setPinCodeError() {
        _dotColor = color(R.attr.alarm_password_text_error_color);
        // Fills every dot, so the whole code shows as wrong.
        paintDots(_dots.getChildCount());
    }

    private void paintDots(int filled) {
        for (int i = 0; i < _dots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // 2 px outline, so empty dots stay visible.
            dot.setStroke(2, _dotColor);
            dot.setColor(i < filled ? _dotColor : Color.TRANSPARENT);
            _dots.getChildAt(i).setBackground(dot);
        }
    }

    public void setEnable(boolean enable) {
        for (int id : BUTTON_IDS) {
            // Disabled keys are also ignored in onClick.
            findViewById(id).setEnabled(enable);
        }
    }

    /** On the settings screen's light background, keys and dots take the dark text colour. */
    public void setIsKeyBoardForAlarmSettings() {
        // Dots pick up this colour only on the next setPinLength, or on a refresh with at least
        // one digit.
        _keyColor = color(R.attr.alarm_password_text_color);
        for (int id : BUTTON_IDS) {
            ((TextView) findViewById(id).findViewById(R.id.keyboard_button_textview)).setTextColor(_keyColor);
        }
    }
}
