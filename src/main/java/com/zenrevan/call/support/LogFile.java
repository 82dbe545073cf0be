/*
 * Keeps a plain-text log file in the app's files directory that other code appends timestamped
 * lines to. Each append first deletes the file if it has grown too large, then recreates it, and
 * writes only while logging is enabled.
 */
package com.zenrevan.call.support;

import com.zenrevan.call.App;

import strings.codec.util.StringDecoder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogFile {

    private String path;
    private File file;
    /**
     * Starts false, so appendLog writes nothing until setEnabled(true) is called, though it still
     * trims and creates the file.
     */
    private boolean enabled;

    static {
        StringDecoder.decode("");
    }

    public LogFile() {
        path = App.getInstance().getFilesDir().getAbsolutePath() + StringDecoder.decode("");
        file = new File(path);
        enabled = false;
    }

    private void ensureFileExists() {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void trimIfTooLarge() {
        // If file is beyond 0.5MB, delete
        if (file.exists()) {
            // 1024 * 512 is 524288 bytes. The whole file is removed rather than shortened.
            if (file.length() > 1024 * 512) {
                file.delete();
            }
        }
    }

    public File getFile() {
        return file;
    }

    public void appendLog(String mClass, String message) {
        // Trimming runs before ensureFileExists so that a deleted oversized file is recreated
        // empty before this line is written.
        trimIfTooLarge();
        ensureFileExists();
        if (enabled) {
            message = (message == null) ? StringDecoder.decode("") : message;
            message = App.getTimestamp() + StringDecoder.decode("") + mClass + StringDecoder.decode("") + message;
            // The second argument opens the file in append mode. A new writer is opened and closed
            // for every line.
            try (FileWriter fw = new FileWriter(path, true)) {
                fw.write(message + StringDecoder.decode(""));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
