/*
 * Receives a detector's reports: speeds in miles per hour with fix time and position, bare
 * positions, and GPS range and provider changes.
 */
package com.syrorix.myflare.common.gps;

public interface ISpeedListener {

	public void currentSpeedChanged(float speedMPH, long timeMS, double lat, double lon);
	public void speedLimitExceeded(float speedMPH);
	public void outOfGPSRange();
	public void acquiringSpeed();
	public void gpsEnabled(String status);
	public void gpsDisabled(String status);
	public void locationChanged(double lat, double lon);
}
