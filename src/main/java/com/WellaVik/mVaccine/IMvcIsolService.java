/*
 * Defines a Binder interface with one call, isMagiskPresent, answered by whichever Stub subclass
 * the service supplies. asInterface returns the local object when the binder lives in this
 * process, and otherwise wraps it in a Proxy that marshals the call. The request carries only the
 * interface token, and the reply holds the exception header followed by an int (1 for true, 0 for
 * false), so Stub.onTransact and Proxy must keep that order in step.
 */
package com.WellaVik.mVaccine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface of service.MvcIsolService (Magisk check in an isolated process). */
public interface IMvcIsolService extends IInterface
{
    String DESCRIPTOR = "com.WellaVik.mVaccine.IMvcIsolService";

    boolean isMagiskPresent() throws RemoteException;

    abstract class Stub extends Binder implements IMvcIsolService
    {
        /**
         * Proxy sends this code and Stub matches on it, so both sides must share the same value.
         */
        static final int TRANSACTION_isMagiskPresent = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public static IMvcIsolService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // This finds the Stub attached in the constructor when the binder is local, so the
            // call skips parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMvcIsolService) {
                return (IMvcIsolService) iin;
            }

            return new Proxy(obj);
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This answers the system's descriptor query without calling the implementation.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_isMagiskPresent) {
                // This checks the token the Proxy wrote first; a mismatching caller gets a
                // SecurityException and no answer.
                data.enforceInterface(DESCRIPTOR);
                boolean result = isMagiskPresent();
                // The Proxy calls readException before readInt, so the no-exception header must
                // come before the result.
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMvcIsolService
        {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isMagiskPresent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isMagiskPresent, data, reply, 0);
                    // If the service side wrote an exception instead of a result, this rethrows it
                    // here.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
