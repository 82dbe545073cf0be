/*
 * Stand-in for the Evernote SDK's ResourceAttributes model: the file name.
 */
package com.evernote.edam.type;

public class ResourceAttributes {
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
