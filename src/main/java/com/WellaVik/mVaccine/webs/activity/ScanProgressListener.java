package com.WellaVik.mVaccine.webs.activity;

import android.util.Log;

import com.WellaVik.mVaccine.webs.util.CommonUtil;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.solrelia.smartmedic.ScanCallback;
import com.solrelia.smartmedic.SmartMedic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Collects the scan of ScanActivity: the total, a result row per listed package, and at the end stores the
// rows and sends the result message (97, or 16 when the scan was stopped).
class ScanProgressListener implements ScanCallback {
    final ScanActivity activity;

    ScanProgressListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanStart(String scanType, int total) {
        activity.totalCount = total;
        activity.resultList = new ArrayList<>();
        // the engine that CommonUtil.findMalware asks for each package, loaded once a scan
        try {
            SmartMedic.initInternal(activity.getApplicationContext());
        } catch (Exception e) {
            Log.e("ScanProgressListener", "engine: " + e.getMessage());
        }
    }

    @Override
    public void onAppScanned(String packageName, String malwareName) {
        Map result = new HashMap();
        result.put("scanType", "PA");
        result.put("packageName", packageName);
        result.put("virusName", malwareName);
        activity.fillAppInfo(result);
        activity.resultList.add(result);
    }

    @Override
    public void onScanFinished(String result) {
        // stored for the result screen opened later from the detection notification
        CommonUtil.saveResultList(activity, activity.resultList, activity.checkCode, true);
        activity.handler.sendEmptyMessage(ScanActivity.scanAborted
                ? Constants2.SCAN_BREAK_CONTINUITY_FULL_MODE : Constants2.SCAN_EXIT);
    }
}
