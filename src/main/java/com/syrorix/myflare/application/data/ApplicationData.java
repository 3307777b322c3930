/*
 * Works out which edition of the app is running from the app_name string resource and uses that
 * edition to pick entries from per-edition string arrays. getAppName supplies the edition key
 * ("alert", "charity", "world" or empty), and every other lookup calls it again on each use. It
 * also installs a process-wide uncaught exception handler, kept in a static field.
 */
package com.syrorix.myflare.application.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.syrorix.myflare.common.utils.UncaughtExceptionHandler;
import com.syrorix.myflarealert.R;

public class ApplicationData {

	// Indexes into the per-edition string arrays
	private static final int MY_FLARE_WORLD = 0;
	private static final int MY_FLARE_CHARITY = 1;
	private static final int MY_FLARE_ALERT = 2;

	public static String AppName;

	public static UncaughtExceptionHandler unCaughtExceptionHandler;

	/**
	 * The edition key comes from substring matches that run in order, so a later match wins: a
	 * name containing both "MyFlare Alert" and "MyFlare World" yields "world". If the resource is
	 * missing or equals "invalid", a relaunch dialog is shown and nothing matches, so the result
	 * is "".
	 */
	public static String getAppName(Context ctx) {
		Resources res = ctx.getResources();
		String appName = "";
		try {
			appName = res.getString(R.string.app_name);
			if (appName.equalsIgnoreCase("invalid"))
				throw new Resources.NotFoundException();
		} catch (Resources.NotFoundException nfe) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
			alertDialog.setMessage("Please relaunch the Application.");
			alertDialog.setNegativeButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							return;
						}
					});
			alertDialog.show();
		}

		String versionName = "";

		if (appName.contains("MyFlare Alert")) {
			versionName = "alert";
		}
		if (appName.contains("MyFlare Charity")) {
			versionName = "charity";
		}
		if (appName.contains("MyFlare World")) {
			versionName = "world";
		}

		return versionName;
	}

	public static void setAppName(String name) {
		AppName = name;
	}

	/**
	 * Replaces the default handler for every thread in the process.
	 */
	public static void setUncaughtExceptionHandler(Activity activity) {

		unCaughtExceptionHandler = new UncaughtExceptionHandler(activity,
				"My Flare Alert");

		Thread.setDefaultUncaughtExceptionHandler(unCaughtExceptionHandler);
	}

	/**
	 * Arrays with more than one entry are indexed by edition (world or lite 0, charity 1, alert
	 * 2), so the alert edition needs three entries. A one-entry array serves every edition, and an
	 * empty array or an unmatched edition gives "".
	 */
	public static String getXmlArrayValueByTag(Context ctx, int xmlTag) {

		String[] resArray = ctx.getResources().getStringArray(xmlTag);
		if (resArray != null) {
			if (resArray.length > 1) {
				if (getAppName(ctx).equalsIgnoreCase("world")
						|| getAppName(ctx).equalsIgnoreCase("lite"))
					return resArray[MY_FLARE_WORLD];
				else if (getAppName(ctx).equalsIgnoreCase("charity"))
					return resArray[MY_FLARE_CHARITY];
				else if (getAppName(ctx).equalsIgnoreCase("alert"))
					return resArray[MY_FLARE_ALERT];
			} else if (resArray.length == 1)
				return resArray[0];
		}
		return "";
	}

	public static boolean isLiteVersion(Context ctx) {
		if (getAppName(ctx).equalsIgnoreCase("lite"))
			return true;
		return false;
	}

	public static boolean isAlertVersion(Context ctx) {
		if (getAppName(ctx).equalsIgnoreCase("alert"))
			return true;
		return false;
	}

	public static String getXmlStringValueByTag(Context ctx, int xmlTag) {
		String res = ctx.getResources().getString(xmlTag);
		if (res != null)
			return res;
		return "";
	}

}
