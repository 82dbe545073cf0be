/*
 * Wraps a response code and message in a LicenseStatus2 and uses that status's message as the
 * exception message.
 */
package com.zenrevan.call.billing;

/**
 * Billing failure carrying the message of its result. 
 * 
 */

public class BillingException extends Exception {
	public BillingException(int response, String message) {
		this(new LicenseStatus2(response, message));
	}
	
	public BillingException(int response, String message, Exception cause) {
		this(new LicenseStatus2(response, message), cause);
	}
	
	public BillingException(LicenseStatus2 result) {
		this(result, null);
	}
	
    public BillingException(LicenseStatus2 result, Exception cause) {
        // Only the message is kept; the status object and its code are not stored.
        super(result.getMessage(), cause);
    }
}
