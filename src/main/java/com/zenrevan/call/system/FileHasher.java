/*
 * Computes a message digest of a file's contents or of a string's bytes and returns it as hex
 * text. The algorithm name comes from StringDecoder.
 */
package com.zenrevan.call.system;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import support.strings.decoder.StringDecoder;

public class FileHasher {
	
	private static byte[] digestFile(String path) throws Exception
	{
	    InputStream inputStream = new FileInputStream(path);
	    // The file is read in chunks of up to 1024 bytes.
	    byte[] buffer = new byte[1024];
	    MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(""));
	    int bytesRead = 0;
	    do {
	        bytesRead = inputStream.read(buffer);
	        // Only positive counts are fed to the digest. The loop ends when read returns -1.
	        if (bytesRead > 0) {
	            digest.update(buffer, 0, bytesRead);
	        }
	    } while (bytesRead != -1);
	    inputStream.close();
	    return digest.digest();
	}
	
	public static String computeFileHash(String path) throws Exception
	{
		byte[] digest = digestFile(path);
		String result = StringDecoder.decode("");
		// Two lowercase hex digits per byte
		for (byte aDigest : digest) {
			// Adding 0x100 always gives three hex digits, and substring(1) drops the leading one.
			// Example: 0x0a becomes 266, then "10a", then "0a".
			result += Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	public static String computeStringHash(String str) throws Exception
	{
		// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
		// that charset.
		byte[] bytes = str.getBytes();
		MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(""));
	    digest.update(bytes, 0, bytes.length);
	    byte[] hash = digest.digest();
	    
		String result = StringDecoder.decode("");
		for (byte aDigest : hash) {
			result += Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}
}
