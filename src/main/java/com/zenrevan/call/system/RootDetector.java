/*
 * Reports the device as rooted when a file exists at any of nine candidate directories, each
 * joined with the same suffix.
 */
package com.zenrevan.call.system;

import java.io.File;

import support.strings.decoder.StringDecoder;

public class RootDetector {

	private static boolean hasSuBinary()
	{
		String paths[] = new String[] {StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),StringDecoder.decode(""),};

		for (int i = 0; i < paths.length; i++)
		{
			String path = paths[i];
			// Returns at the first path that exists. File.exists also returns false when a path
			// cannot be accessed.
			if (new File(path + StringDecoder.decode("")).exists()) { return true; }
		}
		return false;
	}
	
    public static boolean isRooted()
    {
    	return RootDetector.hasSuBinary();
    }
}
