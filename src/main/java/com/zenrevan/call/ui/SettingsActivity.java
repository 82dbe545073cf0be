package com.zenrevan.call.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvelia.totalrecall.s2.trial.R;

/**
 * The settings screen: a list of the screens that hold the settings.
 */
public class SettingsActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.settings_screens)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, AudioSettingPreference.class));
                break;
            case 1:
                startActivity(new Intent(this, GeneralSettingPreference.class));
                break;
            case 2:
                startActivity(new Intent(this, AutoSendSettingPreference.class));
                break;
            case 3:
                new RecordNamingDialog(this, R.style.TrialDialog).show();
                break;
            case 4:
                new PhoneListDialog(this, R.style.TrialDialog).show();
                break;
            case 5:
                startActivity(new Intent(this, AboutScreen.class));
                break;
        }
    }
}
