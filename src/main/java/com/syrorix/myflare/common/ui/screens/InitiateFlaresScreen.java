/*
 * Runs one stage of a flare alert on the screen and on a worker thread. It reads the contacts,
 * profile and options files, and it takes the run type from the saved previous-mode file. It then
 * sends SMS and email messages that carry the GPS position. Phase 1 waits for a fix, sends the
 * first messages and tells the service about the fix, then places a call or moves on to phase 2.
 * Phase 2 chooses between video and phase 3, and phase 3 sends messages again every three minutes.
 * Progress passes between relaunches of this same activity through intent extras, and static
 * fields plus a static Handler let the worker thread and the timers update the labels. Terminating
 * sets a flag that every step polls, cancels the timers, stops GPS and the siren, and returns to
 * the activation menu.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.utils.AlertAppCommonFilesNServices;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.GPSTracker;
import com.syrorix.myflare.common.utils.MailServiceRecord;
import com.syrorix.myflare.common.utils.MailUtils;
import com.syrorix.myflare.common.utils.Options;
import com.syrorix.myflare.common.utils.OptionsRecord;
import com.syrorix.myflare.common.utils.PhoneListener;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflare.common.utils.Preferences;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflare.common.utils.SmsReportingServiceRecord;
import com.syrorix.myflare.common.utils.VideoRecorderActivity;
import com.syrorix.myflarealert.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class InitiateFlaresScreen extends SmsActivity implements View.OnClickListener, MediaPlayer.OnErrorListener, AlertAppCommonFilesNServices {
	/**
	 * Set in onCreate to the newest instance, so the static handler builds its dialog on that
	 * instance and starts the menu from it.
	 */
	private static InitiateFlaresScreen context;
	private String mailMessage = "";
	String mailSubject = "";
	public String emergencyMessage = "";
	/**
	 * The worker that runs the current phase. The phases call isInterrupted on it between steps,
	 * and terminating interrupts it to break its sleeps.
	 */
	private volatile Thread flaresThread;
	private String phoneNo;
	/**
	 * Replaced in initializeFlaresScreen by the first line of the dispatch address file when that
	 * file has one.
	 */
	private String fromAddress = "sender@mail.example";
	public List<String> emailList = null;
	public List<String> phoneList = null;
	public GPSTracker gpsUtils = null;
	private MediaPlayer mpSiren;
	private TelephonyManager telephone;
	private PhoneListener phListener;
	private static ProgressDialog dialog;
	static ProgressDialog pdia;
	/**
	 * The phase flags and phoneCallMade come from the intent extras in initializeUiFields and
	 * decide which phase startFlaresFunctionality runs. A missing extra reads as false.
	 */
	public boolean isPhase1Completed;
	public boolean isPhase2Completed;
	public boolean isVideoRecorded;
	public boolean phoneCallMade = false;
	private Timer currDateTimer;
	/**
	 * Set on the UI thread by the terminate button, or on the worker when a test run ends. Each
	 * phase step and the special flare timer check it, so work stops between sends even when no
	 * sleep is interrupted.
	 */
	public volatile boolean terminated = false;
	/**
	 * Static so the static handler can write to them. They are bound to the current layout in
	 * initializeUiFields.
	 */
	public static TextView lblCurrentTime;
	public static TextView lblNextDeliveryTime;
	public static TextView lblPreviousDeliveryTime;
	/**
	 * Static, so the times survive when the activity relaunches itself for the next phase. They
	 * are cleared only when phase 1 is starting.
	 */
	private static Date lastDeliveryTime;
	private static Date nextDeliveryTime;
	/**
	 * Codes carried in Message.arg1 by callHandler and matched in updateTimesHandler.
	 */
	private static final int CURR_TIME_UPDATE = 0;
	private static final int NEXT_DELIVERY_TIME_UPDATE = 1;
	private static final int PREVIOUS_DELIVERY_TIME_UPDATE = 2;
	private static final int SHOW_GPS_PROGRESS = 3;
	private static final int HANDLE_ERROR_MESSAGE = 4;
	/**
	 * Created by scheduleSpecialFlare, and cancelled by phase2 before video and by
	 * terminateAction.
	 */
	private Timer specialFlareTimer;
	public Preferences preferences = new Preferences();
	private Options options = new Options();
	MailServiceRecord mailRecord;
	SmsReportingServiceRecord smsRecord;
	/**
	 * Read in onCreate. Its incident email is added last to the recipients of the alert mail
	 * record.
	 */
	OptionsRecord record = null;
	boolean isAlertApp;
	boolean isOKToUseCamera = true;
	/**
	 * The alert-mode label, "Test", "911" or "Security", used to build the SMS reporting record.
	 */
	private String smsRuntype;
	/**
	 * True once a message with a real fix has gone out. getMailMessage and the special flare timer
	 * set it, and the timer stops when it is true. It is reset only when phase 1 starts.
	 */
	public static volatile boolean isGpsSent;
	/**
	 * Overwritten by getRunType from the previous-mode file, so the value passed in the intent
	 * extras is not what decides the mode.
	 */
	public static String runType; // "test run", "emergency", "distress", "watch me"
	public static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Views may be touched only on the thread that owns them, so the worker thread and the timers
	 * post codes here through callHandler. For example, arg1 = 1 rewrites the next-delivery label
	 * with nextDeliveryTime formatted as HH:mm:ss.
	 */
	public static Handler updateTimesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int param = msg.arg1;
			Date now = new Date();
			String strTime = formatter.format(now);
			if (param == CURR_TIME_UPDATE) {
				lblCurrentTime.setText("The time is now: " + strTime);
			} else if ((param == PREVIOUS_DELIVERY_TIME_UPDATE)) {
				String strPrevDeliveryTime = "";
				// Before the first delivery this time is null, and the label then shows an empty
				// time.
				if (lastDeliveryTime != null) {
					strPrevDeliveryTime = formatter.format(lastDeliveryTime);
				}
				lblPreviousDeliveryTime.setText("The last flare was delivered at: " + strPrevDeliveryTime);

			} else if ((param == NEXT_DELIVERY_TIME_UPDATE)) {
				String strNextDeliveryTime = "";
				if (nextDeliveryTime != null) {
					strNextDeliveryTime = formatter.format(nextDeliveryTime);
				}
				lblNextDeliveryTime.setText("The next delivery will occur at: " + strNextDeliveryTime);

			} else if (param == HANDLE_ERROR_MESSAGE) {
				// For an uncaught failure in a phase, it shows a dialog whose OK button goes back
				// to the activation menu in the matching mode.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(ApplicationData.getXmlArrayValueByTag(context, R.array.unhandledException)).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
						Intent activationMenuScreenIntent = new Intent(context, ActivationMenuScreen.class);
						// "watch me" matches none of these branches, so no SELECTED_MODE extra is
						// added here for it.
						if (runType.equalsIgnoreCase("test run")) {
							activationMenuScreenIntent.putExtra("SELECTED_MODE", "Test");
						} else if (runType.equalsIgnoreCase("emergency")) {
							activationMenuScreenIntent.putExtra("SELECTED_MODE", "Emergency");
						} else if (runType.equalsIgnoreCase("distress")) {
							activationMenuScreenIntent.putExtra("SELECTED_MODE", "Security");
						}
						activationMenuScreenIntent.putExtra("FORCE_SET_RUNMODE", "true");
						context.startActivity(activationMenuScreenIntent);
						context.finish();
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		isAlertApp = ApplicationData.isAlertVersion(this);

		setContentView(R.layout.initiate_flares_screen);

		// The intent must carry extras. The line after this replaces the value with the mode kept
		// in the previous-mode file.
		this.runType = getIntent().getExtras().getString("RUN_TYPE");

		this.runType = getRunType();

		Log.d("MYFLARE ALERT", "runtype =" + runType);

		// The siren loops until terminateAction stops it. Each instance creates its own player.
		mpSiren = MediaPlayer.create(InitiateFlaresScreen.this, R.raw.siren03);
		mpSiren.setLooping(true);

		record = AlertAppCommonFunctions.readOptionsRecord(context);

		// Profile lines are read by position in setUserProfileDetails.
		List<String> userProfileDetails = FileUtils.readFileLines(this, getResources().getString(R.string.userprofileFile));

		setUserProfileDetails(userProfileDetails);

		initializeFlaresScreen();

		if (ApplicationData.isAlertVersion(context)) {
			String runTypeAlert = "Test";

			// Mapping of the alert label: "emergency" becomes "911", "distress" becomes
			// "Security", and anything else, "watch me" included, stays "Test".
			if (runType.equalsIgnoreCase("emergency")) {
				runTypeAlert = "911";
			} else if (runType.equalsIgnoreCase("distress")) {
				runTypeAlert = "Security";
			}

			smsRuntype = runTypeAlert;

			mailRecord = new MailServiceRecord(context, "alert", runTypeAlert);
			List<String> receiverEmails = addReportIncidentEmailToEmailList();
			// The body is left empty here. sendMail sets the real body and the upload file on
			// every send.
			mailRecord.setMessageParams(receiverEmails, mailSubject, "", null, profilePicFile);
			smsRecord = new SmsReportingServiceRecord(context, runTypeAlert, phoneList);
		}

		startFlaresFunctionality();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens for camera and caller-name broadcasts only while the screen is in front. onPause
		// removes the same receiver.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(FlareService.BROADCAST_ACTION_DO_NOT_USE_CAMERA);
		mIntentFilter.addAction(FlareService.BROADCAST_ACTION_OK_TO_USE_CAMERA);
		mIntentFilter.addAction(FlareService.BROADCAST_ACTION_DISPLAY_CALLER_NAME);
		registerReceiver(receiver, mIntentFilter);
		// Refreshes the label in case the caller name changed while the receiver was not
		// registered.
		displayWebRTCCallerName();
	}

	@Override
	public void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}

	/**
	 * Shows the caller-name label with its prefix while PortnexusUtils.webRTCCallerName is set,
	 * and hides it when that is null. It does nothing if the layout has no such label.
	 */
	public void displayWebRTCCallerName() {
		final TextView callerNameLbl = (TextView) findViewById(R.id.lblWebRTCCallerName);
		if (callerNameLbl == null) {
			return;
		}
		if (PortnexusUtils.webRTCCallerName != null) {
			callerNameLbl.setText(getResources().getString(R.string.webrtcCaller) + PortnexusUtils.webRTCCallerName);
			callerNameLbl.setVisibility(View.VISIBLE);
		} else {
			callerNameLbl.setVisibility(View.GONE);
		}
	}

	/**
	 * Profile values filled by setUserProfileDetails and printed in the mail by
	 * getUserProfileInformation. A value stays null when its line is missing or empty.
	 */
	String txtName;
	String txtDOB;
	String txtGender;
	String txtHeight;
	String txtWeight;
	String txtAllergies;
	String txtMedConds;
	String txtMedicines;
	String profilePicFile;

	/**
	 * Index 1 is skipped, and index 10 holds the picture file. If the list has fewer than 11
	 * lines, get throws and only profilePicFile is reset to null, while fields already read keep
	 * their values. The height joins whichever parts exist: "5" and "" gives "5 Ft ", and if both
	 * are empty the height stays null.
	 */
	private void setUserProfileDetails(List<String> userProfileInformation) {
		try {
			txtName = userProfileInformation.get(0);
			txtDOB = userProfileInformation.get(2);
			txtGender = userProfileInformation.get(3);
			String htFt = userProfileInformation.get(4);
			String htInches = userProfileInformation.get(5);
			if (!FileUtils.isEmptyOrNull(htFt) && !FileUtils.isEmptyOrNull(htInches)) {
				txtHeight = htFt + " Ft " + htInches + " In";
			} else if (!FileUtils.isEmptyOrNull(htFt)) {
				txtHeight = htFt + " Ft ";
			} else if (!FileUtils.isEmptyOrNull(htInches)) {
				txtHeight = htInches + " In";
			}
			String weight = userProfileInformation.get(6);
			if (!FileUtils.isEmptyOrNull(weight)) {
				txtWeight = weight + " lbs";
			}
			txtAllergies = userProfileInformation.get(7);
			txtMedConds = userProfileInformation.get(8);
			txtMedicines = userProfileInformation.get(9);
			profilePicFile = userProfileInformation.get(10);
		} catch (Exception ex) {
			profilePicFile = null;
		}
	}

	/**
	 * getInformation("Sex", "F") returns "<b>Sex:</b> F<BR>". A null or empty value returns "", so
	 * that field leaves no line in the mail.
	 */
	public String getInformation(String title, String info) {
		if (FileUtils.isEmptyOrNull(info)) {
			return "";
		}
		return "<b>" + title + ":</b> " + info + "<BR>";
	}

	/**
	 * Joins the HTML lines in a fixed order. The name is not included, because the mail signature
	 * carries it.
	 */
	public String getUserProfileInformation() {
		String userProfileInformation = "";
		userProfileInformation = userProfileInformation + getInformation("Date of birth", txtDOB);
		userProfileInformation = userProfileInformation + getInformation("Sex", txtGender);
		userProfileInformation = userProfileInformation + getInformation("Height", txtHeight);
		userProfileInformation = userProfileInformation + getInformation("Weight", txtWeight);
		userProfileInformation = userProfileInformation + getInformation("Allergies", txtAllergies);
		userProfileInformation = userProfileInformation + getInformation("Medical Conditions", txtMedConds);
		userProfileInformation = userProfileInformation + getInformation("Medications", txtMedicines);
		return userProfileInformation;
	}

	/**
	 * A null list stays null. Otherwise a new list holds at most the first address, so an empty
	 * file gives an empty list.
	 */
	private List<String> redoEmailListIfLite(List<String> emailListFromFile) {

		/*
		 * Lite versions should not send email to all the fields specified in the file.
		 */
		if (emailListFromFile == null) {
			return null;
		}

		List<String> emails = new ArrayList<String>();

		if (emailListFromFile.size() > 0) {
			emails.add(emailListFromFile.get(0));
		}

		return emails;
	}

	/*
	 * This method initializes the UI elements.
	 */
	private void initializeUiFields() {
		// The music stream is raised to its maximum, but only when phase 2 has not finished, so
		// the siren can be heard.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		emailList = FileUtils.readFileLines(this, getString(R.string.emailListFile));

		if (ApplicationData.isLiteVersion(this)) {
			emailList = redoEmailListIfLite(emailList);
		}

		phoneList = FileUtils.readFileLines(this, getString(R.string.phoneListFile));

		SecurityCircle sc = PortnexusUtils.getCurrentSecurityCircle(this);
		if (sc != null) {
			if (sc.contactEmails != null && sc.contactEmails.length > 0) {
				// Security circle contacts are added after the file contacts, or used alone when
				// the file gave no list.
				List<String> emailListCircle = Arrays.asList(sc.contactEmails);
				if (emailList != null) {
					emailList.addAll(emailListCircle);
				} else {
					emailList = emailListCircle;
				}
			}
			if (sc.contactPhones != null && sc.contactPhones.length > 0) {
				List<String> phoneListCircle = Arrays.asList(sc.contactPhones);
				if (phoneList != null) {
					phoneList.addAll(phoneListCircle);
				} else {
					phoneList = phoneListCircle;
				}
			}
		}
		// getExtras must not be null. The phase flags come from the relaunch extras set by
		// goToPhase2 or recordVideo.
		Bundle bundle = getIntent().getExtras();
		this.runType = getRunType();
		this.isPhase1Completed = bundle.getBoolean("IS_PHASE1_COMPLETED");
		this.isPhase2Completed = bundle.getBoolean("IS_PHASE2_COMPLETED");
		this.phoneCallMade = bundle.getBoolean("IS_PHONE_CALL_MADE");
		this.isVideoRecorded = bundle.getBoolean("IS_VIDEO_RECORDED");

		if (!isPhase2Completed) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
		}

		TextView lblDistressMessage = (TextView) findViewById(R.id.lblDistressMessage);
		TextView lblHeading = (TextView) findViewById(R.id.lblInitiateFlaresScrnHeading);
		TextView lblEmailList = (TextView) findViewById(R.id.lblInitiateFlaresScrnEmailList);
		TextView lblPhoneList = (TextView) findViewById(R.id.lblInitiateFlaresScrnPhoneList);
		this.lblPreviousDeliveryTime = (TextView) findViewById(R.id.lblInitiateFlaresScrnPrevDeliveryTime);
		this.lblNextDeliveryTime = (TextView) findViewById(R.id.lblInitiateFlaresScreenNextDeliveryTime);
		this.lblCurrentTime = (TextView) findViewById(R.id.lblInitiateFlaresScrnCurrTime);
		TextView lblPhoneListHeading = (TextView) findViewById(R.id.lblInitiateFlaresScrnPhoneHeading);
		TextView lblEmailListHeading = (TextView) findViewById(R.id.lblInitiateFlaresScrnEmailHeading);

		// Both lists are trimmed before they are shown and before any message uses them.
		emailList = ScreenUtils.trimStringList(emailList);
		phoneList = ScreenUtils.trimStringList(phoneList);

		lblEmailList.setText(ScreenUtils.trimAndGetListAsString(emailList));
		lblPhoneList.setText(ScreenUtils.trimAndGetListAsString(phoneList));

		lblDistressMessage.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.testrun_distressmsgbody));
		lblPhoneListHeading.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mobilelabel));
		lblEmailListHeading.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.emaillabel));

		Button terminateBtn = (Button) findViewById(R.id.btnInitiateFlaresScrnTerminateMyFlare);
		terminateBtn.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.terminate_button_label));
		terminateBtn.setOnClickListener(this);

		// The heading image follows the run type. "watch me" also renames the button and sets the
		// action bar title, when there is an action bar.
		if (runType.equalsIgnoreCase("test run")) {
			lblHeading.setBackgroundResource(R.drawable.testmode1);
		} else if (runType.equalsIgnoreCase("watch me")) {
			lblHeading.setBackgroundResource(R.drawable.watchme_small2);
			terminateBtn.setText(R.string.terminate_watchme);
			if (getActionBar() != null) {
				getActionBar().setTitle("WatchMe");
			}
		} else {
			lblHeading.setBackgroundResource(R.drawable.warning1);

		}
		// Lite runs send no SMS, as phase1 and phase3 show, so the phone list is hidden.
		if (ApplicationData.isLiteVersion(this)) {
			lblPhoneListHeading.setVisibility(View.GONE);
			lblPhoneList.setVisibility(View.GONE);
		}
	}

	/*
	 * This is the central method that sets up all the helper classes - PhoneListener, TelephonyManager etc and populates text fields.
	 */
	private void initializeFlaresScreen() {
		// initialize
		initializeUiFields();
		// initialize the things required for calls etc.
		telephone = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Passed to telephone.listen in call() before a direct phone call starts.
		phListener = new PhoneListener(this);

		// The message is the first trimmed line of the file, so an empty file gives "". The
		// default text is used only when the file is absent, and it differs by app name.
		if (FileUtils.isFileAvailable(this, getString(R.string.emergencyMessageFile))) {
			List<String> emergencyMsgList = FileUtils.readFileLines(this, getString(R.string.emergencyMessageFile));
			emergencyMessage = "";
			emergencyMsgList = ScreenUtils.trimStringList(emergencyMsgList);
			if ((emergencyMsgList != null) && (emergencyMsgList.size() > 0)) {
				emergencyMessage = emergencyMsgList.get(0);
			}
		} else { // default message used if user has not provided one
			if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
				emergencyMessage = "Help! I believe that I am in imminent danger and I need your help immediately! "
						+ "You are receiving this message because you are one of my trusted MyFlare Alert&#0153; "
						+ "emergency contacts. MyFlare Alert&#0153; will contact you every 3 minutes with my updated "
						+ "GPS location and possible video clips. If you are nearby, please try to provide assistance. "
						+ "If not, please call the authorities on my behalf and share with them all of the information "
						+ "you are receiving from my MyFlare Alert&#0153; messages.";
			} else {
				emergencyMessage = "I am in serious trouble! I believe that I am in imminent danger and I need your help immediately! "
						+ "You are receiving this message because you are one of my trusted MyFlare&#8482; emergency contacts. MyFlare&#8482; will contact you every 3 minutes with my updated "
						+ "GPS location and possible video clips (e-mail only) of my whereabouts. If you are nearby, please try to provide assistance. If not, please call "
						+ "the authorities on my behalf and share with them all of the information you are receiving from my MyFlare&#8482; messages. Thank you very much!";
			}
		}

		// read the options or preferences file holding the phone numbers
		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			// The alert app reads options and the others read preferences. Each getter used below
			// relies on the matching file having been read here.
			options.readOptionsFile(this);
		} else {
			preferences.readPreferencesFile(this);
		}

		// Alert bodies use HTML breaks and the others use newlines, and getMailMessage joins the
		// rest in the same style. A test run calls the configured test number.
		if (runType.equalsIgnoreCase("test run")) {
			// this is a test run
			if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
				mailMessage = "Hi,<br/><br/>MyFlare Alert&#0153; Test - Please Ignore!<br/><br/>" + emergencyMessage;
			} else {
				mailMessage = "Hi,\n\nMyFlare Test - Please Ignore!\n\n" + emergencyMessage;
			}
			if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
				phoneNo = options.getTestNo();
			} else {
				phoneNo = preferences.getTestNo();
			}

			if (ApplicationData.isLiteVersion(this) || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
				mailSubject = "MyFlare Alert Test - Please Ignore!";
			} else {
				mailSubject = "MyFlare Test - Please Ignore!";
			}
		} else {
			// this is a real emergency event.
			if (ApplicationData.getAppName(this).equalsIgnoreCase("alert")) {
				mailMessage = "Hi,<br/><br/>" + emergencyMessage;
			} else {
				mailMessage = "Hi,\n\n" + emergencyMessage;
			}

			if (ApplicationData.isLiteVersion(this) || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
				mailSubject = " MyFlare Alert Emergency - Please Help!";
			} else {
				mailSubject = " MyFlare Emergency - Please Help!";
			}

			// Choice of number: the alert app calls "911" for emergency, and for other runs,
			// "watch me" included, the circle's security phone or else the options security
			// number. Other apps take the emergency or non-emergency number from preferences.
			if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
				if (runType.equalsIgnoreCase("emergency")) {
					phoneNo = "911";
				} else { // security
					SecurityCircle sc = PortnexusUtils.getCurrentSecurityCircle(this);
					if ((sc != null) && sc.hasSecurityPhone()) {
						phoneNo = sc.securityPhone;
					} else {
						phoneNo = options.getSecurityNo();
					}
				}
			} else {
				if (runType.equalsIgnoreCase("emergency")) {
					phoneNo = preferences.getEmergencyNo();
				} else { // security
					phoneNo = preferences.getNonEmergencyNo();
				}
			}
		}

		// These times are static, so they would carry over from an earlier run in the same
		// process. Later phases keep them so the labels continue.
		if (!isPhase1Completed) {
			// this is the phase 1 of flares function. so these values should be initialized.
			lastDeliveryTime = null;
			nextDeliveryTime = null;
			isGpsSent = false;
		}
		// The next delivery is shown as now until a phase sets a real time.
		nextDeliveryTime = new Date();

		callHandler(NEXT_DELIVERY_TIME_UPDATE);
		callHandler(PREVIOUS_DELIVERY_TIME_UPDATE);
		// The clock label then ticks once a second until terminateAction cancels the timer.
		currentTimeUpdateScheduler();

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Location tracking starts here and is stopped in terminateAction.
		gpsUtils = new GPSTracker(context);

		List<String> fromAddressList = FileUtils.readFileLines(this, getString(R.string.dispatchAddressFile));

		if (fromAddressList != null && fromAddressList.size() > 0) {
			fromAddress = fromAddressList.get(0);
		}
	}

	/*
	 * This method returns a string that should be used as the SMS Message.
	 */

	public String getSmsMessage(double[] location) {
		String gpslocation = "";
		String smsMessage = "";

		Log.d("MY FLARE123", "Failure in sending");

		if (location[0] == 0 && location[1] == 0) {
			gpslocation = "My Current Location is not available on my device";
		} else {
			String truncatedValueX = String.format(Locale.US, "%.6f", location[0]);
			String truncatedValueY = String.format(Locale.US, "%.6f", location[1]);

			Log.d("MYFLARE ALERT", "Original Value x = " + location[0] + ", truncated value = " + truncatedValueX);
			Log.d("MYFLARE ALERT", "Original Value y = " + location[1] + ", truncated value = " + truncatedValueY);

			gpslocation = "My Current Location is: " + "https://maps.google.com/maps?q=@" + truncatedValueX + "," + truncatedValueY + "&zoom=20";
			Log.d("MY FLARE123", "gpslocation = " + gpslocation);
		}

		Log.d("MY FLARE123", "gpslength = " + gpslocation.length());

		if (runType.equalsIgnoreCase("test run")) {
			// this is a test run
			emergencyMessage = "Help! I believe I am in imminent danger and I need your help.";
			smsMessage = "Test Mode " + emergencyMessage + " " + gpslocation;
			Log.d("MY FLARE123", "messagelenght =" + smsMessage.length());
			Log.d("MY FLARE123", "message =" + smsMessage);
			Log.d("MY FLARE123", "Emergencymessage =" + emergencyMessage.length());
			Log.d("MY FLARE123", "message =" + emergencyMessage);
		} else if (runType.equalsIgnoreCase("watch me")) {
			// this is a watch me call
			emergencyMessage = "I could be heading into a potentially dangerous situation. I would like you to watch my live location.\n\nTo watch my live location on your desktop or table, login to ";
			emergencyMessage += "https://portal.example/setup/login";
			smsMessage = emergencyMessage + "\n\n" + gpslocation;

		} else {
			emergencyMessage = "Help! I believe I am in imminent danger and need your help immediately.";
			smsMessage = emergencyMessage + " " + gpslocation;
			Log.d("MY FLARE123", "message =" + smsMessage.length());
			Log.d("MY FLARE123", "message =" + smsMessage);
			Log.d("MY FLARE123", "Emergencymessage =" + emergencyMessage.length());
			Log.d("MY FLARE123", "message =" + emergencyMessage);

		}
		return smsMessage;
	}

	/*
	 * This method returns a formatted message that should be used as the e-mail message.
	 */
	public String getMailMessage(double[] location) {
		String gpslocation = "";

		String emailDisclaimer = "";

		if (!ApplicationData.getAppName(this).equalsIgnoreCase("alert")) {
			emailDisclaimer = ApplicationData.getXmlArrayValueByTag(this, R.array.testrun_message);
		} else {
			emailDisclaimer = "This message was triggered by a MyFlare Alert&#0153; user who is in distress. Please do not respond to this email because it was automatically generated from a third-party email account. Contact the user directly and his/her appropriate contacts.<br/><br/>";
		}

		if (location[0] == 0 && location[1] == 0) {
			gpslocation = "My Current Location is not available. The GPS on my phone does not have a fix on me yet.";
		} else {
			String truncatedValueX = String.format(Locale.US, "%.6f", location[0]);
			String truncatedValueY = String.format(Locale.US, "%.6f", location[1]);

			Log.d("MYFLARE ALERT", "Original Value x = " + location[0] + ", truncated value = " + truncatedValueX);
			Log.d("MYFLARE ALERT", "Original Value y = " + location[1] + ", truncated value = " + truncatedValueY);
			gpslocation = "My Current Location is: " + "https://maps.google.com/maps?q=@" + truncatedValueX + "," + truncatedValueY + "&zoom=20";
			isGpsSent = true;
		}

		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			return mailMessage + "<br/><br/>" + gpslocation + "<br/><br/>" + emailDisclaimer + getUserProfileInformation() + "<br/>Regards,<br/><br/>" + FileUtils.readFileLines(this, "userinfo.txt").get(0);
		}
		return mailMessage + "\n\n" + gpslocation + "\n\n" + emailDisclaimer + getUserProfileInformation() + "<br/>Regards,<br/><br/>" + preferences.getName();
	}

	/*
	 * -----------------------------------------------------------------------------------
	 * 
	 * @PhaseDescription: The three phases mentioned below are part of the flares functionality. Primarily these methods contain all the logic that should be carried out in the respective phase and they
	 *                    delegate the control to helper classes and helper functions.
	 * 
	 * -----------------------------------------------------------------------------------
	 */

	public void startFlaresFunctionality() {
		// Each call starts a new worker and replaces the field. When phase 1 is already done, the
		// siren restarts if it is enabled. The flags choose the phase: phase1; or phase2 or
		// phase3, each with the special flare timer running so that a late first fix is still
		// sent. An InterruptedException from a sleep ends the run quietly, which is the terminate
		// path. Any other exception goes to the global handler and then to
		// handleUnexpectedExceptions.
		flaresThread = new Thread(new Runnable() {
			// Actual phase functionality is given here
			@Override
			public void run() {
				try {

					if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
						if (options.isSirenRequired() && isPhase1Completed) {
							if (mpSiren.isPlaying()) {
								mpSiren.stop();
							}
							mpSiren.start();
						}
					} else {
						if (preferences.isSirenRequired() && isPhase1Completed) {
							if (mpSiren.isPlaying()) {
								mpSiren.stop();
							}
							mpSiren.start();
						}
					}

					if (!isPhase1Completed) {
						phase1();
					} else if (!isPhase2Completed) {
						scheduleSpecialFlare();
						phase2();
					} else {
						scheduleSpecialFlare();
						phase3();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
					handleUnexpectedExceptions(e);
				}
			}
		});

		flaresThread.start();
	}

	/**
	 * Stops timers, GPS and the siren first. It then mails the stack trace to a fixed admin list,
	 * and any failure there is swallowed. Finally it posts HANDLE_ERROR_MESSAGE so the dialog
	 * appears on the handler's thread.
	 */
	public void handleUnexpectedExceptions(Exception ex) {
		try {

			// stop the siren and the location recorder. do other cleaning up if necessary.
			List<String> adminEmailAddresses = new ArrayList<String>();
			adminEmailAddresses.add("admin@mail.example");
			ex.printStackTrace();
			terminateAction();
			MailUtils.sendMail(adminEmailAddresses, "Error Message", ex.getMessage() + "\n" + Log.getStackTraceString(ex), false, fromAddress);

		} catch (Exception e) {
			e.printStackTrace();
		}
		callHandler(HANDLE_ERROR_MESSAGE);
	}

	/**
	 * Tells the service a call was made, then relaunches this activity with phase 1 done, phase 2
	 * not done and the call flag set. onCreate of the new instance then starts phase2. CLEAR_TOP
	 * together with finish leaves only the new instance.
	 */
	public void goToPhase2(final Boolean isPhoneCallMade) {
		sendPhoneCallMadeIntentToService();
		Intent intent = new Intent(this, InitiateFlaresScreen.class);
		intent.putExtra("RUN_TYPE", getRunType());
		intent.putExtra("IS_PHASE1_COMPLETED", true);
		intent.putExtra("IS_PHASE2_COMPLETED", false);
		intent.putExtra("IS_PHONE_CALL_MADE", isPhoneCallMade);
		intent.putExtra("IS_VIDEO_RECORDED", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}

	public void sendPhoneCallMadeIntentToService() {
		Intent i = new Intent();
		i.setAction(FlareService.BROADCAST_ACTION_PHONE_CALL_MADE);
		sendBroadcast(i);
	}

	/**
	 * Takes a pooled message from the handler and posts it with the code in arg1.
	 */
	private void callHandler(final int msgCode) {
		Message msg = updateTimesHandler.obtainMessage();
		msg.arg1 = msgCode;
		updateTimesHandler.sendMessage(msg);
	}

	/*
	 * Description: This method sends an SMS to a list of phone numbers informing them about the participant's mobile location. It then sends a broadcast message to the service with the first GPS
	 * fix and sends an email with the message informing about the location. Records the last delivery time and triggers an update of that UI field. Finally it places the phone call or moves on to
	 * phase 2.
	 */
	private void phase1() throws InterruptedException {
		// Waits for a nonzero latitude for at most 5000 ms, in 100 ms steps, so 50 polls. If no
		// fix arrives, the sends below use (0, 0) and the text says the location is not available.
		int ctr = 0;
		while (gpsUtils.getGpsLocation()[0] == 0 && ctr < 5000) {
			ScreenUtils.sleep(100);
			ctr += 100;
		}
		double[] location = gpsUtils.getGpsLocation();
		if (terminated || flaresThread.isInterrupted()) {
			return;
		}
		// Send SMS only if this is not the lightweight version
		if (!ApplicationData.isLiteVersion(this)) {
			sendSms(phoneList, getSmsMessage(location), isAlertApp);
		}
		if (terminated || flaresThread.isInterrupted()) {
			return;
		}

		// The service is told about the first position even when it is (0, 0).
		Intent intent = new Intent();
		intent.setAction(FlareService.BROADCAST_ACTION_FIRST_GPS_FIX);
		intent.putExtra(FlareService.EXTRA_LATITUDE, location[0]);
		intent.putExtra(FlareService.EXTRA_LONGITUDE, location[1]);
		sendBroadcast(intent);

		sendMail(location, false);
		if (terminated || flaresThread.isInterrupted()) {
			return;
		}
		lastDeliveryTime = new Date();
		callHandler(PREVIOUS_DELIVERY_TIME_UPDATE);
		if (terminated || flaresThread.isInterrupted()) {
			return;
		}
		// Lite runs and runs with a blank number go straight to phase 2 on this thread. Otherwise
		// the call starts after a 5 s pause.
		if (((phoneNo == null) || phoneNo.trim().equalsIgnoreCase("")) || ApplicationData.isLiteVersion(this)) {
			// go to phase 2 since there is no phone call to be made.
			isPhase1Completed = true;
			phase2();
		} else { // make the phone call to the configured number
			ScreenUtils.sleep(5000);
			call(phoneNo);
		}
	}

	/**
	 * The alert app hands the number to its own call screen. The others start the dialer with
	 * ACTION_CALL, which needs the call permission, and finish this screen. The phone listener is
	 * registered first so it sees the call state.
	 */
	private void call(final String phoneNo) {
		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			ScreenUtils.proceedToCallScreen(this, getRunType(), phoneNo);
		} else {
			telephone.listen(phListener, PhoneStateListener.LISTEN_CALL_STATE);
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneNo));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
			this.finish();
		}
	}

	/**
	 * Copies the field list into a new list, so the field itself is not changed. It then adds the
	 * incident email from the options record last, whatever its value.
	 */
	private List<String> addReportIncidentEmailToEmailList() {
		List<String> emailList = new ArrayList<String>();
		if ((this.emailList != null) && (this.emailList.size() > 0)) {
			for (int i = 0; i < this.emailList.size(); i++) {
				emailList.add(this.emailList.get(i));
			}
		}
		emailList.add(record.strIncidentEmail);
		return emailList;
	}

	/**
	 * Non-alert apps send straight through MailUtils. The alert app sends through the mail record,
	 * attaching the video file when one was recorded. Once the mail record is past its first send,
	 * the SMS record is also told it is not the first time. After a send, the mail record's
	 * first-time option is cleared. A failure shows a toast and is reported to the global handler,
	 * but it is not rethrown, so the flare loop keeps going.
	 */
	public void sendMail(double[] location, boolean isVideoRecorded) {
		if (!ApplicationData.getAppName(this).equalsIgnoreCase("alert")) {
			MailUtils.sendMail(emailList, mailSubject, getMailMessage(location), isVideoRecorded, fromAddress);
		} else { // send the e-mail through the mail service record
			String filePathForUpload = null;
			try {
				if (isVideoRecorded) {
					filePathForUpload = AlertAppCommonFunctions.getVideoFileName(context);
				}
				if (smsRecord == null) {
					smsRecord = new SmsReportingServiceRecord(context, smsRuntype, phoneList);
				}
				if (!mailRecord.isFirstTime) {
					smsRecord.unsetFirstTime();
				}
				mailRecord.setMessageAndUploadedFile(getMailMessage(location), filePathForUpload);
				mailRecord.sendMessage();
				mailRecord.unsetFirstTimeOption();
			} catch (Exception ex) {
				Log.d("MYFLARE ALERT", "Email Not Sent. Check internet connectivity");
				// This runs on the flare thread or the special flare timer, so the toast is shown
				// through the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "Email Not Sent. Check internet connectivity", Toast.LENGTH_SHORT).show();
					}
				});
				ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), ex);
			}
		}
	}

	/**
	 * When the camera is in use elsewhere, video is skipped. The flags are set as if video and a
	 * call were done, and a new worker starts, which runs phase3 with a 15 s first wait. Otherwise
	 * it stops timers, GPS and the siren, then opens the video recorder with the phase extras and
	 * finishes this screen.
	 */
	private void recordVideo() {
		if (!PortnexusUtils.isOKToUseCamera) {
			DumpLogger.log("InitiateFlaresScreen.recordVideo: Do not start Video WebRTC is happening");
			try {
				isPhase1Completed = true;
				isPhase2Completed = true;
				phoneCallMade = true;
				startFlaresFunctionality();
			} catch (Exception e) {
			}
			return;
		}
		DumpLogger.log("InitiateFlaresScreen.recordVideo: OK to use Video. No WebRTC is happening");
		terminateAction();
		if (terminated || flaresThread.isInterrupted()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("RUN_TYPE", getRunType());
		bundle.putBoolean("IS_PHONE_CALL_MADE", phoneCallMade);
		bundle.putBoolean("IS_PHASE1_COMPLETED", true);
		bundle.putBoolean("IS_PHASE2_COMPLETED", false);
		Intent intent = new Intent(this, VideoRecorderActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * The siren plays only if no call was made. There are three timings. With video and any
	 * recipients, it shows +61 s, sleeps 20 s and records video. With no video and no call, it
	 * shows +3 min and phase3 then waits 180 s. After a call, it shows +35 s, which is this 20 s
	 * sleep plus phase3's 15 s first wait.
	 */
	private void phase2() throws InterruptedException {
		if (mailRecord != null) {
			mailRecord.unsetFirstTimeOption();
		}

		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			if (options.isSirenRequired() && !phoneCallMade) {
				if (mpSiren.isPlaying()) {
					mpSiren.stop();
				}
				mpSiren.start();
			}
		} else {
			if (preferences.isSirenRequired() && !phoneCallMade) {
				if (mpSiren.isPlaying()) {
					mpSiren.stop();
				}
				mpSiren.start();
			}
		}

		boolean isVideoToBeRecorded = ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert") ? options.isVideoRequired() : preferences.isVideoRequired();
		if (isVideoToBeRecorded && emailList != null && emailList.size() > 0) {
			nextDeliveryTime = new Date();
			nextDeliveryTime.setTime(nextDeliveryTime.getTime() + (61 * 1000));
			callHandler(NEXT_DELIVERY_TIME_UPDATE);

			ScreenUtils.sleep(20 * 1000);

			// The special flare timer is stopped before video, because recordVideo ends this
			// screen.
			if (specialFlareTimer != null) {
				specialFlareTimer.cancel();
			}
			if (terminated || flaresThread.isInterrupted()) {
				return;
			}

			if (!ApplicationData.isLiteVersion(this)) {
				recordVideo();
			}
		} else if (!phoneCallMade) {
			nextDeliveryTime = new Date();
			nextDeliveryTime.setTime(nextDeliveryTime.getTime() + (60 * 1000 * 3));
			callHandler(NEXT_DELIVERY_TIME_UPDATE);
			if (terminated || flaresThread.isInterrupted()) {
				return;
			}
			phase3();
		} else {
			nextDeliveryTime = new Date();
			nextDeliveryTime.setTime(nextDeliveryTime.getTime() + (35 * 1000));
			callHandler(NEXT_DELIVERY_TIME_UPDATE);
			ScreenUtils.sleep(20 * 1000);
			if (terminated || flaresThread.isInterrupted()) {
				return;
			}
			phase3();
		}
	}

	/**
	 * The first wait is 15 s after phase 2 or a call, and 180 s otherwise. Later rounds wait 180
	 * s. The loop runs once per unit of the configured video duration, so a count of 0 sends
	 * nothing and returns.
	 */
	private void phase3() throws InterruptedException {
		if (mailRecord != null) {
			mailRecord.unsetFirstTimeOption();
		}
		long sleepTime;
		if (isPhase2Completed || phoneCallMade) {
			sleepTime = 15 * 1000;  // 15 secs
		} else {
			sleepTime = 180 * 1000;  // 3 mins
		}
		int videoDuration = 0;
		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			videoDuration = options.getVideoDuration();
		} else {
			videoDuration = preferences.getVideoDuration();
		}
		for (int i = 0; i < videoDuration; i++) {
			if (i != 0) {
				sleepTime = 180 * 1000;  // 3 mins
			}
			ScreenUtils.sleep(sleepTime);
			double[] location = gpsUtils.getGpsLocation();
			if (terminated || flaresThread.isInterrupted()) {
				return;
			}
			if (!ApplicationData.isLiteVersion(this)) {
				sendSms(phoneList, getSmsMessage(location), isAlertApp);
			}
			if (terminated || flaresThread.isInterrupted()) {
				return;
			}
			DumpLogger.log("Send Email isVideoRecorded=" + isVideoRecorded);
			// Only round 0 attaches the recorded video. Later rounds send the location alone.
			if (isVideoRecorded) {
				if (i == 0) {
					sendMail(location, true);
				} else {
					sendMail(location, false);
				}
			} else {
				sendMail(location, false);
			}
			if (terminated || flaresThread.isInterrupted()) {
				return;
			}
			lastDeliveryTime = new Date();
			callHandler(PREVIOUS_DELIVERY_TIME_UPDATE);
			nextDeliveryTime = new Date();
			nextDeliveryTime.setTime(nextDeliveryTime.getTime() + (180 * 1000));
			callHandler(NEXT_DELIVERY_TIME_UPDATE);
			// The alert app checks for video only on the last round. The other apps check on every
			// round, so with video enabled they record after round 0. If the reset runs with a
			// count of 3, i becomes 0 and then 1 after i++, so rounds 1 and 2 repeat with no end,
			// and round 0's attachment is not sent again.
			if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
				if (i == options.getVideoDuration() - 1) {
					if (options.isVideoRequired() && emailList != null && emailList.size() > 0) {
						ScreenUtils.sleep(155 * 1000);
						if (terminated || flaresThread.isInterrupted()) {
							return;
						}
						if (!ApplicationData.isLiteVersion(this)) {
							recordVideo();
						}
					} else {
						// no video to record: restart the count so flares keep going (a count of 1
						// stays at round 0, with the 3 min wait of the later rounds)
						i = videoDuration > 1 ? 0 : -1;
						sleepTime = 180 * 1000;
					}
				}
			} else if (preferences.isVideoRequired() && emailList != null && emailList.size() > 0) {
				ScreenUtils.sleep(155 * 1000);
				if (terminated || flaresThread.isInterrupted()) {
					return;
				}
				if (!ApplicationData.isLiteVersion(this)) {
					recordVideo();
				}
			} else {
				// no video to record: restart the count so flares keep going (a count of 1
				// stays at round 0, with the 3 min wait of the later rounds)
				i = videoDuration > 1 ? 0 : -1;
				sleepTime = 180 * 1000;
			}
			// Terminate the test run in the Lite and Alert versions
			if (runType.equalsIgnoreCase("test run") && (ApplicationData.isLiteVersion(this) || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert"))) {
				terminated = true;
				terminateAction();

				if (flaresThread.isAlive()) {
					flaresThread.interrupt();
				}

				final AlertDialog.Builder alt_bld_exception = new AlertDialog.Builder(this);
				alt_bld_exception.setMessage("The two emails that MyFlare Alert\ufffd sends in Test Mode to preserve message integrity is reached. Terminating Test Mode Activation...");
				alt_bld_exception.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// delete the report_status.txt file if it exists
						if (ApplicationData.getAppName(InitiateFlaresScreen.this).equalsIgnoreCase("alert") && FileUtils.isFileAvailable(InitiateFlaresScreen.this, "report_status.txt")) {

							String destinationDir = getFilesDir().getAbsolutePath();

							String removeFilePath = destinationDir + "/" + "report_status.txt";

							File deleteFile = new File(removeFilePath);

							if (deleteFile.exists()) {

								deleteFile.delete();
							}
						}

						showActivationMenu();
					}
				});

				runOnUiThread(new Runnable() {
					public void run() {
						alt_bld_exception.show();
					}
				});
			}
		}
	}

	/**
	 * Maps the run type to the menu mode, using the same names as the terminate button. "watch me"
	 * gets no mode here.
	 */
	private void showActivationMenu() {
		Intent activationMenuScreenIntent = new Intent(this, ActivationMenuScreen.class);
		if (runType.equalsIgnoreCase("test run")) {
			activationMenuScreenIntent.putExtra("SELECTED_MODE", "Test");
		} else if (runType.equalsIgnoreCase("Emergency")) {
			activationMenuScreenIntent.putExtra("SELECTED_MODE", "Emergency");
		} else if (runType.equalsIgnoreCase("distress")) {
			activationMenuScreenIntent.putExtra("SELECTED_MODE", "Security");
		}
		activationMenuScreenIntent.putExtra("FORCE_SET_RUNMODE", "true");
		startActivity(activationMenuScreenIntent);
		this.finish();
	}

	/**
	 * Starts after 10 ms and repeats every 10 s until a fix has been sent or the run ends. It sets
	 * isGpsSent before sending, so each timer sends a real fix at most once. Because the flag is
	 * static and getMailMessage sets it, a fix already mailed in phase 1 stops this timer on its
	 * first tick.
	 */
	private void scheduleSpecialFlare() {
		specialFlareTimer = new Timer();
		specialFlareTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isGpsSent || terminated) {
					this.cancel();
					return;
				}
				if (terminated || flaresThread.isInterrupted()) {
					this.cancel();
					return;
				}
				double[] location = gpsUtils.getGpsLocation();
				if (location[0] != 0 || location[1] != 0) {
					isGpsSent = true;
					if (!ApplicationData.isLiteVersion(getApplicationContext())) {
						sendSms(phoneList, getSmsMessage(location), isAlertApp);
					}
					if (terminated || flaresThread.isInterrupted()) {
						this.cancel();
						return;
					}
					sendMail(location, false);
					if (terminated || flaresThread.isInterrupted()) {
						this.cancel();
						return;
					}
					lastDeliveryTime = new Date();
					callHandler(PREVIOUS_DELIVERY_TIME_UPDATE);
				}
			}
		}, 10, (10 * 1000));
	}

	/**
	 * Posts a clock update after 1 s and then every second. terminateAction cancels it.
	 */
	private void currentTimeUpdateScheduler() {
		currDateTimer = new Timer();
		currDateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				callHandler(CURR_TIME_UPDATE);
			}
		}, 1000, 1000);
	}

	/*
	 * This method should be called whenever there was a termination afterwhich no alerts or actions should be performed by the running threads.
	 */
	public void terminateAction() {
		updateTestRunCountOnTerminate();
		if (currDateTimer != null) {
			currDateTimer.cancel();

		}
		if (specialFlareTimer != null) {
			specialFlareTimer.cancel();
		}
		gpsUtils.stopUsingGPS();
		if (mpSiren.isPlaying()) {
			mpSiren.stop();
			mpSiren.release();
		}
	}

	// --- Default Event Handlers --- //

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnInitiateFlaresScrnTerminateMyFlare) {
			terminated = true;
			terminateAction();
			if (flaresThread != null) {
				if (flaresThread.isAlive()) {
					flaresThread.interrupt();
				}
			}
			stopLocationFlares();

			ScreenUtils.stopFlareService(this);

			if (ApplicationData.getAppName(this).equalsIgnoreCase("alert") && FileUtils.isFileAvailable(this, "report_status.txt")) {

				String destinationDir = getFilesDir().getAbsolutePath();

				String removeFilePath = destinationDir + "/" + "report_status.txt";

				File deleteFile = new File(removeFilePath);

				if (deleteFile.exists()) {
					deleteFile.delete();
				}
			}

			Intent activationMenuScreenIntent = new Intent(this, ActivationMenuScreen.class);
			if (runType.equalsIgnoreCase("test run")) {
				activationMenuScreenIntent.putExtra("SELECTED_MODE", "Test");
			} else if (runType.equalsIgnoreCase("Emergency")) {
				activationMenuScreenIntent.putExtra("SELECTED_MODE", "Emergency");
			} else if (runType.equalsIgnoreCase("distress")) {
				activationMenuScreenIntent.putExtra("SELECTED_MODE", "Security");
			} else if (runType.equalsIgnoreCase("watch me")) {
				activationMenuScreenIntent.putExtra("SELECTED_MODE", "Watch Me");
			}
			activationMenuScreenIntent.putExtra("FORCE_SET_RUNMODE", "true");
			startActivity(activationMenuScreenIntent);
			this.finish();
		}
	}

	private void stopLocationFlares() {
		Intent i = new Intent();
		i.setAction(FlareService.BROADCAST_ACTION_STOP_LOCATION_FLARES);
		sendBroadcast(i);
	}

	/**
	 * Only Lite or alert test runs count. With no file, it writes "FirstClick". If the first line
	 * is "FirstClick", it writes "SecondClick". Any other first line, "SecondClick" included,
	 * writes "". The file, when present, must have at least one line.
	 */
	private void updateTestRunCountOnTerminate() {
		if ((ApplicationData.isLiteVersion(this) || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) && this.runType.equalsIgnoreCase("test run")) {
			String contents = "";
			if (!FileUtils.isFileAvailable(this.context, getString(R.string.initiateFlaresFile))) {
				contents = "FirstClick";
			}
			if (FileUtils.isFileAvailable(this.context, getString(R.string.initiateFlaresFile))) {
				List<String> fileLines = FileUtils.readFileLines(this, getString(R.string.initiateFlaresFile));
				if (!FileUtils.isEmptyOrNull(fileLines.get(0)) && fileLines.get(0).equalsIgnoreCase("FirstClick")) {
					contents = "SecondClick";
				}
			}
			FileUtils.writeTextFile(this, getResources().getString(R.string.initiateFlaresFile), contents);
		}
	}

	/**
	 * The first line of the previous-mode file decides the type: "Emergency" gives "emergency",
	 * "Security" gives "distress", "Watch Me" gives "watch me", and any other text gives "test
	 * run". That line must not be null. As a side effect, the method also sets the static runType.
	 */
	public String getRunType() {
		String prevMode = FileUtils.getLineNFromFile(this, 0, getString(R.string.prevAlertModeFile));
		runType = "test run";
		if (prevMode.equalsIgnoreCase("Emergency")) {
			runType = "emergency";
		} else if (prevMode.equalsIgnoreCase("Security")) {
			runType = "distress";
		} else if (prevMode.equalsIgnoreCase("Watch Me")) {
			runType = "watch me";
		}

		return runType;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return false;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		Context context = null;

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			context = receiverContext;
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// A do-not-use-camera broadcast only stores the caller name. The label shows it on the
			// next display broadcast or on resume, while an OK-to-use-camera broadcast clears the
			// name and hides the label right away.
			if (action.equalsIgnoreCase(FlareService.BROADCAST_ACTION_DO_NOT_USE_CAMERA)) {
				PortnexusUtils.webRTCCallerName = intent.getStringExtra(FlareService.EXTRA_CALLER_NAME);
			} else if (action.equalsIgnoreCase(FlareService.BROADCAST_ACTION_OK_TO_USE_CAMERA)) {
				PortnexusUtils.webRTCCallerName = null;
				displayWebRTCCallerName();
			} else if (action.equalsIgnoreCase(FlareService.BROADCAST_ACTION_DISPLAY_CALLER_NAME)) {
				displayWebRTCCallerName();
			}
		}
	};

	public void sendAlertReport() {
	}
}
