package com.velnodex.util.net;

import android.util.Log;

import com.velnodex.util.Constant;
import com.velnodex.util.Constant.ResponseErrorCode;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSourceImpl;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local HTTP proxy on the loopback interface. Each accepted connection is parsed into an
 * HttpRequest, fetched through HttpConnection, written back, and reported to listeners as a
 * TransferDetails event.
 */
public class ProxyServer extends EventSourceImpl implements Runnable {
    // Set to true if proxy was shutdown to satisfy client request
    private boolean mClientInitiatedShutdown = false;
    // When true, transfer details are not reported
    private boolean mFailedOver;
    // Set to true if main proxy loop is accepting connections
    private boolean mRunning;
    // Monitored for incoming connections
    private final ServerSocket mServerSocket;
    // Connection timeout for proxied requests in ms
    private int mConnectTimeout;
    // Read timeout for proxied requests in ms
    private int mReadTimeout;
    // Request timeout for proxied requests in ms
    private int mRequestTimeout;
    // Port server socket is bound to
    private final int mPort;
    // ResponseHandler defined by the app
    private final ResponseHandler mResponseHandler;
    // Executor used to spawn threads
    private final ExecutorService mExecutor;

    /**
     * Transfer summary a ResponseHandler can return; -1 marks playlist fields that do not apply.
     */
    public static class Result {
        public int mLength;
        public int mLevel;
        public final TransferDetails.Type mType;
        public int mMediaSequence;
        public int mNumberOfSegments;
        public int mTargetDuration;
        public TransferDetails.ContentValidation mValidation;

        public Result(TransferDetails.Type t, int len) {
            mLevel = -1;
            mMediaSequence = -1;
            mNumberOfSegments = -1;
            mTargetDuration = -1;
            mValidation = TransferDetails.ContentValidation.NO_ERROR;
            mLength = len;
            mType = t;

        }
    }

    private ProxyServer(ServerSocket sock, RequestHandler requestHandler,
                        ResponseHandler responseHandler, int connectTimeout,
                        int readTimeout, int requestTimeout) {
        mServerSocket = sock;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
        mRequestTimeout = requestTimeout;
        mPort = mServerSocket.getLocalPort();
        mResponseHandler = responseHandler;
        // A cached pool gives one thread per concurrent connection, reuses idle threads, and has
        // no upper bound. The shared cookie store is cleared next, so each new proxy starts
        // without cookies.
        mExecutor = Executors.newCachedThreadPool();

        //clear all cookies in the session.

        HttpConnection.COOKIE_MANAGER.getCookieStore().removeAll();

        Log.d(Constant.getLogTag(), "Velnodex SDK Proxy listening on port: "
                + mPort);
    }

    /**
     * Factory method for the Proxy instance. Opens a server socket on a
     * random port and starts the proxy on a new thread.
     * <p>
     * Receives request handler and response handler; the response handler
     * allows the client to handle content passing through the proxy.
     *
     * @param rh the request handler
     * @param rp the response handler
     * @param connectTimeout
     * @param readTimeout
     * @param requestTimeout
     * @return a ProxyServer instance, or null if the socket could not be opened.
     */
    public static ProxyServer create(RequestHandler rh, ResponseHandler rp,
                                     int connectTimeout, int readTimeout, int requestTimeout) {
        // A null handler is only logged. Tasks then write responses themselves and take the type
        // from Content-Type.
        if (rp == null) {
            YoLog.e(Constant.getLogTag(), "responseHandler cannot be NULL");
        }

        ProxyServer server = null;

        // Port 0 lets the system pick a free port, and backlog 0 selects the default backlog.
        // Binding to loopback makes it reachable only from this device.
        try {
            // Create server socket listening to be created on random port of the loopback interface
            final ServerSocket sock = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            sock.setReuseAddress(true);
            server = new ProxyServer(sock, rh, rp, connectTimeout, readTimeout, requestTimeout);
        } catch (Exception e) {
            YoLog.e(Constant.getLogTag(), "Failed to open ServerSocket");
        }

        if (server != null) {
            // Serving runs on its own thread, so create returns at once with the port already
            // bound.
            new Thread(server).start();
        }

        return (server);
    }

    public int getPort() {
        return (mPort);
    }

    @Override
    public void run() {
        try {
            mRunning = true;

            while (mRunning) {
                // accept blocks until a client connects; closing the socket in shutdown makes it
                // throw, which leaves the loop through the catch.
                final Socket s = mServerSocket.accept();
                final Task task = new Task(s);
                YoLog.d(2, Constant.getLogTag(), "accept connection on socket");
                mExecutor.execute(task);
            }
            /**
             * Shut down the executor when the loop stops.
             */
            mExecutor.shutdown();
        } catch (Throwable t) {
            // A throw after shutdown is expected and not logged. The flag belongs to this
            // instance only.
            if (!mClientInitiatedShutdown) {
                Log.w(Constant.getLogTag(), t.getMessage());
                for (StackTraceElement s : t.getStackTrace()) {
                    Log.w(Constant.getLogTag(), s.toString());
                }
            }
        }
    }

