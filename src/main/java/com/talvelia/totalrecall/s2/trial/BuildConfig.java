package com.talvelia.totalrecall.s2.trial;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
