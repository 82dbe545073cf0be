package com.zenrevan.call.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenrevan.call.FreshPrefs;
import com.zenrevan.call.encoding.Base64;
import com.zenrevan.call.encoding.Base64DecoderException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    @Rule
    public final FreshPrefs freshPrefs = new FreshPrefs();

    @Test
    public void base64DecodesPaddedAndUnpaddedTextAndRejectsBadInput() throws Exception {
        Random random = new Random(7);
        for (int length = 0; length < 12; length++) {
            byte[] bytes = new byte[length];
            random.nextBytes(bytes);
            String text = java.util.Base64.getEncoder().encodeToString(bytes);
            assertArrayEquals(text, bytes, Base64.decode(text));
            assertArrayEquals(text, bytes, Base64.decode(text.replace("=", "")));
        }
        assertArrayEquals("foob".getBytes(), Base64.decode("Zm9v\nYg=="));
        for (String bad : new String[]{"Zm9v!", "Zm9vY", "Zm=9", "Zm9v=", "Zg==="}) {
            try {
                Base64.decode(bad);
                fail(bad);
            } catch (Base64DecoderException expected) {
            }
        }
    }

    @Test
    public void signatureVerifierRefusesWhatTheAppKeyDidNotSign() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"" + ProductIds.PRODUCT_PRO_YEARLY + "\"}";
        String signature = BillingTestSupport.sign(keys, data);
        assertFalse(SignatureVerifier.verifySignature(new ProductIds().getKey(), data, signature));
        assertFalse(SignatureVerifier.verifySignature(
                java.util.Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), data, ""));
        try {
            SignatureVerifier.decodePublicKey("not a key!");
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getCause() instanceof Base64DecoderException);
        }
    }
}
