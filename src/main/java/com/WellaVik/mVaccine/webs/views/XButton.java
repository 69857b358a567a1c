/*
 * Button with no minimum size that fades to half opacity while pressed and returns to full opacity
 * on release or cancel.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class XButton extends AppCompatButton {
    private void init() {
        // TextView's min width and height and View's minimum width and height are separate limits,
        // and both apply during measuring, so all four are set to 0 to let the button shrink to
        // its content.
        int MIN_HEIGHT_DENSITY = 0;
        setMinWidth(MIN_HEIGHT_DENSITY);
        setMinHeight(MIN_HEIGHT_DENSITY);
        setMinimumHeight(MIN_HEIGHT_DENSITY);
        setMinimumWidth(MIN_HEIGHT_DENSITY);
    }
    public XButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }
    public XButton(Context context){
        super(context);
        init();
    }
    public XButton(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // super runs first so clicks still fire. Returning true on DOWN keeps the later events
        // coming here to restore the alpha. isEnabled is not checked, so a disabled button still
        // dims.
        super.onTouchEvent(motionEvent);
        final float pressedAlpha = 0.5f;
        final float unpressedAlpha = 1f;
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                setAlpha(pressedAlpha);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(unpressedAlpha);
                return true;
        }
        return super.onTouchEvent(motionEvent);
    }
}
