package com.WellaVik.mVaccine.webs.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.WellaVik.mVaccine.app.ImVaccineCallback;
import com.WellaVik.mVaccine.app.ImVaccineInterfaceStub;
import com.WellaVik.mVaccine.app.MvcEventHandler;

// The Binder that ApiService gives a client app: ImVaccineInterface, served like app's ServiceBinder through
// MvcEventHandler (callbacks, this app's certificate, requests to MvcController on the main thread).
class ApiBinder extends ImVaccineInterfaceStub {
    final ApiService service;

    ApiBinder(ApiService service) {
        this.service = service;
    }

    @Override
    public boolean registerCallback(ImVaccineCallback callback) throws RemoteException {
        return MvcEventHandler.getInstance().registerCallback(callback);
    }

    @Override
    public boolean unregisterCallback(ImVaccineCallback callback) throws RemoteException {
        return MvcEventHandler.getInstance().unregisterCallback(callback);
    }

    @Override
    public byte[] getPublicKey() throws RemoteException {
        return MvcEventHandler.getInstance().getPublicCertificate(service);
    }

    @Override
    public void sendMessage(int what, Bundle data) throws RemoteException {
        MvcEventHandler.getInstance().dispatchToMainThread(what, data, service);
    }
}
