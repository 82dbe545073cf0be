/*
 * Uploads one file to Box by setting credentials, opening a session and file API, and sending an
 * upload request with the file's stream and name. A setup failure clears the stored Box tokens and
 * turns Box upload off, while an upload failure is only logged; both return false.
 */
package com.zenrevan.call.communication;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;

import java.io.File;
import java.io.FileInputStream;

import util.strings.codec.StringDecoder;

public class BoxUploader {
	
	private static final String TAG = StringDecoder.decode("");
	
	/**
	 * Clears both stored tokens and disables Box upload, so later uploads are skipped until the
	 * preference is turned on again.
	 */
	private void fatal() {
		PrefsStore.setBoxAccessToken(StringDecoder.decode(""));
		PrefsStore.setBoxRefreshToken(StringDecoder.decode(""));
		PrefsStore.setBoxUploadEnabled(false);
	}
	
	public boolean upload(String path) {
		boolean uploaded = false;
		BoxApiFile fileApi = null;
		boolean ready = true;
		try {
			BoxCredentials.init();
			BoxSession session = new BoxSession(App.getInstance());
			fileApi = new BoxApiFile(session);
		}
		catch (Exception e) {
			App.log(TAG, StringDecoder.decode("") + e.getMessage());
			fatal();
			ready = false;
		}
		if (ready) {
			try {
				File file = new File(path);
				// try-with-resources closes the stream even if send throws; uploaded is set only
				// after send returns.
				try (FileInputStream input = new FileInputStream(file)) {
					BoxFile uploadedFile = fileApi.getUploadRequest(input, file.getName(), StringDecoder.decode("")).send();
				}
				uploaded = true;
			}
			catch (Exception e) {
				App.log(TAG, StringDecoder.decode("") + e.getMessage());
			}
		}
		return uploaded;
	}
}
