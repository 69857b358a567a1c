/*
 * Binder interface of the service. Clients register and unregister callbacks, fetch a public key
 * as raw bytes, and send a code with a Bundle as a request.
 */
package com.WellaVik.mVaccine.app;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ImVaccineInterface extends IInterface
{
    String DESCRIPTOR = "com.WellaVik.mVaccine.app.ImVaccineInterface";

    boolean registerCallback(ImVaccineCallback callback) throws RemoteException;

    boolean unregisterCallback(ImVaccineCallback callback) throws RemoteException;

    byte[] getPublicKey() throws RemoteException;

    void sendMessage(int what, Bundle data) throws RemoteException;
}
