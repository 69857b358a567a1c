/*
 * Callback contract for pushing scan output to a UI: messages, images and item lists tagged with
 * an Enums type, plus progress, visibility and reset.
 */
package com.WellaVik.mVaccine.webs.callback;

import android.graphics.Bitmap;

import com.WellaVik.mVaccine.webs.enums.Enums;

import java.util.List;

public interface ScanUiCallback {
	void showMessage(Enums type, String message);
	void showImages(Enums type, List<Bitmap> images);
	void showItems(Enums type, String[] items);
	void setProgress(int percent);
	void setVisible(boolean isVisible);
	void reset();
}
