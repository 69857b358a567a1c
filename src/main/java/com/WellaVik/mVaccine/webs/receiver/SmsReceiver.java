/*
 * Receives a broadcast and only records the delivering context in its context field; it reads
 * nothing from the intent and starts no work.
 */
package com.WellaVik.mVaccine.webs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {
    Context context = null;
    private static String smsLogTag = "SmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
    }
}
