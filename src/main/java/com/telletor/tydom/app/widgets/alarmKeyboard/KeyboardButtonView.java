/*
 * Builds one keypad key by inflating a shared layout into itself and setting it up from XML
 * attributes: a label, an optional image that replaces the label, and whether the ripple view
 * shows. Setup runs once, from the constructor chain. Screens shorter than 800 pixels get smaller
 * text and 50-pixel children. Every touch seen while intercepting is also passed to this view's
 * own touch handling.
 */
package com.telletor.tydom.app.widgets.alarmKeyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;

public class KeyboardButtonView extends RelativeLayout {

    private Context mContext;
    private View mRippleView;
    /**
     * Owner callback, set through setOnRippleAnimationEndListener; it stays null until that is
     * called.
     */
    private KeyboardButtonClickedListener mKeyboardButtonClickedListener;
    public KeyboardButtonView(Context context) {
        this(context, null);
    }

    public KeyboardButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initializeView(attrs, defStyleAttr);
    }

    private void initializeView(AttributeSet attrs, int defStyleAttr) {
        // With no attributes, or inside the layout editor, nothing is inflated and the button
        // stays empty.
        if (attrs != null && !isInEditMode()) {
            TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.KeyboardButtonView, defStyleAttr, 0);
            String buttonText = a.getString(R.styleable.KeyboardButtonView_lp_keyboard_button_text);
            // -1 marks that no image attribute was given, and it is checked before any drawable is
            // loaded.
            Integer drawableRes = a.getResourceId(R.styleable.KeyboardButtonView_lp_keyboard_button_image, -1);
            boolean rippleEnabled = a.getBoolean(R.styleable.KeyboardButtonView_lp_keyboard_button_ripple_enabled, true);
            // The values above are already read out, so the typed array can go back to the pool
            // here.
            a.recycle();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this as root attaches the layout's children to this view and returns
            // this view, which is why the cast holds.
            KeyboardButtonView buttonsView = (KeyboardButtonView) inflater.inflate(R.layout.custom_keyboard_view_button, this);
            //recupérer la taille de l'écran
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Height of the default display in pixels, which the 800 threshold below is compared
            // against.
            int height = size.y;
            if (buttonText != null) {
                TextView textView = (TextView) buttonsView.findViewById(R.id.keyboard_button_textview);
                if (textView != null) {
                    //Si hauteur est inférieur à 800 --> modifier la policeur + réduire hauteur/largeur
                    if (height < 800) {
                        // This setTextSize overload reads the value as scaled pixels.
                        textView.setTextSize(22);
                        resizeViewForSmallDevice(textView);
                    }
                    textView.setText(buttonText);
                    // Layout rules are added once the text is known; for example "7" aligns right
                    // and "8" centers.
                    updatePosition(buttonText, textView);
                }
            }
            // An image wins over text: the image is shown at the left and the label view is
            // hidden, even if text was set.
            if (drawableRes != null && drawableRes != -1) {
                ImageView imageView = (ImageView) buttonsView.findViewById(R.id.keyboard_button_imageview);
                TextView textView = (TextView) buttonsView.findViewById(R.id.keyboard_button_textview);
                if (imageView != null) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(mContext, drawableRes));
                    imageView.setVisibility(VISIBLE);
                    RelativeLayout.LayoutParams layout_description = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                    layout_description.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // Si hauteur est inférieur à 800 --> réduire dimension imageview
                    if (height < 800) {
                        resizeViewForSmallDevice(imageView);
                    }
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            }
            mRippleView = buttonsView.findViewById(R.id.pin_code_keyboard_button_ripple);
            if (mRippleView != null && !rippleEnabled) {
                // INVISIBLE rather than GONE keeps the ripple view's space in the layout.
                mRippleView.setVisibility(INVISIBLE);
            }
        }
    }
    //Redimensionnement à 50x50 si device est petit
    private void resizeViewForSmallDevice(View view) {
        // The view must sit in a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // These are raw pixels, not scaled for density, so the physical size varies across
        // screens.
        layoutParams.width = 50;
        layoutParams.height = 50;
        view.setLayoutParams(layoutParams);
    }
//modifier position textView
    private void updatePosition(String buttonText, TextView textView) {
        RelativeLayout.LayoutParams layout_description = (RelativeLayout.LayoutParams)textView.getLayoutParams();
         // Keypad columns: 1/4/7 align right, 2/5/8/0 center, 3/6/9 align left. Any other text
         // gets no rule and keeps its layout position.
         switch (buttonText){
             case "1":
             case "4":
             case "7":
                 layout_description.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                 break;
             case "2":
             case "5":
             case "8":
             case "0":
                 layout_description.addRule(RelativeLayout.CENTER_HORIZONTAL);
                 break;
             case "3":
             case "6":
             case "9":
                 layout_description.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                 break;

         }


    }

    //Gestion du clicklistener
    public void setOnRippleAnimationEndListener(KeyboardButtonClickedListener listener) {
        // Replaces any earlier listener; passing null clears it.
        mKeyboardButtonClickedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each touch passing through, including touches meant for children, also runs this view's
        // own touch handling. Returning false lets the children still receive it.
        onTouchEvent(ev);
        return false;
    }
}
