/*
 * Stand-in for the Evernote SDK's Resource model: file data and attributes.
 */
package com.evernote.edam.type;

import com.evernote.client.conn.mobile.FileData;

public class Resource {
    private FileData data;
    private ResourceAttributes attributes;

    public void setData(FileData data) {
        this.data = data;
    }

    public FileData getData() {
        return data;
    }

    public void setAttributes(ResourceAttributes attributes) {
        this.attributes = attributes;
    }
}
