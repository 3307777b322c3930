/*
 * Owns at most one full-screen overlay WebView. displayWebView creates and configures it, adds it
 * to the window and loads the room URL; removeWebView takes it down and destroys it. Both do their
 * work on the main thread whatever thread calls them, so webView is only touched there, and the
 * null checks make repeated calls do nothing.
 */
package com.syrorix.myflare.common.webrtc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrorix.myflare.common.base.DumpLogger;

/**
 * Shows the WebRTC room page of a video call in a WebView laid over the whole screen, from a
 * service. The overlay needs the SYSTEM_ALERT_WINDOW permission.
 */
public class WebRTCHandler
{
	private Context context;
	private String url;
	private WindowManager windowManager;
	private WebView webView = null;

	/**
	 * Static and bound to the main looper, so every instance posts its work to the same thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public WebRTCHandler(Context context, String url)
	{
		this.context = context;
		this.url = url;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Views may only be made and added on the main thread; FlareService calls from its socket
	 * thread too, so the work is posted there when needed.
	 */
	private void runOnMainThread(Runnable runnable)
	{
		// On the main thread the work runs at once. From any other thread it is queued, and the
		// call returns before the view exists.
		if (Looper.myLooper() == Looper.getMainLooper())
			runnable.run();
		else
			mainHandler.post(runnable);
	}

	public void displayWebView()
	{
		runOnMainThread(new Runnable()
		{
			public void run()
			{
				// A second display call while the overlay is up does nothing.
				if (webView != null)
					return;
				log("displayWebView " + url);
				webView = new WebView(context);
				WebSettings settings = webView.getSettings();
				// JavaScript and DOM storage are off by default in a WebView and are switched on
				// for the room page.
				settings.setJavaScriptEnabled(true);
				settings.setDomStorageEnabled(true);
				// The room starts its audio and video without a tap.
				settings.setMediaPlaybackRequiresUserGesture(false);
				// A plain WebViewClient keeps page navigation inside this WebView instead of
				// handing it to a browser.
				webView.setWebViewClient(new WebViewClient());
				webView.setWebChromeClient(new WebChromeClient()
				{
					@Override
					public void onPermissionRequest(PermissionRequest request)
					{
						// The page asks for the camera and microphone of the call.
						request.grant(request.getResources());
					}
				});

				// Fills the screen, keeps it on while shown, and uses a translucent pixel format.
				// No FLAG_NOT_FOCUSABLE is set, so the overlay can take input focus.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						PixelFormat.TRANSLUCENT);
				try
				{
					windowManager.addView(webView, params);
				}
				catch (RuntimeException e)
				{
					// Refused while the user has not allowed the app to draw over other apps.
					log("addView failed: " + e.getMessage());
					webView.destroy();
					// Cleared so that a later displayWebView can try again.
					webView = null;
					return;
				}
				// Loaded only once the view is attached to the window.
				webView.loadUrl(url);
			}
		});
	}

	public void removeWebView()
	{
		runOnMainThread(new Runnable()
		{
			public void run()
			{
				if (webView == null)
					return;
				log("removeWebView");
				// Taken off the window before it is destroyed, then cleared so displayWebView can
				// show a new one.
				windowManager.removeView(webView);
				webView.destroy();
				webView = null;
			}
		});
	}

	private void log(String message)
	{
		DumpLogger.log("WebRTCHandler: " + message);
	}
}
