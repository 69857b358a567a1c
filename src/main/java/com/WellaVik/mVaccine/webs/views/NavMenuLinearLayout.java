/*
 * Linear layout that gives a pressed look by toggling its selected state during a touch, which a
 * selector background can reflect. With no background it behaves as a plain LinearLayout.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NavMenuLinearLayout extends LinearLayout {

    private void init() {
    }

    public NavMenuLinearLayout(Context context) {
        super(context);
        init();
    }

    public NavMenuLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavMenuLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The superclass sees every event first, so click handling still runs. Returning true on
        // ACTION_DOWN keeps the gesture coming here, so the matching UP or CANCEL arrives and
        // clears the selection. Other actions, such as moves, return the superclass result.
        super.onTouchEvent(motionEvent);
        if(getBackground() != null) {
            switch(motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    this.setSelected(true);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.setSelected(false);
                    return true;
            }
        }
        return super.onTouchEvent(motionEvent);
    }

}
