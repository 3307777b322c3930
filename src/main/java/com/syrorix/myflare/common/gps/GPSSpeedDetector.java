/*
 * Runs as its own thread that prepares a Looper, registers itself for GPS location updates at an
 * interval kept in milliseconds, reports any cached position once, and then loops until cleanup
 * makes it quit. Each fix stamps the shared first and last fix times and goes to an
 * ISpeedListener, either as a bare position or as a speed in miles per hour with the fix time and
 * position. A nested checker thread and isReceivingGPSSignals both read those times to decide when
 * fixes are overdue. When they are, the checker broadcasts a GPS restart request and tells the
 * listener it is out of range. cleanup unregisters the updates, wakes the checker and quits the
 * looper, and it works whether it runs before or after run has created its Handler.
 */
package com.syrorix.myflare.common.gps;

import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.services.FlareService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GPSSpeedDetector extends Thread implements
		GpsStatus.Listener, LocationListener {

	/**
	 * Created inside run on the looper thread and used by cleanup to post the quit, so it stays
	 * null until the looper is about to start.
	 */
	private Handler handler;
	/**
	 * Wakes every two minutes and checks the outer detector's fix times. stopChecker or cleanup
	 * ends the loop.
	 */
	public Thread gpsCheckerThread = new Thread() {
		GPSSpeedDetector aGPSSpeedDetector = null;
		// Set by stopChecker; the loop also ends once the outer isCleanupDone is true.
		boolean stopThread = false;
		// Starts at zero, so the first overdue check after a fix can warn at once, and later
		// warnings need ten minutes since this time.
		long lastWarningTime = 0;
		
		public void run() {
			// Only read while no fix has arrived yet; it grows in two-minute steps and restarts
			// after each restart broadcast.
			long timeSlept = 0;
			while (!stopThread && !isCleanupDone) {
				long warningInterval = 1000 * 60 * 10;
				
				try {
					// An interrupt from stopChecker or cleanup lands in the catch, and continue
					// goes straight back to the loop condition, which then sees the stop flag.
					sleep(1000 * 60 * 2);
					timeSlept += 1000 * 60 * 2;
				} catch (Exception ex) {
					continue;
				}
			
				try {
					if (firstLocationTime != 0) {
						long minOverdueTime = 2 * 60 * 1000;
						long timeSinceLastLocation = timeSinceLastKnownLocation();
						// Overdue means more than five update intervals and more than two minutes
						// without a fix; at 10000 ms, five intervals are 50000 ms, so the 120000
						// ms floor decides.
						if ((timeSinceLastLocation > gpsFrequency * 5)
								&& (timeSinceLastLocation > minOverdueTime)) {
							if ((System.currentTimeMillis() - lastWarningTime) > warningInterval) {
					    		 log("Gps Checker. Out of Range. Send Intent to AppServce");
					    		 lastWarningTime = System.currentTimeMillis();
					    		 Intent intent = new Intent();
					             intent.setAction (FlareService.BROADCAST_ACTION_RESTART_GPS);
					             aContext.sendBroadcast(intent);    
					             
					             // The listener hears of it after the broadcast, and both are
					             // limited to once per ten minutes.
					             aSpeedListener.outOfGPSRange();
							}
						}
					 } else {
						 
						 // With no fix ever received, a restart is requested after five two-minute
						 // sleeps, so once per ten minutes of waiting.
						 if (timeSlept >= 1000 * 60 * 10) {
							 try
						       {
								   	 Intent intent = new Intent();
						             intent.setAction (FlareService.BROADCAST_ACTION_RESTART_GPS);
						             aContext.sendBroadcast(intent);    
						       } catch (Exception eX) {} 
							 // Start counting again after a restart request
							 timeSlept = 0;
						 }
					 }
				} catch (Exception ex) {}
			}
		}
		
		// The flag is set before the interrupt, so the loop, woken from its sleep and sent back to
		// its condition by continue, finds it set.
		public void stopChecker() {
			stopThread = true;
			interrupt();
		}
		
		public void setGpsSpeedDetector(GPSSpeedDetector theGpsSpeedDetector) {
			aGPSSpeedDetector = theGpsSpeedDetector;
		}
	};
	
	/**
	 * Stays -1 until onStatusChanged first reports a provider status; getGPSStatus returns it.
	 */
	int gpsStatus = -1;
	
	Context aContext = null;
	LocationManager aLocationManager;
	ISpeedListener aSpeedListener = null; 
	
	/**
	 * Update interval in milliseconds; the constructor and setGpsFrequency take seconds. Zero
	 * means not yet set, and run waits on that.
	 */
	int gpsFrequency = 0;
	
	public int numberOfSatellites = 0;
	/**
	 * Wall-clock ms of the first fix; zero means no fix yet, which sends both checks to their
	 * no-fix branch and makes timeSinceLastKnownLocation return -1.
	 */
	public long firstLocationTime = 0;
	/**
	 * The wall-clock time when the latest fix was handled, not the fix's own GPS time.
	 */
	public long lastKnownLocationTime = 0;
	/**
	 * Converts metres per second to miles per hour: 10 m/s becomes about 22.37 mph.
	 */
	static final float milesPerHourConversion = ((float)2.2369363);
	private final String TAG = "MyFlare";
	
	private final boolean V_LOG = true;
	
	boolean stopThread = false;
	
	/**
	 * This field and sleepTime are used only by isReceivingGPSSignals, apart from the checker
	 * thread's own counters.
	 */
	long lastWarningTime = 0;
	long sleepTime = 0;
	
	/**
	 * When true, each fix is passed on as a position only and no speed is reported.
	 */
	private boolean locationOnlyMode = false;
	
	/**
	 * Leaves context, listener and frequency unset; run then waits up to ten seconds for
	 * setGpsFrequency before it falls back to a default.
	 */
	public GPSSpeedDetector() {
	}

	/**
	 * The frequency is given in seconds and kept in ms: 5 becomes 5000.
	 */
	public GPSSpeedDetector(Context theContext, ISpeedListener theSpeedListener, int frequency) {
		aContext = theContext;
		aSpeedListener = theSpeedListener;
		gpsFrequency = frequency * 1000;
	}
	
	private boolean wasGPSDisabledMethodSent = false;
	/**
	 * True once updates are requested, and false again after the looper exits or run throws.
	 */
	public boolean isGPSLooperRunning = false;
	
	/**
	 * Ten seconds: the longest wait in run for a frequency, and also the 10000 ms interval used
	 * when none arrives.
	 */
	private final int MAX_FREQUENCY_WAIT = 10000;
	/**
	 * Set once by cleanup; run reads it under the same lock, and the checker loop uses it as a
	 * stop condition.
	 */
	private boolean isCleanupDone = false;
	
	@Override
	public void run() {
		
		// The checker starts before any fix can arrive, so it begins in its no-fix branch.
		gpsCheckerThread.start();
		try {
			long startFrequencyWaitTime = System.currentTimeMillis();
			// Polls once a second for setGpsFrequency and gives up after ten seconds.
			while (gpsFrequency == 0) {
				if ((System.currentTimeMillis() - startFrequencyWaitTime) < MAX_FREQUENCY_WAIT) {
					sleep(1000);
				} else {
					break;
				}
			}
			
			if (gpsFrequency == 0) {
				gpsFrequency = MAX_FREQUENCY_WAIT;
			}
			
			// requestLocationUpdates without an explicit looper delivers callbacks on the calling
			// thread's Looper and needs one to exist, so this must come first.
			Looper.prepare(); 
			
			try
	        {
				aLocationManager = (LocationManager)aContext.getSystemService(Context.LOCATION_SERVICE);
				// Minimum time is gpsFrequency ms and minimum distance is 0, so only time limits
				// the updates.
				aLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsFrequency, 0, 
	                    this);	
				isGPSLooperRunning = true;
				
				// 1. Get status of GPS
				aLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				
				// 2. Check for most recent GPS
				Location aLocation = aLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// Falls back to the network provider's cached fix when GPS has none.
				if (aLocation == null) {
					aLocation = aLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				// 3. Broadcast Location
				if (aLocation != null) {
					if (aSpeedListener != null) {
						// Reports the cached position before any live fix; it does not set the fix
						// timestamps.
						aSpeedListener.locationChanged(aLocation.getLatitude(), aLocation.getLongitude());
					}
				}
				
				log("Success requesting Location Updates. freq=" + gpsFrequency);
	        }
	        catch (Exception e)
	        {
	        	log("Exception starting Location Mgr Updates. " + e.getMessage());
	        }
			
			// The Handler is created on this thread so that cleanup can post the quit to this
			// looper. A cleanup that ran before it existed posted no quit, so the updates it could
			// not stop are removed and the looper quits here.
			synchronized (this) {
				handler = new Handler(); 
				if (isCleanupDone) {
					aLocationManager.removeUpdates(this);
					Looper.myLooper().quit();
				}
			}
	        // Blocks while dispatching location callbacks and posted runnables until the looper is
	        // quit.
	        Looper.loop();
			
		} catch (Exception e) {
			log("GPSSpeedDetectorThread exception. " + e.getMessage());
		}

		isGPSLooperRunning = false;
		log("GPS Looper Exit");
	}

	/**
	 * Reads the network provider's cached fix, not the GPS one, and returns null before run has
	 * obtained the LocationManager.
	 */
	public Location getLastKnownLocation()
	{
		if (aLocationManager != null)
			return aLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		else
			return null;
	}
	
	/**
	 * Returns the system location mode setting, or -1 if reading it throws.
	 */
	public int getLocationMode(Context context )
	{
	    try
	    {
	        return Settings.Secure.getInt(context.getContentResolver(),
	                Settings.Secure.LOCATION_MODE );
	    }
	    catch(Exception e)
	    {
	        return -1;
	    }
	}

	/**
	 * Uses the checker thread's overdue rules, but the caller drives the clock: each call adds
	 * sleepMS, and false comes at most once per ten-minute window. With no fix yet, false comes
	 * once sleepTime reaches 600000 ms, and then the count restarts; calls with 60000 give false
	 * on the tenth call.
	 */
	public boolean isReceivingGPSSignals(long sleepMS)
	{
		boolean isGPSRunning = true;
		
		sleepTime += sleepMS;
		
		if (firstLocationTime != 0) {
			 long minOverdueTime = 2 * 60 * 1000;
			 long warningInterval = 1000 * 60 * 10;
			 long timeSinceLastLocation = timeSinceLastKnownLocation();
			 
			 if ((timeSinceLastLocation > gpsFrequency * 5)
					&& (timeSinceLastLocation > minOverdueTime)) {
				// lastWarningTime starts at zero, so the first overdue call returns false at once.
				if ((System.currentTimeMillis() - lastWarningTime) > warningInterval) {
					lastWarningTime = System.currentTimeMillis();
	    		 	isGPSRunning = false;
	    		}
			 }
		 } else {
			 if (sleepTime >= 1000 * 60 * 10) {
				 isGPSRunning = false;	
				 sleepTime = 0;
			 }
		 }

		return isGPSRunning;
	}
	
	/**
	 * Ignores fixes from other providers and hands the work to a single-thread executor created on
	 * first use. The task reads the currentLocation field when it runs, not a copy taken here.
	 */
	public void onLocationChangedThread(Location theLocation) {
		try {
			
			// A null provider throws here, and the outer catch swallows it.
			if (!theLocation.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				return;
			}
			
			if (mThreadPool == null) {
				mThreadPool = Executors.newSingleThreadExecutor();
			}
			
			currentLocation = theLocation;
			mThreadPool.execute(new Runnable() {
				public void run() {
					try {
							float currentSpeed = currentLocation.getSpeed();
			         		float speed = currentSpeed * milesPerHourConversion;
			         		float currentSpeedKPH = ((float) (currentLocation.getSpeed() * 3.6));
							
			         		lastKnownLocationTime =  System.currentTimeMillis();
		            		if (firstLocationTime == 0)
		            			firstLocationTime = lastKnownLocationTime;
			         		
				         	// 2. Check it current location broadcast. If yes return
				         	if (locationOnlyMode) {
				         		aSpeedListener.locationChanged(currentLocation.getLatitude(), currentLocation.getLongitude());
				         		return;
				         	}
				         	 
							if (V_LOG) log("onLocationChanged. lat,lon= " + currentLocation.getLatitude() + ", " + currentLocation.getLongitude()+ " currentSpeed=" + currentSpeed + " speed=" + speed + " mph" + " time=" + currentLocation.getTime() + " " + currentLocation.getProvider());
								
							aSpeedListener.currentSpeedChanged(speed, currentLocation.getTime(), currentLocation.getLatitude(), currentLocation.getLongitude());
						
					} catch (Exception e) {
					
					}
				}
			});
			
			
		} catch (Exception e) {
			
		}
	}
	
	Location currentLocation = null;
	@Override
     public void onLocationChanged(Location location) {
		try {
            float currentSpeed = location.getSpeed();
            // getSpeed is in metres per second, so 20 m/s gives about 44.7 mph.
            float speed = currentSpeed * milesPerHourConversion;
            float currentSpeedKPH = ((float) (location.getSpeed() * 3.6));
            
            lastKnownLocationTime =  System.currentTimeMillis();
            // Only the first fix sets this, so it keeps marking the start of fix history.
            if (firstLocationTime == 0)
            	firstLocationTime = lastKnownLocationTime;
            
            if (V_LOG) log("onLocationChanged. lat,lon= " + location.getLatitude() + ", " + location.getLongitude() + " gps time=" + location.getTime() + " " + location.getProvider());
            
        	// 2. Check it current location broadcast. If yes return
        	if (locationOnlyMode) {
        		aSpeedListener.locationChanged(location.getLatitude(), location.getLongitude());
        		return;
        	}
			
            aSpeedListener.currentSpeedChanged(speed, location.getTime(), location.getLatitude(), location.getLongitude());
            
		} catch (Exception ex) {
		}
     }
 
     @Override
     public void onProviderDisabled(String provider) {
    	 log("Location Provider Disabled");
    	 aSpeedListener.gpsDisabled(provider);
     }
 
     @Override
     public void onProviderEnabled(String provider) {
    	 log("Location Provider Enabled");
    	 aSpeedListener.gpsEnabled(provider);
     }
 
     @Override
     public void onStatusChanged(String provider, int status, Bundle extras) {
    	 log("GPS Status Changed: " + statusToMessage(status));
         // Stores the raw status code for getGPSStatus; statusToMessage only feeds the log.
         gpsStatus = status;
     }
     
     /**
      * Codes it does not know fall through to their decimal text.
      */
     private String statusToMessage(int status) {
  	   switch (status) {        
  	   case LocationProvider.AVAILABLE:
  	             return "Available";        
  	   case LocationProvider.OUT_OF_SERVICE:
  	           return "Out of Service";        
  	   case LocationProvider.TEMPORARILY_UNAVAILABLE:
  	           return "Temporarily Unavailable";    
  	   }
  	   return String.valueOf(status);
  	}

	@Override
	public void onGpsStatusChanged(int event) {
		log("GPS Status Changed:  " + event);
		// A stopped engine sends a restart request at once, without the checker's ten-minute
		// limit.
		if (event == GpsStatus.GPS_EVENT_STOPPED)
        {
           Intent intent = new Intent();
           intent.setAction (FlareService.BROADCAST_ACTION_RESTART_GPS);
           aContext.sendBroadcast(intent);    
        } 
        else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
        {
            // Records the number of satellites the status reports.
            GpsStatus status = aLocationManager.getGpsStatus(null);
            int satellites = 0;
            for (GpsSatellite satellite : status.getSatellites())
                satellites++;
            // The count replaces the old value on each satellite status event.
            numberOfSatellites = satellites;
        }		
	}
	
	public int getGPSStatus() {
		return gpsStatus;
	}
	
	/**
	 * Writes to logcat with a prefix and to DumpLogger without one.
	 */
	private void log(String message) {
		Log.i(TAG, "*** " + message);
		DumpLogger.log(message);
	}
	
	/**
	 * Once run has requested updates, a new value changes only the overdue checks, not the active
	 * request.
	 */
	public void setGpsFrequency(int frequency) {
		gpsFrequency = frequency * 1000;
	}
	
	/**
	 * Unregisters updates but leaves the looper and the checker running; cleanup ends those too.
	 */
	public void stopGPS() {

        try
        {
			aLocationManager = (LocationManager)aContext.getSystemService(Context.LOCATION_SERVICE);
			aLocationManager.removeUpdates( this );	
			log("GPSSpeedDetector.stopGPS");
        }
        catch (Exception e)
        {
        	log("Exception starting Location Mgr Updates. " + e.getMessage());
        }
		
	}
	
	public void displayToast(String message) {
		
	}
	
	public long timeSinceLastKnownLocation() {
		if (firstLocationTime == 0) {
			return -1;
		}
		
		return (System.currentTimeMillis() - lastKnownLocationTime);
	}
	
	/**
	 * True within six intervals of the last fix. Before any fix the -1 also passes, so it is true
	 * then too. At 10000 ms, a fix 61 s old gives false.
	 */
	public boolean isGPSRunning() {
		if (timeSinceLastKnownLocation() <= (gpsFrequency * 6))
			return true;
		return false;
	}
	
	/**
	 * A repeat call returns at once. It holds the lock that run takes around creating the Handler:
	 * if the Handler exists, the quit is posted to it; if not, run sees isCleanupDone and quits by
	 * itself.
	 */
	public synchronized void cleanup() {
		if (isCleanupDone) {
			DumpLogger.log("cleanup. Already Done");
			return;
		}
		
		isCleanupDone = true;
		// Wakes the checker from its sleep so its loop can see the flag.
		gpsCheckerThread.interrupt();
		
		// 1. Unregister from LocationManager
		try
        {
			aLocationManager = (LocationManager)aContext.getSystemService(Context.LOCATION_SERVICE);
			aLocationManager.removeUpdates( this );	
			log("Success Resetting remove GPSPSpeedDetector from LocationManager");
        }
        catch (Exception e)
        {
        	log("Exception starting Location Mgr Updates. " + e.getMessage());
        }
      
		
		// 2. Call handler to quit looper
		log("GPSSPeedDetector. Call handler to quit Looper");
		
		try {
			if (handler != null) {
				// The runnable runs on the looper thread, where myLooper is that looper, so
				// quitting it makes Looper.loop return in run.
				handler.post(new Runnable() {
					public void run() {
						log("GPSSPeedDetector looper quitting by request");
						if (Looper.myLooper() != null) {
							Looper.myLooper().quit();
						}
					}
				});
			}
		} catch (Exception ex) {
			log("GPSSPeedDetector.cleanup. Exception:" + ex.getClass().getName() + ": " + ex.getMessage());
		}
		
		log("GPSSPeedDetector.cleanup. End");
	}
	
	public void setLocationOnlyMode(boolean mode) {
		locationOnlyMode = mode;
	}
	
	ExecutorService mThreadPool = null; 
	
	/**
	 * Tells this detector apart from a demo one; here it always returns false.
	 */
	public boolean isDemoGPSDetector() {
		return false;
	}
}
