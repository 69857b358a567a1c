/*
 * Scans one package on its own thread while holding OnInstallService's static servicelock, so
 * scans that share that lock run one after another.
 */
package com.WellaVik.mVaccine.webs.service;

import com.WellaVik.mVaccine.option.MVaccineScanOption;
import com.WellaVik.mVaccine.scan.MVaccineScanner;

class ScanThread extends Thread {
    final OnInstallService  service;
    private String          packageName     = null;

    @Override
    public void run() {
        OnInstallService.servicelock.lock();
        try {
            // Dual-engine use is forced on whatever the service's settings, and results go to the
            // service's scanCallback; the finally block frees the lock even if the scan throws.
            MVaccineScanOption option = new MVaccineScanOption.Builder()
                    .setUseDualEngine(true)
                    .build();

            MVaccineScanner scanner = new MVaccineScanner(service.getApplicationContext(), option, service.scanCallback);

            scanner.scanPackage(packageName);
        } finally {
            OnInstallService.servicelock.unlock();
        }
        // Runs only after the lock is released, and is skipped when the scan throws.
        service.stopSelf();
    }

    public ScanThread(OnInstallService service, String packageName) {
        super();
        this.service = service;
        this.packageName = packageName;
    }
}
