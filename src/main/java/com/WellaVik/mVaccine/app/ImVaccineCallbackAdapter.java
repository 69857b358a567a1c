/*
 * Callback that does nothing: onMessageReceived ignores every call, and asBinder returns null
 * rather than a binder.
 */
package com.WellaVik.mVaccine.app;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public class ImVaccineCallbackAdapter implements ImVaccineCallback
{
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onMessageReceived(int what, Bundle data) throws RemoteException {

    }
}
