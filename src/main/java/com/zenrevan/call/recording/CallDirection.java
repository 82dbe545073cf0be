package com.zenrevan.call.recording;

/**
 * Where a recording came from: an incoming or outgoing call, or the microphone (USER).
 * Its ordinal is what the store and broadcasts keep.
 */
public enum CallDirection {
    NONE,
    IN,
    OUT,
    USER;

    /**
     * An ordinal out of range gives NONE.
     */
    public static CallDirection fromOrdinal(int ordinal) {
        CallDirection[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : NONE;
    }
}
