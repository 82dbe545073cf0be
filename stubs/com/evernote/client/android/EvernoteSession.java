/*
 * Stand-in for the Evernote SDK's session (a sign-in service, not rebuilt): no account is reached.
 * Nobody is logged in until authenticate is called; the note store has no service behind it.
 */
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;

import com.evernote.edam.type.Note;

public class EvernoteSession {

    public enum EvernoteService {
        PRODUCTION
    }

    private static boolean loggedIn;

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setEvernoteService(EvernoteService service) {
            return this;
        }

        public EvernoteSession build(String consumerKey, String consumerSecret) {
            return new EvernoteSession();
        }
    }

    public EvernoteSession asSingleton() {
        return this;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void authenticate(Activity activity) {
        loggedIn = true;
    }

    public EvernoteClientFactory getEvernoteClientFactory() {
        return new EvernoteClientFactory();
    }

    public static class EvernoteClientFactory {
        public NoteStoreClient getNoteStoreClient() {
            return new NoteStoreClient();
        }
    }

    public static class NoteStoreClient {
        public Note createNote(Note note) throws Exception {
            throw new Exception("no Evernote service in this build");
        }
    }
}
