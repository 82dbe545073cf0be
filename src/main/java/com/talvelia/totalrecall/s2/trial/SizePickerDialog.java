package com.talvelia.totalrecall.s2.trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

/**
 * Asks for a size in kilobytes. Seeded from the SIZE extra; OK returns the entered value under the
 * same key as a long, as AudioSettings reads it. Text that is no number keeps it open.
 */
public class SizePickerDialog extends Activity {

	static final String EXTRA_SIZE = "com.talvelia.totalrecall.SIZE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2_value_picker);
		setTitle(R.string.s2_size_title);
		final EditText value = (EditText) findViewById(R.id.s2_picker_value);
		value.setText(String.valueOf(getIntent().getLongExtra(EXTRA_SIZE, 0)));
		findViewById(R.id.s2_picker_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_SIZE, Long.parseLong(value.getText().toString())));
					finish();
				} catch (NumberFormatException e) {
					value.setError(getString(R.string.s2_size_title));
				}
			}
		});
	}
}
