/*
 * Drives the screen from which a flare run is started, showing one layout in two forms depending
 * on whether ApplicationData reports the app name as "alert" or not. onCreate builds the screen by
 * reading or resetting the stored mode, keeping the screen awake with the keyguard off, setting
 * heading text and wiring buttons. onResume repeats that build only when AlertAppCommonFunctions
 * reports the server can be contacted. The label on btnAlertCurrentMode is the shared state the
 * click handlers read to pick a flare screen, the confirmation screen, the report screen or the
 * mode chooser. A geofence receiver registered in onResume and unregistered in onPause shows or
 * hides a warning layout, and the keyguard lock disabled here is re-enabled in onDestroy.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.domain.BeaconInfo;
import com.syrorix.myflare.common.services.MyFlareServerIntentService;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.AlertUtils;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.GPSTracker;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

/**
 * Alert mode Activation Screen.
 *
 * A difference exists in the UI and functionality between the Alert version and the Standalone version
 * of MyFlare. This activity handles both UIs based on the app being launched
 *
 */
public class ActivationMenuScreen extends Activity implements View.OnClickListener, AlertDialogInterface {
	
	/**
	 * Mode names stored in the mode file and compared, ignoring case, against strCurrentMode; the
	 * button shows the same words except Emergency, which appears as 911.
	 */
	public static final String SECURITY = "Security";
	public static final String EMERGENCY = "Emergency";
	public static final String WATCHME = "Watch Me";
	public static final String TESTRUN = "Test";
	/**
	 * Set in onCreate, and again in onResume when the server check passes; the used-up test-run
	 * dialog and the geofence service intent are both built with it.
	 */
	private static ActivationMenuScreen context;
	KeyguardManager.KeyguardLock keyLock;
	KeyguardManager keyguardManager;
	Button btnAlertCurrentMode;
	/**
	 * Mode read from or written to the mode file by setCurrentMode; a null value is shown as
	 * Security, and navToAlertCurrentMode then sends the button label instead.
	 */
	String strCurrentMode;
	/**
	 * True only when the launching intent carries FORCE_SET_RUNMODE equal to "true" in any letter
	 * case, as AlertConfirmationScreen sends on cancel; it makes setCurrentMode keep the stored
	 * mode instead of resetting it to Security.
	 */
	boolean shouldForceReset = false;
	/**
	 * Marks the first onResume after onCreate, so that resume keeps the force flag; every later
	 * resume clears it first.
	 */
	boolean newInstance = false;
	public String myPhoneNumber = null;
	GPSTracker gps;
	/**
	 * Flare Service connection reference for Alert Mode
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection() {

		// Runs once the flare service is bound through a ScreenUtils start call given this
		// connection, and asks that service to begin sending GPS.
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// start sending GPS through the flare service
			ScreenUtils.sendStartGPSIntentToFlareService(ActivationMenuScreen.this);			
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			DumpLogger.log("onServiceDisconnected");
		}
	};
	
	/**
	 * Handles the enter and exit security-circle broadcasts registered in onResume; it only
	 * toggles the geofence layout and leaves the mode and buttons as they are.
	 */
	private BroadcastReceiver geoFenceReceiver = new BroadcastReceiver() {
		Context context = null;
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			// Broadcasts without an action are dropped, so the equalsIgnoreCase calls below never
			// run on null.
			if(action == null) {
				return;
			}
			
			if(action.equalsIgnoreCase("com.portnexus.myflare.ENTER_SECURITY_CIRCLE")) {
				// Null-checked because findViewById returns null when the current layout has no
				// view with this id.
				LinearLayout lytGeoFence = (LinearLayout) findViewById(R.id.LytGeoFence);
				if(lytGeoFence != null) {
					lytGeoFence.setVisibility(View.VISIBLE);
				}
			}
			else if(action.equalsIgnoreCase("com.portnexus.myflare.EXIT_SECURITY_CIRCLE")) {
				LinearLayout lytGeoFence = (LinearLayout) findViewById(R.id.LytGeoFence);
				if(lytGeoFence != null) {
					lytGeoFence.setVisibility(View.GONE);
				}
			}
		}
	}; 	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_menu_screen);
		context = this;
		// Extras are absent on a plain launch; any FORCE_SET_RUNMODE value other than "true" in
		// some letter case, or none at all, leaves the forced reset off.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String forceReset = extras.getString("FORCE_SET_RUNMODE");
			Log.d("MYFLARE ALERT", "Force reset = " + forceReset);
			if (forceReset != null) {
				if (forceReset.equalsIgnoreCase("true")) {
					shouldForceReset = true;
				}
			}

		}
		// Tells the first onResume that onCreate has just built the screen.
		newInstance = true;
		String APP_NAME = ApplicationData.getAppName(this.getApplicationContext());
		// Only the alert build reads or resets the stored mode here; in the other build
		// strCurrentMode is still null when the buttons are wired below, so the button shows
		// Security.
		if (APP_NAME.equalsIgnoreCase("alert"))
			setCurrentMode();
		setBackLightFunctionality();
		setupOnScreenStrings();
		setListenersForButtons();
		
		// The boolean result is ignored here; onResume and the click handlers use the same call as
		// a gate.
		AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this);
		
		showAlertIfGPSNotOn();

		// Start accelerometer service if a beacon is configured
		BeaconInfo defaultBeaconCode = AlertAppCommonFunctions.readBeaconInfo(context);
		// With no stored beacon the accelerometer beacon service is not started.
		if (defaultBeaconCode != null) {
			AlertAppCommonFunctions.startAccelBeaconService(this);
		}
	}

	/**
	 * This activity is passed as the AlertDialogInterface, whose yesAction opens the GPS settings
	 * and noAction only dismisses.
	 */
	private void showGPSAlert() {
		AlertDialog.Builder dialog = AlertUtils.getBuilder(this, getString(R.string.gps_alert),
				"Yes", "No", this, true);
		dialog.create().show();			
	}

	private void showAlertIfGPSNotOn() {
		// The tracker is kept in the gps field; the dialog appears only when it reports that
		// location can't be obtained.
		gps = new GPSTracker(this);
		if (!gps.canGetLocation())
			showGPSAlert();
	}

	public void setCurrentMode() {
		String alertModeFileName = getString(R.string.prevAlertModeFile);
		if (shouldForceReset) {
			strCurrentMode = FileUtils.getLineNFromFile(this, 0, alertModeFileName);
			Log.d("MYFLARE ALERT", "Current Mode = " + strCurrentMode);
		} else {
			strCurrentMode = SECURITY;
			FileUtils.writeTextFile(this, alertModeFileName, strCurrentMode + "\r\n" + TESTRUN + "\r\n");
		}

	}

	public void setBackLightFunctionality() {
		// Keeping the screen on and disabling the keyguard lets the alert button be pressed
		// without unlocking. onResume calls this again each time it rebuilds the screen, so the
		// one lock is reused; onDestroy enables the keyguard again.
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		if (keyLock == null)
			keyLock = keyguardManager.newKeyguardLock("keyguard");
		keyLock.disableKeyguard();
	}

	private void setListenersForButtons() {
		// Set Current Mode
		btnAlertCurrentMode = (Button) findViewById(R.id.imgBtnAlertCurrentMode);
		btnAlertCurrentMode.setOnClickListener(this);

		// Maps the mode to label, background and text colour: Security and 911 in white, Test and
		// Watch Me in black. Later clicks read this label, not strCurrentMode.
		if (strCurrentMode == null
				|| strCurrentMode.equalsIgnoreCase(SECURITY)) {
			btnAlertCurrentMode.setText("Security");
			btnAlertCurrentMode.setBackgroundResource(R.drawable.alertmode_security);
			btnAlertCurrentMode.setTextColor(Color.WHITE);
		} else if (strCurrentMode.equalsIgnoreCase(EMERGENCY)) {
			btnAlertCurrentMode.setText("911");
			btnAlertCurrentMode.setBackgroundResource(R.drawable.alertmode_emergency);
			btnAlertCurrentMode.setTextColor(Color.WHITE);
		} else if (strCurrentMode.equalsIgnoreCase(TESTRUN)) {
			btnAlertCurrentMode.setText("Test");
			btnAlertCurrentMode.setBackgroundResource(R.drawable.alertmode_test);
			btnAlertCurrentMode.setTextColor(Color.BLACK);
		} else if(strCurrentMode.equalsIgnoreCase(WATCHME)) {
			btnAlertCurrentMode.setText("Watch Me");
			btnAlertCurrentMode.setTextColor(Color.BLACK);
			btnAlertCurrentMode.setBackgroundResource(R.drawable.alertmode_watchme);
		} else {
			// unknown mode falls back to Security
			btnAlertCurrentMode.setText("Security");
			btnAlertCurrentMode.setBackgroundResource(R.drawable.alertmode_security);
			btnAlertCurrentMode.setTextColor(Color.WHITE);
		}

		// Only the alert build makes this layout visible; nothing here hides it for the other
		// build, so there it keeps whatever visibility the layout gives it.
		LinearLayout lytAlertMenu = (LinearLayout) findViewById(R.id.lytAlertMenu);
		ImageView imgAlertBody = (ImageView) findViewById(R.id.imgAlertMenuBodyLogo);
		imgAlertBody.setOnClickListener(this);
		
		// These four buttons are wired only outside the alert build, with no null checks, so their
		// views must exist in the layout whenever the app is not the alert build.
		if(!(ApplicationData.getAppName(this)).equalsIgnoreCase("alert")){
			// Return to main menu button
			ImageButton btnTest = (ImageButton) findViewById(R.id.imgBtnActivationScreenRtrnToMainMenu);
			btnTest.setOnClickListener(this);
			// Test Button
			btnTest = (ImageButton) findViewById(R.id.imgBtnActivationScreenTestMode);
			btnTest.setOnClickListener(this);
	
			// Distress Button
			btnTest = (ImageButton) findViewById(R.id.imgBtnActivationScreenDistressMode);
			btnTest.setOnClickListener(this);
	
	
			// Emergency Button
			btnTest = (ImageButton) findViewById(R.id.imgBtnActivationScreenEmgMode);
			btnTest.setOnClickListener(this);
			
		}
		//Setup button
		ImageButton btnSetup = (ImageButton)findViewById(R.id.imgBtnAlertScreenSetUp);
		btnSetup.setOnClickListener(this);
		
			//Report Incident button
		ImageButton btnreportinc = (ImageButton) findViewById(R.id.imgBtnAlertScreenReportIncident);
		btnreportinc.setOnClickListener(this);

		String APP_NAME = ApplicationData.getAppName(getApplicationContext());
		if (APP_NAME.equalsIgnoreCase("alert")) {
			lytAlertMenu.setVisibility(View.VISIBLE);
		}

	}

	public void setupOnScreenStrings() {
		TextView txtMyFlareMenuHeading = (TextView) findViewById(R.id.lblActivationScreenHeading);
		TextView txtAlertCurrentMode = (TextView) findViewById(R.id.txtAlertCurrentMode);

		// The other build takes its heading from the myflareactivationmenu array; the alert build
		// shows two HTML lines, PRESS TO SEND and the app heading in red, and sets the Current
		// Mode label.
		if (!(ApplicationData.getAppName(getApplicationContext())).equalsIgnoreCase("alert")) {
			txtMyFlareMenuHeading.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.myflareactivationmenu));
			txtMyFlareMenuHeading.setTypeface(null, Typeface.BOLD);
		} else {
			txtMyFlareMenuHeading.setText(Html.fromHtml("PRESS TO SEND<br/><FONT COLOR=\"#FF0000\">" + ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.app_heading) + "</FONT>"));
			txtMyFlareMenuHeading.setTypeface(null, Typeface.BOLD);
			txtAlertCurrentMode.setText("Current Mode: ");
		}
	}

	private void startReportIncidentFunctionality() {
		boolean canContactServer = (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this));

		// Nothing happens, not even a message, when the server check fails.
		if(!canContactServer)
			return;
		
		// Without preferinfo.txt the click does nothing. The file needs at least two lines,
		// because its second line (index 1) holds the incident-report flag.
		if (FileUtils.isFileAvailable(this, "preferinfo.txt")) {
			// Check whether incident reporting is enabled in the preferences
			String sendData = FileUtils.readFileLines(this, "preferinfo.txt").get(1);
			if (sendData.equalsIgnoreCase("true")) {
				
				Intent intReportIncident = new Intent(this, ReportIncidentMain.class);
				// The displayed label is passed on, so an Emergency mode arrives as 911; this
				// screen then finishes.
				intReportIncident.putExtra("PREV_SELECTED_MODE",	btnAlertCurrentMode.getText().toString());
				startActivity(intReportIncident);
				finish();
				return;
			} else { 
				AlertUtils.AlertDialogDisplay(this, "Please enable Incident Report in Options screen.");
			}
		}
	}

	/**
	 * AlertActivation Screen Button Listeners
	 */
	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id; each id below belongs to a view wired in
		// setListenersForButtons.
		if (v.getId() == R.id.imgBtnAlertScreenReportIncident) {
			
			startReportIncidentFunctionality();
			
		} 
		else if (v.getId() == R.id.imgBtnAlertCurrentMode) {
			
			navToAlertCurrentMode();
			
		} 
		else if( v.getId() == R.id.imgBtnAlertScreenSetUp){
				//get current selected mode
				String mode;
				// Saves the displayed mode as a single line, turning the 911 label back into
				// Emergency so that a forced setCurrentMode reads a mode name; a button showing
				// Watch Me writes Watch Me.
				if(btnAlertCurrentMode.getText().toString().contains("911")){
					mode = "Emergency";
				}
				else{
					mode = btnAlertCurrentMode.getText().toString();
				}
				//write current mode to File
				FileUtils.writeTextFile(this,getString(R.string.prevAlertModeFile),mode);
				//navigate to MainMenu
				ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
			
		}
		else if (v.getId() == R.id.imgAlertMenuBodyLogo) {

			setAlertBtnFunctionality();

		}

		else if (v.getId() == R.id.imgBtnActivationScreenRtrnToMainMenu) {
			ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);

		}

		else if (v.getId() == R.id.imgBtnActivationScreenTestMode) {
			
			// The lite build goes through the test-run quota check; the full build opens the
			// test-run flare screen directly.
			if (ApplicationData.isLiteVersion(this)) {
				activateRestrictedTestRun();
			} else {
				ScreenUtils.startFlaresScreen(this, serviceConnection, "test run");
			}

		} else if (v.getId() == R.id.imgBtnActivationScreenDistressMode){
			// start a Distress run directly
			ScreenUtils.startFlaresScreen(this, serviceConnection, "distress");
			
		} else if (v.getId() == R.id.imgBtnActivationScreenEmgMode){
			// start an emergency run directly
			ScreenUtils.startFlaresScreen(this, serviceConnection, "Emergency");
			
		}

	}

	/**
	 * If test runs remain, the alert build opens the confirmation screen with the button label as
	 * run type and finishes; the other build opens the test-run flare screen. Once the quota is
	 * used up, a dialog says so and nothing starts.
	 */
	public void activateRestrictedTestRun() {
		try {
			if (!AlertAppCommonFunctions.areTestRunsExhausted(this)) {
				if ((ApplicationData.getAppName(this)).equalsIgnoreCase("alert")) {
					Bundle extras = new Bundle();

					extras.putString("RUN_TYPE", btnAlertCurrentMode.getText().toString());
					Intent intAlertConfirmation = new Intent(this, AlertConfirmationScreen.class);
					intAlertConfirmation.putExtras(extras);
					startActivity(intAlertConfirmation);
					finish();
				} else {
					ScreenUtils.startFlaresScreen(this, serviceConnection, "test run");
				}
			} else {							
				if (AlertAppCommonFunctions.areTestRunsExhausted(this))
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setMessage("Test Mode Activation is Disabled. You have exhausted the 2 activations allowed.");
					alertDialogBuilder.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});

					alertDialogBuilder.show();
				}
			}
		} catch (NullPointerException ne) {
			// A NullPointerException anywhere in this path goes to the app's uncaught-exception
			// handler instead of propagating to the caller.
			ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), ne);
		}

	}

	/**
	 * Caches its result in myPhoneNumber, so once set, even to an empty string, the telephony
	 * service is not asked again. A leading plus is dropped and 1 is prefixed when missing:
	 * +15550100 and 5550100 both become 15550100, and an empty or missing number becomes "1". Any
	 * exception gives an empty string.
	 */
	public String getMyPhoneNumber() {
		if (myPhoneNumber != null && myPhoneNumber.length() > 0)
			return myPhoneNumber;
		if (myPhoneNumber != null) {
			return myPhoneNumber;
		}

		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			myPhoneNumber = tm.getLine1Number();
			if (myPhoneNumber == null || myPhoneNumber.length() == 0)
				myPhoneNumber = "";
			if (myPhoneNumber != null && myPhoneNumber.startsWith("+")) {
				myPhoneNumber = myPhoneNumber.substring(1);
			}
			if (myPhoneNumber != null && !myPhoneNumber.startsWith("1")) {
				myPhoneNumber = "1" + myPhoneNumber;
			}
		} catch (Exception ex) {

			myPhoneNumber = "";
		}
		return myPhoneNumber;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen; every key, Back or not, is reported as handled, so other keys
		// do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return (true);
	}
	
	//function to navigate to Alert mode
	public void navToAlertCurrentMode(){
		// Saves the label to selected_report.txt and passes strCurrentMode when known, otherwise
		// the label, as the previously selected mode; this screen then finishes.
		FileUtils.writeTextFile(this, "selected_report.txt", btnAlertCurrentMode.getText().toString());
		
		Intent i = new Intent(this, AlertMode.class);
		
		if (strCurrentMode == null) {
			i.putExtra("PREV_SELECTED_MODE", btnAlertCurrentMode.getText().toString());
		} else {
			i.putExtra("PREV_SELECTED_MODE", strCurrentMode);

		}
		startActivity(i);
		finish();
		
	}
	
	private void startAlerts(){
		// GPS sending starts before the branch, so test runs start it too. Any label but Test
		// opens the confirmation screen, which sends the alert after three seconds unless
		// cancelled; Test goes through the quota check.
		ScreenUtils.startSendingGPSThruIQC(this,serviceConnection);
		if(!(btnAlertCurrentMode.getText().toString()).equalsIgnoreCase("Test")){
			Bundle extras = new Bundle();
			extras.putString("RUN_TYPE", btnAlertCurrentMode.getText().toString());
			
			Intent intAlertConfirmation = new Intent(this, AlertConfirmationScreen.class);
			intAlertConfirmation.putExtras(extras);
			startActivity(intAlertConfirmation);
			finish();
		}
		else{
			activateRestrictedTestRun();
		}
		
		
	}

	public void setAlertBtnFunctionality() {
		String APP_NAME = ApplicationData.getAppName(this);
		// In the alert build the alert starts only when the server check passes.
		if (APP_NAME.equalsIgnoreCase("alert")) {
			boolean canContactServer = (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this));

			if (canContactServer)
				startAlerts();
		}
		// Standalone version of the app
		else {
			// The standalone build maps labels to flare types: 911 to Emergency, Security to
			// distress, Test through the quota check; a Watch Me label starts nothing.
			if (btnAlertCurrentMode.getText().toString().equalsIgnoreCase("911")) {
				ScreenUtils.startFlaresScreen(this, serviceConnection,"Emergency");
			} else if (btnAlertCurrentMode.getText().toString()
					.equalsIgnoreCase("Security")) {
				ScreenUtils.startFlaresScreen(this, serviceConnection,"distress");
			} else if (btnAlertCurrentMode.getText().toString()
					.equalsIgnoreCase("Test")) {
				activateRestrictedTestRun();
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// display large Geofence red triangle based on last status value
		LinearLayout lytGeoFence = (LinearLayout) findViewById(R.id.LytGeoFence);
		if(lytGeoFence != null) {
			// Sets the warning from the last known circle state, since broadcasts sent while
			// paused were missed with the receiver unregistered.
			if(PortnexusUtils.isInSecurityCircle())
				lytGeoFence.setVisibility(View.VISIBLE);
			else
				lytGeoFence.setVisibility(View.GONE);
		}
		// register for Geofence alerts
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.portnexus.myflare.ENTER_SECURITY_CIRCLE");
		filter.addAction("com.portnexus.myflare.EXIT_SECURITY_CIRCLE");
		// Paired with the unregister in onPause, so each resume registers the receiver exactly
		// once.
		registerReceiver(geoFenceReceiver, filter);

		// Every resume except the first after onCreate clears the force flag, so the mode falls
		// back to Security and the mode file is rewritten.
		if(! newInstance) {
			shouldForceReset = false;
			setCurrentMode();
		}
		newInstance = false;
		boolean canContactServer = (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this));

		// A reachable server rebuilds the whole screen; on the first resume setCurrentMode still
		// honours the force flag set in onCreate.
		if (canContactServer) {
			context = this;
			
			setCurrentMode();
			setBackLightFunctionality();
			setupOnScreenStrings();
			setListenersForButtons();
		}
		// start geofence setup service
		Intent intlocupdate = new Intent(context, MyFlareServerIntentService.class);
		intlocupdate.setAction("com.syrorix.myflare.common.services.action.SETUPGEOFENCES");
		startService(intlocupdate);

	}

	@Override
	public void onPause() {
		// unregister for Geofence alerts
		unregisterReceiver(geoFenceReceiver);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// the keyguard disabled in setBackLightFunctionality locks the device again
		if (keyLock != null)
			keyLock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	public void yesAction(DialogInterface dialog, int id) {
		// Yes in the GPS dialog opens the system location settings, then dismisses the dialog.
		GPSTracker.goToGPSSettingsScreen(this);
		dialog.dismiss();	
	}

	@Override
	public void noAction(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

	/**
	 * Does nothing; the GPS dialog here is built with only Yes and No labels.
	 */
	@Override
	public void okAction(DialogInterface dialog, int id) {
		
	}

}
