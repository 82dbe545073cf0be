/*
 * Wraps the Evernote Android SDK. Each method builds a production session from the consumer key
 * and secret and sets it as the SDK singleton. login starts authentication from an Activity when
 * not logged in, and upload attaches a local file as a resource to a new note titled with the file
 * name.
 */
package com.zenrevan.call.communication;

import android.app.Activity;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.zenrevan.call.App;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import util.strings.codec.StringDecoder;

public class AccessEvernote {
	private static final String TAG = StringDecoder.decode("");
	private static final String CONSUMER_KEY = StringDecoder.decode("");
	private static final String CONSUMER_SECRET = StringDecoder.decode("");
	
	/**
	 * A new session is built on every call rather than kept in a field.
	 */
	private static EvernoteSession getSession() {
		
		EvernoteSession.Builder builder = new EvernoteSession.Builder(App.getInstance());
		builder.setEvernoteService(EvernoteSession.EvernoteService.PRODUCTION);
		EvernoteSession session = builder.build(CONSUMER_KEY, CONSUMER_SECRET);
		session.asSingleton();
		return session;
	}
	
	public static boolean isLoggedIn() {
		return getSession().isLoggedIn();
	}
	
	public static void login(Activity activity) {
		EvernoteSession session = getSession();
		if (!session.isLoggedIn()) {
			session.authenticate(activity);
		}
	}
	
	public static boolean upload(String path) {
		EvernoteSession session = getSession();
		if (!session.isLoggedIn()) {
			App.log(TAG, StringDecoder.decode(""));
			return false;
		}
		File file = new File(path);
		try {
			// The stream is used only to compute the hash and is closed before the note is built;
			// FileData is given the File itself.
			InputStream stream = new BufferedInputStream(new FileInputStream(path));
			FileData fileData = new FileData(EvernoteUtil.hash(stream), file);
			stream.close();
			Resource resource = new Resource();
			resource.setData(fileData);
			ResourceAttributes attributes = new ResourceAttributes();
			// The attribute holds the full path, while the title below uses only the file name.
			attributes.setFileName(path);
			resource.setAttributes(attributes);
			Note note = new Note();
			note.setTitle(file.getName());
			note.addToResources(resource);
			// The body embeds the en-media tag for the resource so the note shows the attachment.
			note.setContent("" + StringDecoder.decode("") + EvernoteUtil.createEnMediaTag(resource) + "");
			note = session.getEvernoteClientFactory().getNoteStoreClient().createNote(note);
			// True only when createNote returns a note; any exception is logged and gives false.
			if (note != null) {
				return true;
			}
		}
		catch (Exception e) {
			App.log(TAG, StringDecoder.decode("") + e.getMessage());
		}
		return false;
	}
}
