package com.zenrevan.encoder;

import javax.sound.sampled.AudioFormat;

/**
 * MP3 through jump3r, the pure-Java port of LAME.
 */
public class LameEncoder extends FrameEncoder {
    // One MPEG-2.5 layer III granule pair at 8 kHz
    private static final int FRAME_SAMPLES = 576;

    private de.sciss.jump3r.lowlevel.LameEncoder lame;
    private byte[] mp3Buffer;

    public LameEncoder() {
        super(FRAME_SAMPLES);
        setBitRate(128);
    }

    @Override
    protected void start() {
        AudioFormat pcmFormat = new AudioFormat(SAMPLE_RATE, 16, channelCount, true, false);
        lame = new de.sciss.jump3r.lowlevel.LameEncoder(pcmFormat, bitRate,
                channelCount == 1 ? de.sciss.jump3r.lowlevel.LameEncoder.CHANNEL_MODE_MONO : de.sciss.jump3r.lowlevel.LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                de.sciss.jump3r.lowlevel.LameEncoder.QUALITY_MIDDLE, false);
        mp3Buffer = new byte[lame.getMP3BufferSize()];
    }

    @Override
    protected void encodeFrame(byte[] pcm) {
        int n = lame.encodeBuffer(pcm, 0, pcm.length, mp3Buffer);
        if (n > 0) {
            output.write(mp3Buffer, 0, n);
        }
    }

    @Override
    protected void finish() {
        int n = lame.encodeFinish(mp3Buffer);
        if (n > 0) {
            output.write(mp3Buffer, 0, n);
        }
    }

    @Override
    public void release() {
        super.release();
        if (lame != null) {
            lame.close();
            lame = null;
        }
    }
}
