package com.WellaVik.mVaccine.webs.util;

import com.solrelia.smartmedic.VLog;

// Log of the webs services and screens (through the engine's log switch, Constants.debug).
public class Logger {

    public static void log(String tag, String msg) {
        VLog.d(tag, msg);
    }
}
