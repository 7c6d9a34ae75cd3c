/*
 * Performs blocking HTTP GET requests through HttpURLConnection, sending cookies from the shared
 * static CookieManager and storing each response's cookies back into it. get builds an instance
 * and calls executeGet, which runs the request on the calling thread. Meanwhile a single-thread
 * executor runs InterruptThread, which disconnects the connection once the overall request timeout
 * passes unless it is shut down first. 3xx responses are followed manually by recursion up to ten
 * hops, with relative Location values resolved against the current URL and the chain stopped when
 * a URL repeats. Otherwise the final HttpResponse, or an error response, goes to the listeners, or
 * is closed when there are none.
 */
package com.velnodex.util.net;

import android.text.TextUtils;

import com.velnodex.util.Constant;
import com.velnodex.util.YoLog;
import com.velnodex.util.event.EventListener;
import com.velnodex.util.event.EventSourceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpConnection
{
	//Class Variables
	public static CookieManager COOKIE_MANAGER = new CookieManager();

	/**
	 * Only the constructor adds a listener, so a null listener leaves this empty and the final
	 * response is closed instead of delivered.
	 */
	private final EventSourceImpl mHttpResultSource = new EventSourceImpl();
	private final HttpRequest mRequest;
	/**
	 * URLs already requested in the current redirect chain, checked by hasAlreadyRequested to
	 * detect loops and cleared when the chain ends.
	 */
	private ArrayList<String> mRedirects = new ArrayList<String>();

	private HttpConnection(final HttpRequest request, final EventListener listener)
	{
		mRequest = request;
		if (listener != null) {
			mHttpResultSource.addListener(listener);
		}
	}

	/**
	 * Blocks the calling thread until the response, including any redirects, is produced; a null
	 * request is logged and dropped without notifying the listener.
	 */
	public static void get(final HttpRequest request, final EventListener listener)
	{
		if (request == null)
		{
			YoLog.e(Constant.getLogTag(), "HTTP Request is null");

			return;
		}
		HttpConnection connection = new HttpConnection(request, listener);

		connection.executeGet(0);
	}

	/**
	 * With no listener, the response is closed as soon as it is produced.
	 */
	public static void getForget(final HttpRequest request)
	{
		get(request, null);
	}

	/**
	 * redirectCount is the number of hops already followed; each redirect recurses with
	 * redirectCount + 1, so at most ten redirects are followed and a 3xx at count 10 is delivered
	 * as is.
	 */
	private void executeGet(int redirectCount)
	{
		// A fresh executor per call hosts the watchdog; shutdownNow in the finally block
		// interrupts its sleep so it exits without disconnecting.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		HttpResponse result = null;
		int responseCode = 0;
		String responseMessage = "";
		// Progress of the request: 0 before connecting, 1 connected, 2 response stream obtained, 3 headers read
		int flag = 0;
		URL url=null;
		HttpURLConnection connection = null;
		try
		{
			url = new URL(mRequest.getUrl());

			connection = (HttpURLConnection)url.openConnection();

			// The watchdog bounds the total request time, separately from the per-phase read and
			// connect timeouts set below.
			InterruptThread interruptTask = new InterruptThread(connection, mRequest.getRequestTimeout());
			connection.setReadTimeout(mRequest.getReadTimeout());
			connection.setConnectTimeout(mRequest.getConnectTimeout());
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// The finally block follows 3xx responses itself, storing each hop's cookies before
			// moving on.
			connection.setInstanceFollowRedirects(false);
			connection.setAllowUserInteraction(true);

			for(Iterator it = mRequest.getHeaderMap().entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<String, String> pair =(Map.Entry<String, String>) it.next();

				// Caller-supplied Cookie headers are skipped; the Cookie header comes only from
				// the shared store.
				if (!pair.getKey().equalsIgnoreCase("Cookie")) {
					connection.setRequestProperty(pair.getKey(), (String)pair.getValue());
				}
			}

			CookieStore store = COOKIE_MANAGER.getCookieStore();
			List<HttpCookie> cookies = store.get(url.toURI());
			if (cookies != null && !cookies.isEmpty())
			{
				connection.setRequestProperty("Cookie", TextUtils.join(";",  cookies));
			}

			executor.execute(interruptTask);
			YoLog.d(2048, Constant.getLogTag(),"Executing HTTP request:" + mRequest.getUrl());
			connection.connect();
			// flag lets the timeout handler tell a timeout while connecting from one after the
			// connection was made.
			flag = 1;

			responseCode = connection.getResponseCode();
			InputStream responseStream;

			// For status 400 and above getInputStream throws, so the body is read from the error
			// stream, which may be null.
			if (responseCode < 400)
			{
				responseStream = connection.getInputStream();
			}
			else
			{
				responseStream = connection.getErrorStream();
			}
			flag = 2;
			responseMessage = connection.getResponseMessage();

			Map<String, List<String>> headers = connection.getHeaderFields();
			flag = 3;

			YoLog.d(2048, Constant.getLogTag(), new StringBuilder().append("The response is: ").append(responseCode).toString());

			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				YoLog.d(2048, Constant.getLogTag(), "it's a 302");
			}

			result = new HttpResponse(headers, responseStream, responseCode, responseMessage);

			result.updateCookieStore(COOKIE_MANAGER.getCookieStore(), url.getHost());
		}
		catch(MalformedURLException ex)
		{
			YoLog.e(Constant.getLogTag(), new StringBuilder().append("******* Malformed URL exception:").append(ex.getMessage()).toString());

			result = new HttpResponse(Constant.ResponseErrorCode.ERR_MALFORMED_URL, responseCode, responseMessage);
		}
		catch(URISyntaxException ex)
		{
			YoLog.e(Constant.getLogTag(), new StringBuilder().append("******* Malformed URL exception:").append(ex.getMessage()).toString());

			result = new HttpResponse(Constant.ResponseErrorCode.ERR_MALFORMED_URL, responseCode, responseMessage);
		}
		catch(final SocketTimeoutException ex)
		{
			YoLog.e(Constant.getLogTag(), new StringBuilder().append("******* Socket Timeout exception:").append(ex.getMessage()).append(", FLAG:").append(flag).toString());

			// A timeout before the connection was established counts as a connection failure
			Constant.ResponseErrorCode errorCode = (flag != 0)
					? Constant.ResponseErrorCode.ERR_READ_TIMEOUT
					: Constant.ResponseErrorCode.ERR_CONNECTION_FAILED;

			result = new HttpResponse(errorCode, responseCode, responseMessage);
		}
		catch(final UnknownHostException ex)
		{
			YoLog.e(Constant.getLogTag(), new StringBuilder().append("******* Unknown host exception:").append(ex.getMessage()).append(", FLAG:").append(flag).toString());

			Constant.ResponseErrorCode errorCode = Constant.ResponseErrorCode.ERR_UNRESOLVABLE_HOST;

			result = new HttpResponse(errorCode, responseCode, responseMessage);
		}
		catch(final IOException ex)
		{
			YoLog.e(Constant.getLogTag(), new StringBuilder().append("******* Server connection exception:").append(ex.getMessage()).append(", FLAG:").append(flag).toString());

			result = new HttpResponse(Constant.ResponseErrorCode.ERR_CONNECTION_FAILED, responseCode, "");
		}
		finally
		{
			executor.shutdownNow();

			if ((300 <= responseCode) && (responseCode <= 399) && (redirectCount < 10) && result != null)
			{
				// The URL is recorded before it is replaced, so a Location pointing back to any
				// earlier hop ends the chain.
				mRedirects.add(mRequest.getUrl());

				List<String> location = result.getHeader("Location");

				// With zero or several Location headers the URL stays unchanged, so the repeat
				// check below stops the chain.
				if (location.size() == 1) {
					YoLog.w(Constant.getLogTag(), "Location header:" + location.get(0));

					try {
						URI locationUri = new URI(location.get(0));

						if (locationUri.isAbsolute())
							mRequest.seturl(location.get(0));
						else {
							if (url != null) {
								StringBuilder sb = new StringBuilder(url.getProtocol());
								if (location.get(0).startsWith("/")) {
									sb.append(":");

									if (!location.get(0).startsWith("//")) {
										sb.append("//");
										sb.append(url.getAuthority());
									}

								} else {
									sb.append("://");
									sb.append(url.getAuthority());
									String path = url.getPath();
									int slash = path.lastIndexOf('/');
									sb.append(slash >= 0 ? path.substring(0, slash + 1) : "/");
								}

								sb.append(location.get(0));
								mRequest.seturl(sb.toString());
							} else {
								mRequest.seturl(location.get(0));

								YoLog.w(Constant.getLogTag(), "Redirect request likely to fail:" + mRequest.getUrl());
							}
						}
					}
					catch (Exception ex) {
						// A Location that cannot be parsed as a URI is used verbatim.
						mRequest.seturl(location.get(0));
					}
				}


				// Each hop's stream and connection are released before the recursive call opens a
				// new one.
				result.close();

				if (connection != null) {
					connection.disconnect();
				}


				if (hasAlreadyRequested(mRequest.getUrl()))
				{
					YoLog.w(Constant.getLogTag(), "Stopping redirect to avoid infinite loop");

					// The chain ends here without notifying listeners; the last response was
					// already closed above.
					mRedirects.clear();
				}
				else
					executeGet(redirectCount + 1);
			}
			else
			{
				if (mHttpResultSource.hasListeners())
				{
					if ((redirectCount > 0) && (result != null))
					{
						YoLog.d(2048, Constant.getLogTag(), "Redirect: " + mRequest.getUrl());
						// Tells the receiver which URL the redirects finally reached.
						result.setRedirectUrl(mRequest.getUrl());
					}
					mHttpResultSource.notify(result);
				}
				else
					if (result != null)
						result.close();

				mRedirects.clear();

				if (connection != null)
					connection.disconnect();
			}
		}
	}

	private class InterruptThread implements Runnable
	{
		/**
		 * Total time allowed in milliseconds before the connection is disconnected.
		 */
		private final Integer mTimeout;
		final HttpURLConnection mConnection;

		InterruptThread(final HttpURLConnection connection, final Integer timeout)
		{
			mConnection = connection;
			mTimeout = timeout;
		}

		public void run()
		{
			try
			{
				Thread.sleep(mTimeout);
			}
			catch (InterruptedException e)
			{
				// The interrupt comes from shutdownNow once executeGet finishes, so a completed
				// connection is left alone.
				return;
			}
			// Disconnecting aborts the blocked connect or read on the request thread, which the
			// catch blocks turn into an error response.
			mConnection.disconnect();

			YoLog.e(Constant.getLogTag(), "Timer thread closed HTTP connection, exiting");
		}
	}

	/**
	 * Any failure, including a null or malformed string, yields null instead of an exception.
	 */
	public static URL getUrl(final String urlString)
	{
		try
		{
			return new URL(urlString);
		}
		catch (Throwable ignored) {}
		return null;
	}

	/**
	 * Linear scan with exact string equality, so URLs differing only in case or encoding count as
	 * distinct.
	 */
	private boolean hasAlreadyRequested(final String url)
	{
		for (String request : mRedirects)
		{
			if (request.equals(url))
			{
				return true;
			}
		}
		return false;
	}
}
