/*
 * Adapts Java-WebSocket to a small listener interface. connect builds a fresh Connection from the
 * URI and the extra headers, adds a TLS socket factory for wss, and starts it. Connection's
 * callbacks pass on open, text, binary, close and error events. sTrustManagers is static and
 * shared by every instance, so it has to be set before connect to take effect. send and
 * isConnected act only on the most recent connection.
 */
package com.syrorix.myflare.websocket;

import android.util.Log;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A WebSocket client that reports to a Listener. The protocol itself is left to Java-WebSocket;
 * wss connections check the server with the trust managers given to setTrustManagers (the
 * platform's own when none were given). The listener is called on the socket's reading thread.
 */
public class WebSocketClient
{
	private static final String TAG = "WebSocketClient";

	public interface Listener
	{
		public void onConnect();

		public void onMessage(String message);

		public void onMessage(byte[] data);

		public void onDisconnect(int code, String reason);

		public void onError(Exception error);
	}

	/**
	 * Read at every wss connect. null makes SSLContext.init use the platform's default trust
	 * managers.
	 */
	private static TrustManager[] sTrustManagers;

	private URI mURI;
	private Listener mListener;
	private List<BasicNameValuePair> mExtraHeaders;
	/**
	 * Replaced only after setup succeeds, so a failed wss setup keeps the previous connection.
	 */
	private Connection mConnection = null;

	public static void setTrustManagers(TrustManager[] tm)
	{
		sTrustManagers = tm;
	}

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders)
	{
		mURI = uri;
		mListener = listener;
		mExtraHeaders = extraHeaders;
	}

	/**
	 * Opens the connection on a thread of its own and returns at once; the listener's onConnect,
	 * or onError, follows. A Java-WebSocket client connects only once, so each call makes a new
	 * one.
	 */
	public void connect()
	{
		Map<String, String> headers = new HashMap<String, String>();
		if (mExtraHeaders != null)
		{
			for (BasicNameValuePair header : mExtraHeaders)
			{
				// When a header name appears twice, its last value wins.
				headers.put(header.getName(), header.getValue());
			}
		}

		Connection connection = new Connection(mURI, headers);
		if ("wss".equalsIgnoreCase(mURI.getScheme()))
		{
			try
			{
				SSLContext context = SSLContext.getInstance("TLS");
				// No key managers and the default source of randomness; only the trust managers
				// are set.
				context.init(null, sTrustManagers, null);
				connection.setSocketFactory(context.getSocketFactory());
			}
			catch (Exception e)
			{
				Log.e(TAG, "SSL setup failed", e);
				// Reported at once on the caller's thread, unlike every other event, which arrives
				// on the socket thread.
				mListener.onError(e);
				return;
			}
		}
		mConnection = connection;
		// Java-WebSocket's connect starts its own thread and returns without waiting for the
		// handshake.
		mConnection.connect();
	}

	/**
	 * Closes the connection; the listener's onDisconnect follows.
	 */
	public void disconnect()
	{
		if (mConnection != null)
		{
			// Does not wait for the close; onDisconnect comes later on the socket thread.
			// Reconnecting needs another connect.
			mConnection.close();
		}
	}

	/**
	 * Throws WebsocketNotConnectedException when the connection is not open.
	 */
	public void send(String message)
	{
		if (mConnection == null)
		{
			throw new WebsocketNotConnectedException();
		}
		// When the connection exists but is not open, Java-WebSocket throws
		// WebsocketNotConnectedException itself.
		mConnection.send(message);
	}

	public boolean isConnected()
	{
		return mConnection != null && mConnection.isOpen();
	}

	/**
	 * Forwards Java-WebSocket's events to the listener. A connection ends with one call: onError
	 * when it failed, else onDisconnect (Java-WebSocket follows a fatal error with a close).
	 */
	private class Connection extends org.java_websocket.client.WebSocketClient
	{
		/**
		 * Kept per connection, so an error on one connection never hides the close of the next
		 * one.
		 */
		private boolean errorReported = false;

		Connection(URI uri, Map<String, String> headers)
		{
			super(uri, headers);
		}

		@Override
		public void onOpen(ServerHandshake handshake)
		{
			Log.d(TAG, "Connected to " + mURI);
			mListener.onConnect();
		}

		@Override
		public void onMessage(String message)
		{
			mListener.onMessage(message);
		}

		@Override
		public void onMessage(ByteBuffer bytes)
		{
			// Copies only the bytes from position to limit. Example: position 2 and limit 10 give
			// 8 bytes.
			byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			mListener.onMessage(data);
		}

		@Override
		public void onClose(int code, String reason, boolean remote)
		{
			Log.d(TAG, "Closed. Code: " + code + " Reason: " + reason);
			// remote is ignored, so a close by either side is reported the same way.
			if (!errorReported)
			{
				mListener.onDisconnect(code, reason);
			}
		}

		@Override
		public void onError(Exception ex)
		{
			Log.e(TAG, "Error", ex);
			// Set before the listener runs, so the close that follows an error is not passed on as
			// a disconnect.
			errorReported = true;
			mListener.onError(ex);
		}
	}
}
