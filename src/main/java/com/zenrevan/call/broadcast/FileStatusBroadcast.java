/*
 * Carries one Status value through an Android broadcast as the enum's ordinal in an int extra.
 * buildIntent writes it under ACTION_NAME for BaseBroadcast.send, and fromIntent reads it back,
 * returning null when the action differs or the ordinal is out of range.
 */
package com.zenrevan.call.broadcast;

import android.content.Intent;
import android.text.TextUtils;

import util.text.codec.StringDecoder;

public class FileStatusBroadcast extends BaseBroadcast {

    /**
     * Ordinals are what travels in the intent, so reordering these constants changes which status
     * a given number means; sender and receiver must share this order.
     */
    public enum Status {
        UPLOAD_COMPLETE,
        DELETED,
        FAILED,
        RECORDS_SCAN_ADD
    }

    public static final String ACTION_NAME = StringDecoder.decode("");

    private static final String EXTRA_STATUS = StringDecoder.decode("");
    /**
     * An intent without the status extra parses as FAILED.
     */
    private static final int DEFAULT_STATUS = Status.FAILED.ordinal();

    /**
     * A new instance reports FAILED until setStatus is called.
     */
    private Status status = Status.values()[DEFAULT_STATUS];

    public static FileStatusBroadcast fromIntent(Intent intent) {
        FileStatusBroadcast b = new FileStatusBroadcast();
        if (b.parseIntent(intent)) {
            return b;
        }
        return null;
    }

    @Override
    protected Intent buildIntent() {
        Intent intent = new Intent(ACTION_NAME);
        intent.putExtra(EXTRA_STATUS, status.ordinal());
        return intent;
    }

    public FileStatusBroadcast setStatus(Status status) {
        this.status = status;
        return this;
    }

    protected boolean parseIntent(Intent intent) {
        if (!TextUtils.equals(intent.getAction(), ACTION_NAME)) {
            return false;
        }

        Status[] statuses = Status.values();
        int index = intent.getIntExtra(EXTRA_STATUS, DEFAULT_STATUS);
        // With four constants, only indexes 0 to 3 are accepted; -1 or 4 makes fromIntent return
        // null.
        if (index < 0 || index >= statuses.length) {
            return false;
        }
        status = statuses[index];

        return true;
    }

    public Status getStatus() {
        return status;
    }

}
