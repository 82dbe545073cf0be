package com.zenrevan.call.encoding;

import java.io.ByteArrayOutputStream;

/**
 * Base64 decoding (RFC 4648 alphabet, '=' padding), as the store's keys and signatures use it.
 */
public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] decode(String source) throws Base64DecoderException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        int padding = 0;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (c == '=') {
                padding++;
                continue;
            }
            int value = ALPHABET.indexOf(c);
            if (value < 0 || padding > 0) {
                throw new Base64DecoderException("Bad Base64 input character at " + i);
            }
            bits = (bits << 6) | value;
            if (++count % 4 == 0) {
                out.write(bits >> 16);
                out.write(bits >> 8);
                out.write(bits);
                bits = 0;
            }
        }
        int rest = count % 4;
        if (rest == 1 || padding > 2 || (padding > 0 && rest + padding != 4)) {
            throw new Base64DecoderException("Bad Base64 input length");
        }
        if (rest == 2) {
            out.write(bits >> 4);
        } else if (rest == 3) {
            out.write(bits >> 10);
            out.write(bits >> 2);
        }
        return out.toByteArray();
    }
}
