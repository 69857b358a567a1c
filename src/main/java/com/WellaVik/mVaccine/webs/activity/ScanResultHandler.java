/*
 * Runs on the looper it is given and turns messages from the scan into screen updates and outcomes
 * for ScanActivity. Every message is first checked for a token string, which is split into the
 * firstToken and secondToken fields; later result branches report firstToken as the detected item.
 * A Bundle in msg.obj is handled as a progress update. Otherwise msg.what picks one branch:
 * refresh counters, show or dismiss the license spinner, report rooting, remote-control or malware
 * results, and, in most result branches, finish the activity. Static fields in AppScanHelper are
 * set before sendStatus or sendBundle is called.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.util.MVaccineUtil;
import com.WellaVik.mVaccine.webs.BuildInfo;
import com.WellaVik.mVaccine.webs.util.CommonUtil;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;

class ScanResultHandler extends Handler {
	final ScanActivity activity;

	/**
	 * The looper decides which thread handleMessage runs on, and the view and dialog calls below
	 * must run on the UI thread.
	 */
	ScanResultHandler(ScanActivity activity, Looper looper) {
		super(looper);

		this.activity = activity;
	}

	/**
	 * Both fields keep their values between messages, so a message without the token string leaves
	 * the old tokens for the result branches to report.
	 */
	public String firstToken;
	public String secondToken;

	@Override
	public void handleMessage(Message msg) {
		// The cast is unchecked, so any non-Bundle object in obj throws ClassCastException before
		// any branch runs.
		Bundle BD = (Bundle) msg.obj;

		String remoteApp = msg.getData().getString(DecodedStrings.decodeText(""));
		if (remoteApp != null && !"".equals(msg.getData().getString(BuildInfo.decode("")))) {

			VLog.d(ScanActivity.logTag, DecodedStrings.decodeText("") + msg.what);

			String tempString = msg.getData().getString(
					BuildInfo.decode(""));

			// Only the first two parts are kept: three parts set both fields and drop the third,
			// and one part sets only firstToken, leaving secondToken unchanged.
			String[] minfo = tempString.split(DecodedStrings.decodeText(""));

			firstToken = minfo[0];
			VLog.d(ScanActivity.logTag,
					BuildInfo.decode("") + firstToken);

			if (minfo.length > 1) {
				secondToken = minfo[1];
				VLog.d(ScanActivity.logTag,
						DecodedStrings.decodeText("") + secondToken);
			}
		}

		// A non-null Bundle means a progress update and ends handling here; the branches chosen by
		// msg.what run only when obj is null.
		if (BD != null) {

			if (BD.containsKey(BuildInfo.decode(""))) {
				int progress = BD.getInt(DecodedStrings.decodeText(""));
				// The dialog is shown on the first progress value it receives, and it is left
				// alone once the activity is finishing, because its window is going away.
				if ( !activity.isFinishing() && activity.progressDialog != null) {
					if (!activity.progressDialog.isShowing()) {
						activity.progressDialog.show();
					}
					activity.progressDialog.setProgress(progress);
				}
			}

		} else if (msg.what == Constants2.FULL_PROGRESS) {
			// The stop button is enabled again on each full-progress message unless the activity
			// hides it.
			if (!activity.hideStopButton) {
				activity.stopButton.setEnabled(true);
				activity.stopButton.setFocusable(true);
				activity.stopButton.setClickable(true);
				activity.stopButton.setSoundEffectsEnabled(true);
			}

			String scanningTarget = activity.currentPackageName;
			int checkedCount = activity.checkCount;
			int infectedCount = activity.resultList.size();
			// scanDays comes from the message data, not from the activity, and is shown after the
			// infected count.
			int scanDays = msg.getData().getInt(BuildInfo.decode(""));

			activity.updateProgress();

			// 긴 이름은 앞 10자와 뒤 15자만 남겨 표시
			String install_app = "";
			if (scanningTarget != null) {
				install_app = "";
				// Example: a 40-character name keeps characters 0 to 9 and 25 to 39 around a
				// separator. A name of 28 characters or fewer is shown whole, and a null name
				// leaves install_app empty.
				if (scanningTarget.length() > 28
						&& scanningTarget.length() >= 15) {
					scanningTarget = scanningTarget.substring(0, 10)
							+ DecodedStrings.decodeText("")
							+ scanningTarget.substring(scanningTarget
									.length() - 15);
					install_app = scanningTarget;
				} else {
					install_app = scanningTarget;
				}
			}
			activity.checkPathView.setText(BuildInfo.decode("")
					+ install_app);
			activity.checkCountView.setText(DecodedStrings.decodeText("") + checkedCount);
			activity.virusCountView.setText(BuildInfo.decode("")
							+ infectedCount + DecodedStrings.decodeText("") + scanDays
							+ BuildInfo.decode(""));
			activity.patternVersionView.setText(DecodedStrings.decodeText("")
					+ activity.updater.getLocalPatternVersion());

			String localDate = "";

			// The engine date is fetched only while engineDate is an empty string. Null or a
			// non-empty value is left as it is, so the lookup happens once.
			if (activity.engineDate != null && activity.engineDate.length() == 0) {
				localDate = activity.updater.getDualEngineDate();
				activity.engineDate = localDate;

			}
		} else if (msg.what == Constants2.UPDATE_DIALOG_SHOW) {
			// Status is reported only when a callback URL is set, and status_code is reset to
			// empty before it is sent.
			if(CommonUtil.callbackUrl != null) {
				VLog.d(ScanActivity.logTag, BuildInfo.decode("") );
				AppScanHelper.status_code = "";
				AppScanHelper.sendStatus(activity, false);
			}
		} else if (msg.what == Constants2.DIALOG_EXIT) {
			VLog.d(ScanActivity.logTag, DecodedStrings.decodeText("") );
			// On exit, status is sent only if a code is pending (status_code is not empty), and
			// the code is then cleared.
			if(CommonUtil.callbackUrl != null && !"".equals(AppScanHelper.status_code)) {
				VLog.d(ScanActivity.logTag,BuildInfo.decode(""));
				AppScanHelper.status_code = "";
				AppScanHelper.sendStatus(activity, false);
			}
			// The spinner created for LICESNSE_CHECKING_ALERT is dismissed here only when license
			// display is turned on.
			if (activity.showLicense) {
				if (activity.progressDialog != null
						&& !activity.isFinishing()) {
					activity.progressDialog.dismiss();
				}
			}
		} else if (msg.what == Constants2.LICESNSE_CHECKING_ALERT) {
			if (activity.showLicense) {
				VLog.d(ScanActivity.logTag,
						DecodedStrings.decodeText(""));
				// The new spinner replaces any earlier progressDialog reference, which is the one
				// the DIALOG_EXIT branch dismisses.
				activity.progressDialog = new ProgressDialog(activity);
				activity.progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				activity.progressDialog.setMessage(BuildInfo
						.decode(""));
				if (!activity.isFinishing()
						&& activity.progressDialog != null) {
					activity.progressDialog.show();
				}
			}

		} else if (msg.what == Constants2.RTIN_CECK_START) {
			if(activity.showRooting) {
				Toast.makeText(activity.getBaseContext(), DecodedStrings.decodeText(""), Toast.LENGTH_SHORT).show();
			}

		} else if (msg.what == Constants2.SCAN_BREAK_CONTINUITY_FULL_MODE) {

			VLog.d(ScanActivity.logTag,
					BuildInfo.decode("")
							+ activity.resultList.size());
			if (activity.resultList == null || activity.resultList.size() < 1) {
				activity.setResult(1230);
				activity.finish();
			} else {
				activity.openResultLog(true);
			}
		}
		else if (msg.what == Constants2.RTIN_DB_FAIL) {
			if (CommonUtil.callbackUrl != null) {
				VLog.d(ScanActivity.logTag, DecodedStrings.decodeText(""));
				AppScanHelper.status_code = "";
			}

			VLog.d(ScanActivity.logTag, BuildInfo.decode("")
					+ msg.what + DecodedStrings.decodeText("") +
					msg.getData().getString(BuildInfo.decode(""))
					);
			VLog.d(ScanActivity.logTag,
					DecodedStrings.decodeText(""));
			// rooting_detected takes firstToken, which may have been parsed from this message or
			// an earlier one, and sendStatus is called before the result screen is shown.
			AppScanHelper.rooting_detected = firstToken;
			AppScanHelper.sendStatus(activity, false);
			// The result text is read through a resource id that is looked up by name at run time.
			String rootingText = AppScanHelper.getResourceText(MVaccineUtil.getResourceId(activity,
							BuildInfo.decode(""), DecodedStrings.decodeText("")));
			// Each branch gives showDetectionResult its own code: 1240 here, 1200 for RTIN_APP and
			// RTIN_EXIT_APP, 1220 for RTIN_YES, 1210 for RTIN_YES_OR_NO and 1250 for
			// REMOTE_DETECTED.
			activity.showDetectionResult(1240, rootingText,
					AppScanHelper.rooting_detected);
			// setRootingResult receives 2 in the DB-fail, app and exit-app branches and 1 in the
			// yes branch. The yes-or-no and remote branches do not call it.
			ScanActivity.setRootingResult(2);
			activity.finish();

		} else if (msg.what == Constants2.RTIN_APP) {
			if (CommonUtil.callbackUrl != null) {
				VLog.d(ScanActivity.logTag, BuildInfo.decode(""));
				AppScanHelper.status_code = "";
			}
			AppScanHelper.rooting_detected = firstToken;
			AppScanHelper.sendStatus(activity, false);
			String remoteAppTitle = activity.rootingPackageName;
			// The title is the second part of rootingPackageName after splitting, followed by a
			// separator and a resource text.
			remoteAppTitle = remoteAppTitle.split(BuildInfo.decode(""))[1] + DecodedStrings.decodeText("")
					+ AppScanHelper.getResourceText(MVaccineUtil.getResourceId(activity,
					BuildInfo.decode(""), DecodedStrings.decodeText("")));
			activity.showDetectionResult(1200, remoteAppTitle,
					AppScanHelper.rooting_detected);

			ScanActivity.setRootingResult(2);
			activity.finish();

		} else if (msg.what == Constants2.RTIN_YES) {
			if (CommonUtil.callbackUrl != null) {
				VLog.d(ScanActivity.logTag, BuildInfo.decode(""));
				AppScanHelper.status_code = "";
			}
			// Unlike the other rooting branches, RTIN_YES and RTIN_YES_OR_NO set rooting_detected
			// but do not call sendStatus.
			AppScanHelper.rooting_detected = firstToken;
			String rootingText = AppScanHelper.getResourceText(MVaccineUtil.getResourceId(activity,
							DecodedStrings.decodeText(""), BuildInfo.decode("")));
			activity.showDetectionResult(1220, rootingText,
					AppScanHelper.rooting_detected);
			ScanActivity.setRootingResult(1);
			activity.finish();

		} else if (msg.what == Constants2.RTIN_YES_OR_NO) {
			if (CommonUtil.callbackUrl != null) {
				VLog.d(ScanActivity.logTag,
						DecodedStrings.decodeText(""));
				AppScanHelper.status_code = "";
			}
			AppScanHelper.rooting_detected = firstToken;
			String rootingText = AppScanHelper.getResourceText(MVaccineUtil.getResourceId(activity,
							BuildInfo.decode(""), DecodedStrings.decodeText("")));
			activity.showDetectionResult(1210, rootingText,
					AppScanHelper.rooting_detected);
			// The activity finishes without setting a rooting result.
			activity.finish();

		} else if (msg.what == Constants2.SCAN_EXIT) {

			VLog.d(ScanActivity.logTag,
					BuildInfo.decode("")
							+ activity.resultList.size());
			if (activity.resultList != null && activity.resultList.size() >= 1) {

				if(CommonUtil.callbackUrl != null) {
					VLog.d(ScanActivity.logTag,DecodedStrings.decodeText("") );
					AppScanHelper.status_code = "";
				}

				// The malware report thread starts only when getValue9 is non-empty and freeMemory
				// returns less than 1000000.
				if(!"".equals(DecodedStrings.getValue9())) {
					if (DecodedStrings.getValue9() != null && !DecodedStrings.getValue9().equalsIgnoreCase("") && DecodedStrings.freeMemory() < 1000000) {
						MVaccineUtil.SendMalwareThread tr = new MVaccineUtil.SendMalwareThread(activity.getApplicationContext(), DecodedStrings.getValue9(), activity.resultList);
						tr.start();
					}
				}

				// 악성앱 정보 전달
				Bundle bundle2 = new Bundle();
				// One bundle carrying the site id is sent first, then one bundle per result
				// holding its name, type and path, in list order.
				bundle2.putString(BuildInfo.decode(""),
						Constants.site_id);
				bundle2.putString(DecodedStrings.decodeText(""),
						BuildInfo.decode(""));
				AppScanHelper.sendBundle(activity, "",
						bundle2);
				for (int x = 0; x < activity.resultList.size(); x++) {
					String appName = "";
					// An entry whose looked-up value is the empty string gets a fixed decoded
					// name; any other value is passed to getAppName.
					if ("".equals(activity.resultList
							.get(x).get(DecodedStrings.decodeText("")))) {
						appName = BuildInfo.decode("");
					} else {
						appName = AppScanHelper.getAppName(activity.resultList
								.get(x).get(DecodedStrings.decodeText("")));
					}
					String type = activity.resultList.get(x).get(
							BuildInfo.decode(""));
					String filePath = activity.resultList.get(x).get(DecodedStrings.decodeText(""));
					VLog.d(ScanActivity.logTag, BuildInfo.decode("")
							+ appName + DecodedStrings.decodeText("") + type + BuildInfo.decode("")
							+ filePath);
					Bundle bundle = new Bundle();
					bundle.putString(DecodedStrings.decodeText(""), appName);
					bundle.putString(BuildInfo.decode(""), type);
					bundle.putString(DecodedStrings.decodeText(""), filePath);
					AppScanHelper.sendBundle(activity, "",
							bundle);
				}
				// In the foreground the result log opens and the activity stays open. In the
				// background a detection notification is posted and the activity finishes.
				if (activity.foregroundOrBackground) {
					AppScanHelper.virus_detected = "";
					activity.openResultLog(false);
				} else {
					NotificationHelper.handleDetection(activity.getApplicationContext(), null,
							BuildInfo.decode(""));

					activity.finish();
				}
			} else {
				// 악성앱이 없으면 결과 코드 1000으로 종료
				activity.setResult(1000);
				// Clearing virus_detected and cancelling notifications means a clean scan leaves
				// none of an earlier detection's state behind.
				AppScanHelper.virus_detected = "";
				NotificationHelper.cancelNotifications(activity);

				activity.finish();
				return;
			}

		} else if (msg.what == Constants2.RTIN_EXIT_APP) {
			if (CommonUtil.callbackUrl != null) {
				VLog.d(ScanActivity.logTag, DecodedStrings.decodeText(""));
				AppScanHelper.status_code = "";
			}
			AppScanHelper.rooting_detected = firstToken;
			AppScanHelper.sendStatus(activity, false);
			// The exit-app branch uses a fixed decoded text instead of a resource lookup, but the
			// same code 1200 as RTIN_APP.
			String exitText = BuildInfo.decode("");
			activity.showDetectionResult(1200, exitText,
					AppScanHelper.rooting_detected);
			ScanActivity.setRootingResult(2);
			activity.finish();

		} else if (msg.what == Constants2.REMOTE_DETECTED) {
			if (CommonUtil.callbackUrl != null) {
				VLog.d(ScanActivity.logTag, DecodedStrings.decodeText(""));
				AppScanHelper.status_code = "";
			}
			// 원격 제어 앱 이름만 남김
			firstToken = firstToken.replaceAll(BuildInfo.decode(""), "").trim();
			// firstToken is overwritten in place, so later messages that carry no token string
			// reuse this shortened value.
			firstToken = firstToken.split(DecodedStrings.decodeText(""))[0];
			AppScanHelper.remote_detected = firstToken;
			AppScanHelper.sendStatus(activity, false);
			String remoteText = AppScanHelper.getResourceText(MVaccineUtil.getResourceId(activity,
							BuildInfo.decode(""), DecodedStrings.decodeText("")));
			String remoteMessage = remoteText + BuildInfo.decode("")
					+ AppScanHelper.remote_detected;
			activity.showDetectionResult(1250, remoteMessage,
					AppScanHelper.remote_detected);
			// remote_detected holds the name only for the sendStatus and showDetectionResult calls
			// and is cleared right after them.
			AppScanHelper.remote_detected = "";
			activity.finish();
		}
	}
}
