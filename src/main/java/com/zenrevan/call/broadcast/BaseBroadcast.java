package com.zenrevan.call.broadcast;

import android.content.Intent;

import com.zenrevan.call.App;

public abstract class BaseBroadcast {

    protected abstract Intent buildIntent();

    public void send() {
        final Intent intent = buildIntent();
        App.getInstance().sendOrderedBroadcast(intent, null);
    }
}
