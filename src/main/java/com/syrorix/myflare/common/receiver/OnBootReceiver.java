/*
 * On each broadcast it receives, shows a reboot toast and asks MyFlareServerIntentService to set
 * up geofences through its ACTION_SETUP_GEOFENCES action. When the saved beacon info says beacon
 * lock is in use, it also shows a second toast and starts AccelBeaconService. A null beacon record
 * skips only the accelerometer step, because the geofence request has already been sent by then.
 */
package com.syrorix.myflare.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.syrorix.accelbeacon.AccelBeaconService;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.domain.BeaconInfo;
import com.syrorix.myflare.common.services.MyFlareServerIntentService;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;

public class OnBootReceiver extends BroadcastReceiver {

	/**
	 * Android creates receivers through a public no-argument constructor.
	 */
	public OnBootReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = "MyFlare. Device Re-booted. Downloading Security Zones";
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		// Invoke download Geofence
		DumpLogger.log("OnBootReceiver. Send intent to MyFlareServerIntentService");
		Intent serviceIntent = new Intent(context, MyFlareServerIntentService.class);
		serviceIntent.setAction(MyFlareServerIntentService.ACTION_SETUP_GEOFENCES);
		context.startService(serviceIntent);
		// Start Accelerometer Service
		BeaconInfo beaconInfo = AlertAppCommonFunctions.readBeaconInfo(context);
		if (beaconInfo != null && beaconInfo.isUsingBeaconLock) {
			message = "MyFlare. Device Re-booted. Start accelerometer beacon service.";
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			Intent beaconServiceIntent = new Intent(context, AccelBeaconService.class);
			context.startService(beaconServiceIntent);
		}
	}
}
