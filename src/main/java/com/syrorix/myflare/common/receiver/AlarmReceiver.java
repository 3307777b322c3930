/*
 * Handles an alarm broadcast by prompting the user to turn on network location when it is off, and
 * then refreshing geofences in every case. The location check runs inside a try, so any failure
 * there is only logged and never prevents the geofence download.
 */
package com.syrorix.myflare.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.syrorix.myflare.app.MyFlareApplication;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.ui.screens.EnableGPSActivity;
import com.syrorix.myflare.common.utils.PortnexusUtils;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		log("AlarmReceiver fired.");
		try {
			// Uses the application context, not the receiver's, for both the service lookup and
			// the activity start.
			LocationManager lm = (LocationManager) MyFlareApplication.getAppContext()
					.getSystemService(Context.LOCATION_SERVICE);
			// Is network location enabled
			boolean isLocationServicesEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// No Location Services
			if (!isLocationServicesEnabled) {
				log("Request user to turn on Location Services");
				Intent i = new Intent(MyFlareApplication.getAppContext(), EnableGPSActivity.class);
				// Starting an activity from a non-activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyFlareApplication.getAppContext().startActivity(i);
			}
		} catch (Exception e) {
			log("Received Alarm but there is an exception: " + e.getMessage());
		}
		// Download and set up the geofences
		PortnexusUtils.downloadAndSetupGeofences();
	}

	private void log(String message) {
		DumpLogger.log("AlarmReceiver: " + message);
	}
}
