/*
 * Image view that is always measured square, using the smaller of the two sizes the normal
 * measurement produced.
 */
package com.telletor.tydom.app.widgets.alarmKeyboard;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The side is the smaller measured size; for example, 120 wide by 80 tall becomes 80 by
        // 80.
        if(height > width){
            setMeasuredDimension(width,width) ;
        }
        else {
            setMeasuredDimension(height,height);
        }


    }
}
