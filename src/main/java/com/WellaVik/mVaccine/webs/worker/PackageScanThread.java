/*
 * Runs one dual-engine scan of a single package while holding ScanWorker's static lock, so scans
 * from different workers never overlap. Afterwards it clears the progress notification. Results go
 * to the worker's handler, which is given to the scanner.
 */
package com.WellaVik.mVaccine.webs.worker;

import com.WellaVik.mVaccine.option.MVaccineScanOption;
import com.WellaVik.mVaccine.scan.MVaccineScanner;

class PackageScanThread extends Thread {
    final ScanWorker worker;
    private String packageName;

    public PackageScanThread(ScanWorker worker, String packageName) {
        this.worker = worker;
        this.packageName = packageName;
    }

    @Override public void run() {
        ScanWorker.servicelock.lock(); //Locking STARTS
        try {
            MVaccineScanOption option = (new MVaccineScanOption.Builder())
                    .setUseDualEngine(true).build();
            MVaccineScanner mVaccineScanner = new MVaccineScanner(worker.context, option, worker.handler);

            mVaccineScanner.scanPackage(packageName);
        } finally {
            ScanWorker.servicelock.unlock(); //Locking ENDS
        }

        worker.cancelNotification();
    }
}
