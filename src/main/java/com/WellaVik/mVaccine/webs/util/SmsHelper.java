package com.WellaVik.mVaccine.webs.util;

import android.content.Context;
import android.os.Handler;

// The one SMS helper of the app: the app context, the handler its results go to (may be none) and its mode.
public class SmsHelper {

    private static SmsHelper instance;

    private final Context context;
    private final Handler handler;
    private final int mode;

    private SmsHelper(Context context, Handler handler, int mode) {
        this.context = context;
        this.handler = handler;
        this.mode = mode;
    }

    public static synchronized SmsHelper getInstance(Context context, Handler handler, int mode) {
        if (instance == null) {
            instance = new SmsHelper(context.getApplicationContext(), handler, mode);
        }
        return instance;
    }
}
