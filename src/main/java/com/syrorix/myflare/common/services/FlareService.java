/*
 * A started, bindable service that begins tracking when it receives a start-location-flares
 * broadcast. Each GPS fix is then sent over a web socket as an XML MYFL message carrying the phone
 * number, user profile and admin user. Tracking stops on a stop broadcast or at the first fix
 * after 60 hours. A dynamically registered receiver drives this lifecycle, while restartGPS
 * rebuilds the GPSSpeedDetector whose locationChanged callback does the sending. Worker threads
 * share fields with the socket callbacks: a reconnect thread waits on connectLockObject until a
 * callback nulls webSocketClient, a ping thread sends a keepalive every four minutes, and a
 * checker restarts GPS when fixes stop. Incoming messages with a WebRTC URL either open a video
 * chat view, only after the call-made broadcast, or get a reply sent back to the console.
 */
package com.syrorix.myflare.common.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.domain.BeaconInfo;
import com.syrorix.myflare.common.domain.MyFlareAdminUser;
import com.syrorix.myflare.common.domain.MyFlareVariables;
import com.syrorix.myflare.common.domain.UserProfile;
import com.syrorix.myflare.common.domain.WebRTCSessionMessage;
import com.syrorix.myflare.common.gps.GPSSpeedDetector;
import com.syrorix.myflare.common.gps.ISpeedListener;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.GPSTracker;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflare.common.webrtc.WebRTCHandler;
import com.syrorix.myflare.websocket.WebSocketClient;
import com.syrorix.myflarealert.R;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class FlareService extends Service implements ISpeedListener
{
	/**
	 * Passed both to the GPSSpeedDetector constructor and to setGpsFrequency on every restart.
	 */
	public final static int GPS_FREQUENCY = 10;

	/**
	 * Only the start, stop, call-made, first-fix and restart actions are registered in
	 * initializeFlareService; the two camera actions are sent by this service.
	 */
	public static String BROADCAST_ACTION_START_LOCATION_FLARES = "com.syrorix.myflare.START_LOCATION_FLARES";
	public static String BROADCAST_ACTION_STOP_LOCATION_FLARES = "com.syrorix.myflare.STOP_LOCATION_FLARES";
	public static String BROADCAST_ACTION_PHONE_CALL_MADE = "com.syrorix.myflare.CALL_MADE";
	public static String BROADCAST_ACTION_FIRST_GPS_FIX = "com.syrorix.myflare.FIRST_FIX";
	public static String BROADCAST_ACTION_RESTART_GPS = "com.syrorix.myflare.RESTART_GPS";
	public static String BROADCAST_ACTION_OK_TO_USE_CAMERA = "com.syrorix.myflare.OK_CAMERA";
	public static String BROADCAST_ACTION_DO_NOT_USE_CAMERA = "com.syrorix.myflare.NO_CAMERA";
	public static String BROADCAST_ACTION_DISPLAY_CALLER_NAME = "com.syrorix.myflare.DISPLAY_CALLER_NAME";

	/**
	 * Latitude and longitude are read from a first-fix broadcast, and a missing extra reads as 0;
	 * the caller name is put on the do-not-use-camera broadcast.
	 */
	public static String EXTRA_LATITUDE = "com.syrorix.myflare.LATITUDE";
	public static String EXTRA_LONGITUDE = "com.syrorix.myflare.LONGITUDE";
	public static String EXTRA_CALLER_NAME = "com.syrorix.myflare.CALLER_NAME";

	// Number of milliseconds the GPS and sockets continue to live (60 hours)
	public static final long MAX_TIME_SENDING_GPS = 1000L * 60 * 60 * 60;

	/**
	 * Wall-clock start of the current tracking run, set on each accepted start broadcast and
	 * compared with MAX_TIME_SENDING_GPS in locationChanged.
	 */
	public static long timeStartedSendingGPS;
	/**
	 * Bound to the main looper so runOnUiThread can post work from socket and worker threads.
	 */
	private static final Handler mainUIHandler = new Handler(Looper.getMainLooper());
	/**
	 * Cache filled by getMyPhoneNumber; once it is set, even to an empty string, the device is not
	 * queried again.
	 */
	String myPhoneNumber = null;
	/**
	 * Set by connectWebSocket and cleared by stopLocationFlares or by a disconnect or error
	 * callback; that clearing is the signal ReconnectSocketThread waits for.
	 */
	WebSocketClient webSocketClient;
	UserProfile userProfile = null;
	/**
	 * Filled by GetMyFlareAdminUserThread and appended to every MYFL message once it is available.
	 */
	MyFlareAdminUser myFlareAdminUser = null;
	int numFlareMessage = 0;
	private GPSTracker gpsUtils = null;
	/**
	 * Set by the call-made broadcast and never reset in this class; it gates joining a WebRTC
	 * room.
	 */
	boolean isPhoneCallMade = false;
	WebRTCHandler webRTCHandler = null;
	String chatRoomUrl = null;

	public FlareService()
	{
	}

	/**
	 * Every start request re-runs initialization, and START_STICKY asks the system to recreate the
	 * service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		log("onStartCommand");
		initializeFlareService();
		return START_STICKY;
	}

	/**
	 * Registers the receiver first, then fetches the admin user on its own thread so the network
	 * call stays off the main thread.
	 */
	private void initializeFlareService()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_START_LOCATION_FLARES);
		filter.addAction(BROADCAST_ACTION_STOP_LOCATION_FLARES);
		filter.addAction(BROADCAST_ACTION_PHONE_CALL_MADE);
		filter.addAction(BROADCAST_ACTION_FIRST_GPS_FIX);
		filter.addAction(BROADCAST_ACTION_RESTART_GPS);
		registerReceiver(receiver, filter);
		GetMyFlareAdminUserThread getMyFlareAdminUser = new GetMyFlareAdminUserThread();
		getMyFlareAdminUser.start();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public void onDestroy()
	{
		log("onDestroy");
		// Remove WebRTCHandler View if present.
		if (webRTCHandler != null)
		{
			webRTCHandler.removeWebView();
		}
		// Stop the GPS detector, the reconnect thread and the web socket this service owns.
		stopLocationFlares();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Builds an admin user with only adminType set.
	 */
	private MyFlareAdminUser createDemoAdminUser(int type)
	{
		// Create Demo Admin User.
		MyFlareAdminUser adminUser = new MyFlareAdminUser();
		adminUser.adminType = type;
		return adminUser;
	}

	/**
	 * Expects the profile file lines in this order: name, email, date of birth, gender, height in
	 * feet, height in inches, weight, allergies, conditions, medications. A null list leaves
	 * userProfile as it was.
	 */
	public void retrieveUserProfileInfo()
	{
		// Read the user profile info
		List<String> userInformation = FileUtils.readFileLines(this, getResources().getString(R.string.userprofileFile));
		if (userInformation != null)
		{
			userProfile = new UserProfile();
			userProfile.name = userInformation.get(0);
			userProfile.email = userInformation.get(1);
			userProfile.dob = userInformation.get(2);
			userProfile.gender = userInformation.get(3);
			userProfile.heightFt = userInformation.get(4);
			userProfile.heightIn = userInformation.get(5);
			userProfile.weight = userInformation.get(6);
			userProfile.allergies = userInformation.get(7);
			userProfile.medicalConditions = userInformation.get(8);
			userProfile.medications = userInformation.get(9);

			// Set Gender
			userProfile.gender = userInformation.get(3);

			// The beacon's location description is added to the profile only when beacon info
			// exists.
			BeaconInfo beaconInfo = AlertAppCommonFunctions.readBeaconInfo(this);
			if (beaconInfo != null)
			{
				userProfile.beaconLocation = beaconInfo.locationDescription;
			}
		}
	}

	/**
	 * Retries the server lookup every ten seconds until a call completes without throwing or
	 * stopThread is set; the result lands in the shared myFlareAdminUser field.
	 */
	public class GetMyFlareAdminUserThread extends Thread
	{
		public boolean stopThread = false;

		public void run()
		{
			String myPhoneNumber = getMyPhoneNumber();
			while (!stopThread && myFlareAdminUser == null)
			{
				try
				{
					myFlareAdminUser = PortnexusUtils.getUserAndRoleFromServer(myPhoneNumber);
					// A completed call ends the loop even if it returned null, but the ten-second
					// sleep below still runs once before the loop condition is checked again.
					stopThread = true;
				}
				catch (Exception e)
				{
					log("Exception getting MyFlare User: " + e.getMessage());
				}

				try
				{
					Thread.sleep(10000);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Created per tracking run and nulled by stopLocationFlares, so the next start creates a fresh
	 * thread.
	 */
	ReconnectSocketThread aReconnectSocketThread = null;
	/**
	 * Created once with the service; a Thread can be started only once, which is why the receiver
	 * checks for the NEW state before starting it.
	 */
	PingSocketThread aPingSocketThread = new PingSocketThread();

	String websocketUrl = null;

	/**
	 * Non-null while tracking; the receiver treats a non-null detector as a run already in
	 * progress.
	 */
	GPSSpeedDetector aGPSSpeedDetector = null;

	/**
	 * Every two minutes, if a detector exists, isReceivingGPSSignals returns false for 120,000 ms
	 * and the GPS provider is on, rebuilds the detector through restartGPS. Once
	 * stopLocationFlares has nulled the detector, the loop keeps running but does nothing.
	 */
	public Thread gpsCheckerThread = new Thread() 
	{
		boolean stopThread = false;
		long lastWarningTime = 0;

		public void run()
		{
			while (!stopThread)
			{
				try
				{
					sleep(1000 * 60 * 2);
					if (aGPSSpeedDetector != null)
					{
						if (!aGPSSpeedDetector.isReceivingGPSSignals(1000 * 60 * 2))
						{
							if (isGPSEnabled())
							{
								restartGPS();
							}
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	};

	/**
	 * Registered without a handler, so onReceive runs on the main thread; actions are matched
	 * case-insensitively.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		Context context = null;

		public void onReceive(Context c, Intent intent)
		{
			context = c;
			String action = intent.getAction();

			if (action == null)
			{
				return;
			}
			else if (action.equalsIgnoreCase(BROADCAST_ACTION_START_LOCATION_FLARES))
			{
				// Are we already running?
				if (aGPSSpeedDetector != null)
				{
					return;
				}

				// The profile is read before the socket opens so the first MYFL message already
				// includes it; the start time is set before GPS starts so the 60-hour cap counts
				// from this point.
				retrieveUserProfileInfo();

				timeStartedSendingGPS = System.currentTimeMillis();

				connectWebSocket();

				if (aReconnectSocketThread == null)
				{
					aReconnectSocketThread = new ReconnectSocketThread();
					aReconnectSocketThread.start();
				}
				// The ping and checker threads are started together, once for the life of this
				// service instance, and later runs reuse them.
				if (aPingSocketThread.getState() == Thread.State.NEW)
				{
					aPingSocketThread.start();
					gpsCheckerThread.start();
				}
				restartGPS();
			}
			else if (action.equalsIgnoreCase(BROADCAST_ACTION_RESTART_GPS))
			{
				restartGPS();
			}
			else if (action.equalsIgnoreCase(BROADCAST_ACTION_STOP_LOCATION_FLARES))
			{
				stopLocationFlares();
			}
			else if (action.equalsIgnoreCase(BROADCAST_ACTION_PHONE_CALL_MADE))
			{
				isPhoneCallMade = true;
			}
			else if (action.equalsIgnoreCase(BROADCAST_ACTION_FIRST_GPS_FIX))
			{
				double latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0);
				double longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);
				// Because 0 marks a missing extra, a fix with either coordinate exactly 0 is also
				// ignored; an accepted fix is sent immediately through locationChanged.
				if (latitude != 0 && longitude != 0)
				{
					locationChanged(latitude, longitude);
				}
			}
		}
	};

	/**
	 * Synchronized because both the receiver and gpsCheckerThread call it. When the GPS provider
	 * is off, it returns early and leaves any existing detector in place.
	 */
	public synchronized void restartGPS()
	{
		log("restartGPS");
		if (!isGPSEnabled())
		{
			log("GPS Services NOT enabled. Do not restart.");
			return;
		}
		// (Re)Set GPS Logger
		try
		{
			// Cleanup failures are swallowed so a broken old detector cannot block creation of the
			// new one.
			if (aGPSSpeedDetector != null)
			{
				log("Cleanup GPSSpeedDetector");
				aGPSSpeedDetector.cleanup();
			}
		}
		catch (Exception e)
		{
		}

		// Before starting the GPSSpeedDetector turn on the GPS
		try
		{
			// An exception thrown before the new detector is assigned leaves the previous
			// reference in aGPSSpeedDetector.
			gpsUtils = new GPSTracker(this);
			gpsUtils.getGpsLocation();

			// Set up the GPS Detector
			aGPSSpeedDetector = new GPSSpeedDetector(this, this, GPS_FREQUENCY);
			aGPSSpeedDetector.setGpsFrequency(GPS_FREQUENCY);
			aGPSSpeedDetector.setLocationOnlyMode(true);
			aGPSSpeedDetector.start();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Called by the detector for each fix and by the first-fix broadcast.
	 */
	@Override
	public void locationChanged(double latitude, double longitude)
	{
		// See if need to stop sending GPS
		long currentTime = System.currentTimeMillis();
		long timeTracking = currentTime - timeStartedSendingGPS;
		// The cap is 1000 * 60 * 60 * 60 = 216,000,000 ms. Stopping clears webSocketClient, so the
		// fix that crosses the limit is not sent.
		if (timeTracking > MAX_TIME_SENDING_GPS)
		{
			stopLocationFlares();
		}

		// Fixes that arrive while the socket is down are dropped, not queued.
		if (webSocketClient != null && webSocketClient.isConnected())
		{
			String gpsMessage = createMYFLMessage(getMyPhoneNumber(), latitude, longitude);
			webSocketClient.send(gpsMessage);
		}
	}

	public void onSocketConnected()
	{

	}

	@Override
	public void gpsDisabled(String provider)
	{
		// Display the GPS Settings Activity
		displayGPSSettings();
	}

	/**
	 * A service is not an activity, so starting one from here needs FLAG_ACTIVITY_NEW_TASK; the
	 * target is matched only by ACTION_VIEW plus the custom category.
	 */
	private void displayGPSSettings()
	{
		log("Display the GPS Settings Dialog");
		// ask user to enable GPS/network in settings
		Intent gpsOptionsIntent = new Intent(android.content.Intent.ACTION_VIEW);
		gpsOptionsIntent.addCategory("com.portnexus.pledgepersonal.GPSSettingsActivity");
		gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(gpsOptionsIntent);
	}

	/**
	 * Checks only GPS_PROVIDER, so having network location on does not count.
	 */
	public boolean isGPSEnabled()
	{
		// Get current location
		LocationManager lm = (LocationManager) FlareService.this.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Nulling the detector lets a later start broadcast run again. stopThread is set before
	 * notifyAll so the woken reconnect thread sees it and opens no new socket. The ping and
	 * checker threads are left running.
	 */
	private void stopLocationFlares()
	{
		log("locationChanged. Stop sending GPS");
		if (aGPSSpeedDetector != null)
		{
			aGPSSpeedDetector.cleanup();
			aGPSSpeedDetector = null;
		}

		if (aReconnectSocketThread != null)
		{
			aReconnectSocketThread.stopThread = true;
			synchronized (connectLockObject)
			{
				connectLockObject.notifyAll();
			}
			aReconnectSocketThread = null;
		}
		if (webSocketClient != null)
		{
			webSocketClient.disconnect();
			webSocketClient = null;
		}
	}

	/**
	 * For phone 144123, lat 1.5 and lon 2.25 this gives <sc
	 * op='MYFL'><phone>144123</phone><lat>1.5</lat><lon>2.25</lon>, then any profile and admin
	 * XML, then </sc>.
	 */
	private String createMYFLMessage(String phone, double lat, double lon)
	{
		StringBuilder message = new StringBuilder();
		message.append("<sc op='MYFL'>");
		message.append("<phone>");
		message.append(phone);
		message.append("</phone>");
		message.append("<lat>");
		message.append(lat);
		message.append("</lat>");
		message.append("<lon>");
		message.append(lon);
		message.append("</lon>");
		if (userProfile != null)
		{
			userProfile.appendXML(message);
		}
		if (myFlareAdminUser != null)
		{
			myFlareAdminUser.appendXML(message);
		}
		message.append("</sc>");
		return message.toString();
	}

	public void joinWebRTCVideoChatRoom(WebRTCSessionMessage message)
	{
		log("Join Chat Room: " + message.webRTCURL);
		// Returns before any broadcast when no call has been made.
		if (!isPhoneCallMade)
		{
			log("Phone call not yet made. Do not start WebRTC session.");
			return;
		}

		// Set No Camera
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_DO_NOT_USE_CAMERA);
		broadcastIntent.putExtra(EXTRA_CALLER_NAME, message.callerName);
		PortnexusUtils.webRTCCallerName = message.callerName;
		this.sendBroadcast(broadcastIntent);

		// Sleep
		try
		{
			// Blocks the calling thread for one second between the broadcast and setting up the
			// new view.
			Thread.sleep(1000);
		}
		catch (InterruptedException e1)
		{
		}

		if (message.hasWebRTCURL())
		{
			final String url = message.webRTCURL;

			// If an encounter is in progress update the display
			if (webRTCHandler != null)
			{
				// The posted task captures the old handler in a final local, so it removes that
				// view even if webRTCHandler is replaced below first.
				final WebRTCHandler oldWebRTCHandler = webRTCHandler;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						log("WebRTCHandler.removeView");
						if (oldWebRTCHandler != null)
						{
							log("RemoveWebView");
							oldWebRTCHandler.removeWebView();
						}
					}
				});
			}

			// Only accept URLs on the expected host
			try
			{
				URL theURL = new URL(url);
				// Lower-casing with Locale.ROOT avoids locale-specific case rules. A host of
				// a.videoconsole.example passes, while videoconsole.example.org fails both tests
				// and returns before any new view is created, although removal of the old view has
				// already been posted.
				String host = theURL.getHost().toLowerCase(Locale.ROOT);
				if (!host.equals("videoconsole.example") && !host.endsWith(".videoconsole.example"))
				{
					log("Host in URL not videoconsole " + url);
					return;
				}
			}
			catch (MalformedURLException e)
			{
				log("Bad Url: " + url);
				return;
			}

			// Invoke WebRTCHandler on URL
			log("WebRTCHandler.displayWebView. Url=" + url);
			// The camera flag is cleared before the view opens, and exitVideoChatRoom sets it back
			// on the UI thread.
			PortnexusUtils.isOKToUseCamera = false;
			webRTCHandler = new WebRTCHandler(this, url);
			webRTCHandler.displayWebView();
		}
	}

	/**
	 * The OK broadcast goes out immediately, while the view removal and the camera flag reset run
	 * later on the main thread.
	 */
	public void exitVideoChatRoom()
	{
		// Allow the camera again
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_OK_TO_USE_CAMERA);
		this.sendBroadcast(broadcastIntent);
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				log("ExitVideoChatRoom.");
				if (webRTCHandler != null)
				{
					log("RemoveWebView");
					webRTCHandler.removeWebView();
					webRTCHandler = null;
				}
				PortnexusUtils.isOKToUseCamera = true;
			}
		});
	}

	/**
	 * Posts without waiting, so the caller continues before the runnable runs.
	 */
	public void runOnUiThread(Runnable runnable)
	{
		if (mainUIHandler != null)
		{
			mainUIHandler.post(runnable);
		}
	}

	/**
	 * Builds ten characters: a leading 1 followed by nine digits, each picked from 1 to 9 through
	 * an index of floor(random × 9) in 0 to 8, so 0 never appears.
	 */
	public String generateRandomPhoneNumber()
	{
		int phoneMaxIndex = 9;
		String PHONE_POSSIBLE = "123456789";
		String num = "";
		for (int i = 0; i < phoneMaxIndex; i++)
		{
			int phoneCharAt = (int) Math.floor(Math.random() * PHONE_POSSIBLE.length());
			num += PHONE_POSSIBLE.charAt(phoneCharAt);
		}
		return "1" + num;
	}

	/** Returns the device phone number without a leading + and starting with 1; empty when the device reports none */
	public String getMyPhoneNumber()
	{
		String path = null;
		if (path != null && path.length() > 0)
		{
			return path;
		}
		if (myPhoneNumber != null)
		{
			return myPhoneNumber;
		}

		try
		{
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			myPhoneNumber = tm.getLine1Number();
			if (myPhoneNumber == null || (myPhoneNumber != null && myPhoneNumber.length() == 0))
			{
				myPhoneNumber = "";
			}
			// Strip leading +
			if (myPhoneNumber != null && myPhoneNumber.startsWith("+"))
			{
				myPhoneNumber = myPhoneNumber.substring(1);
			}
			// For example, +44123 is stripped to 44123 and then prefixed to 144123, while 1555 is
			// left unchanged.
			if (myPhoneNumber != null && myPhoneNumber.length() > 0 && !myPhoneNumber.startsWith("1"))
			{
				myPhoneNumber = "1" + myPhoneNumber;
			}

		}
		catch (Exception e)
		{
			// A failure caches the empty string too, so later calls return it without retrying.
			myPhoneNumber = "";
		}
		return myPhoneNumber;
	}

	/**
	 * Each call builds a new client whose disconnect and error callbacks clear webSocketClient and
	 * notify connectLockObject, which lets ReconnectSocketThread retry.
	 */
	public void connectWebSocket()
	{
		log("connectWebSocket");
		websocketUrl = MyFlareVariables.getRelayUrl();

		log("Create Web Socket url=" + websocketUrl);
		webSocketClient = new WebSocketClient(URI.create(websocketUrl), new WebSocketClient.Listener()
		{
			@Override
			public void onConnect()
			{
				log("Socket Connected!");
				try
				{
					// Get Phone Number
					int loop = 0;
					String phoneNumber = getMyPhoneNumber();
					while (phoneNumber == null && loop < 10)
					{
						log("Phone number is null. Sleep and retry");
						phoneNumber = getMyPhoneNumber();
						Thread.sleep(10000);
						loop++;
					}
					// An empty number means the device reported none, and the socket then stays
					// unregistered. For 144123 the message is <sc
					// op='R'><phone>MyFlare144123</phone><d>A</d></sc>.
					if (phoneNumber != null && phoneNumber.length() > 0)
					{
						log("Register Phone: " + phoneNumber);
						String message = String.format("<sc op='R'><phone>MyFlare%s</phone><d>A</d></sc>", phoneNumber);
						webSocketClient.send(message);
						log("Socket is Registered");
					}
					else
					{
						log("Did not register. Phone is null.");
					}
				}
				catch (Exception e)
				{
					log("onConnect Exception: " + e.getMessage());
				}
			}

			@Override
			public void onMessage(String message)
			{
				log(String.format("Got string message! %s", message));
				handleMessage(message);
			}

			@Override
			public void onMessage(byte[] data)
			{
				log(String.format("Got binary message! "));
			}

			@Override
			public void onDisconnect(int code, String reason)
			{
				log(String.format("Disconnected! Code: %d Reason: %s", code, reason));
				// Clearing the field before notifying is what ends the reconnect thread's wait
				// loop.
				webSocketClient = null;
				synchronized (connectLockObject)
				{
					connectLockObject.notifyAll();
				}
			}

			@Override
			public void onError(Exception error)
			{
				log("Error! " + error.getMessage());
				webSocketClient = null;
				synchronized (connectLockObject)
				{
					connectLockObject.notifyAll();
				}
			}

			// Only text containing URL= becomes a session message; one with a URL gets a console
			// reply or opens the room depending on isPhoneCallMade, and an exit-room message
			// closes it.
			private void handleMessage(String xmlString)
			{
				if (xmlString != null)
				{
					WebRTCSessionMessage webRTCSessionMessage = createWebRTCSessionMessage(xmlString);
					if (webRTCSessionMessage != null)
					{
						if (webRTCSessionMessage.hasWebRTCURL())
						{
							// Without a phone call, do not join the chat room; answer the console instead
							if (!isPhoneCallMade)
							{
								sendMessageBackToConsole(webRTCSessionMessage);
							}
							else
							{
								joinWebRTCVideoChatRoom(webRTCSessionMessage);
							}
						}
						else if (webRTCSessionMessage.isExitRoom)
						{
							exitVideoChatRoom();
						}
					}
				}
			}
		}, null);
		log("Attempt to connect web socket");
		// Validate server certificates against the platform's default trust store
		X509TrustManager defaultTrustManager = null;
		try
		{
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			for (TrustManager trustManager : trustManagerFactory.getTrustManagers())
			{
				if (trustManager instanceof X509TrustManager)
				{
					defaultTrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
		}
		catch (Exception e)
		{
			log("Trust manager Exception: " + e.getMessage());
		}
		// setTrustManagers is called on the class before connect; if no X509 manager was found,
		// the existing setting is left unchanged.
		if (defaultTrustManager != null)
		{
			WebSocketClient.setTrustManagers(new X509TrustManager[] { defaultTrustManager });
		}
		if (webSocketClient != null)
		{
			webSocketClient.connect();
		}
	}

	/**
	 * A plain substring test: any text containing URL= is parsed, and anything else gives null.
	 */
	public WebRTCSessionMessage createWebRTCSessionMessage(String xmlString)
	{
		if(xmlString == null ||
				(xmlString != null && !xmlString.contains("URL=")))
		{
			// Not a WebRTCSession Message
			return null;
		}
		WebRTCSessionMessage webRTCSessionMessage = new WebRTCSessionMessage();
		webRTCSessionMessage.parseXML(xmlString);
		return webRTCSessionMessage;
	}

	/**
	 * Replies only when the caller's IQC name is present, addressing it in the to element with a
	 * fixed sender and the onACall string resource as the body.
	 */
	public void sendMessageBackToConsole(WebRTCSessionMessage webRTCSessionMessage)
	{
		if(webRTCSessionMessage.hasIQCName())
		{
			String to = webRTCSessionMessage.callerIQCName;
			String _msg = getResources().getString(R.string.onACall);
			webSocketClient.send("<sc op='S'><to>" + to + "</to><from>MyFlare User</from><msg>" + _msg + "</msg></sc>");
		}
	}

	public void log(String message)
	{
		DumpLogger.log("FlareService: " + message);
	}

	/**
	 * getService is package-private, so only code in this package can reach the service instance
	 * through a local bind.
	 */
	public class FlareServiceBinder extends Binder
	{
		FlareService getService()
		{
			return FlareService.this;
		}
	}

	private final IBinder mBinder = new FlareServiceBinder();
	/**
	 * Monitor shared by ReconnectSocketThread, the socket callbacks and stopLocationFlares.
	 */
	public final Object connectLockObject = new Object();

	/**
	 * Waits until a socket callback clears webSocketClient, then reconnects and sleeps two
	 * minutes, so attempts happen at most once every two minutes.
	 */
	public class ReconnectSocketThread extends Thread
	{
		public boolean stopThread = false;

		public void run()
		{
			while (!stopThread)
			{
				// Wait to be notified on Disconnect to create a new WebSocket
				synchronized (connectLockObject)
				{
					// The loop re-checks after each wake, so a notify that arrives while a client
					// still exists sends the thread back to waiting.
					while (webSocketClient != null)
					{
						try
						{
							connectLockObject.wait();
						}
						catch (InterruptedException e)
						{
						}
					}
				}

				// Reconnect unless stopped
				try
				{
					// stopThread is read again after waking so a stopped thread opens no socket.
					if (!stopThread)
					{
						connectWebSocket();
					}
				}
				catch (Exception e)
				{
				}

				try
				{
					// The two-minute sleep runs even after a stop, so the thread can end up to two
					// minutes later.
					sleep(1000 * 60 * 2);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	public class PingSocketThread extends Thread
	{
		public boolean stopThread = false;

		public void run()
		{
			while (!stopThread)
			{
				// The connection check comes before the first sleep, so a ping goes out as soon as
				// a connected socket is seen and then every four minutes.
				if (webSocketClient != null && webSocketClient.isConnected())
				{
					try
					{
						webSocketClient.send("<sc op='P'/>");
					}
					catch (Exception e)
					{
						DumpLogger.log("Socket ping Exception: " + e.getMessage());
					}
				}
				try
				{
					sleep(1000 * 60 * 4);
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	/**
	 * Left empty: the service acts only on locationChanged and gpsDisabled.
	 */
	public void acquiringSpeed()
	{
	}
	public void currentSpeedChanged(float speed,long timeMS,double latitude,double longitude)
	{

	}
	public void speedLimitExceeded(float speed)
	{

	}
	public void outOfGPSRange()
	{

	}
	public void gpsEnabled(String provider)
	{

	}
	
}
