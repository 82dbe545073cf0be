package com.zenrevan.call.store;

/**
 * One row of CallDatabase.CallTable: a recorded call waiting in the save prompt.
 * Keeps the columns that the prompt shows.
 */
public class CallRecord {
    private final int id;
    private final String name;
    private final String number;
    private final int type;
    private final int size;
    private final long start;
    private final String path;

    public CallRecord(int id, String name, String number, int type, int inbound, int flag, int status, long time,
                      String label, int size, String extra, int rating, String notes, long start, String path,
                      long sync) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.type = type;
        this.size = size;
        this.start = start;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return number;
    }

    /** When the call started. */
    public long getDate() {
        return start;
    }

    /** The call's length, kept in the size column. */
    public long getDuration() {
        return size;
    }

    public String getFilePath() {
        return path;
    }

    /** The id of the stored Recording, kept in the type column. */
    public long getRecordingId() {
        return type;
    }
}
