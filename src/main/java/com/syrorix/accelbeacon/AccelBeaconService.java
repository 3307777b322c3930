/*
 * Runs as a sticky Android service that scans Bluetooth LE advertisements, decodes accelerometer
 * readings through AccelBeacon and raises alerts when the beacon leaves its calibrated resting
 * position. onStartCommand loads calibration JSON, gathers alert emails and SMS numbers, then
 * starts scanning. The scan callback splits advertisements into AdRecords; on the first move it
 * starts GPS through FlareService, sends SMS on the main thread and emails on a worker thread. On
 * return to rest it stops FlareService. The hasBeaconMoved flag makes each transition fire once.
 */
package com.syrorix.accelbeacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.MailServiceRecord;
import com.syrorix.myflare.common.utils.OptionsRecord;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccelBeaconService extends Service
{
	public static String BROADCAST_ACTION_PEDAL_DOWN = "com.syrorix.accelservice.PEDAL_DOWN";
	public static String BROADCAST_ACTION_PEDAL_UP = "com.syrorix.accelservice.PEDAL_UP";
	public static String EXTRA_INFO_ACCEL = "accel";
	static final String LOG_PREFIX = "AccelBeaconService: ";
	
	/**
	 * Calibrated resting values read from the calibration file; while null, the scan callback logs
	 * readings but never alerts.
	 */
	AccelerometerValues accelerometerValues = null;
	/**
	 * Per-axis difference, in g, that counts as movement.
	 */
	float TOLERANCE = (float)0.1;
	/**
	 * True between a detected move and the return to rest, so alerts start only on the change from
	 * rest and stop only on the way back.
	 */
	boolean hasBeaconMoved = false;
	double currentMaximumAcceleration = 1.5;
	long timeCrashNotificationSent = 0;
	public List<String> emailList = null;
	public List<String> phoneList = null;
	/**
	 * Created in onStartCommand; displayToast posts through it, so onStartCommand must run before
	 * any toast is shown.
	 */
	private Handler handler;
	String currentMessage = "";
	
	/**
	 * Limits the beacon OK toast to once per service instance.
	 */
	boolean hasDisplayedBeaconOKToast = false;
	
	/**
	 * Replaced by a fresh thread for each detected move.
	 */
	public SendMessagesThread sendMessagesThread = null;
	
	private class SendMessagesThread extends Thread
	{
		public void run()
		{
			sendEmails();
		}
	}
	
	boolean mBound = false;
	/**
	 * Passed to ScreenUtils.startSendingGPSThruIQC; on connection it records the binding, asks
	 * FlareService to start GPS and sends the phone-call broadcast.
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection()
	{
        @Override
        public void onServiceConnected( ComponentName name, IBinder binder )
        {
            mBound = true;
            ScreenUtils.sendStartGPSIntentToFlareService( AccelBeaconService.this );
    		sendPhoneCallMadeIntentToService();
        }

        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            mBound = false;
            DumpLogger.log("onServiceDisconnected");
        }
	};
	
	public void sendPhoneCallMadeIntentToService()
	{
		// The FlareService needs to keep track of phone calls made.
		Intent intent = new Intent(FlareService.BROADCAST_ACTION_PHONE_CALL_MADE);
		this.sendBroadcast(intent);
	}
	
    /**
     * Bound to the main looper, so runOnUiThread works from any thread, including the Bluetooth
     * scan callback.
     */
    private static final Handler mainUIHandler = new Handler( Looper.getMainLooper() );
	public void runOnUiThread(Runnable runnable)
	{
	     if ( mainUIHandler == null) return;
	     mainUIHandler.post( runnable );
	}
	
	/**
	 * @see android.app.Service#onBind(android.content.Intent)
	 */

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns no binder, so the service is driven by start commands.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Calibration and contacts are reloaded on every start command, so edits to them take
		// effect on the next start.
		handler = new Handler();
		accelerometerValues = getSavedAccelValues();
		if (accelerometerValues == null)
			displayToast(getResources().getString(R.string.no_motion_calibration));
		
		setupContactEmailsAndPhones();

		// A non-null adapter means a scan is already running from an earlier start, so repeated
		// start commands do not begin a second scan; startScan resets it to null when Bluetooth is
		// off, so the next start retries.
		if (bluetoothAdapter == null)
			startScan();   		//this is starting the Bluetooth Scan 
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		// Stops the LE scan so the callback no longer runs after destruction.
		stopScan();
		super.onDestroy();
	}
	
    BluetoothAdapter bluetoothAdapter ;
    
    public void startScan()
    {
    	BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
    	bluetoothAdapter = bluetoothManager.getAdapter();
        // If Bluetooth is missing or off, asks the user to enable it and leaves the adapter null
        // instead of scanning.
        if ( bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
        {
        	Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        	// Starting an activity from a service needs a new task.
        	enableBTIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(enableBTIntent);
        	bluetoothAdapter = null;
        	return;
        }
        
    	bluetoothAdapter.startLeScan( this.mLeScanCallback );
    }
    
    
    /**
     * getReportEmails and getReportSMSPhoneNumbers always return a list, so security circle
     * contacts are appended after the incident address or number; duplicates are kept.
     */
    public void setupContactEmailsAndPhones()
    {
		emailList = getReportEmails();
		phoneList = getReportSMSPhoneNumbers();
		
		SecurityCircle securityCircle = PortnexusUtils.getCurrentSecurityCircle( this );
		// Without a security circle, only the incident address and number remain.
		if (securityCircle == null)return;
		
		if (securityCircle.contactEmails != null && securityCircle.contactEmails.length > 0)
		{
			List<String> emails = Arrays.asList( securityCircle.contactEmails );
			if ( emailList != null )
				emailList.addAll(emails);
			else
				emailList = emails;
		}
		
		if (securityCircle.contactPhones != null && securityCircle.contactPhones.length > 0)
		{
			List<String> phones = Arrays.asList( securityCircle.contactPhones );
			if ( phoneList != null )
				phoneList.addAll(phones);
			else
				phoneList = phones;
		}
    }
    
	private List<String> getReportEmails()
	{
		List<String> lstEmails = new ArrayList<String>();
		String strIncidentEmail = null;
		OptionsRecord optionsRecord = AlertAppCommonFunctions.readOptionsRecord(this );
		// An empty incident email in the options record counts as missing and triggers the
		// fallback.
		if (optionsRecord != null && optionsRecord.strIncidentEmail != null && optionsRecord.strIncidentEmail.length() != 0)
		{
			strIncidentEmail = optionsRecord.strIncidentEmail;
		}
		else
		{
			// Fall back to the line separated preferences file.
			List<String> lines = FileUtils.readFileLines( this, getResources().getString(R.string.preferencesFile) );
			// The fallback file keeps the incident email at index 7; a file with fewer lines makes
			// get throw.
			if ( lines != null )
				strIncidentEmail = lines.get(7);
		}

		// Null is skipped, so the list may be empty.
		if (strIncidentEmail != null) 
		{
			lstEmails.add( strIncidentEmail );
		}
		
		return lstEmails;
	}
	
	private List<String> getReportSMSPhoneNumbers()
	{
		List<String> lstPhones = new ArrayList<String>();
		String strIncidentSMS = null;

		OptionsRecord optionsRecord = AlertAppCommonFunctions.readOptionsRecord( this );
		if (optionsRecord != null && optionsRecord.strIncidentNo != null && optionsRecord.strIncidentNo.length() != 0)
		{
			strIncidentSMS = optionsRecord.strIncidentNo;
		}
		else
		{
			// Fall back to the line separated preferences file.
			List<String> lines = FileUtils.readFileLines( this, getResources().getString(R.string.preferencesFile) );
			// The fallback file keeps the SMS number at index 6.
			if ( lines != null )
				strIncidentSMS = lines.get(6);
		}

		if (strIncidentSMS != null) 
		{
			lstPhones.add( strIncidentSMS );
		}
		
		return lstPhones;
	}
	
	public void sendEmails()
	{
		try
		{
			// Builds an HTML body of fixed text, then, when a network location is known, a map
			// link with latitude and longitude query parameters.
			StringBuilder sbMessage = new StringBuilder();
			sbMessage.append( getResources().getString(R.string.night_lock_email_body) );

	        Location loc = getLastKnownLocation();
	        if (loc != null)
	        {
	        	sbMessage.append("<br><br>");
	        	sbMessage.append( getResources().getString(R.string.night_lock_email_location) );
	        	sbMessage.append("<br>");
				sbMessage.append( getResources().getString(R.string.map_url) );
				sbMessage.append( "?" );
				sbMessage.append( getResources().getString(R.string.map_url_lat_param) );
				sbMessage.append( "=" );
				sbMessage.append( loc.getLatitude());
				sbMessage.append( "&" );
				sbMessage.append( getResources().getString(R.string.map_url_lon_param) );
				sbMessage.append( "=" );
				sbMessage.append( loc.getLongitude());
	        }
	        
	        sbMessage.append( "<br><br>Regards,<br>");
	        sbMessage.append( "The Acme Alert team" );

			// Any exception while building or sending is caught and dropped, so a failed send is
			// not reported.
			MailServiceRecord mailServiceRecord = new MailServiceRecord(this, "alert", "security");
			mailServiceRecord.setMessageParams(emailList, getResources().getString(R.string.night_lock_email_subject ), sbMessage.toString(), null, null );
			mailServiceRecord.sendMessage();
			
		}
		catch (Exception ex) { }
	}
	
	public void sendSmsMessages()
	{
		try
		{
	        // A null phoneList throws here and is caught with everything else, so no SMS is sent.
	        String phoneNos[] = phoneList.toArray(new String[phoneList.size()]);
	        final String message = getResources().getString(R.string.night_lock_sms_body);
			SmsManager smsManager = SmsManager.getDefault();
			
			// divideMessage splits long text into parts, so each number gets the whole body as one
			// multipart message.
			for ( int i = 0; i < phoneNos.length; ++i )
				smsManager.sendMultipartTextMessage(phoneNos[i], null, smsManager.divideMessage( message ), null, null  );
		}
		catch (Exception ex) { }
	}

    public void stopScan()
    {
        if (bluetoothAdapter != null) 
        {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        } 
    }

	
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback()
	        {
	            @Override
	            public void onLeScan( final BluetoothDevice device, final int rssi, final byte[] scanRecord)
	            {
	                // Every record that parses as an accelerometer reading is handled in turn; the
	                // shared AccelBeacon fields hold the latest one.
	                for (AdRecord record : AdRecord.parseScanRecord(scanRecord))
	                {   
	                	if ( AccelBeacon.parseAdRecord(record.data, record.length) )
                        {
                            Log.i("Accel", String.format("X=%f Y=%f Z=%f", AccelBeacon.xGForce, AccelBeacon.yGForce, AccelBeacon.zGForce ) );
                            
                            // Without calibration this returns from the whole callback and skips
                            // any remaining records.
                            if (accelerometerValues == null) return;
                            
                            if (hasDisplayedBeaconOKToast == false)
                            {
                            	displayToast( getResources().getString(R.string.accel_beacon_ok) );
                            	hasDisplayedBeaconOKToast = true;
                            }

                            if ( AccelBeacon.hasBeaconMovedFromRestingPosition( accelerometerValues, TOLERANCE ))
							{
                            	if (hasBeaconMoved == false)
                            	{
                            		AccelBeaconService.log( "Beacon Moved. Start FlareService" );
    								displayToast( "Beacon has Moved" );
    								hasBeaconMoved = true;
    								// Starts GPS reporting; once FlareService is bound,
    								// serviceConnection starts GPS and broadcasts the phone-call
    								// notice.
    								ScreenUtils.startSendingGPSThruIQC(AccelBeaconService.this, serviceConnection);
    								// SMS go out on the main thread while emails go to a new
    								// SendMessagesThread, so a slow mail send does not hold the
    								// scan callback.
    								runOnUiThread( new Runnable()
    								{
    									public void run()
    									{
    										sendSmsMessages();
    										
    									}
    								});
    								
    								sendMessagesThread = new SendMessagesThread();
    								sendMessagesThread.start();
                            	}
                            }
                            else
                            {
                            	// Only the first in-tolerance reading after a move stops
                            	// FlareService; readings at rest before any move do nothing.
                            	if (hasBeaconMoved == true)
                            	{
                            		AccelBeaconService.log( "Beacon is back in position. Stop FlareService" );
    								displayToast( "Beacon back in Position" );
    								hasBeaconMoved = false;

    								ScreenUtils.stopFlareService( AccelBeaconService.this );
                            	}
                            }
                            
                        }
	                }//for ends
	            }//onLeScan() ends
	    };
	    
	    public Location getLastKnownLocation()
	    {
	    	LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE );
	    	// Uses only the network provider's cached fix, which may be null; sendEmails then
	    	// omits the map link.
	    	return locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER  );
	    }
	 
	    public float getBatteryLevel()
	    {  
	    	// Percentage stored by the last accepted record, 0 before any.
	    	try {return AccelBeacon.batteryPercent; }
	    	catch (Exception ex) { return -1; }
	    }
	    
	    public static String getCalibrationFilename( Context context )
	    {
			// The calibration file sits at the root of external storage under a name from
			// resources; the existence check and the loader share this path.
			return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getResources().getString(R.string.gforce_filename);
	    }
	    
      	public static boolean doesBeaconCalibrationFileExist( Context context )
     	{
    	    return new File( getCalibrationFilename( context ) ).exists();
     	}
     	
     	public AccelerometerValues getSavedAccelValues()
     	{
     		try
     		{
	    	    File calibrationFile = new File( getCalibrationFilename( this ) ); 
	    	    
	    	    char [] contents = new char[(int)calibrationFile.length()];
	    	    
	    	    // The JSON is read in one call into a buffer sized from the file length, then
	    	    // parsed with Gson into AccelerometerValues.
	    	    FileReader fileReader = new FileReader( calibrationFile );
	    	    fileReader.read( contents, 0, (int)calibrationFile.length() );
	    	    fileReader.close();
	    	    
	    	    String jsonStr = new String( contents );
     			
     			Gson gson = new Gson();
     			return gson.fromJson(jsonStr, AccelerometerValues.class);
     		}
     		catch (FileNotFoundException fnfe)
     		{
     			// A missing file or any read or parse error is logged and yields null, which turns
     			// alerts off.
     			log("Beacon Calibration file not found" );
     		}
     		catch (Exception e)
     		{
     		   log("Exception reading beacon calibration file: " + e.getMessage() );
     		}
     		
     		return null;
     	}
     	
    	public void displayToast( final String message)
    	{
    		currentMessage = message;
    		handler.post( new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				Toast.makeText(AccelBeaconService.this, message, Toast.LENGTH_LONG).show();
    			}
    		});
    	}
    	
    	/**
    	 * Reloads only the option-based contacts, so security circle entries added by
    	 * setupContactEmailsAndPhones are dropped.
    	 */
    	public void reloadReportEmailsAndPhones()
    	{
    		emailList = getReportEmails();
    		phoneList = getReportSMSPhoneNumbers();
    	}
    	
    	public static class AdRecord
    	{
			public int length;
			public int type;
			public byte[] data;
			
			public AdRecord( int length, int type, byte[] data)
			{
				super();
				this.length = length;
				this.type = type;
				this.data = data;
			    try {
			    	String str = new String(data, "UTF-8");
			    }
			    catch (UnsupportedEncodingException e) {
			        e.printStackTrace();
			    }
			}
			
			/**
			 * Walks the scan record as length, type and data entries; a zero length, a zero type
			 * or running out of bytes ends the walk. With bytes 02 01 06 at the start, length is
			 * 2, type is 1 and the next entry starts at index 3.
			 */
			public static List<AdRecord> parseScanRecord(byte[] scanRecord) 
			{
	        	List<AdRecord> records = new ArrayList<AdRecord>();
	        	int index = 0;
	        	while (index < scanRecord.length)
	        	{
	        		int length = scanRecord[index++] & 0xff;
	        	    //Done once we run out of records
	        	    if (length == 0 || index >= scanRecord.length) break;
	        	    
	        	    // type keeps the byte's sign, so 0xFF is stored as -1.
	        	    int type = scanRecord[index];
	        	    //Done if our record isn't a valid type
	        	    if (type == 0) break;
	                   
	        	    // copyOfRange pads with zeros when the range runs past the end of the scan
	        	    // record, so a truncated last entry still yields length bytes.
	        	    byte[] data = Arrays.copyOfRange(scanRecord, index+1, index+1+length);
	                   
	        	    records.add(new AdRecord(length, type, data));
	        	    //Advance
	        	    index += length;
	        	}//while ends 
	            
	        	return records;                
			}
	    	
			@Override
			public String toString() 
			{
				final StringBuilder builder = new StringBuilder();
				builder.append("AdRecord. length: ").append(length).append(" data:");

				for (byte b : data)
				{
					// Java formats a negative byte with %X as its unsigned value, so -1 prints FF.
					builder.append( String.format(" %02X", b ));
				}

				return builder.toString();
			}
    	}
    	
    	public static void log(String message)
    	{
    		// Writes to logcat and the dump log; logging errors are caught so callers never see
    		// them.
    		try
    		{
	    		Log.i( "AccelBeaconService", message );
	    		DumpLogger.log( LOG_PREFIX + message );
    		}
    		catch (Exception e)
    		{
    		}
    	}
}
