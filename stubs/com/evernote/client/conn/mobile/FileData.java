/*
 * Stand-in for the Evernote SDK's FileData: a file with its body hash.
 */
package com.evernote.client.conn.mobile;

import java.io.File;

public class FileData {
    private final byte[] bodyHash;
    private final File file;

    public FileData(byte[] bodyHash, File file) {
        this.bodyHash = bodyHash;
        this.file = file;
    }

    public byte[] getBodyHash() {
        return bodyHash;
    }
}
