package com.zenrevan.call.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.communication.AccessEvernote;

import java.util.ArrayList;

/**
 * The accounts that recordings are sent to automatically: a toggle for each, SMTP setup and Evernote login.
 */
public class AutoSendSettingPreference extends Activity {
    private ArrayList<CloudServiceAdapter.ServiceItem> items;
    private CloudServiceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_send_setting);
        items = new ArrayList<CloudServiceAdapter.ServiceItem>();
        adapter = new CloudServiceAdapter(this, items);
        ((ListView) findViewById(R.id.auto_send_list)).setAdapter(adapter);
        findViewById(R.id.smtp_setup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SmtpSetupDialog(AutoSendSettingPreference.this, R.style.TrialDialog).show();
            }
        });
        findViewById(R.id.evernote_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessEvernote.login(AutoSendSettingPreference.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        items.clear();
        String[] services = getResources().getStringArray(R.array.autoSendToArray);
        for (int i = 0; i < services.length; i++)
            items.add(new CloudServiceAdapter.ServiceItem(services[i], PrefsStore.isAutoSendEnabled(i)));
        adapter.notifyDataSetChanged();
    }
}
