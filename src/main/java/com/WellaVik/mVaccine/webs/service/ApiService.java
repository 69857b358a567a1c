/*
 * Bound service that takes a site id and a license key from the binding intent's extras and stores
 * them in the static Constants fields, where other code such as ScanReceiver reads and clears
 * them. Every client gets the same ApiBinder, which is created with a reference to this service.
 */
package com.WellaVik.mVaccine.webs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.WellaVik.mVaccine.app.data.MvcRequestMessage;
import com.WellaVik.mVaccine.app.ImVaccineInterfaceStub;
import com.WellaVik.mVaccine.webs.util.Logger;
import com.WellaVik.mVaccine.webs.util.ServiceKeys;
import com.solrelia.smartmedic.core.Constants;

public class ApiService extends Service {
    static String logTag = "";
    ImVaccineInterfaceStub binder = new ApiBinder( this);

    @Override
    public void onDestroy() {
        Logger.log(logTag, ServiceKeys.get(""));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(logTag, MvcRequestMessage.xorDecodeRequestString(""));
        Logger.log(logTag, ServiceKeys.get("") + this.binder);
        // A missing extra yields null, so a bind without these extras clears whatever an earlier
        // bind stored.
        String stringExtra = intent.getStringExtra( MvcRequestMessage.xorDecodeRequestString(""));
        String stringExtra2 = intent.getStringExtra( ServiceKeys.get(""));
        Logger.log(logTag, MvcRequestMessage.xorDecodeRequestString("") + stringExtra);
        // the license key itself is kept out of the log
        Logger.log(logTag, ServiceKeys.get("") + (stringExtra2 == null ? "null" : "****"));
        Constants.site_id = stringExtra;
        Constants.license_key = stringExtra2;
        // Android normally calls onBind once per distinct intent and ignores extras when
        // comparing, so later binds may reuse this binder without updating Constants.
        return this.binder;
    }

    @Override
    public void onCreate() {
        Logger.log(logTag,  MvcRequestMessage.xorDecodeRequestString(""));
        super.onCreate();
    }
}
