package com.zenrevan.call.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.callrecorder.LegacyRecorderSupport;

import lib.text.codec.StringDecoder;

public class RootInstallDialog extends Dialog {

	private static final String TAG = StringDecoder.decode("");

	private TextView detailsView;
	private Button installButton;
	private RootInstallTask installTask;
	boolean installable;

	public RootInstallDialog(Context context, int theme) {
		super(context, theme);
	}

	static String getTag() {
		return TAG;
	}

	@Override
	public void onBackPressed() {
		if (installable == true)
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rooted_install);
		installable = true;
		detailsView = (TextView)findViewById(R.id.details);
		TextView deviceHint = (TextView)findViewById(R.id.deviceHint);
		detailsView.setText(R.string.accept_any_superuser_prompt_in_order_to_grant_total_recall_access_to_rooted_recording_warning_this_patch_is_applicable_to_the_stock_rom_custom_rom_patching_may_have_unexpected_behaviour_);
		deviceHint.setText(Build.MANUFACTURER.toUpperCase() + StringDecoder.decode("") + Build.MODEL.toUpperCase() + StringDecoder.decode(""));

		installButton = (Button)findViewById(R.id.install);
		installButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				installButton.setEnabled(false);
				installable = false;
				installTask = new RootInstallTask();
				installTask.execute();
			}
		});
	}

	private class RootInstallTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean installed = LegacyRecorderSupport.installPatch();
			App.log(getTag(), StringDecoder.decode("") + installed);
			if (installed == true) {
				PrefsStore.setRecordingMethod(3);
			}
			return installed;
		}

		@Override
		protected void onPostExecute(Boolean installed) {
			final String msg = App.getInstance().getString(R.string.install_) +
				(installed ? App.getInstance().getString(R.string.success) : App.getInstance().getString(R.string.failed)) + StringDecoder.decode("");
			detailsView.setText(msg);
			if (installed) {
				PrefsStore.setVolumeKey(5);
			}
			installable = true;
		}

		@Override
		protected void onPreExecute() {
			installButton.setVisibility(View.GONE);
		}
	}
}
