package com.WellaVik.mVaccine.app;

/**
 * Result codes received by broadcast (CodeReceiver), passed on to the client callbacks.
 */
public class ResultCodeHandler
{
    private static ResultCodeHandler instance;

    public static synchronized ResultCodeHandler getInstance() {
        if (instance == null) {
            instance = new ResultCodeHandler();
        }
        return instance;
    }

    public void handleCode(int code) {
        MvcManager.getInstance().onScanResult(code);
    }
}
