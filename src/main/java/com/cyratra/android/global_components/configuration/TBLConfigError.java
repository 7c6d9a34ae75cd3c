package com.cyratra.android.global_components.configuration;

/** Why the remote configuration could not be had. */
public class TBLConfigError {
    private final String mMessage;

    public TBLConfigError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "TBLConfigError: " + mMessage;
    }
}
