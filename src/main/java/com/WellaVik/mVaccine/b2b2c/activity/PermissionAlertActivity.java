/*
 * Shows a non-cancelable dialog with a custom, centred title saying notification permission was
 * denied. Its single button opens this app's system settings page, falls back to the general
 * applications list when that page cannot be opened, and then finishes. onRequestPermissionsResult
 * handles request code 12233: it finishes on a grant and rebuilds the same dialog otherwise. The
 * lifecycle overrides mostly log; onPause turns off the transition animation and onDestroy
 * dismisses the stored dialog so its window does not outlive the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.solrelia.smartmedic.VLog;

public class PermissionAlertActivity extends Activity {
	private static String LOG_TAG = "PermissionAlertActivity";
	private boolean forcedNotify = false;
	/**
	 * Holds the most recently built dialog so onDestroy can dismiss it; onRequestPermissionsResult
	 * overwrites it when it shows a new one.
	 */
	private AlertDialog requestPermissionDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getIntent();
		
		VLog.d(LOG_TAG, "get Permission of Noti");
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		// A TextView replaces the default dialog title so that padding, centring, colour and size
		// can be set. setPadding takes pixels and setTextSize(float) takes scaled pixels.
		TextView titleTextView = new TextView(this);
		
		titleTextView.setText(getApplicationContext().getString(getResourceId("string", "PERMISSION_POST_NOTI_TITLE")));
		titleTextView.setPadding(10, 70, 10, 10);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextColor(Color.BLACK);
		titleTextView.setTextSize(20);	
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With cancelable off, Back and taps outside do not close the dialog, so the settings
		// button is the only way out.
		builder.setCancelable(false);
		
		builder.setCustomTitle(titleTextView);
		builder.setMessage(getApplicationContext().getString(getResourceId("string", "PERMISSION_POST_NOTI_DENIED_MSG1")));
		builder.setPositiveButton(
				getApplicationContext()
				.getString(getResourceId("string","PERMISSION_POST_NOTI_GOSETTING")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// The "package:" URI points the details screen at this app; startActivity
						// throws ActivityNotFoundException when no activity handles the intent.
						try {			
							VLog.d(LOG_TAG, "pacakge:"+getApplicationContext().getPackageName());
							
							// use an intent to pass the PKG name
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
												.setData(Uri.parse("package:"+getApplicationContext().getPackageName()));
						
							PermissionAlertActivity.this.startActivity(intent);
							
						}
						catch(ActivityNotFoundException e){
							e.printStackTrace();						
							
							// if failed, remove the intent parameter
							Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
							PermissionAlertActivity.this.startActivity(intent);
						}
						
						// Runs after either branch, so this activity is already finished when the
						// user comes back from settings.
						PermissionAlertActivity.this.finish();
					}
				});
		
		requestPermissionDialog = builder.create();
		requestPermissionDialog.show();	
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Results for any other request code get only the default handling.
		if (requestCode == 12233) {
			// Only the first entry is checked. An empty array, which occurs when the request is
			// interrupted, counts as a denial and shows the dialog again.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				finish();
			} else {
				TextView titleTextView = new TextView(this);

				titleTextView.setText(getApplicationContext().getString(getResourceId("string", "PERMISSION_POST_NOTI_TITLE")));
				titleTextView.setPadding(10, 70, 10, 10);
				titleTextView.setGravity(Gravity.CENTER);
				titleTextView.setTextColor(Color.BLACK);
				titleTextView.setTextSize(20);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);

				builder.setCustomTitle(titleTextView);
				builder.setMessage(getApplicationContext().getString(getResourceId("string", "PERMISSION_POST_NOTI_DENIED_MSG1")));
				builder.setPositiveButton(
						getApplicationContext()
								.getString(getResourceId("string","PERMISSION_POST_NOTI_GOSETTING")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();

								try {
									VLog.d(LOG_TAG, "pacakge:"+getApplicationContext().getPackageName());

									// use an intent to pass the PKG name
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
											.setData(Uri.parse("package:"+getApplicationContext().getPackageName()));

									PermissionAlertActivity.this.startActivity(intent);

								}
								catch(ActivityNotFoundException e){
									e.printStackTrace();

									// if failed, remove the intent parameter
									Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
									PermissionAlertActivity.this.startActivity(intent);
								}

								PermissionAlertActivity.this.finish();
							}
						});

				// This replaces the reference to any earlier dialog, so onDestroy dismisses only
				// the newest one.
				requestPermissionDialog = builder.create();
				requestPermissionDialog.show();
			}
		}
	}

	@Override
	protected void onRestart() {
		VLog.d("SmartMedic", "Scan Activity onRestart");
		super.onRestart();
	}

	@Override
	protected void onStart() {

		VLog.d("SmartMedic", "Scan Activity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		VLog.d(LOG_TAG, "Scan Activity onStop");
		super.onStop();
	}

	@Override
	protected void onResume() {

		VLog.d("SmartMedic", "Scan Activity onResume");
		super.onResume();

	}

	@Override
	protected void onPause() {

		VLog.d(LOG_TAG, "Scan Activity onPause");
		super.onPause();
		// Called after super.onPause to suppress the exit animation, so leaving this dialog-only
		// screen has no visible transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (requestPermissionDialog != null) {
			requestPermissionDialog.dismiss();
		}				
	}



	/**
	 * Resolves names against the application context's package and returns 0 when nothing matches;
	 * getString(0) then throws Resources.NotFoundException.
	 */
	private int getResourceId(String defType, String defName) {
		return getApplicationContext().getResources().getIdentifier(defName,
				defType, getApplicationContext().getPackageName());
	}
	
	
}
