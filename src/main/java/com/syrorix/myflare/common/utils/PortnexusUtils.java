/*
 * Static helpers shared across the app: server lookups, the stored security circle, encryption,
 * the device phone number and a GPS wake-up. The three server calls post to
 * MyFlareVariables.getServletUrl() with an ft query value. The zone and circle lookups retry every
 * 30 seconds for up to 120 attempts, so they can block their thread for an hour and must run off
 * the main thread. The current security circle is kept as JSON in the shared preferences file
 * MY_PREFS_NAME; saving or removing it also sends an ENTER or EXIT broadcast. encryptAES2 returns
 * nothing and leaves its results in the static fields encryptedValue and encryptedIV.
 */
package com.syrorix.myflare.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.syrorix.myflare.app.MyFlareApplication;
import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.domain.ErrorMessageException;
import com.syrorix.myflare.common.domain.MyFlareAdminUser;
import com.syrorix.myflare.common.domain.MyFlareVariables;
import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.domain.SecurityZone;
import com.syrorix.myflare.common.services.MyFlareServerIntentService;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/*****************************************************************************************
 *	The Class PortnexusUtils.
 *****************************************************************************************/
public class PortnexusUtils {

	
	/** The Constant MYFLARE_ALERT_TAG. */
	public static final String MYFLARE_ALERT_TAG = "MYFLARE ALERT";
	
	/** The Constant REQUEST_TIMED_OUT. */
	public static final String REQUEST_TIMED_OUT = "Your request timed out";
    
    /** The can use camera. */
    public static boolean isOKToUseCamera = true;
    
    /** The WebRTC caller name. */
    public static String webRTCCallerName;
    
    /**
     * Instantiates a new portnexus utils.
     */
    public PortnexusUtils() {
	   
   }
    
	/**
	 * Gets the user and role from server.
	 *
	 * @param phNumber the phone number
	 * @return the user and role from server
	 */
	public static MyFlareAdminUser getUserAndRoleFromServer(String phNumber) {
		
		// phNumber is appended as-is, without URL encoding.
		String strServerName = MyFlareVariables.getServletUrl() + "?ft=5&ph=";
		String strFinalUrl = strServerName + phNumber;

		// make request
		try {
			HttpPost httpPost = new HttpPost(strFinalUrl);

			// Making HTTP Request		
			HttpClient httpClient = new DefaultHttpClient();

			// A single attempt with no retry; network errors go to the catch below.
			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

	        if ( statusCode == HttpStatus.SC_OK ) {

	        	String strFinalResponse = EntityUtils.toString(response.getEntity());
	    		Log.d(MYFLARE_ALERT_TAG, "Final Response = " + strFinalResponse);
	    		Log.d(MYFLARE_ALERT_TAG, "Final Status = " + statusCode);
	            Gson gson = new Gson();
	            // A body containing <message> is treated as no user found, and it returns null
	            // without going to the exception handler.
	            if (strFinalResponse.contains("<message>")) {
	            	return null;
	            } else {
	            	return gson.fromJson(strFinalResponse, MyFlareAdminUser.class);
	            }
	        } else {
        		// A non-200 status is turned into an exception, so it is reported and logged like
        		// a network error. For example, status 500 gives the message "500: Your request
        		// timed out".
        		throw new Exception(statusCode + ": " + REQUEST_TIMED_OUT);
	        }

		} catch (Exception e) {
			// hand every exception to the application's central handler
		    ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
			Log.d(MYFLARE_ALERT_TAG, "Exception = " + e.getMessage());
		}
		
		// Reached after any exception, so null covers no user, a server message and a failed
		// request alike.
		return null;		

	}

