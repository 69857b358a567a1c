/*
 * Service-side binder base class. A subclass implements the four interface methods, and onTransact
 * decodes each incoming transaction code into a call to one of them, writing the result into the
 * reply. asInterface gives callers the local object when they are in the same process, or an
 * ImVaccineInterfaceProxy across processes.
 */
package com.WellaVik.mVaccine.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ImVaccineInterfaceStub extends Binder implements ImVaccineInterface
{
    /**
     * Codes count up by one from FIRST_CALL_TRANSACTION in declaration order and are shared with
     * the proxy. Renumbering one side breaks calls made from the other.
     */
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getPublicKey = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 3);

    public static ImVaccineInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }

        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof ImVaccineInterface) {
            return (ImVaccineInterface) iin;
        }

        return new ImVaccineInterfaceProxy(obj);
    }

    public ImVaccineInterfaceStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }

        // INTERFACE_TRANSACTION is answered with the descriptor, so a caller can check which
        // interface this binder implements.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        switch (code) {
        case TRANSACTION_registerCallback:
            // The received binder is wrapped as a callback: the local object within the same
            // process, a proxy otherwise. A null binder gives a null callback.
            boolean result = registerCallback(ImVaccineCallbackStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // Booleans travel as ints, 1 for true and 0 for false, which the proxy decodes with
            // readInt() != 0.
            reply.writeInt(result ? 1 : 0);
            return true;
        case TRANSACTION_unregisterCallback:
            result = unregisterCallback(ImVaccineCallbackStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        case TRANSACTION_getPublicKey:
            byte[] publicKey = getPublicKey();
            // writeNoException must come before the payload, because the proxy calls readException
            // before it reads the array.
            reply.writeNoException();
            reply.writeByteArray(publicKey);
            return true;

        case TRANSACTION_sendMessage:
            int what = data.readInt();
            Bundle bundle = ParcelHelper.readParcelable(data, Bundle.CREATOR);
            sendMessage(what, bundle);
            reply.writeNoException();
            return true;

        }

        return super.onTransact(code, data, reply, flags);
    }
}
