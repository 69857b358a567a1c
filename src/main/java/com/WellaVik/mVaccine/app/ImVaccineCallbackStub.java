/*
 * Receiving side of the callback binder. A subclass supplies onMessageReceived, and onTransact
 * unpacks each incoming onMessageReceived transaction into a call to it. asInterface turns an
 * IBinder into a callback: the local object when the binder lives in this process, and a proxy
 * otherwise.
 */
package com.WellaVik.mVaccine.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ImVaccineCallbackStub extends Binder implements ImVaccineCallback
{
    /**
     * First user transaction code. The sending side must use the same number for this call.
     */
    static final int TRANSACTION_onMessageReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public ImVaccineCallbackStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ImVaccineCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }

        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof ImVaccineCallback) {
            return (ImVaccineCallback) iin;
        }

        return new ImVaccineCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Calls in the user range must begin with this interface's token, or enforceInterface
        // throws before any argument is read.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }

        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        switch (code) {
        case TRANSACTION_onMessageReceived:
            int what = data.readInt();
            // Arguments are read in the order they were written: the int code first, then the
            // bundle.
            Bundle bundle = ParcelableReader.readParcelable(data, Bundle.CREATOR);
            onMessageReceived(what, bundle);
            reply.writeNoException();
            return true;
        }

        // Codes not handled above fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