	/**
	 * Gets the security zones from server.
	 *
	 * @return the security zones from server
	 */
	public static SecurityZone[] getSecurityZonesFromServer() {
		
		DumpLogger.log("getSecurityZonesFromServer");
		
		String strServerName = MyFlareVariables.getServletUrl();
		String strFinalUrl = strServerName + "?ft=9";

		// try up to 120 times
		for (int i = 0; i < 120; i++) {

			// make request
			try {
				// Any failure here, including a non-200 status or JSON that Gson cannot parse, is
				// only logged and then retried. There are 120 attempts, each followed by a
				// 30-second wait, the last one included, so giving up takes at least 60 minutes.
				HttpPost httpPost = new HttpPost(strFinalUrl);
	
				// Making HTTP Request		
				HttpClient httpClient = new DefaultHttpClient();
	
				HttpResponse response = httpClient.execute(httpPost);

				int statusCode = response.getStatusLine().getStatusCode();
	
		        if ( statusCode == HttpStatus.SC_OK ) {
		        	String strFinalResponse = EntityUtils.toString(response.getEntity());
		    		DumpLogger.log("Security Zones Response = " + strFinalResponse);
		    		DumpLogger.log("Security Zones Status = " + statusCode);
		            Gson gson = new Gson();
		            // A body containing detailedMessage is taken as a server error and ends the
		            // retries at once with null.
		            if (strFinalResponse.contains("detailedMessage")) {
		            	return null;
		            } else {
		            	return gson.fromJson(strFinalResponse, SecurityZone[].class);
		            }
		        } else {
	        		throw new Exception(statusCode + ": " + REQUEST_TIMED_OUT);
		        }
	
			} catch (Exception e) {
				DumpLogger.log("getSecurityZonesFromServer Exception: " + e.getMessage());
			} 
			
			// wait 30 seconds, then retry
    		try {
    			// An interrupt cuts this wait short but is swallowed, so the loop goes on to the
    			// next attempt.
    			Thread.sleep(30000);
    		} catch(InterruptedException ex) {}
		}
		
		// Reached only when every attempt has failed.
		return null;		

	}
	
	/**
	 * Gets the security circle.
	 *
	 * @param key the key
	 * @return the security circle
	 */
	public static SecurityCircle getSecurityCircle(String key) {
		
		DumpLogger.log("getSecurityCircle key=" + key);
		
		String strServerName = MyFlareVariables.getServletUrl();
		// The key is appended without URL encoding.
		String strFinalUrl = strServerName + "?ft=10&sck=" + key;

		// try up to 120 times
		for (int i = 0; i < 120; i++) {

			// make request
			try {
				HttpPost httpPost = new HttpPost(strFinalUrl);
	
				// Making HTTP Request		
				HttpClient httpClient = new DefaultHttpClient();
	
				HttpResponse response = httpClient.execute(httpPost);

				int statusCode = response.getStatusLine().getStatusCode();
	
		        if ( statusCode == HttpStatus.SC_OK ) {
		        	String strFinalResponse = EntityUtils.toString(response.getEntity());
		    		DumpLogger.log("Security Circle Response = " + strFinalResponse);
		    		DumpLogger.log("Security Circle Status = " + statusCode);
		            Gson gson = new Gson();
		            if (strFinalResponse.contains("detailedMessage")) {
		            	// The error body is parsed into ErrorMessageException only to log its
		            	// message. Both this branch and the <message> branch return null without
		            	// retrying, unlike a non-200 status.
		            	ErrorMessageException ex = gson.fromJson(strFinalResponse, ErrorMessageException.class);
		        		DumpLogger.log(ex.getMessage());
		            	return null;
		            } else if (strFinalResponse.contains("<message>")) {
		            	return null;
		            } else {
		            	return gson.fromJson(strFinalResponse, SecurityCircle.class);
		            }
		        } else {
	        		throw new Exception(statusCode + ": " + REQUEST_TIMED_OUT);
		        }
	
			} catch (Exception e) {
				DumpLogger.log("Exception = " + e.getMessage());
			} 
			
			// wait 30 seconds, then retry
    		try {
    			Thread.sleep(30000);
    		} catch(InterruptedException ex) {}
		}
		
		return null;		

	}

	/** The Constant PREFS_CURRENT_SECURITY_CIRCLE. */
	public static final String PREFS_CURRENT_SECURITY_CIRCLE = "currentSecurityCircle";

	/** The Constant BROADCAST_ACTION_ENTER_SECURITY_CIRCLE. */
	public static final String BROADCAST_ACTION_ENTER_SECURITY_CIRCLE = "com.portnexus.myflare.ENTER_SECURITY_CIRCLE";

	/** The Constant BROADCAST_ACTION_EXIT_SECURITY_CIRCLE. */
	public static final String BROADCAST_ACTION_EXIT_SECURITY_CIRCLE = "com.portnexus.myflare.EXIT_SECURITY_CIRCLE";

