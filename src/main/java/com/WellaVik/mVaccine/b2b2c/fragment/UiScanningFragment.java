/*
 * Runs the scanning screen. When the view is created it initialises the scanning library and, if
 * its native part loaded, starts a background task. That task optionally shows a license pause,
 * downloads pattern or engine updates, runs a rooting check and scans installed packages, then
 * hands the outcome to the host activity. The worker thread and the UI thread share flags on the
 * task (rootFlag, isStartScan, pdialog) and talk through Runnables that getRunnable builds and the
 * worker posts with runOnUiThread. Rooting dialogs release the waiting worker by changing
 * rootFlag, which the worker polls. checkMvUpdate takes the activity's gScanThreadLock and endScan
 * releases it after scan returns, so the lock covers the whole update-and-scan sequence.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.MvaccineUtil;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Must be hosted by UiScanActivity, because every getActivity() result in this class is cast to
 * it.
 */
public class UiScanningFragment extends Fragment {
	final String LOG_TAG = "UiScanningFragment";

	/**
	 * Kept in a field so the stop dialog's yes handler can cancel the running task.
	 */
	ScanAsyncTask scanAsyncTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// Resources are looked up by name through UiScanActivity.getResourceId, so each layout, id
		// and string name used here must exist in the host app's resources.
		View rootView = inflater.inflate(UiScanActivity.getResourceId(container.getContext(), "layout", "mvaccine_uiscan_fragment_scanning"), container, false);

