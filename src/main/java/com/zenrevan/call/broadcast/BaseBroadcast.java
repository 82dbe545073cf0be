package com.zenrevan.call.broadcast;

import android.content.Intent;

import com.zenrevan.call.App;

public abstract class BaseBroadcast {

    protected abstract Intent buildIntent();

    public void send() {
        final Intent intent = buildIntent();
        // Recording events name files and callers: only this app's receivers get them
        intent.setPackage(App.getInstance().getPackageName());
        App.getInstance().sendOrderedBroadcast(intent, null);
    }
}