	/**
	 * Save current security circle.
	 *
	 * @param context the context
	 * @param securityCircle the security circle
	 */
	public static void saveCurrentSecurityCircle(Context context, SecurityCircle securityCircle) {
		
        Gson gson = new Gson();
        // The whole circle is stored and broadcast as one JSON string, which
        // getCurrentSecurityCircle turns back into an object with Gson.
        String strSecurityCircle = gson.toJson(securityCircle);
        
		SharedPreferences prefs = context.getSharedPreferences(
			      MY_PREFS_NAME, Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(PREFS_CURRENT_SECURITY_CIRCLE, strSecurityCircle);

	    // apply updates the in-memory preferences at once and writes to disk in the background, so
	    // a later getCurrentSecurityCircle or isInSecurityCircle already sees the new value.
	    editor.apply();
	    
	    // broadcast that we have joined a security circle
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_ACTION_ENTER_SECURITY_CIRCLE);
	    // Receivers get the same JSON under the extra securityCircle.
	    intent.putExtra("securityCircle", strSecurityCircle);
	    context.sendBroadcast(intent);
	}

	/**
	 * Gets the current security circle.
	 *
	 * @param context the context
	 * @return the current security circle
	 */
	public static SecurityCircle getCurrentSecurityCircle(Context context) {
		
		SharedPreferences prefs = context.getSharedPreferences(
			      MY_PREFS_NAME, Context.MODE_PRIVATE);
	    // A null result means no circle is stored.
	    String strSecurityCircle = prefs.getString(PREFS_CURRENT_SECURITY_CIRCLE, null);
	    if (strSecurityCircle != null) {
	        Gson gson = new Gson();
	        return gson.fromJson(strSecurityCircle, SecurityCircle.class);
	    } else {
	    	return null;
	    }
	}

