/*
 * Runs on the main looper, so a message sent from any thread is handled on the UI thread. Only
 * NOTI_CLEAR_MINI does anything; every other what value is ignored.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.WellaVik.mVaccine.webs.util.Constants2;
import com.WellaVik.mVaccine.webs.util.NotificationHelper;

// ResultLogActivity's handler: message 20 clears the "running" notification (12345) that notifyAutoClear
// removes after a while.
class ResultHandler extends Handler {
    final ResultLogActivity activity;

    ResultHandler(ResultLogActivity activity) {
        // The main looper is given explicitly instead of the creating thread's looper.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == Constants2.NOTI_CLEAR_MINI) {
            NotificationUtil.cancelNotification(activity, NotificationHelper.NOTI_RUNNING);
        }
    }
}