    public void shutdown() {
        mRunning = false;
        // Set before the socket is closed so the resulting accept exception counts as expected.
        mClientInitiatedShutdown = true;
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
        }

        YoLog.d(256, Constant.getLogTag(), "proxy socket closed");
    }

    private class Task implements Runnable {
        private final Socket mSocket;

        Task(Socket sock) {
            mSocket = sock;
        }

        @Override
        public void run() {
            try {
                final DataOutputStream out = new DataOutputStream(mSocket.getOutputStream());
                final BufferedReader in = new BufferedReader(new InputStreamReader(
                        mSocket.getInputStream()));

                // Uses the proxy's timeouts; the client's parsed headers, with a default
                // User-Agent if needed, go upstream.
                final HttpRequest request = HttpRequest.create(in, mConnectTimeout, mReadTimeout, mRequestTimeout);
                // Timing starts after the request has been parsed, so elapsed covers the upstream
                // fetch and the write back to the client.
                final long start = System.currentTimeMillis();

                // If request is invalid, a null object is returned
                if (request != null) {
                    YoLog.d(2, Constant.getLogTag(), "proxy is servicing HTTP request");

                    HttpConnection.get(request, new EventListener() {
                        @Override
                        public void handle(Event e) {
                            // The payload is the HttpResponse for this request.
                            HttpResponse response = (HttpResponse) e.getPayload();
                            // Starts from the Content-Length header, or 0 if absent; it is
                            // replaced by bytes written when this code writes the body.
                            Integer len = (response.getContentLength() != null) ?
                                    response.getContentLength() : 0;
                            final int code = response.getStatus();
                            Result result;
                            TransferDetails.Type type = TransferDetails.Type.UNKNOWN;

                            if (mResponseHandler != null) {
                                type = mResponseHandler.getUrlType(request.getUrl());
                            }
                            result = new Result(type, len);

                            if (response.isSuccess()) {

                                YoLog.d(2, Constant.getLogTag(), "proxy received successful response");

                                if (mResponseHandler != null) {
                                    // Let the response handler write the response.
                                    result = mResponseHandler.handleResponse(request, response, out );
                                    // A null result means the handler gave no transfer details, so
                                    // the response is written here.
                                    if (result == null) {
                                        // The response handler returned no
                                        // details of the transfer, so write the
                                        // response directly.
                                        len = response.writeTo(out);
                                        result = new Result(type, len);
                                    }
                                } else {
                                    // write the response to the client
                                    type = TransferDetails.contentTypeToType(response.getContentType());
                                    len = response.writeTo(out);
                                    result = new Result(type, len);
                                }
                            } else {
                                // A non-2xx status without a transport error is still passed on to
                                // the client; on a transport error nothing is written back.
                                if ((response.getErrorCode() == ResponseErrorCode.NONE)) {
                                    response.writeTo(out);
                                }

                                YoLog.e(Constant.getLogTag(),
                                        "proxy HTTP response was NOT successful, status: " + response.getStatus()
                                                + ", error code: " + response.getErrorCode());
                            }

                            // Closing the reader closes the socket's input stream, which also
                            // closes the socket.
                            response.close();
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }

                            // No event is sent while failed over.
                            if (!mFailedOver) {
                                long now = System.currentTimeMillis();

                                // Size is bytes written when written here, the handler's figure
                                // otherwise, and the header length for a non-2xx response.
                                ProxyServer.this.notify(new TransferDetails(request .getUrl(), result.mType, code,
                                        response.getErrorCode(), result .mLength, now - start,
                                        result.mLevel, result.mMediaSequence,
                                        result.mNumberOfSegments,
                                        result.mTargetDuration,
                                        result.mValidation));
                            }
                        }
                    });
                } else {
                    // Decode the URL so parse problems can be solved.
                    YoLog.e(Constant.getLogTag(), "proxy did not make HTTP request : " + ResponseErrorCode.ERR_MALFORMED_URL);
                    // Reported with status -1 and ERR_MALFORMED_URL; elapsed covers only the
                    // failed parse.
                    long now = System.currentTimeMillis();

                    ProxyServer.this.notify(new TransferDetails(HttpRequest.decodeRequest(in, null), TransferDetails.Type.UNKNOWN,
                            -1, ResponseErrorCode.ERR_MALFORMED_URL, 0, now - start, 0, -1, -1, -1,
                            TransferDetails.ContentValidation.NO_ERROR));
                    try {
                        mSocket.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Exception e) {
                // Some exceptions have a null message, so toString is used then.
                final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                YoLog.e(Constant.getLogTag(), message);
                try {
                    mSocket.close();
                } catch (IOException ignored) {
                }

                for (StackTraceElement s : e.getStackTrace()) {
                    YoLog.e(Constant.getLogTag(), s.toString());
                }

                // Any failure in the task still produces one event, with an empty URL and zero
                // elapsed time.
                ProxyServer.this.notify(new TransferDetails("",
                        TransferDetails.Type.UNKNOWN, -1,
                        ResponseErrorCode.NONE, 0, 0, 0, -1, -1, -1,
                        TransferDetails.ContentValidation.NO_ERROR));
            }
        }
    }
}
