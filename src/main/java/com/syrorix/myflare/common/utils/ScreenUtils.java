/*
 * Decides which screen the app opens on by checking which setup files exist, and holds helpers
 * that the screens share. getApplicationStatus turns file presence into one of the status
 * constants, using different rules for each app name. getScreenAfterSplashScreen maps that status
 * to an activity class. The navigation helpers start a screen with extras and then finish the
 * caller. The service helpers start or signal FlareService. The HTTP helpers post form fields with
 * Apache HttpClient on the calling thread and pass failures to ApplicationData's uncaught
 * exception handler.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.ui.screens.ActivationMenuScreen;
import com.syrorix.myflare.common.ui.screens.AssignEmailRecipients;
import com.syrorix.myflare.common.ui.screens.AssignTextRecipients;
import com.syrorix.myflare.common.ui.screens.EULAActivity;
import com.syrorix.myflare.common.ui.screens.EmergencyRunScreen;
import com.syrorix.myflare.common.ui.screens.InitiateFlaresScreen;
import com.syrorix.myflare.common.ui.screens.InitiateWatchMeScreen;
import com.syrorix.myflare.common.ui.screens.MainMenu;
import com.syrorix.myflare.common.ui.screens.OptionsScreen;
import com.syrorix.myflare.common.ui.screens.PickContact;
import com.syrorix.myflare.common.ui.screens.PickEmailContact;
import com.syrorix.myflare.common.ui.screens.PromocodeScreen;
import com.syrorix.myflare.common.ui.screens.SystemAccess;
import com.syrorix.myflare.common.ui.screens.UserProfileScreen;
import com.syrorix.myflarealert.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Controls which screen to load by checking which setup files are available
 * (licence, promocode, preferences, recipients and user profile)
 */
public class ScreenUtils {
	/**
	 * Status codes returned by getApplicationStatus. The "alert" app uses 0, 1, 2, 4, 5, 6 and 7,
	 * while "world", "charity" and "lite" use 0 through 4.
	 */
	public static final int NO_DATA_AVAILABLE = 0;
	public static final int LICENSE_AGREEMENT_COMPLETED = 1;
	public static final int PROMOCODE_PAGE_COMPLETED = 2;

	public static final int PREFERENCES_COMPLETED = 3;

	public static final int FINAL_SETUP_COMPLETE = 4;
	public static final int INIT_TEXT_SETUP_COMPLETED = 5;
	public static final int INIT_EMAIL_SETUP_COMPLETED = 6;
	public static final int USER_PROFILE_SETUP_COMPLETED = 7;
	static String responseString;
	static String userID;
	

