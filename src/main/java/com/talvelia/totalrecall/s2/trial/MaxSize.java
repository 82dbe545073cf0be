package com.talvelia.totalrecall.s2.trial;

/**
 * A file size limit in kilobytes; toString is what the size button shows.
 */
public class MaxSize {

	private long size;

	public MaxSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return size + " KB";
	}
}
