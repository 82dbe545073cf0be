/*
 * Shows the sdcard_warn layout in the ExpiredDialog style; FolderPicker opens it when a tapped
 * entry lies inside this app's package storage.
 */
package com.zenrevan.call.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.talvelia.totalrecall.s2.trial.R;

import common.util.text.StringDecoder;

public class SdCardWarnDialog extends Dialog {
	static {
		StringDecoder.decode("");
	}

	public SdCardWarnDialog(Context context) {
		super(context, R.style.ExpiredDialog);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcard_warn);
	}
}