	/**
	 * Checks each setup file once, then applies the rule ladder for the current app name; the
	 * first matching branch wins. For example, in "alert" with no licence file, the user info file
	 * on external storage, a phone list and no e-mail list, the full-setup test fails and the call
	 * returns INIT_TEXT_SETUP_COMPLETED.
	 */
	public static int getApplicationStatus(Context context) {
		Resources resources = context.getResources();
		String promocodeFileName = 
				ApplicationData.getXmlArrayValueByTag(context, R.array.promocode_file);
		boolean isLicenseFileAvailable = FileUtils.isFileAvailable(context,
				resources.getString(R.string.licenseFile));
		boolean isPromocodeFileAvailable = FileUtils.isFileAvailable(context,
				promocodeFileName);

		boolean isPreferencesFileAvailable = FileUtils.isFileAvailable(context,
				resources.getString(R.string.preferencesFile));

		// The user info file is read from a "userinfo" folder on external storage, not from
		// app-private files like the other checks.
		String sdcardfile = Environment.getExternalStorageDirectory() + "/userinfo/";

		boolean userInfoFile = FileUtils.isFileAvailableInSDCard(context,
				sdcardfile + resources.getString(R.string.userInfoFile));
		boolean isRecipientsOrRecordsAvl = FileUtils.isFileAvailable(context,
				resources.getString(R.string.phoneListFile));
		boolean isEmailRecipentsAvl = FileUtils.isFileAvailable(context,
				resources.getString(R.string.emailListFile));
		boolean isEmergencyMessageAvl = FileUtils.isFileAvailable(context,
				resources.getString(R.string.emergencyMessageFile));
		boolean isUserProfileFile = FileUtils.isFileAvailable(context,
				resources.getString(R.string.userprofileFile));

		if (ApplicationData.getAppName(context.getApplicationContext())
				.equalsIgnoreCase("alert")) {

			// Setup is complete once recipients, user profile and preferences are all present
			if ((isLicenseFileAvailable || userInfoFile)
					&& (isRecipientsOrRecordsAvl || isEmailRecipentsAvl)
					&& isUserProfileFile && isPreferencesFileAvailable) {
				return FINAL_SETUP_COMPLETE;
			}

			// The two branch groups that follow, one with the licence file and one without, return
			// the same states. So once the user info file exists, the licence file no longer
			// changes the result.
			if ((!isLicenseFileAvailable && userInfoFile) && !isRecipientsOrRecordsAvl) {
				return PROMOCODE_PAGE_COMPLETED;
			} else if ((!isLicenseFileAvailable && userInfoFile)
					&& isRecipientsOrRecordsAvl && !isEmailRecipentsAvl) {
				return INIT_TEXT_SETUP_COMPLETED;
			} else if ((!isLicenseFileAvailable && userInfoFile)
					&& isRecipientsOrRecordsAvl && isEmailRecipentsAvl && !isUserProfileFile) {
				return INIT_EMAIL_SETUP_COMPLETED;
			} 
			else if ((!isLicenseFileAvailable && userInfoFile)
					&& isRecipientsOrRecordsAvl && isEmailRecipentsAvl && isUserProfileFile && !isPreferencesFileAvailable) {
				return USER_PROFILE_SETUP_COMPLETED;
			}
			else if ((isLicenseFileAvailable && userInfoFile)
					&& !isRecipientsOrRecordsAvl) {
				return PROMOCODE_PAGE_COMPLETED;
			} else if ((isLicenseFileAvailable && userInfoFile)
					&& isRecipientsOrRecordsAvl && !isEmailRecipentsAvl) {
				return INIT_TEXT_SETUP_COMPLETED;
			}
			else if ((isLicenseFileAvailable && userInfoFile)
					&& isRecipientsOrRecordsAvl && isEmailRecipentsAvl && !isUserProfileFile) {
				return INIT_EMAIL_SETUP_COMPLETED;
			} 
			else if ((isLicenseFileAvailable && userInfoFile)
					&& isRecipientsOrRecordsAvl && isEmailRecipentsAvl && isUserProfileFile && !isPreferencesFileAvailable) {
				return USER_PROFILE_SETUP_COMPLETED;
			}
			else if (isLicenseFileAvailable && !userInfoFile) {
				return LICENSE_AGREEMENT_COMPLETED;
			}
			else {
				return NO_DATA_AVAILABLE;
			}

		}else {

			if (ApplicationData.getAppName(context.getApplicationContext())
					.equalsIgnoreCase("world")
					|| ApplicationData
							.getAppName(context.getApplicationContext())
							.equalsIgnoreCase("charity")
					|| ApplicationData
							.getAppName(context.getApplicationContext())
							.equalsIgnoreCase("lite")) {

				// The order matters: a licence with preferences but no emergency message or
				// recipients yields PREFERENCES_COMPLETED, even if a promocode file also exists.
				if (isLicenseFileAvailable && isEmergencyMessageAvl
						&& (isRecipientsOrRecordsAvl || isEmailRecipentsAvl)) {
					return FINAL_SETUP_COMPLETE;
				} else if (isLicenseFileAvailable && isPreferencesFileAvailable) {
					return PREFERENCES_COMPLETED;
				} else if (isLicenseFileAvailable && isPromocodeFileAvailable) {
					return PROMOCODE_PAGE_COMPLETED;
				} else if (isLicenseFileAvailable) {
					return LICENSE_AGREEMENT_COMPLETED;
				} else {
					return NO_DATA_AVAILABLE;
				}
			}

		}

		// Any other app name falls through to here.
		return NO_DATA_AVAILABLE;
	}
	
