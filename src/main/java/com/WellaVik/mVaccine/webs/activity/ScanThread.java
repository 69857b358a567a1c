/*
 * Worker thread that runs BackgroundScanActivity.runScan while holding the shared
 * ToastHelper.gThreadLock, so the scan is serialized with any other code that takes that lock. It
 * logs the thread priority before and after the scan.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.os.Process;

import com.WellaVik.mVaccine.app.codec.Base64Util;
import com.WellaVik.mVaccine.app.logging.LogUtil;
import com.WellaVik.mVaccine.common.ToastHelper;
import com.solrelia.smartmedic.VLog;

class ScanThread extends Thread {
	
	final BackgroundScanActivity activity;

	@Override 
	public void run() {
		VLog.d(BackgroundScanActivity.logTag, Base64Util.unscrambleString("") + Process.getThreadPriority(Process.myTid()));

		ToastHelper.gThreadLock.lock();
		try {
			activity.runScan();
		} finally {
			ToastHelper.gThreadLock.unlock();
		}

		VLog.d(BackgroundScanActivity.logTag, LogUtil.decode("") + Process.getThreadPriority(Process.myTid()));
	}
	
	ScanThread(BackgroundScanActivity activity) {
		this.activity = activity;
	}
}
