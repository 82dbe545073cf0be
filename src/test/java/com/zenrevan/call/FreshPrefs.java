package com.zenrevan.call;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/** PrefsStore keeps the preferences of the first application a test JVM made: each test starts it on its own. */
public class FreshPrefs extends ExternalResource {
    @Override
    protected void before() throws Exception {
        Field instance = PrefsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
