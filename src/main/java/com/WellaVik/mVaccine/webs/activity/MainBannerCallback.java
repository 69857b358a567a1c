package com.WellaVik.mVaccine.webs.activity;

import android.graphics.Bitmap;

import com.WellaVik.mVaccine.webs.callback.ScanUiCallback;
import com.WellaVik.mVaccine.webs.enums.Enums;
import com.WellaVik.mVaccine.webs.remote.BitmapDownloadTask;

import java.util.List;

// Reports of the banner config and image tasks, shown on the main screen.
class MainBannerCallback implements ScanUiCallback {
    final MainActivity activity;

    MainBannerCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showMessage(Enums type, String message) {
        activity.showPopupLabel(message);
    }

    @Override
    public void showImages(Enums type, List<Bitmap> images) {
        activity.showBannerImages(type, images);
    }

    @Override
    public void showItems(Enums type, String[] items) {
        new BitmapDownloadTask(type, this).execute(items);
    }

    @Override
    public void setProgress(int popupType) {
        activity.showOpenPopup(popupType);
    }

    @Override
    public void setVisible(boolean isVisible) {
        activity.showMainBanners(isVisible);
    }

    @Override
    public void reset() {
        activity.hidePopups();
    }
}
