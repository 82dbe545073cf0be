package com.zenrevan.encoder;

import com.zenrevan.call.callrecorder.CallAudioRecorder;

import java.io.ByteArrayOutputStream;

/**
 * Base of the encoders that turn PCM into frames of a fixed number of samples. Their output does
 * not follow the input byte for byte, so what does not fit the caller's buffer waits for the next call.
 */
abstract class FrameEncoder implements Encoder {
    protected static final int SAMPLE_RATE = CallAudioRecorder.SAMPLE_RATE;

    protected final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected int bitRate;
    protected int mode;
    protected int channelCount = 1;
    private final byte[] frame;
    private int frameFill;
    private boolean initialized;

    protected FrameEncoder(int frameSamples) {
        this.frame = new byte[frameSamples * 2];
    }

    /** Prepares the encoder and writes what the file starts with into output. */
    protected abstract void start() throws Exception;

    /** Encodes one frame of 16-bit little-endian PCM into output. */
    protected abstract void encodeFrame(byte[] pcm);

    /** Writes what the encoder still holds into output, after the last frame. */
    protected void finish() {
    }

    @Override
    public void init() throws Exception {
        start();
        initialized = true;
    }

    @Override
    public int encode(byte[] pcm, byte[] out) {
        int length = Math.min(pcm.length, out.length);
        for (int i = 0; i < length; ) {
            int n = Math.min(length - i, frame.length - frameFill);
            System.arraycopy(pcm, i, frame, frameFill, n);
            frameFill += n;
            i += n;
            if (frameFill == frame.length) {
                encodeFrame(frame);
                frameFill = 0;
            }
        }
        return drain(out);
    }

    @Override
    public int flush(byte[] out) {
        if (frameFill > 0) {
            // The last frame is filled up with silence
            java.util.Arrays.fill(frame, frameFill, frame.length, (byte) 0);
            encodeFrame(frame);
            frameFill = 0;
        }
        finish();
        return drain(out);
    }

    private int drain(byte[] out) {
        byte[] ready = output.toByteArray();
        int n = Math.min(ready.length, out.length);
        System.arraycopy(ready, 0, out, 0, n);
        output.reset();
        output.write(ready, n, ready.length - n);
        return n;
    }

    protected static short sampleAt(byte[] pcm, int index) {
        return (short) ((pcm[2 * index] & 0xff) | (pcm[2 * index + 1] << 8));
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public int getHeader(byte[] out) {
        return -1;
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
        frameFill = 0;
        output.reset();
    }

    @Override
    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }
}