	/**
	 * Removes the current security circle.
	 *
	 * @param context the context
	 */
	public static void removeCurrentSecurityCircle(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
			      MY_PREFS_NAME, Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = prefs.edit();
	    editor.remove(PREFS_CURRENT_SECURITY_CIRCLE);
	    editor.apply();
	    
	    // broadcast that we have left a security circle
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_ACTION_EXIT_SECURITY_CIRCLE);
	    // The exit broadcast carries no extras, so receivers learn only that the circle was left.
	    context.sendBroadcast(intent);
	}

	/** The Constant MY_PREFS_NAME. */
	public static final String MY_PREFS_NAME = "com.portnexus.myflare";

	/**
	 * Checks if is in security circle.
	 *
	 * @return true, if is in security circle
	 */
	public static boolean isInSecurityCircle() {
		
		// Uses the application context, so it needs no caller context. It only checks that a
		// circle string exists and does not parse it.
		Context appContext = MyFlareApplication.getAppContext();
		SharedPreferences prefs = appContext.getSharedPreferences(
			      MY_PREFS_NAME, Context.MODE_PRIVATE);
	    String strSecurityCircle = prefs.getString(PREFS_CURRENT_SECURITY_CIRCLE, null);

        if (strSecurityCircle != null) {
        	return true;
        } else {
        	return false;
        }
	}

	/**
	 * Download and setup geofences.
	 */
	public static void downloadAndSetupGeofences() {
		// The actual work is handed to MyFlareServerIntentService with the application context.
		DumpLogger.log("PortnexusUtils.downloadAndSetupGeofences");
		// start IntentService to download and setup geofences.
		MyFlareServerIntentService.startActionSetupGeofences(MyFlareApplication.getAppContext());
	}

	/** The encrypted value. */
	public static String encryptedValue;
	
	/** The encrypted iv. */
	public static String encryptedIV;

	/**
	 * Encrypt string.
	 *
	 * @param val the val
	 * @return the string
	 */
	public static String encryptAES(String val)
	{
	    try 
	    {
	        // Key and IV are built from the same fixed string, so the same input always encrypts
	        // to the same output.
	        SecretKeySpec sKey = new SecretKeySpec("KEY_PLACEHOLDER_".getBytes(), "AES");
	        IvParameterSpec iv = new IvParameterSpec("KEY_PLACEHOLDER_".getBytes()); // expects 16 bytes
	        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
	        c.init(Cipher.ENCRYPT_MODE, sKey, iv);
	        // The input is encoded as UTF-8, and the ciphertext comes back as single-line Base64
	        // (NO_WRAP). Any failure prints the stack trace and returns null.
	        return new String(Base64.encode(c.doFinal(val.getBytes("UTF-8")), Base64.NO_WRAP));
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Encrypt string2.
	 *
	 * @param plainText the plain text
	 */
	public static void encryptAES2(String plainText)
	{

		try {
			// reset the results of any previous call
			encryptedValue = null;
			encryptedIV = null;
		String password = "PASSWORD_PLACEHOLDER";
		String hardCodedEncryptionKey = "SALT_PLACEHOLDER";
		byte[] salt = new String(hardCodedEncryptionKey).getBytes("Utf8");
		

		
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		
		
		// The key is derived with PBKDF2 using HMAC-SHA1, from a fixed password and salt, with
		// 2048 iterations and a 256-bit length.
		SecretKey tmp = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 2048, 256));
		SecretKey secret = tmp;
		
			Cipher cipher;
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// No IV is passed, so the cipher generates a random one, which getIV reads back after
			// encryption. Each call therefore gives a different ciphertext, and the value and IV
			// are both needed to decrypt.
			cipher.init(Cipher.ENCRYPT_MODE, secret);
			// getBytes() with no argument uses the platform default charset, unlike encryptAES,
			// which uses UTF-8.
			byte[] data =  Base64.encode(cipher.doFinal(plainText.getBytes()), Base64.DEFAULT);
		byte[] iv = cipher.getIV();
		encryptedValue = new String(data);
		encryptedIV = new String(Base64.encode(iv, Base64.DEFAULT));
		
		//strip \n from the encryptedValue
		if(encryptedValue != null && encryptedValue.endsWith("\n")){
			// Base64.DEFAULT ends its output with a newline, and only that final one is removed
			// here. Outputs longer than 76 characters also carry inner line breaks, which stay.
			encryptedValue = encryptedValue.substring(0, encryptedValue.length() - 1);
		}
		
		//strip \n from the encryptedIV
		if(encryptedIV != null && encryptedIV.endsWith("\n")){
			encryptedIV = encryptedIV.substring(0, encryptedIV.length() - 1);
		}

		Log.d("encryptString: ", encryptedValue);
		Log.d("encryptString iv:", encryptedIV);
			
		} catch (Exception e) {
	        // On failure both fields stay null from the reset at the top, so callers must check
	        // them for null.
	        e.printStackTrace();
		}
	}

	/**
	 * Gets the my phone number.
	 *
	 * @param context the context
	 * @return the my phone number
	 */
	public static String getMyPhoneNumber(Context context){
	    String phoneNumber;
	    try {
	        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        phoneNumber = tMgr.getLine1Number();
			// null is turned into an empty string here so the startsWith and length checks below
			// cannot fail.
			if (phoneNumber == null || phoneNumber.length() == 0) {
				phoneNumber = "";
			}
			// remove first + (if it exists)
			if(phoneNumber != null && phoneNumber.startsWith("+")) {
				phoneNumber = phoneNumber.substring(1);
			}
			// add a 1 (if there is a number and it does not start with one)
			if(phoneNumber.length() > 0 && !phoneNumber.startsWith("1")) {
				// Worked examples: +442071234567 loses the plus to give 442071234567, then gains a
				// 1 to give 1442071234567. +15551234567 ends as 15551234567. An empty number stays
				// empty.
				phoneNumber = "1" + phoneNumber;
			}

	    } catch(Exception e) {
	        // Any exception, for example from a missing phone permission, yields an empty string.
	        phoneNumber="";
	    }
	    return phoneNumber;
	}

	/**
	 * Force fix from location manager.
	 *
	 * @param context the context
	 */
	public static void forceFixFromLocationManager(Context context) {
		// Request a single GPS update so that the phone turns on GPS and gets a fix.
		try {
	          // The listener ignores every callback and exists only because requestSingleUpdate
	          // needs one.
	          LocationListener locationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
					}

					@Override
					public void onProviderDisabled(String provider) {}

					@Override
					public void onProviderEnabled(String provider) {}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {}
				};
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        // A null Looper sends callbacks to the calling thread's Looper, so a thread without
	        // one makes this throw. That error, a missing location permission and a missing GPS
	        // provider are all swallowed by the empty catch.
	        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
		} catch (Exception ex) {}
	}
}
