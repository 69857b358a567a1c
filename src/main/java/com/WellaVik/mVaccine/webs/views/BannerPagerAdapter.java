/*
 * Supplies pages for an androidx ViewPager that shows a looping row of banner images. With more
 * than one banner, the reported count is Integer.MAX_VALUE, and each requested position is folded
 * back onto a real banner by taking it modulo the banner count. A page shows a supplied bitmap
 * when a bitmap list is present, or else one of the built-in drawables. With bitmaps, a click
 * listener built from the matching ToastHelper.mainBanners entry is attached. Each page view is
 * added to the container when it is created and removed when it is destroyed.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.WellaVik.mVaccine.common.ToastHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.binding.BannerItemBinding;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    Context context;
    private int bannerCount;
    /**
     * Fallback images, indexed by position % bannerCount, so on the drawable path bannerCount must
     * not exceed the three entries here.
     */
    private int bannerImages[] = {R.drawable.pop_bear_img, R.drawable.pop_bear_img, R.drawable.pop_bear_img};
    private BannerItemBinding binding;
    private List<Bitmap> bitmaps;

    public BannerPagerAdapter(Context context) {
        // Fixes the count at three to match bannerImages and leaves bitmaps null, so every page
        // takes the drawable path.
        this.bannerCount = 3;
        this.context = context;
    }

    public BannerPagerAdapter(Context context, int bannerCount, List<Bitmap> bitmaps) {
        this.context = context;
        this.bannerCount = bannerCount;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        // A single banner is reported as one page, so it does not scroll; 3 banners report
        // Integer.MAX_VALUE, so swiping seems endless. bannerCount must be positive, since
        // instantiateItem takes the position modulo it.
        if (bannerCount == 1) {
            return bannerCount;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Each page's key is the root view that instantiateItem returns, so identity comparison
        // matches them; the cast expects that root to be a LinearLayout.
        return v == (LinearLayout)obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The count is effectively unbounded, so wrap around the real banners
        int actualPosition = position % bannerCount;
        // A fresh binding is made per page, and the field is overwritten each time, so it refers
        // only to the newest page.
        binding = BannerItemBinding.inflate(LayoutInflater.from(context));

        View view = binding.getRoot();
        ImageView bannerImageView = binding.bannerImage;
        // Example: bannerCount 3 and position 7 give actualPosition 1, picking the second bitmap
        // and the second mainBanners entry; both lists need at least bannerCount entries.
        if(bitmaps != null && bitmaps.size() > 0) {
            bannerImageView.setImageBitmap(bitmaps.get(actualPosition));
            if(ToastHelper.mainBanners.size() > 0) {
                //배너 사용 상태
                ToastHelper.mainBanners.get(actualPosition).getHost();
                String bannerSrc =  ToastHelper.mainBanners.get(actualPosition).getPort();
                String bannerTarget = ToastHelper.mainBanners.get(actualPosition).getPath();

                view.setOnClickListener(new PopupClickListener(this, bannerTarget, bannerSrc, actualPosition));
            }
        } else {
            bannerImageView.setImageResource(bannerImages[actualPosition]);
        }

        // ViewPager expects instantiateItem to add the view itself, and returning it makes the
        // view its own key for isViewFromObject and destroyItem.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
