/*
 * Static entry points for rooting, remote-control and emulator detection, secure-window flags, and
 * engine version, scan and result queries. The rooting scans share one ReentrantLock taken with
 * tryLock. Each scan initialises the engine, optionally verifies its native libraries, and returns
 * a numeric result string. Each can also run on a new thread that reports to a CListener.
 * initMvaccine binds an isolated service and keeps its binder in static fields. The four-argument
 * c and checkRooting then use it when bit 2 is set. Remote-control checks run on demand, or from
 * an ActivityLifecycleCallbacks registered on the Application that fires on each resume.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.WellaVik.mVaccine.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class CommonUtil {
	private static String LOG_TAG = "CommonUtil";
	
	public static final int ROOTING_EXIT_APP = 0;
	public static final int ROOTING_YES_OR_NO = 1;
	public static final int ROOTING_YES = 2;
	
	/**
	 * Set by the connection in initMvaccine and read by the four-argument c and checkRooting. It
	 * stays null until the service connects, and those methods use it only when isolServiceBound
	 * is true.
	 */
	private static IMvcIsolService isolServiceBinder = null;
	private static boolean isolServiceBound = false;
	/**
	 * Holds at most one rooting-check thread. The start methods do nothing while it is non-null,
	 * and stopRootingCheckThread clears it so a new one can start.
	 */
	private static RtCThread mRootingCheckThread = null;
	/**
	 * All three scan helpers take this with tryLock, so while one scan holds it, any other scan
	 * call returns "0" at once instead of waiting. Because it is public, outside code that holds
	 * it has the same effect.
	 */
	public static ReentrantLock checkRootLock = new ReentrantLock();
	
	public static boolean isRun = false;
	public static boolean isRunFgOrBg = false;
   	public static boolean isRunFromScanActivity = false;
	public static boolean isRunFromBackgroundScanActivity = false;
   	public static boolean isRunFromUiScanActivity = false;
    
   	public static void setRealtimeCheckYN(String yn) {
   		Constants.realtimeCheckYN = yn;
	}
	
	public static String getRealtimeCheckYN() {
		return Constants.realtimeCheckYN;
	}
	
	/**
	 * Binds only from a non-isolated process and only when bit ROOTING_YES (2) is set: a checkHint
	 * of 2 or 3 binds, 1 does not. Binding completes asynchronously, so checks made before
	 * onServiceConnected runs skip the isolated-service verdict.
	 */
	public static void initMvaccine(Context context, int checkHint) {
		if(!isIsolateProcess(context)) {
			if ((checkHint & ROOTING_YES) == ROOTING_YES) {
				MvaccineUtil.bindIsolService(context, new ServiceConnection() {

					@Override
					public void onServiceConnected(ComponentName className,
							IBinder service) {
						// The proxy is stored before the flag is set. A disconnect clears only the
						// flag and leaves the old proxy in the field.
						isolServiceBinder = IMvcIsolService.Stub.asInterface(service);

						isolServiceBound = true;
						
						VLog.d(LOG_TAG, "Mvc Isol Service bound");
					}

					@Override
					public void onServiceDisconnected(ComponentName arg0) {
						Thread.currentThread();
						isolServiceBound = false;
						VLog.d(LOG_TAG, "Mvc Isol Service Unbound");
					}});
			}
		}
	}
	
	@Deprecated
	public static String c(Context context, boolean rmCheck) {
		SmartMedicJni.checkSUFile = 0;
		return doScanRooting(context, rmCheck);
	}
	
	@Deprecated
	public static String c(Context context, boolean rmCheck, String[] message) {
		SmartMedicJni.checkSUFile = 0;
		return doScanRootingWithMessage(context, rmCheck, message);
	}
	
	/**
	 * 일반 루팅탐지 결과가 정상이고 checkSUFile에 2 비트가 있으면 분리 프로세스 루팅탐지 결과도 확인
	 * */
	@Deprecated
	public static String c(Context context, boolean rmCheck,
			String[] message, int checkSUFile) {
		
		// Unlike the other overloads, this passes the caller's checkSUFile to the engine before
		// scanning.
		SmartMedicJni.checkSUFile = checkSUFile;
		
		String result = doScanRootingWithMessage(context, rmCheck, message);
		
		// Only a result of "0" or below can be raised. Example: with checkSUFile = 3, bit 2 is
		// set, so a scan giving "0" becomes "3" if the service is bound and reports rooting. Any
		// positive result, including "6", is returned unchanged.
		if(Integer.parseInt(result) <= 0) {
			if((checkSUFile & 2) == 2) {
				if((checkSUFile & 2) == 
						2) {
					if(isolServiceBound) {
						if(MvaccineUtil.checkRootingIsolService(isolServiceBinder)) {
							result = "3";
						}
					}
				} 
			}
		}
		return result;
	}
	
	/**
	 * Each call starts a new thread and calls asyncCListener on that thread, passing the same
	 * message array. UI work inside the listener must be posted to the main thread.
	 */
	public static void c(final Context context, final boolean rmCheck, final String[] message, 
			final int internalCheck, final CListener asyncCListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = c(context, rmCheck, message, internalCheck);
				asyncCListener.onFinished(result, message);
			}
		}).start();
	}
	
	@Deprecated
	public static String checkRooting(Context context, boolean rmCheck) {
		SmartMedicJni.checkSUFile = 0;
		return doVerifiedScanRooting(context, rmCheck);
	}
	
	@Deprecated
	public static String checkRooting(Context context, boolean rmCheck, String[] message) {
		SmartMedicJni.checkSUFile = 0;
		return doScanRootingWithMessage(context, rmCheck, message);
	}
	
	@Deprecated
	public static String checkRooting(Context context, boolean rmCheck, 
			String[] message, int checkSUFile) {
		
		VLog.d(LOG_TAG, "Internal Check : " + checkSUFile);
		SmartMedicJni.checkSUFile = checkSUFile;
		
		String result = doScanRootingWithMessage(context, rmCheck, message);
		
		// Same rule as the four-argument c: the isolated-service verdict can only turn a result of
		// "0" or below into "3".
		if(Integer.parseInt(result) <= 0) {
			if((checkSUFile & 2) == 2) {
				if((checkSUFile & 2) == 
						2) {
					if(isolServiceBound) {
						if(MvaccineUtil.checkRootingIsolService(isolServiceBinder)) {
							result = "3";
						}
					}
				} 
			}
		}
		
		return result;
	}
	
	/**
	 * Runs the four-argument checkRooting on a new thread and delivers the result on that thread.
	 */
	public static void checkRooting(final Context context, final boolean rmCheck, 
			final String[] message, final int internalCheck, final CListener asyncCListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = checkRooting(context, rmCheck, message, internalCheck);
				asyncCListener.onFinished(result, message);
			}
			
		}).start();
	}
	
	/**
	 * 루팅 탐지 시 vso를 비교 하도록 처리 추가.
	 */
	@Deprecated
	public static String checkRootingVso(Context context, boolean rmCheck, String[] message, boolean vSo) {
		SmartMedicJni.checkSUFile = 0;
		// Nothing in this class resets vSo, so the value stays in effect for later scans made
		// through any method here.
		SmartMedic.vSo = vSo;
		return doScanRootingWithMessage(context, rmCheck, message);
	}
	
	/**
	 * Runs no native-library check. A failure in init or in the scan is swallowed and leaves "0",
	 * the same value a clean scan gives.
	 */
	private static String doScanRooting(Context context, boolean rmCheck) {
		boolean lockObtained = checkRootLock.tryLock();
		if (!lockObtained) {
            VLog.d(LOG_TAG, "checkRootLock already locked.");
            return "0";
        }
		
		String result = "0";
		try {
			SmartMedic.initInternal(context);
			
			SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
			result = scanner.scanRooting(rmCheck);
		} catch (Exception e) {
		} finally {
            // Runs on every path once tryLock succeeded, so the lock is always released.
            checkRootLock.unlock();
        }

		if(Global.debug) Log.d(LOG_TAG, "rooting result :" + result);
		
		return result;
	}
	
	/**
	 * message must be an array of at least one element; the scanner writes into it and message[0]
	 * is read back. A library verification failure returns "6", both before scanning and after an
	 * exception.
	 */
	private static String doScanRootingWithMessage(Context context, boolean rmCheck, String[] message) {
		VLog.d(LOG_TAG, "k");
		
		boolean lockObtained = checkRootLock.tryLock();
		if (!lockObtained) {
            VLog.d(LOG_TAG, "checkRootLock already locked.");
            return "0";
        }
		
		VLog.d(LOG_TAG, "checkRootLock lock()");
		
		String result = "0";
		try {
			SmartMedic.initInternal(context);
			
			if(SmartMedic.verifySoFiles(context, true)) {
				SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
				String scanResult = scanner.scanRooting(rmCheck, message);
				if(Global.debug) Log.d(LOG_TAG, "scanRooting result " + scanResult);
				if(Global.debug) Log.d(LOG_TAG, "scanRooting message " + message[0]);
				
				// Unless Global.checkRootProcess is set, a "2" from the scanner is reported as
				// "0".
				if(!Global.checkRootProcess && "2".equals(scanResult)) {
					scanResult = "0";
				}
				
				// For "4", message[0] is treated as a package name and replaced by its label. If
				// that package is installed with the label Foo, message[0] becomes "'Foo'" and the
				// result is "4". If it is not installed, the result stays "0" and message[0] is
				// unchanged.
				if("4".equals(scanResult))  {
					String appName = findRootingAppName(context, message[0]);
					// 앱 이름을 찾지 못하면 결과는 "0"으로 유지
					if(appName != null) {
						message[0] = appName;
						result = scanResult;
					}
				} else {
					result = scanResult;
				}
			} else {
				VLog.d(LOG_TAG, "verify so - failed");
				// A return inside try still runs the finally block, so the lock is released here
				// too.
				return "6";
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = new String[2];
			// After an exception the libraries are checked again. A failure gives "6"; otherwise
			// the result is whatever was set before the throw, which is "0" unless the assignment
			// already ran.
			if(!SmartMedic.verifySoFiles(context, true)) {
				VLog.d(LOG_TAG, "verify so - failed");
				return "6";
			}
		} finally {
            checkRootLock.unlock();
            VLog.d(LOG_TAG, "checkRootLock unlock()");
        }
		
		VLog.d(LOG_TAG, "rooting result :" + result + "message : " + message);
		return result;
	}
	
	/**
	 * Checks the libraries before creating a scanner. It fills no message and applies no "2" or
	 * "4" handling.
	 */
	private static String doVerifiedScanRooting(Context context, boolean rmCheck) {
		VLog.d(LOG_TAG, "j");
		
		boolean lockObtained = checkRootLock.tryLock();
		if (!lockObtained) {
            VLog.d(LOG_TAG, "checkRootLock already locked.");
            return "0";
        }
		
		VLog.d(LOG_TAG, "checkRootLock lock()");
		
		String result = "0";
		try {
			SmartMedic.initInternal(context);
			
			if(!SmartMedic.verifySoFiles(context, true)) {
				VLog.d(LOG_TAG, "verify so - failed");
				return "6";
			}
			
			SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
			result = scanner.scanRooting(rmCheck);
		} catch (Exception e) {
			if(!SmartMedic.verifySoFiles(context, true)) {
				VLog.d(LOG_TAG, "verify so - failed");
				return "6";
			}
			e.printStackTrace();
		} finally {
            checkRootLock.unlock();
            VLog.d(LOG_TAG, "checkRootLock unlock()");
        }
		VLog.d(LOG_TAG, "rooting result :" + result);
		return result;
	}
	
	public static boolean ckRmControl(Context ctx) {
		// Defaults to the check without ManagerController.checkRmInternal.
		return ckRmControl(ctx, false);
	}
	
	/**
	 * @param ctx
	 * @param internalCheck true : ManagerController.checkRmInternal 결과도 포함
	 * @return 원격제어 탐지 여부
	 */
	public static boolean ckRmControl(Context ctx, boolean internalCheck) {
		VLog.d(LOG_TAG, "checkRemoteDetect()");
		boolean isDetected = false;
		
		Set<String> set = checkRm(ctx, internalCheck);
		
		// Detection means only that checkRm returned a non-empty set. Because checkRm returns an
		// empty set when it fails early, an error reads as not detected.
		if(set.size() > 0) {
			VLog.d(LOG_TAG, "Remote Control conntection Detected!!!");
			isDetected = true;
		}
		VLog.d(LOG_TAG, "isDetected : " + isDetected);
		return isDetected;
	}
	
	/**
	 * Returns the names ManagerController reported, and with internalCheck also those from
	 * checkRmInternal; the set drops duplicates. An exception before the first call returns leaves
	 * the empty set. One thrown in checkRmInternal keeps the first call's entries.
	 */
	public static Set<String> checkRm(Context context, boolean internalCheck) {
		Set<String> recognizedRm = new HashSet<String>();
		
		VLog.d(LOG_TAG, "checkRemoteDetect()");
		try {
			SmartMedic.initInternal(context);
			
			recognizedRm = ManagerController.checkRmControl(context, true, false);
			if(internalCheck) {
				recognizedRm.addAll(ManagerController.checkRmInternal(context));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recognizedRm;
	}
	
	/**
	 * Synchronous. It returns MvaccineUtil.ckem's answer, or false if that throws. There is no
	 * white-device check and no second test, unlike the listener overload.
	 */
	public static boolean isEmulator(Context context) {
		VLog.d(LOG_TAG, "isEmulator()");
		try {
			return MvaccineUtil.ckem(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void startRootingCheckThread(Context context, boolean isReStart) {
		if(mRootingCheckThread == null) {
			mRootingCheckThread = new RtCThread(context, isReStart);
			mRootingCheckThread.start();
		}
	}

	/**
	 * The hint is applied before start so the thread sees it from its first run.
	 */
	public static void startRootingCheckThread(Context context, boolean isReStart, int rootingCheckHint) {
		if(mRootingCheckThread == null) {
			mRootingCheckThread = new RtCThread(context, isReStart);
			mRootingCheckThread.setRootingIndex(rootingCheckHint);
			mRootingCheckThread.start();
		}
	}
	
	/**
	 * Both the hint and the sleep time are set before the thread starts.
	 */
	public static void startRootingCheckThread(Context context, boolean isReStart, int rootingCheckHint, long sleepTime) {
		if(mRootingCheckThread == null) {
			mRootingCheckThread = new RtCThread(context, isReStart);
			mRootingCheckThread.setRootingIndex(rootingCheckHint);
			mRootingCheckThread.setSleepTime(sleepTime);
			mRootingCheckThread.start();
		}
	}
	
	public static void stopRootingCheckThread() {
		if(mRootingCheckThread != null) {
			// The timer is removed before the thread is stopped. The field is then cleared so a
			// later start call creates a fresh thread.
			mRootingCheckThread.removeTimer(); 
			mRootingCheckThread.stopRootingCheckThread();
			mRootingCheckThread = null;
		}
	}
	
	public static void setTimerTimeForDebug(long sleepTime) {
		// Acts only when Global.debug is set, and only on the thread stored by a start method.
		if(Global.debug) mRootingCheckThread.setTimerTimeForDebug(sleepTime);
	}
	
	/**
	 * Walks the view tree depth-first. EditText and Button both extend TextView, so the cast holds
	 * for all three. Example: a LinearLayout holding a FrameLayout that contains a TextView sets
	 * that TextView's font through one recursive call.
	 */
	public static void setFont(ViewGroup group, Typeface font) {
	    int count = group.getChildCount();
	    View v;
	    for(int i = 0; i < count; i++) {
	        v = group.getChildAt(i);
	        if(v instanceof TextView || v instanceof EditText || v instanceof Button) {
	            ((TextView)v).setTypeface(font);
	        } else if(v instanceof ViewGroup)
	            setFont((ViewGroup)v, font);
	    }
	}
	
	/**
	 * cmdLine is looked up as a package name. The result is the quoted label (for example
	 * "'Foo'"), the package name itself when the label is empty, or null when the package is not
	 * installed.
	 */
	public static String findRootingAppName(Context context, String cmdLine) {
		String rootingAppName = null;
		PackageManager pm = null;
		try {
			pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(cmdLine, 0);
			
			if(info != null && info.applicationInfo != null) {
				String label = info.applicationInfo.loadLabel(pm).toString();
				if(Global.debug) Log.d(LOG_TAG, "rootingAppName : " + label);
				if(!TextUtils.isEmpty(label)) {
					rootingAppName = "'" + label + "'";
				} else {
					// 라벨이 없으면 패키지명을 그대로 사용
					rootingAppName = cmdLine;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			if(Global.debug) e.printStackTrace();
		}
		return rootingAppName;
	}
    
	public static String getLocalPatternVersion(Context context) {
		// Each of these getters builds a new updater, so no updater state is kept in this class.
		SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(context);
		return updater.getLocalPatternVersion();
	}
	
	public static String getDualEngineDate(Context context) {
		SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(context);
		return updater.getDualEngineDate();
	}
	
	public static String getLocalEngineVersion(Context context) {
		SmartMedicUpdaterImpl updater = new SmartMedicUpdaterImpl(context);
		return updater.getLocalEngineVersion();
	}
	
	/**
	 * Expects a non-null name. "Android/" takes priority over "name:", which takes priority over
	 * plain commas. Example: "x, Android/Foo.A, y" gives step1 "Android/Foo.A, y", and
	 * substring(8, 13) is "Foo.A". "id:1,name:Bar,z" gives "Bar". "a,b,c,d" splits into four parts
	 * and yields "c", while "a,b,c" has only three and is returned whole.
	 */
	public static String convertVirusName(String virusName) {
		if(virusName.equals("")) return virusName;
		if(virusName.contains("Android/")) {
			String step1 = virusName.substring(virusName.indexOf("Android/"));
			String step2 = step1.substring(8, step1.indexOf(",") < 0 ? step1.length() : step1.indexOf(","));
			virusName = step2;
		} else if(virusName.contains("name:")) {
			String step1 = virusName.substring(virusName.indexOf("name:"));
			String step2 = step1.substring(5, step1.indexOf(",") < 0 ? step1.length() : step1.indexOf(","));
			virusName = step2;
		} else if(virusName.contains(",")) {
			String[] splitVirusName =  virusName.split(",");
			if(splitVirusName.length > 3) {
				virusName = splitVirusName[2];
			}
		}
		return virusName;
	}
	
	/**
	 * Adds FLAG_SECURE only in onActivityCreated, so activities that already exist are unaffected.
	 * The callback is never unregistered; unSetDisplaySecure registers a second callback and does
	 * not remove this one.
	 */
	public static void setDisplaySecure(Application context) {
		context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivityResumed(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}
			
		});
	}
	
	public static void unSetDisplaySecure(Application context) {
		// Clears FLAG_SECURE only for activities created after this call. Any callback added
		// earlier by setDisplaySecure also stays registered.
		context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivityResumed(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}
			
		});
	}
	
	public static void setActivitySecure(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Window window = activity.getWindow();
		// The flag is read before it is changed, so the window is re-added only when FLAG_SECURE
		// was actually off.
		boolean isUnSet = (activity.getWindow().getAttributes().flags & 
    			WindowManager.LayoutParams.FLAG_SECURE) == 0;
		window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// A decor view that is already attached is removed and added again with the updated
		// attributes. One that is not attached yet gets the flag when it is first added.
		if(isUnSet && window.getDecorView().isAttachedToWindow()) {
			wm.removeViewImmediate(window.getDecorView());
			wm.addView(window.getDecorView(), window.getAttributes());
		}
	}
	
	public static void unSetActivitySecure(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Window window = activity.getWindow();
		boolean isSet = (activity.getWindow().getAttributes().flags & 
    			WindowManager.LayoutParams.FLAG_SECURE) != 0;
		window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// Mirrors setActivitySecure: the decor view is re-added only if the flag was on and the
		// view is attached.
		if(isSet && window.getDecorView().isAttachedToWindow()) {
			wm.removeViewImmediate(window.getDecorView());
			wm.addView(window.getDecorView(), window.getAttributes());
		}
	}
	
	/**
	 * Shared by every registration. Once the first update attempt ends, whether it succeeded or
	 * failed, later resumes no longer start the update.
	 */
	private static boolean isCkRmUpdated = false;
	
	@Deprecated
	public static void registerCkRmOnResume(Application context, final boolean useBlockWindow, 
			final ManagerController.CkRmActivityListener listener) {
		CheckRemoteOption checkRemoteOption = new CheckRemoteOption();
		checkRemoteOption.setUseBlackWindow(useBlockWindow);
		
		registerCkRmOnResume(context, checkRemoteOption, listener);
	}
	
	@Deprecated
	public static void registerCkRmOnResume(Application context, final boolean useBlockWindow, final boolean asyncCheck,
			final ManagerController.CkRmActivityListener listener) {
		
		CheckRemoteOption checkRemoteOption = new CheckRemoteOption();
		
		checkRemoteOption.setUseBlackWindow(useBlockWindow);
		checkRemoteOption.setAsyncCheck(asyncCheck);
		
		registerCkRmOnResume(context, checkRemoteOption, listener);
	}
	
	@Deprecated
	public static void registerCkRmOnResume(Application context, final boolean useBlockWindow, final boolean asyncCheck,
			final boolean useCkRmUpdate, final String updateUrl, final ManagerController.CkRmActivityListener listener) {
		CheckRemoteOption checkRemoteOption = new CheckRemoteOption();
		
		checkRemoteOption.setUseBlackWindow(useBlockWindow);
		checkRemoteOption.setAsyncCheck(asyncCheck);
		checkRemoteOption.setUseCkRmUpdate(useCkRmUpdate);
		checkRemoteOption.setCkRmUpdateUrl(updateUrl);
		
		registerCkRmOnResume(context, checkRemoteOption, listener);
	}
	
	@Deprecated
	public static void registerCkRmOnResume(Application context, final boolean useBlockWindow, final boolean asyncCheck,
			final boolean useCkRmUpdate, final String updateUrl, final boolean internalCheck, final ManagerController.CkRmActivityListener listener) {
		
		CheckRemoteOption checkRemoteOption = new CheckRemoteOption();
		checkRemoteOption.setUseBlackWindow(useBlockWindow);
		checkRemoteOption.setAsyncCheck(asyncCheck);
		checkRemoteOption.setUseCkRmUpdate(useCkRmUpdate);
		checkRemoteOption.setCkRmUpdateUrl(updateUrl);
		checkRemoteOption.setInternalCheck(internalCheck);
		
		registerCkRmOnResume(context, checkRemoteOption, listener);
	}
	
	/**
	 * The callback runs on every activity resume. Depending on checkRemoteOption, it updates
	 * patterns once, then runs the remote check either on a new thread or inline, and calls
	 * rmListener only when something is found.
	 */
	public static void registerCkRmOnResume(final Application context, final CheckRemoteOption checkRemoteOption, 
			final ManagerController.CkRmActivityListener rmListener) {
		VLog.d(LOG_TAG, "ckRmControlOnResume()");
		try {
			// An init failure is only logged, and the callback is still registered.
			SmartMedic.initInternal(context);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
				
		// The reference is kept so unregisterCkRmOnResume can remove it. A second registration
		// replaces the stored reference.
		context.registerActivityLifecycleCallbacks(rmActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if(checkRemoteOption.isUseBlackWindow()) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivityResumed(final Activity activity) {
				// Skips activities whose class is directly in that package. Activities in its
				// subpackages are still checked.
				if(activity.getClass().getPackage().getName().equals("com.WellaVik.mVaccine.b2b2c.activity")) return;
				
				if(checkRemoteOption.isUseCkRmUpdate() && isCkRmUpdated == false) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try {
								SmartMedicUpdater updater = new SmartMedicUpdaterImpl(context.getApplicationContext());
								boolean isAvailableNetwork = updater.isAvailableNetwork();
								boolean isConnectNetwork = updater.isConnectNetwork();
								
								if(isAvailableNetwork && isConnectNetwork) {
									// A null or empty URL leaves the updater's URL unchanged.
									if(checkRemoteOption.getCkRmUpdateUrl() != null && 
											!"".equals(checkRemoteOption.getCkRmUpdateUrl())) {
										updater.setUrl(checkRemoteOption.getCkRmUpdateUrl());
									}
									try {
										// The message string is looked up by resource name at
										// runtime. If it is missing, the exception is caught and
										// the update continues.
										updater.setLicExpiredMsg(context.getApplicationContext().
												getString(context.getApplicationContext().getResources().getIdentifier("mv_license_expired", "string", context.getApplicationContext().getPackageName())));
									} catch (Exception e) {
										e.printStackTrace();
									}
									updater.loadServerVersionInfo();
									updater.loadRSL();
									
									if(isAvailableNetwork && !updater.isMatchPatterVersion()) {
										try {
											updater.updatePattern();
										} catch (NetworkNotAvailableException e) {
											e.printStackTrace();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Set in finally so that the update runs at most once, even when
								// it fails.
								isCkRmUpdated = true;
							}
							
							// After the update, this thread runs its own remote check, separate
							// from the one below. On that first resume, both checks can call
							// rmListener.
							Set<String> set = ManagerController.checkRmControl(activity, true, false);
							if(checkRemoteOption.isInternalCheck()) {
								set.addAll(ManagerController.checkRmInternal(activity));
							}
							
							if(set.size() > 0) {
								rmListener.onDetected(set.toString(), activity);
							}
						}
					};

					Thread th = new Thread(runnable);
					th.start();
				}
				
				
				// The async path starts a thread per resume. The else path runs on the thread that
				// delivered onActivityResumed, which for lifecycle callbacks is the main thread.
				if(checkRemoteOption.isAsyncCheck()) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							VLog.d(LOG_TAG, "start remote check");
							Set<String> set = ManagerController.checkRmControl(activity, true, false);
							
							if(checkRemoteOption.isInternalCheck()) {
								set.addAll(ManagerController.checkRmInternal(activity));
							}
							
							if(set.size() > 0) {
								rmListener.onDetected(set.toString(), activity);
							}
							VLog.d(LOG_TAG, "end remote check");
						}
					};
					
					Thread th = new Thread(runnable);
					th.start();
				} else {
					Set<String> set = ManagerController.checkRmControl(activity, true, false);
					if(checkRemoteOption.isInternalCheck()) {
						set.addAll(ManagerController.checkRmInternal(activity));
					}
					if(set.size() > 0) {
						// The listener receives set.toString(), for example "[a, b]", together
						// with the resumed activity.
						rmListener.onDetected(set.toString(), activity);
					}
				}
					
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}
			
		});
	}
	
	private static Application.ActivityLifecycleCallbacks rmActivityLifecycleCallback = null;
	
	public static void unregisterCkRmOnResume(Application context) {
		// Removes only the most recently registered callback.
		context.unregisterActivityLifecycleCallbacks(rmActivityLifecycleCallback);
		rmActivityLifecycleCallback = null;
	}
	
	/**
	 * Splits the engine's reply on "###", so "a###b" gives [a, b] and an empty reply gives a list
	 * holding one empty string. Any exception leaves an empty list.
	 */
	public static ArrayList<String> checkRmPkgByEng(Context context) {
		ArrayList<String> arrList = new ArrayList<String>();
		try {
			SmartMedic.initInternal(context);
			String res = ManagerController.Companion.checkRmAllPkg(context, Constants.license_key, Constants.site_id);
			String[] pkgs = res.split("###");
			arrList = new ArrayList<String>(Arrays.asList(pkgs));
		} catch (Exception e) {
			e.printStackTrace();
		}
		VLog.d(LOG_TAG, "checkRmPkgByEng() list size : " + arrList.size());
		return arrList;
	}
	
	public static String spbp(SmartMedicScannerImpl scanner, final String path, final String pkgName, final boolean dualEngine) {
		// Changes the caller's scanner setting, which stays in effect for later scans on that
		// scanner.
		scanner.setUseDualEngine(dualEngine);
		String res = scanner.scanPackageByPath(pkgName, path);
		return res;
	}
	
	/**
	 * Treats a SecurityException from getRunningAppProcesses as meaning the process is isolated.
	 * Any other outcome returns false.
	 */
	public static boolean isIsolateProcess(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			am.getRunningAppProcesses();
		} catch (SecurityException ex) {
			return true;
		}
		return false;
	}
	
	/**
	 * On API 28 and later this uses Application.getProcessName. Earlier versions call
	 * ActivityThread.currentProcessName through reflection, and any reflection failure is rethrown
	 * as a RuntimeException.
	 */
	private static String getProcessName() {
	    String processName = null;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
	        return Application.getProcessName();
	    }

	    try {
	        final Class<?> activityThread = Class.forName("android.app.ActivityThread");
	        final Method method = activityThread.getDeclaredMethod("currentProcessName");
	        processName = (String) method.invoke(null);
	    } catch (ClassNotFoundException e) {
	        throw new RuntimeException(e);
	    } catch (NoSuchMethodException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    } catch (InvocationTargetException e) {
	        throw new RuntimeException(e);
	    }

	    return processName;
	}
	
	/**
	 * True only inside an isolated process whose name contains "mvcIsolService".
	 */
	public static boolean isMvcIsolService(Context context) {
		if(isIsolateProcess(context)) {
			String pName = getProcessName();
			if(pName.contains("mvcIsolService")) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	public interface CkEmListener {
		public void OnFinished(boolean isem);
	}
	
	/**
	 * <p>에뮬레이터 탐지. White Device일 경우 False 리턴, 1차 탐지되지 않으면 ckemmm으로 재확인</p>
	 * @param context
	 * @param pUpdateUrl
	 * @param listener
	 */
	public static void isEmulator(final Context context, final String pUpdateUrl, final CkEmListener listener) {
		// Runs on a new thread and reports through listener on that thread. A white device gives
		// false. If ckem is true, patterns are updated and the white check is repeated, and a
		// now-white device gives false. If ckem is false, ckemmm decides. Any exception gives
		// false.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					SmartMedic.initInternal(context);
					SmartMedicScannerImpl scan = new SmartMedicScannerImpl(context);
					boolean isWhiteEmDevice = scan.getIsWhiteEmDevice();
					VLog.d(LOG_TAG, "ck em white 1 : " + isWhiteEmDevice);
					
					if(isWhiteEmDevice) {
						listener.OnFinished(false);
						return;
					}
					
					boolean result = MvaccineUtil.ckem(context);
					VLog.d(LOG_TAG, "isem ck1 : " + result);
					
					if(result) {
						MvaccineUtil.updatePattern(context, pUpdateUrl);
						isWhiteEmDevice = new SmartMedicScannerImpl(context).getIsWhiteEmDevice();
						VLog.d(LOG_TAG, "ck em white 2 : " + isWhiteEmDevice);
						if(isWhiteEmDevice) {
							listener.OnFinished(false);
							return;
						}
					} else {
						result = MvaccineUtil.ckemmm(context);
					}
					
					listener.OnFinished(result);
				} catch (Exception e) {
					e.printStackTrace();
					VLog.d(LOG_TAG, "error");
					listener.OnFinished(false);
				}
			}
		};
		
		Thread th = new Thread(runnable);
		th.start();
	}
	
	/**
	 * <p>에뮬레이터 탐지. White Device일 경우 False 리턴</p>
	 * @param context
	 * @param pUpdateUrl
	 * @param listener
	 */
	public static void isem(final Context context, final String pUpdateUrl, final CkEmListener listener) {
		// Same flow as the listener overload of isEmulator, except that a false ckem result is
		// final and there is no ckemmm second check.
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					SmartMedic.initInternal(context);
					
					SmartMedicScannerImpl scan = new SmartMedicScannerImpl(context);
					boolean isWhiteEmDevice = scan.getIsWhiteEmDevice();
					VLog.d(LOG_TAG, "ck em white 1 : " + isWhiteEmDevice);
					
					if(isWhiteEmDevice) {
						listener.OnFinished(false);
						return;
					}
					
					boolean result = MvaccineUtil.ckem(context);
					VLog.d(LOG_TAG, "isem ck1 : " + result);
					
					if(result) {
						MvaccineUtil.updatePattern(context, pUpdateUrl);
						isWhiteEmDevice = new SmartMedicScannerImpl(context).getIsWhiteEmDevice();
						VLog.d(LOG_TAG, "ck em white 2 : " + isWhiteEmDevice);
						
						if(isWhiteEmDevice) {
							listener.OnFinished(false);
							return;
						}
					} 
					
					listener.OnFinished(result);
				} catch (Exception e) {
					e.printStackTrace();
					VLog.d(LOG_TAG, "error");
					listener.OnFinished(false);
				}
			}
		};
		
		Thread th = new Thread(runnable);
		th.start();
	}
	
	/**
	 * 알림차단여부를 체크
	 * @param context
	 * @return
	 */
	public static boolean checkNotiPermission(Context context)
	{
		// Returns exactly what areNotificationsEnabled reports for this app.
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

		if (notificationManagerCompat.areNotificationsEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * 진단결과를 반환
	 * @param context
	 * @param isDetect (true = getVList 결과, false = getMalwareList 결과)
	 */
	public static ArrayList<Map> getScanResult(Context context, boolean isDetect)
	{
		PackageManager packageManager = context.getPackageManager();
		ArrayList<Map> res;
		ArrayList<Map> tempStr;
		// Opens the helper for database "MVCSM.db" at version 2. Both branches pass their list
		// through renewalVList with the PackageManager.
		DBManager instance = DBManager.getInstance(context, "MVCSM.db",null, 2);

		if(isDetect){
			res = instance.renewalVList(packageManager, instance.getVList());
			return res;
		}else {
			tempStr = instance.renewalVList(packageManager, instance.getMalwareList());
			return tempStr;
		}
	}

	/**
	 * 미니패턴스캔 시작
	 * @param context
	 * @param bundle
	 */
	public static void scanMini(Context context, Bundle bundle)
	{
		 // Each call creates a new MiniScan with the given bundle and starts it.
		 MiniScan miniScan = new MiniScan(context,bundle);
		 miniScan.startScan();
	 }

	public static boolean isWhiteApp(Context context,String pkgName)
	{
		return MvaccineUtil.isWhiteApp(context, pkgName);
	}

	/**
	 * result is the scan result string. message is the same array the caller passed in, which the
	 * scan may have written into (message[0]).
	 */
	public interface CListener {
		public void onFinished(String result, String[] message);
	}
	
	public static String getVersion() {
		return "3.9.7.2316_231208";
	}

	// Paints the status bar with the given colour ("#RRGGBB"), as app/activity/ResultLogActivity.kt asks.
	public static void paintStatusBarByHexColorCode(Window window, String color) {
		com.WellaVik.mVaccine.common.AppScanHelper.applyWindowOption(window, color);
	}
}
