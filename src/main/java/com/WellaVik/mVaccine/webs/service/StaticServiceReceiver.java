/*
 * Reacts to one broadcast action: it takes the package name from the intent's data URI, starts
 * OnInstallService in the foreground with that name, then logs whether scanning is enabled.
 */
package com.WellaVik.mVaccine.webs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.util.ConnectionInfo;
import com.WellaVik.mVaccine.webs.util.HexUtils;
import com.solrelia.smartmedic.VLog;

class StaticServiceReceiver extends BroadcastReceiver {

    final StaticService service;

    StaticServiceReceiver(StaticService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction;
        String packageName = null;
        // Broadcasts with no action or no data string are ignored, which also keeps the substring
        // below from running on null.
        if ((intentAction = intent.getAction()) == null
                || intent.getDataString() == null)
            return;
        if (intentAction.equals(ConnectionInfo.xorDecode(""))) {
            // The prefix is cut by its length, not matched: "package:com.example.app" gives
            // "com.example.app", and any other data string simply loses its first eight
            // characters.
            packageName = intent.getDataString()
                    .substring("package:".length());


            Intent serviceIntent = new Intent(context, OnInstallService.class);
            serviceIntent.setAction(HexUtils.xorDecode(""));
            serviceIntent.putExtra(ConnectionInfo.xorDecode(""), packageName);
            // StaticService registers this receiver only on Oreo and later, where
            // startForegroundService exists; OnInstallService must then call startForeground
            // itself.
            context.startForegroundService(serviceIntent);

            boolean scanable = AppScanHelper.isScanEnabled();
            VLog.d(service.logTag, HexUtils.xorDecode("") + scanable);
        }

    }

}
