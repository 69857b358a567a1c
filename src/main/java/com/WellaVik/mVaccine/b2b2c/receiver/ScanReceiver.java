/*
 * Listens for package broadcasts and, when a package is added or installed and the license key is
 * non-empty, hands the package name and four scan flags to a background scan. On API 31 and above,
 * and only when this app also targets above API 30, the scan is queued as expedited WorkManager
 * work for OnInstallWorker; otherwise OnInstallService is started with the same values as intent
 * extras. The flags come from a constructor, from setScanOption, or, for scanPhishing, from a
 * SCAN_OP broadcast. They live on this receiver instance, so they only reach scans that this
 * instance starts.
 */
package com.WellaVik.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.service.OnInstallService;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.worker.OnInstallWorker;
import com.solrelia.smartmedic.core.Constants;

public class ScanReceiver extends BroadcastReceiver {
    private static String LOG_TAG = "ScanReceiver";
    Context mContext = null;

    private ScanOption scanOption = null;
    private boolean useDualEngine = false;
    /**
     * Defaults to true; the no-argument constructor keeps that default, while the one-argument
     * constructor and setScanOption overwrite it.
     */
    private boolean scanPhishing = true;
    private boolean showBadge = false;
    private boolean notifyClearable = false;

    public ScanReceiver() {}

    public ScanReceiver(boolean scanPhishing) {
        this.scanPhishing = scanPhishing;
    }

    /**
     * Copies all four flags out of the option at once, replacing any value a constructor set; the
     * option must not be null because its getters are called on it directly.
     */
    public void setScanOption(ScanOption scanOption) {
        this.scanOption = scanOption;
        this.useDualEngine = this.scanOption.isUseDualEngine();
        this.scanPhishing = this.scanOption.isScanPhishing();
        this.showBadge = this.scanOption.isShowBadge();
        this.notifyClearable = this.scanOption.isNotifyClearable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        try {
            // With an empty license key every broadcast, SCAN_OP included, is ignored.
            if ( Constants.license_key.length() > 0 ) {
                if( Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                        || Intent.ACTION_PACKAGE_INSTALL.equals(intent.getAction()) )
                {
                    if(Global.debug)
                        Log.d(LOG_TAG, "ACTION_PACKAGE_ADDED : " + intent.getDataString() + " " + CommonUtil.isRunFromScanActivity + " " + CommonUtil.isRunFromBackgroundScanActivity);

                    // strip the "package:" scheme prefix
                    String data = intent.getDataString().substring(8);
                    // For "package:com.example.app" the substring from index 8 leaves
                    // "com.example.app", because "package:" is exactly eight characters.
                    String packageName = data;

                    // Reads this app's own target SDK, not the installed package's; a
                    // NameNotFoundException from this lookup is caught below and ends handling
                    // without a scan.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;

                    // Both values must exceed R (API 30): a device on API 33 running this app with
                    // target API 30 still takes the service path below.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R && targetSdkVersion > Build.VERSION_CODES.R  ) {
                        Data workData = new Data.Builder()
                                .putString("action", "scan_one")
                                .putString("packageName", packageName)
                                .putBoolean("debug", Global.debug)
                                .putBoolean("useDualEngine", useDualEngine)
                                .putBoolean("scan_phishing", scanPhishing)
                                .putBoolean("showBadge", showBadge)
                                .putBoolean("notifyClearable", notifyClearable)
                                .build();

                        // RUN_AS_NON_EXPEDITED_WORK_REQUEST lets the job run as ordinary work
                        // instead of failing when the app's expedited quota is used up.
                        WorkRequest uploadWorkRequest =
                                new OneTimeWorkRequest.Builder(OnInstallWorker.class)
                                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                                        .setInputData(workData)
                                        .build();
                        WorkManager.getInstance(context).enqueue(uploadWorkRequest);
                    } else {
                        // The extra keys match the WorkManager data keys above, and the action
                        // string matches the check in OnInstallService.onStartCommand.
                        Intent onInstallIntent = new Intent(context, OnInstallService.class);
                        onInstallIntent.setAction("scan_one");
                        onInstallIntent.putExtra("packageName", packageName);
                        onInstallIntent.putExtra("debug", Global.debug);
                        onInstallIntent.putExtra("useDualEngine", useDualEngine);
                        onInstallIntent.putExtra("scan_phishing", scanPhishing);
                        onInstallIntent.putExtra("showBadge", showBadge);
                        onInstallIntent.putExtra("notifyClearable", notifyClearable);

                        Log.d(LOG_TAG, "start realtime scanner");
                        // From API 26 a service started with startForegroundService must soon call
                        // startForeground, which OnInstallService does first thing in
                        // onStartCommand.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(onInstallIntent);
                        } else {
                            context.startService(onInstallIntent);
                        }
                    }
                } else if( Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) ) {
                    // Removal, change and replacement are only logged when Global.debug is set;
                    // none of them starts a scan.
                    if(Global.debug) Log.d(LOG_TAG, "ACTION_PACKAGE_REMOVED : " + intent.getDataString());
                } else if( Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction()) ) {
                    if(Global.debug) Log.d(LOG_TAG, "ACTION_PACKAGE_CHANGED : " + intent.getDataString());
                } else if( Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) ) {
                    if(Global.debug) Log.d(LOG_TAG, "ACTION_PACKAGE_REPLACED : " + intent.getDataString());
                } else if( (context.getPackageName() + ".mVaccine.SCAN_OP").equals(intent.getAction()) ) {
                    // Only this instance's flag changes, defaulting to true when the extra is
                    // absent; later add broadcasts handled by the same instance pass the new value
                    // on.
                    scanPhishing = intent.getBooleanExtra("scan_phishing", true);
                } else {
                    return;
                }
            }
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
