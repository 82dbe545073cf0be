package com.zenrevan.call.callrecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.PrefsStore;
import com.zenrevan.call.recording.RecordingFormat;
import com.zenrevan.encoder.AACEncoder;
import com.zenrevan.encoder.AMREncoder;
import com.zenrevan.encoder.Encoder;
import com.zenrevan.encoder.LameEncoder;
import com.zenrevan.encoder.WavEncoder;

import lib.recorder.service.RecorderCallback;
import lib.recorder.service.RecorderService;
import lib.recorder.util.StringDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CallRecorderSession implements Recorder {
    private static final String TAG = StringDecoder.decode("");
    private static final String SERVICE_ACTION = StringDecoder.decode("");
    private static final String SERVICE_PACKAGE = StringDecoder.decode("");
    private boolean recording;
    private RecordingCallback listener;
    private RecordingConfig config;
    private FileOutputStream outputStream;
    private Encoder encoder;
    private RecordingFormat format;
    private RecorderService remoteService;
    private boolean finished;
    private final Object stateLock = new Object();

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (stateLock) {
                App.log(TAG, StringDecoder.decode("") + className.flattenToString());
                remoteService = RecorderService.RecorderServiceStub.asInterface(service);
                stateLock.notifyAll();
                try {
                    App.log(TAG, StringDecoder.decode("") + remoteService.getVersion());
                } catch (RemoteException e) {
                    App.log(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (stateLock) {
                App.log(TAG, StringDecoder.decode("") + className.flattenToString());
                remoteService = null;
            }
        }
    };
    private RecorderCallback recordingCallback = new RecorderCallback.RecorderCallbackStub() {
        @Override
        public void onRecordingStopped() {
            App.log(TAG, StringDecoder.decode(""));
        }

        @Override
        public void onRecordingStarted() {
            App.log(TAG, StringDecoder.decode(""));
        }

        @Override
        public void onError(String errorMessage) {
            App.log(TAG, StringDecoder.decode(""));
            CallRecorderSession.this.errorMessage = errorMessage;
            CallRecorderSession.this.finished = true;
            CallRecorderSession.this.state = 3;
        }

        @Override
        public void onAudioData(byte[] buffer, int count) {
            try {
                writeEncoded(buffer, count);
            } catch (Exception e) {
                CallRecorderSession.this.errorMessage = e.getMessage();
                CallRecorderSession.this.finished = true;
                CallRecorderSession.this.state = 3;
            }
        }
    };
    private Context context;
    private CallStateMonitor callStatus;
    private boolean noDelay;
    private int delayMs;
    private AudioManager audioManager;
    private File outputFile;
    private String errorMessage;
    private int resultCode;
    private int state;

    public static boolean isServiceInstalled(Context context) {

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
            return false;
        try {
            int uid = packageManager.getPackageUid(SERVICE_PACKAGE, 0);
            App.log(TAG, StringDecoder.decode("") + uid);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            App.log(TAG, e.getMessage());
            return false;
        }
    }

    private void waitForService() throws Exception {
        synchronized (stateLock) {
            if (remoteService == null) {
                App.log(TAG, StringDecoder.decode(""));
                stateLock.wait(5000);
            }
            if (remoteService == null) {
                throw new Exception(StringDecoder.decode(""));
            }
        }
    }

    private synchronized void writeEncoded(byte[] buffer, int length) throws Exception {
        if (finished)
            return;
        if (encoder != null && outputStream != null) {
            byte encoded[] = new byte[length];
            if (buffer.length > length) {
                App.log(TAG, StringDecoder.decode("") + buffer.length + StringDecoder.decode("") + length);
            }
            int encoded_size = encoder.encode(buffer, encoded);
            if (encoded_size > 0) {
                // encoded_size have to be positive value
                outputStream.write(encoded, 0, encoded_size);
            }
        }
        if (encoder == null)
            throw new Exception(StringDecoder.decode("") + format);
    }

    private void flushAndRelease() {
        App.log(TAG, StringDecoder.decode("") + outputStream);
        try {
            if (encoder != null && outputStream != null) {
                if (encoder.isInitialized()) {
                    byte[] mp3buffer = new byte[8 * 1024];
                    int outputBufferLength = encoder.flush(mp3buffer);
                    if (outputBufferLength > 0)
                        outputStream.write(mp3buffer, 0, outputBufferLength);
                }
            }
        } catch (Exception e) {
            App.log(TAG, e.getMessage());
        } finally {
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
        }
    }

    @Override
    public synchronized void discardFile() {
        App.log(TAG, StringDecoder.decode(""));
        if (outputFile != null) {
            if (outputFile.exists()) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        App.log(TAG, e.getMessage());
                    }
                    outputStream = null;
                }
                outputFile.delete();
                outputFile = null;
            }
        }
    }

    @Override
    public void setState(int newState) {
        state = newState;
        if (remoteService != null) {
            try {
                remoteService.setState(newState);
            } catch (RemoteException e) {
                App.log(TAG, e.getMessage());
            }
        }
    }

    public CallRecorderSession(Context context, CallStateMonitor callStatus,
                               boolean noDelay) {
        this.context = context;
        this.callStatus = callStatus;
        this.noDelay = noDelay;
        audioManager = null;
        delayMs = 0;
        outputFile = null;
        resultCode = -1;
        state = 0;
        errorMessage = context.getString(R.string.unknown_error);
    }

    @Override
    public void start2(RecordingCallback listener) {
        this.listener = listener;
        if (!initRecorder()) {
            postResult(1);
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    waitForService();
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    postResult(1);
                    return;
                }
                try {
                    remoteService.registerCallback(recordingCallback);
                } catch (RemoteException e) {
                    errorMessage = e.getMessage();
                    postResult(1);
                    return;
                }
                if (!noDelay) {
                    if (delayMs > 0) {
                        try {
                            Thread.sleep(delayMs);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // set speakerphone
                if (!noDelay) {
                    if (audioManager == null) {
                        audioManager = (AudioManager) App.getInstance().getSystemService("");
                    }
                    if (audioManager != null && !audioManager.isSpeakerphoneOn() && PrefsStore.isSpeakerphoneEnabled()) {
                        App.log(TAG, StringDecoder.decode(""));
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        audioManager.setSpeakerphoneOn(true);
                    }
                }
                if (!noDelay && callStatus.getPhoneState() != 1) {
                    errorMessage = context.getString(R.string.call_already_ended_);
                    postResult(1);
                    return;
                }
                try {
                    remoteService.start(4,
                            config.getFormat().ordinal());
                    postResult(0);
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    postResult(1);
                    return;
                }
                recording = true;
                // wait until the call ends or the recording is stopped
                while (true) {
                    synchronized (CallRecorderService.LOCK) {
                        if ((callStatus.getPhoneState() != 1)
                                || (state == 3)
                                || (state == 2))
                            break;
                        try {
                            CallRecorderService.LOCK.wait(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                recording = false;
                if (!finished)
                    postResult(2);
                else
                    postResult(1);
            }
        }).start();
    }

    @Override
    public void prepare(String outputDir, String fileName,
                        RecordingFormat format, int encoderVariant) {
        if (config == null)
            config = new RecordingConfig();
        config.setOutputDir(outputDir);
        config.setFileName(fileName);
        config.setFormat(format);
        config.setAudioSource(encoderVariant);
        config.setEncoderParams(format, 1,
                8000,
                16);
    }

    @Override
    public void setDelay(int delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public RecordingConfig getConfig() {
        return config;
    }

    public void postResult(final int code) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                resultCode = code;
                switch (code) {
                    case 0:
                        listener.onStarted();
                        break;
                    case 1:
                        listener.onError(getErrorMessage());
                        break;
                    case 2:
                        listener.onFinished(getConfig());
                        break;
                }
            }
        });
    }

    @Override
    public synchronized void close() {
        flushAndRelease();
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                App.log(TAG, e.getMessage());
            }
        }
        if (remoteService != null) {
            try {
                remoteService.unregisterCallback(recordingCallback);
            } catch (Exception e) {
                App.log(TAG, e.getMessage());
            }
            remoteService = null;
        }
        try {
            // Bound also when the service never connected or has disconnected
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            App.log(TAG, e.getMessage());
        }
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }


    public boolean initRecorder() {
        recording = false;
        try {
            format = config.getFormat();
            if (Build.VERSION.SDK_INT < 24)
                throw new Exception(StringDecoder.decode("") + Build.VERSION.SDK_INT);
            if (!isServiceInstalled(context))
                throw new Exception(StringDecoder.decode(""));
            Intent intent = new Intent(SERVICE_ACTION);
            intent.setPackage(SERVICE_PACKAGE);
            if (!context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE)) {
                context.unbindService(serviceConnection);
                remoteService = null;
                throw new Exception(StringDecoder.decode(""));
            }
            outputFile = config.getOutputFile();
            outputStream = new FileOutputStream(outputFile);
            if (encoder == null) {
                App.log(TAG, StringDecoder.decode(""));
                switch (format) {
                    case MP3:
                        encoder = new LameEncoder();
                        encoder
                                .setBitRate(128);
                        encoder.init();
                        break;
                    case AAC:
                        encoder = new AACEncoder();
                        encoder
                                .setMode(2);
                        encoder
                                .setBitRate(128000);
                        encoder
                                .setChannels(1);
                        encoder.init();
                        break;
                    case WAV:
                        encoder = new WavEncoder(outputStream, config.getOutputFile());
                        encoder.init();
                        break;
                    case AMR:
                        encoder = new AMREncoder(outputStream);
                        encoder
                                .setMode(AMREncoder.Mode.MR122.ordinal());
                        encoder.init();
                        break;
                    default:
                        throw new Exception(StringDecoder.decode(""));
                }
            }
            return true;
        } catch (Exception e) {
            errorMessage = e.getMessage();
            return false;
        }
    }
}
