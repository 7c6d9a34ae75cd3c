package com.cyratra.lightnetwork.protocols.http;

/** A failed request: the status code (-1 when no answer came) and a message. */
public class HttpError {
    public int mCode = -1;
    public String mMessage;

    public HttpError(String message) {
        mMessage = message;
    }

    public HttpError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + mCode + ", message=" + mMessage + "}";
    }
}
