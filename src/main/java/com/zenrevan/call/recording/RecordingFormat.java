package com.zenrevan.call.recording;

/**
 * Audio container of a recording. Its ordinal is what settings and broadcasts store.
 */
public enum RecordingFormat {
    AMR,
    WAV,
    AAC,
    MP3,
    MP4,
    THREE_GP;

    /**
     * An ordinal out of range gives AMR, the default format.
     */
    public static RecordingFormat fromOrdinal(int ordinal) {
        RecordingFormat[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : AMR;
    }
}
