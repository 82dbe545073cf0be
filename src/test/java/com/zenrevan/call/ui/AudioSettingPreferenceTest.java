package com.zenrevan.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.BillingTestSupport;
import com.zenrevan.call.recording.RecordingFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingPreferenceTest {

    @Rule
    public FreshPrefs freshPrefs = new FreshPrefs();

    private static AudioSettingPreference open(int index) {
        AudioSettingPreference activity = Robolectric.buildActivity(AudioSettingPreference.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Preference preference = preference(activity, index);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return activity;
    }

    private static Preference preference(AudioSettingPreference activity, int index) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        return fragment.getPreferenceScreen().getPreference(index);
    }

    private static void pick(ListView folders, String name) {
        for (int i = 0; i < folders.getCount(); i++) {
            if (folders.getAdapter().getItem(i).toString().endsWith(name)) {
                folders.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void formatNeedsALicenceElseTheTrialDialogLeadsToThePurchaseDialog() {
        BillingTestSupport.bindIabService();
        AudioSettingPreference activity = open(1);
        Dialog trial = ShadowDialog.getLatestDialog();
        assertEquals(RecordingFormat.AMR, PrefsStore.getRecordFormat());
        trial.findViewById(R.id.purchase_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(trial.isShowing());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof PurchaseDialogFragment);
    }

    @Test
    public void folderPickedInThePickerBecomesTheRecordingsFolderAndAppStorageWarns() {
        File root = Environment.getExternalStorageDirectory();
        File calls = new File(root, "Calls");
        assertTrue(calls.mkdirs());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertTrue(new File(root, "Android/data/" + pkg).mkdirs());

        Preference folder = preference(open(0), 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) picker.findViewById(R.id.list_folders);
        folders.performItemClick(null, 0, 0); // the storage root, under its hidden name
        pick(folders, "Calls");
        picker.findViewById(R.id.folder_ok_btn).performClick();
        assertEquals(calls.getAbsolutePath(), PrefsStore.getRecordDir());
        assertTrue(folder.getSummary().toString().endsWith(calls.getAbsolutePath()));
        assertFalse(picker.isShowing());

        open(0);
        picker = ShadowDialog.getLatestDialog();
        folders = (ListView) picker.findViewById(R.id.list_folders);
        folders.performItemClick(null, 0, 0);
        pick(folders, "Android");
        pick(folders, "data");
        pick(folders, pkg);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SdCardWarnDialog);
    }
}