		ImageView mvUiScanCircle = (ImageView) rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "mvUiScanCircle"));
		// The spin starts with the view; the ANIMATION_SCAN_STOP and ANIMATION_SCAN_START
		// runnables later clear it and attach a fresh one.
		mvUiScanCircle.setAnimation(getSpin());

		ImageView mvIconIv = (ImageView) rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "mvIconIv"));

		TextView tvMessage = (TextView) rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "tvMessage"));
		tvMessage.setText(UiScanActivity.getStringfromHtmlById(container.getContext(), "mv_uiscan_scanning"));

		TextView tvProgress = (TextView) rootView.findViewById(UiScanActivity.getResourceId(container.getContext(), "id", "tvProgress"));
		// An initialisation exception is only printed; the SmartMedicJni.loaded check below
		// decides whether to go on.
		try {
			SmartMedic.initInternal(container.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without the native library the activity gets result 1000 and finishes, and no task is
		// started.
		if (!SmartMedicJni.loaded)
		{
			getActivity().setResult(1000);
			getActivity().finish();
			return rootView;
		}

		scanAsyncTask = new ScanAsyncTask(tvProgress, mvIconIv, mvUiScanCircle);
		scanAsyncTask.execute();

		return rootView;
	}

	/**
	 * Builds one full turn around the view's centre lasting 3000 ms, with repeat count -1 so it
	 * repeats indefinitely. CycleInterpolator(1) maps time t to sin(2πt), so the angle is not
	 * steady. At 750 ms it reaches 360°, at 1500 ms it is back to 0°, and at 2250 ms it reaches
	 * -360°. The image therefore swings one turn each way per cycle.
	 */
	private Animation getSpin() {
		Animation aniRotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
		                                          0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		aniRotate.setDuration(3000);
		aniRotate.setRepeatCount(-1);
		aniRotate.setInterpolator(new CycleInterpolator(1));
		return aniRotate;
	}

	/**
	 * Runs the update, rooting check and package scan off the UI thread. All UI work goes through
	 * Runnables posted to the activity.
	 */
	class ScanAsyncTask extends AsyncTask<Void, Integer, String> {

		Context context;

		TextView tvProgress;
		ImageView mvIconIv;
		ImageView mvUiScanCircle;

		/**
		 * Counters for the running scan, reset in OnScanStart. checkCount and totalCount give the
		 * progress percentage.
		 */
		int totalCount;
		int checkCount;
		int virusCount;
		int virusDualCount;
		String checkPath;
		SmartMedicUpdater updater;

		ArrayList<Map> list;
		Map listMap;
		DBManager dbManager;

		/**
		 * Set by checkMvUpdate when a requested update has a server version that differs from the
		 * local one, read by update, and cleared again by finishMvUpdate.
		 */
		boolean canUpdate = false;
		boolean canUpdatePattern = false;
		boolean canUpdateEngine = false;

		//scan
		SmartMedicScannerImpl scanner;
		AlertDialog rootingDialog;
		AlertDialog stopDialog;
		ProgressDialog pdialog;
		boolean isStopPopup = false;

		/**
		 * Gate between the rooting dialogs and the worker. The worker sleeps while this is
		 * ROOT_FLAG_HOLDING, and dialog buttons set it to KEEP_SCANNING or TERMINATE.
		 */
		int rootFlag;
		final int ROOT_FLAG_HOLDING = 0;
		final int ROOT_FLAG_KEEP_SCANNING = 1;
		final int ROOT_FLAG_TERMINATE = 2;
		/**
		 * Type codes switched on by getRunnable and getDialogListener; each value is distinct,
		 * which those switches rely on. ROOT_YESORNO_YES is used both as the runnable type that
		 * shows the two-button dialog and as the listener type of its yes button.
		 */
		final int ROOT_EXITAPP = 939498;
		final int ROOT_BLACK_EXITAPP = 93;
		final int ROOT_YES = 95;
		final int ROOT_YESORNO_YES = 961;
		final int ROOT_YESORNO_NO = 962;
		final int ROOT_DB_FAIL = 963;

		final int START_LICENSE = 800;
		final int FINISH_PDIALOG = 801;
		final int INIT_UPDATE = 802;
		final int LOAD_ICON = 803;
		final int STOP_DIALOG = 804;

		final int STOP_DIALOG_YES = 8041;
		final int STOP_DIALOG_NO = 8042;

		final int ANIMATION_SCAN_STOP = 9001;
		final int ANIMATION_SCAN_START = 9002;

		/**
		 * Built once in onPreExecute so the worker can post them repeatedly.
		 * showRootingExitAppBlackAppDialog is built later in scan, because its message depends on
		 * the detected app name.
		 */
		Runnable startLicenseRunnable;
		Runnable finishPdialogRunnable;
		Runnable initUpdateRunnable;


		Runnable showStopDialog;

		Runnable showRootingProgressExitAppDialog;
		Runnable showRootingExitAppDialog;
		Runnable showRootingExitAppBlackAppDialog;
		Runnable showRootingYesAppDialog;
		Runnable showRootingYesOrNoAppDialog;
		Runnable showRootingDbFailDialog;

		Runnable animationStopCircleRunnable;
		Runnable animationStartCircleRunnable;

		boolean isShowStopDialog = false;
		String rootingAppName = "";

		/**
		 * True only between OnScanStart and OnScanEnd. The back button does nothing outside that
		 * window.
		 */
		boolean isStartScan = false;

		public ScanAsyncTask(TextView tvProgress, ImageView mvIconIv, ImageView mvUiScanCircle) {
			super();
			this.tvProgress = tvProgress;
			this.mvIconIv = mvIconIv;
			this.mvUiScanCircle = mvUiScanCircle;
		}

		/**
		 * Receives the percentage that OnScanPackage passes to publishProgress, and runs on the UI
		 * thread.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			tvProgress.setText(values[0] + "%");

		}

		/**
		 * Runs on the UI thread before doInBackground, so context, updater, dbManager and the
		 * Runnables exist before the worker touches them. It needs the fragment to still be
		 * attached to a UiScanActivity.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			context = getActivity().getApplicationContext();
			updater = new SmartMedicUpdaterImpl(context);
			dbManager = DBManager.getInstance(context, "MVCSM.db", null, 2);

			tvProgress.setText("0%");
			rootFlag = ROOT_FLAG_HOLDING;

			startLicenseRunnable = getRunnable(START_LICENSE, "");
			finishPdialogRunnable = getRunnable(FINISH_PDIALOG, "");
			initUpdateRunnable = getRunnable(INIT_UPDATE, "");
			showRootingYesAppDialog = getRunnable(ROOT_YES, "");
			showRootingYesOrNoAppDialog = getRunnable(ROOT_YESORNO_YES, "");
			showStopDialog = getRunnable(STOP_DIALOG, "");
			animationStopCircleRunnable = getRunnable(ANIMATION_SCAN_STOP, "");
			animationStartCircleRunnable = getRunnable(ANIMATION_SCAN_START, "");
			// Both runnables use the ROOT_EXITAPP type but carry different message texts in param.
			// The DB-fail runnable's param is not read, because its switch case loads its own
			// string.
			showRootingProgressExitAppDialog = getRunnable(ROOT_EXITAPP, context.getString(UiScanActivity.getResourceId(context, "string", "mv_msg_rootprocess")));
			showRootingExitAppDialog = getRunnable(ROOT_EXITAPP, context.getString(UiScanActivity.getResourceId(context, "string", "mv_msg_rootingexitapp")));
			showRootingDbFailDialog = getRunnable(ROOT_DB_FAIL, getString(UiScanActivity.getResourceId(context, "string", "mv_msg_rootingdbfail")));

			UiScanActivity uiScanActivity = ((UiScanActivity) getActivity());
			// Back pauses the scanner first, so no progress arrives while the stop dialog is up.
			// The dialog's no button resumes the scan and its yes button stops it.
			uiScanActivity.mvBackIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isStartScan) {
						if (scanner != null)
							scanner.pauseScan();

						((UiScanActivity) getActivity()).runOnUiThread(showStopDialog);
					}
				}
			});
		}

		/**
		 * The order matters. checkMvUpdate takes the scan lock and decides which updates apply,
		 * update performs them, scan runs the rooting and package checks, and endScan releases the
		 * lock. The returned value is not used by this class.
		 */
		@Override
		protected String doInBackground(Void... params) {
			// Clears stored detections so the result screen only reflects this run.
			dbManager.deleteVList();
			CommonUtil.isRunFromUiScanActivity = true;
			checkMvUpdate();
			// An update failure is printed and swallowed, so the scan still runs.
			try {
				update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finishMvUpdate();

			scan();
			endScan();

			return null;
		}

		private void finishMvUpdate() {
			canUpdate = false;
			canUpdatePattern = false;
			canUpdateEngine = false;
		}

		/**
		 * Acquires gScanThreadLock without releasing it; endScan does that after the scan.
		 */
		private void checkMvUpdate() {
			canUpdate = false;
			canUpdatePattern = false;
			canUpdateEngine = false;

			UiScanActivity.gScanThreadLock.lock();

			UiScanActivity uiScanActivity = ((UiScanActivity) getActivity());
			if (uiScanActivity.updateUrl != null)
				updater.setUrl(uiScanActivity.updateUrl);

			// An explicit dual-engine URL takes precedence; only without one is the URL type
			// passed instead.
			if (uiScanActivity.dualEngineUpdateUrl != null)
				updater.setDuaEngineUpdateUrl(uiScanActivity.dualEngineUpdateUrl);
			else
				updater.setDuaEngineUpdateType(uiScanActivity.dualEngineUpdateUrlType);

			// Network availability gates the server version lookup. isConnectNetwork only decides
			// whether toast 14 is shown. Any exception leaves the flags as far as they had been
			// set.
			if (uiScanActivity.updatePattern || uiScanActivity.updateEngine) {
				boolean isConnectNetwork;
				try {
					isConnectNetwork = updater.isAvailableNetwork();

					if (!updater.isConnectNetwork())
						Global.ToastMessage(context, 14);

					try {
						updater.setLicExpiredMsg(context.getString(UiScanActivity.getResourceId(context, "string", "mv_license_expired")));
					} catch (Exception e) {
					}

					if (isConnectNetwork)
						updater.loadServerVersionInfo();

					if (isConnectNetwork && uiScanActivity.updatePattern && !updater.isMatchPatterVersion())
						canUpdatePattern = true;

					if (isConnectNetwork && uiScanActivity.updateEngine && !updater.isMatchEngineVersion())
						canUpdateEngine = true;

					// A pending update also clears the stored detections again.
					if (canUpdatePattern || canUpdateEngine) {
						canUpdate = true;
						dbManager.deleteVList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The worker shows the spinner, sleeps one second, then posts its dismissal. Both
			// posts go through the UI thread queue.
			if (uiScanActivity.showLicense) {
				uiScanActivity.runOnUiThread(startLicenseRunnable);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uiScanActivity.runOnUiThread(finishPdialogRunnable);
			}
		}

		/**
		 * Updater progress arrives through handler, so setHandler is called before any update
		 * method. initUpdateRunnable only creates the horizontal dialog; handler shows it when the
		 * first update_percent message arrives.
		 */
		private void update() {

			VLog.d(LOG_TAG, "update start");

			UiScanActivity uiScanActivity = ((UiScanActivity) getActivity());

			if (uiScanActivity.showUpdate && canUpdate)
				uiScanActivity.runOnUiThread(initUpdateRunnable);

			updater.setHandler(handler);

			// The dual-engine update runs whenever the activity enables the dual engine,
			// independent of canUpdate, with its own dialog create and dismiss.
			if (uiScanActivity.useDualEngine){
				uiScanActivity.runOnUiThread(initUpdateRunnable);
				updater.updateDualEngine();
				uiScanActivity.runOnUiThread(finishPdialogRunnable);
			}

			if (canUpdatePattern) {
				try {
					updater.updatePattern();
				} catch (NetworkNotAvailableException e) {
					e.printStackTrace();

				}
				uiScanActivity.runOnUiThread(finishPdialogRunnable);
			}

			if (canUpdateEngine) {
				try {
					updater.updateEngine();
				} catch (NetworkNotAvailableException e) {
					e.printStackTrace();

				}
				uiScanActivity.runOnUiThread(finishPdialogRunnable);
			}

			if (uiScanActivity.showUpdate && canUpdate)
				uiScanActivity.runOnUiThread(finishPdialogRunnable);

			// When no update was needed, toast 13 (pattern) or 9 (engine) is shown, unless the
			// last network response code was "404". Exceptions from this check are only printed.
			try {
				if (!canUpdate && uiScanActivity.showUpdate && uiScanActivity.updatePattern && !Util.getNetworkResponseCode().equals("404"))
					Global.ToastMessage(context, 13);

				if (!canUpdate && uiScanActivity.showUpdate && uiScanActivity.updateEngine && !Util.getNetworkResponseCode().equals("404"))
					Global.ToastMessage(context, 9);

			} catch (Exception e) {
				e.printStackTrace();
			}

			VLog.d(LOG_TAG, "update end");

		}

		private void scan() {

			// A new scanner is created per run and stored in the field, so the back button and the
			// stop dialog can pause, resume or stop it.
			scanner = new SmartMedicScannerImpl(context);

			scanner.setListener(new OnScanListener() {
				String type;

				@Override
				public void OnScanStart(String type, int totalCount) {
					VLog.d(LOG_TAG, "OnScanStart : " + type + "(" + totalCount + ")");
					isStartScan = true;

					this.type = type;
					ScanAsyncTask.this.totalCount = totalCount;
					checkCount = 0;
					virusCount = 0;
					virusDualCount = 0;
					checkPath = null;

					if (type.equals("PA")) {
						list = new ArrayList<Map>();
						listMap = new HashMap();
					}
				}

				@Override
				public void OnScanPackage(String path, String result) {

					checkPath = path;
					checkCount++;

					int percent = checkCount * 100 / totalCount;
					publishProgress(percent);

					// Loads the current package's icon on every tenth package only, which limits
					// PackageManager lookups on the UI thread.
					if (checkCount % 10 == 0)
						((UiScanActivity) getActivity()).runOnUiThread(getRunnable(LOAD_ICON, path));

					if (MvaccineUtil.isSystemApp(context.getPackageManager(), path))
						return;

					if (path == null && result == null)
						return;

					VLog.d(LOG_TAG, "OnScanPacakge : " + path + "(" + result + ")");

					// Any non-empty result counts as a detection, and one containing "avd:" also
					// counts toward virusDualCount. A path already stored is not inserted again,
					// so duplicates do not pile up.
					if (result.length() > 0) {
						virusCount++;

						if (result.contains("avd:"))
							virusDualCount++;

						if (!dbManager.checkVList(path))
							dbManager.insertVList("PA", path, result, "N");
					}
				}

				@Override
				public void OnScanRooting(boolean isRooted) {

				}

				// @Override (no heuristic scan in this engine)
				public void OnScanHeuristic(String result, float threatLevel) {

				}

				@Override
				public void OnScanEnd(String result) {
					isStartScan = false;
					if (isCancelled())
						return;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					if (type.equals("PA")) {
						if (dbManager.getVList().size() > 0)
							((UiScanActivity) getActivity()).runOnUiThread(getNextFragmentRunnable(9002, 0, null));
						else
							((UiScanActivity) getActivity()).runOnUiThread(getNextFragmentRunnable(9003, 0, new int[]{checkCount, 0, 0}));
					}
					scanner.pauseScan();

				}

			});

			scanner.setTargetType(((UiScanActivity) getActivity()).targetType);

			VLog.d(LOG_TAG, "rooting check start");
			// A failed DB file check shows the DB-fail dialog and returns before the wait loop.
			// endScan still runs afterwards in doInBackground.
			if (!SmartMedic.verifyDBfile(context, true)) {
				((UiScanActivity) getActivity()).runOnUiThread(showRootingDbFailDialog);
				return;
			}

			rootFlag = ROOT_FLAG_HOLDING;
			// rooting check
			if (((UiScanActivity) getActivity()).scanRooting && (((UiScanActivity) getActivity()).rootingExitApp || ((UiScanActivity) getActivity()).rootingYesOrNo || ((UiScanActivity) getActivity()).rootingYes)) {
				if (((UiScanActivity) getActivity()).showRooting)
					Global.ToastMessage(context, 15);

				// Filled by scanRooting; element 0 is read as the detected app's package name for
				// result "4".
				String[] rootingAppPackageName = new String[2];
				SmartMedicJni.checkSUFile = ((UiScanActivity) getActivity()).elfRootingCheck;
				SmartMedicJni.Companion.setRootingDelayExitTime(((UiScanActivity) getActivity()).rooting_DelayExit);

				// With a delayed exit configured, the circle stops during the rooting check and
				// restarts only when the result is "0".
				if (((UiScanActivity) getActivity()).rooting_DelayExit > 0)
					((UiScanActivity) getActivity()).runOnUiThread(animationStopCircleRunnable);

				String resultCode = scanner.scanRooting(((UiScanActivity) getActivity()).useBlackAppCheck, rootingAppPackageName);

				// A result below 1 can still be raised to "3". That happens when the isolated
				// service is bound, bit 0x002 of elfRootingCheck is set, and the service reports
				// rooting. For example, elfRootingCheck = 3 gives 3 & 2 = 2, which passes the bit
				// test.
				if (Integer.parseInt(resultCode) < 1) {
					if (((UiScanActivity) getActivity()).isolServiceBound && (((UiScanActivity) getActivity()).elfRootingCheck & 0x002) == 0x002 && MvaccineUtil.checkRootingIsolService(((UiScanActivity) getActivity()).isolServiceBinder))
						resultCode = "3";
				}

				if (Integer.parseInt(resultCode) == 0 && ((UiScanActivity) getActivity()).rooting_DelayExit > 0)
					((UiScanActivity) getActivity()).runOnUiThread(animationStartCircleRunnable);

				// Result "2" is treated as clean unless Global.checkRootProcess is set.
				if (!Global.checkRootProcess && "2".equals(resultCode))
					resultCode = "0";

				// For result "4" the package name is turned into an app name. When no name can be
				// found, the result is demoted to "0".
				if ("4".equals(resultCode)) {
					rootingAppName = rootingAppPackageName[0];
					if (Global.debug)
						Log.d(LOG_TAG, "rootingAppPackageName : " + rootingAppPackageName[0]);
					if (rootingAppName != null && rootingAppName != "")
						rootingAppName = CommonUtil.findRootingAppName(context, rootingAppName);
					else
						rootingAppName = "";
					if (rootingAppName == null)
						resultCode = "0";
				}

				// Results "3" and "4" always end in an exit dialog. Other positive results follow
				// the configured reaction in the order exitApp, yesOrNo, yes. The exit branches
				// return without waiting, while the two question dialogs leave rootFlag at HOLDING
				// for the loop below.
				if (Integer.parseInt(resultCode) > 0) {
					if (Integer.parseInt(resultCode) == 3) {
						((UiScanActivity) getActivity()).runOnUiThread(showRootingProgressExitAppDialog);
						return;
					} else if (Integer.parseInt(resultCode) == 4) {
						String msg;
						if (((UiScanActivity) getActivity()).showBlackAppName)
							msg = rootingAppName + " " + context.getString(UiScanActivity.getResourceId(context, "string", "mv_msg_rootapp"));
						else
							msg = context.getString(UiScanActivity.getResourceId(context, "string", "mv_msg_rootapp"));
						showRootingExitAppBlackAppDialog = getRunnable(ROOT_EXITAPP, msg);
						((UiScanActivity) getActivity()).runOnUiThread(showRootingExitAppBlackAppDialog);
						return;
					} else if (((UiScanActivity) getActivity()).rootingExitApp) {
						((UiScanActivity) getActivity()).runOnUiThread(showRootingExitAppDialog);
						return;
					} else if (((UiScanActivity) getActivity()).rootingYesOrNo)
						((UiScanActivity) getActivity()).runOnUiThread(showRootingYesOrNoAppDialog);
					else if (((UiScanActivity) getActivity()).rootingYes)
						((UiScanActivity) getActivity()).runOnUiThread(showRootingYesAppDialog);

				} else
					rootFlag = ROOT_FLAG_KEEP_SCANNING;
			} else
				rootFlag = ROOT_FLAG_KEEP_SCANNING;

			// wait until a rooting dialog decides whether to continue
			while (rootFlag == ROOT_FLAG_HOLDING) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}

			VLog.d(LOG_TAG, "rooting check end");

			if (rootFlag == ROOT_FLAG_TERMINATE)
				return;
			// package check

			if (((UiScanActivity) getActivity()).scanPackage) {
				VLog.d(LOG_TAG, "is AsyncTask Cancelled : " + isCancelled());
				if (isCancelled())
					return;
				if (!((UiScanActivity) getActivity()).useDualEngine) {
					scanner.scanPackage();
				} else {
					scanner.setDualScanType(((UiScanActivity) getActivity()).dualEngineScanType);
					scanner.scanPackageDualEngine();
				}
			}

			// Keeps the worker alive while the stop dialog has the scanner paused. The dialog's no
			// button resumes it through ScanResumeThread.
			while (scanner.isPaused()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Both the lock and the unlock happen on the worker thread in doInBackground.
		 */
		private void endScan() {
			UiScanActivity.gScanThreadLock.unlock();
			CommonUtil.isRunFromUiScanActivity = false;
		}

		/**
		 * title is a string resource name that is looked up, while body is used as given. The
		 * dialog is not cancelable, so the user must press a button. Each button is added only
		 * when its listener is non-null.
		 */
		private AlertDialog getDialog(Activity activity, String title, String body, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setTitle(context.getString(UiScanActivity.getResourceId(context, "string", title))).setMessage(body).setCancelable(false);

			if (yesListener != null)
				builder.setPositiveButton(getString(UiScanActivity.getResourceId(context, "string", "mv_yes")), yesListener);

			if (noListener != null)
				builder.setNegativeButton(getString(UiScanActivity.getResourceId(context, "string", "mv_no")), noListener);

			AlertDialog alertDialog = builder.create();

			return alertDialog;
		}

		/**
		 * Maps a button type to its action. Each branch checks getActivity() for null, since the
		 * fragment may already be detached when the button is pressed.
		 */
		private DialogInterface.OnClickListener getDialogListener(final int type) {

			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, int which) {
					// Accepting the rooting warning sets result 1220 and releases the worker to
					// keep scanning.
					if (type == ROOT_YES) {
						if (rootingDialog != null)
							rootingDialog.dismiss();
						if (getActivity() != null)
							getActivity().setResult(1220);
						rootFlag = ROOT_FLAG_KEEP_SCANNING;
					}
					else if (type == ROOT_YESORNO_YES) {
						if (rootingDialog != null)
							rootingDialog.dismiss();
						if (getActivity() != null) {
							getActivity().setResult(1210);
							getActivity().finish();
						}
						rootFlag = ROOT_FLAG_TERMINATE;
					}
					else if (type == ROOT_YESORNO_NO) {
						if (rootingDialog != null)
							rootingDialog.dismiss();
						if (getActivity() != null)
							getActivity().setResult(1210);
						rootFlag = ROOT_FLAG_KEEP_SCANNING;
					}
					else if (type == STOP_DIALOG_YES) {
						if (stopDialog != null)
							stopDialog.dismiss();
						if (scanner != null) {
							VLog.d(LOG_TAG, "stopScan()");
							scanner.stopScan();
						}

						scanAsyncTask.cancel(true);

						if (getActivity() != null) {
							getActivity().setResult(1230);
							getActivity().finish();
						}
					}
					else if (type == STOP_DIALOG_NO) {
						if (stopDialog != null)
							stopDialog.dismiss();

						new ScanResumeThread().start();
						isStopPopup = false;
						isShowStopDialog = false;
					}
					else if (type == ROOT_EXITAPP) {
						if (rootingDialog != null)
							rootingDialog.dismiss();
						if (getActivity() != null) {
							getActivity().setResult(1200);
							getActivity().finish();
						}
					}
					else if (type == ROOT_DB_FAIL) {
						if (rootingDialog != null)
							rootingDialog.dismiss();
						if (getActivity() != null) {
							getActivity().setResult(1240);
							getActivity().finish();
						}
					}
				}
			};

			return listener;
		}

		/**
		 * Every Runnable built here is meant for runOnUiThread, because each branch touches views
		 * or dialogs. param is only read by ROOT_EXITAPP (message text) and LOAD_ICON (package
		 * name).
		 */
		private Runnable getRunnable(final int type, final String param) {
			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					switch (type) {
						case START_LICENSE:
							pdialog = new ProgressDialog((UiScanActivity) getActivity());
							pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 원형 스타일
							pdialog.setMessage(context.getString(UiScanActivity.getResourceId(context, "string", "mv_check_license")));
							if (!((UiScanActivity) getActivity()).isFinishing() && pdialog != null)
								pdialog.show();

							break;
						case FINISH_PDIALOG:
							if (pdialog != null && !((UiScanActivity) getActivity()).isFinishing())
								pdialog.dismiss();
							break;

						// Only creates the dialog; handler shows it once update progress arrives.
						case INIT_UPDATE:
							pdialog = new ProgressDialog((UiScanActivity) getActivity());
							pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pdialog.setMessage(context.getString(UiScanActivity.getResourceId(context, "string", "mv_msg_updateprogress")));

							break;
						case ANIMATION_SCAN_STOP:
							if (mvUiScanCircle != null)
								mvUiScanCircle.clearAnimation();
							break;
						case ANIMATION_SCAN_START:
							if (mvUiScanCircle != null)
								mvUiScanCircle.setAnimation(getSpin());
							break;
						case ROOT_YES: {
							String bodyText1 = context.getString(UiScanActivity.getResourceId(context, "string", "mv_msg_rootingyes"));
							DialogInterface.OnClickListener yesListener = getDialogListener(ROOT_YES);
							rootingDialog = getDialog(getFragment().getActivity(), "mv_title_rootscan", bodyText1, yesListener, null);
							if (!((UiScanActivity) getActivity()).isFinishing() && rootingDialog != null)
								rootingDialog.show();
						}
						break;
						// Shows the two-button rooting question; its yes and no listeners decide
						// between terminating and continuing.
						case ROOT_YESORNO_YES: {
							String bodyText = context.getString(UiScanActivity.getResourceId(context, "string", "mv_msg_rootingyesorno"));
							DialogInterface.OnClickListener yesListener = getDialogListener(ROOT_YESORNO_YES);
							DialogInterface.OnClickListener noListener = getDialogListener(ROOT_YESORNO_NO);
							rootingDialog = getDialog(getFragment().getActivity(), "mv_title_rootscan", bodyText, yesListener, noListener);
							if (!((UiScanActivity) getActivity()).isFinishing() && rootingDialog != null)
								rootingDialog.show();
						}
						break;
						case ROOT_EXITAPP: {
							String bodyText2 = param;
							DialogInterface.OnClickListener okListener = getDialogListener(ROOT_EXITAPP);
							rootingDialog = getDialog(getFragment().getActivity(), "mv_title_rootscan", bodyText2, okListener, null);
							if (!((UiScanActivity) getActivity()).isFinishing() && rootingDialog != null)
								rootingDialog.show();
						}
						break;
						case ROOT_DB_FAIL: {
							String bodyText2 = context.getString(UiScanActivity.getResourceId(context, "string", "mv_msg_rootingdbfail"));
							DialogInterface.OnClickListener okListener = getDialogListener(ROOT_DB_FAIL);
							rootingDialog = getDialog(getFragment().getActivity(), "mv_title_rootscan", bodyText2, okListener, null);
							if (!((UiScanActivity) getActivity()).isFinishing() && rootingDialog != null)
								rootingDialog.show();
						}
						break;
						case STOP_DIALOG:
							String body = context.getString(UiScanActivity.getResourceId(context, "string", "mv_sure_stop_scan"));
							DialogInterface.OnClickListener yesListener = getDialogListener(STOP_DIALOG_YES);
							DialogInterface.OnClickListener noListener = getDialogListener(STOP_DIALOG_NO);
							stopDialog = getDialog(getFragment().getActivity(), "mv_stop", body, yesListener, noListener);

							if (!getActivity().isFinishing() && stopDialog != null) {
								isStopPopup = true;
								stopDialog.show();
							}
							break;
						// Lookup failures are ignored, for example when a package was removed
						// after the scan reported it, and the previous icon stays.
						case LOAD_ICON:
							try {
								PackageManager pm = context.getPackageManager();
								PackageInfo packageInfo = pm.getPackageInfo(param, 0);

								ApplicationInfo appInfo = packageInfo.applicationInfo;
								Drawable icon = appInfo.loadIcon(context.getPackageManager());

								mvIconIv.setImageDrawable(icon);
							} catch (Exception e2) {
							}
							break;

					}
				}
			};

			return runnable;
		}

		/**
		 * Passes the section, index and counts to the activity, which swaps in the next fragment.
		 */
		private Runnable getNextFragmentRunnable(final int section, final int index, final int[] result) {
			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					((UiScanActivity) getActivity()).setFragment(section, index, result);
				}
			};

			return runnable;
		}

		/**
		 * Created while the task is constructed in onCreateView on the main thread, so its
		 * messages are handled on the UI thread. That allows it to show the dialog and update its
		 * progress.
		 */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				Bundle extras = (Bundle) msg.obj;
				if (extras != null && extras.containsKey("update_percent")) {
					int percent = extras.getInt("update_percent");
					if (!((UiScanActivity) getActivity()).isFinishing() && pdialog != null) {
						if (!pdialog.isShowing())
							pdialog.show();

						pdialog.setProgress(percent);
					}
				}
			}
		};

		class ScanResumeThread extends Thread {
			@Override
			public void run() {
				VLog.d(LOG_TAG, "resumeScan()");
				if (scanner != null)
					scanner.resumeScan();
			}
		}

		/**
		 * Gives the inner Runnables the outer fragment, whose activity the dialogs are built on.
		 */
		final UiScanningFragment getFragment() {
			return UiScanningFragment.this;
		}

	}

}
