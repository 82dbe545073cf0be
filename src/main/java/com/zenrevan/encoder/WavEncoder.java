package com.zenrevan.encoder;

import com.zenrevan.call.callrecorder.CallAudioRecorder;
import com.zenrevan.call.callrecorder.WavHeader;

import java.io.File;
import java.io.OutputStream;

/**
 * Writes the PCM as it comes after a WAV header whose sizes are filled in once the file is complete.
 */
public class WavEncoder implements Encoder {
    private static final int HEADER_SIZE = 44;

    private final OutputStream stream;
    private final File file;
    private int channelCount = 1;
    private boolean initialized;

    public WavEncoder(OutputStream stream, File file) {
        this.stream = stream;
        this.file = file;
    }

    private byte[] header(int dataSize) {
        return new WavHeader((short) 1, (short) channelCount, CallAudioRecorder.SAMPLE_RATE, (short) 16, dataSize).toBytes();
    }

    @Override
    public void init() throws Exception {
        // Placeholder until the data size is known
        stream.write(header(0));
        initialized = true;
    }

    @Override
    public int encode(byte[] pcm, byte[] out) {
        int length = Math.min(pcm.length, out.length);
        System.arraycopy(pcm, 0, out, 0, length);
        return length;
    }

    @Override
    public int flush(byte[] out) {
        return 0;
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public int getHeader(byte[] out) {
        long dataSize = file.length() - HEADER_SIZE;
        if (dataSize < 0 || out.length < HEADER_SIZE) {
            return -1;
        }
        System.arraycopy(header((int) dataSize), 0, out, 0, HEADER_SIZE);
        return HEADER_SIZE;
    }

    @Override
    public int getHeaderPosition() {
        return 0;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void release() {
        initialized = false;
    }

    @Override
    public void setBitRate(int bitRate) {
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }
}
