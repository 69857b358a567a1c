/*
 * Shows the detected-app list stored in the database, lets the user check rows and uninstall them,
 * and reports outcome codes through sendResultValue. onCreate reads scan options from the
 * launching intent. It loads getVList when scan_phishing is set, otherwise getMalwareList,
 * reloading with a 100-row limit when there are that many. It then fills each row map with path,
 * size, label and optionally icon, and binds the inner adapter. Each row's checked state is kept
 * in its own map under "check". cureApp reads that key and opens one system uninstall dialog per
 * checked row, and onActivityResult then drops the rows whose packages are gone. Two notification
 * IDs alternate between a scanning notification and a result notification, depending on whether
 * rows remain.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DetectedUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.solrelia.smartmedic.VLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultLogActivity extends Activity {

	/**
	 * ID of the scanning notification posted by runStartNotification and cancelled by
	 * runResultLogNotification.
	 */
	private static final int MESSAGE_ID = 12345;
	/**
	 * ID of the result notification; cancelResultNotification cancels the literal 123456, which is
	 * this same value.
	 */
	private static final int MESSAGE_ID1 = 123456;

	private AlertDialog stdialog;
	private NotificationManager mNotificationManager;
	/**
	 * Raw list of Map rows shared with the adapter; loadBaseInfo, the adapter's check toggles and
	 * onActivityResult all mutate it in place.
	 */
	private ArrayList list;
	/**
	 * Static, so it is created once by the first onCreate and reused by later instances; onDestroy
	 * closes its database.
	 */
	private static DBManager dbManager;
	private static String LOG_TAG = "ResultLogActivity";
	/**
	 * Action used by sendBroadcastRealtime.
	 */
	public static final String REALTIME_VIRUS_DETECTED = "com.WellaVik.mVaccine.b2b2c.action.REALTIME_VIRUS_DETECTED";
	private ListView listView;
	private String check_code, from;
	private boolean showUpdate, updatePattern, updateEngine, scanRooting, scanPhishing, scanPackage, scanHeuristic,
			showLicense, showRooting, showBadge, showNotify;
	private boolean rootingExitApp = false;
	private boolean rootingYesOrNo = false;
	private boolean rootingYes = false;
	private boolean isChecktargetType;
	private boolean isScanStop;
	private boolean isFgOrBg;
	private boolean notifyClearable = false;
	private boolean notifyAutoClear = false;
	private boolean showAbout = false;
	public static final int REQUEST_CODE = 777;

	/**
	 * Row cap for the limited queries, and the size above which loadBaseInfo skips loading icons.
	 */
	private final int MAX_SHOW_MALWARE_CNT = 100;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Layout resolved by name through getResourceId rather than a generated R constant.
		setContentView(getResourceId("layout", "mvaccine_scan_result"));

		// Disables the open animation; onPause does the same for the exit.
		overridePendingTransition(0, 0);

		if (dbManager == null) {
			dbManager = DBManager.getInstance(getApplicationContext(), "MVCSM.db", null, 2);
		}

		Intent intent = getIntent();

		check_code = intent.getStringExtra("check_code");
		// When reopened from the result notification, only check_code, isFgOrBg=false and
		// scan_phishing are set, so every other option falls back to the defaults given here.
		showUpdate = intent.getBooleanExtra("show_update", true);
		updatePattern = intent.getBooleanExtra("update_pattern", true);
		updateEngine = intent.getBooleanExtra("update_engine", true);
		scanRooting = intent.getBooleanExtra("scan_rooting", true);
		scanPhishing = intent.getBooleanExtra("scan_phishing", true);
		scanPackage = intent.getBooleanExtra("scan_package", true);
		scanHeuristic = intent.getBooleanExtra("scan_heuristic", false);
		isChecktargetType = intent.getBooleanExtra("target_type", false);
		showLicense = intent.getBooleanExtra("show_license", true);
		showRooting = intent.getBooleanExtra("show_rooting", false);
		showBadge = intent.getBooleanExtra("show_badge", false);
		rootingExitApp = intent.getBooleanExtra("rootingexitapp", false);
		rootingYesOrNo = intent.getBooleanExtra("rootingyesorno", false);
		rootingYes = intent.getBooleanExtra("rootingyes", false);
		isScanStop = intent.getBooleanExtra("isScanStop", false);
		isFgOrBg = intent.getBooleanExtra("isFgOrBg", true);
		notifyClearable = intent.getBooleanExtra("notifyClearable", false);
		notifyAutoClear = intent.getBooleanExtra("notifyAutoClear", false);
		showNotify = intent.getBooleanExtra("showNotify", false);
		showAbout = intent.getBooleanExtra("show_about", true);
		from = intent.getStringExtra("from");

		PackageManager pm = getApplicationContext().getPackageManager();
		// The scan_phishing option picks which table is read; onResume and the 100-row reload
		// repeat the same choice.
		if (scanPhishing) {
			list = dbManager.renewalVList(pm, dbManager.getVList());
		} else {
			list = dbManager.renewalVList(pm, dbManager.getMalwareList());
		}

		// Normalised so the later from.equalsIgnoreCase calls cannot throw on a missing extra.
		if (from == null)
			from = "";

		if (Global.debug)
			Log.d(LOG_TAG, "onCreate list size  :: " + list.size());

		// 탐지된 악성앱이 없는 경우 결과 알림 취소
		if (list.size() < 1) {
			// cancelResultNotification may repost the scanning notification, and sendResultValue
			// only records the code, so the activity still shows an empty list.
			cancelResultNotification();
			sendResultValue(1000);
		} else {
			// The result notification is posted here only for a launch with from "headup" and
			// showNotify set.
			if (from.equalsIgnoreCase("headup")) {
				if (showNotify) {
					runResultLogNotification();
				}
			}
		}

		listView = (ListView) findViewById(android.R.id.list);

		int maliciousAppCnt = list.size();
		// The counter view appears only at 10 or more rows; a missing view makes findViewById
		// return null, and that NullPointerException is swallowed.
		if (maliciousAppCnt >= 10) {
			try {
				TextView tv = (TextView) findViewById(getResourceId("id", "tvMvVirusCnt"));
				String txt = maliciousAppCnt + "개의 악성앱 치료가능";
				tv.setText(txt);
				tv.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}
		}

		// 악성앱이 100개 이상일 경우 100개만 출력함.
		if (maliciousAppCnt >= MAX_SHOW_MALWARE_CNT) {
			// Example: 250 detections are cut down to at most 100 rows, while maliciousAppCnt
			// stays 250 for both count texts.
			list = new ArrayList<Map>();
			if (scanPhishing) {
				list = dbManager.renewalVList(pm, dbManager.getVListWithLimit(MAX_SHOW_MALWARE_CNT));
			} else {
				list = dbManager.renewalVList(pm, dbManager.getMalwareListWithLimit(MAX_SHOW_MALWARE_CNT));
			}
		}

		// cure
		buttonCure = (Button) findViewById(getResourceId("id", "smartmedicButtonCure"));
		// The cure button and menu item 10 both run cureApp.
		buttonCure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cureApp();
			}
		});

		// close
		buttonClose = (Button) findViewById(getResourceId("id", "smartmedicButtonClose"));
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// sendBroadcastRealtime itself also checks useBroadcast and check_code "A3".
				if (Global.useBroadcast)
					sendBroadcastRealtime("1"); // 실시간 악성앱 근절 전송

				// In foreground mode the screen closes at once with 1230 after a stopped scan,
				// otherwise 1100; in background mode the user confirms through showIsCureDialog
				// first.
				if (isFgOrBg) {

					if (isScanStop) {
						sendResultValue(1230);
						finish();
					} else {
						sendResultValue(1100);
						finish();
					}

				} else {
					showIsCureDialog();
				}
			}
		});

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {

				if (list.size() > MAX_SHOW_MALWARE_CNT) {
					// A row whose package can no longer be resolved is removed, and i-- makes the
					// loop re-read the element that shifted into index i.
					if (!loadBaseInfo((Map) list.get(i), false)) {
						list.remove(i);
						i--;
					}
				} else {
					if (!loadBaseInfo((Map) list.get(i), true)) {
						list.remove(i);
						i--;
					}
				}

			}

			if (Global.debug)
				Log.d(LOG_TAG, "ResultLogActivity onCreate list size " + list.size());

			// The adapter is built after pruning, so row positions match list indices, which
			// cureApp uses as request codes.
			ListAdapter adapter = new ListAdapter(this, getResourceId("layout", "mvaccine_scan_log_row"), list);

			try {
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TextView tv = (TextView) findViewById(getResourceId("id", "detect_comment1"));
		if (tv != null) {
			// Uses the full detection count, not the trimmed row count.
			tv.setText(" " + maliciousAppCnt + getString(getResourceId("string", "mv_msg_detect_malware_count")));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@SuppressWarnings("unchecked")
	boolean loadBaseInfo(Map appInfo, boolean isLoadIcon) {

		String packageName = (String) appInfo.get("packageName");
		try {

			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			ApplicationInfo appInfoTmp = packageInfo.applicationInfo;

			FileInputStream fis = new FileInputStream(appInfoTmp.sourceDir);
			long size = fis.getChannel().size();

			appInfo.put("appFilepath", appInfoTmp.sourceDir);
			appInfo.put("appSize", String.valueOf(size));
			appInfo.put("appLabel", appInfoTmp.loadLabel(getPackageManager()).toString());
			if (isLoadIcon) {
				appInfo.put("appIcon", appInfoTmp.loadIcon(getPackageManager()));
			}
			fis.close();
			return true;

		} catch (Exception e) {

			return false;

		}
	}

	// only for notification params
	Map loadBaseInfo_noti(Map appInfo) {

		String packageName = (String) appInfo.get("packageName");

		try {
			appInfo.remove("appIcon");
		} catch (Exception e) {

			e.printStackTrace();

		}
		return appInfo;
	}

	public void showIsCureDialog() {

		// Dialog the user cannot dismiss. Yes closes with 1230 or 1100 and then posts the scanning
		// notification if no rows are left, otherwise the result notification. No closes the
		// dialog and reposts the result notification when from is "headup" with showNotify set, or
		// when check_code is not "A3".
		stdialog = new AlertDialog.Builder(this).setTitle("WellaVik mVaccine")
				.setMessage(getString(getResourceId("string", "mv_msg_surenot_delete"))).setCancelable(false)
				.setPositiveButton(getString(getResourceId("string", "mv_yes")), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						if (isScanStop) {
							sendResultValue(1230);
							finish();
						} else {
							sendResultValue(1100);
							finish();
						}

						// 알림을 사용하는 옵션을 사용할 경우에만 해당 기능을 실행.
						if ((from.equalsIgnoreCase("headup") && showNotify)
								|| (!"A3".equals(check_code) && showNotify)) {
							if (list.size() < 1) {
								runStartNotification();
							} else {
								runResultLogNotification();
							}
						}
					}
				})
				.setNegativeButton(getString(getResourceId("string", "mv_no")), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						stdialog.dismiss();

						if ((from.equalsIgnoreCase("headup") && showNotify)
								|| !"A3".equals(check_code)) {
							runResultLogNotification();
						}
					}
				}).create();

		// Skips showing while the activity is finishing, since it would attach to a window that is
		// being removed.
		if (!isFinishing() && stdialog != null) {
			stdialog.show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onResume() {

		if (Global.debug)
			Log.d(LOG_TAG, "result Activity onResume!!!!!!!!!!!!!!!" + list);

		PackageManager pm = getApplicationContext().getPackageManager();

		// Reloads the list on every resume, for example after returning from the uninstall screen,
		// keeping the 100-row limit when the current list already held that many. Unlike onCreate,
		// rows that fail loadBaseInfo are kept here.
		if (list != null && list.size() >= MAX_SHOW_MALWARE_CNT) {
			if (scanPhishing) {
				list = dbManager.renewalVList(pm, dbManager.getVListWithLimit(MAX_SHOW_MALWARE_CNT));
			} else {
				list = dbManager.renewalVList(pm, dbManager.getMalwareListWithLimit(MAX_SHOW_MALWARE_CNT));
			}
		} else {
			if (scanPhishing) {
				list = dbManager.renewalVList(pm, dbManager.getVList());
			} else {
				list = dbManager.renewalVList(pm, dbManager.getMalwareList());
			}
		}

		if (Global.debug)
			Log.d(LOG_TAG, "onResume list size  :: " + list.size());
		// 탐지된 악성앱이 없는 경우 결과 알림 취소
		if (list.size() < 1) {
			cancelResultNotification();
			sendResultValue(1000);
		}

		if (list != null) {

			for (int i = 0; i < list.size(); i++) {

				if (list.size() > MAX_SHOW_MALWARE_CNT) {
					loadBaseInfo((Map) list.get(i), false);
				} else {
					loadBaseInfo((Map) list.get(i), true);
				}

			}

			ListAdapter adapter = new ListAdapter(this, getResourceId("layout", "mvaccine_scan_log_row"), list);
			listView.setAdapter(adapter);
		}

		// super.onResume runs last, after the list and adapter are rebuilt.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {

		// Dismissing the dialog here avoids leaving its window attached to a destroyed activity.
		if (stdialog != null) {
			stdialog.dismiss();
		}
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
		super.onDestroy();

	}

	/**
	 * Same outcome as the close button, but it dismisses any open dialog first and calls
	 * super.finish directly.
	 */
	public void onBackPressed() {

		if (Global.useBroadcast)
			sendBroadcastRealtime("1"); // 실시간 악성앱 근절 전송

		if (stdialog != null) {
			stdialog.dismiss();
		}

		if (isFgOrBg) {
			if (isScanStop) {
				sendResultValue(1230);
			} else {
				sendResultValue(1100);
			}
			super.finish();
		} else {
			showIsCureDialog();
		}

	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.clear();
		// Item IDs 10 and 11 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.FIRST, 10, 1, getString(getResourceId("string", "mv_delete")));
		menu.add(Menu.FIRST, 11, 1, getString(getResourceId("string", "mv_close")));
		return true;
	}

	/**
	 * Lowest checked row index found by cureApp, or -1 when nothing is checked; onActivityResult
	 * does nothing while it is -1.
	 */
	int lastIdx = -1;

	/**
	 * Checked row indices as strings, highest first, in the order their uninstall dialogs were
	 * started.
	 */
	ArrayList removeList;

	@SuppressWarnings("unchecked")
	void cureApp() {

		if (Global.debug)
			Log.d(LOG_TAG, "onActivityResult_remove cureApp:");

		lastIdx = -1; // last idx

		// Scanning from the end leaves lastIdx at the smallest checked index; for example, checks
		// at rows 1 and 4 give lastIdx 1.
		for (int i = list.size() - 1; i >= 0; i--) {
			Map appInfo = (Map) list.get(i);

			if ("Y".equals(appInfo.get("check"))) {
				lastIdx = i;
			}
		}

		// 하나라도 선택하지 않았을 경우 toast 메세지 출력.
		try {
			if (lastIdx == -1) {
				Toast.makeText(getApplicationContext(),
						getString(getResourceId("string", "mv_no_selected_malware")), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		removeList = new ArrayList();

		// Walks downward again, so for checks at 1 and 4 removeList becomes "4","1" and two
		// uninstall dialogs are started.
		for (int i = list.size() - 1; i >= 0; i--) {
			Map appInfo = (Map) list.get(i);
			if ("Y".equals(appInfo.get("check"))) {

				String packageName = (String) appInfo.get("packageName");

				if (Global.debug)
					Log.d("SmartMedic", "remove package : " + packageName);

				removeList.add(String.valueOf(i));

				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(Uri.parse("package:" + packageName));
				// The request code is the row index, so onActivityResult can compare it with
				// removeList's first entry.
				startActivityForResult(intent, i);
			}

		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Delete returns true; close falls through to return false after finishing or opening the
		// dialog.
		case 10:
			cureApp();
			return true;
		case 11:

			if (isFgOrBg) {
				sendResultValue(1100);
				finish();
			} else {
				showIsCureDialog();
			}

			break;
		}

		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Global.debug)
			Log.d(LOG_TAG, "ResultLogActivityonActivityResult");

		// The uninstall dialogs return through this method once each, but only the result whose
		// request code is removeList's first entry, the highest checked row, starts the recheck,
		// which then walks every queued index. Its dialog was started first, so it returns last.
		if (lastIdx > -1 && String.valueOf(requestCode).equals(removeList.get(0))) {

			if (Global.debug)
				Log.d(LOG_TAG, "onActivityResult_remove lastIdx:" + lastIdx);
			if (Global.debug)
				Log.d(LOG_TAG, "onActivityResult_remove requestCode:" + requestCode);

			PackageManager pm = getPackageManager();

			// Indices are handled highest first, so removing row 4 does not shift row 1. The
			// resultCode is ignored, and removal is judged only by whether the package still
			// resolves.
			for (int i = 0; i < removeList.size(); i++) {

				int idx = Integer.parseInt((String) removeList.get(i));
				if (Global.debug)
					Log.d(LOG_TAG, "idx :" + idx);
				Map appInfo = (Map) list.get(idx);

				String packageName = (String) appInfo.get("packageName");
				if (Global.debug)
					Log.d(LOG_TAG, "packageName :" + packageName);
				try {
					// getPackageInfo throws NameNotFoundException for a removed package; the null
					// check sends that case to the same catch.
					if (pm.getPackageInfo(packageName, 0) == null)
						throw new Exception();
					else {
						if (Global.useBroadcast)
							sendBroadcastRealtime("1"); // 실시간 악성앱 근절 전송
					}
				} catch (Exception e) {
					String key = (String) appInfo.get("_id");

					// Deletes the stored record by its _id before dropping the row from the
					// displayed list.
					dbManager.deleteVList(key);
					list.remove(idx);

					// In background mode the icons are stripped and then reloaded, or skipped
					// above 100 rows.
					if (!isFgOrBg) {

						for (int i1 = 0; i1 < list.size(); i1++) {
							loadBaseInfo_noti((Map) list.get(i1));
						}

						for (int i1 = 0; i1 < list.size(); i1++) {

							if (list.size() > MAX_SHOW_MALWARE_CNT) {
								loadBaseInfo((Map) list.get(i1), false);
							} else {
								loadBaseInfo((Map) list.get(i1), true);
							}

						}
					}

					if (Global.useBroadcast)
						sendBroadcastRealtime("0"); // 실시간 악성앱 근절 전송

					// 현재 탐지된 악성앱이 없을 경우 종료.
					if (list.size() < 1) {
						// Once the last row is removed, the screen closes with 1010 and the result
						// notification is cleared.
						sendResultValue(1010);
						finish();
						cancelResultNotification();
					} else if (!isFgOrBg && showNotify) {
						runResultLogNotification();
					}

					// Rebuilt after each removal so the list view matches the shortened list.
					ListAdapter adapter = new ListAdapter(this, getResourceId("layout", "mvaccine_scan_log_row"), list);
					listView.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Passes no items to super; getCount and getItem read src directly, which is the activity's
	 * list, so check toggles write into the same maps cureApp reads.
	 */
	class ListAdapter extends ArrayAdapter {
		List src;
		int layout;
		Context context;

		LayoutInflater inflater;

		public ListAdapter(Context context, int layout, List src) {
			super(context, layout);

			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.src = src;
			this.layout = layout;
		}

		public int getCount() {
			return src.size();
		}

		public Map getItem(int position) {
			Map result = (Map) src.get(position);
			return result;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates only when there is no recycled view to reuse.
			if (convertView == null) {
				v = inflater.inflate(layout, parent, false);
			}

			Map appInfo = getItem(position);

			try {

				ImageView iv = (ImageView) v.findViewById(getResourceId("id", "smartmedicImageIcon"));
				String packageName = (String) appInfo.get("packageName");
				String malwareType = (String) appInfo.get("malware_type");
				// Codes "0" and "1" are given labels, and any other value is shown unchanged; a
				// null type throws, and the catch below skips the remaining text for that row.
				if (malwareType.equals("0")) {
					malwareType = "Malware";
				} else if (malwareType.equals("1")) {
					malwareType = "VoicePhishing";
				}

				// The icon is fetched from PackageManager on every bind instead of from the row's
				// appIcon entry.
				Drawable appIcon = getApplicationContext().getPackageManager()
						.getPackageInfo(packageName, 0).applicationInfo.loadIcon(getApplicationContext().getPackageManager());

				iv.setImageDrawable(appIcon);
				TextView tv = (TextView) v.findViewById(getResourceId("id", "smartmedicTextAppName"));
				// Rows are numbered from 1.
				tv.setText(position + 1 + ". " + (String) appInfo.get("appLabel"));

				String scanType = (String) appInfo.get("scanType");

				if (Global.debug)
					Log.d(LOG_TAG, "scanType -> " + scanType);

				ImageView scanTypeIcon = (ImageView) v.findViewById(getResourceId("id", "smartmedicImageScanType"));

				// Rows with scan type "PA" show the converted virus name when one is stored; every
				// other type shows the high-risk text.
				if ("PA".equals(scanType)) {
					scanTypeIcon.setBackgroundResource(getResourceId("drawable", "scan_type_package"));

					tv = (TextView) v.findViewById(getResourceId("id", "smartmedicTextAppSize"));

					String virusNameTmp = (String) appInfo.get("virusName");

					if (!virusNameTmp.equals("")) {
						if (Global.debug) {
							Log.d(LOG_TAG, "virusNameTmp :" + virusNameTmp);
						}
						String virusName = CommonUtil.convertVirusName(virusNameTmp);
						tv.setText(getString(getResourceId("string", "mv_malware_name")) + virusName);
					}
				} else {
					scanTypeIcon.setBackgroundResource(getResourceId("drawable", "scan_type_heuristic"));
					tv = (TextView) v.findViewById(getResourceId("id", "smartmedicTextAppSize"));
					tv.setText(getString(getResourceId("string", "mv_risk_high")));

				}

				TextView pkgName = (TextView) v.findViewById(getResourceId("id", "smartmedicTextPkgname"));
				// Non-breaking spaces stop the text from wrapping at a space inside the package
				// name.
				packageName = packageName.replace(" ", "\u00A0");
				int idRes = getResourceId("string", "mv_package_name");
				// getIdentifier returns 0 for a missing resource, so the Korean literal is used
				// instead.
				if (idRes != 0) {
					pkgName.setText(getString(idRes) + packageName);
				} else {
					pkgName.setText("패키지명 : " + packageName);
				}

				TextView malType = (TextView) v.findViewById(getResourceId("id", "smartmedicTextMalType"));
				if (malType != null) {
					malwareType = malwareType.replace(" ", "\u00A0");
					idRes = getResourceId("string", "mv_malware_type");
					if (idRes != 0) {
						malType.setText(getString(idRes) + malwareType);
					} else {
						malType.setText("악성코드 타입 : " + malwareType);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// listener
			View btnView = v.findViewById(getResourceId("id", "smartmedicButtonCheck"));
			// Either an ImageButton or a CheckBox may serve as the row's check control. The
			// position tag lets the listener find the row even when the view is recycled.
			if (btnView instanceof ImageButton) {
				btnView.setTag(new Integer(position));
				btnView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Map appInfo = getItem((Integer) v.getTag());
						// Toggles between "Y" and "N" and mirrors the new value in the button's
						// selected state.
						appInfo.put("check", ((String) appInfo.get("check")).equals("Y") ? "N" : "Y");

						((ImageButton) v).setSelected(((String) appInfo.get("check")).equals("Y"));
					}
				});

				// A row that has never been bound defaults to "N", so the equals calls above do
				// not meet a null value.
				if (appInfo.get("check") == null)
					appInfo.put("check", "N");

				((ImageButton) btnView).setSelected(((String) appInfo.get("check")).equals("Y"));
			} else if (btnView instanceof CheckBox) {
				btnView.setTag(new Integer(position));
				((CheckBox) btnView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Map appInfo = getItem((Integer) buttonView.getTag());
						// Only writes the row's value; the checked state shown is not reset from
						// the map on rebind.
						appInfo.put("check", isChecked ? "Y" : "N");
					}
				});
			}
			return v;
		}

	}

	private void sendBroadcastRealtime(String cnt) {

		// Sends only when check_code is "A3" and broadcasting is enabled; callers pass "1" or "0"
		// as the virus_cnt extra.
		if (!"A3".equals(check_code) || !Global.useBroadcast)
			return;

		Intent intent = new Intent();
		intent.setAction(REALTIME_VIRUS_DETECTED);

		intent.putExtra("virus_cnt", cnt);

		sendBroadcast(intent);
	}

	private Button buttonCure;
	private Button buttonClose;

	private void cancelResultNotification() {

		// Afterwards, in background mode with showNotify set, the scanning notification is
		// reposted when check_code is not "A3" or the launch came from "headup".
		NotificationUtil.cancelNotification(getApplicationContext(), 123456);

		// 백그라운드 실행이고 알림 옵션을 사용할 경우 검사 알림 다시 실행.
		if ((!"A3".equals(check_code) || from.equalsIgnoreCase("headup")) && !isFgOrBg) {
			if (showNotify) {
				runStartNotification();
			}
		}

	}

	public static Drawable loadImage(Class baseClass, String resName) {
		// Reads an image from the class's resource path and decodes it into a BitmapDrawable, then
		// closes the stream.
		String resPath = "/com/TouchEn/mVaccine/b2b2c/image/" + resName;

		InputStream is = baseClass.getResourceAsStream(resPath);
		BitmapDrawable drawable = new BitmapDrawable(is);

		if (is != null) {
			try {
				is.close();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return drawable;
	}

	public int getResourceId(String drawableUnit, String resourceName) {
		Resources resource = getResources();
		String packageName = getPackageName();
		// Looks up the resource by name and type in the app's own package and returns 0 when none
		// exists.
		return resource.getIdentifier(resourceName, drawableUnit, packageName);
	}

	/**
	 * 악성앱 탐지 결과 알림을 표시합니다.
	 */
	public void runResultLogNotification() {
		String tickerText = getString(getResourceId("string", "mv_scan_detect_malware"));
		String contentTitle = getString(getResourceId("string", "mv_app_name"));
		String contentText = getString(getResourceId("string", "mv_scan_detect_malware"));

		// Reopens this activity in background mode with only three extras; FLAG_UPDATE_CURRENT
		// replaces those extras on any existing PendingIntent with request code 0.
		Intent intent = new Intent(this, ResultLogActivity.class);

		if (list != null) {

			for (int i = 0; i < list.size(); i++) {
				loadBaseInfo_noti((Map) list.get(i));
			}

		}

		intent.putExtra("check_code", check_code);
		intent.putExtra("isFgOrBg", false);
		intent.putExtra("scan_phishing", scanPhishing);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = NotificationUtil.createNotification(getApplicationContext(), pending,
				contentTitle, tickerText, contentText, getResourceId("drawable", "mvaccine_noti_decover_mt"),
				notifyClearable, showBadge);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// notification cancel
		mNotificationManager.cancel(MESSAGE_ID);

		mNotificationManager.notify(MESSAGE_ID1, notification);

		// check notification Permission
		if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
			VLog.d(LOG_TAG, "Requires Allow Notifications permission!!");
			sendResultValue(1300);
		}

	}

	/**
	 * 검사 중 알림을 표시하고 악성로그 알림을 제거합니다.
	 */
	public void runStartNotification() {
		String tickerText = getString(getResourceId("string", "mv_mVaccineScanning"));
		String contentTitle = getString(getResourceId("string", "mv_app_name"));
		String contentText = getString(getResourceId("string", "mv_mVaccineScanning"));

		// Relaunches BackgroundScanActivity with the current scan options and fromNotify set when
		// the notification is tapped.
		Intent intent = new Intent(this, BackgroundScanActivity.class);
		intent.putExtra("check_code", check_code);
		intent.putExtra("isFgOrBg", false);
		intent.putExtra("show_update", showUpdate);
		intent.putExtra("update_pattern", updatePattern);
		intent.putExtra("update_engine", updateEngine);
		intent.putExtra("scan_rooting", scanRooting);
		intent.putExtra("scan_phishing", scanPhishing);
		intent.putExtra("target_type", isChecktargetType);
		intent.putExtra("scan_package", scanPackage);
		intent.putExtra("scan_heuristic", scanHeuristic);
		intent.putExtra("show_license", showLicense);
		intent.putExtra("show_badge", showBadge);
		intent.putExtra("show_rooting", showRooting);
		intent.putExtra("rootingyesorno", rootingYesOrNo);
		intent.putExtra("rootingyes", rootingYes);
		intent.putExtra("fromNotify", true);
		intent.putExtra("show_about", showAbout);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = NotificationUtil.createNotification(getApplicationContext(), pending,
				contentTitle, tickerText, contentText, getResourceId("drawable", "mvaccine_noti_loading_mt"),
				notifyClearable, showBadge);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(MESSAGE_ID, notification);

		// notification cancel
		mNotificationManager.cancel(MESSAGE_ID1);

		// check notification Permission
		if (!CommonUtil.checkNotiPermission(getApplicationContext())) {
			VLog.d(LOG_TAG, "Requires Allow Notifications permission!!");
			sendResultValue(1300);
		}

		/*
		 * 알림 자동제거 설정값이 true 인 경우 알림 제거합니다.
		 */
		if (notifyAutoClear) {
			// With auto-clear enabled, both notifications are cancelled right after posting.
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			if (mNotificationManager != null) {
				// notification cancel
				mNotificationManager.cancel(MESSAGE_ID);
				mNotificationManager.cancel(MESSAGE_ID1);
			}
		}

	}

	/**
	 * 검사 결과를 전달하는 액션입니다.
	 */
	private void sendResultValue(int resultValue) {
		// Each call overwrites the activity result, so the last call before finishing wins; for
		// example, onCreate's 1000 is replaced by 1100 when the user then closes the screen.
		DetectedUtil.sendFirebaseBroadcast(getApplicationContext(), resultValue);
		setResult(resultValue);
	}
}
