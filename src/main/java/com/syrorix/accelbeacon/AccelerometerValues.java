/*
 * Only public fields and no logic; each value stays 0.0 until it is set.
 */
package com.syrorix.accelbeacon;

/**
 * The beacon's resting g-force on each axis, as stored in the calibration file (JSON).
 */
public class AccelerometerValues {
	public double accelX;
	public double accelY;
	public double accelZ;
}
