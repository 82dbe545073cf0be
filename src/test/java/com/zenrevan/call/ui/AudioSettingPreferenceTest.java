package com.zenrevan.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.BillingDatabase;
import com.zenrevan.call.billing.ProductIds;
import com.zenrevan.call.recording.RecordingFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingPreferenceTest {

    private static Preference open(int index) {
        AudioSettingPreference activity = Robolectric.buildActivity(AudioSettingPreference.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        Preference preference = fragment.getPreferenceScreen().getPreference(index);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return preference;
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
    public void formatIsChosenOnlyWithALicenceElseTheTrialDialogLeadsToPurchase() {
        open(1);
        Dialog trial = ShadowDialog.getLatestDialog();
        assertNotNull(trial.findViewById(R.id.purchase_btn));
        assertEquals(RecordingFormat.AMR, PrefsStore.getRecordFormat());

        BillingDatabase.PurchaseTable.insertProduct(ProductIds.PRODUCT_LICENSE, -1L);
        open(1);
        Dialog formats = ShadowDialog.getLatestDialog();
        ListView list = (ListView) formats.findViewById(R.id.list_choices);
        list.setItemChecked(RecordingFormat.WAV.ordinal(), true);
        formats.cancel();
        assertEquals(RecordingFormat.WAV, PrefsStore.getRecordFormat());
    }

    @Test
    public void folderPickedInThePickerBecomesTheRecordingsFolderAndAppStorageWarns() {
        File root = Environment.getExternalStorageDirectory();
        File calls = new File(root, "Calls");
        assertTrue(calls.mkdirs());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertTrue(new File(root, "Android/data/" + pkg).mkdirs());

        Preference folder = open(0);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) picker.findViewById(R.id.list_folders);
        pick(folders, root.getAbsolutePath());
        pick(folders, "Calls");
        picker.findViewById(R.id.folder_ok_btn).performClick();
        assertEquals(calls.getAbsolutePath(), PrefsStore.getStringSettingRecordDir());
        assertTrue(folder.getSummary().toString().endsWith(calls.getAbsolutePath()));
        assertFalse(picker.isShowing());

        open(0);
        picker = ShadowDialog.getLatestDialog();
        folders = (ListView) picker.findViewById(R.id.list_folders);
        pick(folders, root.getAbsolutePath());
        pick(folders, "Android");
        pick(folders, "data");
        pick(folders, pkg);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SdCardWarnDialog);
    }
}
