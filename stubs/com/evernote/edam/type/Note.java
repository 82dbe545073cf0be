/*
 * Stand-in for the Evernote SDK's Note model: title, content and resources.
 */
package com.evernote.edam.type;

import java.util.ArrayList;
import java.util.List;

public class Note {
    private String title;
    private String content;
    private final List<Resource> resources = new ArrayList<Resource>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void addToResources(Resource resource) {
        resources.add(resource);
    }
}
