/*
 * Server side of the binder interface. A concrete subclass supplies the seven RemoteService
 * methods, and onTransact turns each incoming transaction code into one of those calls, writing a
 * no-exception header and then the result into the reply. asInterface gives callers the local
 * object when it lives in the same process, and a ServiceProxy over the raw binder otherwise. The
 * codes below must stay in step with the ones ServiceProxy sends.
 */
package com.WellaVik.mVaccine.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class RemoteServiceStub extends Binder implements RemoteService {
	/**
	 * Codes 1 to 7 lie in the user range that starts at FIRST_CALL_TRANSACTION (1); renumbering
	 * one without matching the proxy routes calls to the wrong method.
	 */
	static final int TRANSACTION_getCount = 4;
	static final int TRANSACTION_getDetailMap = 6;
	static final int TRANSACTION_getInfoMap = 3;
	static final int TRANSACTION_getSummaryMap = 7;
	static final int TRANSACTION_getVersion = 5;
	static final int TRANSACTION_checkStatusFlag = 2;
	static final int TRANSACTION_checkStateFlag = 1;

	/**
	 * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface on it returns
	 * the object itself and same-process callers skip parceling.
	 */
	public RemoteServiceStub()
	{
		this.attachInterface(this, RemoteService.DESCRIPTOR);
	}
	/**
	 * Returns null for a null binder, the local object if the binder was created in this process,
	 * and otherwise a new ServiceProxy that marshals every call.
	 */
	public static RemoteService asInterface(IBinder intf) {
		if(intf == null) {
			return null;
		}
		IInterface iin = (IInterface) intf.queryLocalInterface(RemoteService.DESCRIPTOR);
		if((iin != null) && (iin instanceof RemoteService)) {
			return (RemoteService) iin;
		}
		return new ServiceProxy(intf);
	}


	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Returns true when the code was handled and the reply filled. Each case checks the interface
	 * token before reading arguments, in the same order the proxy wrote them.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		boolean result = false;
		switch(code)
		{
			// Answers the system's descriptor query; no token is checked because this request
			// carries none.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				result=true;
				break;
			}
			case TRANSACTION_getCount:
			{
				data.enforceInterface(RemoteService.DESCRIPTOR);

				int count = getCount();
				reply.writeNoException();

				reply.writeInt(count);
				result=true;
				break;
			}
			case TRANSACTION_getDetailMap:
			{
				data.enforceInterface(RemoteService.DESCRIPTOR);
				boolean _arg0;
				// Any nonzero int counts as true, matching the proxy's 1 or 0.
				_arg0 = (0!=data.readInt());
				Map _result = getDetailMap(_arg0);
				reply.writeNoException();
				reply.writeMap(_result);
				result=true;
				break;
			}
			case TRANSACTION_getInfoMap:
			{
				data.enforceInterface(RemoteService.DESCRIPTOR);
				Map _result = getInfoMap();
				reply.writeNoException();
				reply.writeMap(_result);
				result=true;
				break;
			}
			case TRANSACTION_getSummaryMap:
			{
				data.enforceInterface(RemoteService.DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0!=data.readInt());
				Map _result = getSummaryMap(_arg0);
				reply.writeNoException();
				reply.writeMap(_result);
				result=true;
				break;
			}

			case TRANSACTION_getVersion:
			{
				data.enforceInterface(RemoteService.DESCRIPTOR);
				int _result = getVersion();
				reply.writeNoException();
				reply.writeInt(_result);
				result=true;
				break;
			}
			case TRANSACTION_checkStateFlag:
			{
				data.enforceInterface(RemoteService.DESCRIPTOR);
				boolean _arg0 = (0 != data.readInt());
				int _result = checkStateFlag(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				result=true;
				break;
			}
			case TRANSACTION_checkStatusFlag:
			{
				data.enforceInterface(RemoteService.DESCRIPTOR);
				boolean _arg0 = (0 != data.readInt());
				int _result = checkStatusFlag(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				result=true;
				break;
			}
			default:
			{
				// user transaction codes are checked against the interface token before delegating
				if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
					data.enforceInterface(RemoteService.DESCRIPTOR);
				}
				// Binder.onTransact handles system codes and returns false for codes it does not
				// recognise, which tells the caller the transaction failed.
				result = super.onTransact(code, data, reply, flags);
				break;
			}
		}
		return result;
	}
}
