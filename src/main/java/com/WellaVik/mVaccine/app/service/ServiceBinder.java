/*
 * Implements the IPC stub for MvcService. Callback registration and the certificate query go
 * straight to the MvcEventHandler singleton. sendMessage wraps a what code and bundle in a Message
 * on the service's MessageHandler, so handling runs on that handler's looper rather than the
 * calling binder thread.
 */
package com.WellaVik.mVaccine.app.service;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.WellaVik.mVaccine.app.ImVaccineCallback;
import com.WellaVik.mVaccine.app.ImVaccineInterfaceStub;
import com.WellaVik.mVaccine.app.MvcEventHandler;

class ServiceBinder extends ImVaccineInterfaceStub
{
    final MvcService service;
    ServiceBinder(final MvcService service)
    {
        this.service = service;
    }

    @Override
    public boolean registerCallback(final ImVaccineCallback callback) throws RemoteException
    {
        // Returns the event handler's result unchanged to the remote caller.
        return MvcEventHandler.getInstance().registerCallback(callback);
    }

    @Override
    public boolean unregisterCallback(final ImVaccineCallback callback) throws RemoteException
    {
        return MvcEventHandler.getInstance().unregisterCallback(callback);
    }

    @Override
    public void sendMessage(final int what, final Bundle data) throws RemoteException
    {
        // obtainMessage reuses a pooled Message whose target is already this handler, so
        // sendMessage delivers it there.
        final Message inMessage = service.messageHandler.obtainMessage();
        inMessage.what = what;
        inMessage.setData(data);
        service.messageHandler.sendMessage(inMessage);
    }


    @Override
    public byte[] getPublicKey() throws RemoteException
    {
        // Returns the bytes the event handler produces for the service's context, without further
        // processing.
        return MvcEventHandler.getInstance().getPublicCertificate(service.context);
    }
}
