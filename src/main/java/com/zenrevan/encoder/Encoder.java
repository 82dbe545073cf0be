package com.zenrevan.encoder;

/**
 * Turns 16-bit little-endian PCM into a file format's bytes.
 */
public interface Encoder {

    /**
     * Encodes the first out.length bytes of pcm and writes what is ready into out.
     *
     * @return the number of bytes written into out
     */
    int encode(byte[] pcm, byte[] out);

    /** Writes what is still buffered into out; returns its length. */
    int flush(byte[] out);

    /** True when a header has to be rewritten once all data is written. */
    boolean hasHeader();

    /** Writes the final header into out; returns its length or -1. */
    int getHeader(byte[] out);

    /** File position the header of getHeader belongs at. */
    int getHeaderPosition();

    void init() throws Exception;

    boolean isInitialized();

    void release();

    void setBitRate(int bitRate);

    void setMode(int mode);

    void setChannelCount(int channelCount);
}
