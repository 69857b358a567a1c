/*
 * Scroll view that reports its scroll position to a ScanStateListener: onFinish near either end,
 * onCancel at the very bottom and onStart at the very top. The listener is optional and can be
 * replaced or cleared with null at any time.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.WellaVik.mVaccine.webs.callback.ScanStateListener;

public class ScrollViewUpDown extends ScrollView {
    private ScanStateListener listener;
    public ScrollViewUpDown(Context context){
        super(context);
    }
    public ScrollViewUpDown(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public ScrollViewUpDown(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // Needs at least one child. diff is the number of pixels of the last child still below the
        // visible area; for example, child bottom 2000, height 800 and scrollY 1170 give diff 30,
        // which fires onFinish.
        View view = getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if ( (0 < diff && diff < 50) || (0 < getScrollY() && getScrollY() < 50) ){
            if (listener != null) {
                listener.onFinish();
            }
        }
        // diff of 0 means the bottom has been reached. These checks run on every scroll change, so
        // a listener may be called many times in a row.
        if (diff == 0) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (getScrollY() == 0) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }
    public void setScrollViewUpDownListener(ScanStateListener listener) {
        this.listener = listener;
    }
}
