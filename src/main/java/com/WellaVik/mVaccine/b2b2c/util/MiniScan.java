/*
 * Runs a one-shot background malware and rooting scan and reports the outcome through toasts,
 * notifications, a BackgroundScan screen and result broadcasts. The constructor copies Bundle
 * options into fields and shared globals, then builds a main-looper Handler that turns numeric
 * message codes into UI work. startScan clears the stored detections and starts MainThread, which
 * holds a static lock while it loads the native engine, runs a rooting precheck, checks for and
 * applies updates, runs the real rooting check and then scans packages. The scanner's listener
 * posts message 97 when the package scan ends, and the Handler reads the detections back from
 * DBManager, broadcasts a result code and shows the result notification.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.WellaVik.mVaccine.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScan;
import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import static com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity.rootFlag;
import com.dalleria.license.RSLicenseChecker;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.ScanResultListener;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class MiniScan {
	private static String LOG_TAG = "BackgroundScanActivity";

	private Handler mHandler;
	private Context mContext;
	
	/**
	 * Detections reloaded from DBManager in message 97. runResultLogNotification enriches each map
	 * in place.
	 */
	private ArrayList<Map> list;
	/**
	 * Package names flagged during the current scan, keyed by themselves. It is reset when a "PA"
	 * scan starts.
	 */
	private Map listMap;
	/**
	 * Static, so every instance shares one database helper. startScan creates it lazily.
	 */
	private static DBManager dbManager;
	/**
	 * Created lazily by scan or checkroot. update replaces it with a new instance after a pattern
	 * update.
	 */
	private SmartMedicScannerImpl scanner ;
	/**
	 * Created at the start of each MainThread run. update and ckUpdateAvailable depend on it, so
	 * they must not run before then.
	 */
	private SmartMedicUpdater updater ;
	
	/* scan */
	private int totalCount;
	/**
	 * Progress counters written by the scan listener and reset in OnScanStart.
	 */
	private int checkCount;
	private int virusCount;
	private String checkPath;
	
	public static final int REQUEST_CODE = 777;

	/**product option**/
	private boolean rootingExitApp = false;
	/**
	 * Rooting response modes. If scanRooting is set and none of the three is, the constructor
	 * turns on rootingYesOrNo.
	 */
	private boolean rootingYesOrNo = false;
	private boolean rootingYes = false;
	private boolean useDualEngine = false;
	private boolean notifyClearable = false;
	private boolean notifyAutoClear = false;
	private String dualEngineUpdateUrl = "";
	private int dualEngineUpdateUrlType = 1;
	private int dualEngineScanType = 1;
	private String updateUrl = "";
	private boolean showNotify = true;
	private boolean showtoast = true;
	private boolean showwarning = true;
	private boolean canUpdate = false;
	private boolean canUpdatePattern = false;
	private boolean canUpdateEngine = false;
	/**
	 * Static, so MainThread runs from all instances execute one at a time. Each return path in run
	 * unlocks it.
	 */
	static ReentrantLock gBackgorundThreadLock	= new ReentrantLock(); 	
	
	private boolean isStartScan = false;
	
	/**check options**/
	private boolean showUpdate;
	private boolean updatePattern;
	private boolean updateEngine;
	private boolean scanRooting;
	private boolean scanPhishing;
	/**
	 * Bit 2 binds the isolated service and lets checkroot consult it. The whole value is handed to
	 * SmartMedicJni.checkSUFile.
	 */
	private int elfRootingCheck = 0;
	private boolean scanPackage;
	private boolean isChecktargetType;
	/**
	 * "R" when the target_type option is set, otherwise "A". It is passed to the scanner before
	 * every scan and rooting check.
	 */
	private String targetType;
	private boolean showLicense;
	private boolean showRooting;
	private boolean showBadge;
	private boolean isFgOrBg;
	private boolean useBlackAppCheck;
	private boolean showBlackAppName;
	/**
	 * Seconds read from rooting_delay_time. The constructor raises 1 or 2 to 3, and checkroot uses
	 * it to time notification cancellation.
	 */
	private int rooting_DelayExit;
	private boolean checkRemoteDetect = false;
	/**
	 * Values for rootFlag (BackgroundScanActivity.rootFlag, imported), which checkroot reads while
	 * it waits for the rooting dialog (BackgroundScan) to set it.
	 */
	public static final int ROOT_FLAG_HOLDING = 0;
	public static final int ROOT_FLAG_KEEP_SCANNING = 1;
	public static final int ROOT_FLAG_TERMINATE = 2;
	
	/**
	 * Notification ids. The result notification is posted as MESSAGE_ID1 after MESSAGE_ID is
	 * cancelled, and message 20 cancels both.
	 */
	private static final int	MESSAGE_ID				= 12345;
	private static final int	MESSAGE_ID1 			= 123456;
	private NotificationManager mNotificationManager;
	
	
	private boolean show_about = false;
	private boolean about_view = false;
	private boolean show_scan_ui = true;
	/**
	 * Set to true by every SetResultAndBroadcasting call, whether or not a broadcast goes out.
	 */
	public boolean bSetActivity = false;
	public boolean backgroundRooting = false;
	private boolean uploadMalware = false;
	private String uploadMalwareUrl = "";
	private boolean useLicenseServer = false;
	private String licenseServerUrl = "";
	private boolean v_so = true;
	/**
	 * No shown code assigns this after its initializer. So setRslOptions returns at once, and
	 * SmartMedic.uesRSLicense receives false.
	 */
	private boolean useRSLiense = false;

	/**
	 * Static, so only one start toast exists at a time. It must be nulled by hideScanStartDialog
	 * before another can be shown.
	 */
	public static Toast m_localToast = null;
	
	public static long DEFAULT_TIME_SESSION = 10;
	/**
	 * Milliseconds per second. Message 4 passes 2 * 1000 = 2000 as the toast time.
	 */
	public static long		ONE_SECOND					= (1000);
	
	/**
	 * UPDATE_ONLY_PATTERN runs only the pattern step. UPDATE_OTHERS runs everything except the
	 * pattern step. UPDATE_FULL, being neither, would run every step.
	 */
	public static final int UPDATE_ONLY_PATTERN = 101;
	public static final int UPDATE_FULL = 102;
	public static final int UPDATE_OTHERS = 103;

	/**
	 * Filled by checkroot when the rooting result is "4". Message 93 may prefix it to the dialog
	 * text.
	 */
	String rootingAppName = "";
	
	public String msg_rootingexitapp = "";
	public String msg_rootingyesorno = "";
	public String msg_rootingyes = "";
	public String title_rootscan = "";
	
	/**
	 * Static listener. When it is non-null, message 97 hands it the renewed detection list.
	 */
	private static ScanResultListener scanResultListener = null;
	
	/**
	 * Reads every option from the bundle, so the bundle must not be null. Ends by posting the
	 * start toast, but does not start the scan; the caller must call startScan.
	 */
	public MiniScan(Context context , Bundle bundle) {
		mContext = context;
		
		// Bound to the main looper so MainThread can post UI work by code. Codes 2, 10 and 11 do
		// nothing, and 9 and 12 to 15 show Global toasts. Codes 92 to 98 and 200 open the rooting
		// dialog with a result number, and 97 finishes the scan.
		mHandler = new Handler(mContext.getMainLooper()) {
			public void handleMessage(Message msg) {
				String message="";
				switch(msg.what) {
					case 2:
						break;
					case 4:
						showScanStartDialog(getResourceId("layout", "mvaccine_start_layout"), (int)(MiniScan.ONE_SECOND * 2));
						break;
					case 5:
						Global.ToastMessage(mContext, 5);
						hideScanStartDialog();
						break;
					case 9:
						Global.ToastMessage(mContext, 9);
						break;
					case 10:
					break;
					case 11:
					break;
					case 12:
						if(show_scan_ui)
							Global.ToastMessage(mContext, 12);
					break;
					case 13:
						Global.ToastMessage(mContext, 13);
					break;
					case 14:
						Global.ToastMessage(mContext, 14);
					break;
					case 15:
						Global.ToastMessage(mContext, 15);
					break;
					case 20: 
						// Code 20 is posted by checkroot, possibly delayed, and removes both scan
						// notifications.
						mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
						if(mNotificationManager != null){
							NotificationUtil.cancelNotification(mContext, MESSAGE_ID);
							NotificationUtil.cancelNotification(mContext, MESSAGE_ID1);
						}	
					break;
					case 92:
						// Posted only by the second checkroot when SmartMedic.verifyDBfile fails.
						message = mContext.getString(getResourceId("string", "mv_msg_rootingdbfail"));
						showRootingResultDialog(1240, message);
						break;
					case 93:
						
						// For example, with the option on and rootingAppName "X", the text becomes
						// "X " followed by the resource string.
						if(showBlackAppName){
							message = rootingAppName+" "+mContext.getString(getResourceId("string", "mv_msg_rootapp"));
						}else{
							message = mContext.getString(getResourceId("string", "mv_msg_rootapp"));
						}
						showRootingResultDialog(1200, message);
					break;
					case 94:
						message = mContext.getString(getResourceId("string", "mv_msg_rootprocess"));
						showRootingResultDialog(1200, message);
					break;
					case 95:
						showRootingResultDialog(1220, msg_rootingyes); break;			
					case 96:
						showRootingResultDialog(1210, msg_rootingyesorno);
						break;
					// Scan completion. It hides the start toast, then rereads the detections. It
					// may upload them on a separate thread and hands them to the listener.
					case 97:
						hideScanStartDialog();
						PackageManager pm = mContext.getPackageManager();
						if(uploadMalware && uploadMalwareUrl != null && !uploadMalwareUrl.equalsIgnoreCase("")){
							ArrayList vList = dbManager.renewalVList(pm, dbManager.getVList());
							if (vList != null && vList.size() > 0) {
			            		new MvaccineUtil.SendMalwareThread(mContext, uploadMalwareUrl, vList).start();
			            	}
						}
						if(scanResultListener != null){
							ArrayList vList = dbManager.renewalVList(pm, dbManager.getVList());
							if (vList != null && vList.size() > 0) {
								scanResultListener.onScanComplete(vList);
			            	}
						}	
						
						// With scan_phishing on, the full detection list is reported. Otherwise
						// only the malware list is.
						if(scanPhishing)
							list = dbManager.renewalVList(pm, dbManager.getVList());
						else
							list = dbManager.renewalVList(pm, dbManager.getMalwareList());
						
						// Broadcasts 1000 for no detections. For one or more it broadcasts 1001
						// and then shows the result notification and screen.
						if(list == null || list.size() < 1){
							SetResultAndBroadcasting(1000);
						} else {	
							SetResultAndBroadcasting(1001);
							showScanResultDialog();
						}
						break;
					case 98: //EXIT APPLICATION
						showRootingResultDialog(1200, msg_rootingexitapp); break;					
					case 200:
						message = mContext.getString(getResourceId("string", "mv_msg_remote_connection_detected"));
						String title = mContext.getString(getResourceId("string", "mv_msg_remote_connection_title"));
						showRootingResultDialog(1250, message);
						break;
				}
			}
		};  
		
		// Pushed into SmartMedic statics before any engine work that MainThread starts.
		v_so = bundle.getBoolean("v_so", true);
		SmartMedic.vSo = v_so;
		SmartMedic.uesRSLicense = useRSLiense;
		
		// Resource defaults. A bundle string under the same key replaces each of the first three
		// further down.
		msg_rootingexitapp = mContext.getString(getResourceId("string", "mv_msg_rootingexitapp"));
		msg_rootingyesorno = mContext.getString(getResourceId("string", "mv_msg_rootingyesorno"));
		msg_rootingyes = mContext.getString(getResourceId("string", "mv_msg_rootingyes"));
		title_rootscan = mContext.getString(getResourceId("string", "mv_title_rootscan"));
		
		useDualEngine = bundle.getBoolean("useDualEngine", false);
		showUpdate = bundle.getBoolean("show_update", true);
		updatePattern = bundle.getBoolean("update_pattern", true);
		updateEngine = bundle.getBoolean("update_engine", true);
		scanRooting = bundle.getBoolean("scan_rooting", true);
		scanPhishing = bundle.getBoolean("scan_phishing", true);
		elfRootingCheck = bundle.getInt("rooting_internal_check", 0);
		scanPackage = bundle.getBoolean("scan_package", true);
		isChecktargetType = bundle.getBoolean("target_type", false);
		uploadMalware = bundle.getBoolean("upload_malware", false);
		uploadMalwareUrl = bundle.getString("upload_malware_url");
		useLicenseServer = bundle.getBoolean("use_license_server", false);
		licenseServerUrl = bundle.getString("license_server_url");
		showLicense = bundle.getBoolean("show_license", true);
		showRooting = bundle.getBoolean("show_rooting", false);
		showBadge = bundle.getBoolean("show_badge", false);
		backgroundRooting	= bundle.getBoolean("bg_rooting", true);
		rootingExitApp = bundle.getBoolean("rootingexitapp", false);
		rootingYesOrNo = bundle.getBoolean("rootingyesorno", false);
		rootingYes = bundle.getBoolean("rootingyes", false);
		isFgOrBg = bundle.getBoolean("isFgOrBg", false);
		useBlackAppCheck = bundle.getBoolean("useBlackAppCheck",true);
		showBlackAppName = bundle.getBoolean("showBlackAppName",true);
		useDualEngine = bundle.getBoolean("useDualEngine", false);
		showNotify = bundle.getBoolean("show_notify", true);
		showtoast = bundle.getBoolean("show_toast", true);
		showwarning = bundle.getBoolean("show_warning", true);
		dualEngineUpdateUrl = bundle.getString("dualEngineUpdateUrl");
		dualEngineUpdateUrlType = bundle.getInt("dualEngineUpdateUrlType", 1);
		dualEngineScanType = bundle.getInt("dualEngineScanType", 1);
		rooting_DelayExit = bundle.getInt("rooting_delay_time", 0);
		checkRemoteDetect = bundle.getBoolean("check_remote", false);
		updateUrl = bundle.getString("updateUrl");
		notifyClearable = bundle.getBoolean("notifyClearable", false);
		notifyAutoClear = bundle.getBoolean("notifyAutoClear", false);
		show_scan_ui = bundle.getBoolean("show_scan_ui", true);
		show_about = bundle.getBoolean("show_about", true);
		
		// Removes the key from the caller's bundle object.
		bundle.remove("dual_engine");
		
		if(bundle.getString("msg_rootingexitapp")!=null)
			msg_rootingexitapp 	= bundle.getString("msg_rootingexitapp");
		if(bundle.getString("msg_rootingyesorno")!=null)
			msg_rootingyesorno 	= bundle.getString("msg_rootingyesorno");
		if(bundle.getString("msg_rootingyes")!=null)
			msg_rootingyes 		= bundle.getString("msg_rootingyes");
		
		// Example: 1 or 2 become 3, 0 leaves the delay off, and 7 stays 7.
		if(rooting_DelayExit > 0 && rooting_DelayExit < 3)
			rooting_DelayExit = 3;
		
		// If native libraries are not extracted, Util.is64bit decides. Otherwise the presence of
		// libbdavsdk64.so in the library directory decides.
		boolean isArm64 = false ;
		
		if(!Util.checkExtractNatvieLibsOption(mContext)){
			isArm64 = Util.is64bit(mContext);
		}else{
			File lib64 = new File(MvaccineUtil.getLibraryDir(mContext)+"/libbdavsdk64.so");
			
			if(lib64.exists())
				isArm64 = true ;
		}
		
		VLog.d(LOG_TAG,"isArm64 : "+isArm64);
		
		// On 64-bit, dual engine is forced off whatever the bundle asked.
		if(isArm64){
			useDualEngine = false;
			VLog.d(LOG_TAG,"arm64 lib exist");
		}
		
		
		// Static globals read by Global.ToastMessage and other screens, so they reflect the most
		// recently built instance.
		Global.bShowAbout = show_about?1:0;
		Global.bBackgroundScan = 1;
		Global.bShowToast = showtoast;
		Global.bShowWarning = showwarning;
		
		
		// Bit test: elfRootingCheck 2 or 3 binds the service, while 0 or 1 does not.
		if (scanRooting && ((elfRootingCheck & 2) == 2))
			MvaccineUtil.bindIsolService(mContext, mIsolatedServiceConnection); 
		
		if (Global.debug) {
			Log.d(LOG_TAG,"showUpdate : " + showUpdate);
			Log.d(LOG_TAG,"updatePattern : " + updatePattern);
			Log.d(LOG_TAG,"updateEngine : " + updateEngine);
			Log.d(LOG_TAG,"scanRooting : " + scanRooting);
			Log.d(LOG_TAG,"elfRootingCheck; : " + elfRootingCheck);
			Log.d(LOG_TAG,"scanPackage : " + scanPackage);
			Log.d(LOG_TAG,"isChecktargetType : " + isChecktargetType);
			Log.d(LOG_TAG,"showLicense : " + showLicense);
			Log.d(LOG_TAG,"showRooting : " + showRooting);
			Log.d(LOG_TAG,"showBadge : " + showBadge);
			Log.d(LOG_TAG,"isFgOrBg : " + isFgOrBg);
			Log.d(LOG_TAG,"useBlackAppCheck : " + useBlackAppCheck);
			Log.d(LOG_TAG,"showBlackAppName : " + showBlackAppName);
			Log.d(LOG_TAG,"showNotify : " + showNotify);
			Log.d(LOG_TAG,"showtoast : " + showtoast);
			Log.d(LOG_TAG,"showwarning : " + showwarning);
			Log.d(LOG_TAG,"showtoast : " + showtoast);
			Log.d(LOG_TAG,"notifyClearable : " + notifyClearable);
			Log.d(LOG_TAG,"notifyAutoClear : " + notifyAutoClear);
			Log.d(LOG_TAG,"show_scan_ui : " + show_scan_ui);
			Log.d(LOG_TAG,"uploadMalware : " + uploadMalware);
			Log.d(LOG_TAG,"uploadMalwareUrl : " + uploadMalwareUrl);
			Log.d(LOG_TAG,"v_so : " + v_so);
			Log.d(LOG_TAG,"useLicenseServer : " + useLicenseServer);
		}
		
		CommonUtil.isRunFgOrBg = isFgOrBg;

		// Guarantees one rooting response mode when rooting is scanned, defaulting to the yes/no
		// dialog.
		if(scanRooting && !rootingExitApp && !rootingYesOrNo && !rootingYes ){
			rootingYesOrNo = true;
		}
		
		if(isChecktargetType){ 
			targetType = "R"; 
		} else { 
			targetType = "A";
		}

		if (Global.debug) {
			Log.d(LOG_TAG,"Global.bShowAbout " + Global.bShowAbout);
			Log.d(LOG_TAG,"CommonUtil.isRun " + CommonUtil.isRun);
		}
	
		// Without the scan UI, a plain short toast replaces the custom start layout.
		if(show_scan_ui){
			mHandler.sendEmptyMessage(4);
		}else{
			if(Global.bShowToast)Toast.makeText(mContext, mContext.getString(getResourceId("string", "mv_mVaccineScanning")), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	/**
	 * Cancels and nulls the shared toast, so the next showScanStartDialog builds a new one.
	 */
	private void hideScanStartDialog() {
		
		if(m_localToast != null){
			m_localToast.cancel();
			m_localToast = null;
		}
	}
	@SuppressLint("InflateParams")
	private void showScanStartDialog(int layout, int time) {
		if (Global.debug) {
			Log.d(LOG_TAG, "showScanStartDialog duration = "+time);
		}
		
		
		try {
			if(m_localToast == null){
				m_localToast = new Toast(mContext);
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(layout ,null); 
				m_localToast.setView(view);
				m_localToast.setGravity(Gravity.CENTER, 0, 0);
				m_localToast.setDuration(Toast.LENGTH_LONG);
				m_localToast.show();
			}
			
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InlinedApi")
	private void showRootingResultDialog(int v ,String title) {
		Intent i = new Intent(mContext, BackgroundScan.class);
		i.putExtra("isRooing", true);
		i.putExtra("check_code", "A3");
		i.putExtra("isFgOrBg", false);
		i.putExtra("notifyClearable", notifyClearable);
		i.putExtra("notifyAutoClear", notifyAutoClear);
		i.putExtra("rootingResult", v);
		i.putExtra("rootingMessage", title);
		i.putExtra("scan_phishing", scanPhishing);
		if(v == 1200){
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}		
		DetectedUtil.show(mContext, i);
		
		if(!CommonUtil.checkNotiPermission(mContext)){
			VLog.d(LOG_TAG, "(showRootingResultDialog)Requires Allow Notifications permission!!");
			SetResultAndBroadcasting(1300);
		}
	}
	
	/**
	 * Resolves a resource by name in the app's own package at runtime. It returns 0 when no such
	 * resource exists, which makes getString throw.
	 */
	private int getResourceId(String div, String name) {
		int id = mContext.getResources().getIdentifier(name, div, mContext.getPackageName());
		return id;
	}
	
	
	
	/**
	 * Does nothing beyond setting bSetActivity unless Global.useBroadcast is on.
	 */
	private void SetResultAndBroadcasting(int v){
		bSetActivity = true;
		if(Global.useBroadcast){
			Intent intent = new Intent();
			intent.setAction("com.WellaVik.mVaccine.b2b2c.FIRE");
			intent.putExtra("result", v);

			boolean receverFound = false;
			PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
			// Each receiver of the action that belongs to this package gets its own broadcast,
			// addressed by explicit component.
			for(ResolveInfo info : receivers) {
				ActivityInfo rinfo = info.activityInfo;
				if(mContext.getPackageName().equalsIgnoreCase(rinfo.applicationInfo.packageName)){
					VLog.d(LOG_TAG, "send Broadcast to "+mContext.getPackageName()+" , action : com.WellaVik.mVaccine.b2b2c.FIRE");
					VLog.d(LOG_TAG, "Broadcast Recv Pkg : "+ rinfo.applicationInfo.packageName + "\n Broadcast Recv class : "+ rinfo.name);
					Intent broadcastIntent = new Intent(intent);
					broadcastIntent.setComponent(new ComponentName(rinfo.applicationInfo.packageName, rinfo.name));
					mContext.sendBroadcast(broadcastIntent);					
					
					receverFound = true;
				}
			}
			// With no matching receiver in this package, it falls back to an implicit broadcast.
			// Example: for package a.b the action is "a.b.mVaccine.FIRE".
			if(!receverFound) {
				Intent broadcastIntent = new Intent();
				String action = mContext.getPackageName()+"."+"mVaccine.FIRE";
				broadcastIntent.setAction(action);
				broadcastIntent.putExtra("result", v);
				VLog.d(LOG_TAG, "send Broadcast to All , action : "+action);
				mContext.sendBroadcast(broadcastIntent);
			}
		}
	}
	/**
	 * Posts the result notification before opening the BackgroundScan screen, then broadcasts 1300
	 * if notifications are not allowed.
	 */
	public void showScanResultDialog() {
		runResultLogNotification();
		
		Intent i = new Intent(mContext, BackgroundScan.class);
		i.putExtra("check_code", "A3");
		i.putExtra("isFgOrBg", false);
		i.putExtra("notifyClearable", notifyClearable);
		i.putExtra("notifyAutoClear", notifyAutoClear);
		i.putExtra("showNotify", showNotify);
		i.putExtra("scan_phishing", scanPhishing);
		DetectedUtil.show(mContext, i);
		if(!CommonUtil.checkNotiPermission(mContext)){
			VLog.d(LOG_TAG, "(showScanResultDialog)Requires Allow Notifications permission!!");
			SetResultAndBroadcasting(1300);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void runResultLogNotification() {
		
		if (Global.debug)Log.d(LOG_TAG,"runResultLogNotification()");
		
		String contentTitle = mContext.getString(getResourceId("string","mv_scan_detect_malware" ));
		String appName = mContext.getString(getResourceId("string","mv_app_name" ));
		String ticker = mContext.getString(getResourceId("string", "mv_scan_detect_malware"));
		Intent intent = new Intent(mContext, ResultLogActivity.class);

		// loadBaseInfo changes the maps in place, so its return value is not needed.
		if(list!=null){
			for(int i= 0;i<list.size();i++){
				loadBaseInfo(list.get(i));
			}
		}
		
		intent.putExtra("check_code", "A1");
		intent.putExtra("isFgOrBg", false);
		intent.putExtra("show_update", showUpdate);
		intent.putExtra("update_pattern", updatePattern);
		intent.putExtra("update_engine", updateEngine);
		intent.putExtra("scan_rooting", scanRooting);
		intent.putExtra("scan_phishing", scanPhishing);
		intent.putExtra("target_type", isChecktargetType);
		intent.putExtra("scan_package", scanPackage);
		intent.putExtra("show_license", showLicense);
		intent.putExtra("show_badge", showBadge);
		intent.putExtra("show_rooting", showRooting);
		intent.putExtra("rootingyesorno", rootingYesOrNo);
		intent.putExtra("rootingyes", rootingYes);
		intent.putExtra("show_notify", showNotify);
		intent.putExtra("notifyClearable", notifyClearable);
		intent.putExtra("notifyAutoClear", notifyAutoClear);
		intent.putExtra("useDualEngine", useDualEngine);
		intent.putExtra("showNotify", showNotify);
		intent.putExtra("scan_phishing", scanPhishing);
		intent.putExtra("from", "headup");
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses this PendingIntent and
		// replaces its extras. FLAG_IMMUTABLE gives it the fixed mutability that recent Android
		// versions require.
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notif;
		notif = NotificationUtil.createNotification(mContext, pIntent, appName,
				contentTitle, ticker, getResourceId("drawable", "mvaccine_noti_decover_mt"), notifyClearable, showBadge);
		

		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(MESSAGE_ID);
		mNotificationManager.notify(MESSAGE_ID1, notif);
		if(!CommonUtil.checkNotiPermission(mContext)){
			VLog.d(LOG_TAG, "Requires Allow Notifications permission!!");
			SetResultAndBroadcasting(1300);
		}
	}
	/**
	 * Adds appFilepath, appSize and appLabel for the map's packageName. appSize is the APK length
	 * in bytes, as a string. Any exception, such as a package that is no longer installed, leaves
	 * the map with whatever was added before it.
	 */
	Map loadBaseInfo(Map map) {
		String packageName = (String) map.get("packageName");
		
		try{
			ApplicationInfo  appinfo = mContext.getPackageManager().getPackageInfo(packageName,0).applicationInfo;
			
			map.put("appFilepath", appinfo.sourceDir);
			FileInputStream fis = new FileInputStream(appinfo.sourceDir);
			map.put("appSize", String.valueOf(fis.getChannel().size()));
			map.put("appLabel", appinfo.loadLabel(mContext.getPackageManager()).toString());
			
			fis.close();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return map; 
	}
	
	
	 /**
	 * go Log
	 */
	private void goLog(){
		Intent i = new Intent(mContext, ResultLogActivity.class);
		i.putExtra("check_code", "A1");
		i.putExtra("isFgOrBg", false);
		i.putExtra("showBadge", showBadge);
		i.putExtra("notifyClearable", notifyClearable);
		i.putExtra("notifyAutoClear", notifyAutoClear); 
		i.putExtra("showNotify", showNotify);
		i.putExtra("scan_phishing", scanPhishing);
		mContext.startActivity(i);
	}
	
	/**
	 * Bound only when bit 2 of elfRootingCheck is set. checkroot reads isolServiceBound and
	 * isolServiceBinder before asking the isolated service.
	 */
	private ServiceConnection mIsolatedServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			isolServiceBinder = IMvcIsolService.Stub.asInterface(service);	
			isolServiceBound = true;
			VLog.d(LOG_TAG,"Mvc Isol Service bound");
		}
		public void onServiceDisconnected(ComponentName className) {
			isolServiceBound = false;
			VLog.d(LOG_TAG,"Mvc Isol Service Unbound");
		}
	  };
	  
	  private IMvcIsolService isolServiceBinder;
	  private boolean isolServiceBound = false;
	  
	/**
	 * Runs on MainThread and blocks. Because && binds tighter than ||, the first test reads
	 * (showUpdate && !canUpdate) || pattern-only. When updates are shown and available, message 10
	 * is posted and the thread sleeps one second.
	 */
	private void update(int updateType) {
		VLog.d(LOG_TAG,"START MVC UPDATE ( UPDATE TYPE = "+updateType+")");
		if(showUpdate && !canUpdate || updateType == UPDATE_ONLY_PATTERN){
			//do nothing
		}else{
			if(showUpdate && canUpdate && updateType != UPDATE_ONLY_PATTERN){
				mHandler.sendEmptyMessage(10);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		// Runs only for UPDATE_ONLY_PATTERN or UPDATE_FULL. The scanner is rebuilt afterwards so
		// the scan uses an instance created after the update.
		if(canUpdatePattern && updateType != UPDATE_OTHERS){
			try {
				updater.updatePattern();
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
			}
			scanner = new SmartMedicScannerImpl(mContext);
			
			mHandler.sendEmptyMessage(11);
		}
		if(useDualEngine && updateType != UPDATE_ONLY_PATTERN && updatePattern ){
			updater.updateDualEngine();
		}
		if(canUpdateEngine && updateType != UPDATE_ONLY_PATTERN){
			try {
				updater.updateEngine();
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(11);
		}
		if(showUpdate && canUpdate && updateType != UPDATE_ONLY_PATTERN) {
			mHandler.sendEmptyMessage(11);
		}
		try{
			// When nothing needed updating and the response code is not "404", it toasts 13 for
			// patterns and 9 for the engine. Exceptions here are ignored.
			if(!canUpdate && showUpdate && updatePattern && updateType != UPDATE_ONLY_PATTERN && !Util.getNetworkResponseCode().equals("404")){
				mHandler.sendEmptyMessage(13);
			}
			if(!canUpdate && showUpdate && updateEngine && updateType != UPDATE_ONLY_PATTERN && !Util.getNetworkResponseCode().equals("404")){
				mHandler.sendEmptyMessage(9);
			}
		}catch (Exception e) {
		}
		VLog.d(LOG_TAG,"END MVC UPDATE ( UPDATE TYPE = "+updateType+")");
	}
	
	
	/**
	 * Runs on MainThread after the rooting check and updates. Results arrive through the listener,
	 * which posts 97 when a "PA" scan ends.
	 */
	private void scan() {
		if(scanner == null){
			scanner = new SmartMedicScannerImpl(mContext);
		}
		
		// A detected remote control connection opens the dialog with 200 and skips the scan, so no
		// 97 and no result broadcast follow.
		if(checkRemoteDetect && ManagerController.checkRmControl(mContext, true, false).size() > 0){
			VLog.d(LOG_TAG, "Remote Control conntection Detected!!!");
			mHandler.sendEmptyMessage(200);
			return;
		}
		scanner.setListener(new OnScanListener() {
			// Starts as "PA" and is overwritten by OnScanStart. OnScanEnd then reports only when
			// the last started scan was a package scan.
			String ScanType = "PA";
			
			@Override
			public void OnScanRooting(boolean rootingYesno) {
				mHandler.sendEmptyMessage(2);
			}			
			@Override
			public void OnScanPackage(String pakagename, String virname) {
				// System apps count toward checkCount but are never recorded.
				checkPath = pakagename;
				checkCount++;
				
				if(MvaccineUtil.isSystemApp(mContext.getPackageManager(), pakagename))
					return; 
				
				if(pakagename != null || virname != null) { 
					VLog.d(LOG_TAG,"OnScanPacakge : "+pakagename +"("+virname+")");
					// A non-empty virus name counts as a detection. checkVList keeps a package
					// from being inserted twice.
					if(virname.length() > 0) {
						virusCount ++;
						if(!dbManager.checkVList(pakagename))
							dbManager.insertVList("PA", pakagename, virname,"N");
						if(listMap == null)
							listMap = new HashMap();
						listMap.put(pakagename, pakagename);
					}
				}
			}
			
			// @Override (no heuristic scan in this engine)
			public void OnScanHeuristic(String pakagename, float score) {
			}

			@Override
			public void OnScanStart(String type, int filecount) {
				// Resets the counters for each scan. For "PA" it also starts fresh list and
				// listMap objects.
				isStartScan = true;
				ScanType = type;
				totalCount = filecount;
				checkCount = 0;
				virusCount = 0;
				checkPath = null;
				if (type.equals("PA")) {
					list = new ArrayList();
					listMap = new HashMap();
				}
			}
			
			@Override
			public void OnScanEnd(String type) {
				isStartScan = false;
				if (ScanType.equals("PA")) {
					mHandler.sendEmptyMessage(97);
				}
				scanner.pauseScan();
			}
		});
		scanner.setTargetType(targetType);
		// With package scanning off, code 5 shows its toast and hides the start toast, and no scan
		// runs.
		if(!scanPackage)
			mHandler.sendEmptyMessage(5);
		  if(scanPackage){
			  if(useDualEngine){
				  scanner.setDualScanType(dualEngineScanType);
				  scanner.scanPackageDualEngine();
			  }else{
				  scanner.scanPackage();
			  }
		  }
	}
	
	
	/**
	 * Reads <filesDir>/<siteId>.rsl. Only a license that passes both checks and carries non-empty
	 * options can change anything. It can only turn scanRooting off. Example: options
	 * "x,ScanRooting" keep it on, while "x" turns it off. Any exception leaves scanRooting as it
	 * was.
	 */
	private void setRslOptions() {
		
		if (!useRSLiense) return;
		VLog.d(LOG_TAG, "setRslOptions()");
		try{
			RSLicenseChecker lc;
			String fileName =mContext.getFilesDir().getAbsolutePath()+"/"+Util.getSiteID()+".rsl";
			String rslData ;
			File  rsl = new File(fileName);
			if(rsl.exists()){
				lc = RSLicenseChecker.getInstance(mContext);
				int result = -1;
				rslData = MvaccineUtil.convertStreamToString(rsl);
				result = lc.checkLicenseData(rslData);
				
				if( result < 0)
					return; 
				
				if(!lc.doubleCheckLicense())
					return ;

				String rslOptions = lc.getSchema_Options();
				VLog.d(LOG_TAG,"RSL Options : "+rslOptions);
				if(rslOptions != null && rslOptions.length() > 0 && scanRooting){
					if(rslOptions.toUpperCase().contains("SCANROOTING")){
						//scanOk
					}else{ 
						scanRooting = false;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns true only when rootFlag ends as ROOT_FLAG_KEEP_SCANNING. With first_check, a failed
	 * DB check or any positive result returns false at once, with no dialog or wait. Otherwise a
	 * rooting result may open a dialog and block until that dialog sets rootFlag.
	 */
	private boolean checkroot(boolean first_check) {
		
		if(!SmartMedic.verifyDBfile(mContext,true)){
			if(!first_check) mHandler.sendEmptyMessage(92);
			return false;
		}
		
		if(first_check){
			VLog.d(LOG_TAG,"-------- ROOTING PRECHECK ");
		}
		VLog.d(LOG_TAG,"--------checkroot 1.");
		if(scanner == null){
			scanner = new SmartMedicScannerImpl(mContext);
		}
		scanner.setTargetType(targetType);
		
		// Reset before each check, so the wait loop below holds until either this method or the
		// dialog chooses a value.
		rootFlag = ROOT_FLAG_HOLDING;

		if(scanRooting && (rootingExitApp || rootingYesOrNo || rootingYes)){
			
			VLog.d(LOG_TAG,"--------checkroot 2.");

			SmartMedicJni.checkSUFile = elfRootingCheck;
			SmartMedicJni.Companion.setRootingDelayExitTime(rooting_DelayExit); 
			// scanRooting fills index 0 with a package name for result "4".
			String[] AppPackageName = new String[2];
			String ret = scanner.scanRooting(useBlackAppCheck,AppPackageName);


			// A result below 1 is rechecked through the isolated service when it is bound and bit
			// 2 is set. A hit there turns it into "3".
			if(Integer.parseInt(ret) < 1 && isolServiceBound && (elfRootingCheck & 2) == 2){
				if(MvaccineUtil.checkRootingIsolService(isolServiceBinder)){
					ret = "3";
				}
			}

			VLog.d(LOG_TAG,"--------checkroot 3.");
			// Result "2" counts as clean unless Global.checkRootProcess is set.
			if(!Global.checkRootProcess && "2".equals(ret)) {
				ret = "0";
			}
			
			if("4".equals(ret)){
				
				rootingAppName = AppPackageName[0];
				if(Global.debug)Log.d(LOG_TAG, "rootingAppPackageName : "+AppPackageName[0]);
				// A non-empty package keeps "4" only if CommonUtil finds an app name for it;
				// otherwise the result becomes "0". A null or empty package keeps "4" with an
				// empty name.
				if(rootingAppName != null && rootingAppName != "" ){
					rootingAppName = CommonUtil.findRootingAppName(mContext, rootingAppName);
					if(rootingAppName != null)
						ret = "4";
					else
						ret = "0";
				}else{
					rootingAppName = "";
					ret = "4";
				}
			}
			
			
			VLog.d(LOG_TAG,"--------checkroot 4.");
			if(Integer.parseInt(ret) > 0){
				if(first_check){
					return false;
				}else{
					
					// Example: a delay of 10 cancels the notifications after 6000 ms, while 3 or 4
					// cancel them at once.
					if(rooting_DelayExit > 0){ 
						int dTime = rooting_DelayExit > 4? rooting_DelayExit - 4:0;
						mHandler.sendEmptyMessageDelayed(20, dTime*1000);
					}
					// Results 3 and 4, and the exit-app mode, open their dialog and return false
					// without waiting.
					if(Integer.parseInt(ret) == 3){
						mHandler.sendEmptyMessage(94);
						return false;
					}
					if(Integer.parseInt(ret) == 4){
						mHandler.sendEmptyMessage(93);
						return false;
					}
					
					if(rootingExitApp) {
						mHandler.sendEmptyMessage(98);
						return false;
					} else if(rootingYesOrNo)
						mHandler.sendEmptyMessage(96);
					else if(rootingYes)
						mHandler.sendEmptyMessage(95);
				}
			}else{
				rootFlag = ROOT_FLAG_KEEP_SCANNING;
			}
		}else{
			rootFlag = ROOT_FLAG_KEEP_SCANNING;
		}
		VLog.d(LOG_TAG,"--------checkroot 5.");
		// wait until the rooting result dialog sets rootFlag
		while(rootFlag==ROOT_FLAG_HOLDING){
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
		}
		VLog.d(LOG_TAG,"--------root flag : "+rootFlag);
		VLog.d(LOG_TAG,"--------checkroot 6.");
		
		return rootFlag==ROOT_FLAG_KEEP_SCANNING;
	}
	
	/**
	 * Returns at once while a scan activity is marked running. Otherwise it creates the shared
	 * "MVCSM.db" helper at version 2 if needed and clears old detections before starting the
	 * thread. An OutOfMemoryError from starting the thread is swallowed.
	 */
	public void startScan() {
		if(CommonUtil.isRunFromScanActivity ||CommonUtil.isRunFromBackgroundScanActivity ) return;
		if(dbManager == null)
			dbManager = DBManager.getInstance(mContext, "MVCSM.db", null , 2);
		dbManager.deleteVList();
		try {
			new MainThread().start();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the whole pipeline off the main thread. Order matters: init, precheck, update check,
	 * pattern update, license options, real rooting check, remaining updates, then scan.
	 */
	class MainThread extends Thread {

		@Override
		public void run() {
			gBackgorundThreadLock.lock();	
			boolean isNotRooting ;
			
			try {
				SmartMedic.initInternal(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			VLog.d(LOG_TAG,"SmartMedicJni.loaded : " + SmartMedicJni.loaded);
			VLog.d(LOG_TAG,"lib ver : 393.2316");
			
			// Without the native library nothing else can run, so the thread releases the lock and
			// stops before touching the run flags.
			if (!SmartMedicJni.loaded) {
				gBackgorundThreadLock.unlock();
				return; 
			}
			
			
			updater = new SmartMedicUpdaterImpl(mContext); 
			
			if(updateUrl != null)
				updater.setUrl(updateUrl);
			canUpdate = false;
			canUpdatePattern = false;
			canUpdateEngine = false;
			CommonUtil.isRun = true;
			CommonUtil.isRunFromBackgroundScanActivity = true;	
			// An explicit dual engine URL takes precedence. The URL type is used only when no URL
			// was given.
			if(dualEngineUpdateUrl != null){
				updater.setDuaEngineUpdateUrl(dualEngineUpdateUrl);
			}else{
				updater.setDuaEngineUpdateType(dualEngineUpdateUrlType);
			}
			
			// Shows the license toast through code 12, then waits one second before continuing.
			if(showLicense){
				mHandler.sendEmptyMessage(12);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			VLog.d(LOG_TAG,"--------MainThread  0. ");
			// The precheck result is only logged. The value that decides whether to scan comes
			// from the second checkroot.
			isNotRooting 	= checkroot(true); 
			VLog.d(LOG_TAG,"--------checkroot isNotRooting = "+isNotRooting);
			
			ckUpdateAvailable();
			
			try {
				update(UPDATE_ONLY_PATTERN);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setRslOptions();
			
			isNotRooting 	= checkroot(false); 

			VLog.d(LOG_TAG,"--------checkroot isNotRooting = "+isNotRooting);
			
			// Rooting was found, or the dialog chose to terminate. The update flags are cleared,
			// the lock is released and the run flags are reset without scanning.
			if(!isNotRooting){

				canUpdate = false;
				canUpdatePattern = false;
				canUpdateEngine = false;
				gBackgorundThreadLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			} 
			try {
				update(UPDATE_OTHERS);
			} catch (Exception e) {
				e.printStackTrace();
			}

			VLog.d(LOG_TAG,"--------MainThread  3. ");
			// Clears the update flags so a later run starts from false.
			canUpdate = false; 
			canUpdatePattern = false; 
			canUpdateEngine = false;
			scan();
			
			VLog.d(LOG_TAG,"--------MainThread  4. ");
			
			gBackgorundThreadLock.unlock();
			CommonUtil.isRunFromBackgroundScanActivity = false;
			CommonUtil.isRun = false;
			VLog.d(LOG_TAG,"--------MainThread  5. ");
		}
		/**
		 * Sets canUpdatePattern and canUpdateEngine when the server versions differ from the local
		 * ones, and canUpdate if either is set. A pending update also clears stored detections. An
		 * exception midway leaves the flags as set so far.
		 */
		private void ckUpdateAvailable() {
			if((updatePattern || updateEngine)){
				try {

					updater.isAvailableNetwork();
					
					try {
						updater.setLicExpiredMsg(mContext.getString(getResourceId("string", "mv_license_expired")));
					} catch (Exception e) {

					}
					
					if(updatePattern || updateEngine){
						updater.loadServerVersionInfo();
						updater.loadRSL();
					}

					if(updatePattern && !updater.isMatchPatterVersion()){
						canUpdatePattern=true;
					}
					
					if(updateEngine && !updater.isMatchEngineVersion()){
						canUpdateEngine=true;
					}
					if(canUpdatePattern||canUpdateEngine){ 
						canUpdate=true;
						dbManager.deleteVList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Device info goes to the license server only when an update is pending and the
			// license server option is on.
			if(canUpdate && useLicenseServer){
				MvaccineUtil.sendDeviceInfo(mContext,licenseServerUrl);
			}
		}
	}
}
