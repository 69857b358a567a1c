/*
 * Shows a list of detected apps, lets the user mark rows and uninstall them, and keeps status-bar
 * notifications in step with what remains. The list comes from the launching intent when isFgOrBg
 * is true, or from CommonUtil storage otherwise. Each row is a Map keyed by strings such as
 * packageName, check and appIcon, and loadAppInfo fills it with the APK path, size, label and
 * sometimes the icon. Rows whose package can no longer be found are dropped, and an empty list
 * ends the activity with a result code. An uninstall is started for each checked row, and
 * onActivityResult settles them together, removing the rows whose packages are gone.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.WellaVik.mVaccine.webs.util.AppConfig;
import com.WellaVik.mVaccine.webs.util.CommonUtil;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class ResultLogActivity extends Activity {
	private ListView listView;
	private Button cureButton;
	private Button closeButton;
	private boolean showUpdate;
	private boolean updatePattern;
	private boolean updateEngine;
	private boolean scanRooting;
	private boolean targetType;
	private boolean scanPackage;
	private boolean scanHeuristic;
	private boolean showLicense;
	private boolean showRooting;
	private boolean rootingYesOrNo;
	private boolean rootingYes;
	private boolean rootingExitApp;
	private boolean showAbout;
	/**
	 * True by default, when the list arrives in the intent and results go back to the caller;
	 * false when the list is read from and saved to CommonUtil storage.
	 */
	boolean isFgOrBg;
	String checkCode;
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	static ArrayList resultList = null; // App 정보가 담긴 로그 (serializable)
	static String TAG = "ResultLogActivity";
	private boolean notifyClearable;
	private boolean notifyAutoClear;
	NotificationManager notificationManager;
	boolean isScanStopped;
	AlertDialog alertDialog;
	/**
	 * Receives the delayed NOTI_CLEAR_MINI message posted by showLoadingNotification.
	 */
	Handler handler = new ResultHandler(this);
	/**
	 * Row indices, stored as strings, of the rows sent for uninstall, in descending order; the
	 * first entry is the request code that onActivityResult waits for.
	 */
	ArrayList pendingDeleteIndices;
	// The lowest checked row, or -1 when no row is checked.
	int checkedPosition = -1;

	/**
	 * Reads an image from the class path under the package's image folder, wraps it in a
	 * BitmapDrawable and closes the stream; a close failure is only printed.
	 */
	public static Drawable loadDrawable(Class clazz, String name) {
		InputStream is = clazz.getResourceAsStream("/com/WellaVik/mVaccine/webs/image/" + name);
		Drawable d = new BitmapDrawable(is);
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * When isFgOrBg is true the list is the serializable "list" extra of the intent; otherwise
	 * CommonUtil loads it from storage and the intent is not read.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList getResultList(boolean isFgOrBg, Intent intent) {

		Log.d(TAG, "getList" + isFgOrBg);
		ArrayList arrayList = null;
		if (isFgOrBg == true) {
			Bundle bundle = intent.getExtras();
			arrayList = (ArrayList) bundle.getSerializable("list");

		} else {
			arrayList = CommonUtil.loadResultList(getApplicationContext());
		}

		return arrayList;
	}

	/**
	 * Removes both the running and the detected notifications by their NotificationHelper ids.
	 */
	private void cancelNotifications() {
		NotificationManager _nm =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		_nm.cancel(NotificationHelper.NOTI_RUNNING);
		_nm.cancel(NotificationHelper.NOTI_DETECTED);
	}

	/**
	 * Handles leaving in background mode: reloads the list from storage and asks for confirmation
	 * if rows remain; if none remain, it clears the notifications and finishes.
	 */
	final void reloadOrFinish() {
		if (AppConfig.debug) {
			Log.d(TAG, "list.size " + resultList.size());
		}
		resultList = getResultList(isFgOrBg, getIntent());

		if (resultList.size() > 0)
			showConfirmDialog();
		else
		{
			cancelNotifications();
			this.finish();
		}

	}

	/**
	 * Looks up a resource id by name at run time in this app's package; getIdentifier returns 0
	 * when no such resource exists.
	 */
	public int getResourceId(String resourceType, String resName) {
		return getResources().getIdentifier(resName, resourceType, getPackageName());
	}

	/**
	 * Drops the icon Drawable from the row in place and returns the same map; Drawable is not
	 * Serializable, so this runs before the list is put in an intent or saved.
	 */
	Map removeAppIcon(Map row) {
		String filepath = (String) row.get("packageName");

		try {
			row.remove("appIcon");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch; the positive button hands off to
	 * ConfirmDialogListener, and the negative button only closes the dialog.
	 */
	public void showConfirmDialog() {
		alertDialog = new AlertDialog.Builder(this)
				.setTitle("WellaVik mVaccine")
				.setMessage("삭제하지 않은 앱이 있습니다. 삭제하지 않고 이 화면에서 나가시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("예", new ConfirmDialogListener(this))
				.setNegativeButton("아니오", null).create();

		// Not shown while finishing, so no dialog is opened on an activity that is going away.
		if (!isFinishing() && alertDialog != null) {
			alertDialog.show();
		}
	}

	/**
	 * Fills a row from the installed package: APK path, APK size in bytes as a string, label, and
	 * the icon when getIcon is set. Returns false on any exception, such as the package no longer
	 * being installed; keys put before the failure stay in the map.
	 */
	boolean loadAppInfo(Map map, boolean getIcon) {

		String packageName = (String) map.get("packageName");
		PackageInfo packageInfo = null;
		FileInputStream fis = null;

		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			ApplicationInfo appInfo = packageInfo.applicationInfo;

			map.put("appFilepath", appInfo.sourceDir);

			// The size is read through the file channel of the APK at sourceDir; the finally block
			// closes the stream whether or not this succeeds.
			fis = new FileInputStream(appInfo.sourceDir);
			// file size
			map.put("appSize", String.valueOf(fis.getChannel().size()));

			// label
			map.put("appLabel", appInfo.loadLabel(getPackageManager()).toString());

			if (getIcon) {
				map.put("appIcon", appInfo.loadIcon(getPackageManager()));
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Starts an uninstall for each row whose check value is "Y". The first pass leaves
	 * checkedPosition at the lowest checked index, because the loop runs downward and the last hit
	 * wins; it stays -1 when nothing is checked.
	 */
	void deleteSelectedApps() {
		checkedPosition = -1;
		for (int i = resultList.size() - 1; i >= 0; i--) {
			Map map = (Map) resultList.get(i);
			String check = (String) map.get("check");
			if ("Y".equals(check)) {
				checkedPosition = i;
			}
		}

		pendingDeleteIndices = new ArrayList();

		// The second pass also runs downward, so pendingDeleteIndices is in descending order. With
		// checked rows 1 and 3 it becomes ["3", "1"], and uninstall screens are requested with
		// codes 3 and then 1.
		for (int i = resultList.size() - 1; i >= 0; i--) {
			Map map = (Map) resultList.get(i);
			String check = (String) map.get("check");
			if ("Y".equals(check)) {
				String pkg = (String) map.get("packageName");
				if (AppConfig.debug) {
					Log.d("SmartMedic", "remove package : " + pkg);
				}

				pendingDeleteIndices.add(String.valueOf(i));

				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(Uri.parse("package:" + pkg));
				// The row index is the request code, so onActivityResult can tell which uninstall
				// screen returned.
				startActivityForResult(intent, i);
			}
		}
	}

	/**
	 * Posts a non-clearable detection notification in place of the running one. Tapping it reopens
	 * this activity with isFgOrBg false, so getResultList reads the stored list rather than the
	 * "list" extra.
	 */
	public void showScanNotification() {
		Intent doubtIntent = new Intent(this, ResultLogActivity.class);

		// Icons are removed first so the list can go into the intent as a serializable extra.
		if (resultList != null) {
			for (int i = 0; i < resultList.size(); i++) {
				removeAppIcon((Map) resultList.get(i));
			}
		}
		// 결과창으로 가기 위함.
		doubtIntent.putExtra("list", resultList);
		doubtIntent.putExtra("check_code", checkCode);
		doubtIntent.putExtra("isFgOrBg", false);
		doubtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, doubtIntent, PendingIntent.FLAG_IMMUTABLE);
		Notification _notification = new NotificationCompat.Builder(this, NotificationHelper.detectionChannel(this))
				.setSmallIcon(getResourceId("drawable", "scan_noti_decover"))
				.setTicker("WellaVik mVaccine이 악성코드를 탐지 하였습니다.")
				.setContentTitle("WellaVik mVaccine").setContentText("WellaVik mVaccine이 악성코드를 탐지 하였습니다.")
				.setContentIntent(contentIntent).build();
		// FLAG_NO_CLEAR keeps the user from swiping or clearing this notification.
		_notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NotificationHelper.NOTI_RUNNING);
		notificationManager.notify(NotificationHelper.NOTI_DETECTED, _notification);
	}

	/**
	 * Posts the running notification that leads to LogoActivity and removes the detection
	 * notification. The intent carries every option this activity received, so that screen starts
	 * with the same settings.
	 */
	public void showLoadingNotification() {
		Intent doubtIntent = new Intent(this, LogoActivity.class);

		doubtIntent.putExtra("list", resultList);
		doubtIntent.putExtra("check_code", checkCode);
		doubtIntent.putExtra("isFgOrBg", false);

		doubtIntent.putExtra("show_update", showUpdate);
		doubtIntent.putExtra("update_pattern", updatePattern);
		doubtIntent.putExtra("update_engine", updateEngine);
		doubtIntent.putExtra("scan_rooting", scanRooting);
		doubtIntent.putExtra("target_type", targetType);
		doubtIntent.putExtra("scan_package", scanPackage);
		doubtIntent.putExtra("scan_heuristic", scanHeuristic);
		doubtIntent.putExtra("show_license", showLicense);
		doubtIntent.putExtra("show_rooting", showRooting);
		doubtIntent.putExtra("rootingyesorno", rootingYesOrNo);
		doubtIntent.putExtra("rootingyes", rootingYes);
		doubtIntent.putExtra("rootingexitapp", rootingExitApp);
		doubtIntent.putExtra("showAbout", showAbout);

		doubtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, doubtIntent, PendingIntent.FLAG_IMMUTABLE);

		Notification _notification = new NotificationCompat.Builder(this, NotificationHelper.detectionChannel(this))
				.setSmallIcon(getResourceId("drawable", "mvaccine_noti_loading"))
				.setTicker("WellaVik mVaccine이 구동 중 입니다.")
				.setContentTitle("WellaVik mVaccine").setContentText("WellaVik mVaccine이 구동 중 입니다.")
				.setContentIntent(contentIntent).build();

		// The notification is user-clearable only when notifyClearable was passed as true.
		if (!notifyClearable) {
			_notification.flags |= Notification.FLAG_NO_CLEAR;
		}

		notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NotificationHelper.NOTI_RUNNING, _notification);
		notificationManager.cancel(NotificationHelper.NOTI_DETECTED);

		if (notifyAutoClear) {
			// After 2000 ms ResultHandler receives NOTI_CLEAR_MINI.
			handler.sendEmptyMessageDelayed(Constants2.NOTI_CLEAR_MINI, 2000);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (AppConfig.debug) {
			Log.d(TAG, "ResultLogActivityonActivityResult");
		}
		// Responds only to the request for the highest checked index, which was started first and
		// so returns last. Each pending package is then checked, and rows whose package is gone
		// are removed.
		if (checkedPosition > -1 && String.valueOf(requestCode).equals(pendingDeleteIndices.get(0))) {
			PackageManager pkgMgr = getPackageManager();

			// Indices are processed in descending order, so removing a higher row never shifts a
			// lower index still to be checked: with ["3", "1"], removing row 3 leaves row 1 where
			// it was.
			for (int i = 0; i < pendingDeleteIndices.size(); i++) {
				int deleteIdx = Integer.parseInt((String) pendingDeleteIndices.get(i));
				Map map = (Map) resultList.get(deleteIdx);
				String pkg = (String) map.get("packageName");

				try {
					// A package that can no longer be found, shown by an exception or a null
					// result, counts as uninstalled.
					PackageInfo packageInfo = pkgMgr.getPackageInfo(pkg, 0);
					if (packageInfo == null) {
						throw new Exception();
					}
				} catch (Exception e) {
					resultList.remove(deleteIdx);

					// In background mode the shortened list is saved without icons, then every row
					// is refilled, with icons only while 100 rows or fewer remain.
					if (!isFgOrBg)
					{
						for (int j = 0; j < resultList.size(); j++) {
							removeAppIcon((Map) resultList.get(j));
						}
						CommonUtil.saveResultList(getApplicationContext(), resultList, checkCode, true);
						for (int j = 0; j < resultList.size(); j++) {
							if (resultList.size() > 100) {
								loadAppInfo((Map) resultList.get(j), false);
							}
							else {
								loadAppInfo((Map) resultList.get(j), true);
							}
						}
					}

					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

					Log.d(TAG, "ResultLogActivityonActivityResult list.size" + resultList.size());
					// 삭제 후 리스트 0개 일 경우 알림창 제거
					if (resultList.size() < 1) {
						// With no rows left, the stored count is reset. The foreground caller, or
						// a setup without a running notification, gets all notifications cleared;
						// otherwise the running notification replaces the detection one. Result
						// 1010 tells the caller that the list was emptied.
						CommonUtil.resultCount = "0";
						CommonUtil.saveResultCount();
						if (isFgOrBg || !CommonUtil.showRunningNotification) {
							cancelNotifications();
						} else {
							showLoadingNotification();
						}
						this.setResult(1010);
						this.finish();
					}

					// The adapter is rebuilt after each removal so the list view shows the current
					// rows.
					ScanLogAdapter adapter = new ScanLogAdapter(this, this, getResourceId("layout", "mvaccine_scan_log_row"), resultList);
					listView.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Foreground mode finishes with 1230 if the scan was stopped, else 1100; background mode goes
	 * through reloadOrFinish, which may show the confirmation dialog instead of leaving.
	 */
	@Override
	public void onBackPressed() {
		if (AppConfig.debug) {
			Log.d(TAG, "ResultLogActivityonBackPressed isFgOrBg :" + isFgOrBg);
		}

		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		if (isFgOrBg) {
			if (isScanStopped) {
				this.setResult(1230);
			}
			else {
				this.setResult(1100);
			}
			super.finish();
		}
		else {
			reloadOrFinish();
		}
	}

	/**
	 * Reads the options and loads the list, then fills each row and drops rows whose package is
	 * missing. It then either finishes with result 1000 or saves the list and shows it.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResourceId("layout", "mvaccine_scan_result"));

		Intent intent = getIntent();
		checkCode = intent.getStringExtra("check_code");
		// Most of these options are only carried forward to LogoActivity by
		// showLoadingNotification.
		showUpdate = intent.getBooleanExtra("show_update", true);
		updatePattern = intent.getBooleanExtra("update_pattern", true);
		updateEngine = intent.getBooleanExtra("update_engine", true);
		scanRooting = intent.getBooleanExtra("scan_rooting", true);
		scanPackage = intent.getBooleanExtra("scan_package", false);
		scanHeuristic = intent.getBooleanExtra("scan_heuristic", false);
		targetType = intent.getBooleanExtra("target_type", false);
		showLicense = intent.getBooleanExtra("show_license", true);
		showRooting = intent.getBooleanExtra("show_rooting", false);
		rootingExitApp = intent.getBooleanExtra("rootingexitapp", false);
		rootingYesOrNo = intent.getBooleanExtra("rootingyesorno", false);
		rootingYes = intent.getBooleanExtra("rootingyes", false);
		isScanStopped = intent.getBooleanExtra("isScanStop", false);
		// Defaults to true, so an intent without this extra is treated as carrying the list in its
		// "list" extra.
		isFgOrBg = intent.getBooleanExtra("isFgOrBg", true);
		showAbout = intent.getBooleanExtra("showAbout", false);
		notifyClearable = intent.getBooleanExtra("notifyClearable", false);
		notifyAutoClear = intent.getBooleanExtra("notifyAutoClear", false);

		resultList = getResultList(isFgOrBg, intent);

		if (AppConfig.debug && resultList != null) {
			Log.d(TAG, "listsize :" + resultList.size());
		}

		listView = (ListView) findViewById(android.R.id.list);

		// The count for the heading is taken here, before the loop below drops any rows.
		int size = resultList == null ? 0 : resultList.size();

		cureButton = (Button) findViewById(getResourceId("id", "smartmedicButtonCure"));
		cureButton.setOnClickListener(new CureClickListener(this));

		closeButton = (Button) findViewById(getResourceId("id", "smartmedicButtonClose"));
		closeButton.setOnClickListener(new CloseClickListener(this));

		if (resultList != null) {
			// app 정보 load
			for (int i = 0; i < resultList.size(); i++) {
				// Lists of more than 100 rows are filled without icons. After a failed row is
				// removed, i steps back so the row that shifted into its place is checked: for a
				// failure at index 2 of 5, the old row 3 is checked next as row 2.
				if (resultList.size() > 100) {
					if (!loadAppInfo((Map) resultList.get(i), false)) {
						resultList.remove(i);
						i--;
					}
				}
				else {
					if (!loadAppInfo((Map) resultList.get(i), true)) {
						resultList.remove(i);
						i--;
					}
				}
			}

			if (resultList.size() < 1) {
				this.setResult(1000);
				// 만약 알림바에 Alert 작동 해놓은 상태이면 지운다.
				cancelNotifications();
				this.finish();
				return; // ui 작업 안함

			} else {
				// The filled list is saved under the check code "A1".
				CommonUtil.saveResultList(this, resultList, "A1", true);
				ScanLogAdapter adapter = new ScanLogAdapter(this, this, getResourceId("layout", "mvaccine_scan_log_row"), resultList);
				listView.setAdapter(adapter);
			}
		}

		TextView textview = (TextView) findViewById(getResourceId("id", "detect_comment1"));

		// The heading view may be absent from the layout, so it is null-checked.
		if (textview != null) {
			String strComment = " " + size + "개의 악성코드를 발견하였습니다.";
			textview.setText(strComment);
		}
	}

	@Override
	protected void onDestroy() {

		// Any open dialog is dismissed before the activity is destroyed.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Item 10 starts the uninstalls and reports the item as handled. Item 11 closes the screen
	 * like back does, but without the scan-stopped code, and then returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {

		switch (menuitem.getItemId()) {

			case 10: {
				deleteSelectedApps();
				return true;
			}

			case 11: {
				if (isFgOrBg) {
					this.setResult(1100);
					this.finish();
				}
				else {
					reloadOrFinish();
				}
				break;
			}
		}
		return false;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is cleared and rebuilt each time it is about to show, so the two items never
		// appear twice.
		menu.clear();
		menu.add(1, 10, 1, "삭제");
		menu.add(1, 11, 1, "닫기");
		return true;
	}

	@Override
	protected void onRestart() {
		if (AppConfig.debug) {
			Log.d(TAG, "result Activity onRestart");
		}

		super.onRestart();
	}

	@Override
	protected void onResume() {
		if (AppConfig.debug) {
			Log.d(TAG, "result Activity onResume");
		}

		// In background mode every row is refilled on resume, restoring icons that were stripped
		// for saving, and the adapter is rebuilt; rows that fail to load are kept.
		if (!isFgOrBg)
		{
			if (resultList != null) {
				for (int i = 0; i < resultList.size(); i++) {
					if (resultList.size() > 100) {
						loadAppInfo((Map) resultList.get(i), false);
					}
					else {
						loadAppInfo((Map) resultList.get(i), true);
					}
				}

				ScanLogAdapter adapter = new ScanLogAdapter(this, this, getResourceId("layout", "mvaccine_scan_log_row"), resultList);
				listView.setAdapter(adapter);
			}
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		if (AppConfig.debug) {
			Log.d(TAG, "result Activity onStart");
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		if (AppConfig.debug) {
			Log.d(TAG, "result Activity onStop");
		}

		super.onStop();
	}

}
