package com.zenrevan.call.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.PrefsStore;

/**
 * Asks for the app's password; the result is RESULT_OK only once the entered password matches.
 */
public class PasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_activity);
        setResult(RESULT_CANCELED);
        final EditText input = (EditText) findViewById(R.id.password_input);
        findViewById(R.id.password_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.getText().toString().equals(PrefsStore.getPassword())) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    input.setText(null);
                    Toast.makeText(PasswordActivity.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
