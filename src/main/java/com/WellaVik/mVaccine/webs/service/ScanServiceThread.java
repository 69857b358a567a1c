package com.WellaVik.mVaccine.webs.service;

import android.text.TextUtils;

import com.WellaVik.mVaccine.option.MVaccineScanOption;
import com.WellaVik.mVaccine.scan.MVaccineScanner;

// The scan of ScanService: MVaccineScanner reports to the service's UI handler (the mini or full scan screen's);
// the package the service was given, else the whole scan; then the service stops.
class ScanServiceThread extends Thread {
    final ScanService service;

    @Override
    public void run() {
        ScanService.running = true;

        MVaccineScanOption option = new MVaccineScanOption.Builder().build();

        MVaccineScanner scanner = new MVaccineScanner(service.getApplicationContext(), option, service.uiHandler);

        if (TextUtils.isEmpty(service.packageName)) {
            scanner.scanAll();
        } else {
            scanner.scanPackage(service.packageName);
        }
        ScanService.running = false;
        service.stopSelf();
    }

    public ScanServiceThread(ScanService service) {
        super();
        this.service = service;
    }
}
