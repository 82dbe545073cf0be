package com.zenrevan.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.call.store.Recording;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The save prompt's rows: play, edit contact, keep and delete a call waiting to be kept. */
@RunWith(RobolectricTestRunner.class)
public class PromptSaveTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();

    private static Recording recorded(String number) throws Exception {
        File file = new File(PrefsStore.getRecordDir(), number + ".amr");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        Recording rec = new Recording(CallDirection.IN, number, null, file.getPath(), RecordingFormat.AMR);
        rec.save(App.getInstance().getWritableDb());
        return rec;
    }

    @Test
    public void waitingCallsArePlayedEditedKeptAndDeleted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Recording kept = recorded("5550001");
        Recording dropped = recorded("5550002");
        ArrayList<PromptSaveAdapter.RecordingItem> items = new ArrayList<>();
        for (Recording r : new Recording[]{kept, dropped}) {
            items.add(new PromptSaveAdapter.RecordingItem(1, 0, r.getPhoneNumber(), "", new File(r.getFilePath()), r.getId()));
        }
        PromptSaveAdapter adapter = new PromptSaveAdapter(activity, activity, items);
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        row.findViewById(R.id.play_record).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content", play.getData().getScheme());
        row.findViewById(R.id.edit_contact).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ContactInfoDialog);

        row.findViewById(R.id.save_record).performClick();
        assertEquals(1, adapter.getCount());
        assertNotNull(Recording.load(App.getInstance().getReadableDb(), kept.getId()));

        adapter.getView(0, null, parent).findViewById(R.id.remove_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.safe_delete_ok_btn).performClick();
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void keepOfACallWhoseRecordingIsGoneKeepsItWaiting() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<PromptSaveAdapter.RecordingItem> items = new ArrayList<>();
        items.add(new PromptSaveAdapter.RecordingItem(1, 0, "5550003", "", new File("gone.amr"), 9999));
        PromptSaveAdapter adapter = new PromptSaveAdapter(activity, activity, items);
        adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.save_record).performClick();
        assertEquals(1, adapter.getCount());
    }
}
