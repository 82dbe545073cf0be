/*
 * Describes a recording or playback event as an Android broadcast. A sender sets the event type
 * and its fields through the chained setters and calls send, and buildIntent then writes only the
 * extras that belong to that type, storing enums as ordinals. A receiver calls fromIntent, which
 * checks the action and the type ordinal and then, in parseIntent, reads back the same per-type
 * extras; fields used by other types keep their defaults. The writes in buildIntent and the reads
 * in parseIntent must stay in step for each type.
 */
package com.zenrevan.call.broadcast;

import android.content.Intent;
import android.text.TextUtils;

import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;

import util.text.codec.StringDecoder;

public class RecordingBroadcast extends BaseBroadcast {

    /**
     * The type travels as its ordinal, so the order here is part of the broadcast format, with
     * NONE at 0 as the default.
     */
    public enum EventType {
        NONE,
        RecordingStored,
        RecordingInterrupted, // 传参FilePath
        RecordingStarted,     // 传参FilePath,Name,Title
        RecordingRestarted,   // 传参FilePath
        RecordingStopped,
        RecordingPaused,

        AudioPlaying, // 传参PlayTime
        AudioStopped,
        AudioPaused,
        AudioUpdatedPosition, // 传参Position

        RecordingProcessing,
        PromptSave;

    }

    public static final String ACTION_NAME = StringDecoder.decode("");

    private static final String EXTRA_TYPE = StringDecoder.decode("");
    /**
     * An intent carrying the action but no type extra parses successfully as NONE.
     */
    private static final int DEFAULT_TYPE = EventType.NONE.ordinal();
    private static final String EXTRA_SOURCE = StringDecoder.decode("");

    private static final String EXTRA_FORMAT = StringDecoder.decode("");

    private static final String EXTRA_FILE_PATH = StringDecoder.decode("");
    private static final String EXTRA_NAME = StringDecoder.decode("");
    private static final String EXTRA_TITLE = StringDecoder.decode("");
    private static final String EXTRA_DURATION = StringDecoder.decode("");
    private static final String EXTRA_PLAY_TIME = StringDecoder.decode("");
    private static final String EXTRA_POSITION = StringDecoder.decode("");

    /**
     * -1 stands for no play time here and in parseIntent's default, so both paths agree when the
     * extra is absent.
     */
    private long playTime = -1;
    private long duration;   // in milliseconds
    private RecordingFormat format;
    private CallDirection source;
    private String name;   // file name with extension
    private String title;  // display name, title, without extension
    /**
     * A new instance starts as NONE until setState is called.
     */
    private EventType state = EventType.values()[DEFAULT_TYPE];
    private String filePath;
    private int position;

    public static RecordingBroadcast fromIntent(Intent intent) {
        RecordingBroadcast b = new RecordingBroadcast();
        if (b.parseIntent(intent)) {
            return b;
        }
        return null;
    }

    @Override
    protected Intent buildIntent() {
        // Types other than the four handled below, such as RecordingStopped or PromptSave, send
        // only the type extra.
        Intent intent = new Intent(ACTION_NAME);
        // For RecordingStarted, format and source must be set before sending, because their
        // ordinals are read here.
        if (state == EventType.RecordingStarted) {
            intent.putExtra(EXTRA_FORMAT, format.ordinal());
            intent.putExtra(EXTRA_FILE_PATH, filePath);
            intent.putExtra(EXTRA_NAME, name);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_DURATION, duration);
            intent.putExtra(EXTRA_SOURCE, source.ordinal());
        } else if (state == EventType.RecordingRestarted
                || state == EventType.RecordingInterrupted) {
            // Interrupted and restarted events send only the file path besides the type.
            intent.putExtra(EXTRA_FILE_PATH, filePath);
        } else if (state == EventType.AudioPlaying) {
            intent.putExtra(EXTRA_PLAY_TIME, playTime);
        } else if (state == EventType.AudioUpdatedPosition) {
            intent.putExtra(EXTRA_POSITION, position);
        }
        // Put last: the type wins where extra keys coincide
        intent.putExtra(EXTRA_TYPE, state.ordinal());

        return intent;
    }

    public RecordingBroadcast setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * The state chosen here decides which of the other fields buildIntent puts into the intent.
     */
    public RecordingBroadcast setState(EventType state) {
        this.state = state;
        return this;
    }

    public RecordingBroadcast setFormat(RecordingFormat format) {
        this.format = format;
        return this;
    }

    public RecordingBroadcast setSource(CallDirection source) {
        this.source = source;
        return this;
    }

    public RecordingBroadcast setFilePath(String file) {
        this.filePath = file;
        return this;
    }

    protected boolean parseIntent(Intent intent) {
        if (!TextUtils.equals(intent.getAction(), ACTION_NAME)) {
            return false;
        }

        EventType[] types = EventType.values();
        int type = intent.getIntExtra(EXTRA_TYPE, DEFAULT_TYPE);
        // There are 13 event types, so only 0 to 12 are accepted; any other value makes fromIntent
        // return null.
        if (type < 0 || type >= types.length) {
            return false;
        }
        state = types[type];
        switch (state) {
            case RecordingStarted:
                // Missing source or format extras are passed on as ordinal 0, leaving the mapping
                // to fromOrdinal.
                source = CallDirection.fromOrdinal(intent.getIntExtra(EXTRA_SOURCE, 0));
                format = RecordingFormat.fromOrdinal(intent.getIntExtra(EXTRA_FORMAT, 0));
                name = intent.getStringExtra(EXTRA_NAME);
                title = intent.getStringExtra(EXTRA_TITLE);
                filePath = intent.getStringExtra(EXTRA_FILE_PATH);
                duration = intent.getLongExtra(EXTRA_DURATION, 0);
                break;

            case RecordingInterrupted:
            case RecordingRestarted:
                filePath = intent.getStringExtra(EXTRA_FILE_PATH);
                break;

            case AudioPlaying:
                // Matches the field default of -1 when the sender left the extra out.
                playTime = intent.getLongExtra(EXTRA_PLAY_TIME, -1L);
                break;

            case AudioUpdatedPosition:
                // A missing position reads as -1, while an instance built without parsing holds 0.
                position = intent.getIntExtra(EXTRA_POSITION, -1);
                break;

            // Other types carry no payload, so their fields keep the defaults they had at
            // construction.
            default:
                break;
        }

        return true;
    }

    public RecordingBroadcast setName(String name) {
        this.name = name;
        return this;
    }

    public RecordingBroadcast setTitle(String title) {
        this.title = title;
        return this;
    }

    public EventType getState() {
        return state;
    }

    public String getFilePath() {
        return filePath;
    }

    public RecordingFormat getFormat() {
        return format;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public CallDirection getSource() {
        return source;
    }

    /**
     * In milliseconds; it stays 0 unless the event was RecordingStarted and carried a duration.
     */
    public long getDuration() {
        return duration;
    }

}
