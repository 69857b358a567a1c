package com.solrelia.smartmedic.core;

import android.content.Context;

import com.WellaVik.mVaccine.option.RootingScanOption;
import com.WellaVik.mVaccine.result.RootingScanResult;
import com.WellaVik.mVaccine.scan.RootingScanner;

/** The rooting check of the scan screen, run by RootingScanner (engine integrity check included). */
public class ScanEngine {

    private final Context context;

    public ScanEngine(Context context) {
        this.context = context;
    }

    /**
     * Returns the rooting code ("0" none, "1" su binary, "4" listed rooting app, "6" engine refused by its
     * integrity check, ...); out[0] gets the detected item (the rooting app's package for "4").
     */
    public String checkRooting(boolean useBlackAppCheck, String[] out) {
        RootingScanResult result = new RootingScanner(context, new RootingScanOption(0, 0, useBlackAppCheck)).checkRooting();
        String[] detected = result.getDetectedPackage();
        for (int i = 0; i < out.length && i < detected.length; i++) {
            out[i] = detected[i];
        }
        return result.getResult();
    }
}
