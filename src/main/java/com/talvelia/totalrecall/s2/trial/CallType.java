/*
 * Call categories whose ordinals the service reports as plain ints.
 */
package com.talvelia.totalrecall.s2.trial;

public enum CallType {
	NONE, IN, OUT, BOTH, USER;
	
	/**
	 * Returns null instead of throwing for any ordinal outside 0 to 4.
	 */
	public static CallType fromOrdinal(int callType) {
		CallType t = null;
		try {
			t = CallType.values()[callType]; 
		} catch(Exception ex) {
		}
		return t;
	}
}
