/*
 * ConstraintLayout that tints its background while pressed by drawing a color over it with
 * SRC_OVER, then removes the tint on release or cancel. Without a background it returns the
 * superclass result.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.WellaVik.mVaccine.webs.util.RecordData;

public class XGrayConstraintLayout extends ConstraintLayout {

    public XGrayConstraintLayout(Context context){
        super(context);
        init();
    }
    public XGrayConstraintLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        init();
    }
    public XGrayConstraintLayout(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        init();
    }
    private void init(){}
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        if(getBackground() != null) {
            switch(motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // The color string comes from RecordData.xorDecode and must be in a format
                    // Color.parseColor accepts, such as #RRGGBB, or this throws
                    // IllegalArgumentException. invalidate redraws so the tint shows at once, and
                    // returning true keeps UP or CANCEL coming here.
                    getBackground().setColorFilter(Color.parseColor(RecordData.xorDecode("")), PorterDuff.Mode.SRC_OVER);
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // clearColorFilter removes any filter on the background, including one set
                    // elsewhere.
                    getBackground().clearColorFilter();
                    invalidate();
                    return true;
            }
        }
        return super.onTouchEvent(motionEvent);
    }
}
