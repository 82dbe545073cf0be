/*
 * Mutable holder for one recording shown in a list. It holds call details such as name, number,
 * label, direction, format, notes and duration, along with display flags: selected, checked,
 * playing and whether the row shows its date. Only the path is set by the constructor. Every other
 * field keeps its Java default (null, 0 or false) until its setter is called. getLabel swaps one
 * label value for another before returning it.
 */
package com.zenrevan.call.store;

import com.zenrevan.call.recording.CallDirection;
import com.zenrevan.call.recording.RecordingFormat;

public class CallInfo {
    /**
     * This id is a long, while CallTable reads and writes ids as int.
     */
    private long id;
    private String name;
    private String number;
    private String label;
    private long time;
    private CallDirection direction;
    private RecordingFormat format;
    private String notes;
    private boolean uploaded;
    /**
     * selected and checked are separate flags with their own setters, so changing one leaves the
     * other unchanged.
     */
    private boolean selected;
    private boolean checked;
    private long duration;
    private long startTime;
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

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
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

    public void setChecked(boolean checked) {
        this.checked = checked;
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

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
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
        // this.label must have been set to a non-null value first, because equals is called on it
        // and a null label throws NullPointerException. When the label matches the first string,
        // the second string is returned. Otherwise the stored label is returned unchanged.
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

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isUploaded() {
        return this.uploaded;
    }

    /** The file's length in bytes. */
    public long getFileLength() {
        return this.fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /** Whether the row shows its date header. */
    public boolean isDateShown() {
        return this.dateShown;
    }

    public void setDateShown(boolean dateShown) {
        this.dateShown = dateShown;
    }
}
