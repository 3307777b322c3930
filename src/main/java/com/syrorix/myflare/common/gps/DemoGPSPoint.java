/*
 * Holds one latitude and longitude pair as two public, mutable doubles.
 */
package com.syrorix.myflare.common.gps;

public class DemoGPSPoint {
	public double latitude;
	public double longitude;
	
	public DemoGPSPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
