package com.WellaVik.mVaccine.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;

import com.WellaVik.mVaccine.app.util2.LogUtil;

/**
 * The client side of the Binder service: the registered callbacks, the requests going to the
 * controller on the main thread and the codes going back to every callback.
 */
public class MvcEventHandler
{
    private static final String TAG = "MvcEventHandler";
    private static MvcEventHandler instance;

    final RemoteCallbackList<ImVaccineCallback> callbacks = new RemoteCallbackList<>();
    private final CallbackBroadcastHandler broadcastHandler = new CallbackBroadcastHandler(this, Looper.getMainLooper());
    private VaccineEventHandler eventHandler;

    public static synchronized MvcEventHandler getInstance() {
        if (instance == null) {
            instance = new MvcEventHandler();
        }
        return instance;
    }

    public boolean registerCallback(ImVaccineCallback callback) {
        return callback != null && callbacks.register(callback);
    }

    public boolean unregisterCallback(ImVaccineCallback callback) {
        return callback != null && callbacks.unregister(callback);
    }

    /** This app's signing certificate (X.509, encoded); null when the package has none. */
    public byte[] getPublicCertificate(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toByteArray();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, "certificate: " + e.getMessage());
        }
        return null;
    }

    /** A client request, passed to MvcController on the main thread. */
    public synchronized void dispatchToMainThread(int what, Bundle data, Context context) {
        if (eventHandler == null || eventHandler.context != context.getApplicationContext()) {
            eventHandler = new VaccineEventHandler(this, Looper.getMainLooper(), context.getApplicationContext());
        }
        Message message = eventHandler.obtainMessage(what);
        message.setData(data);
        eventHandler.sendMessage(message);
    }

    /** A result code (and its data) for every registered callback. */
    void sendToClients(int what, Bundle data) {
        Message message = broadcastHandler.obtainMessage(what);
        message.setData(data);
        broadcastHandler.sendMessage(message);
    }
}
