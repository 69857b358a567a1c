/*
 * Handles the single action that OngoingScanWorker registers this receiver for, then reads a
 * boolean extra that counts as false when absent. When it is true, the receiver builds a fresh
 * intent with two extras and passes it to IntentDispatcher with the worker's application context.
 * When it is false, it asks the worker to re-post its foreground notification.
 */
package com.WellaVik.mVaccine.app.k;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.IntentDispatcher;
import com.WellaVik.mVaccine.webs.util.TextDecoder;
import com.solrelia.smartmedic.VLog;

class OngoingReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if (action.equals(TextDecoder.unscramble("")))
        {
            final boolean b1 = intent.getBooleanExtra(DecodedStrings.unscramble(""), false);
            VLog.d(OngoingScanWorker.TAG, TextDecoder.unscramble("") + b1);
            if (b1){
                final Intent intentc = new Intent();
                intentc.putExtra(DecodedStrings.unscramble(""), TextDecoder.unscramble(""));
                intentc.putExtra(DecodedStrings.unscramble(""), true);
                IntentDispatcher.dispatch(worker.getApplicationContext(), intentc, TextDecoder.unscramble(""));
            }
            else
            {
                // Builds the notification with the context the broadcast arrived on, not the
                // context stored in the worker.
                worker.setForegroundAsync(worker.createForegroundInfo(context));
            }
        }
    }

    /**
     * Points back to the worker that created and registered this receiver. It supplies the
     * application context and the foreground calls.
     */
    final OngoingScanWorker worker;

    OngoingReceiver(final OngoingScanWorker worker)
    {
        this.worker = worker;
    }
}
