/*
 * Runs a scan screen. onCreate reads scan options from the launching Intent, then setOption
 * adjusts them and copies some into global settings. It then starts the native scan library and
 * either finishes with result code 1000 or shows the scanning fragment. setFragment swaps the
 * container between the scanning, result and finish fragments, chosen by the SECTION constants.
 * When the rooting options ask for it, an isolated service is bound on the application context.
 * Its binder is kept in isolServiceBinder until onDestroy unbinds it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.WellaVik.mVaccine.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanFinishFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanResultFragment;
import com.WellaVik.mVaccine.b2b2c.fragment.UiScanningFragment;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.MvaccineUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.Util;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class UiScanActivity extends Activity  {

	/**
	 * mvAppInfoIv opens the version dialog. setFragment hides it in the scanning section and shows
	 * it in the result and finish sections.
	 */
	public ImageView mvAppInfoIv, mvBackIv;

	/**
	 * onCreate overwrites most option fields from Intent extras, so their initializers matter only
	 * for fields it never reads, such as uploadMalware and uploadMalwareUrl.
	 */
	public boolean v_so = true;
	public boolean showUpdate;
	public boolean updatePattern;
	public boolean updateEngine;
	public boolean scanRooting;
	public int elfRootingCheck;
	public boolean scanPackage;
	public boolean scanHeuristic;
	public boolean showLicense;
	public boolean showRooting;
	public boolean useStopDialog;
	public boolean rootingExitApp = false;
	public boolean rootingYesOrNo = false;
	public boolean rootingYes = false;
	public boolean useBlackAppCheck;
	public boolean showBlackAppName;
	public boolean showtoast = true;
	public boolean showwarning = true;
	public boolean useDualEngine = false;
	public boolean backgroundJobForLongTime = false;
	public boolean dualEngineBackground = false;
	public boolean uploadMalware = false;
	public String uploadMalwareUrl = "";
	public String dualEngineUpdateUrl = "";
	public int dualEngineUpdateUrlType = 1;
	public int dualEngineScanType = 1;
	public int rooting_DelayExit;
	public String updateUrl = "";

	private boolean scanPhishing;
	public String targetType;

	/**
	 * Stays null until onServiceConnected runs, which can only happen after setOption has bound
	 * the service.
	 */
	public IMvcIsolService isolServiceBinder;
	/**
	 * True from onServiceConnected until onServiceDisconnected. onDestroy unbinds only while it is
	 * true.
	 */
	public boolean isolServiceBound;

	DBManager dbManager;

	/**
	 * Section IDs for setFragment. Any other value matches no case and leaves the current fragment
	 * in place.
	 */
	static final public int SECTION_SCANNING = 9001;
	static final public int SECTION_SCANRESULT = 9002;
	static final public int SECTION_SCANFINISH = 9003;

	FragmentTransaction ft;

	private final String LOG_TAG = UiScanActivity.class.getSimpleName();

	/**
	 * Being static, one lock is shared by every instance of this activity.
	 */
	public static ReentrantLock gScanThreadLock = new ReentrantLock();

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect. The
		// light status bar flag draws dark icons so they stay visible on the white bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));

		// The layout and views are found by name at runtime through getResourceId, so these names
		// must exist in the app package. A missing name gives id 0, and findViewById then returns
		// null.
		setContentView(getResourceId(getApplicationContext(), "layout", "mvaccine_layout_uiscan"));

		mvAppInfoIv = (ImageView) findViewById(getResourceId(getApplicationContext(), "id", "mvAppInfoIv"));
		mvBackIv = (ImageView) findViewById(getResourceId(getApplicationContext(), "id", "mvBackIv"));

		mvAppInfoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The versions are read on each tap, so the dialog shows the local pattern and
				// engine versions as they are at that moment.
				String patternVer = CommonUtil.getLocalPatternVersion(getApplicationContext());
				String engineVer = CommonUtil.getLocalEngineVersion(getApplicationContext());
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UiScanActivity.this);
				alertBuilder.setTitle("mVaccine Info");
				alertBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 예를 눌렀을 때 처리 작업
						dialog.dismiss(); // 팝업창 종료
					}
				});
				alertBuilder.setMessage("Pattern Version : " + patternVer + "\nEngine Version : " + engineVer);
				alertBuilder.show();
			}
		});

		// deleteVList runs on every launch while no scan is running, before any scan starts.
		dbManager = DBManager.getInstance(getApplicationContext(), "MVCSM.db", null, 2);
		if (!CommonUtil.isRunFromUiScanActivity) dbManager.deleteVList();

		Intent intent = getIntent();
		// Each extra uses the default given here when it is absent, not the field initializer. For
		// example, dualEngineBackground becomes true when no extra is supplied, even though the
		// field starts as false.
		v_so = intent.getBooleanExtra("v_so", true);
		showUpdate = intent.getBooleanExtra("show_update", true);
		updatePattern = intent.getBooleanExtra("update_pattern", true);
		updateEngine = intent.getBooleanExtra("update_engine", true);
		scanRooting = intent.getBooleanExtra("scan_rooting", true);
		scanPhishing = intent.getBooleanExtra("scan_phishing", true);
		elfRootingCheck = intent.getIntExtra("rooting_internal_check", 0);
		scanPackage = intent.getBooleanExtra("scan_package", true);
		showLicense = intent.getBooleanExtra("show_license", true);
		showRooting = intent.getBooleanExtra("show_rooting", false);
		rootingExitApp = intent.getBooleanExtra("rootingexitapp", false);
		rootingYesOrNo = intent.getBooleanExtra("rootingyesorno", false);
		rootingYes = intent.getBooleanExtra("rootingyes", false);
		useBlackAppCheck = intent.getBooleanExtra("useBlackAppCheck", true);
		showBlackAppName = intent.getBooleanExtra("showBlackAppName", true);
		showtoast = intent.getBooleanExtra("show_toast", true);
		showwarning = intent.getBooleanExtra("show_warning", true);
		useDualEngine = intent.getBooleanExtra("useDualEngine", false); // 듀얼엔진 사용여부
		backgroundJobForLongTime = intent.getBooleanExtra("backgroundJobForLongTime", false); // 배경작업 설정여부
		useStopDialog = intent.getBooleanExtra("useStopDialog", true);
		dualEngineBackground = intent.getBooleanExtra("dualEngineBackground", true);
		// getStringExtra returns null for a missing extra, so dualEngineUpdateUrl and updateUrl
		// can be null here rather than the empty string they were initialized with.
		dualEngineUpdateUrl = intent.getStringExtra("dualEngineUpdateUrl");
		dualEngineUpdateUrlType = intent.getIntExtra("dualEngineUpdateUrlType", 1);
		dualEngineScanType = intent.getIntExtra("dualEngineScanType", 1);
		rooting_DelayExit = intent.getIntExtra("rooting_delay_time", 0);
		updateUrl = intent.getStringExtra("updateUrl");

		// This call must come after the extras are read, because it rewrites useDualEngine,
		// backgroundJobForLongTime and rootingYesOrNo. It also comes before initInternal, so
		// SmartMedic.vSo already holds v_so when the library is initialized.
		setOption();

		VLog.d(LOG_TAG, "showUpdate : " + showUpdate);
		VLog.d(LOG_TAG, "updatePattern : " + updatePattern);
		VLog.d(LOG_TAG, "updateEngine : " + updateEngine);
		VLog.d(LOG_TAG, "scanRooting : " + scanRooting);
		VLog.d(LOG_TAG, "elfRootingCheck : " + elfRootingCheck);
		VLog.d(LOG_TAG, "scanPackage : " + scanPackage);
		VLog.d(LOG_TAG, "scanHeuristic : " + scanHeuristic);
		VLog.d(LOG_TAG, "showLicense : " + showLicense);
		VLog.d(LOG_TAG, "showRooting : " + showRooting);
		VLog.d(LOG_TAG, "useBlackAppCheck : " + useBlackAppCheck);
		VLog.d(LOG_TAG, "showBlackAppName : " + showBlackAppName);
		VLog.d(LOG_TAG, "showtoast : " + showtoast);
		VLog.d(LOG_TAG, "showwarning : " + showwarning);
		VLog.d(LOG_TAG, "uploadMalware : " + uploadMalware);
		VLog.d(LOG_TAG, "uploadMalwareUrl : " + uploadMalwareUrl);
		VLog.d(LOG_TAG, "useDualEngine : " + useDualEngine);
		VLog.d(LOG_TAG, "backgroundJobForLongTime : " + backgroundJobForLongTime);
		VLog.d(LOG_TAG, "dualEngineBackground : " + dualEngineBackground);
		VLog.d(LOG_TAG, "v_so : " + v_so);

		try {
			// Exceptions from initialization are only printed. The SmartMedicJni.loaded check
			// below decides whether the screen continues.
			SmartMedic.initInternal(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		VLog.d(LOG_TAG, "lib ver : 393.2316");

		// Result code 1000 is used for each of the three early exits in this method. The return
		// stops onCreate before the scan checks below.
		if (!SmartMedicJni.loaded) {
			// lib load 실패 시
			setResult(1000);
			finish();
			return;
		}

		// 실행중이라면
		if (CommonUtil.isRunFromUiScanActivity) {
			// On a second launch while a scan is running, setOption has already run for this
			// instance, including any service binding. The activity then finishes without placing
			// a fragment.
			Toast.makeText(UiScanActivity.this,
					getString(getResourceId(getApplicationContext(), "string", "mv_mVaccineScanning")),
					Toast.LENGTH_SHORT).show();
			setResult(1000);
			finish();
		} else if (!scanPackage && !scanHeuristic) {
			// 검사 항목이 없는 경우
			Global.ToastMessage(getApplicationContext(), 5);
			// onCreate never assigns scanHeuristic, so it is false here and this branch is taken
			// whenever the scan_package extra is false.
			setResult(1000);
			finish();
		} else {
			// The scanning section ignores state and obj, so 0 and null are passed.
			setFragment(SECTION_SCANNING, 0, null);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reconciles option fields that depend on each other and on the device. It publishes v_so,
	 * showtoast and showwarning to shared static settings. It may also start binding the isolated
	 * service, which connects asynchronously.
	 */
	private void setOption() {
		SmartMedic.vSo = v_so;
		boolean extractNteiveLib = Util.checkExtractNatvieLibsOption(getApplicationContext());
		// The dual engine is turned off whenever a 64-bit library is present. This is checked
		// through Util.is64bit when native libs are not extracted, and through the library
		// file on disk when they are.
		if (!extractNteiveLib) {
			Boolean useArm64 = Util.is64bit(getApplicationContext());
			if (useArm64) {
				useDualEngine = false;// 듀얼엔진사용안함
				VLog.d(LOG_TAG, "arm64 lib exist");
			}
		} else {
			File lib = new File(MvaccineUtil.getLibraryDir(getApplicationContext()) + "/libbdavsdk64.so");
			if (lib.exists()) {
				useDualEngine = false;// 듀얼엔진사용안함
				VLog.d(LOG_TAG, "arm64 lib exist");
			}
		}

		// Example: if useDualEngine, backgroundJobForLongTime and dualEngineBackground are all
		// true, backgroundJobForLongTime becomes false. If the 64-bit check above has already
		// cleared useDualEngine, backgroundJobForLongTime stays as the extra gave it.
		if (useDualEngine && backgroundJobForLongTime) {
			if (dualEngineBackground) {
				backgroundJobForLongTime = false;
			}
		}

		// toast, warning
		Global.bShowToast = showtoast;
		Global.bShowWarning = showwarning;

		// rooting
		if (scanRooting) {
			// With rooting scan on and no response mode chosen, rootingYesOrNo becomes the
			// default. If any of the three is already true, all three are left unchanged.
			if (!rootingExitApp && !rootingYesOrNo && !rootingYes) {
				rootingYesOrNo = true;
			}
		}

		targetType = "A";

		if (scanRooting) {
			// Only bit value 2 of elfRootingCheck requests the isolated service. For example, 2 or
			// 3 binds, while 0 (the extra's default) or 1 does not. The binding uses the
			// application context, so onDestroy unbinds through the same context.
			if ((elfRootingCheck & 2) == 2) {
				MvaccineUtil.bindIsolService(getApplicationContext(), mIsolatedServiceConnection);
			}
		}

	}

	/**
	 * Replaces whatever fragment is in mv_uiscan_container. commitAllowingStateLoss lets the swap
	 * go through even after the activity state has been saved, where commit would throw. state and
	 * obj are passed on only to UiScanFinishFragment.newInstance.
	 */
	public void setFragment(int section, int state, int[] obj) {
		switch (section) {
		case SECTION_SCANNING:
			mvAppInfoIv.setVisibility(View.GONE);
			getFragmentManager().beginTransaction()
					.replace(getResourceId(getApplicationContext(), "id", "mv_uiscan_container"), new UiScanningFragment())
					.commitAllowingStateLoss();
			break;
		case SECTION_SCANRESULT:
			mvAppInfoIv.setVisibility(View.VISIBLE);
			getFragmentManager().beginTransaction()
					.replace(getResourceId(getApplicationContext(), "id", "mv_uiscan_container"), new UiScanResultFragment())
					.commitAllowingStateLoss();
			break;
		case SECTION_SCANFINISH:
			mvAppInfoIv.setVisibility(View.VISIBLE);
			getFragmentManager().beginTransaction()
					.replace(getResourceId(getApplicationContext(), "id", "mv_uiscan_container"), UiScanFinishFragment.newInstance(state, obj))
					.commitAllowingStateLoss();
			break;
		}
	}

	/**
	 * getIdentifier returns 0 when the package has no resource of that type and name, so callers
	 * receive 0 rather than an exception.
	 */
	public static int getResourceId(Context context, String defType, String name) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * Id is a string resource name, resolved through getResourceId. API 24 and later use the
	 * two-argument fromHtml with FROM_HTML_MODE_LEGACY; older versions use the one-argument form.
	 */
	public static Spanned getStringfromHtmlById(Context context, String Id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(context.getString(getResourceId(context, "string", Id)), Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(context.getString(getResourceId(context, "string", Id)));
		}
	}

	/**
	 * Same version split as getStringfromHtmlById, but it parses the given text directly instead
	 * of a string resource.
	 */
	public static Spanned getStringfromHtmlByMsg(String Msg) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(Msg, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(Msg);
		}
	}

	/**
	 * This empty override does not call super, so the back key neither finishes the activity nor
	 * changes the fragment.
	 */
	public void onBackPressed() {
	}

	protected void onDestroy() {
		super.onDestroy();
		// The unbind happens only if onServiceConnected has set the flag and onServiceDisconnected
		// has not cleared it since.
		if (mIsolatedServiceConnection != null) {
			if (isolServiceBound) {
				getApplicationContext().unbindService(mIsolatedServiceConnection);
			}
		}
	}

	/**
	 * These callbacks arrive on the main thread. asInterface wraps the raw binder as an
	 * IMvcIsolService for calls from this activity.
	 */
	public ServiceConnection mIsolatedServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isolServiceBinder = IMvcIsolService.Stub.asInterface(service);
			isolServiceBound = true;
			VLog.d(LOG_TAG, "Mvc Isol Service bound");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			isolServiceBound = false;
			VLog.d(LOG_TAG, "Mvc Isol Service Unbound");
		}
	};
}
