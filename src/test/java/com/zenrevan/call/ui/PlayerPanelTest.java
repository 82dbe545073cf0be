package com.zenrevan.call.ui;

import static com.zenrevan.call.billing.BillingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.billing.BillingTestSupport;
import com.zenrevan.call.broadcast.RecordingBroadcast;
import com.zenrevan.call.broadcast.RecordingBroadcast.EventType;
import com.zenrevan.call.recording.AudioPlayer;
import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.call.store.Recording;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Playback of the recording picked in the list, through the App's AudioPlayer and the player panel. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPanelTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();
    private final List<EventType> events = new CopyOnWriteArrayList<>();
    private MainActivity activity;

    /** Stores a recording, starts the main screen and picks the recording in the Mic tab. */
    private void pick(boolean playable) throws Exception {
        File file = new File(App.getInstance().getFilesDir(), "memo");
        Files.write(file.toPath(), new byte[64]);
        if (playable) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        new Recording(CallDirection.USER, null, "Memo", file.getAbsolutePath(), RecordingFormat.WAV).save(App.getInstance().getWritableDb());
        App.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(RecordingBroadcast.fromIntent(intent).getState());
            }
        }, new IntentFilter(RecordingBroadcast.ACTION_NAME));
        BillingTestSupport.bindIabService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        final ListView list = ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3)).getListView();
        waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        App.getInstance().getAudioPlayer().release();
    }

    @Test
    public void pickedRecordingPlaysPausesSeeksAndBroadcastsEachStep() throws Exception {
        pick(true);
        AudioPlayer player = App.getInstance().getAudioPlayer();
        SeekBar seekBar = activity.findViewById(R.id.playerSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        assertEquals("Memo", ((TextView) activity.findViewById(R.id.currentRecording)).getText().toString());
        assertEquals(10000, seekBar.getMax());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerPanel).getVisibility());

        // Holding the seek bar stops the position updates: Robolectric would deliver those, sent from the
        // player's own thread, out of order with the clicks' events
        drag.onStartTrackingTouch(seekBar);
        click(R.id.playerButton);
        assertTrue(player.isPlaying());
        assertEquals(EventType.AudioPlaying, events.get(events.size() - 1));
        assertTrue(activity.findViewById(R.id.playerButton).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1000, player.getPosition(), 50);
        click(R.id.ffButton);
        assertEquals(3500, player.getPosition(), 50);
        click(R.id.rewButton);
        assertEquals(1000, player.getPosition(), 50);

        click(R.id.playerButton);
        assertTrue(player.isPaused());
        assertEquals(EventType.AudioPaused, events.get(events.size() - 1));
        click(R.id.playerButton);
        assertFalse(player.isPaused());
        assertEquals(EventType.AudioPlaying, events.get(events.size() - 1));

        seekBar.setProgress(6000);
        drag.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6000, player.getPosition(), 50);
        seekBar.setProgress(0);
        waitFor(() -> events.contains(EventType.AudioUpdatedPosition));
        assertEquals(player.getPosition(), seekBar.getProgress());

        drag.onStartTrackingTouch(seekBar);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(player.isPlaying());
        assertEquals(EventType.AudioStopped, events.get(events.size() - 1));
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void fileThatWillNotLoadShowsTheInvalidFileText() throws Exception {
        pick(false);
        String invalid = activity.getString(R.string.invalid_audio_file);
        assertTrue(((TextView) activity.findViewById(R.id.currentRecording)).getText().toString().contains(invalid));
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.playerPanel).getVisibility());
    }
}
