/*
 * Drives an on-screen keyboard drawn in a KeyboardView of the given activity and types into the
 * focused text field. registerEditText makes a field show this keyboard on focus or click, hide it
 * when focus leaves, and keeps the system soft keyboard from opening. onKey edits the focused
 * field: code -1 deletes before the cursor, code 100 hides the keyboard and calls the KeyListener,
 * and any other code is inserted as a character and undone if the text breaks the format rule.
 */
package com.telletor.tydom.app.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class MacAddressKeyboard implements KeyboardView.OnKeyboardActionListener {

    private KeyboardView _keyboardView;
    private Keyboard keyboard;

    private Activity _activity;
    /**
     * Maximum text length; an insertion that makes the text longer than this is undone.
     */
    private int _length;
    private KeyListener keyListener;

    public MacAddressKeyboard(Activity activity, int keyboardXmlRes, int keyboardViewId, int macLength, KeyListener keyListener) {

        this._activity = activity;
        keyboard = new Keyboard(activity, keyboardXmlRes);
        _keyboardView = (KeyboardView) activity.findViewById(keyboardViewId);
        _keyboardView.setKeyboard(keyboard);
        this.keyListener = keyListener;

        // Key previews are off, and this object receives the key events.
        _keyboardView.setPreviewEnabled(false);
        _keyboardView.setOnKeyboardActionListener(this);
        _length = macLength;
    }

    public boolean keyboardIsVisible() {
        return this._keyboardView.getVisibility() == View.VISIBLE;
    }

    public void hideCustomKeyboard() {
        this._keyboardView.setVisibility(View.GONE);
        this._keyboardView.setEnabled(false);
    }

    public void showCustomKeyboard(View view) {

        this._keyboardView.setVisibility(View.VISIBLE);
        this._keyboardView.setEnabled(true);
        // With a null view the custom keyboard still shows but the system keyboard is not asked to
        // hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean customKeyboardIsHidden() {
        return this._keyboardView.getVisibility() == View.GONE;
    }

    public void registerEditText(int editTextId) {
        AppCompatEditText editText = (AppCompatEditText) _activity.findViewById(editTextId);
        // Does nothing when the id is not found in the activity's layout.
        if (editText == null)
            return;
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCustomKeyboard(v);
                } else {
                    hideCustomKeyboard();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
        // The system keyboard must not open on focus. Before Lollipop this is done by reflection,
        // using the older method name below Jelly Bean, and any failure is ignored, so the system
        // keyboard may still appear there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            try {
                if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    Method method = AppCompatEditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                    method.setAccessible(true);
                    method.invoke(editText, false);
                } else {
                    Method method = AppCompatEditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                    method.setAccessible(true);
                    method.invoke(editText, false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rejects text longer than _length or text containing a dot; with _length 4, "1234" passes and
     * "12345" fails.
     */
    private boolean respectHexaFormat(String editTextContent) {
        if (editTextContent.length() > _length) {
            return false;
        }

        if (editTextContent.contains(".")) {
            return false;
        }

        return true;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        View currentFocus = _activity.getWindow().getCurrentFocus();
        // The class must be exactly AppCompatEditText, so a subclass or a plain EditText in focus
        // receives no input.
        if (currentFocus != null && currentFocus.getClass() == AppCompatEditText.class) {

            EditText editText = (EditText) currentFocus;
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();

            // -1 erases the character before the cursor, 100 closes the keyboard
            if (primaryCode == -1) {
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == 100) {
                hideCustomKeyboard();
                // keyListener must be non-null here, since it is called without a check.
                keyListener.onDonePressed();

            } else {
                // The key code is inserted as its char value, for example 65 inserts "A".
                editable.insert(start, Character.toString((char) primaryCode));

                if (!respectHexaFormat(editable.toString())) {
                    // Removes just the character inserted above: with _length 4 and "1234" with
                    // the cursor at 4, the insert gives length 5, so [4,5) is deleted and "1234"
                    // remains.
                    editable.delete(start, start + 1);
                }
            }
        }
    }

    /**
     * The remaining callbacks do nothing; only onKey acts on input.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

}
