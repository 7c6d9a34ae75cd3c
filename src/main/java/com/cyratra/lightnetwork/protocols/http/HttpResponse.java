package com.cyratra.lightnetwork.protocols.http;

/** A successful (2xx) answer: status code and body, as text and as bytes. */
public class HttpResponse {
    public int mCode;
    public String mMessage;
    public byte[] mMessageAsBytes;

    public HttpResponse(int code, byte[] body) {
        mCode = code;
        mMessageAsBytes = body;
        mMessage = body == null ? null : new String(body, java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + mCode + ", message=" + mMessage + "}";
    }
}
