/*
 * Stand-in for the AMR-NB speech codec core (3GPP TS 26.090), which no served package provides.
 * It takes a 20 ms frame of 160 samples and returns as many speech bits as the mode carries, packed
 * as AMR files store them; the bits are a plain function of the samples, not real speech coding.
 */
package com.zenrevan.codec;

public final class AmrNbCore {
    public static final int FRAME_SAMPLES = 160;
    // Speech bits per frame of the modes 4.75 ... 12.2 kbit/s
    private static final int[] MODE_BITS = {95, 103, 118, 134, 148, 159, 204, 244};

    private final int bits;

    public AmrNbCore(int mode) {
        if (mode < 0 || mode >= MODE_BITS.length) {
            throw new IllegalArgumentException("AMR-NB mode " + mode);
        }
        this.bits = MODE_BITS[mode];
    }

    public byte[] encode(short[] samples) {
        byte[] out = new byte[(bits + 7) / 8];
        for (int i = 0; i < bits; i++) {
            if (samples[i % samples.length] < 0) {
                out[i >> 3] |= (byte) (0x80 >>> (i & 7));
            }
        }
        return out;
    }
}
