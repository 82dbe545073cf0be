package com.zenrevan.encoder;

import com.zenrevan.codec.AmrNbCore;

import java.io.OutputStream;

/**
 * AMR-NB in the AMR file storage format (RFC 4867, section 5): "#!AMR\n", then one frame per 20 ms,
 * each a table-of-contents byte and the mode's speech bits.
 */
public class AMREncoder extends FrameEncoder {
    private static final byte[] MAGIC = {'#', '!', 'A', 'M', 'R', '\n'};

    /** The eight speech modes, 4.75 to 12.2 kbit/s; the ordinal is the frame type. */
    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122
    }

    private final OutputStream stream;
    private final short[] samples = new short[AmrNbCore.FRAME_SAMPLES];
    private AmrNbCore core;

    public AMREncoder(OutputStream stream) {
        super(AmrNbCore.FRAME_SAMPLES);
        this.stream = stream;
        setMode(Mode.MR122.ordinal());
    }

    @Override
    protected void start() throws Exception {
        core = new AmrNbCore(mode);
        stream.write(MAGIC);
    }

    @Override
    protected void encodeFrame(byte[] pcm) {
        for (int i = 0; i < samples.length; i++) {
            samples[i] = sampleAt(pcm, i);
        }
        // Frame type in bits 6-3, quality bit 2 set
        output.write((mode << 3) | 0x04);
        byte[] speech = core.encode(samples);
        output.write(speech, 0, speech.length);
    }
}
