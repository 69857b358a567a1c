/*
 * ConstraintLayout that dims while pressed and stays faded while disabled. setEnabled records a
 * base alpha of 1.0 or 0.3, and a touch on an enabled layout halves that base until release or
 * cancel.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class XConstraintLayout extends ConstraintLayout {
    public XConstraintLayout(Context context) {
        super(context);
        init();
    }

    public XConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Base opacity restored after each touch; setEnabled keeps it in step with the enabled state.
     */
    private float alphaValue = 1.0f;

    private void init() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        if(isEnabled()) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The enabled base is 1.0, so a press shows alpha 0.5; a disabled layout skips
                    // this branch and stays at 0.3.
                    setAlpha(alphaValue / 2);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(alphaValue);
                    return true;
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        alphaValue = enabled ? 1.0f : 0.3f;
        setAlpha(alphaValue);
    }
}
