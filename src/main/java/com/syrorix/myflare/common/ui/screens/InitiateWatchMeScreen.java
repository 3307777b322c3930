/*
 * Runs a monitoring mode on top of the flare screen. On start it gathers the incident email and
 * SMS recipients from the options file, records a start time and launches a background thread.
 * That thread waits briefly for a GPS fix, sends an SMS (except in the lite version), broadcasts
 * the fix to FlareService, sends mail and then notifies the service, checking the inherited
 * terminated flag between steps. Both message bodies embed a viewing URL built from the encrypted
 * phone number. A replacement UI handler shows the time elapsed since the shared static start
 * time.
 */
package com.syrorix.myflare.common.ui.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.Options;
import com.syrorix.myflare.common.utils.OptionsRecord;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class InitiateWatchMeScreen extends InitiateFlaresScreen {
	/**
	 * Background worker started by startFlaresFunctionality; it runs watchmePhase once and is not
	 * joined anywhere in this class.
	 */
	Thread watchMeThread = null;
	/**
	 * Cache for the viewing URL: null until createWatchMeURL first builds it, then returned for
	 * every later SMS from this instance.
	 */
	String watchMeHeatMapUrl = null;
	/**
	 * Static, so it is shared by all instances; it is set when monitoring starts and read by the
	 * elapsed-time handler, which needs it set before its first message arrives.
	 */
	private static Date watchMeStartTime;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Overide the code for updating the background on the Time
		this.overrideUpdateTimesHandler();

		// Hides the previous and next delivery labels, the distress message and two layout blocks
		// that this mode does not show; only the current-time label is kept, for the elapsed-time
		// text.
		TextView lbl = (TextView)findViewById(R.id.lblInitiateFlaresScrnPrevDeliveryTime);
		lbl.setVisibility(View.GONE);

		lbl = (TextView) findViewById(R.id.lblDistressMessage);
		lbl.setVisibility(View.GONE);

		lbl = (TextView)findViewById(R.id.lblInitiateFlaresScreenNextDeliveryTime);
		lbl.setVisibility(View.GONE);
		
		LinearLayout ll =(LinearLayout)findViewById(R.id.widget65);
		ll.setVisibility(View.GONE);
		
		ll = (LinearLayout)findViewById(R.id.widget74);
		ll.setVisibility(View.GONE);

		// Time label is made visible
		lbl = (TextView)findViewById(R.id.lblInitiateFlaresScrnCurrTime);
		// Null-checked, unlike the views above, so a layout without this label does not fail here.
		if (lbl != null) {
			lbl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void startFlaresFunctionality() {
			phoneCallMade = true; // override flash alerts
			// get email and sms to/from addresses
			emailList = getReportEmails();
			phoneList = getReportSMSPhoneNumbers();
			// the alert build mails through the record, which took its recipients before this
			if (mailRecord != null)
				mailRecord.setMessageParams(emailList, mailSubject, "", null, profilePicFile);

			// Update watchme time on the label
			watchMeStartTime = new Date();
			
			// The GPS wait and the sends run off the UI thread; an interrupt during a sleep ends
			// the run quietly, and nothing after that point is sent.
			watchMeThread = new Thread(new Runnable(){
				public void run(){
					try {
						watchmePhase();
					} catch (InterruptedException e) {
					}
				}//End of run
			});
			watchMeThread.start();
		}

	/**
	 * The steps run in a fixed order: SMS, fix broadcast, mail, then the phone-call intent.
	 * terminated is checked before the SMS, before the broadcast and before the service intent,
	 * and each check stops all remaining steps.
	 */
	private void watchmePhase() throws InterruptedException {
		Integer i;
		i = 0;

		// waiting for first gps fix up to 5 seconds
		while ((gpsUtils.getGpsLocation()[0] == 0) && (i < 5000)) {
			// Polls every 100 ms, so at most 50 checks. A latitude of exactly 0 counts as no fix
			// yet.
			ScreenUtils.sleep(100);
			i = i + 100;
		}
		
		// Read again after the wait; if no fix came the value may still be 0,0, which both message
		// builders turn into a "not available" sentence.
		double[] location = gpsUtils.getGpsLocation();

		if (terminated == true)
			return;
		// Only the SMS is skipped in the lite version; the broadcast and the mail still go out.
		if (ApplicationData.isLiteVersion(this) == false)
			sendSms(phoneList, getSmsMessage(location), isAlertApp);

		if (terminated == true)
			return;
		Intent fsi;
		// Passes the first position to FlareService; this may be 0,0 if the wait timed out.
		fsi = new Intent(FlareService.BROADCAST_ACTION_FIRST_GPS_FIX);
		fsi.putExtra(FlareService.EXTRA_LATITUDE, location[0]);
		fsi.putExtra(FlareService.EXTRA_LONGITUDE, location[1]);
		sendBroadcast(fsi);
		
		// now send the emails
			sendMail(location, false);

			if (terminated == true)
				return;
			// Sent last, after both messages have been handed off.
			sendPhoneCallMadeIntentToService();
		}

	/**
	 * Builds an HTML-style mail body from an intro with the sender name and viewing URL, the
	 * location line, the disclaimer, profile info and a signature. As a side effect it sets
	 * isGpsSent when a real position is included.
	 */
	@Override
	public String getMailMessage(double[] location) {
		String emailDisclaimer = "";
		String gpsLocationString = "";
		String watchMeMessage = "";
		// Any app name other than "alert" takes its disclaimer from the string array; "alert" uses
		// the fixed text.
		if (!ApplicationData.getAppName(this).equalsIgnoreCase("alert")) {
			emailDisclaimer = ApplicationData.getXmlArrayValueByTag(this, R.array.testrun_message);
		} else {
			emailDisclaimer = "This message was triggered by a MyFlare Alert&#0153; user who wants to be monitored. Please do not respond to this email because it was automatically generated from a third-party email account. Contact the user directly and his/her appropriate contacts.<br/><br/>";
		}

		// Format the gps location
		if ((location[0] == 0.0) && (location[1] == 0.0)) {
			gpsLocationString = "My Current Location is not available. The GPS on my phone does not have a fix on me yet.";
		} else {
			String truncatedValueX, truncatedValueY;
			truncatedValueX = String.format(Locale.US, "%.6f", location[0]);
			truncatedValueY = String.format(Locale.US, "%.6f", location[1]);
			Log.d("MYFLARE ALERT", "Original Value x = " + location[0]
					+ ", truncated value = " + truncatedValueX);
			Log.d("MYFLARE ALERT", "Original Value y = " + location[1]
					+ ", truncated value = " + truncatedValueY);

			gpsLocationString = "My Current Location is: https://maps.google.com/maps?q=@"
					+ truncatedValueX + "," + truncatedValueY + "&zoom=20";
			isGpsSent = true;
		}

		// Generate the watch me url
		PortnexusUtils.encryptAES2(PortnexusUtils.getMyPhoneNumber(this));
		String encryptedValue = PortnexusUtils.encryptedValue;
		String textIV = PortnexusUtils.encryptedIV;

		String encryptedURL = "";
		String encryptedIV = "";
		try {
			// Both values are URL-encoded so that characters reserved in a query string are
			// escaped. If encoding throws, both stay empty and the URL carries empty parameters.
			encryptedURL = URLEncoder.encode(encryptedValue, "utf-8");
			encryptedIV = URLEncoder.encode(textIV, "utf-8");
		} catch (UnsupportedEncodingException e) {  }

		String urlOfHeatMap = "https://cloud1.heatmap.example/setup/wizards/heatmap.html?pnc="
				+ encryptedURL + "&iv=" + encryptedIV;

		String intro = "Hello!<br><br>"
				+ "This is a message from <b>"
				+ txtName
				+ ".</b><br><br>"
				+ "I believe that I am heading into a potentially dangerous situation! I would like you to follow my location using MyFlare.<br/><br/>"
				+ "To watch my live location, login to " + urlOfHeatMap
				+ ".<br/><br/>"
				+ "You are receiving this message because you are one of my trusted MyFlare Alert&#0153; emergency contacts.";

		// The alert app signs with the first line of userinfo.txt and joins its sections with
		// <br/>. Other apps separate the first sections with newlines and sign with the stored
		// preference name.
		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			List<String> userInfoLines = FileUtils.readFileLines(InitiateWatchMeScreen.this, "userinfo.txt");
			String firstName = userInfoLines.get(0);
			watchMeMessage = intro + "<br/><br/>" + gpsLocationString + "<br/><br/>"
					+ emailDisclaimer
					+ this.getUserProfileInformation() + "<br/>"
					+ "Regards,<br/><br/>" + firstName;
		} else
			watchMeMessage = intro + "\n\n" + gpsLocationString + "\n\n"
					+ emailDisclaimer
					+ this.getUserProfileInformation() + "<br/>"
					+ "Regards,<br/><br/>" + preferences.getName();

		return watchMeMessage;
	}

	/**
	 * Chooses the SMS text by runType, compared case-insensitively. "test run" and the default
	 * case give a short help sentence plus the location, while "watch me" adds the viewing URL.
	 * Every branch also overwrites the inherited emergencyMessage field.
	 */
	@Override
	public String getSmsMessage(double[] location) {
		String smsMessage = "";
		String gpsLocationString = "";
		Log.d("MY FLARE123", "Failure in sending");
		// Uses the same 0,0 rule and six-decimal formatting as the mail body, with a shorter
		// fallback sentence.
		if ((location[0] == 0.0) && (location[1] == 0.0)) {
			gpsLocationString = "My Current Location is not available on my device";
		} else {
			String truncatedValueX, truncatedValueY;
			truncatedValueX = String.format(Locale.US, "%.6f", location[0]);
			truncatedValueY = String.format(Locale.US, "%.6f", location[1]);
			Log.d("MYFLARE ALERT", "Original Value x = " + location[0]
					+ ", truncated value = " + truncatedValueX);
			Log.d("MYFLARE ALERT", "Original Value y = " + location[1]
					+ ", truncated value = " + truncatedValueY);

			gpsLocationString = "My Current Location is: https://maps.google.com/maps?q=@"
					+ truncatedValueX + "," + truncatedValueY + "&zoom=20";
			Log.d("MY FLARE123", "gpslocation = " + gpsLocationString);
		}

		Log.d("MY FLARE123", "gpslength = " + gpsLocationString.length());

		if (runType.equalsIgnoreCase("test run")) {
			emergencyMessage = "Help! I believe I am in imminent danger and I need your help.";
			smsMessage = "Test Mode " + emergencyMessage + " "
					+ gpsLocationString;
			Log.d("MY FLARE123", "messagelenght =" + smsMessage.length());
			Log.d("MY FLARE123", "message =" + smsMessage);
			Log.d("MY FLARE123", "Emergencymessage =" + emergencyMessage.length());
			Log.d("MY FLARE123", "message =" + emergencyMessage);
		} else if (runType.equalsIgnoreCase("watch me")) {
			emergencyMessage = "I could be heading into a potentially dangerous situation. I would like you to watch my live location.\n\n"
					+ "To watch my live location on your desktop or table, login to ";
			// Comes from the cache, so repeated SMS sends from one instance carry the same URL.
			emergencyMessage += createWatchMeURL();
			smsMessage = emergencyMessage + "\n\n" + gpsLocationString;
		} else {
			emergencyMessage = "Help! I believe I am in imminent danger and need your help immediately.";
			smsMessage = emergencyMessage + " "
					+ gpsLocationString;
			Log.d("MY FLARE123", "message =" + smsMessage.length());
			Log.d("MY FLARE123", "message =" + smsMessage);
			Log.d("MY FLARE123", "Emergencymessage =" + emergencyMessage.length());
			Log.d("MY FLARE123", "message =" + emergencyMessage);
		}

		return smsMessage;
	}
	
	/**
	 * Returns the cached URL while it is non-null. Otherwise it encrypts the phone number,
	 * URL-encodes the value and the IV, and stores the result, so later calls skip the encryption.
	 */
	private String createWatchMeURL() {
		if (watchMeHeatMapUrl != null) {
			return watchMeHeatMapUrl;
		} else {

			PortnexusUtils.encryptAES2(PortnexusUtils.getMyPhoneNumber(this));
			String encryptedValue = PortnexusUtils.encryptedValue;
			String textIV = PortnexusUtils.encryptedIV;

			String encryptedURL = "";
			String encryptedIV = "";
			try {
				encryptedURL = URLEncoder.encode(encryptedValue, "utf-8");
				encryptedIV = URLEncoder.encode(textIV, "utf-8");
			} catch (UnsupportedEncodingException e) {  }

			watchMeHeatMapUrl = "https://cloud1.heatmap.example/setup/wizards/heatmap.html?pnc="
					+ encryptedURL + "&iv=" + encryptedIV;
			return watchMeHeatMapUrl;
		}
	}
	
	/**
	 * getReportEmailsOrig: returns the list of all report email addresses
	 * 
	 * @return List<String> List of report email addresses.
	 */
	private List<String> getReportEmailsOrig() {
		List<String> strEmails = new ArrayList<String>();
		OptionsRecord optRecord = AlertAppCommonFunctions
				.readOptionsRecord(this);
		String strIncident = null;
		// The options record wins when it holds a non-empty address. Otherwise line index 7 of the
		// preferences file is used, so that file needs at least eight lines.
		if (optRecord != null && optRecord.strIncidentEmail != null
				&& optRecord.strIncidentEmail.length() != 0)
			strIncident = optRecord.strIncidentEmail;
		else {
			List<String> fileContents = FileUtils
					.readFileLines(
							this,
							this.getResources().getString(
									R.string.preferencesFile));
			if (fileContents != null)
				strIncident = fileContents.get(7);
		}
		if (strIncident != null) {
			strEmails.add(strIncident);
		}
		return strEmails;
	}
	/**
	 * Yields at most one address: the incident report email from the options file. The list is
	 * empty when the file can't be read or the address is blank.
	 */
	private List<String> getReportEmails() {
		List<String> strEmails = new ArrayList<String>();
		Options options = new Options();
		if (options.readOptionsFile(this) == false)
			return strEmails;

		if (options.getIncidentReportEmail() != null
				&& options.getIncidentReportEmail().length() > 0)
			strEmails.add(options.getIncidentReportEmail());
		return strEmails;
	}

	/**
	 * getReportSMSPhoneNumbersOrig: returns the list of all report phone numbers.
	 * Returns empty list if ther are no phone numbers
	 * 
	 * @return List<String> list of phone numbers
	 * */
	private List<String> getReportSMSPhoneNumbersOrig() {
		List<String> strPhoneNumbers = new ArrayList<String>();
		OptionsRecord optRecord = AlertAppCommonFunctions
				.readOptionsRecord(this);
		String strIncident = null;
		// Uses the same fallback as the email version: the record's number if non-empty, else line
		// index 7 of the preferences file.
		if (optRecord != null && optRecord.strIncidentNo != null
				&& optRecord.strIncidentNo.length() != 0)
			strIncident = optRecord.strIncidentNo;
		else {
			List<String> fileContents = FileUtils
					.readFileLines(
							this,
							this.getResources().getString(
									R.string.preferencesFile));
			if (fileContents != null)
				strIncident = fileContents.get(7);
		}
		if (strIncident != null) {
			strPhoneNumbers.add(strIncident);
		}
		return strPhoneNumbers;
	}
	/**
	 * Yields at most one number, taken from the options file; an unreadable file or a blank number
	 * gives an empty list.
	 */
	private List<String> getReportSMSPhoneNumbers() {
		List<String> strPhoneNumbers = new ArrayList<String>();
		Options options = new Options();
		if (options.readOptionsFile(this) == false)
			return strPhoneNumbers;
		if (options.getIncidentReportNo() != null && options.getIncidentReportNo().length() > 0)
			strPhoneNumbers.add(options.getIncidentReportNo());
		return strPhoneNumbers;
	}
	/**
	 * Replaces the inherited handler, so each update message redraws the current-time label as the
	 * time elapsed since watchMeStartTime instead of the clock time.
	 */
	public void overrideUpdateTimesHandler() {
		updateTimesHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int cntr = msg.arg1;
				Date currDate = new Date();
				formatter.format(currDate);

				long hours = 0;
				long minutes = 0;
				long seconds = 0;
				String strElapsedTime = "";

				// Example: a difference of 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725
				// % 60 = 5 seconds, shown as "1 hours 2 minutes 5 seconds". Zero hours or zero
				// minutes are left out, and exactly one minute takes the singular.
				long diff = currDate.getTime() - watchMeStartTime.getTime();

				seconds = TimeUnit.MILLISECONDS.toSeconds(diff)% 60;
				minutes = TimeUnit.MILLISECONDS.toMinutes(diff)% 60;
				hours = 	TimeUnit.MILLISECONDS.toHours(diff);

				if (hours > 0)
					strElapsedTime = hours + " hours ";

				if (minutes > 0) {
					strElapsedTime += minutes;
					if (minutes > 1)
						strElapsedTime += " minutes ";
					else
						strElapsedTime += " minute ";
				}
				strElapsedTime += seconds + " seconds";

				lblCurrentTime.setText("WatchMe Running: " + strElapsedTime);
				super.handleMessage(msg);
			}
		};
	}
	}
