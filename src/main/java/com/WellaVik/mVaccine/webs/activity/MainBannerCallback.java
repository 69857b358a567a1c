package com.WellaVik.mVaccine.webs.activity;

import android.graphics.Bitmap;

import com.WellaVik.mVaccine.webs.callback.ScanUiCallback;
import com.WellaVik.mVaccine.webs.enums.Enums;

import java.util.List;

// Reports of the banner config and image tasks, shown on the main screen.
class MainBannerCallback implements ScanUiCallback {
    final MainActivity activity;

    MainBannerCallback(MainActivity activity) {
        this.activity = activity;
    }

    // Nothing in the app reports a message or an image list: the banner config task sets only the
    // visibility, the popup and the reset, and the main banner's images are fetched by the screen.
    @Override
    public void showMessage(Enums type, String message) {
    }

    @Override
    public void showImages(Enums type, List<Bitmap> images) {
        activity.showBannerImages(type, images);
    }

    @Override
    public void showItems(Enums type, String[] items) {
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
