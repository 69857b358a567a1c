/*
 * Scroller that runs every scroll for one fixed time, 3000 ms by default, whatever duration the
 * caller passes. setDuration changes the time for scrolls started afterwards.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    /**
     * 기본생성자.
     *
     * @param context
     */
    public FixedDurationScroller(Context context) {
        super(context);
    }

    /**
     * 생성자.
     *
     * @param context
     * @param interpolator
     */
    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * 생성자.
     *
     * @param context
     * @param interpolator
     * @param flywheel
     */
    public FixedDurationScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * Milliseconds, as Scroller.startScroll expects; a scroll already running keeps the duration
     * it started with.
     */
    private int duration = 3000;

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
