package com.talvelia.totalrecall.s2.trial;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface TotalRecallService binds with, in the shape an AIDL compiler gives. The service
 * runs in the app's own process, so Stub is a local binder with no Parcel transactions.
 */
public interface ITotalRecallService extends IInterface {

	int getAudioFormat() throws RemoteException;

	void setAudioFormat(int format) throws RemoteException;

	int getCalls() throws RemoteException;

	void toggleCallsType() throws RemoteException;

	String getDestination() throws RemoteException;

	void setDestination(String destination) throws RemoteException;

	long getMaxDuration() throws RemoteException;

	void setMaxDuration(long duration) throws RemoteException;

	boolean isMaxDurationEnabled() throws RemoteException;

	void setMaxDurationEnabled(boolean enabled) throws RemoteException;

	long getMinDuration() throws RemoteException;

	void setMinDuration(long duration) throws RemoteException;

	boolean isMinDurationEnabled() throws RemoteException;

	void setMinDurationEnabled(boolean enabled) throws RemoteException;

	long getMaxSize() throws RemoteException;

	void setMaxSize(long size) throws RemoteException;

	boolean isMaxSizeEnabled() throws RemoteException;

	void setMaxSizeEnabled(boolean enabled) throws RemoteException;

	void setDictAutoStartRecording(boolean enabled) throws RemoteException;

	void setDictAutoStopRecording(boolean enabled) throws RemoteException;

	boolean isRecording() throws RemoteException;

	public static abstract class Stub extends Binder implements ITotalRecallService {

		private static final String DESCRIPTOR = "com.talvelia.totalrecall.s2.trial.ITotalRecallService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null for a null binder or one that is not this process's own service binder.
		 */
		public static ITotalRecallService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof ITotalRecallService ? (ITotalRecallService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
