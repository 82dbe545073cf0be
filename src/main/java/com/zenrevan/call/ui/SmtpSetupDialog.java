package com.zenrevan.call.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.communication.EmailClient;

import lib.text.codec.StringDecoder;

public class SmtpSetupDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;
	private EditText hostInput;
	private EditText portInput;
	private EditText userInput;
	private EditText passwordInput;
	private EditText fromInput;
    private RadioGroup sslGroup;

	static {
		StringDecoder.decode("");
	}

    public SmtpSetupDialog(Context context, int theme) {
		super(context, theme);
	}

	private void restoreSettings() {
		PrefsStore.setSmtpEnabled(false);
		PrefsStore.setSmtpSettings(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
				StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
		PrefsStore.setSmtpConfigured(false);
	}

	/**
	 * Validate the input fields and send a mail with test configuration
	 */
	private void validateAndSend() {
		if (hostInput.length() == 0 || portInput.length() == 0 || userInput.length() == 0 ||
				passwordInput.length() == 0 || fromInput.length() == 0) {
			Toast.makeText(getContext(), getContext().getString(R.string.all_fields_mandatory), Toast.LENGTH_SHORT).show();
			return;
		}

		InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
		saveConfig();
		new SmtpTestTask().execute();
	}

	private void saveConfig() {
        int checkedId = sslGroup.getCheckedRadioButtonId();
        String sslSetting = checkedId == R.id.implicit_ssl ? StringDecoder.decode("")
                : StringDecoder.decode("");

		PrefsStore.setSmtpSettings(hostInput.getText().toString().trim(),
				portInput.getText().toString().trim(),
				userInput.getText().toString().trim(),
				passwordInput.getText().toString().trim(),
				fromInput.getText().toString(),
                sslSetting);
		PrefsStore.setSmtpConfigured(true);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.button_send) {
			validateAndSend();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smtp_relay_layout);

		titleView = (TextView)findViewById(R.id.smtp_title);
		hostInput = (EditText)findViewById(R.id.smtp_host);
		portInput = (EditText)findViewById(R.id.smtp_port);
		userInput = (EditText)findViewById(R.id.smtp_user);
		fromInput = (EditText)findViewById(R.id.smtp_from);
		passwordInput = (EditText)findViewById(R.id.smtp_password);
        sslGroup = (RadioGroup)findViewById(R.id.ssl_group);

		Button sendButton = (Button)findViewById(R.id.button_send);
		sendButton.setOnClickListener(this);

		if (PrefsStore.getSmtpHost().length() > 0) {
			hostInput.setText(PrefsStore.getSmtpHost());
		}
		if (PrefsStore.getSmtpPort().length() > 0) {
			portInput.setText(PrefsStore.getSmtpPort());
		}
		if (PrefsStore.getSmtpUser().length() > 0) {
			userInput.setText(PrefsStore.getSmtpUser());
		}
		if (PrefsStore.getSmtpFrom().length() > 0) {
			fromInput.setText(PrefsStore.getSmtpFrom());
		}
		if (PrefsStore.getSmtpPassword().length() > 0) {
			passwordInput.setText(PrefsStore.getSmtpPassword());
		}
        if (PrefsStore.getSmtpSecurity().length() > 0) {
            if (PrefsStore.getSmtpSecurity().equals(StringDecoder.decode("")))
                sslGroup.check(R.id.explicit_ssl);
            else
                sslGroup.check(R.id.implicit_ssl);
        }

		titleView.setText(getContext().getResources().getString(R.string.smtp_title));
		hostInput.setVisibility(View.VISIBLE);
		passwordInput.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(this);
	}

	private class SmtpTestTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog;

		@Override
		protected Boolean doInBackground(String... param) {
			return new EmailClient().send(null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result == false) {
				Toast.makeText(getContext(), getContext().getString(R.string.failed_try_again), Toast.LENGTH_SHORT).show();
				restoreSettings();
			}
			else {
				Toast.makeText(getContext(), getContext().getString(R.string.configured_successfully), Toast.LENGTH_SHORT).show();
				SmtpSetupDialog.this.cancel();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setMessage(getContext().getString(R.string.sending_));
			progressDialog.show();
		}
	}
}
