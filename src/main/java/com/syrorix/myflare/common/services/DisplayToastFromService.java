/*
 * Holds a context and a text and shows them as a long toast when run. It must run on a thread with
 * a Looper, such as the main thread.
 */
package com.syrorix.myflare.common.services;

import android.content.Context;
import android.widget.Toast;

/**
 * Posted to a Handler on the main thread, so a service can show a toast from its worker thread.
 */
public class DisplayToastFromService implements Runnable {

	private final Context context;
	private final String text;

	public DisplayToastFromService(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