	/**
	 * Checks whether one of the last setup files exists, meaning the final
	 * setup emails have been sent
	 */
	public static boolean isFinalSetupMailsSent(Context context) {
		// Either of the two last-setup files is enough for this to return true.
		Resources resources = context.getResources();
		return FileUtils.isFileAvailable(context,
				resources.getString(R.string.lastSetupFile))
				|| FileUtils.isFileAvailable(context,
						resources.getString(R.string.lastSetupFile1));
	}

	/**
	 * Returns the activity class to start after the splash screen. An unknown app name keeps the
	 * SystemAccess default, and an "alert" status with no match opens EULAActivity.
	 */
	public static Class<?> getScreenAfterSplashScreen(Context context) {

		int loadScreen = getApplicationStatus(context);
		Class<?> screenName = SystemAccess.class;

		// A licence-only state is moved on one step: hard-coded user info is written first, and
		// then the promocode state is used. For example, in "alert" this lands on
		// AssignTextRecipients.
		if (loadScreen == LICENSE_AGREEMENT_COMPLETED) {
			PromocodeScreen.updateUserInfoHardCoded(new OptionsRecord(), context);
			loadScreen = PROMOCODE_PAGE_COMPLETED;
		}

		if (ApplicationData.getAppName(context.getApplicationContext())
				.equalsIgnoreCase("world")
				|| ApplicationData.getAppName(context.getApplicationContext())
						.equalsIgnoreCase("lite")
				|| ApplicationData.getAppName(context.getApplicationContext())
						.equalsIgnoreCase("charity")) {

			if (loadScreen == FINAL_SETUP_COMPLETE) {
				screenName = ActivationMenuScreen.class;
			} else if (loadScreen == PREFERENCES_COMPLETED) {
				screenName = MainMenu.class;
			} else if (loadScreen == PROMOCODE_PAGE_COMPLETED) {
				screenName = OptionsScreen.class;
			} else if (loadScreen == LICENSE_AGREEMENT_COMPLETED) {
				screenName = PromocodeScreen.class;
			} else {
				screenName = SystemAccess.class;
			}
		} else if (ApplicationData.getAppName(context.getApplicationContext())
				.equalsIgnoreCase("alert")) {
			
				if (loadScreen == FINAL_SETUP_COMPLETE) {
					screenName = ActivationMenuScreen.class;
				} else if (loadScreen == PROMOCODE_PAGE_COMPLETED) {
					screenName = AssignTextRecipients.class;
				}
				else if(loadScreen == INIT_TEXT_SETUP_COMPLETED){
					screenName = AssignEmailRecipients.class;
				}
				else if(loadScreen == INIT_EMAIL_SETUP_COMPLETED){
					screenName = UserProfileScreen.class;
				}
				else if(loadScreen == USER_PROFILE_SETUP_COMPLETED){
					screenName = OptionsScreen.class;
				}
				else if (loadScreen == LICENSE_AGREEMENT_COMPLETED) {
					screenName = PromocodeScreen.class;
				} 
				else {
					screenName = EULAActivity.class;
				}

		}

		return screenName;

	}

	/**
	 * Replacing the current screen with other
	 */
	public static void unloadMeAndLoadScreen(Activity caller, Class<?> cls) {
		// The caller is finished after the new screen starts, so pressing Back does not return to
		// it.
		caller.startActivity(new Intent(caller, cls));
		caller.finish();
	}

	/**
	 * Sleeps the current thread for the given number of milliseconds
	 */
	public static void sleep(long milliseconds) throws InterruptedException {
		Thread.sleep(milliseconds);
	}

	/**
	 * Sleeps and silently ignores any exception
	 */
	public static void sleep(long milliseconds, boolean silentForError) {
		try {
			// An interrupt ends the sleep early, and the exception is swallowed, so the caller is
			// not told.
			sleep(milliseconds);
		} catch (Exception e) {
		}
	}

