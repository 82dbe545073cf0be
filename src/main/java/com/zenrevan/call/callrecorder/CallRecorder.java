/*
 * Records audio by reading raw samples from an AudioRecord on a dedicated handler thread, encoding
 * each buffer into the chosen format and writing it to a file. start() runs its setup on a
 * short-lived worker thread: it initializes capture, may wait and switch on the speakerphone,
 * opens the output file, builds the encoder, starts the handler thread, then blocks on a shared
 * lock until the handler reports its first read or five seconds pass. The handler loop reads and
 * writes until a stop mode, the end of the call or a read error ends it. Results reach the
 * listener on the main thread through postResult codes 0 (started), 1 (error) and 2 (finished).
 * setup() must precede start(), and close() must follow to flush the encoder, patch any header and
 * release the stream, capture and thread.
 */
package com.zenrevan.call.callrecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.encoder.AACEncoder;
import com.zenrevan.encoder.AMREncoder;
import com.zenrevan.encoder.Encoder;
import com.zenrevan.encoder.LameEncoder;
import com.zenrevan.encoder.WavEncoder;

import common.text.strings.StringDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class CallRecorder implements Recorder {
    private static final String TAG = StringDecoder.decode("");
    /**
     * Stays -1 until postResult runs on the main thread, then holds the last posted code.
     */
    private int resultCode;
    /**
     * Guards the hasData handshake between the thread running start() and the handler thread.
     */
    private final Object lock = new Object();
    private CallStateMonitor callState;
    private Context context;
    private RecordingConfig recordParams;
    private Encoder encoder;
    private File outputFile;
    private FileOutputStream outputStream;
    private CallAudioRecorder capture;
    /**
     * Counts bytes passed to the encoder, leaving out the two discarded warm-up reads and any
     * reads dropped while stopMode is 1; saved as the data length when recording stops.
     */
    private int totalBytes;
    private RecordHandler handler;
    private RecordThread handlerThread;
    /**
     * Read on every loop pass of the handler thread while other threads set it. 1 drops reads, 2
     * stops a manual recording, 3 stops any recording, and 0 records normally.
     */
    private volatile int stopMode;
    /**
     * Delay in milliseconds before recording; used only when manual is false.
     */
    private int startDelay;
    private RecordingFormat format;
    /**
     * Becomes true after the first read returns; start() waits on lock for this.
     */
    private boolean hasData;
    /**
     * Set by the starting thread when the five-second wait times out, so a late first read makes
     * the handler exit instead of writing.
     */
    private volatile boolean failed;
    /**
     * When true, the start delay, speakerphone handling and call-state checks are skipped, and
     * only stopMode 2 or 3 ends the loop.
     */
    private boolean manual;
    private String errorMessage;
    private RecordingCallback listener;
    private AudioManager audioManager;

    /**
     * The format is read from preferences once here, so later preference changes do not affect
     * this instance; the error message starts as a generic unknown error.
     */
    public CallRecorder(Context context, CallStateMonitor callStateMonitor, boolean manual) {
        this.errorMessage = context.getString(R.string.unknown_error);
        this.resultCode = -1;
        this.context = context;
        this.callState = callStateMonitor;
        this.outputStream = null;
        this.capture = null;
        this.totalBytes = 0;
        this.handlerThread = null;
        this.handler = null;
        this.outputFile = null;
        this.manual = manual;
        this.stopMode = 0;
        this.startDelay = 0;
        this.format = PrefsStore.getRecordFormat();
        this.hasData = false;
        this.failed = false;
    }


    /**
     * Encodes into a new buffer of length bytes and writes only the size the encoder returns, so a
     * zero or negative size writes nothing. With an encoder but no stream it does nothing; without
     * an encoder it throws, and the handler turns that into an error result.
     */
    private void writeEncoded(byte[] data, int length) throws Exception {
        if (this.encoder != null && this.outputStream != null) {
            byte[] encoded = new byte[length];
            // A short read leaves data longer than length; this is only logged, and the encoder
            // still gets the whole buffer.
            if (data.length > length) {
                App.log(TAG, StringDecoder.decode("") + data.length + StringDecoder.decode("") + length);
            }
            int size = this.encoder.encode(data, encoded);
            if (size > 0) {
                this.outputStream.write(encoded, 0, size);
            }
        }
        if (this.encoder == null) {
            throw new Exception(StringDecoder.decode("") + this.format);
        }
    }


    /**
     * Flushes output the encoder still holds, then overwrites the header in place if the format
     * has one. The encoder is released and set to null on every path, so a second call does
     * nothing.
     */
    private void finishEncoder() {
        App.log(TAG, StringDecoder.decode("") + this.outputStream);
        try {
            if (!(this.encoder == null || this.outputStream == null || !this.encoder.isInitialized())) {
                byte[] buffer = new byte[8192];
                int size = this.encoder.flush(buffer);
                if (size > 0) {
                    this.outputStream.write(buffer, 0, size);
                }
                // Some formats need a header rewritten at a fixed position once the data is complete
                if (this.encoder.hasHeader()) {
                    // The header must fit in 1024 bytes; getHeader returning -1 means there is no
                    // header to write.
                    byte[] header = new byte[1024];
                    int headerSize = this.encoder.getHeader(header);
                    if (headerSize != -1) {
                        this.outputStream.flush();
                        int position = this.encoder.getHeaderPosition();
                        // Writing through the channel at an explicit position overwrites bytes
                        // already in the file instead of appending; a header position of 0
                        // replaces the start of the file.
                        FileChannel channel = this.outputStream.getChannel();
                        channel.position(position);
                        channel.write(ByteBuffer.wrap(header, 0, headerSize));
                    }
                }
            }
        } catch (Exception e) {
            // Errors during flush or header writing are logged and swallowed, so close() still
            // goes on to close the stream and capture.
            App.log(TAG, e.getMessage());
            if (this.encoder != null) {
                this.encoder.release();
                this.encoder = null;
            }
        } catch (Throwable th) {
            if (this.encoder != null) {
                this.encoder.release();
                this.encoder = null;
            }
            throw th;
        }
        if (this.encoder != null) {
            this.encoder.release();
            this.encoder = null;
        }
    }

    @Override
    public void deleteRecording() {
        App.log(TAG, StringDecoder.decode(""));
        if (this.outputFile != null && this.outputFile.exists()) {
            if (this.outputStream != null) {
                try {
                    this.outputStream.close();
                } catch (IOException e) {
                    App.log(TAG, e.getMessage());
                }
                this.outputStream = null;
            }
            this.outputFile.delete();
            this.outputFile = null;
        }
    }

    @Override
    public void setStopMode(int stopMode) {
        this.stopMode = stopMode;
    }

    @Override
    public void start(RecordingCallback recordingCallback) {
        this.listener = recordingCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // initCapture sets errorMessage itself, so only the error code is posted here.
                if (!CallRecorder.this.initCapture()) {
                    CallRecorder.this.postResult(1);
                    return;
                }
                if (!CallRecorder.this.manual && CallRecorder.this.startDelay > 0) {
                    try {
                        Thread.sleep(CallRecorder.this.startDelay);
                    } catch (InterruptedException e) {
                    }
                }
                if (!CallRecorder.this.manual) {
                    // The AudioManager is looked up once and reused.
                    if (CallRecorder.this.audioManager == null) {
                        CallRecorder.this.audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
                    }
                    // The speakerphone is switched on only when the preference allows it and it is
                    // currently off, after a 100 ms pause.
                    if (CallRecorder.this.audioManager != null && !CallRecorder.this.audioManager.isSpeakerphoneOn() && PrefsStore.isSpeakerphoneEnabled()) {
                        App.log(TAG, StringDecoder.decode(""));
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        CallRecorder.this.audioManager.setSpeakerphoneOn(true);
                    }
                }
                // Automatic recordings continue only while the phone state is 1; any other state
                // reports that the call has already ended.
                if (!CallRecorder.this.manual && CallRecorder.this.callState.getPhoneState() != 1) {
                    CallRecorder.this.errorMessage = CallRecorder.this.context.getString(R.string.call_already_ended_);
                    CallRecorder.this.postResult(1);
                    return;
                }
                CallRecorder.this.outputFile = CallRecorder.this.recordParams.getOutputFile();
                try {
                    // A missing or unwritable output file goes to the FileNotFoundException
                    // handler below.
                    CallRecorder.this.outputStream = new FileOutputStream(CallRecorder.this.outputFile);
                    // An encoder is built only when none exists, so a recorder whose encoder was
                    // not released keeps the old one.
                    if (CallRecorder.this.encoder == null) {
                        App.log(TAG, StringDecoder.decode(""));
                        try {
                            switch (CallRecorder.this.format) {
                                // MP3 is set to a bit rate of 128, while AAC uses 128000 with one
                                // channel and mode 2; the WAV and AMR encoders get the output
                                // stream when they are constructed.
                                case MP3:
                                    CallRecorder.this.encoder = new LameEncoder();
                                    CallRecorder.this.encoder.setBitRate(128);
                                    CallRecorder.this.encoder.init();
                                    break;
                                case AAC:
                                    CallRecorder.this.encoder = new AACEncoder();
                                    CallRecorder.this.encoder.setMode(2);
                                    CallRecorder.this.encoder.setBitRate(128000);
                                    CallRecorder.this.encoder.setChannelCount(1);
                                    CallRecorder.this.encoder.init();
                                    break;
                                case WAV:
                                    CallRecorder.this.encoder = new WavEncoder(CallRecorder.this.outputStream, CallRecorder.this.recordParams.getOutputFile());
                                    CallRecorder.this.encoder.init();
                                    break;
                                case AMR:
                                    CallRecorder.this.encoder = new AMREncoder(CallRecorder.this.outputStream);
                                    // AMR mode is passed as the ordinal of MR122.
                                    CallRecorder.this.encoder.setMode(AMREncoder.Mode.MR122.ordinal());
                                    CallRecorder.this.encoder.init();
                                    break;
                                default:
                                    // A format missing from the switch posts an error through the
                                    // catch below.
                                    throw new Exception(StringDecoder.decode(""));
                            }
                        } catch (Exception e) {
                            CallRecorder.this.errorMessage = e.getMessage();
                            CallRecorder.this.postResult(1);
                            return;
                        }
                    }
                    // Priority -16 matches Android's urgent-audio thread priority, keeping the
                    // read loop ahead of ordinary work.
                    CallRecorder.this.handlerThread = new RecordThread(StringDecoder.decode(""), -16);
                    CallRecorder.this.handlerThread.start();
                    try {
                        // The handler is bound to the new thread's looper, so handleMessage and
                        // its read loop run there, not on this worker thread.
                        CallRecorder.this.handler = new RecordHandler(CallRecorder.this.handlerThread.getLooper());
                        try {
                            CallRecorder.this.capture.start(CallRecorder.this.handler);
                            // Wait until the handler reports the first read from the audio source
                            synchronized (CallRecorder.this.lock) {
                                // If the handler already set hasData, the wait is skipped, so a
                                // notify that came before the wait is not lost.
                                if (!CallRecorder.this.hasData) {
                                    // Waits at most 5000 ms. Being woken with hasData still false,
                                    // as when the loop stops before its first read, also counts as
                                    // failure.
                                    CallRecorder.this.lock.wait(5000);
                                }
                                if (!CallRecorder.this.hasData) {
                                    CallRecorder.this.failed = true;
                                    throw new Exception(StringDecoder.decode(""));
                                }
                            }
                            // Started is reported only once audio has actually been read.
                            CallRecorder.this.postResult(0);
                        } catch (Exception e) {
                            CallRecorder.this.errorMessage = e.getMessage();
                            CallRecorder.this.postResult(1);
                        }
                    } catch (Exception e) {
                        // This outer catch covers failures while creating the handler; the error
                        // text gets a localized prefix.
                        CallRecorder.this.errorMessage = CallRecorder.this.context.getString(R.string.during_recordbufferinghandler_) + e.getMessage();
                        CallRecorder.this.postResult(1);
                    }
                } catch (FileNotFoundException e) {
                    CallRecorder.this.errorMessage = e.getMessage();
                    CallRecorder.this.postResult(1);
                }
            }
        }).start();
    }

    @Override
    public void setup(String phoneNumber, String contactName, RecordingFormat recordingFormat, int audioSource) {
        if (this.recordParams == null) {
            this.recordParams = new RecordingConfig();
        }
        this.recordParams.setPhoneNumber(phoneNumber);
        this.recordParams.setContactName(contactName);
        this.recordParams.setFormat(recordingFormat);
        this.recordParams.setAudioSource(audioSource);
    }

    @Override
    public void setStartDelay(int startDelay) {
        this.startDelay = startDelay;
    }

    @Override
    public boolean isCapturing() {
        // False before initCapture and after close() clears capture.
        return this.capture != null && this.capture.isRecording();
    }

    @Override
    public RecordingConfig getParams() {
        return this.recordParams;
    }

    /**
     * Sets resultCode and calls the listener on the main thread. The listener comes from start(),
     * so posting before start() would find it null. Codes other than 0, 1 and 2 only update
     * resultCode.
     */
    public void postResult(final int code) {
        new Handler(this.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CallRecorder.this.resultCode = code;
                switch (code) {
                    case 0:
                        CallRecorder.this.listener.onStarted();
                        return;
                    case 1:
                        CallRecorder.this.listener.onError(CallRecorder.this.getErrorMessage());
                        return;
                    case 2:
                        CallRecorder.this.listener.onFinished(CallRecorder.this.getParams());
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * One message runs the whole read loop, which returns only on a stop, an error or a closed
     * capture.
     */
    private class RecordHandler extends Handler {
        public RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // The AudioRecord is fetched once; if it or capture is null, the loop logs and breaks
            // without posting any result.
            AudioRecord record = CallRecorder.this.capture.getAudioRecord();
            boolean stopRequested = false;
            int warmupReads = 0;
            while (!stopRequested) {
                if (CallRecorder.this.capture != null && record != null) {
                    try {
                        // Returns without a result when capture is no longer recording, for
                        // example after close() stopped it.
                        if (CallRecorder.this.capture != null && !CallRecorder.this.capture.isRecording()) {
                            return;
                        }
                    } catch (Exception e) {
                        App.log(TAG, StringDecoder.decode(""));
                        return;
                    }
                    if (CallRecorder.this.manual && CallRecorder.this.stopMode == 2) {
                        App.log(TAG, StringDecoder.decode(""));
                        stopRequested = true;
                    }
                    if (!CallRecorder.this.manual && CallRecorder.this.callState.getPhoneState() == 0) {
                        App.log(TAG, StringDecoder.decode(""));
                        stopRequested = true;
                    }
                    if (CallRecorder.this.stopMode == 3) {
                        App.log(TAG, StringDecoder.decode(""));
                        stopRequested = true;
                    }
                    if (stopRequested) {
                        try {
                            App.log(TAG, StringDecoder.decode("") + CallRecorder.this.totalBytes);
                            // The byte count is stored before capture stops so the finished result
                            // carries it.
                            CallRecorder.this.recordParams.setDataLength(CallRecorder.this.totalBytes);
                            CallRecorder.this.capture.stop();
                            App.log(TAG, StringDecoder.decode(""));
                        } catch (Exception e) {
                            App.log(TAG, e.getMessage());
                        }
                        // A stop before any read wakes the waiting starter, which then reports
                        // failure; no finished result is posted.
                        if (!CallRecorder.this.hasData) {
                            // Stopped before any data arrived: wake up the starting thread
                            synchronized (CallRecorder.this.lock) {
                                App.log(TAG, StringDecoder.decode(""));
                                CallRecorder.this.hasData = false;
                                CallRecorder.this.lock.notify();
                            }
                            return;
                        }
                        CallRecorder.this.postResult(2);
                        return;
                    }
                    // A fresh buffer of the capture's buffer size is allocated for each read.
                    int bufferSize = CallRecorder.this.capture.getBufferSize();
                    byte[] buffer = new byte[bufferSize];
                    // Blocks until audio is available, then returns a byte count or a negative
                    // AudioRecord error code.
                    int read = record.read(buffer, 0, bufferSize);
                    // Checked after the read, so a first read that arrives after the starter timed
                    // out ends the loop quietly.
                    if (CallRecorder.this.failed) {
                        App.log(TAG, StringDecoder.decode(""));
                        return;
                    }
                    // The starter is woken by the first read whatever value it returned.
                    if (!CallRecorder.this.hasData) {
                        synchronized (CallRecorder.this.lock) {
                            App.log(TAG, StringDecoder.decode(""));
                            CallRecorder.this.hasData = true;
                            CallRecorder.this.lock.notify();
                        }
                    }
                    // The first two reads are discarded; an empty first read means the source is unusable
                    if (warmupReads < 2) {
                        if (++warmupReads == 1 && read == 0) {
                            try {
                                CallRecorder.this.capture.stop();
                            } catch (Exception e) {
                                App.log(TAG, e.getMessage());
                            }
                            if (!CallRecorder.this.manual) {
                                // In automatic mode this stores a true preference flag before
                                // reporting the error.
                                PrefsStore.setBooleanSettingL(true);
                            }
                            CallRecorder.this.errorMessage = StringDecoder.decode("");
                            CallRecorder.this.postResult(1);
                            return;
                        }
                        App.log(TAG, StringDecoder.decode("") + warmupReads + StringDecoder.decode("") + read);
                        continue;
                    }
                    // Any value other than these two error codes, including zero, goes to the
                    // encoder.
                    if (read != AudioRecord.ERROR_BAD_VALUE && read != AudioRecord.ERROR_INVALID_OPERATION) {
                        try {
                            // While paused, audio is still read but dropped, and totalBytes does
                            // not grow.
                            if (CallRecorder.this.stopMode == 1) {
                                continue;
                            }
                            CallRecorder.this.writeEncoded(buffer, read);
                            CallRecorder.this.totalBytes = CallRecorder.this.totalBytes + read;
                            continue;
                        } catch (Exception e) {
                            CallRecorder.this.errorMessage = e.getMessage();
                            CallRecorder.this.postResult(1);
                            return;
                        }
                    }
                    String error = StringDecoder.decode("");
                    // The error text depends on which of the two AudioRecord error codes the read
                    // returned.
                    if (read == AudioRecord.ERROR_INVALID_OPERATION) {
                        error = StringDecoder.decode("");
                    }
                    try {
                        CallRecorder.this.capture.stop();
                    } catch (Exception e) {
                        App.log(TAG, e.getMessage());
                    }
                    CallRecorder.this.errorMessage = error;
                    CallRecorder.this.postResult(1);
                    return;
                }
                App.log(TAG, StringDecoder.decode(""));
                break;
            }
        }
    }

    /**
     * A HandlerThread that takes a name and a priority; the loop runs on its looper.
     */
    private class RecordThread extends HandlerThread {
        public RecordThread(String name, int priority) {
            super(name, priority);
        }
    }

    @Override
    public void close() {
        finishEncoder();
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                App.log(TAG, e.getMessage());
            }
        }
        if (this.capture != null) {
            if (this.capture.isRecording()) {
                try {
                    this.capture.stop();
                } catch (Exception e) {
                    App.log(TAG, e.getMessage());
                }
            }
            this.capture.release();
            this.capture = null;
        }
        if (this.handlerThread != null) {
            this.handlerThread.quit();
            this.handlerThread = null;
            this.handler = null;
        }
        // Source 100 was activated in initCapture, so it is deactivated here on a separate thread
        // to keep the caller from blocking.
        if (this.recordParams.getAudioSource() == 100) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LegacyRecorderSupport.setActive(false);
                }
            }).start();
        }
    }

    @Override
    public int getResultCode() {
        // -1 until the first posted result has run on the main thread.
        return this.resultCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Creates the capture for the configured source and initializes it. Source 100 must be
     * supported and activated first. On any exception it returns false, leaving errorMessage set
     * and capture assigned, so close() still releases it.
     */
    public boolean initCapture() {
        boolean initialized = false;

        this.capture = new CallAudioRecorder(this.recordParams.getAudioSource());
        try {
            boolean useAlternateMode;
            if (this.recordParams.getAudioSource() == 100) {
                if (!LegacyRecorderSupport.isSupported()) {
                    throw new Exception(StringDecoder.decode(""));
                }
                if (!LegacyRecorderSupport.setActive(true)) {
                    throw new Exception(StringDecoder.decode(""));
                }
                useAlternateMode = false;
            } else if ((this.recordParams.getAudioSource() != MediaRecorder.AudioSource.VOICE_RECOGNITION && this.recordParams.getAudioSource() != MediaRecorder.AudioSource.REMOTE_SUBMIX) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                useAlternateMode = false;
            } else {
                useAlternateMode = true;
            }
            this.capture.init(useAlternateMode, this.manual);
            // Encoder parameters come from the configured format, the fixed values 1 and 16 and
            // the sample rate the capture chose.
            this.recordParams.setEncoderParams(this.recordParams.getFormat(), 1, this.capture.getSampleRate(), 16);
            initialized = true;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
        }
        return initialized;
    }

}
