/*
 * Implements RemoteService with no IPC at all. Each query returns null or 0, and asBinder returns
 * null, so an instance has no binder to hand to another process. Callers must tolerate null maps
 * and zero counts from it.
 */
package com.WellaVik.mVaccine.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;

public class DefaultService implements RemoteService{

    public IBinder asBinder() {
        return null;
    }

    public Map getInfoMap() throws RemoteException {
        return null;
    }

    public int getCount() throws RemoteException {
        return 0;
    }

    public int getVersion() throws RemoteException {
        return 0;
    }

    public Map getSummaryMap(boolean bool) throws RemoteException {
        return null;
    }

    public Map getDetailMap(boolean bool) throws RemoteException {
        return null;
    }

    public int checkStatusFlag(boolean bool) throws RemoteException {
        return 0 ;
    }

    public int checkStateFlag(boolean bool) throws RemoteException {
        return 0 ;
    }
}
