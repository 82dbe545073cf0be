/*
 * Shows a layout with one image; tapping it asks the system to open a decoded address with an app
 * that handles ACTION_VIEW, then closes this screen.
 */
package com.zenrevan.call.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvelia.totalrecall.s2.trial.R;

public class BarsimAd extends Activity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the image lookup and cast below need its barsimAd
        // view.
        setContentView(R.layout.barsim);
        ((ImageView) this.findViewById(R.id.barsimAd)).setOnClickListener(new View.OnClickListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v) {
                final Uri uri = Uri.parse(com.zenrevan.a.StringDecoder.decode(""));
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    BarsimAd.this.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No installed app takes the intent, so a toast reports it instead of the
                    // exception ending the activity.
                    Toast.makeText(BarsimAd.this, R.string.could_not_perform_this_operation_right_now_, Toast.LENGTH_LONG).show();
                }
                // Runs after both a launch and the caught exception, so one tap ends this screen.
                BarsimAd.this.finish();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
