/*
 * Client side of the binder interface, returned by RemoteServiceStub.asInterface when the service
 * lives in another process. Every method obtains a request and a reply Parcel and writes the
 * interface token plus any boolean argument as 1 or 0. It then makes a blocking transact with the
 * matching stub code, rethrows any exception the remote side recorded, and reads the result. Both
 * parcels go back to the pool in a finally block, so a failed call does not leak them.
 */
package com.WellaVik.mVaccine.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class ServiceProxy implements RemoteService {
    /**
     * Binder of the remote stub; every call goes through it, and asBinder hands it back so the
     * proxy can be re-wrapped or compared.
     */
    private IBinder remote;

    ServiceProxy(IBinder obj) {
        remote = obj;
    }

    public IBinder asBinder() {
        return remote;
    }

    /**
     * Not part of RemoteService; it only reports the token this proxy writes into each request.
     */
    public String getInterfaceDescriptor() {
        return RemoteService.DESCRIPTOR;
    }

    /**
     * The returned map comes from readHashMap, so it is a HashMap rebuilt in this process, not the
     * remote object.
     */
    public Map getInfoMap() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Map result;
        try {
            // Must be written first: the stub's enforceInterface reads it before any argument.
            data.writeInterfaceToken(DESCRIPTOR);
            // Flags 0 makes the call synchronous, so this blocks until the remote method has run
            // and filled the reply.
            remote.transact(RemoteServiceStub.TRANSACTION_getInfoMap, data, reply, 0);
            // Reads the header the stub wrote with writeNoException. If the remote side wrote an
            // exception instead, it is rethrown here and the result is never read.
            reply.readException();
            // Values are resolved with this class's loader; custom Parcelable or Serializable
            // types in the map must be visible to it.
            result = reply.readHashMap(getClass().getClassLoader());
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
        return result;
    }
    public int getCount() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getCount, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
    public int getVersion() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(RemoteServiceStub.TRANSACTION_getVersion, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    public Map getDetailMap(boolean removeUISet) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Map _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Written right after the token because the stub reads the int in exactly that
            // position.
            _data.writeInt(removeUISet ? 1 : 0);
            remote.transact(RemoteServiceStub.TRANSACTION_getDetailMap, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readHashMap(getClass().getClassLoader());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public Map getSummaryMap(boolean removeUISet) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Map _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(removeUISet ? 1 : 0);
            remote.transact(RemoteServiceStub.TRANSACTION_getSummaryMap, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readHashMap(getClass().getClassLoader());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public int checkStatusFlag(boolean removeUISet) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(removeUISet ? 1 : 0);
            // This method's parameter is named removeUISet, but the stub passes the value to
            // checkStatusFlag exactly as sent, as 1 or 0.
            remote.transact(RemoteServiceStub.TRANSACTION_checkStatusFlag, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    public int checkStateFlag(boolean removeUISet) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(removeUISet ? 1 : 0);
            remote.transact(RemoteServiceStub.TRANSACTION_checkStateFlag, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
