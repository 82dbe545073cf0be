/*
 * Runs shell commands through one long-lived process and collects their output. getInstance
 * returns either a shared privileged session, created on first use and cleared when its process
 * ends, or a new unprivileged one. execute writes the command plus END_MARKER to stdin and waits
 * on lock. Two StreamReader threads append stdout and stderr lines to the buffers and notify lock
 * when a line contains the marker. When either stream ends, its reader drops stdin, waits for the
 * process to exit and wakes the waiters, after which execute throws. The results are read through
 * getStdout, getStderr and wasSuccessful.
 */
package com.zenrevan.call.system;

import android.os.Looper;

import com.zenrevan.call.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import support.strings.decoder.StringDecoder;

public class ShellSession {

    private static final String LOG_TAG = StringDecoder.decode("");
    private static final String END_MARKER = StringDecoder.decode("");
    /**
     * Holds only the privileged session. Each unprivileged call gets a new process.
     */
    private static ShellSession instance = null;

    private Process process;
    private PrintWriter stdin;

    private String stdoutBuffer;
    private String stderrBuffer;
    private String lastCommand = StringDecoder.decode("");

    /**
     * execute waits on this object, and the reader threads notify it.
     */
    private final Object lock = new Object();
    private boolean privileged;

    private ShellSession() {
        this.resetBuffers();
    }

    public static synchronized ShellSession getInstance(boolean privileged) throws Exception {

        // Singleton mode for privileged processes
        if (privileged) {
            if (instance == null) {
            	try
            	{
            		instance = new ShellSession();
            		instance.setPrivileged(true);
            		instance.startProcess();
            	}
            	catch (Exception ex)
            	{
            		// Rethrowing keeps only the message, not the original exception type or cause.
            		throw new Exception(ex.getMessage());
            	}
            }
            return instance;
        }

        // New Process for each non-privileged shell.
        ShellSession nonSingleton = new ShellSession();
        try
        {
        	nonSingleton.setPrivileged(false);
        	nonSingleton.startProcess();
        	return nonSingleton;
        }
        catch (Exception ex)
        {
        	throw new Exception(ex.getMessage());
        }
    }

    private void setPrivileged(boolean privileged) {
        this.privileged = privileged;
    }

    private void startProcess() throws Exception {

        synchronized (this) {
            try {
            	if (privileged) {
            	    this.process = Runtime.getRuntime().exec(StringDecoder.decode(""));
            	}
            	else {
            		this.process = Runtime.getRuntime().exec(StringDecoder.decode(""));            		
            	}
      
	            // Autoflush is on, so each println reaches the process immediately.
	            this.stdin = new PrintWriter(
	                    new BufferedWriter(
	                            new OutputStreamWriter(
	                                    process.getOutputStream())),
	                    true);
	
	            // The readers take the process streams in their constructors, so process must
	            // already be set. Index 0 reads stdout and index 1 reads stderr.
	            Thread stdoutThread = new StreamReader(0);
	            Thread stderrThread = new StreamReader(1);
	
	            stdoutThread.start();
	            stderrThread.start();
            }
            catch (Exception ex)
            {
            	throw new Exception(ex.getMessage());
            }
        }
    }

    private synchronized void resetBuffers() {
        this.lastCommand = StringDecoder.decode("");
        this.stdoutBuffer = StringDecoder.decode("");
        this.stderrBuffer = StringDecoder.decode("");
    }

    public String getStderr() {
        return this.stderrBuffer;
    }

    public void execute(String command) throws Exception {

    	synchronized (this) {
	    	try
	    	{
	    		// Make sure this is not running on the UI thread or it will block the UI.
	    		if (Looper.getMainLooper() == Looper.myLooper()) {
	    			throw new Exception(StringDecoder.decode(""));
	    		}

	    		// Normalize and trim the command.
	    		if (command.contains(StringDecoder.decode(""))) {
	    			command = command.replace(StringDecoder.decode(""), StringDecoder.decode(""));
	    		}
	    		
	    		command = command.trim();
	    		if (command.endsWith(StringDecoder.decode(""))) {
	    			// Cuts the command at its last semicolon. Example: "a; b;" becomes "a; b".
	    			command = command.substring(0, command.lastIndexOf(';'));
	    		}

	    		// Wipe buffers.
	    		this.resetBuffers();
	    
	            // Execute all commands serially to prevent any potential race conditions.
	    		synchronized (this.lock) {
		            // lastCommand is kept for the log in wasSuccessful. The command is written and
		            // the wait begins while holding lock, and a reader must hold lock to notify,
		            // so the marker line cannot be signalled before the wait starts.
		            this.lastCommand = command;
		
		            // Run the command now we have the lock.
		            if (this.stdin != null) {
		
		                // Run the command followed by the end marker.
		                this.stdin.println(command+ StringDecoder.decode("") + END_MARKER);
		
		                // Wait for command to complete.
		                this.lock.wait();
		            }
	
	            // The shell has closed if stdin is gone.
	            if (this.stdin == null) {
	                // stdin is null only after a reader's finally block has run, meaning the shell
	                // has ended.
	                String exceptionMsg = (this.privileged ? StringDecoder.decode("") : StringDecoder.decode(""));
	                throw new Exception(exceptionMsg);
	            }}
	    	}
	    	catch (Exception ex)
	    	{
	    		// Every failure, including those thrown above, reaches the caller wrapped in a new
	    		// Exception.
	    		throw new Exception(ex);
	    	}
    	}
    }

