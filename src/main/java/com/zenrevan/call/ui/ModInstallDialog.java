/*
 * Shows a dialog in the caller's theme that names the device by upper-cased manufacturer and
 * model, renders HTML details, fills a link text and closes when the close button is tapped.
 */
package com.zenrevan.call.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvelia.totalrecall.s2.trial.R;

import common.util.text.StringDecoder;

public class ModInstallDialog extends Dialog {
    static {
		StringDecoder.decode("");
	}
    
	public ModInstallDialog(Context context, int theme) {
		super(context,theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_install);
		
		TextView deviceHint = (TextView) findViewById(R.id.deviceHint);
		// Upper-casing keeps the device name uniform whatever casing the build reports.
		deviceHint.setText(Build.MANUFACTURER.toUpperCase() + StringDecoder.decode("") + Build.MODEL.toUpperCase() + StringDecoder.decode(""));
		
		TextView details = (TextView) findViewById(R.id.details);
		// Html.fromHtml turns the markup into styled text before it is displayed.
		details.setText(Html.fromHtml(StringDecoder.decode("")));
		
		TextView link = (TextView) findViewById(R.id.link);
		link.setText(StringDecoder.decode(""));
		
		Button closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
