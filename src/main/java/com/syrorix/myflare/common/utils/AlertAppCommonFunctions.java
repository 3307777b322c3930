/*
 * Static helpers shared by the app's screens: they read and write user and beacon records under
 * the external storage folder /userinfo/, start the accelerometer beacon service, build media
 * paths, shrink profile pictures and run a startup subscription check. Picture saving runs
 * saveNewUserProfilePic, createDirsAndFilesOnPath, getUserProfilePic (bounds-only decode,
 * getNewReducedSize, calculateInSampleSize, real decode) and then saveUserProfilePic, which
 * rescales exactly and writes a JPEG. The subscription check reads the OptionsRecord first, then
 * decides whether to update it, accept it, or send the user to PromocodeScreen and finish the
 * current activity.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syrorix.accelbeacon.AccelBeaconService;
import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.domain.BeaconInfo;
import com.syrorix.myflare.common.ui.screens.PromocodeScreen;
import com.syrorix.myflarealert.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONArray;

public class AlertAppCommonFunctions implements AlertAppCommonFilesNServices{

	
	/**
	 * Reads the OptionsRecord from /userinfo/ plus the name held in the userInfoFile string
	 * resource. The result can be null, as the null check in getUserId allows for.
	 */
	public static OptionsRecord readOptionsRecord(Context context){
		String dirFile = Environment.getExternalStorageDirectory()+ "/userinfo/";
		OptionsRecord opCurrentRecord = OptionsRecord.readFromFile(context, dirFile + context.getString(R.string.userInfoFile));
		
		return opCurrentRecord;
	}
	
	 /**
	  * Serializes the record to JSON with Gson and overwrites the beacon file. The /userinfo/
	  * folder is not created here, so if it is missing the write throws and, like any other write
	  * error, is silently dropped.
	  */
	 public static void saveBeaconInfo(Context context, BeaconInfo beaconInfo) {
  		
	    	Gson gson = new Gson();
	    	String beaconInfoJSON = gson.toJson(beaconInfo);
			
	    	String dirFile = Environment.getExternalStorageDirectory()+ "/userinfo/";
	    	String fileName =  dirFile + context.getString(R.string.beacoInfoFile);
	    	
	    	try {
				 FileWriter fItemWrite = new FileWriter(fileName);
				 fItemWrite.write(beaconInfoJSON);
				 fItemWrite.flush();
				 fItemWrite.close();
			} catch (Exception e) {
				//Write failures are ignored..
			}
			
		}
	 
	 /**
	  * Reads the beacon file line by line and joins the lines without separators, which does not
	  * change JSON since line breaks are only whitespace there. A missing file or JSON that Gson
	  * cannot parse yields null.
	  */
	 public static BeaconInfo readBeaconInfo(Context context){
		 BeaconInfo beaconInfo = null;
		 String txtLine;
		 Gson gson = new Gson();

		 String dirFile = Environment.getExternalStorageDirectory()+ "/userinfo/";
		 String strFname = dirFile + context.getString(R.string.beacoInfoFile);
		 
		
			 try{
				 InputStream is = new FileInputStream(strFname);
				 BufferedReader reader = new BufferedReader(new InputStreamReader(is));

				 txtLine = reader.readLine();
				 StringBuilder sb = new StringBuilder();

				 while (txtLine != null){
					 sb.append(txtLine);
					 txtLine = reader.readLine();
				 }
				
				 reader.close();
				 is.close();

				 beaconInfo = gson.fromJson(sb.toString(), BeaconInfo.class);


			 }catch (Exception e) {
				 //No readable beacon info, null is returned..
			}

		 return beaconInfo;
	 }
	 
	 /**
	  * The toast is shown and AccelBeaconService is started only when a saved beacon record exists
	  * and isUsingBeaconLock is set; otherwise nothing happens.
	  */
	 public static void startAccelBeaconService(Context context){
		//Start the accel beacon service, if it's to be started..
			 	BeaconInfo info = AlertAppCommonFunctions.readBeaconInfo(context);
				
				if((info != null) && info.isUsingBeaconLock){
					
					CharSequence text = "MyFlare. Device Re-booted. Start accelerometer beacon service.";
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();							
					
					context.startService(new Intent(context,AccelBeaconService.class));
				}
	 }
	 
	/**
	 * Non-alert builds share one fixed file name. The alert build names the file after the user,
	 * taken from entry 0 of the profile file, e.g. user name jo gives help_jo.mp4 on external
	 * storage.
	 */
	public static String getVideoFileName(Context context) {

		File sdCardDirectory = Environment.getExternalStorageDirectory();
		String strSDdir = sdCardDirectory.getAbsolutePath();

		if (!ApplicationData.isAlertVersion(context)) {
			return strSDdir + "/myflarevideo.mp4";
		}else{
			return strSDdir + "/help_" + getUserName(context) + ".mp4";
		}
		
	}
		
	/**
	 * The picture path is stored at entry 10 of the profile file, as counted by
	 * FileUtils.getLineNFromFile. An empty or missing entry becomes null, so callers need only a
	 * null check.
	 */
	public static String getUserPicturePathName(Context context){
		String pictureFile = FileUtils.getLineNFromFile(context, 10, context.getString(R.string.userprofileFile));
		return (FileUtils.isEmptyOrNull(pictureFile)) ? null : pictureFile;
	}
	
	/**
	 * The extension is taken from the file URI and mapped through MimeTypeMap, so a path without a
	 * known extension gives null.
	 */
	public static String getMimeType(Context context, String filePath){
		File file = new File(filePath);
		Uri uri = Uri.fromFile(file);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
	}
	
	public static String getUserName(Context context){
		return FileUtils.getLineNFromFile(context, 0, context.getString(R.string.userprofileFile));
	}
	
	private static String getNewAlertAppProfilePicFile(){
		String dirPictureFile = Environment.getExternalStorageDirectory() + "/picFolder/";
		return dirPictureFile + "profile_pic.jpg";
	}
	
	/**
	 * Creates the picture folder and an empty profile_pic.jpg, ignoring the boolean results. An
	 * existing file is therefore kept and later overwritten by saveUserProfilePic; only an
	 * IOException from createNewFile stops the save.
	 */
	private static String createDirsAndFilesOnPath() throws IOException {
		String strDir = Environment.getExternalStorageDirectory()+ "/picFolder/";
		
		String fileName = getNewAlertAppProfilePicFile();
		
		File dirs = new File(strDir);
		dirs.mkdirs();
			
		File cFile = new File(fileName);
		cFile.createNewFile();
		
		return fileName;
	}

	/**
	 * Scales with filtering to the exact size from getNewReducedSize, so the result fits within
	 * MAX_WIDTH by MAX_HEIGHT and keeps its aspect ratio.
	 */
	public static Bitmap rescaleBitmap(Bitmap oldBitmap){
		Dimensions newReducedSize = getNewReducedSize(oldBitmap.getWidth(), oldBitmap.getHeight());
		
		return Bitmap.createScaledBitmap
				(oldBitmap, newReducedSize.getWidth(), newReducedSize.getHeight(), true);
	}
	
	/**
	 * Returns the largest power of two that still keeps both halved sides above the requested
	 * size. Example for a 3200x2400 image and 800x600: the halves are 1600 and 1200. With 1 both
	 * exceed, so it doubles to 2; then 1200/2 = 600 is not above 600, so 2 is returned and the
	 * image decodes at 1600x1200. An image already within bounds gets 1.
	 */
	public static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while (((halfHeight / inSampleSize) > reqHeight)
	                && ((halfWidth / inSampleSize) > reqWidth)) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	/**
	 * Decodes twice. The first pass, with inJustDecodeBounds, only fills outWidth and outHeight;
	 * the second decodes pixels subsampled by a power of two. The bitmap can therefore still be
	 * larger than the target and is rescaled again when saved. Null is returned when the file
	 * cannot be decoded.
	 */
	public static Bitmap getUserProfilePic(Activity activity, String oldPicPath){
		// Get the dimensions of the bitmap
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    bmOptions.inJustDecodeBounds = true;

	    BitmapFactory.decodeFile(oldPicPath, bmOptions);

	    int imageHeight = bmOptions.outHeight;
	    int imageWidth = bmOptions.outWidth;

	    Dimensions newReducedSize = getNewReducedSize(imageWidth, imageHeight);
	    
	    // Determine how much to scale down the image
	    bmOptions.inSampleSize = 
	    		calculateInSampleSize(bmOptions, newReducedSize.getWidth(), newReducedSize.getHeight());

	    // Decode the image file into a Bitmap
	    bmOptions.inJustDecodeBounds = false;
	    
	    return BitmapFactory.decodeFile(oldPicPath, bmOptions);
	}
	
	/**
	 * Rescales to the bounded size, writes it as a JPEG at quality 50 over saveFileName and
	 * returns the scaled bitmap. A write error propagates as an IOException.
	 */
	private static Bitmap saveUserProfilePic(Bitmap oldPic, String saveFileName) throws IOException{
		Bitmap newPic = rescaleBitmap(oldPic);
		FileOutputStream fos = new FileOutputStream(saveFileName);

        newPic.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        fos.close();
        
        return newPic;
	}
	
	/**
	 * Returns the new picture path on success. Any exception, such as a null bitmap from a file
	 * that cannot be decoded, falls back to the original path. Null input, or the literal text
	 * null, returns null.
	 */
	public static String saveNewUserProfilePic(Activity activity, String oldPicPath){
		try {
			if(oldPicPath==null || oldPicPath.equalsIgnoreCase("null")){
				return null;
			}
			
			String newPicPath = createDirsAndFilesOnPath();
			Bitmap oldPic = getUserProfilePic(activity, oldPicPath);

			oldPic = saveUserProfilePic(oldPic, newPicPath);
			
			if(oldPic == null){
				return oldPicPath;
			} else {
				return newPicPath;
			}			
		} catch (Exception e) {
			return oldPicPath;
		}
	}
	
	/**
	 * Same lookup as readOptionsRecord, but a missing record gives an empty string rather than
	 * null.
	 */
	public static String getUserId(Context context){
		OptionsRecord opCurrentRecord = new OptionsRecord();
		String dirFile = Environment.getExternalStorageDirectory()+ "/userinfo/";
		opCurrentRecord = OptionsRecord.readFromFile(context, dirFile + context.getString(R.string.userInfoFile));
		
		if(opCurrentRecord != null){
			return opCurrentRecord.strUserID;
		}
		
		return "";
	} 
	
	public static String loginFunctionality(Activity activity, String strUserName, String strPassWord, boolean updateContent){
		return AlertAppCommonFilesNServices.CONFIGURE_INTERNET_WARNING;	
	}
	
	public static boolean isServerContactRequired(Activity activity){
		// Returns false, so contactServerAndUpdateDetailsIfRequired skips the server branch and
		// returns true without using the network.
		return false;
	}
	
	private static boolean validate(String userName, String password){
		return !userName.equalsIgnoreCase("") && !password.equalsIgnoreCase("");
	}
	
	/**
	 * Writes a two-line marker with the current MM/dd/yyyy date to the serverContactFile.
	 * isSplashFileAvailable only checks that this file exists.
	 */
	public static void writeSplashFile(Activity activity){
		String strSplashDate = DateUtils.GetCurrentDate();
		String strSplashInfo ="Splash screen Called\r\n" + strSplashDate + "\r\n";  
		FileUtils.writeTextFile(activity, activity.getString(R.string.serverContactFile), strSplashInfo);
	}
	
	public static boolean isSplashFileAvailable(Activity activity){
		return FileUtils.isFileAvailable(activity, activity.getString(R.string.serverContactFile));		
	}
	
	private static String getSubscriptionDetails(Activity activity, OptionsRecord opCurrentRecord){
		return AlertAppCommonFilesNServices.SUBSCRIPTION_EXPIRED;			
	}	
	
	/**
	 * Expects a JSON array of at least five strings, in the order start date, end date, security
	 * number, incident number, incident email. A shorter array or bad JSON is logged and passed to
	 * the app's uncaught exception handler, not rethrown, and the record comes back unchanged.
	 */
	private static OptionsRecord updateFromSubscriptionCheckWebService(
			Activity activity,
			String subscriptionDetails, 
			OptionsRecord opCurrentRecord){	
	
		try{
			JSONArray strDetailArray = new JSONArray(subscriptionDetails);
			if(strDetailArray.length() < 5){
				throw new Exception("JSON Array Length = " + strDetailArray.length());
			}

			opCurrentRecord.strStartDate = strDetailArray.getString(0);
			opCurrentRecord.strEndDate = strDetailArray.getString(1);
			opCurrentRecord.strSecurityNo = strDetailArray.getString(2);
			opCurrentRecord.strIncidentNo = strDetailArray.getString(3);
			opCurrentRecord.strIncidentEmail = strDetailArray.getString(4);					

		}catch (Exception e) {
			 //Even if an exception occurs, the record is returned as it is..
			 Log.d(AlertAppCommonFilesNServices.MYFLARE_ALERT_TAG, "updateFromSubscriptionCheckWebService Error. Message = " + e.getMessage());
			 ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
		}
		
		return opCurrentRecord;
	}	

	
	/**
	 * True only when today falls within the stored start and end dates, both ends included. An
	 * exception in the check, such as a null date field, is reported to the handler and counts as
	 * invalid.
	 */
	private static boolean isSubscriptionValid(Activity activity, OptionsRecord opCurrentRecord){
		String strStartDate = ""; 
		String strEndDate = ""; 
		String strCurrentDate = "";

		strStartDate =opCurrentRecord.strStartDate;
		strEndDate = opCurrentRecord.strEndDate;
		strCurrentDate = DateUtils.GetCurrentDate();	
		
		try{
			if(DateUtils.isCurrentDateBWStartNEndDates(strStartDate, strEndDate, strCurrentDate)){			
				 return true; 
			}
		}catch (Exception e) {
			 Log.d(AlertAppCommonFilesNServices.MYFLARE_ALERT_TAG, "isSubscriptionValid error. Message = " + e.getMessage());
			 ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
		}

		return false;//If control reaches here, it means subscription is not valid..
	}
	
	public static boolean areTestRunsExhausted(Activity activity) {
		return false; //All Alert modes are valid..
	}
	
	/*
	 * If returns true, means all is fine..
	 * If returns false, means something went wrong..
	 * On false, control moves to another Activity..
	 */
	public static boolean contactServerAndUpdateDetailsIfRequired(Activity activity){

		String subscriptionDetails = "";
		//1st get all the data before we decide what to update..
		OptionsRecord opCurrentRecord = readOptionsRecord(activity);

		// The server is asked only when a network is available and contact is required. An EXPIRED
		// answer, or an updated record that fails the date check, sends the user to
		// PromocodeScreen and returns false. A null answer falls through to the offline path
		// below.
		if(NetworkUtils.isNetworkAvailable(activity) && isServerContactRequired(activity)){
			subscriptionDetails = getSubscriptionDetails(activity, opCurrentRecord);

			if((subscriptionDetails != null) && (!subscriptionDetails.equals(SUBSCRIPTION_EXPIRED))){
				opCurrentRecord = updateFromSubscriptionCheckWebService(activity, subscriptionDetails, opCurrentRecord);
				// The updated record is saved before validation, so new dates persist even when
				// the subscription then proves invalid.
				opCurrentRecord.writeToFile(activity);

				//Now check for the validity of Subscription, once the record is updated..
				if(isSubscriptionValid(activity, opCurrentRecord)){
					// The marker file records a successful server contact with today's date.
					writeSplashFile(activity);//As the server returned succesfully, write a record..
					return true;
				}else{
					navigateToLoginScreenWithSubscriptionExpired(activity, true);
					return false;
				}				
			} else if((subscriptionDetails != null) && (subscriptionDetails.equals(SUBSCRIPTION_EXPIRED))){
				//Subscription has expired, control moves to PromocodeScreen.
				navigateToLoginScreenWithSubscriptionExpired(activity, true);
				return false;
			}

			//else no details returned. go through the case as if the server is down..
		}

		//If control reaches here. It means, there's no internet, or server is down..
		//Check if server contact is required..
		if(!isServerContactRequired(activity)){
			//It means, not required, return true..
			return true;			
		}else{ 
			//Contact is required, but could not be made, so check the stored subscription..
			if(isSubscriptionValid(activity, opCurrentRecord)){
				// Offline fallback: the stored dates decide, so a previously saved valid
				// subscription keeps the app usable without a connection.
				return true;
			}else{
				navigateToLoginScreenWithSubscriptionExpired(activity, true);
				return false;
			}
		}			
	}

	/**
	 * Starts PromocodeScreen, adding SUSCRIBE_STATUS set to EXPIRED when the flag is true. It then
	 * finishes the calling activity so Back does not return to it.
	 */
	public static void navigateToLoginScreenWithSubscriptionExpired(Activity activity, boolean subscriptionExpired){
		Intent i = new Intent(activity, PromocodeScreen.class);
		if(subscriptionExpired){
			i.putExtra("SUSCRIBE_STATUS", AlertAppCommonFilesNServices.SUBSCRIPTION_EXPIRED);
		}
		activity.startActivity(i);

		activity.finish();
	}
	
	/*
	 * newWidth and newHeight should not be less than zero.
	 * (Which is not handled in the function)
	 */
	public static Dimensions getNewReducedSize(int oldWidth, int oldHeight){
		// Shrinks to fit 800x600 while keeping the aspect ratio; smaller images are left as they
		// are. Example 1600x1200: the width caps at 800 and the height becomes 800 times 0.75 =
		// 600, which the height step leaves alone. Example 1000x2000: the width step gives
		// 800x1600, then the height step gives 600 times 0.5 = 300, so 300x600.
		Dimensions newSize = new Dimensions(oldWidth,oldHeight);
		newSize.resizeOnWidth(MAX_WIDTH);
		newSize.resizeOnHeight(MAX_HEIGHT);
		return newSize;
	}
	
	/**
	 * Busy-waits on the calling thread, yielding between clock checks, until sec seconds have
	 * passed. Zero or a negative value returns at once. Called on the UI thread, it freezes the
	 * screen for that time.
	 */
	public static void sleep(int sec){
		Calendar ref = Calendar.getInstance();
		ref.add(Calendar.SECOND, sec);
		boolean waiting = true;
		Calendar now;
		while(waiting){
			now = Calendar.getInstance();
			if(now.before(ref)){
				Thread.yield();
				continue;
			}
			waiting = false;
		}
	}
}
