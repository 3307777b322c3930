/*
 * Holds a beacon-lock flag, starting false, and a location description.
 */
package com.syrorix.myflare.common.domain;

public class BeaconInfo {
	public boolean isUsingBeaconLock;
	public String locationDescription;
	
	public BeaconInfo() {
		isUsingBeaconLock = false;
	}
}
