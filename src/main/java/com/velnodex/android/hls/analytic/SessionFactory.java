/*
 * Builds a local proxy server for LIVE or LIVEPAUSE playback and returns a factory whose player
 * URL routes the primary manifest through that proxy. When the proxy raises an event, the
 * registered listener shuts the proxy down unless keep-alive is set, then passes the handler's
 * playlist details and the event's transfer details to the matching session type's
 * createFromProxy. Callers get null when the listener is null, the mode is unsupported or the
 * proxy cannot be created.
 */
package com.velnodex.android.hls.analytic;

import com.velnodex.util.Constant;
import com.velnodex.android.hls.analytic.impl.ProxyResponseHandler;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.net.ProxyServer;
import com.velnodex.util.net.TransferDetails;

public class SessionFactory
{
	private final ProxyServer	mProxyServer;

	private final String		mPlayerUrl;

	private SessionFactory(ProxyServer server, Session.SessionProperties si)
	{
		mProxyServer = server;
		mPlayerUrl = si.getPrimaryUrl();

		YoLog.d(256, Constant.getLogTag(), "" + "SessionFactory constructed (proxy is listening on port " + mProxyServer.getPort() + ")");

	}

	/**
	 * NONLINEAR and NONLINEARSTARTOVER both reach the error branch and return null.
	 */
	public static SessionFactory create(EventListener listener, Session.SessionProperties si, Session.PlaybackMode mode)
	{
		if (mode == Session.PlaybackMode.LIVE)
		{
			return createForLiveWithThread(listener, si);
		}
		else if (mode == Session.PlaybackMode.LIVEPAUSE)
		{
			return createForLivePauseWithThread(listener, si);
		}
		else
		{
   		    YoLog.e(Constant.getLogTag(), "Invalid mode for proxy initialisation" + mode);
			return null;
		}
	}

	public static SessionFactory createForLivePauseWithThread(final EventListener listener, final Session.SessionProperties si)
	{
		if (listener == null)
		{
			return null;
		}

		final ProxyResponseHandler handler = new ProxyResponseHandler();
		// secondaryUrl returns the same properties object, so fsi and si are one instance and the
		// caller's secondary URL is cleared as well.
		final Session.SessionProperties fsi = si.secondaryUrl(null);

		// Timeouts come from the properties, by default 5000 ms connect, 5000 ms read and 15000 ms
		// request.
		final ProxyServer proxyServer = ProxyServer.create(null, handler, si.getConnectTimeout(), si.getReadTimeout(), si.getRequestTimeout());

		if (proxyServer != null) {
			proxyServer.addListener(new EventListener() {

				@Override
				public void handle(Event event) {
					if (!fsi.getKeepProxyAlive()) {
						proxyServer.shutdown();
					}
					SessionLivePause.createFromProxy(listener, fsi, handler.getPlaylistDetails(), (TransferDetails) event.getPayload());
				}
			});

			return new SessionFactory(proxyServer, si);
		} else {
			return null;
		}

	}

	public static SessionFactory createForLiveWithThread(final EventListener listener, final Session.SessionProperties si)
	{
		if (listener == null)
		{
			return null;
		}

		final ProxyResponseHandler handler = new ProxyResponseHandler();

		final Session.SessionProperties fsi = si.secondaryUrl(null);

		final ProxyServer proxyServer = ProxyServer.create(null, handler, si.getConnectTimeout(), si.getReadTimeout(), si.getRequestTimeout());

		if (proxyServer != null) {
			proxyServer.addListener(new EventListener() {

				@Override
				public void handle(Event event) {
					if (!fsi.getKeepProxyAlive()) {
						proxyServer.shutdown();
					}
					SessionLive.createFromProxy(listener, fsi, handler.getPlaylistDetails(), (TransferDetails) event.getPayload());
				}
			});

			return new SessionFactory(proxyServer, si);
		} else {
			return null;
		}

	}

	public String getPlayerUrl()
	{
		if (mProxyServer != null)
		{
			return "http://localhost:" + mProxyServer.getPort() + "/" + mPlayerUrl;
		}
		return "";
	}

}