	public static void showAlertDialog(Activity activity, String message) {
		// The dialog can be cancelled with Back, and OK only dismisses it; no other action
		// follows.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(true).setPositiveButton(
				"OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Performs a blocking POST. With null pairs, the request has no form body. It returns null on
	 * any failure, so callers must check the result before using it.
	 */
	public static HttpResponse postData(String url,
			List<NameValuePair> nameValuePairs) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			if (nameValuePairs != null) {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}

			// Execute HTTP Post Request
			return httpClient.execute(httppost);
		} catch (Exception e) {
			Log.d("MYFLARE ALERT", "postData Exception " + e.getMessage());
			ApplicationData.unCaughtExceptionHandler.uncaughtException(
					Thread.currentThread(), e);

		}
		return null;
	}

	/**
	 * Returns true only if the body equals "Passed", ignoring case. A null response throws inside
	 * the try block and is caught, leaving the body empty, so the result is false.
	 */
	public static boolean processResponse(HttpResponse response) {
		String responseBody = "";

		try {
			responseBody = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			Log.d("MYFLARE ALERT", "processResonse Exception " + e.getMessage());
			ApplicationData.unCaughtExceptionHandler.uncaughtException(
					Thread.currentThread(), e);
		}

		if (responseBody.equalsIgnoreCase("Passed")) {
			return true;
		}

		return false;
	}

	public static void pickContact(Activity caller, int requestCode) {
		// The chosen contact comes back through the caller's onActivityResult, under the same
		// requestCode.
		caller.startActivityForResult(new Intent(caller, PickContact.class),
				requestCode);

	}

	public static String getDeviceID(Activity caller) {
		// Reading the device ID through TelephonyManager requires the READ_PHONE_STATE permission.
		return ((TelephonyManager) caller
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	
	
	public static void proceedToConfirmationScreen(Activity caller,
			Class<?> cls, String isConfigureApp, String messageToConfirm,String screenTitle) {
		// The screen title is stored under the SCREEN_TYPE key, so the target screen must read it
		// from there.
		Intent intent = new Intent(caller, cls);
		Bundle extras = new Bundle();
		extras.putString("SCREEN_BODY", messageToConfirm);
		extras.putString("IS_CONFIGURE_APP", isConfigureApp);
		extras.putString("SCREEN_TYPE", screenTitle);
		intent.putExtras(extras);
		caller.startActivity(intent);
		caller.finish();
	}

	public static void pickEmailContact(Activity caller, int requestCode) {
		caller.startActivityForResult(new Intent(caller, PickEmailContact.class),
				requestCode);

	}

	/**
	 * Replaces the current screen with the given one, passing the
	 * IS_CONFIGURE_APP option along
	 */
	public static void proceedToConfigurationScreen(Activity caller,
			Class<?> cls, String isConfigureApp) {
		// Only the IS_CONFIGURE_APP extra is passed; the caller is then finished.
		Bundle extras = new Bundle();
		extras.putString("IS_CONFIGURE_APP", isConfigureApp);
		Intent intent = new Intent(caller, cls);
		intent.putExtras(extras);
		caller.startActivity(intent);
		caller.finish();
	}

	public static void proceedToCallScreen(Activity caller, String runType,String phoneNumberToCall) {

		Bundle extras = new Bundle();
		extras.putString("RUNTYPE", runType);
		extras.putString("PNUM", phoneNumberToCall);
		// The run type and phone number go to EmergencyRunScreen under the RUNTYPE and PNUM keys.
		Intent intent = new Intent(caller, EmergencyRunScreen.class);
		intent.putExtras(extras);
		caller.startActivity(intent);
		caller.finish();
		
	}
	
	/**
	 * Joins the valid list items into one string, one item per line
	 */
	public static String trimAndGetListAsString(List<String> trimList) {
		// Every kept item is followed by a newline, including the last one. For example, [" a",
		// "", "b"] becomes " a\nb\n". A null list, or one that is all blank, gives an empty
		// string.
		String trimmedList = "";
		trimList = ScreenUtils.trimStringList(trimList);
		if (trimList != null) {
			for (int i = 0; i < trimList.size(); i++) {
				String remStr = trimList.get(i);
				trimmedList = trimmedList + remStr + "\n";
			}
		}
		return trimmedList;
	}
	/**
	 * Scans every running service, because the limit is Integer.MAX_VALUE, and compares class
	 * names without regard to case.
	 */
	private static boolean isMyServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (FlareService.class.getName().equalsIgnoreCase(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	public static void startFlareService(Context context, ServiceConnection connection){
		DumpLogger.log("startFlareService");
		// A fresh start binds first, when a connection is given, and then calls startService. The
		// started service therefore keeps running after the caller unbinds.
		if(!isMyServiceRunning(context)){
			Intent service = new Intent(context, FlareService.class);
			// Bind only if we have a valid connection
			if (connection != null)
				context.bindService(service, connection, Context.BIND_AUTO_CREATE);
			// Start the service 
			context.startService(service);	
		} else {
			// When the service is already running, the connection is not bound; the service is
			// only told to begin location flares.
			DumpLogger.log("FlareService already running. Start GPS");
			sendStartGPSIntentToFlareService(context);
		}
	}

	public static void stopFlareService(Context context) {
		Intent service = new Intent(context, FlareService.class);
		// Stopping has no effect on any bindings that are still active.
		context.stopService(service);
	}

	public static void startSendingGPSThruIQC(Context context, ServiceConnection connection) {
		// Delegates unchanged to startFlareService.
		startFlareService(context, connection);
	}

	public static void sendStartGPSIntentToFlareService(Context context){
		// Any broadcast receiver registered for the start-location action gets this message, not
		// only the service.
		Intent intent = new Intent();
		intent.setAction(FlareService.BROADCAST_ACTION_START_LOCATION_FLARES);
		context.sendBroadcast(intent);
	}

	/**
	 * Checks whether the 30 day trial, counted from the last modification of
	 * the trial file, has expired. Creates the trial file when it is missing.
	 * The trial period is fixed in code.
	 */
	public static boolean is30TrialExpired(Context context) {
	
		// Despite its name, this constant holds the day count, not milliseconds.
		final long THIRTY_DAYS_IN_MILLISECONDS = 30;
		final long MILLISECONDS_IN_A_DAY = 24*60*60*1000;
		// The day count times 86,400,000 ms per day gives 2,592,000,000 ms.
		final long DUR_IN_MILLISECS = THIRTY_DAYS_IN_MILLISECONDS*MILLISECONDS_IN_A_DAY;

		String swrvPath = Environment.getExternalStorageDirectory()+ File.separator + context.getResources().getString(R.string.trial_filename);
		File f = new File(swrvPath);

		// The trial clock starts on the first call: a missing file is created and the trial counts
		// as not expired. A creation failure is ignored, so the next call again reports not
		// expired.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (Exception e) {
			}
			return false;
		}
		long currentTimeInMillis = (new Date()).getTime();
		// Expired only when the file's last change is more than 30 days before now. For example, a
		// file changed 31 days ago returns true, while one changed 29 days ago returns false.
		if (currentTimeInMillis - DUR_IN_MILLISECS > f.lastModified())
			return true;

		return false;
	}
	
	/**
	 * Starts the flare service and launches the initiate screen with the run details.
	 */
	public static void startFlaresScreen(Activity context, ServiceConnection conn, String runType){
		
		
		// The service is started, or told to send location, before the initiate screen opens.
		ScreenUtils.startSendingGPSThruIQC(context, conn);

		Intent intent = null;
		
		// Every run starts with all phase, call and video flags set to false, for the target
		// screen to update.
		Bundle bundle = new Bundle();
		bundle.putString("RUN_TYPE", runType);
		bundle.putBoolean("IS_PHASE1_COMPLETED", false);
		bundle.putBoolean("IS_PHASE2_COMPLETED", false);
		bundle.putBoolean("IS_PHONE_CALL_MADE", false);
		bundle.putBoolean("IS_VIDEO_RECORDED", false);
		
		// The "watch me" run type is matched without regard to case; any other value opens the
		// flares screen.
		if(runType.equalsIgnoreCase("watch me"))
			intent = new Intent(context,InitiateWatchMeScreen.class);
		else
			intent = new Intent(context,InitiateFlaresScreen.class);
		
		intent.putExtras(bundle);
		context.startActivity(intent);
		context.finish();
		
		
	}
	
	/**
	 * Return current installed app version as it is set in AndroidManifest.xml
	 */
	public static String getVersionName(Activity context){
		// Returns an empty string when the package lookup fails.
		String version = "";
		try{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		}catch(Exception e){
			Log.d("MYFLARE ALERT", "getVersionName Exception "+e.getMessage());
			ApplicationData.unCaughtExceptionHandler.uncaughtException(
					Thread.currentThread(), e);	
		}
		
		return version;
	}

	public static boolean isTextOrEmailConfiguredWithEmgMsg(Activity caller) {

		boolean isAssignedPhoneNumber = FileUtils.isFileAvailable(caller, caller
				.getString(R.string.phoneListFile));
		boolean isPersonsToEmail = FileUtils.isFileAvailable(caller, caller
				.getString(R.string.emailListFile));
		boolean hasEmgMsg = FileUtils.isFileAvailable(caller, caller
				.getString(R.string.emergencyMessageFile));
		
		// The same recipients-plus-message test that "world", "charity" and "lite" use for full
		// setup, but without the licence check.
		return ((isAssignedPhoneNumber || isPersonsToEmail) && hasEmgMsg);
	
	}
	
	
	public static boolean isEmptyList(List<String> list){
		// Returns true for a null list, an empty list, or a list whose entries are all null or
		// whitespace. For example, ["  ", null] gives true, while ["  ", "x"] gives false.
		if(list == null || list.size() <= 0 )
			return true;
		else{
			for (int i = 0; i < list.size(); i++) {
				String string = list.get(i);
				if(string != null && !string.equalsIgnoreCase("") && !string.trim().equalsIgnoreCase(""))
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Remove invalid entries in the list
	 */
	public static List<String> trimStringList(List<String> list){
		// Kept entries are stored unchanged; surrounding whitespace is not removed from them.
		List<String> trimmedList = new ArrayList<String>();
		
		// Returns null for a null input and also when nothing survives, never an empty list.
		if(list == null)
			return null;
		
		for (int i = 0; i < list.size(); i++) {
			String string = list.get(i);
			if(string != null && !string.equalsIgnoreCase("") && !string.trim().equalsIgnoreCase("") && !string.equalsIgnoreCase("\n"))
				trimmedList.add(string);
		}
		
		/**
		 * If the contents of the list are trimmed of its whitespace characters
		 *  and still turns to zero. then it should be considered that list is empty
		 */
		if(trimmedList.size() == 0)
			return null;
		else
			return trimmedList;
	}
	
	/**
	 * Return true if emailAddress is valid, otherwise false
	 */
	public static boolean isEmailValid(String emailAddress){
		boolean result = true;
		
		String emailRegEx = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		Pattern pattern;
		 // Initialize reg ex for email.
		pattern = Pattern.compile(emailRegEx, Pattern.CASE_INSENSITIVE);
		 if(!pattern.matcher(emailAddress).matches()){
		        result=false;
		    }
		return result;
		}
	public static  String  callLoginService(String loginURL, String uname, String pass,String devType, String devos, String uniqid){
		// Six form fields are posted: a security code, the credentials, and the device type, OS
		// and unique ID.
		List<NameValuePair> nameValuePairsTest = new ArrayList<NameValuePair>(6);
		nameValuePairsTest.add(new BasicNameValuePair("seccode", "SECCODE_PLACEHOLDER"));
		nameValuePairsTest.add(new BasicNameValuePair("uname", uname));
		nameValuePairsTest.add(new BasicNameValuePair("pass", pass));
		nameValuePairsTest.add(new BasicNameValuePair("devtype", devType));
		nameValuePairsTest.add(new BasicNameValuePair("devos", devos));
		nameValuePairsTest.add(new BasicNameValuePair("uniqid", uniqid));
		
		
		Log.d("MYFLARE 123", "uname "+uname);
		Log.d("MYFLARE 123", "devtype "+devType);
		Log.d("MYFLARE 123", "devos "+devos);
		Log.d("MYFLARE 123", "uniqid "+uniqid);
		
		String responseBody = "";
		try {
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(loginURL);

			if (nameValuePairsTest != null) {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairsTest));
			}

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(httppost);
			// The body is read before the status check. On a 408 status, the fixed timeout message
			// replaces whatever the server returned.
			responseBody = EntityUtils.toString(response.getEntity());

			Log.d("MYFLARE ALERT", "callLoginService Exception "+responseBody);
			
			/**
			 * A 408 status means the web service timed out
			 */
			if(response.getStatusLine().getStatusCode() == 408 ){

				return "Communication with MyFlare Alert email service timed out";
			
			}
			
		} catch (Exception e) {
			Log.d("MYFLARE ALERT", "callLoginService Exception "+e.getMessage());
			ApplicationData.unCaughtExceptionHandler.uncaughtException(
					Thread.currentThread(), e);
			// On failure, this returns whatever body was read before the error, which is an empty
			// string if the request itself failed.
			return responseBody;
		}
			
		return responseBody;
		
	}
	
	public static boolean needToUpdateServerDetails(Activity caller){
		boolean needToCallSubscriptionUpdate = false;
		// Only the "alert" app can need an update; the others always get false.
		if (ApplicationData.getAppName(caller)
				.equalsIgnoreCase("alert")) {
			
			boolean isSameDate = false;
			// The second line of the status file holds the stored date. The file is read again for
			// that line after the null check.
			List<String> outList = FileUtils.readFileLines(caller,"splash_statusv2.txt");
			String tdate = null;
			if(outList != null){
			 tdate = FileUtils.readFileLines(caller,"splash_statusv2.txt").get(1);
			}
		
			// When no date is stored, today's date is compared with itself.
			isSameDate = DateUtils.CheckDateInLocal((tdate == null) ? DateUtils.GetCurrentDate() : tdate,
						DateUtils.GetCurrentDate());
			
				if (isSameDate) {
					needToCallSubscriptionUpdate = false;
				} else {
					needToCallSubscriptionUpdate = true;
				}
		}
		return needToCallSubscriptionUpdate;
    }

	public  static void  goToLoginScreen(Activity caller){
	
		// Opens the promocode screen marked with SUSCRIBE_STATUS set to EXPIRED, keeping that
		// key's spelling.
		Intent intent = new Intent(caller,PromocodeScreen.class);
		intent.putExtra("SUSCRIBE_STATUS", "EXPIRED");
		caller.startActivity(intent);
		caller.finish();
	}
	public static  String  callSubscriptionCheck(String  subcribeURL, String uid, String uniqid){
		// Three form fields are posted: the security code, the user ID and the unique ID.
		List<NameValuePair> nameValuePairsTest = new ArrayList<NameValuePair>(3);
		nameValuePairsTest.add(new BasicNameValuePair("seccode", "SECCODE_PLACEHOLDER"));
		nameValuePairsTest.add(new BasicNameValuePair("uid", uid));
		nameValuePairsTest.add(new BasicNameValuePair("uniqid", uniqid));
		
		String responseBody = "";
		try {
			
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(subcribeURL);

			if (nameValuePairsTest != null) {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairsTest));
			}

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(httppost);
			// The status code is not checked, so any body the server returns is passed back as it
			// is.
			responseBody = EntityUtils.toString(response.getEntity());
			
		} catch (Exception e) {
			Log.d("MYFLARE ALERT", "callSubscriptionCheck Exception "+e.getMessage());
			ApplicationData.unCaughtExceptionHandler.uncaughtException(
					Thread.currentThread(), e);
			
		}
		
	
		// Returns an empty string when the request or the read fails.
		return responseBody;
	}
}
