/*
 * Callbacks through which MainBannerAsyncTask requests banner file downloads or delivers decoded
 * banner images for a named banner.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.graphics.Bitmap;

import java.util.List;

public interface OnBannerListener {
	public void onExeBannerDownloadAsyncTask(String bannerName, String fileName);
	public void onExeBannerDownloadAsyncTask(String bannerName, String[] fileList);
	public void onSetBannerImage(String bannerName, List<Bitmap> images);
}
