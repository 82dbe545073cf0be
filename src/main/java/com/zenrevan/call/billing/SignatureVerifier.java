/*
 * Verifies signed billing data against a Base64-encoded public key using java.security.
 * verifySignature rejects empty input, turns the key text into a PublicKey with decodePublicKey
 * and passes it to verifyData, which checks the Base64 signature over the data's bytes. The key
 * and signature algorithm names come from decoded constants. Verification failures are logged and
 * reported as false, but a malformed key surfaces as an exception from decodePublicKey.
 */
package com.zenrevan.call.billing;

import android.text.TextUtils;
import android.util.Log;

import com.zenrevan.call.encoding.Base64;
import com.zenrevan.call.encoding.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import util.text.codec.StringDecoder;

/**
 * 支付验证
 */
public class SignatureVerifier {

    private static final String logTag = StringDecoder.decode("");
    private static final String keyAlgorithm = StringDecoder.decode("");
    private static final String signatureAlgorithm = StringDecoder.decode("");

    /**
     * Generates a {@link PublicKey} instance from a Base64-encoded public key.
     */
    public static PublicKey decodePublicKey(String encodedPublicKey) {
        try {
            // X509EncodedKeySpec expects a DER-encoded SubjectPublicKeyInfo structure, so the
            // Base64 text must decode to exactly that.
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is rethrown unchecked. Bad key bytes or bad Base64 become
            // IllegalArgumentException, which keeps an unsupported platform apart from bad input.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(logTag, StringDecoder.decode(""));
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(logTag, StringDecoder.decode(""));
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the data was signed with the given signature.
     * Returns false if any argument is empty or verification fails.
     *
     * @param base64PublicKey the public key of the billing account
     * @param signedData      the signed string (signed, not encrypted)
     * @param signedStr       the signature for the data, signed with the private key
     */
    public static boolean verifySignature(String base64PublicKey, String signedData, String signedStr) {
        // TextUtils.isEmpty treats null and an empty string alike, so either one for any argument
        // returns false before any decoding happens.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signedStr)) {
            Log.e(logTag, StringDecoder.decode(""));
            return false;
        }

        // A malformed key propagates from here as an IllegalArgumentException rather than
        // producing false.
        PublicKey key = SignatureVerifier.decodePublicKey(base64PublicKey);
        return verifyData(key, signedData, signedStr);
    }

    /**
     * Unlike verifySignature, this does no empty check on its arguments.
     */
    public static boolean verifyData(PublicKey key, String signedData, String signedStr) {

        try {
            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(key);
            // getBytes uses the platform default charset, so the bytes checked are those of the
            // data in that charset.
            sig.update(signedData.getBytes());
            // The signature must be Base64 text; text that fails to decode ends in the
            // Base64DecoderException branch and returns false.
            if (!sig.verify(Base64.decode(signedStr))) {
                Log.e(logTag, StringDecoder.decode(""));
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag, StringDecoder.decode(""));
        } catch (InvalidKeyException e) {
            Log.e(logTag, StringDecoder.decode(""));
        } catch (SignatureException e) {
            Log.e(logTag, StringDecoder.decode(""));
        } catch (Base64DecoderException e) {
            Log.e(logTag, StringDecoder.decode(""));
        }

        // Reached only after one of the caught exceptions, each logged above.
        return false;
    }
}
