package com.zenrevan.call.ui;

import android.app.Activity;
import android.os.Bundle;

import com.talvelia.totalrecall.s2.trial.R;

/**
 * Shows the privacy policy.
 */
public class PrivacyPolicy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        setContentView(R.layout.privacy_policy);
    }
}
