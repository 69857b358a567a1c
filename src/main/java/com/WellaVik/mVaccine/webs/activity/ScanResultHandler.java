package com.WellaVik.mVaccine.webs.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.util.MVaccineUtil;
import com.WellaVik.mVaccine.webs.BuildInfo;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;

class ScanResultHandler extends Handler {
	final ScanActivity activity;

	ScanResultHandler(ScanActivity activity, Looper looper) {
		super(looper);

		this.activity = activity;
	}

	public String firstToken;
	public String secondToken;

	@Override
	public void handleMessage(Message msg) {
		Bundle BD = (Bundle) msg.obj;

		ScanActivity.scanOption.setState(msg.what);

		String remoteApp = msg.getData().getString(DecodedStrings.decodeText(""));
		if (remoteApp != null && !"".equals(msg.getData().getString(BuildInfo.decode("")))) {

			VLog.d(ScanActivity.TAG, DecodedStrings.decodeText("") + ScanActivity.scanOption.getState());

			String tempString = msg.getData().getString(
					BuildInfo.decode(""));

			String[] minfo = tempString.split(DecodedStrings.decodeText(""));

			firstToken = minfo[0];
			VLog.d(ScanActivity.TAG,
					BuildInfo.decode("") + firstToken);

			if (minfo.length > 1) {
				secondToken = minfo[1];
				VLog.d(ScanActivity.TAG,
						DecodedStrings.decodeText("") + secondToken);
			}
		}

		if (BD != null) {

			if (BD.containsKey(BuildInfo.decode(""))) {
				int temp = BD.getInt(DecodedStrings.decodeText(""));
				if ( !activity.isFinishing() && activity.progressDialog != null) {
					if (!activity.progressDialog.isShowing()) {
						activity.progressDialog.show();
					}
					activity.progressDialog.setProgress(temp);
				}
			}

		} else if (ScanActivity.scanOption.getState() == Constants2.FULL_PROGRESS) {
			if (!ScanActivity.scanOption.isButtonLocked()) {
				activity.stopButton.setEnabled(true);
				activity.stopButton.setFocusable(true);
				activity.stopButton.setClickable(true);
				activity.stopButton.setSoundEffectsEnabled(true);
			}

			String scanningTarget = msg.getData().getString(BuildInfo.decode(""));
			int scanTime = msg.getData().getInt(DecodedStrings.decodeText(""));
			int infectedCount = msg.getData().getInt(BuildInfo.decode(""));
			int infectedWithCost = msg.getData().getInt(DecodedStrings.decodeText(""));
			int scanDays = msg.getData().getInt(BuildInfo.decode(""));

			activity.updateProgress(scanTime, infectedCount);

			// 긴 이름은 앞 10자와 뒤 15자만 남겨 표시
			String install_app = "";
			if (scanningTarget != null) {
				install_app = "";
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
			activity.scanTargetText.setText(BuildInfo.decode("")
					+ install_app);
			activity.infectedCountText.setText(DecodedStrings.decodeText("") + infectedCount);
			activity.scanInfoText.setText(BuildInfo.decode("")
							+ infectedWithCost + DecodedStrings.decodeText("") + scanDays
							+ BuildInfo.decode(""));
			activity.patternVersionText.setText(DecodedStrings.decodeText("")
					+ activity.engineInfo.getLocalPatternVersion());

			String localDate = "";

			if (activity.engineDate != null && activity.engineDate.length() == 0) {
				localDate = activity.engineInfo.getDualEngineDate();
				activity.engineDate = localDate;

			}
		} else if (ScanActivity.scanOption.getState() == Constants2.UPDATE_DIALOG_SHOW) {
			if(ScanActivity.scanOption.isStatusReportEnabled()) {
				VLog.d(ScanActivity.TAG, BuildInfo.decode("") );
				AppScanHelper.status_code = "";
				AppScanHelper.sendStatus(activity, false);
			}
		} else if (ScanActivity.scanOption.getState() == Constants2.DIALOG_EXIT) {
			VLog.d(ScanActivity.TAG, DecodedStrings.decodeText("") );
			if(ScanActivity.scanOption.isStatusReportEnabled() && !"".equals(AppScanHelper.status_code)) {
				VLog.d(ScanActivity.TAG,BuildInfo.decode(""));
				AppScanHelper.status_code = "";
				AppScanHelper.sendStatus(activity, false);
			}
			if (ScanActivity.scanOption.isScanAvailable()) {
				if (activity.progressDialog != null
						&& !activity.isFinishing()) {
					activity.progressDialog.dismiss();
				}
			}
		} else if (ScanActivity.scanOption.getState() == Constants2.LICESNSE_CHECKING_ALERT) {
			if (ScanActivity.scanOption.isScanAvailable()) {
				VLog.d(ScanActivity.TAG,
						DecodedStrings.decodeText(""));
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

		} else if (ScanActivity.scanOption.getState() == Constants2.RTIN_CECK_START) {
			if(ScanActivity.scanOption.isRootingToastEnabled()) {
				Toast.makeText(activity.getBaseContext(), DecodedStrings.decodeText(""), Toast.LENGTH_SHORT).show();
			}

		} else if (ScanActivity.scanOption.getState() == Constants2.SCAN_BREAK_CONTINUITY_FULL_MODE) {
			PackageManager pm = activity.getApplicationContext().getPackageManager();
			activity.malwareList = ScanActivity.scanManager.renewalVList(pm,
					ScanActivity.scanManager.getVList());

			VLog.d(ScanActivity.TAG,
					BuildInfo.decode("")
							+ activity.malwareList.size());
			if (activity.malwareList == null || activity.malwareList.size() < 1) {
				activity.setResult(1230);
				activity.finish();
			} else {
				activity.openMalwareResult(activity.scanMode);
			}
		}
		else if (ScanActivity.scanOption.getState() == Constants2.RTIN_DB_FAIL) {
			if (ScanActivity.scanOption.isStatusReportEnabled()) {
				VLog.d(ScanActivity.TAG, DecodedStrings.decodeText(""));
				AppScanHelper.status_code = "";
			}

			VLog.d(ScanActivity.TAG, BuildInfo.decode("")
					+ msg.what + DecodedStrings.decodeText("") +
					msg.getData().getString(BuildInfo.decode(""))
					);
			VLog.d(ScanActivity.TAG,
					DecodedStrings.decodeText(""));
			AppScanHelper.rooting_detected = firstToken;
			AppScanHelper.sendStatus(activity, false);
			String rootingText = activity
					.getString(MVaccineUtil.getResourceId(activity,
							BuildInfo.decode(""), DecodedStrings.decodeText("")));
			activity.showDetectionResult(1240, rootingText,
					AppScanHelper.rooting_detected);
			ScanActivity.setRootingResult(2);
			activity.finish();

		} else if (ScanActivity.scanOption.getState() == Constants2.RTIN_APP) {
			if (ScanActivity.scanOption.isStatusReportEnabled()) {
				VLog.d(ScanActivity.TAG, BuildInfo.decode(""));
				AppScanHelper.status_code = "";
			}
			AppScanHelper.rooting_detected = firstToken;
			AppScanHelper.sendStatus(activity, false);
			String remoteAppTitle = msg.getData().getString(DecodedStrings.decodeText(""));
			remoteAppTitle = remoteAppTitle.split(BuildInfo.decode(""))[1] + DecodedStrings.decodeText("")
					+ activity.getString(MVaccineUtil.getResourceId(activity,
					BuildInfo.decode(""), DecodedStrings.decodeText("")));
			activity.showDetectionResult(1200, remoteAppTitle,
					AppScanHelper.rooting_detected);

			ScanActivity.setRootingResult(2);
			activity.finish();

		} else if (ScanActivity.scanOption.getState() == Constants2.RTIN_YES) {
			if (ScanActivity.scanOption.isStatusReportEnabled()) {
				VLog.d(ScanActivity.TAG, BuildInfo.decode(""));
				AppScanHelper.status_code = "";
			}
			AppScanHelper.rooting_detected = firstToken;
			String rootingText = activity
					.getString(MVaccineUtil.getResourceId(activity,
							DecodedStrings.decodeText(""), BuildInfo.decode("")));
			activity.showDetectionResult(1220, rootingText,
					AppScanHelper.rooting_detected);
			ScanActivity.setRootingResult(1);
			activity.finish();

		} else if (ScanActivity.scanOption.getState() == Constants2.RTIN_YES_OR_NO) {
			if (ScanActivity.scanOption.isStatusReportEnabled()) {
				VLog.d(ScanActivity.TAG,
						DecodedStrings.decodeText(""));
				AppScanHelper.status_code = "";
			}
			AppScanHelper.rooting_detected = firstToken;
			String rootingText = activity
					.getString(MVaccineUtil.getResourceId(activity,
							BuildInfo.decode(""), DecodedStrings.decodeText("")));
			activity.showDetectionResult(1210, rootingText,
					AppScanHelper.rooting_detected);
			activity.finish();

		} else if (ScanActivity.scanOption.getState() == Constants2.SCAN_EXIT) {

			PackageManager pm = activity.getApplicationContext()
					.getPackageManager();

			activity.malwareList = ScanActivity.scanManager.renewalVList(pm,
					ScanActivity.scanManager.getVList());
			VLog.d(ScanActivity.TAG,
					BuildInfo.decode("")
							+ activity.malwareList.size());
			if (activity.malwareList != null && activity.malwareList.size() >= 1) {

				if(ScanActivity.scanOption.isStatusReportEnabled()) {
					VLog.d(ScanActivity.TAG,DecodedStrings.decodeText("") );
					AppScanHelper.status_code = "";
				}

				if(ScanActivity.scanOption.isMalwareUploadEnabled()) {
					if (ScanActivity.scanOption.getMalwareServerUrl() != null && !ScanActivity.scanOption.getMalwareServerUrl().equalsIgnoreCase("") && DecodedStrings.freeMemory() < 1000000) {
						MVaccineUtil.SendMalwareThread tr = new MVaccineUtil.SendMalwareThread(activity.getApplicationContext(), ScanActivity.scanOption.getMalwareServerUrl(), activity.malwareList);
						tr.start();
					}
				}

				// 악성앱 정보 전달
				Bundle bundle2 = new Bundle();
				bundle2.putString(BuildInfo.decode(""),
						Constants.site_id);
				bundle2.putString(DecodedStrings.decodeText(""),
						BuildInfo.decode(""));
				AppScanHelper.sendBundle(activity, "",
						bundle2);
				for (int x = 0; x < activity.malwareList.size(); x++) {
					String appName = "";
					if ("".equals(activity.malwareList
							.get(x).get(DecodedStrings.decodeText("")))) {
						appName = BuildInfo.decode("");
					} else {
						appName = AppScanHelper.getAppName(activity.malwareList
								.get(x).get(DecodedStrings.decodeText("")));
					}
					String type = activity.malwareList.get(x).get(
							BuildInfo.decode(""));
					String filePath = activity.malwareList.get(x).get(DecodedStrings.decodeText(""));
					VLog.d(ScanActivity.TAG, BuildInfo.decode("")
							+ appName + DecodedStrings.decodeText("") + type + BuildInfo.decode("")
							+ filePath);
					Bundle bundle = new Bundle();
					bundle.putString(DecodedStrings.decodeText(""), appName);
					bundle.putString(BuildInfo.decode(""), type);
					bundle.putString(DecodedStrings.decodeText(""), filePath);
					AppScanHelper.sendBundle(activity, "",
							bundle);
				}
				if (activity.showResultOnDetection) {
					AppScanHelper.virus_detected = "";
					activity.openMalwareResult(activity.scanMode);
				} else {
					NotificationHelper.handleDetection(activity.getApplicationContext(), null,
							BuildInfo.decode(""));

					activity.finish();
				}
			} else {
				// 악성앱이 없으면 결과 코드 1000으로 종료
				activity.setResult(1000);
				AppScanHelper.virus_detected = "";
				NotificationHelper.cancelNotifications(activity);

				activity.finish();
				return;
			}

		} else if (ScanActivity.scanOption.getState() == Constants2.RTIN_EXIT_APP) {
			if (ScanActivity.scanOption.isStatusReportEnabled()) {
				VLog.d(ScanActivity.TAG, DecodedStrings.decodeText(""));
				AppScanHelper.status_code = "";
			}
			AppScanHelper.rooting_detected = firstToken;
			AppScanHelper.sendStatus(activity, false);
			String exitText = BuildInfo.decode("");
			activity.showDetectionResult(1200, exitText,
					AppScanHelper.rooting_detected);
			ScanActivity.setRootingResult(2);
			activity.finish();

		} else if (ScanActivity.scanOption.getState() == Constants2.REMOTE_DETECTED) {
			if (ScanActivity.scanOption.isStatusReportEnabled()) {
				VLog.d(ScanActivity.TAG, DecodedStrings.decodeText(""));
				AppScanHelper.status_code = "";
			}
			// 원격 제어 앱 이름만 남김
			firstToken = firstToken.replaceAll(BuildInfo.decode(""), "").trim();
			firstToken = firstToken.split(DecodedStrings.decodeText(""))[0];
			AppScanHelper.remote_detected = firstToken;
			AppScanHelper.sendStatus(activity, false);
			String remoteText = activity
					.getString(MVaccineUtil.getResourceId(activity,
							BuildInfo.decode(""), DecodedStrings.decodeText("")));
			String remoteMessage = remoteText + BuildInfo.decode("")
					+ AppScanHelper.remote_detected;
			activity.showDetectionResult(1250, remoteMessage,
					AppScanHelper.remote_detected);
			AppScanHelper.remote_detected = "";
			activity.finish();
		}
	}
}
