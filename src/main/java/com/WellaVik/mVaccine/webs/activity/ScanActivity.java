/*
 * Runs a device check from one screen. onCreate reads launch options, either from the launch URI's
 * query string or from intent extras, and copies callback, site and debug settings into static
 * fields of CommonUtil, AppConfig and Constants. It then either reports one result already given
 * in the intent or starts ScanStartThread. runScan does the optional rooting check and blocks on
 * the static scanReady flag until a rooting answer arrives through setRootingResult. It then walks
 * the installed apps, looks up each hashed package name with CommonUtil.findMalware, reports hits
 * to scanCallback and posts progress as empty messages to the main-thread handler built in the
 * constructor.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.app.data.MvcOption;
import com.WellaVik.mVaccine.webs.util.AppConfig;
import com.WellaVik.mVaccine.webs.util.CommonUtil;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.LogUtils;
import com.WellaVik.mVaccine.webs.util.ProgressWheel;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.solrelia.smartmedic.ScanCallback;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.Updater;
import com.solrelia.smartmedic.core.DefaultUpdater;
import com.solrelia.smartmedic.core.ScanEngine;
import com.solrelia.smartmedic.core.Constants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanActivity extends Activity {

	int scanMode;
	int totalCount;
	/**
	 * Raised once per app in runScan's loop and used by updateProgress as the numerator of the
	 * percentage.
	 */
	int checkCount;
	int pendingCount;

	ScanCallback scanCallback;
	Updater updater;
	// Dual-engine date shown with the pattern version; read once from the updater.
	String engineDate = "";
	ProgressWheel progressWheel;
	Button stopButton;

	TextView checkPathView;
	TextView checkCountView;
	TextView virusCountView;
	TextView patternVersionView;

	AlertDialog stopDialog;
	ProgressDialog progressDialog;

	private Uri launchUri;
	private ScanEngine scanEngine;

	boolean scanPackage;
	boolean showLicense;

	private boolean showUpdate;
	private boolean updatePattern;
	private boolean updateEngine;
	private boolean scanRooting;
	private boolean scanHeuristic;

	boolean showRooting;

	private boolean isChecktargetType;

	private boolean useBlackAppCheck;


	// rootingcheck ordration
	private boolean rootingExitApp = false;
	private boolean rootingYesOrNo = false;
	private boolean rootingYes = false;

	/**
	 * Read only on the launch-URI path; the intent-extras path leaves the empty string and type 1.
	 */
	String dualEngineUpdateUrl = "";
	int dualEngineUpdateUrlType = 1;


	String currentPackageName;

	/**
	 * Passed to the result log screen. It falls back to "A1" when the intent has no value or an
	 * empty one.
	 */
	String checkCode;

	private long startTime;

	boolean stopAllowed;
	boolean stopRequested;
	/**
	 * Static, so it is shared by every instance and the static setRootingResult can reach it;
	 * constructing a new ScanActivity resets it to false. runScan checks it to break out of both
	 * the stop-wait loop and the app loop.
	 */
	static boolean scanAborted;
	boolean stopDialogShown;
	private boolean connectMobile;
	boolean foregroundOrBackground;

	String rootingPackageName;

	String scanMessage;

	private String targetPackageName;
	private String virusName;

	private boolean bannerShown;
	private boolean startBannerShown;
	private boolean mobilewarningshown;
	boolean hideStopButton;

	/**
	 * Built in onCreate only when a virus name arrives in the intent. Handed whole to the result
	 * log screen as an extra.
	 */
	ArrayList<Map<String, String>> resultList;
	Map resultMap;


	Handler handler;
	// the screen's handler, for ScanService's full scan
	public static Handler mFullHandler;


	/**
	 * Gate that runScan polls once a second before scanning. It is set by runScan itself when no
	 * rooting prompt is needed, or by setRootingResult once the user answers.
	 */
	static boolean scanReady;

	private String checktargetType;

	static String logTag = "ScanActivity";



	public ScanActivity() {
		bannerShown = false;
		startBannerShown = false;
		mobilewarningshown = false;
		stopAllowed = false;
		stopRequested = false;
		scanAborted = false;
		scanReady = false;
		scanMessage = "";
		rootingPackageName = "";
		hideStopButton = false;
		stopDialogShown = false;
		// Bound to the main looper, so messages sent from the scan thread are handled on the UI
		// thread. Publishing it through the static mFullHandler means each new instance replaces
		// the previous screen's handler.
		handler = new ScanResultHandler(this, Looper.getMainLooper());
		mFullHandler = handler;
		rootingPackageName = "";

	}

	public static Drawable loadDrawable(Class c, String s)    {
        // The name is resolved against a fixed directory on the class loader's path, not against
        // Android resources.
        InputStream stream=c.getResourceAsStream("/com/WellaVik/mVaccine/webs/image/" + s);
        Drawable drawable=new BitmapDrawable(stream);
        // The stream is closed once the drawable is built; a failure while closing is only printed
        // and the drawable is still returned.
        try {
            if (stream != null)
                stream.close();
        }catch (IOException e){
            e.printStackTrace();
        }

        return drawable;
    }

	void openResultLog(boolean isScanStop) {

		// Request code 777 is the one onActivityResult waits for to set the final result code and
		// finish this screen.
		Intent resultLogIntent = new Intent(ScanActivity.this,
				ResultLogActivity.class);
		// The list goes in as a serializable ArrayList of maps; it is null unless onCreate built
		// it from a given virus name.
		resultLogIntent.putExtra("list", resultList);
		resultLogIntent.putExtra("isScanStop", isScanStop);
		resultLogIntent.putExtra("check_code", checkCode);
		resultLogIntent.putExtra("isFgOrBg", true);
		startActivityForResult(
				resultLogIntent, 777);

	}

 	public int getIntParam(Uri uri, String name, int default_val) {
		int value = default_val;
		// A missing parameter keeps default_val. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException, which this method does not catch.
		String value_s = launchUri.getQueryParameter(name);
		if (value_s != null) {
			value = Integer.valueOf(value_s);
		}
		return value;
	}


	/**
	 * Looks resources up by name at run time; getIdentifier returns 0 when no match exists, and
	 * findViewById(0) then gives null.
	 */
	public int getResourceId(String defType, String name) {
		return getResources().getIdentifier(name, defType, this.getPackageName());
	}
	public long getLongParam(Uri uri, String name, long default_val) {
		long value = default_val;
		String value_s = launchUri.getQueryParameter(name);
		if (value_s != null) {
			// As in getIntParam, a missing value keeps the default and a non-numeric one throws
			// NumberFormatException.
			value = Long.valueOf(value_s);
		}
		return value;
	}

	/**
	 * Fills in the map it is given and returns that same map, adding appFilepath, appSize (the
	 * APK's byte length as a decimal string) and appLabel. Any failure is printed and swallowed,
	 * so keys added before the failure stay. For example, an unknown package name fails at
	 * getPackageInfo and adds none of the three.
	 */
	Map fillAppInfo(Map info) {
		String packageName = (String) info.get("packageName");
		FileInputStream fis = null;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			info.put("appFilepath", appInfo.sourceDir);

			fis = new FileInputStream(appInfo.sourceDir);
			info.put("appSize", String.valueOf(fis.getChannel().size()));

			info.put("appLabel", appInfo.loadLabel(getPackageManager()).toString());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the APK stream on every path, including after a failure in loadLabel.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return info;
	}

	/**
	 * Blocks the calling thread, both while waiting for a rooting answer and while the stop dialog
	 * is open. On the return paths for a black app or exit-app mode it reports through
	 * CommonUtil.sendCallback and never scans.
	 */
	void runScan() {
		scanEngine = new ScanEngine(this);

		setScanCallback(new ScanProgressListener(this));

		if (scanRooting) {
			if (rootingExitApp || rootingYesOrNo || rootingYes) {
				if (showRooting) { // Show rooting dialog
					handler.sendEmptyMessage(Constants2.RTIN_CECK_START);
				}

				// Passed as an out-parameter; for code "4" the first element holds the package
				// name found by the check.
				String[] strings = new String[2];
				String scanRootingCode = scanEngine.checkRooting(useBlackAppCheck, strings);

				// Code "2" counts as clean unless AppConfig allows it.
				if(!AppConfig.allowRootingCode2 && "2".equals(scanRootingCode)){
					scanRootingCode = "0";
				}
				if ("4".equals(scanRootingCode)) {
					rootingPackageName = strings[0];
					LogUtils.log(logTag, "rootingAppPackageName : " + strings[0]);
					// A reported package counts only if it is still installed. For example,
					// checkRooting returns "4" with strings[0] naming a package that
					// findInstalledPackage returns null for: the code becomes "0", scanReady is
					// set and the scan goes ahead.
					if (rootingPackageName != null && !"".equals(rootingPackageName)) {
								// Check installed app
								rootingPackageName = CommonUtil
										.findInstalledPackage(ScanActivity.this,
												rootingPackageName);
								if (rootingPackageName == null)
									scanRootingCode = "0";
					} else {
								rootingPackageName = "";
					}


				}
				// The code is parsed as an integer, so any non-numeric code throws here.
				if (Integer.parseInt(scanRootingCode) > 0) {
					CommonUtil.rootingCode = scanRootingCode;

					if (Integer.parseInt(scanRootingCode) == 4) { // black app
																	// found
						handler.sendEmptyMessage(Constants2.RTIN_APP);
						CommonUtil.sendCallback();
						return;
					} else if (rootingExitApp) {
						handler.sendEmptyMessage(Constants2.RTIN_EXIT_APP);
						CommonUtil.sendCallback();
						return;
					} else if (rootingYesOrNo) {
						handler.sendEmptyMessage(Constants2.RTIN_YES_OR_NO);
					} else if (rootingYes) {
						handler.sendEmptyMessage(Constants2.RTIN_YES);

					}
				} else {

					scanReady = true;

				}
			} else {
				scanReady = true;
			}
		} else {
			scanReady = true;
		}

		// Polls once a second; nothing else in this method can end the wait.
		while (!scanReady) {

			try {

				Thread.sleep(1000);

			} catch (Exception e) {
			}

		}

		startTime = System.currentTimeMillis();



		if (AppConfig.debug) Log.d("devuser", "startTime:" + startTime);


				PackageManager pm = getApplicationContext().getPackageManager();
				// The count passed to onScanStart comes from this wider query, which includes
				// uninstalled packages. The loop below walks the narrower list from
				// getInstalledApplications(0).
				List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				int appCount = appList.size();

				scanCallback.onScanStart("PA", appCount);

				appList = pm.getInstalledApplications(0);

				for (ApplicationInfo app : appList) {
					currentPackageName = app.packageName;
					String packageHash = null;

					try {
						// If SHA hashing is unavailable, the hash stays null and is still passed
						// to findMalware.
						packageHash = CommonUtil.hashPackageName(app.packageName);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

					Map result = CommonUtil.findMalware(getApplicationContext(), packageHash);

					checkCount++;

					if(result != null) {
						scanCallback.onAppScanned(app.packageName, (String)result.get("malwareName"));
					}

					// Sent for every app, hit or not, so the handler can refresh the progress
					// display each step.
					handler.sendEmptyMessage(Constants2.FULL_PROGRESS);

					// Pauses after the current app while the stop dialog is up. The loop resumes
					// once either flag is cleared, or stops on scanAborted.
					while(stopRequested && stopDialogShown) {
						try {
							Thread.sleep(1000);

							if(scanAborted)
								break;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if(scanAborted)
						break;
				}

				scanCallback.onScanFinished("");

				// Both static codes are strings parsed as integers; a callback is sent when either
				// the rooting code or the result code is nonzero.
				if(Integer.parseInt(CommonUtil.rootingCode) !=0||	Integer.parseInt(CommonUtil.resultCode) != 0){
					CommonUtil.sendCallback();
				}
	}

	public void setScanCallback(ScanCallback callback) {
		scanCallback = callback;
	}

	// The answer to a rooting message (BackgroundScan dialogs): 1 = keep scanning, 2 = stop.
	static void setRootingResult(int rootFlag) {
		// Any value other than 2 lets the scan go on. Setting scanReady releases runScan's wait
		// loop; with 2 the app loop then breaks at its first abort check.
		scanAborted = rootFlag == 2;
		scanReady = true;
	}

	// Shows a rooting or remote-control result in the BackgroundScan dialog of that code.
	void showDetectionResult(int code, String message, String detected) {
		// The detected text, message and code travel to BackgroundScan as extras under keys
		// decoded at run time.
		Intent intent = new Intent(this, BackgroundScan.class);
		intent.putExtra(RSKSWUtils.xorDecode(""), detected);
		intent.putExtra(MvcOption.unscramble(""), message);
		intent.putExtra(RSKSWUtils.xorDecode(""), code);
		startActivity(intent);
	}

	public boolean getBooleanParam(Uri uri, String name, boolean default_val) {
		boolean value = default_val;
		String value_s = launchUri.getQueryParameter(name);
		if (value_s != null) {
			// Boolean.valueOf never throws: only "true", in any letter case, gives true, and every
			// other string gives false.
			value = Boolean.valueOf(value_s);
		}
		return value;
	}

	public void showStopDialog() {
		// Both flags are set before the dialog is built, so the scan thread pauses after its
		// current app as soon as this runs.
		stopRequested = true;
		stopDialogShown = true;

		if(AppConfig.debug)Log.d(logTag, "showScanStopDialog");
		stopDialog = new AlertDialog.Builder(this).setTitle("검사중지").setMessage("검사하기를 중지하시겠습니까?").setCancelable(false).setPositiveButton("예", new StopDialogYesListener(this)).setNegativeButton("아니오", new ResumeScanDialogListener(this)).create();

		// The dialog is shown only while the activity is not finishing.
		if(!isFinishing() && stopDialog != null) {
			stopDialog.show();
		}
	}

	public void updateProgress() {

		// Convert currentCount to currentPercent
		progressWheel = (ProgressWheel) findViewById(getResourceId("id", "progress"));


		// The wheel runs in degrees: checkCount 30 of totalCount 120 gives 360 × 0.25 = 90.0 and a
		// label of 25%.
		float barWidth = 360.0f * ((float) checkCount / totalCount);
		int currentPercent = (int) ((checkCount / (float) totalCount) * 100);
		Log.d(logTag, (currentPercent + " %%%%%"));
		Log.d(logTag, (float) checkCount + "   :checkCount");
		Log.d(logTag, (float) totalCount + "   :totalCount");

		progressWheel.setProgress(barWidth);

		progressWheel.setText(currentPercent + "%");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		if(AppConfig.debug)Log.d(logTag, "scanActivityresultCode :" + resultCode);
		if(AppConfig.debug)Log.d(logTag, "scanActivityrequestCode :" + requestCode);

		switch (requestCode) {
		case 777:
			// Any result other than 1100 from the result log counts as "0". The same result code
			// is passed on to this screen's caller before it finishes.
			if (resultCode == 1100) {
				CommonUtil.resultCode = "1";
			} else {
				CommonUtil.resultCode = "0";
			}
			setResult(resultCode);

			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if(AppConfig.debug)Log.d(logTag, "Scan Activity onBackPressed");

		// Back opens the stop dialog only while stopping is allowed and no stop is already
		// pending; otherwise the default back handling runs.
		if(stopAllowed && stopRequested == false) {
			showStopDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// setContentView replaces the whole view tree, so every view field below must be
			// looked up again, or it would still point at the discarded views.
			setContentView(getResourceId("layout", "mvaccine_layout"));
		} else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(getResourceId("layout", "mvaccine_layout_land"));
		}

		Log.d(logTag, (new StringBuilder("onConfigurationChanged   : ")).append(hideStopButton).toString());

		checkPathView = (TextView) findViewById(getResourceId("id", "smartmedicTextCheckPath"));
		checkCountView = (TextView) findViewById(getResourceId("id", "smartmedicTextCheckCount"));
		virusCountView = (TextView) findViewById(getResourceId("id", "smartmedicTextVirusCount"));
		patternVersionView = (TextView) findViewById(getResourceId("id", "textPatternVersion"));

		stopButton = (Button)findViewById(getResourceId("id", "smartmedicScanStopButton"));

		// The rebuilt stop button starts disabled and uses ScanClickListener, whereas onCreate
		// wires ScanStartClickListener.
		stopButton.setEnabled(false);
		stopButton.setFocusable(false);
		stopButton.setClickable(false);
		stopButton.setSoundEffectsEnabled(false);
		stopButton.setOnClickListener(new ScanClickListener(this));

		if(hideStopButton == true) {
			stopButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getResourceId("layout", "mvaccine_layout"));

		launchUri = getIntent().getData();
		if(AppConfig.debug)Log.d(logTag, android.os.Process.getThreadPriority(android.os.Process.myTid()) + " Uri : " + launchUri);


		// Check version
		if(launchUri != null)
		{
			Context mContext = getApplicationContext();

			// String.valueOf turns a missing parameter into the text "null", which is why the test
			// below compares against that word.
			String strServerVer = String.valueOf(launchUri.getQueryParameter("version"));
			String strLocalVer = CommonUtil.getAppVersion(mContext);
			if(AppConfig.debug)Log.d(logTag, "strLocalVer : " + strLocalVer);
			if(AppConfig.debug)Log.d(logTag, "strServerVer : " + strServerVer);

			if(strServerVer != null && !strServerVer.equalsIgnoreCase("null"))
			{
				// When the server's version is newer, the store page opens and this screen
				// finishes before any options are read or a scan starts.
				if(CommonUtil.isNewerVersion(strServerVer, strLocalVer))
				{

					CommonUtil.prepareUpdate(getBaseContext());
					Uri uri = Uri.parse("market://details?id=com.WellaVik.mVaccine.webs");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					finish();
					return;
				}
			}
		}

		if(launchUri != null) {
			// Update Site id
			Constants.site_id = launchUri.getQueryParameter("siteid");
			Constants.license_key = launchUri.getQueryParameter("licensekey");


		}


		CommonUtil.scanActivityStarted = true;


		if(AppConfig.debug) Log.d(logTag, "SmartMedic.init ---start");

		// An init failure is only printed; setup carries on with the updater and views.
		try {
			SmartMedic.init(this);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if(AppConfig.debug)Log.d(logTag, "SmartMedic.init  --- end");


		updater = new DefaultUpdater(this);

		if(AppConfig.debug)Log.d(logTag, "updater  --- end");



		stopButton = (Button)findViewById(getResourceId("id", "smartmedicScanStopButton"));

		stopButton.setEnabled(false);
		stopButton.setFocusable(false);
		stopButton.setClickable(false);
		stopButton.setSoundEffectsEnabled(false);
		stopButton.setOnClickListener(new ScanStartClickListener(this));


		checkPathView = (TextView) findViewById(getResourceId("id", "smartmedicTextCheckPath"));
		checkCountView = (TextView) findViewById(getResourceId("id", "smartmedicTextCheckCount"));
		virusCountView = (TextView) findViewById(getResourceId("id", "smartmedicTextVirusCount"));
		patternVersionView = (TextView) findViewById(getResourceId("id", "textPatternVersion"));

		Intent intent = getIntent();
		connectMobile = intent.getBooleanExtra("connect_mobile", false);



		// On the URI path a missing flag reads as false, while the intent path below has its own
		// defaults. For example, with no rootingyesorno value the URI path gives false and the
		// intent path gives true.
		if(launchUri != null) {
			showUpdate = Boolean.valueOf(launchUri.getQueryParameter("show_update"));
			updatePattern = Boolean.valueOf(launchUri.getQueryParameter("update_pattern"));
			updateEngine = Boolean.valueOf(launchUri.getQueryParameter("update_engine"));
			scanRooting = Boolean.valueOf(launchUri.getQueryParameter("scan_rooting"));
			scanPackage = Boolean.valueOf(launchUri.getQueryParameter("scan_package"));
			scanHeuristic = Boolean.valueOf(launchUri.getQueryParameter("scan_heuristic"));
			isChecktargetType = Boolean.valueOf(launchUri.getQueryParameter("target_type"));
			showLicense = Boolean.valueOf(launchUri.getQueryParameter("show_license"));
			showRooting = Boolean.valueOf(launchUri.getQueryParameter("show_rooting"));
			foregroundOrBackground = Boolean.valueOf(launchUri.getQueryParameter("isFgOrBg"));
			useBlackAppCheck = Boolean.valueOf(launchUri.getQueryParameter("useBlackAppCheck"));
			// Read rootingCheck ordration
			rootingExitApp = Boolean.valueOf(launchUri.getQueryParameter("rootingexitapp")); // Exit
																								// App.
			rootingYesOrNo = Boolean.valueOf(launchUri.getQueryParameter("rootingyesorno")); // Rooting
																								// Check
																								// Dialog
																								// YES
																								// OR
																								// NO
			rootingYes = Boolean.valueOf(launchUri.getQueryParameter("rootingyes")); // Rooting
																						// Check
																						// Doing

			hideStopButton = Boolean.valueOf(launchUri.getQueryParameter("hide_stop_button"));
			dualEngineUpdateUrl = launchUri.getQueryParameter("dualEngineUpdateUrl");
			dualEngineUpdateUrlType = getIntParam(launchUri, "dualEngineUpdateUrlType", 1);

			CommonUtil.callbackUrl = launchUri.getQueryParameter("callback_url");
			 CommonUtil.callbackToken = launchUri.getQueryParameter("callback_token");
			 CommonUtil.callbackToken = launchUri.getQueryParameter("callback_token");
			 CommonUtil.callbackCycle = getLongParam(launchUri, "callback_cycle", 0L) ;

			// The debug setting from the launch options governs every later AppConfig.debug log
			// line, including those in this method.
			AppConfig.debug = getBooleanParam(launchUri, "debug", false);
			Constants.debug = AppConfig.debug;
			Constants.debug = AppConfig.debug;

			LogUtils.log(null, "dual engine url type " + dualEngineUpdateUrlType);
			CommonUtil.sendCallback();
		}
		else {
			showUpdate = intent.getBooleanExtra("show_update", true);
			updatePattern = intent.getBooleanExtra("update_pattern", true);
			updateEngine = intent.getBooleanExtra("update_engine", true);
			scanRooting = intent.getBooleanExtra("scan_rooting", false);
			scanPackage = intent.getBooleanExtra("scan_package", true);
			scanHeuristic = intent.getBooleanExtra("scan_heuristic", false);
			isChecktargetType = intent.getBooleanExtra("target_type", true);
			showLicense = intent.getBooleanExtra("show_license", true);
			showRooting = intent.getBooleanExtra("show_rooting", false);
			foregroundOrBackground = intent.getBooleanExtra("isFgOrBg", true);
			useBlackAppCheck = intent.getBooleanExtra("useBlackAppCheck", true);
			rootingExitApp = intent.getBooleanExtra("rootingexitapp", false);
			rootingYesOrNo = intent.getBooleanExtra("rootingyesorno", true);
			rootingYes = intent.getBooleanExtra("rootingyes", false);

			CommonUtil.callbackUrl = intent.getStringExtra("callback_url");
			CommonUtil.callbackToken = intent.getStringExtra("callback_token");
			CommonUtil.callbackCycle = intent.getLongExtra("callback_cycle", 0);

			AppConfig.debug = intent.getBooleanExtra("debug", false);
			Constants.debug = AppConfig.debug;
			Constants.debug = AppConfig.debug;
			CommonUtil.sendCallback();
		}

		// Only the URI path sets hideStopButton; with intent extras it stays false.
		if(hideStopButton == true) {
			stopButton.setVisibility(View.GONE);
		}
		checkCode = intent.getStringExtra("check_code");

		if(AppConfig.debug) Log.d(logTag, "showUpdate : " + String.valueOf(showUpdate));
		if(AppConfig.debug) Log.d(logTag, "updatePattern : " + String.valueOf(updatePattern));
		if(AppConfig.debug) Log.d(logTag, "updateEngine : " + String.valueOf(updateEngine));
		if(AppConfig.debug) Log.d(logTag, "scanRooting : " + String.valueOf(scanRooting));
		if(AppConfig.debug) Log.d(logTag, "scanPackage : " + String.valueOf(scanPackage));
		if(AppConfig.debug) Log.d(logTag, "scanHeuristic : " + String.valueOf(scanHeuristic));
		if(AppConfig.debug) Log.d(logTag, "isChecktargetType : " + String.valueOf(isChecktargetType));
		if(AppConfig.debug) Log.d(logTag, "showLicense : " + String.valueOf(showLicense));
		if(AppConfig.debug) Log.d(logTag, "showRooting : " + String.valueOf(showRooting));
		if(AppConfig.debug) Log.d(logTag, "isFgOrBg : " + String.valueOf(foregroundOrBackground));
		if(AppConfig.debug) Log.d(logTag, "useBlackAppCheck : " + String.valueOf(useBlackAppCheck));
		if(AppConfig.debug) Log.d(logTag, "rootingExitApp : " + String.valueOf(rootingExitApp));
		if(AppConfig.debug) Log.d(logTag, "rootingYesOrNo : " + String.valueOf(rootingYesOrNo));
		if(AppConfig.debug) Log.d(logTag, "rootingYes : " + String.valueOf(rootingYes));

		if (checkCode == null || checkCode.equals("")) {
			checkCode = "A1";
		}

		// Rooting checks need a mode, so yes/no is chosen when none of the three is set; runScan's
		// inner else branch is then unreachable from this path.
		if (scanRooting) {
			if (rootingExitApp == false && rootingYesOrNo == false && rootingYes == false) {
				rootingYesOrNo = true;
			}
		}

		if (isChecktargetType) {
			checktargetType = "R";
		} else {
			checktargetType = "A";
		}

		targetPackageName = intent.getStringExtra("package_name");
		virusName = intent.getStringExtra("virus_name");

		// A given virus name skips scanning: a single PA result is built, filled with app details
		// and handed to the handler as SCAN_EXIT.
		if (virusName != null && !"".equals(virusName)) {
			resultList = new ArrayList<>();
			Map result = new HashMap();
			result.put("scanType", "PA");
			result.put("packageName", targetPackageName);
			result.put("virusName", virusName);
			fillAppInfo(result);
			resultList.add(result);
			handler.sendEmptyMessage(Constants2.SCAN_EXIT);

		} else {
			// A scan or service already running ends this screen with result 1000 instead of
			// starting a second scan.
			if (CommonUtil.isScanRunning || CommonUtil.isServiceRunning) {
				Toast.makeText(ScanActivity.this, "WellaVik mVaccine이 구동 중입니다.", Toast.LENGTH_SHORT).show();
				setResult(1000);
				finish();

			} else {
				new ScanStartThread(this).start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing dialogs before the activity is destroyed keeps the window from leaking.
		if(stopDialog != null) {
			stopDialog.dismiss();
		}

		if(progressDialog != null) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if(AppConfig.debug)Log.d("SmartMedic", "Scan Activity onPause");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		if(AppConfig.debug)Log.d("SmartMedic", "Scan Activity onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		if(AppConfig.debug)Log.d("SmartMedic", "Scan Activity onResume");
		super.onResume();
	}

	@Override
	protected void onStart() {
		if(AppConfig.debug)Log.d("SmartMedic", "Scan Activity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		if(AppConfig.debug)Log.d(logTag, "Scan Activity onStop");
		super.onStop();
	}
}
