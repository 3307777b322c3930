/*
 * Shared constants for helper classes such as AlertAppCommonFunctions, which implement this
 * interface and use them unqualified. They cover the log-size limit and log file path, the log
 * tag, a service endpoint, and user-facing texts for network, login, incident and subscription
 * cases. The bounds for profile pictures are here too. Interface fields are implicitly public
 * static final, so the extra modifiers change nothing.
 */
package com.syrorix.myflare.common.utils;

import android.os.Environment;

public interface AlertAppCommonFilesNServices {
	
	int MAX_LOG_FILE_LINES = 1000;
	/**
	 * Built once, when the interface is first initialized, from the external storage directory at
	 * that moment.
	 */
	String UNHANDLED_EXCEPTION_FILE = Environment.getExternalStorageDirectory() + "/myflare_logs.txt";
	
	final String MYFLARE_ALERT_TAG = "MYFLARE ALERT";
	final String SMS_SEND_URL_PORTNEXUS_URL = "https://cloud1.alertservice.example/spsedictation/MyFlareServlet?ft=2";
	
	final String SUCCESSFUL_MESSAGE_DELIVERY = "Message successfully sent";
	
	final String MFALERT_UNKNOWN_RESPONSE = "MyFlare Alert service is down";
	final String MFALERT_TIMED_OUT = "Communication with MyFlare Alert email service timed out";
	
	//Common warning messages..
	final String NO_NETWORK = "Please check Internet connection and try again.";
	final String INCORRECT_PASSWORD = "Username or Password is not correct.";
	final String REQUEST_TIMED_OUT = "Your request timed out";
	final String CONFIGURE_INTERNET_WARNING = "Please check Internet connection and try again.";
	final String INCIDENT_REPORT_TITLE = "Incident Reporting Failed";
	final String CONFIGURE_REPORT_INCIDENT_WARNING = "Please configure Incident Report email in Options screen.";	
	final String INVALID_USER_NAME_PASS = "Please enter Username/Password"; 
	final String INVALID_USER_PASS = "Invalid Username or Password"; 
	
	final static String CONST_SUCCESS = "Success";
	
	final static String DUPLICATE_USER_WARNING = "Already logged in. Do you want to continue?";
	
	//PromoCode Screen Constants..
	public final static String FORCE_SET_RUNMODE = "FORCE_SET_RUNMODE";
	
	public final static String PROMOCODE_UNKNOWN_RESPONSE = "Invald/no response from server. Please check if internet connection is present.";		
	public final static String USER_ALREADY_EXISTS = "User already installed";
	public final static String SUBSCRIPTION_CHECK_NO_USER = "User not exists";
	/**
	 * Compared against the subscription lookup result in contactServerAndUpdateDetailsIfRequired,
	 * and passed as the SUSCRIBE_STATUS extra to PromocodeScreen.
	 */
	public final static String SUBSCRIPTION_EXPIRED = "EXPIRED";
	
	//Profile picture constants
	public final static int MAX_HEIGHT = 600;
	/**
	 * Upper bounds used by getNewReducedSize: a profile picture is shrunk, keeping its aspect
	 * ratio, until it fits within 800 wide by 600 high.
	 */
	public final static int MAX_WIDTH = 800;
}
