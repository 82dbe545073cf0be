package com.talvelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.ui.RootInstallDialog;

/**
 * The root driver fix of the s2 build: the program's rooted-recording patch dialog, unless the fix
 * is marked done or not to be shown again.
 */
public class S2CallRec {

	public static void showUI(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean("com.talvelia.S2CallRec_fixed", false) || prefs.getBoolean("com.talvelia.S2CallRec_dont_show", false))
			return;
		new RootInstallDialog(activity, R.style.TrialDialog).show();
	}
}
