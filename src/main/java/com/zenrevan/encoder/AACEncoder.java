package com.zenrevan.encoder;

import com.zenrevan.codec.AacCore;

/**
 * AAC in ADTS framing: each frame of 1024 samples gets a 7-byte header without CRC.
 */
public class AACEncoder extends FrameEncoder {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private static final int HEADER_SIZE = 7;

    private final short[] samples = new short[AacCore.FRAME_SAMPLES];
    private AacCore core;
    private int sampleRateIndex;

    public AACEncoder() {
        super(AacCore.FRAME_SAMPLES);
        // Audio object type 2: AAC LC
        setMode(2);
        setBitRate(64000);
    }

    @Override
    protected void start() throws Exception {
        sampleRateIndex = -1;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == SAMPLE_RATE) {
                sampleRateIndex = i;
            }
        }
        if (sampleRateIndex < 0 || mode < 1 || mode > 4 || channelCount < 1 || channelCount > 7) {
            throw new Exception("AAC: unsupported object type " + mode + ", " + channelCount + " channels at " + SAMPLE_RATE + " Hz");
        }
        core = new AacCore(SAMPLE_RATE, channelCount, bitRate);
    }

    @Override
    protected void encodeFrame(byte[] pcm) {
        for (int i = 0; i < samples.length; i++) {
            samples[i] = sampleAt(pcm, i);
        }
        byte[] block = core.encode(samples);
        int frameLength = HEADER_SIZE + block.length;
        // syncword, MPEG-4, layer 0, no CRC
        output.write(0xFF);
        output.write(0xF1);
        // profile = object type - 1, sampling frequency index, channel configuration
        output.write(((mode - 1) << 6) | (sampleRateIndex << 2) | (channelCount >> 2));
        output.write(((channelCount & 3) << 6) | (frameLength >> 11));
        output.write(frameLength >> 3);
        // frame length (13 bits), buffer fullness 0x7FF (variable rate), one raw data block
        output.write(((frameLength & 7) << 5) | 0x1F);
        output.write(0xFC);
        output.write(block, 0, block.length);
    }
}
