package com.zenrevan.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.BillingTestSupport;
import com.zenrevan.call.communication.SyncService;
import com.zenrevan.call.communication.UploadService;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.call.store.Recording;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bottom bar's actions on the current recording or on the selection. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityActionsTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private static Recording store(String number, String name, long time) throws Exception {
        // the default recordings folder (PrefsStore keeps the one of the first test in the JVM)
        File file = new File(Environment.getExternalStorageDirectory(), number + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        Recording rec = new Recording(CallDirection.IN, number, name, file.getPath(), RecordingFormat.WAV);
        rec.setStartTime(time);
        rec.setDuration(1000);
        rec.save(App.getInstance().getWritableDb());
        return rec;
    }

    private void start() throws Exception {
        BillingTestSupport.bindIabService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Ends the activity as Android does, which lets CallManager go. */
    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Lets the background page loads finish and their rows reach the lists. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private ListView list() {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((RecordingListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getListView();
    }

    private View row(int position) {
        list().setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** A click makes a row the current recording; a long press starts the selection that clicks extend. */
    private void select(int... positions) {
        ListView list = list();
        if (positions.length == 1) {
            list.performItemClick(row(positions[0]), positions[0], positions[0]);
        } else {
            list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
            for (int position : positions) {
                list.performItemClick(row(position), position, position);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    private static boolean gone(Recording rec) {
        return !new File(rec.getFilePath()).exists()
                && Recording.load(App.getInstance().getReadableDb(), rec.getId()) == null;
    }

    /** Opens the share dialog, ticks choices (autoSendToArray, then the two app shares) and presses OK. */
    private Dialog share(int... choices) throws Exception {
        click(R.id.activity_main_bottom_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_choices);
        for (int choice : choices) {
            list.getAdapter().getView(choice, null, list).findViewById(R.id.text1).performClick();
        }
        dialog.findViewById(R.id.share_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void deleteCurrentWithoutPromptRemovesFileEntryAndRowCountsItAndStartsSync() throws Exception {
        Recording kept = store("5550001", "Ann", 1000);
        Recording rec = store("5550002", "Bob", 2000);
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean("sync_enabled", true).commit();
        start();
        PrefsStore.setBooleanSettingS(false);
        select(0);
        click(R.id.activity_main_bottom_delete);
        assertTrue(gone(rec));
        assertFalse(gone(kept));
        assertEquals("1" + activity.getString(R.string._entries_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", rowText(0, R.id.name));
        Intent sync;
        do {
            sync = shadowOf(App.getInstance()).getNextStartedService();
        } while (!SyncService.class.getName().equals(sync.getComponent().getClassName()));
        assertEquals(SyncService.SYNC_ACTION, sync.getAction());
    }

    @Test
    public void deleteSeveralSelectedAsksFirstWhenSafeDeleteIsOn() throws Exception {
        Recording kept = store("5550001", "Ann", 1000);
        Recording first = store("5550002", "Bob", 2000);
        Recording second = store("5550003", "Cid", 3000);
        start();
        PrefsStore.setBooleanSettingS(true);
        select(0, 1);
        click(R.id.activity_main_bottom_delete);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(gone(first));
        prompt.findViewById(R.id.safe_delete_ok_btn).performClick();
        settle();
        assertTrue(gone(first));
        assertTrue(gone(second));
        assertFalse(gone(kept));
        assertEquals("2" + activity.getString(R.string._entries_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", rowText(0, R.id.name));
    }

    @Test
    public void deleteWithNothingSelectedOnlyToasts() throws Exception {
        Recording rec = store("5550004", "Dee", 1000);
        start();
        click(R.id.activity_main_bottom_delete);
        assertFalse(gone(rec));
        assertEquals(activity.getString(R.string.no_entries_selected_to_delete_), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameSavesNameAndNumberAndTheRowAndSavePromptHearOfIt() throws Exception {
        Recording rec = store("5550005", "Eve", 1000);
        start();
        final List<Long> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getLongExtra(ContactInfoDialog.EXTRA_RECORDING_ID, -1));
            }
        }, new IntentFilter(ContactInfoDialog.ACTION_RECORDING_UPDATED));
        select(0);
        click(R.id.activity_main_bottom_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.contact_info_name);
        assertEquals("Eve", name.getText().toString());
        name.setText("Eva Lind");
        ((EditText) dialog.findViewById(R.id.contact_info_number)).setText("5559999");
        dialog.findViewById(R.id.contact_info_save).performClick();
        settle();
        Recording saved = Recording.load(App.getInstance().getReadableDb(), rec.getId());
        assertEquals("Eva Lind", saved.getContactName());
        assertEquals("5559999", saved.getPhoneNumber());
        assertEquals(rec.getId(), (long) announced.get(0));
        assertFalse(dialog.isShowing());
        assertEquals("Eva Lind", rowText(0, R.id.name));
    }

    @Test
    public void pickContactFillsTheDialogWithWhatOnContactPickedAnnounces() throws Exception {
        store("5550006", "Fay", 1000);
        start();
        select(0);
        click(R.id.activity_main_bottom_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        final List<Intent> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter(MainActivity.CONTACT_INFO_ACTION));
        dialog.findViewById(R.id.contact_info_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, announced.size());
        assertEquals(announced.get(0).getStringExtra(MainActivity.CONTACT_NAME_EXTRA),
                ((EditText) dialog.findViewById(R.id.contact_info_name)).getText().toString());
        assertEquals(announced.get(0).getStringExtra(MainActivity.CONTACT_NUMBER_EXTRA),
                ((EditText) dialog.findViewById(R.id.contact_info_number)).getText().toString());
    }

    @Test
    public void noteDialogSavesTheNoteAndTheRowShowsIt() throws Exception {
        Recording rec = store("5550007", "Gus", 1000);
        start();
        select(0);
        click(R.id.activity_main_bottom_note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edit_input);
        input.setText("call back on Monday");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("call back on Monday", Recording.load(App.getInstance().getReadableDb(), rec.getId()).getNote());
        assertFalse(dialog.isShowing());
        assertEquals("call back on Monday", rowText(0, R.id.noteText));
    }

    @Test
    public void dialOpensTheDialerWithTheNumber() throws Exception {
        store("5550008", "Hal", 1000);
        start();
        select(0);
        click(R.id.activity_main_bottom_dial);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // the scheme before the number is a hidden string, "" here
        assertEquals("5550008", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void shareToAnAppSendsTheFileThroughTheFileProvider() throws Exception {
        Recording rec = store("5550009", "Ivy", 1000);
        PackageInfo app = new PackageInfo();
        app.packageName = b.g.b.StringDecoder.decode(""); // the package that the share dialog looks for
        shadowOf(App.getInstance().getPackageManager()).installPackage(app);
        start();
        select(0);
        share(8);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.talvelia.totalrecall.s2.trial", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + new File(rec.getFilePath()).getName()));
    }

    @Test
    public void shareToAnUnconfiguredServiceLeadsToTheAccountSettings() throws Exception {
        store("5550010", "Jon", 1000);
        start();
        select(0);
        Dialog shareDialog = share(3);
        Dialog accounts = ShadowDialog.getLatestDialog();
        assertNotSame(shareDialog, accounts);
        accounts.findViewById(R.id.configure_ok_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoSendSettingPreference.class.getName(), next.getComponent().getClassName());
        for (Intent started : shadowOf(App.getInstance()).getAllStartedServices()) {
            assertNotEquals(UploadService.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void shareToAConfiguredServiceRunsTheUploadServiceThatTheUploadDialogFollows() throws Exception {
        store("5550011", "Kim", 1000);
        start();
        select(0);
        PrefsStore.setSmtpConfigured(true);
        Dialog shareDialog = share(5);
        Intent upload;
        do {
            upload = shadowOf(App.getInstance()).getNextStartedService();
        } while (!UploadService.class.getName().equals(upload.getComponent().getClassName()));
        assertEquals(UploadService.action, upload.getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        final List<String> events = new ArrayList<>();
        IntentFilter filter = new IntentFilter(UploadService.UPLOAD_SERVICE_STARTED);
        filter.addAction(UploadService.UPLOAD_SERVICE_ENDED);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, filter);
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(UploadService.UPLOAD_SERVICE_STARTED, events.get(0));
        assertEquals(UploadService.UPLOAD_SERVICE_ENDED, events.get(1));
        Dialog uploadDialog = ShadowDialog.getLatestDialog();
        assertNotSame(shareDialog, uploadDialog);
        assertNotNull(uploadDialog.findViewById(R.id.adView));
        assertTrue(shadowOf(uploadDialog).hasBeenDismissed());
    }
}
