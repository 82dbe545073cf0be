package com.zenrevan.call;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The part of Android's start that comes before an app runs and that Robolectric leaves out: the
 * runtime installs a default uncaught-exception handler, which App.startSession logs.
 * Registered with surefire as a listener, so it is in place before any Application is created.
 */
public class HostRuntime extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    System.err.println("FATAL EXCEPTION: " + thread.getName());
                    e.printStackTrace();
                }
            });
        }
    }
}
