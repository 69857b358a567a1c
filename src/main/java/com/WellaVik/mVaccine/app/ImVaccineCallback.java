/*
 * Binder interface through which the service pushes an integer code and a Bundle back to a client.
 * DESCRIPTOR tags its transactions.
 */
package com.WellaVik.mVaccine.app;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ImVaccineCallback extends IInterface
{
    String DESCRIPTOR = "com.WellaVik.mVaccine.app.ImVaccineCallback";

    void onMessageReceived(int what, Bundle data) throws RemoteException;
}
