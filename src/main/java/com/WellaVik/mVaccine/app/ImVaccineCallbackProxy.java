/*
 * Sends onMessageReceived over a client's callback binder as a blocking transaction, then recycles
 * both parcels.
 */
package com.WellaVik.mVaccine.app;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of a client's callback binder: sends onMessageReceived to the client.
 */
class ImVaccineCallbackProxy implements ImVaccineCallback
{
    private IBinder remote;

    ImVaccineCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onMessageReceived(int what, Bundle data) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken(DESCRIPTOR);
            in.writeInt(what);
            // A null Bundle is written as int 0, and a present one as 1 followed by its contents,
            // which is the layout the client side reads.
            ParcelHelper.writeParcelable(in, data, 0);
            remote.transact(ImVaccineCallbackStub.TRANSACTION_onMessageReceived, in, out, 0);
            // This rethrows any exception that the client's side wrote into the reply.
            out.readException();
        } finally {
            out.recycle();
            in.recycle();
        }
    }
}
