package com.syrorix.accelbeacon;

import java.util.Arrays;

public class AccelBeacon
{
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
				int x=((rec[18] & 0xff) <<24) |  ((rec[21]&0xf0) << 16);
				int y=((rec[19] & 0xff) <<24) |  ((rec[21]&0xf) << 20);
				int z=((rec[20] & 0xff) <<24) |  ((rec[22]&0xf0) << 16);           
				xGForce = ((double)(x >> 20))/256;
				yGForce = ((double)(y >> 20))/256;
				zGForce = ((double)(z >> 20))/256;  
				int k=0;
				k=rec[8] & 0xff;
				batteryPercent = calculateBatteryPercent( 1200 + (k * 10));
				return true;
			}       
		}
		return false;
	}
	
	private static float calculateBatteryPercent( int millivolts )
	{
		float battPercent = (float)(millivolts - 3000) / 600 * 100;
		if (battPercent < 0) battPercent = 0;
		return battPercent;
	}
	
	@SuppressWarnings("unused")
	private static float calculateBatteryPercent3VoltBatt( int bp )
	{
		if ( bp >= 3000 ) return 100;
		
		if ( bp > 2900 )
			return ( 100 - ((3000-bp)*58/100) );
		if (bp>2740)
			return ( 42 - ( (2900-bp)*24/160  ) );
		if (bp>2440)
			return ( 18 - ( (2740-bp)*12/300 ));
		if (bp>2100)
			return ( 6 - ((2440-bp)*6/340) );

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
				int []mDisplayData;
				mDisplayData = new int[9];
				for (int i = 0; i < 6; i=i+2) {

					mDisplayData[i]=(rec[9+i] & 0xff) + ( (rec[15 + i/2] & 0xf0)<<4 );
					mDisplayData[i+1]=(rec[10+i] & 0xff) + ( (rec[15 + i/2] & 0xf)<<8 );
				}

				mDisplayData[6]=((rec[18] & 0xff) <<24) |  ((rec[21]&0xf0) << 16);  
				mDisplayData[7]=((rec[19] & 0xff) <<24) |  ((rec[21]&0xf) << 20);     
				mDisplayData[8]=((rec[20] & 0xff) <<24) |  ((rec[22]&0xf0) << 16);   

				mDisplayData[6] = (mDisplayData[6] >> 20);
				mDisplayData[7] = (mDisplayData[7] >> 20);
				mDisplayData[8] = (mDisplayData[8] >> 20);
				Arrays.asList(mDisplayData[0],
						mDisplayData[1],
						mDisplayData[2],
						mDisplayData[3],
						mDisplayData[4],
						mDisplayData[5]);
				int x = mDisplayData[6];
				int y = mDisplayData[7];
				int z = mDisplayData[8];
			}
		}
	}
	
	public static boolean hasBeaconMovedFromRestingPosition( AccelerometerValues pos, double tolerance )
	{
		if ( Math.abs(AccelBeacon.zGForce - pos.accelZ) >= tolerance) return true;

		if ( Math.abs(AccelBeacon.xGForce - pos.accelX) >= tolerance) return true;

		if ( Math.abs(AccelBeacon.yGForce - pos.accelY) >= tolerance) return true;

		return false;
	}
}
