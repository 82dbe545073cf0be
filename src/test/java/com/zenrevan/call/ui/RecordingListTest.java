package com.zenrevan.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.billing.BillingTestSupport;
import com.zenrevan.call.callrecorder.RecordingConfig;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.call.store.CallInfo;
import com.zenrevan.call.store.CallManager;
import com.zenrevan.call.store.Recording;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recordings list: tabs, paging, search, selection, the current row and the scan. */
@RunWith(RobolectricTestRunner.class)
public class RecordingListTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private static Recording store(CallDirection direction, String number, String name, long time) {
        File file = new File(PrefsStore.getRecordDir(), number + time + ".wav");
        Recording rec = new Recording(direction, number, name, file.getPath(), RecordingFormat.WAV);
        rec.setStartTime(time);
        rec.setDuration(61000);
        rec.save(App.getInstance().getWritableDb());
        return rec;
    }

    private void start() throws Exception {
        BillingTestSupport.bindIabService();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Ends the activity as Android does, which lets CallManager go. */
    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    /** Lets the background page loads finish and their rows reach the lists. */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    private RecordingListFragment tab(int page) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return (RecordingListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
    }

    private RecordListAdapter rows(int page) {
        return (RecordListAdapter) ((LoadMoreAdapter) tab(page).getListAdapter()).getWrappedAdapter();
    }

    /** The names that the rows of a tab show, top to bottom. */
    private List<String> names(int page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(page).getCount(); i++) {
            names.add(rows(page).getRecord(i).getNumber());
        }
        return names;
    }

    private View row(int page, int position) {
        ListView list = tab(page).getListView();
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void eachTabListsItsDirectionNewestFirstAndRowsShowTheRecording() throws Exception {
        store(CallDirection.IN, "5550001", "Ann", 1000);
        store(CallDirection.OUT, "5550002", "Bob", 2000);
        store(CallDirection.USER, "", "", 3000);
        store(CallDirection.IN, "5550004", "", 4000);
        start();
        assertEquals(Arrays.asList("5550004", "", "Bob", "Ann"), names(0));
        assertEquals(Arrays.asList("5550004", "Ann"), names(1));
        assertEquals(Arrays.asList("Bob"), names(2));
        assertEquals(Arrays.asList(""), names(3));

        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, CallManager.getCurrentInstance().getCurrentPage());
        View bob = row(2, 0);
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.name)).getText().toString());
        assertEquals("5550002", ((TextView) bob.findViewById(R.id.phone)).getText().toString());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.direction).getVisibility());
        assertEquals(activity.getString(R.string.microphone),
                ((TextView) row(3, 0).findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        for (int i = 1; i <= 20; i++) {
            store(CallDirection.OUT, "555000" + i, "N" + i, i * 1000L);
        }
        start();
        assertEquals(15, rows(2).getCount());
        assertEquals("N6", names(2).get(14));
        row(2, 14);
        settle();
        assertEquals(20, rows(2).getCount());
        assertEquals(Arrays.asList("N5", "N4", "N3", "N2", "N1"), names(2).subList(15, 20));
    }

    @Test
    public void searchTabListsNameAndNumberMatchesAsTyped() throws Exception {
        store(CallDirection.IN, "5550001", "Ann", 1000);
        store(CallDirection.OUT, "5550002", "Bob", 2000);
        store(CallDirection.IN, "7770003", "Annie", 3000);
        start();
        EditText search = tab(4).getView().findViewById(R.id.searchEditText);
        search.setText("Ann");
        settle();
        assertEquals(Arrays.asList("Annie", "Ann"), names(4));
        search.setText("555000");
        settle();
        assertEquals(Arrays.asList("Bob", "Ann"), names(4));
        search.setText("");
        settle();
        assertEquals(0, rows(4).getCount());
    }

    @Test
    public void longPressSelectsClicksTickSelectAllTicksTheTabAndBackLeaves() throws Exception {
        for (int i = 1; i <= 17; i++) {
            store(CallDirection.IN, "555000" + i, "N" + i, i * 1000L);
        }
        store(CallDirection.OUT, "5550100", "Out", 100);
        start();
        CallManager callManager = CallManager.getCurrentInstance();
        ListView list = tab(1).getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, row(1, 0), 0, 0);
        assertTrue(callManager.isSelectionMode());
        assertEquals(View.VISIBLE, tab(1).getView().findViewById(R.id.selectAllLayout).getVisibility());

        list.performItemClick(row(1, 1), 1, 1);
        assertTrue(((CheckBox) row(1, 1).findViewById(R.id.item_record_select)).isChecked());
        assertEquals(1, callManager.getTargetCount());

        ((CheckBox) tab(1).getView().findViewById(R.id.selectAll)).setChecked(true);
        assertEquals(17, callManager.getTargetCount());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(callManager.isSelectionMode());
        assertEquals(View.GONE, tab(1).getView().findViewById(R.id.selectAllLayout).getVisibility());
    }

    @Test
    public void clickMakesTheRowCurrentAndLoadsItIntoThePlayer() throws Exception {
        Recording older = store(CallDirection.IN, "5550001", "Ann", 1000);
        Recording newer = store(CallDirection.IN, "5550002", "Bob", 2000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(older.getFilePath()),
                new ShadowMediaPlayer.MediaInfo(61000, 0));
        start();
        ListView list = tab(0).getListView();
        list.performItemClick(row(0, 1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(older.getId(), CallManager.getCurrentInstance().getCurrentRecordingId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerPanel).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.currentRecording)).getText().toString().startsWith("Ann"));
        CallInfo first = rows(0).getRecord(0);
        assertEquals(newer.getId(), first.getId());
    }

    @Test
    public void withAnEmptyStoreTheFilesOfTheRecordingsFolderAreAddedAndListed() throws Exception {
        File folder = new File(PrefsStore.getRecordDir());
        folder.mkdirs();
        for (File earlier : folder.listFiles()) {
            earlier.delete();
        }
        File call = new File(folder, RecordNamingDialog.buildFileName(RecordNamingDialog.readOptions(),
                "+15550001", "Ann", CallDirection.IN, 0) + RecordingConfig.getFormatName(RecordingFormat.AMR));
        File mic = new File(folder, RecordNamingDialog.buildFileName(RecordNamingDialog.readOptions(),
                "", "", CallDirection.USER, 0) + RecordingConfig.getFormatName(RecordingFormat.WAV));
        for (File file : new File[]{call, mic}) {
            assertTrue(file.createNewFile());
        }
        assertTrue(call.setLastModified(5000000L));
        assertTrue(mic.setLastModified(6000000L));
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start();
        BillingTestSupport.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown instanceof ExpiredDialog && shown.isShowing()) {
                shown.dismiss();
            } else if (shown != null && shown.isShowing() && shown.findViewById(R.id.maybe_btn) != null) {
                shown.findViewById(R.id.maybe_btn).performClick();
            }
            return rows(0).getCount() == 2;
        });

        assertEquals(Arrays.asList("", "Ann"), names(0));
        assertEquals(1, rows(3).getCount());
        Recording fromCall = Recording.load(App.getInstance().getReadableDb(), rows(0).getRecord(1).getId());
        assertEquals(CallDirection.NONE, fromCall.getDirection());
        assertEquals("+15550001", fromCall.getPhoneNumber());
        assertEquals(RecordingFormat.AMR, fromCall.getFormat());
        assertEquals(5000000L, fromCall.getStartTime());
        assertEquals(call.getPath(), fromCall.getFilePath());
    }
}
