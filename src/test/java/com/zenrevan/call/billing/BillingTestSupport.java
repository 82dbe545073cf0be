package com.zenrevan.call.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.Callable;

/** Helpers of the billing tests: Android's binding of IabService, waiting for its threads, signing. */
public final class BillingTestSupport {

    /** Creates IabService and lets bindService(new Intent(context, IabService.class)) reach it, as Android does. */
    public static IabService bindIabService() {
        IabService service = Robolectric.setupService(IabService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IabService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until the condition holds (the licence check waits up to 5 s for the NTP time). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    public static String sign(KeyPair keys, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
