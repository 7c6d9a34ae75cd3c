/*
 * Takes a proxied master manifest response, parses it as HLS or DASH, and writes the parser's kept
 * playlist text back to the client in place of the original body. handleResponse picks the parser
 * by checking whether the body begins with #EXTM3U, ignoring case; any other body goes to the DASH
 * parser. The result of each parse replaces the stored payload, null included, so
 * getPlaylistDetails reflects the most recent manifest handled.
 */
package com.velnodex.android.hls.analytic.impl;

import com.velnodex.util.Constant;
import com.velnodex.android.xml.DashManifestParser;
import com.velnodex.android.xml.HlsManifestParser;
import com.velnodex.android.xml.PlaylistPayload;
import com.velnodex.util.YoLog;
import com.velnodex.util.net.HttpRequest;
import com.velnodex.util.net.HttpResponse;
import com.velnodex.util.net.ProxyServer;
import com.velnodex.util.net.ResponseHandler;
import com.velnodex.util.net.TransferDetails;

import java.io.OutputStream;

public class ProxyResponseHandler implements ResponseHandler {

    private PlaylistPayload mPayload;

    public PlaylistPayload getPlaylistDetails() {
        return mPayload;
    }

    @Override
    public TransferDetails.Type getUrlType(String url) {
        // The URL is not inspected, so every request is classed as a master playlist.
        return TransferDetails.Type.MASTER_PLAYLIST;
    }

    @Override
    public ProxyServer.Result handleResponse(HttpRequest httpRequest, HttpResponse httpResponse, OutputStream outputStream) {

        String baseUrl = httpRequest.getUrl().substring(0, httpRequest.getUrl().lastIndexOf("/"));
        byte[] content = httpResponse.getContent();
        if (content == null) {
            // With no body, nothing is written, a length of 0 is reported and the stored payload
            // keeps its earlier value.
            return new ProxyServer.Result(TransferDetails.Type.MASTER_PLAYLIST, 0);
        }

        // The bytes are decoded with the platform default charset.
        String manifest = new String(content);
        // The length check keeps substring from throwing on bodies shorter than seven characters;
        // for example "<MPD/>" has six and goes to the DASH branch.
        if (manifest.length() >= 7 && "#EXTM3U".equalsIgnoreCase(manifest.substring(0, 7))) {
            YoLog.d(2, Constant.getLogTag(), "Processing HLS master playlist: " + httpRequest.getUrl());
            mPayload = HlsManifestParser.parse(httpRequest.getUrl(), manifest);
        } else {
            YoLog.d(2, Constant.getLogTag(), "Processing DASH manifest: " + httpRequest.getUrl());
            mPayload = DashManifestParser.parse(manifest.getBytes());
        }
        if (mPayload != null) {
            // The client receives the parser's raw text rather than the upstream bytes.
            httpResponse.setContent(mPayload.getRaw().getBytes());
            int contentLength = httpResponse.writeTo(outputStream);
            return new ProxyServer.Result(TransferDetails.Type.MASTER_PLAYLIST, contentLength);
        } else {
            YoLog.e(Constant.getLogTag(), "Unable to process master manifest");
            // A null result signals failure to the proxy; the stored payload is now null.
            return null;
        }
    }

}
