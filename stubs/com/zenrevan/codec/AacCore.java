/*
 * Stand-in for the AAC encoder core (ISO/IEC 14496-3), which no served package provides.
 * It takes 1024 samples and returns a raw data block of the size the bit rate gives (at most
 * 6144 bits per channel); its bytes are a plain function of the samples, not real audio coding.
 */
package com.zenrevan.codec;

public final class AacCore {
    public static final int FRAME_SAMPLES = 1024;
    private static final int MAX_BITS_PER_CHANNEL = 6144;

    private final int blockSize;

    public AacCore(int sampleRate, int channels, int bitRate) {
        long size = (long) bitRate * FRAME_SAMPLES / sampleRate / 8;
        this.blockSize = (int) Math.max(1, Math.min(size, MAX_BITS_PER_CHANNEL / 8 * channels));
    }

    public byte[] encode(short[] samples) {
        byte[] out = new byte[blockSize];
        for (int i = 0; i < blockSize; i++) {
            out[i] = (byte) (samples[i % samples.length] >> 8);
        }
        return out;
    }
}
