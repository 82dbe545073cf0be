package com.zenrevan.call.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.call.recording.RecordsScanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The store's queries that the lists page, filter, search and select with, and the scan's empty-store rule. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();

    private static Recording store(CallDirection direction, String number, String name, long time) {
        Recording rec = new Recording(direction, number, name, "/recordings/" + time + ".wav", RecordingFormat.WAV);
        rec.setStartTime(time);
        rec.save(App.getInstance().getWritableDb());
        return rec;
    }

    private static List<String> names(ArrayList<Recording> recordings) {
        List<String> names = new ArrayList<>();
        for (Recording rec : recordings) {
            names.add(rec.getContactName());
        }
        return names;
    }

    @Test
    public void pagesAreNewestFirstStrictlyBeforeTheLastShownAndKeepToTheirDirection() {
        for (int i = 1; i <= 16; i++) {
            store(i % 2 == 0 ? CallDirection.IN : CallDirection.OUT, "555" + i, "N" + i, i * 1000L);
        }
        ArrayList<Recording> first = Recording.fetchBefore(15, System.currentTimeMillis(), null);
        assertEquals(15, first.size());
        assertEquals("N16", first.get(0).getContactName());
        assertEquals("N2", first.get(14).getContactName());
        assertEquals(Arrays.asList("N1"), names(Recording.fetchBefore(15, first.get(14).getStartTime(), null)));
        assertEquals(Arrays.asList("N6", "N4", "N2"), names(Recording.fetchBefore(15, 7000, CallDirection.IN)));
        assertEquals(Arrays.asList("N7", "N5"), names(Recording.fetchBefore(2, 8000, CallDirection.OUT)));
        assertTrue(Recording.fetchBefore(15, 20000, CallDirection.USER).isEmpty());
    }

    @Test
    public void searchMatchesPartOfTheNameOrTheNumberAndSkipsTheOffset() {
        store(CallDirection.IN, "5550001", "Ann", 1000);
        store(CallDirection.OUT, "5550002", "Bob", 2000);
        store(CallDirection.IN, "7770003", "Annie", 3000);
        store(CallDirection.USER, "", "", 4000);
        assertEquals(Arrays.asList("Annie", "Ann"), names(Recording.search(0, 15, "nn")));
        assertEquals(Arrays.asList("Bob"), names(Recording.search(0, 15, "0002")));
        assertEquals(Arrays.asList("Ann"), names(Recording.search(1, 15, "555")));
        assertTrue(Recording.search(0, 15, "zz").isEmpty());
    }

    @Test
    public void selectAllOfAPageSelectsItsWholeDirectionAndUnselectsIt() {
        Recording in = store(CallDirection.IN, "5550001", "Ann", 1000);
        Recording out = store(CallDirection.OUT, "5550002", "Bob", 2000);
        Recording mic = store(CallDirection.USER, "", "", 3000);
        HashMap<Long, Long> selection = new HashMap<>();
        Recording.selectAll(selection, 1, true);
        assertEquals(in.getId(), (long) selection.get(in.getStartTime()));
        assertEquals(1, selection.size());
        Recording.selectAll(selection, 0, true);
        assertEquals(3, selection.size());
        Recording.selectAll(selection, 2, false);
        assertFalse(selection.containsKey(out.getStartTime()));
        assertEquals(mic.getId(), (long) selection.get(mic.getStartTime()));
        Recording.selectAll(selection, 4, false);
        assertEquals(2, selection.size());
    }

    @Test
    public void theScanAddsNothingOnceTheStoreHoldsRecordings() throws Exception {
        store(CallDirection.IN, "5550001", "Ann", 1000);
        File folder = new File(PrefsStore.getRecordDir());
        folder.mkdirs();
        new File(folder, "5550002.amr").createNewFile();
        RecordsScanner.scanFolder(App.getInstance());
        assertEquals(1, Recording.fetchBefore(15, System.currentTimeMillis(), null).size());
    }
}
