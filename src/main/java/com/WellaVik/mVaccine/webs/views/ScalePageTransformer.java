/*
 * A ViewPager page transformer that fades and shrinks each page by its distance from the current
 * page. The distance comes from the page's left edge, relative to the pager's scroll position and
 * its content width plus page margin.
 */
package com.WellaVik.mVaccine.webs.views;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    private ViewPager viewPager;
    @Override
    public void transformPage(View page, float position) {
        int width = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight() + viewPager.getPageMargin();
        // ratio is the offset in page widths: 0 when aligned with the content area and ±1 one page
        // away. Example: ratio 0.5 gives alpha 0.4 + 0.5 = 0.9 and scale 1 − 0.1 = 0.9.
        float ratio = ((float)(page.getLeft() - viewPager.getScrollX() - viewPager.getPaddingLeft()) / (float)width);

        page.setAlpha(0.4f + (Math.abs(1 - Math.abs(ratio)))); // 페이지 투명도
        if (ratio < -1 || ratio > 1) {
            page.setScaleX(0.80f);
            page.setScaleY(0.80f);
        } else {
            float scale_ratio = Math.max(0.80f, 1 - Math.abs(ratio) / 5);
            page.setScaleX(scale_ratio);
            page.setScaleY(scale_ratio);
        }
    }

    public ScalePageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
