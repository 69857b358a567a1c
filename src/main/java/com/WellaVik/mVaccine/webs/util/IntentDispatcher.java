package com.WellaVik.mVaccine.webs.util;

import android.content.Context;
import android.content.Intent;

// Sends an intent as a broadcast under the given action, to this app's own receivers only.
public class IntentDispatcher {

    public static void dispatch(Context context, Intent intent, String action) {
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
