package com.zenrevan.call.store;

import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;

public class CallInfo {
    private long id;
    private String name;
    private String number;
    private String label;
    private long time;
    private CallDirection direction;
    private RecordingFormat format;
    private String notes;
    private boolean favorite;
    private boolean selected;
    private boolean synced;
    private long duration;
    private long fileSize;
    private boolean playing;
    private String path;
    private long fileLength;
    private boolean dateShown;

    public CallInfo(String path) {
        this.path = path;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFormat(RecordingFormat format) {
        this.format = format;
    }

    public void setDirection(CallDirection direction) {
        this.direction = direction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return this.path;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public long getId() {
        return this.id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public RecordingFormat getFormat() {
        return this.format;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public String getLabel() {
        if (this.label.equals(base.guard.text.StringDecoder.decode(""))) {
            return base.guard.text.StringDecoder.decode("");
        }
        return this.label;
    }

    public CallDirection getDirection() {
        return this.direction;
    }

    public long getTime() {
        return this.time;
    }

    public String getNotes() {
        return this.notes;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    /** The file's length in bytes. */
    public long getEndTime() {
        return this.fileLength;
    }

    public void setEndTime(long fileLength) {
        this.fileLength = fileLength;
    }

    /** Whether the row shows its date header. */
    public boolean isInbound() {
        return this.dateShown;
    }

    public void setInbound(boolean dateShown) {
        this.dateShown = dateShown;
    }
}
