/*
 * Saves the application context in a static field when the process starts, so static code can
 * reach it later. getAppContext returns null until onCreate has run.
 */
package com.syrorix.myflare.app;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own (receivers, static utils).
 */
public class MyFlareApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
