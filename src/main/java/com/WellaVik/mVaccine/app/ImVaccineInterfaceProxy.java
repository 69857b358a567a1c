/*
 * Client-side proxy that turns each interface call into a synchronous transact on the remote
 * binder. Each method writes the interface token and its arguments to one obtained parcel and
 * reads the result from a second one. Both parcels are recycled in finally, whether or not the
 * call throws. Transaction codes come from ImVaccineInterfaceStub, so the two classes must stay in
 * step.
 */
package com.WellaVik.mVaccine.app;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ImVaccineInterfaceProxy implements ImVaccineInterface
{
    private IBinder remote;

    @Override
    public boolean registerCallback(ImVaccineCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();

        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The callback is written as a binder, which the stub reads back with
            // readStrongBinder.
            data.writeStrongInterface(callback);
            remote.transact(ImVaccineInterfaceStub.TRANSACTION_registerCallback, data, reply, 0);
            // readException rethrows any exception the service reported, before the int result is
            // read. A nonzero int means true.
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean unregisterCallback(ImVaccineCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongInterface(callback);
            remote.transact(ImVaccineInterfaceStub.TRANSACTION_unregisterCallback, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void sendMessage(int what, Bundle data) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken(DESCRIPTOR);
            in.writeInt(what);
            // The write order must match what the stub's sendMessage case reads: token, then int,
            // then bundle.
            ParcelHelper.writeParcelable(in, data, 0);
            remote.transact(ImVaccineInterfaceStub.TRANSACTION_sendMessage, in, out, 0);
            // There is no result value. readException only surfaces a failure reported by the
            // service.
            out.readException();
        } finally {
            out.recycle();
            in.recycle();
        }
    }

    public IBinder asBinder() {
        return remote;
    }

    ImVaccineInterfaceProxy(IBinder remote) {
        this.remote = remote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public byte[] getPublicKey() throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken(DESCRIPTOR);
            remote.transact(ImVaccineInterfaceStub.TRANSACTION_getPublicKey, in, out, 0);
            out.readException();
            // createByteArray reads the array that the stub wrote with writeByteArray, and it
            // yields null if the service sent null.
            return out.createByteArray();
        } finally {
            out.recycle();
            in.recycle();
        }
    }
}
