// Stand-in for the velnodex SDK proxy response handler (not served by Maven Central).
package com.velnodex.util.net;

import java.io.OutputStream;

public interface ResponseHandler {
    TransferDetails.Type getUrlType(String url);

    ProxyServer.Result handleResponse(HttpRequest request, HttpResponse response, OutputStream out);
}
