package com.WellaVik.mVaccine.app;

import android.os.Bundle;

import com.WellaVik.mVaccine.app.data.MvcResponseMessage;

/**
 * Where the scan screens and services report their result codes: each goes to the registered
 * client callbacks as onMessageReceived(code, {"response": MvcResponseMessage JSON}).
 */
public class MvcManager
{
    /** Bundle key of the response JSON sent with each code. */
    public static final String KEY_RESPONSE = "response";

    private static MvcManager instance;

    public static synchronized MvcManager getInstance() {
        if (instance == null) {
            instance = new MvcManager();
        }
        return instance;
    }

    public void onScanResult(int code) {
        onScanResultWithMsg(code, null);
    }

    public void onScanResultWithMsg(int code, String msg) {
        MvcResponseMessage response = new MvcResponseMessage();
        response.setResultCode(code);
        response.setResultMsg(msg);
        Bundle data = new Bundle();
        data.putString(KEY_RESPONSE, response.toJSON());
        MvcEventHandler.getInstance().sendToClients(code, data);
    }
}
