/*
 * Check box that shows a checked state but ignores the user. Each constructor turns off clicking
 * and both kinds of focus, and onTouchEvent returns false, so touches are not consumed and go to
 * the parent. The state can still change from code through setChecked.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatCheckBox;

public class DisClickableCheckBox extends AppCompatCheckBox {
    public DisClickableCheckBox(Context context){
        super(context);
        disableInteraction();
    }
    public DisClickableCheckBox(Context context, AttributeSet attrs){
        super(context,attrs);
        disableInteraction();
    }
    public DisClickableCheckBox(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        disableInteraction();
    }
    private void disableInteraction(){
        this.setClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) { return false;}
}
