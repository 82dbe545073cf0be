/*
 * Stand-in for the Evernote SDK's EvernoteUtil: the MD5 body hash of a resource and its <en-media> tag.
 */
package com.evernote.client.android;

import com.evernote.edam.type.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EvernoteUtil {

    public static byte[] hash(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            md5.update(buf, 0, n);
        return md5.digest();
    }

    public static String createEnMediaTag(Resource resource) {
        StringBuilder hex = new StringBuilder();
        for (byte b : resource.getData().getBodyHash())
            hex.append(String.format("%02x", b));
        return "<en-media hash=\"" + hex + "\"/>";
    }
}
