package com.talvelia.totalrecall.s2.trial;

import java.util.Locale;

/**
 * A duration limit in seconds; toString is what the limit buttons show (minutes:seconds).
 */
public class MaxDuration {

	private long duration;

	public MaxDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%d:%02d", duration / 60, duration % 60);
	}
}
