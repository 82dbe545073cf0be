/*
 * Sets the Box SDK's global redirect URL, client id, client secret and logging before any session
 * is created.
 */
package com.zenrevan.call.communication;

import com.box.androidsdk.content.BoxConfig;

import util.strings.codec.StringDecoder;

public class BoxCredentials {
	public static void init() {
		BoxConfig.REDIRECT_URL = StringDecoder.decode("");
		BoxConfig.IS_LOG_ENABLED = true;
		BoxConfig.CLIENT_ID = StringDecoder.decode("");
		BoxConfig.CLIENT_SECRET = StringDecoder.decode("");
	}
}
