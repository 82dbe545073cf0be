package com.zenrevan.call.billing;

/**
 * Answer of the license server: the state of the license and how long it lasts.
 */
public class LicenseStatus {

    public enum LicenseState {
        LICENSED, TRIAL, EXPIRED
    }

    private final LicenseState state;
    private final long expiration;

    public LicenseStatus(LicenseState state, long expiration) {
        this.state = state;
        this.expiration = expiration;
    }

    public LicenseState getState() {
        return state;
    }

    public long getExpiration() {
        return expiration;
    }
}
