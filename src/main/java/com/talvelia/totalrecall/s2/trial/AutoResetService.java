/*
 * On any broadcast it receives, ends its own app process, unless the recording service is already
 * running and reports that it is recording.
 */
package com.talvelia.totalrecall.s2.trial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

public class AutoResetService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// kill the process unless TotalRecallService is recording, so it initializes again on next start
		IBinder trService = peekService(context, new Intent(context, TotalRecallService.class));
		boolean mayKill = true;
		if(trService != null) {
			try {
				ITotalRecallService service = ITotalRecallService.Stub.asInterface(trService);
				if(service.isRecording()) 
					mayKill = false;
			} catch (RemoteException e) {
				// A failed remote check leaves mayKill true, so the process is still killed.
				e.printStackTrace();
			}
		}
		
		if(mayKill)
			Process.killProcess(Process.myPid());
	}

}
