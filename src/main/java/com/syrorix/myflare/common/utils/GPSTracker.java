/*
 * Registers itself with both location providers when constructed and keeps the newest fix it is
 * sent in a volatile field. getGpsLocation compares that fix with each provider's last known
 * location and returns the newest. Updates keep coming until the owner calls stopUsingGPS.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.syrorix.myflare.common.base.DumpLogger;

/**
 * Listens to the GPS and network providers from construction until stopUsingGPS. The updates
 * arrive on the main looper, so getGpsLocation can be called from any thread.
 */
public class GPSTracker implements LocationListener {

	/**
	 * 10,000 ms between updates. With a minimum distance of 0, a fix can arrive every interval
	 * even when the device has not moved.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 10;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager locationManager;
	/**
	 * volatile because the main thread writes it and getGpsLocation may read it from another
	 * thread.
	 */
	private volatile Location location = null;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			// Each provider is tried on its own, so if one is missing or not permitted the other
			// stays registered.
			try {
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
			} catch (Exception e) {
				DumpLogger.log("GPSTracker. Location updates not requested from " + provider + ". " + e.getMessage());
			}
		}
	}

	public boolean canGetLocation() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Returns {latitude, longitude} of the newest fix, either delivered to this tracker or last
	 * known to a provider; {0, 0} when there is none.
	 */
	public double[] getGpsLocation() {
		// Read once into a local, so a concurrent update cannot change it in the middle of the
		// comparison.
		Location latest = location;
		for (String provider : PROVIDERS) {
			Location lastKnown = locationManager.getLastKnownLocation(provider);
			// Example: a delivered fix at time 1000 and a GPS last-known fix at 2000 give the GPS
			// fix. Equal times keep the fix already chosen.
			if (lastKnown != null && (latest == null || lastKnown.getTime() > latest.getTime())) {
				latest = lastKnown;
			}
		}
		if (latest == null) {
			return new double[] { 0, 0 };
		}
		return new double[] { latest.getLatitude(), latest.getLongitude() };
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	public static void goToGPSSettingsScreen(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = newLocation;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
