/*
 * Decodes accelerometer advertising payloads from a beacon into static g-force and battery fields,
 * and compares those fields with calibrated resting values. parseAdRecord must run and return true
 * before hasBeaconMovedFromRestingPosition is useful, because the comparison reads the axis values
 * it stored. All callers share this static state, and each accepted record overwrites it.
 */
package com.syrorix.accelbeacon;

import java.util.Arrays;

public class AccelBeacon
{
	/**
	 * Last decoded axis readings in g; they stay at their previous values when a record is
	 * rejected.
	 */
	public static double xGForce = 0;
	public static double yGForce = 0;
	public static double zGForce = 0;
	public static float batteryPercent = 0;
	
	public static boolean parseAdRecord( byte[] rec, int packetLength)
	{
		if (packetLength == 30)
			return false;
		if (24 == packetLength )
		{   
			int ff=rec[2] & 0xff;
			if (ff==66) 
			{
				// Each axis is a signed 12-bit value: the high byte goes to the top of the int and
				// a nibble sits just below it, so the arithmetic shift right by 20 sign-extends.
				// Example: rec[18]=0x01 with a zero nibble gives 16, and 16/256 = 0.0625 g; 0xFF
				// with nibble 0xF gives -1, about -0.0039 g.
				int x=((rec[18] & 0xff) <<24) |  ((rec[21]&0xf0) << 16);
				int y=((rec[19] & 0xff) <<24) |  ((rec[21]&0xf) << 20);
				int z=((rec[20] & 0xff) <<24) |  ((rec[22]&0xf0) << 16);           
				xGForce = ((double)(x >> 20))/256;
				yGForce = ((double)(y >> 20))/256;
				zGForce = ((double)(z >> 20))/256;  
				int batteryReading=0;
				batteryReading=rec[8] & 0xff;
				// Byte 8 maps to millivolts as 1200 plus 10 per step, so a reading of 200 gives
				// 3200 mV and about 33 percent.
				batteryPercent = calculateBatteryPercent( 1200 + (batteryReading * 10));
				return true;
			}       
		}
		return false;
	}
	
	private static float calculateBatteryPercent( int millivolts )
	{
		// Linear from 3000 mV (0 percent) to 3600 mV (100 percent); only the lower end is clamped,
		// so 3750 mV yields 125.
		float battPercent = (float)(millivolts - 3000) / 600 * 100;
		if (battPercent < 0) battPercent = 0;
		return battPercent;
	}
	
	@SuppressWarnings("unused")
	private static float calculateBatteryPercent3VoltBatt( int millivolts )
	{
		// Piecewise linear curve with integer division; for example 2950 mV gives 100 - 50*58/100
		// = 71.
		if ( millivolts >= 3000 ) return 100;
		
		if ( millivolts > 2900 )
			return ( 100 - ((3000-millivolts)*58/100) );
		if (millivolts>2740)
			return ( 42 - ( (2900-millivolts)*24/160  ) );
		if (millivolts>2440)
			return ( 18 - ( (2740-millivolts)*12/300 ));
		if (millivolts>2100)
			return ( 6 - ((2440-millivolts)*6/340) );

		return 0;
	}
	
	@SuppressWarnings("unused")
	public static void parseStreamOrig(byte[] rec, int packetLength)
	{
		if (23 == packetLength)
		{
			int ff=rec[2] & 0xff;
			if (ff==66) 
			{
				byte b1,b2;       
				b1=rec[7];
				b2=rec[8];
				int []displayData;
				displayData = new int[9];
				for (int i = 0; i < 6; i=i+2) {

					// Six 12-bit values: each low byte from bytes 9 to 14 takes a high nibble from
					// bytes 15 to 17, the upper nibble for even slots and the lower for odd.
					displayData[i]=(rec[9+i] & 0xff) + ( (rec[15 + i/2] & 0xf0)<<4 );
					displayData[i+1]=(rec[10+i] & 0xff) + ( (rec[15 + i/2] & 0xf)<<8 );
				}

				displayData[6]=((rec[18] & 0xff) <<24) |  ((rec[21]&0xf0) << 16);  
				displayData[7]=((rec[19] & 0xff) <<24) |  ((rec[21]&0xf) << 20);     
				displayData[8]=((rec[20] & 0xff) <<24) |  ((rec[22]&0xf0) << 16);   

				displayData[6] = (displayData[6] >> 20);
				displayData[7] = (displayData[7] >> 20);
				displayData[8] = (displayData[8] >> 20);
				Arrays.asList(displayData[0],
						displayData[1],
						displayData[2],
						displayData[3],
						displayData[4],
						displayData[5]);
				int x = displayData[6];
				int y = displayData[7];
				int z = displayData[8];
			}
		}
	}
	
	public static boolean hasBeaconMovedFromRestingPosition( AccelerometerValues pos, double tolerance )
	{
		// Any single axis that differs from the calibrated value by at least the tolerance counts
		// as movement; with tolerance 0.1, a z reading of 1.00 against 0.88 differs by 0.12 and
		// returns true.
		if ( Math.abs(AccelBeacon.zGForce - pos.accelZ) >= tolerance) return true;

		if ( Math.abs(AccelBeacon.xGForce - pos.accelX) >= tolerance) return true;

		if ( Math.abs(AccelBeacon.yGForce - pos.accelY) >= tolerance) return true;

		return false;
	}
}
