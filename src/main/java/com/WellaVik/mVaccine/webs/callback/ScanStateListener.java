/*
 * Callback contract for the lifecycle of a scan: start, finish, or cancel.
 */
package com.WellaVik.mVaccine.webs.callback;

public interface ScanStateListener {
	void onStart();

	void onFinish();

	void onCancel();
}
