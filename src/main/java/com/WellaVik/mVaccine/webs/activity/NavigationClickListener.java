/*
 * Click listener that passes every click, with the clicked view unchanged, to
 * MainActivity.onNavigationItemClick.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {
	
	final MainActivity activity;
	
	@Override
	public void onClick(View view) {
		activity.onNavigationItemClick(view);
	}
	
	NavigationClickListener(MainActivity activity) {
		this.activity = activity;
	}
}
