/*
 * Builds the fixed 44-byte little-endian RIFF/WAVE header from the stored format fields and writes
 * it at the current file pointer of a RandomAccessFile. The RIFF size, byte rate and block align
 * are derived from those fields in toBytes.
 */
package com.zenrevan.call.callrecorder;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import util.strings.codec.StringDecoder;

public class WavHeader {
	
	private short audioFormat;
	private int sampleRate;
	private short channels;
	private short bitsPerSample;
	private int dataSize;
	
	public WavHeader(short audioFormat, short channels, int sampleRate, short bitsPerSample, int dataSize) {
		this.audioFormat = audioFormat;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bitsPerSample = bitsPerSample;
		this.dataSize = dataSize;
	}
	
	/**
	 * Writes at the file's current position, so the caller sets the pointer, usually to 0, before
	 * calling.
	 */
	public void writeTo(RandomAccessFile file) throws Exception {
		byte[] header = toBytes();
		file.write(header, 0, header.length);
	}

	// The 44-byte RIFF/WAVE header; the chunk ids are the file format's own
	public byte[] toBytes() {
		ByteBuffer buffer = ByteBuffer.allocate(44);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(new byte[] { 'R', 'I', 'F', 'F' });
		// The RIFF size counts everything after the first 8 bytes: 44 - 8 = 36 header bytes plus
		// the audio data.
		buffer.putInt(36 + dataSize);
		buffer.put(new byte[] { 'W', 'A', 'V', 'E' });
		buffer.put(new byte[] { 'f', 'm', 't', ' ' });
		buffer.putInt(16);
		buffer.putShort(audioFormat);
		buffer.putShort(channels);
		buffer.putInt(sampleRate);
		// Byte rate; for example 1 channel at 8000 Hz and 16 bits gives 1 * 8000 * 16 / 8 = 16000
		// bytes per second, and the block align below is 1 * 16 / 8 = 2.
		buffer.putInt(channels * sampleRate * bitsPerSample / 8);
		buffer.putShort((short)(channels * bitsPerSample / 8));
		buffer.putShort(bitsPerSample);
		buffer.put(new byte[] { 'd', 'a', 't', 'a' });
		buffer.putInt(dataSize);
		return buffer.array();
	}
	
	@Override
	public String toString() {
		return String.format(StringDecoder.decode(""), new Object[] { Short.valueOf(audioFormat), Short.valueOf(channels), Integer.valueOf(sampleRate), Short.valueOf(bitsPerSample), Integer.valueOf(dataSize) });
	}
}