    public String getStdout() {
        return this.stdoutBuffer;
    }

    public boolean wasSuccessful() {
        // Any stderr output counts as failure and is logged along with the command.
        if (this.stderrBuffer.length() > 0) {
            // Log the failed command
        	App.log(LOG_TAG, StringDecoder.decode("") + this.getStderr() + StringDecoder.decode("") + this.lastCommand + StringDecoder.decode(""));
        }

        return this.stderrBuffer.length() == 0;
    }

    private class StreamReader extends Thread {
        private BufferedReader stdoutReader;
        private BufferedReader stderrReader;
        private int streamIndex;

        public StreamReader(int streamIndex) throws Exception {
            super(StringDecoder.decode(streamIndex == 0 ? "" : ""));
            this.streamIndex = streamIndex;
            
            if (streamIndex == 0) {
            	// The inner class reads the outer session's process, which startProcess sets
            	// before creating the readers.
            	this.stdoutReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            }
            else if (streamIndex == 1) {
            	this.stderrReader = new BufferedReader( new InputStreamReader(process.getErrorStream()));
            }
            else {
            	// Only indexes 0 and 1 are accepted.
            	throw new Exception(StringDecoder.decode(""));
            }
        }

        @Override
        public void run() {
            try {
                String str = null;

                while (true) {
                	if (this.streamIndex == 0) str = this.stdoutReader.readLine();
                	else if (this.streamIndex == 1) str = this.stderrReader.readLine();
                    
                	// readLine returns null at end of stream, which ends the loop and runs the
                	// cleanup in finally.
                	if (str == null) {
                    	App.log(LOG_TAG, StringDecoder.decode("") + StringDecoder.decode(this.streamIndex == 0 ? "" : ""));
                        break;
                    }

                    // Check if the END_MARKER is present. If it is then prune it from the output.
                    boolean containsEndMarker = str.contains(END_MARKER);

                    str = str.replace(StringDecoder.decode(""), StringDecoder.decode(""));
                    str = str.replace(StringDecoder.decode(""), StringDecoder.decode(""));
                    			
                    // Removes the end marker when present, otherwise appends a suffix.
                    if (containsEndMarker) {
                        str = str.replace(END_MARKER, StringDecoder.decode(""));
                    }
                    else {
                        // A line without the marker gets a suffix added, while the marker line has
                        // the marker removed instead.
                        str = str + StringDecoder.decode("");
                    }

                    if (this.streamIndex == 0) ShellSession.this.stdoutBuffer += str;
                    else ShellSession.this.stderrBuffer += str;
                	
                    // Notify all other threads to continue.
                    if (containsEndMarker) synchronized (ShellSession.this.lock) {
                        // The marker line is appended before the waiter is woken, so only the
                        // stream that carried the marker is known to be complete when execute
                        // returns.
                        ShellSession.this.lock.notifyAll();
                    }
                }
            }
            catch (Exception ex)
            {
            	App.log(LOG_TAG, ex.getMessage());
            }
            finally
            {
            	// Runs when either reader ends or fails. Only the first one to arrive does the
            	// stdin cleanup, because it sets stdin to null.
            	App.log(LOG_TAG, StringDecoder.decode(this.streamIndex == 0 ? "" : ""));
            	
        		synchronized (ShellSession.this.lock) {
        			
        			if (ShellSession.this.stdin != null) {
        				App.log(LOG_TAG, StringDecoder.decode(""));
        				ShellSession.this.stdin.println(StringDecoder.decode(""));
        				ShellSession.this.stdin = null;
        			}
        			
        			try {
        				if (ShellSession.this.process != null) {
        					App.log(LOG_TAG, StringDecoder.decode(""));
        					// Blocks while holding lock until the process exits, so execute cannot
        					// resume before then.
        					ShellSession.this.process.waitFor();
        					ShellSession.this.process.destroy();
        				}
        				ShellSession.this.process = null;
        				
        			}
        			catch (InterruptedException ex) {
        				
        			}
        			
        			if (ShellSession.this.privileged == true) {
        				// Clearing the shared instance lets the next getInstance(true) start a new
        				// process.
        				ShellSession.instance = null;
        			}
        			
        			// Make sure the process is dead before notifying all threads.
        			ShellSession.this.lock.notifyAll();}
            }
        }
    }
}
