/*
 * Contract shared by the binder stub and the client proxy: seven queries, each able to throw
 * RemoteException when the call crosses processes. The boolean arguments travel as ints, 1 for
 * true and 0 for false.
 */
package com.WellaVik.mVaccine.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface RemoteService extends IInterface {
	public Map getInfoMap() throws RemoteException;
	public int getCount() throws RemoteException;
	public int getVersion() throws RemoteException;
	public Map getDetailMap(boolean removeUiSettings) throws RemoteException;
	public Map getSummaryMap(boolean removeUiSettings) throws RemoteException;

	public int checkStatusFlag(boolean forced) throws RemoteException;

	public int checkStateFlag(boolean forced) throws RemoteException;

	/**
	 * Interface token that ServiceProxy writes first into every request and RemoteServiceStub
	 * checks with enforceInterface. Both processes must use the same value, or the check throws
	 * SecurityException.
	 */
	public static final String DESCRIPTOR = "com.WellaVik.mVaccine.k.q";

}
