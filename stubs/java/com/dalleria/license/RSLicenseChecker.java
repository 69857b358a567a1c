// Stand-in for com.dalleria.license.RSLicenseChecker, the vendor's licence-file (.rsl) checker,
// which can't be had. It accepts no licence: every check refuses.
package com.dalleria.license;

import android.content.Context;

public class RSLicenseChecker {
    private static RSLicenseChecker instance;

    private RSLicenseChecker() {
    }

    public static synchronized RSLicenseChecker getInstance(Context context) {
        if (instance == null) {
            instance = new RSLicenseChecker();
        }
        return instance;
    }

    /** Negative: refused (-308 would mean expired). */
    public int checkLicenseData(String rslText) {
        return -1;
    }

    public boolean doubleCheckLicense() {
        return false;
    }

    public String getSchema_Options() {
        return "";
    }
}
