/*
 * Image button with a transparent background and one of two press effects, chosen by the x_mode
 * attribute. "gray" multiplies the image by light gray; any other value, or none, halves the
 * opacity. The two-argument constructor reads plain attributes, the three-argument one also
 * applies the default style attribute, and the one-argument one keeps the alpha mode.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.WellaVik.mVaccine.webs.R;

public class XImageButton extends AppCompatImageButton {

    final private String defaultMode = "alpha";
    final private String grayMode = "gray";
    /**
     * Compared with grayMode on every touch; a value from the layout that is not "gray" falls back
     * to the alpha effect.
     */
    private String mode = defaultMode;

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.XImageButton);
        setTypeArray(a);
    }

    public XImageButton(Context context) {
        super(context);
        initBackground();
    }

    public XImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
        readStyleAttributes(attrs, defStyleAttr);
    }

    public XImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
        readAttributes(attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(mode.equals(grayMode)){
                    setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    setAlpha(0.5f);
                }
                // ImageView.setColorFilter tints the image, not the background. DOWN returns the
                // superclass result, which is true for a clickable button, so UP or CANCEL still
                // arrives to undo the effect.
                return super.onTouchEvent(motionEvent);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(mode.equals(grayMode)){
                    clearColorFilter();
                } else {
                    setAlpha(1f);
                }
                return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    private void initBackground() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void setTypeArray(TypedArray a) {
        // An empty or missing attribute leaves the default "alpha".
        String mode = a.getString(R.styleable.XImageButton_x_mode);
        if (!TextUtils.isEmpty(mode)) {
            this.mode = mode;
        }
        // recycle releases the array, so this must be its last use; each reading path calls this
        // method once.
        a.recycle();
    }

    private void readStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.XImageButton, defStyleAttr, 0);
        setTypeArray(a);
    }

}
