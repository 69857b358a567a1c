/*
 * Click handler for one settings row in SettingInfoActivity. Clicks that come within 500 ms of the
 * previous one are ignored. An external item opens WebviewActivity with its value and the
 * activity's privacyUrl. Any other item toggles its checkbox, shows or hides the detail scroll
 * view, and switches the row height between the stored original and a fraction of the screen
 * height.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.BuildInfo;
import com.WellaVik.mVaccine.webs.util.ConnectionInfo;
import com.solrelia.smartmedic.VLog;

class SettingToggleListener implements View.OnClickListener {
	
	final SettingInfoActivity activity;
	
	final SettingItem settings;
	final CheckBox checkBox;
	final NestedScrollView scrollView;
	
	final View view;
	
	@Override
	public void onClick(View view) {
		// elapsedTime is stored on the activity, so the 500 ms debounce applies to all rows
		// together, not to each row separately.
		if (SystemClock.elapsedRealtime() - activity.elapsedTime < 500)
			return;
		
		activity.elapsedTime = SystemClock.elapsedRealtime();
		
		if (settings.external == true) {
			Intent newIntent = new Intent(activity, WebviewActivity.class);
			newIntent.putExtra(ConnectionInfo.xorDecode(""), settings.getValue());
			newIntent.putExtra(BuildInfo.decode(""), activity.privacyUrl);
			
			activity.startActivity(newIntent);

			return;
		}
		
		checkBox.toggle();
		
		scrollView.setVisibility((scrollView.getVisibility() == View.GONE) ?
    			View.VISIBLE : View.GONE);
		
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.view.getLayoutParams();
		
		if (checkBox.isChecked()) {
			// selectedIndex records the collapsed height the first time any row expands, and 0
			// means nothing has been recorded yet. Every row then collapses back to that one
			// stored value.
			if (activity.selectedIndex == 0)
				activity.selectedIndex = params.height;

			VLog.d(SettingInfoActivity.logTag, ConnectionInfo.xorDecode("") + AppScanHelper.getScreenHeight(activity.getApplicationContext()));
			
			// For example, a 1600 px screen gives 1600/4 = 400 px, and a 2400 px screen gives
			// 2400/3 = 800 px.
			if (AppScanHelper.getScreenHeight(activity.getApplicationContext()) < 1800)
				params.height = AppScanHelper.getScreenHeight(activity.getApplicationContext()) / 4;
			else
				params.height = AppScanHelper.getScreenHeight(activity.getApplicationContext()) / 3;
		}
		else {
			params.height = activity.selectedIndex;
		}
	}
	
	SettingToggleListener(SettingInfoActivity activity, SettingItem settings, CheckBox checkBox, NestedScrollView scrollView, View view) {
		this.activity = activity;
		this.settings = settings;
		this.checkBox = checkBox;
		this.scrollView = scrollView;
		this.view = view;
	}
}
