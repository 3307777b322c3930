package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrorix.accelbeacon.AccelBeaconService;
import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.domain.BeaconInfo;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays the content passed in SCREEN_BODY for the screen named by SCREEN_TYPE. Yes writes
 * lblContent to the file chosen for that type; No reopens the editing screen with the same
 * IS_CONFIGURE_APP and SCREEN_TYPE extras.
 */
public class ConfirmationScreen extends Activity implements View.OnClickListener{
   
	
	String isConfigureApp;
	String confirmationType;
	/**
	 * Newline-separated text that Yes writes to fileName. The options and user profile paths
	 * rebuild it from the shown values before it is saved.
	 */
	String lblContent;
	String fileName;
	/**
	 * Eleventh line of the user profile text. Stays null except on the user profile branch.
	 */
	String imageFilePath;
	
	Button bmain;
	
	/**
	 * Screen reopened by No. Every SCREEN_TYPE branch below assigns it, and the last else covers
	 * any unmatched type.
	 */
	Class<?> previousScreen;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmation_screen);
		
		
		// Setup appropriate strings for this screen
		setupOnScreenStrings();
		
		// Setup the button listeners
		setListenersForButtons();
	}
	
	private void setListenersForButtons(){
		Button btnYes = (Button)findViewById(R.id.btnConfirmationScrnYes);
		btnYes.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.yesbuttonlabel));
		btnYes.setOnClickListener(this);
		
		Button btnNo = (Button)findViewById(R.id.btnConfirmationScrnNo);
		btnNo.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.nobuttonlabel));
		btnNo.setOnClickListener(this);
		
		bmain = (Button)findViewById(R.id.btnConfirmationScrnReturnMainMnu);
		
	
		// Only the WORLD, LITE and CHARITY editions display the "Return to menu" button, all other editions hide it
		if(ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world")
		   || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite")
		   || ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity")) {
			bmain.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.returnmainmenubuttonlabel));
			bmain.setOnClickListener(this);
		}
		else {
			bmain.setVisibility(View.GONE);
		}
	}
	
	
	
	public void setupOnScreenStrings(){
		/*** get the Intent so that you can get whatever was passed to 
		 * the confirmation screen.
		***/
		Bundle extras = getIntent().getExtras();
		// All three extras are read unchecked. confirmationType and lblContent are dereferenced
		// below, so callers must always pass SCREEN_BODY and SCREEN_TYPE.
		lblContent = extras.getString("SCREEN_BODY");
		isConfigureApp = extras.getString("IS_CONFIGURE_APP");
		confirmationType = extras.getString("SCREEN_TYPE");
		
		TableLayout tblOptionsLayout = (TableLayout)findViewById(R.id.lytOptionsContentConfirmation);
		TableLayout tblUserProfileLayout = (TableLayout)findViewById(R.id.lytUserProfileContent);
		
		TextView lblContentText = (TextView)findViewById(R.id.lblConfirmationScrnContent);
		TextView lblScreenHeadingObj = (TextView)findViewById(R.id.lblConfirmationScrnHeading);
		TextView lblConfirmationText = (TextView)findViewById(R.id.lblConfirmationScrnThanksMessage);
		TextView lblIsThisCorrectText = (TextView)findViewById(R.id.lblConfirmationScrnIsThisCorrect);
		
		lblIsThisCorrectText.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.confirmationlabel));
		
		// Only the ALERT edition swaps in the options or user profile tables; other editions show
		// the body text as it is.
		if(ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			if(confirmationType.equalsIgnoreCase("text") ||
					confirmationType.equalsIgnoreCase("email")  ||
					confirmationType.equalsIgnoreCase("emergency message")) {
				lblContentText.setText(lblContent);
			}
			else if(confirmationType.equalsIgnoreCase("options")) {
					tblOptionsLayout.setVisibility(View.VISIBLE);
					lblContentText.setVisibility(View.GONE);
					tblUserProfileLayout.setVisibility(View.GONE);
					setOptionsScreenContent();
					
			}
			else if(confirmationType.equalsIgnoreCase("user profile")) {
				tblOptionsLayout.setVisibility(View.GONE);
				lblContentText.setVisibility(View.GONE);
				tblUserProfileLayout.setVisibility(View.VISIBLE);
				ImageView imgUserProfile = (ImageView)findViewById(R.id.imgConfirmationScrnUserProfile);
				// Set the user profile pic
				if(FileUtils.isFileAvailable(this, "userinfo.txt")) {
					// User has already entered the username/password
					
					// First check if the NOT Configured File is available
					if(FileUtils.isFileAvailable(this, "config_status.txt")) {
						// Not Configured File Available
						//Let's get the file name of the image from the text presented on the screen.
						String[] arrLblContentLines = lblContent.split("\n",-1);
						// The -1 limit keeps empty lines, including a trailing one, so indices
						// stay aligned: "a\n\nb\n" gives ["a", "", "b", ""]. Index 10 is the
						// picture path, so the body needs at least eleven lines.
						List<String> userProfileValues = new ArrayList<String>(Arrays.asList(arrLblContentLines));
						imageFilePath = userProfileValues.get(10);
						
					}
					else {
						// Configured File Available
						//Let's get the file name of the image
						List<String> userProfileVals = FileUtils.readFileLines(this, "userinfo.txt");
						// Reads the path from the stored file instead of the body; userinfo.txt
						// must hold at least eleven lines.
						imageFilePath = userProfileVals.get(10);
					}
				
					// Set up the user profile picture image view
					if(!imageFilePath.equalsIgnoreCase("null")) {
						// Reached only when the path line is not the text "null". That text is
						// what concatenating a null imageFilePath writes into the saved profile,
						// and that case falls through to the default image below.
						imgUserProfile.setImageBitmap(AlertAppCommonFunctions.getUserProfilePic(this, imageFilePath));
						imgUserProfile.setVisibility(View.VISIBLE);
						lblConfirmationText.setGravity(Gravity.LEFT);
						
					}
					else {
						imgUserProfile.setImageResource(R.drawable.default_image);
						imgUserProfile.setVisibility(View.VISIBLE);
						lblConfirmationText.setGravity(Gravity.LEFT);
					}
				}
				else {
					// No stored profile yet: the picture path is the body's eleventh line.
					imageFilePath = lblContent.split("\n",-1)[10];
				}
				setUserProfileContent();
			}
		}
		else {
			lblContentText.setText(lblContent);
		}

		String screenHeading = "";
		if(confirmationType.equalsIgnoreCase("text")) {
			lblScreenHeadingObj.setBackgroundResource(R.drawable.text_recipients);
			screenHeading = "You entered the following phone numbers:";
			fileName = getResources().getString(R.string.phoneListFile);
			previousScreen = AssignTextRecipients.class;
		}
		else if(confirmationType.equalsIgnoreCase("email")) {
			lblScreenHeadingObj.setBackgroundResource(R.drawable.email_recipients);
			
			if(ApplicationData.isLiteVersion(this)) {
				screenHeading = "You entered the following email address:";
			}
			else {
				screenHeading = "You entered the following email addresses:";
			}
			fileName = getResources().getString(R.string.emailListFile);
			previousScreen = AssignEmailRecipients.class;
		}
		else if(confirmationType.equalsIgnoreCase("options")) {
			
			lblScreenHeadingObj.setBackgroundResource(R.drawable.options);
			screenHeading = "You entered the following:";
			fileName = getResources().getString(R.string.preferencesFile);
			previousScreen = OptionsScreen.class;
		}
		else if(confirmationType.equalsIgnoreCase("user profile")) {
			lblScreenHeadingObj.setBackgroundResource(R.drawable.user_profile);
			screenHeading = "You entered the following:";
			fileName = getResources().getString(R.string.userprofileFile);
			previousScreen = UserProfileScreen.class;
		}
		else{
			
			// Any type not matched above, including "emergency message", lands here and is saved
			// to the emergency message file.
			lblContentText.setTextSize(14);
			lblContentText.setTypeface(Typeface.DEFAULT);
			lblContentText.setGravity(Gravity.LEFT);

			lblScreenHeadingObj.setBackgroundResource(R.drawable.emergency_message);
			screenHeading = "You entered the following message:";
			fileName = getResources().getString(R.string.emergencyMessageFile);
			previousScreen = EditEmergencyMessage.class;
		}
		
		lblConfirmationText.setText(screenHeading);
		
		// For editions other than ALERT, save an empty value when no recipients were selected.
		if(!(ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert"))) {
			// Checked after the label was set, so the screen still shows the notice while Yes
			// saves an empty file.
			if(lblContent.equalsIgnoreCase("No Text Recipients Selected") 
					|| lblContent.equalsIgnoreCase("No Email Recipients Selected")
					||lblContent.equalsIgnoreCase("No Email Recipient Selected")) {
				lblContent = "";
			}
		}
	}
	
	public void setUserProfileContent() {
		// Set the labels of the User Profile content
		
		TextView lblUserProfileName = (TextView)findViewById(R.id.lblUserProfileName);
		TextView lblUserProfileEmail = (TextView)findViewById(R.id.lblUserProfileEmail);
		TextView lblUserProfileDOB = (TextView)findViewById(R.id.lblUserProfileDOB);
		TextView lblUserProfileGender = (TextView)findViewById(R.id.lblUserProfileGender);
		TextView lblUserProfileHeight = (TextView)findViewById(R.id.lblUserProfileHeight);
		TextView lblUserProfileHeightFt = (TextView)findViewById(R.id.lblUserProfileHeightFt);
		TextView lblUserProfileHeightIn = (TextView)findViewById(R.id.lblUserProfileHeightIn);
		TextView lblUserProfileWeight = (TextView)findViewById(R.id.lblUserProfileWeight);
		TextView lblUserProfileWeightLbs = (TextView)findViewById(R.id.lblUserProfileWeightLbs);
		TextView lblUserProfileAllergies = (TextView)findViewById(R.id.lblUserProfileAllergies);
		TextView lblUserProfileMedConds = (TextView)findViewById(R.id.lblUserProfileMedConds);
		TextView lblUserProfileMedicines = (TextView)findViewById(R.id.lblUserProfileMedicines);
		
		
		lblUserProfileName.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.namelabel));
		lblUserProfileEmail.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.emaillabel));
		lblUserProfileDOB.setText(R.string.userprofile_dob);
		lblUserProfileGender.setText(R.string.userprofile_sex);
		lblUserProfileHeight.setText(R.string.userprofile_height);
		lblUserProfileHeightFt.setText(R.string.userprofile_height_ft);
		lblUserProfileHeightIn.setText(R.string.userprofile_height_in);
		lblUserProfileWeight.setText(R.string.userprofile_weight);
		lblUserProfileWeightLbs.setText(R.string.userprofile_weight_lbs);
		lblUserProfileAllergies.setText(R.string.userprofile_allergies);
		lblUserProfileMedConds.setText(R.string.userprofile_medconds);
		lblUserProfileMedicines.setText(R.string.userprofile_medicines);
		
		// Get a handle to the TextViews that show the entered values
		TextView txtUserProfileName = (TextView)findViewById(R.id.txtUserProfileName);
		TextView txtUserProfileEmail = (TextView)findViewById(R.id.txtUserProfileEmail);
		TextView txtUserProfileDOB = (TextView)findViewById(R.id.txtUserProfileDOB);
		TextView txtUserProfileGender = (TextView)findViewById(R.id.txtUserProfileGender);
		TextView txtUserProfileHeightFt = (TextView)findViewById(R.id.txtUserProfileHeightFt);
		TextView txtUserProfileHeightIn = (TextView)findViewById(R.id.txtUserProfileHeightIn);
		TextView txtUserProfileWeightLbs = (TextView)findViewById(R.id.txtUserProfileWeightLbs);
		TextView txtUserProfileAllergies = (TextView)findViewById(R.id.txtUserProfileAllergies);
		TextView txtUserProfileMedConds = (TextView)findViewById(R.id.txtUserProfileMedConds);
		TextView txtUserProfileMedicines = (TextView)findViewById(R.id.txtUserProfileMedicines);
		
		// Now populate the values from the lblContent, one per line
		String[] arrLblContentLines = lblContent.split("\n",-1);
		// Fewer than ten lines makes the get calls below throw IndexOutOfBoundsException. The -1
		// split limit keeps blank fields, so a skipped field does not shift the rest.
		List<String> userProfileValues = new ArrayList<String>(Arrays.asList(arrLblContentLines));
		
		
		if(userProfileValues != null) {
			
			// Set the values of the User Profile section on the confirmation screen
			txtUserProfileName.setText(userProfileValues.get(0));
			txtUserProfileEmail.setText(userProfileValues.get(1));
			txtUserProfileDOB.setText(userProfileValues.get(2));
			txtUserProfileGender.setText(userProfileValues.get(3));
			txtUserProfileHeightFt.setText(userProfileValues.get(4));
			txtUserProfileHeightIn.setText(userProfileValues.get(5));
			txtUserProfileWeightLbs.setText(userProfileValues.get(6));
			txtUserProfileAllergies.setText(userProfileValues.get(7));
			txtUserProfileMedConds.setText(userProfileValues.get(8));
			txtUserProfileMedicines.setText(userProfileValues.get(9));
			
			// Only the ft/in unit labels change here. INVISIBLE still reserves a label's space,
			// unlike GONE.
			if(userProfileValues.get(4).equalsIgnoreCase("") && userProfileValues.get(5).equalsIgnoreCase(""))  {
				// If user entered both height(ft) AND height(in) as empty
				lblUserProfileHeightFt.setVisibility(TableRow.INVISIBLE);
				lblUserProfileHeightIn.setVisibility(TableRow.INVISIBLE);
			}
			else if(!userProfileValues.get(4).equalsIgnoreCase("") && userProfileValues.get(5).equalsIgnoreCase("")) {
				
				lblUserProfileHeightFt.setVisibility(TableRow.VISIBLE);
				// IF user has entered ONLY height(ft) and NOT height(in)
				lblUserProfileHeightIn.setVisibility(TableRow.INVISIBLE);
			}
			else if(userProfileValues.get(4).equalsIgnoreCase("") && !userProfileValues.get(5).equalsIgnoreCase("")) {
				// IF the user has entered ONLY height(in) and NOT height(ft), we need to make the height(ft) row
				// as invisible.
				
				lblUserProfileHeightFt.setVisibility(TableRow.INVISIBLE);
				lblUserProfileHeightIn.setVisibility(TableRow.VISIBLE);
			}
			else {
				// Both Height(ft) and Height(in) have values saved in them.
				lblUserProfileHeightFt.setVisibility(TableRow.VISIBLE);
				lblUserProfileHeightIn.setVisibility(TableRow.VISIBLE);
			}
			
			
			
			/** If the user has entered nothing in the weight (lbs) field,
			 *  hide the "Weight (lbs)" label.
			 * */
			if(userProfileValues.get(6).equalsIgnoreCase("")) {
				lblUserProfileWeightLbs.setVisibility(TableRow.INVISIBLE);
			}
			else {
				lblUserProfileWeightLbs.setVisibility(TableRow.VISIBLE);
			}
			
		}
		
		// Eleven lines, each ending in a newline; a null imageFilePath is written as the text
		// "null". Split with limit -1, this gives twelve elements, the last one empty.
		lblContent = 
				txtUserProfileName.getText().toString() + "\n" + txtUserProfileEmail.getText().toString() + "\n" +
				txtUserProfileDOB.getText().toString() + "\n" + txtUserProfileGender.getText().toString() + "\n" +
				txtUserProfileHeightFt.getText().toString() + "\n" + txtUserProfileHeightIn.getText().toString() + "\n" +
				txtUserProfileWeightLbs.getText().toString() + "\n" + txtUserProfileAllergies.getText().toString() + "\n" +
				txtUserProfileMedConds.getText().toString() + "\n" + txtUserProfileMedicines.getText().toString() + "\n" 
				+ imageFilePath + "\n";
	}
	
	/**
	 * Called on Yes just before writing. Unlike setUserProfileContent, it writes the path returned
	 * by saveNewUserProfilePic instead of imageFilePath, and it does nothing for other types or in
	 * other editions, which never fill the profile views and save the body as it is.
	 */
	public void recalculateLblContentIfUserProfile() {
		/** Rebuilds the lblContent variable from the values shown on the screen,
		 *  saving the user profile picture first and storing its resulting path.
		 */
		if(confirmationType.equalsIgnoreCase("user profile")
				&& ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")){

			TextView txtUserProfileName = (TextView)findViewById(R.id.txtUserProfileName);
			TextView txtUserProfileEmail = (TextView)findViewById(R.id.txtUserProfileEmail);
			TextView txtUserProfileDOB = (TextView)findViewById(R.id.txtUserProfileDOB);
			TextView txtUserProfileGender = (TextView)findViewById(R.id.txtUserProfileGender);
			TextView txtUserProfileHeightFt = (TextView)findViewById(R.id.txtUserProfileHeightFt);
			TextView txtUserProfileHeightIn = (TextView)findViewById(R.id.txtUserProfileHeightIn);
			TextView txtUserProfileWeightLbs = (TextView)findViewById(R.id.txtUserProfileWeightLbs);
			TextView txtUserProfileAllergies = (TextView)findViewById(R.id.txtUserProfileAllergies);
			TextView txtUserProfileMedConds = (TextView)findViewById(R.id.txtUserProfileMedConds);
			TextView txtUserProfileMedicines = (TextView)findViewById(R.id.txtUserProfileMedicines);
			
			String savedImageFilePath = AlertAppCommonFunctions.saveNewUserProfilePic(this, imageFilePath);
			
			lblContent = 
				txtUserProfileName.getText().toString() + "\n" + txtUserProfileEmail.getText().toString() + "\n" +
				txtUserProfileDOB.getText().toString() + "\n" + txtUserProfileGender.getText().toString() + "\n" +
				txtUserProfileHeightFt.getText().toString() + "\n" + txtUserProfileHeightIn.getText().toString() + "\n" +
				txtUserProfileWeightLbs.getText().toString() + "\n" + txtUserProfileAllergies.getText().toString() + "\n" +
				txtUserProfileMedConds.getText().toString() + "\n" + txtUserProfileMedicines.getText().toString() + "\n" 
				+ savedImageFilePath + "\n";
		}
	}
	
	public void setOptionsScreenContent() {
		/*
		 * lblContent lines: security number, incident report flag, video flag,
		 * video duration, siren flag, test number, incident report number,
		 * incident report email, accel/beacon flag.
		 */
		// XML References
		TextView lblOptionsSecurityNo = (TextView)findViewById(R.id.lblOptionsSecurityNo);
		TextView lblOptionsTestNo = (TextView)findViewById(R.id.lblOptionsTestNo);
		TextView lblOptionsIncdntRepNo = (TextView)findViewById(R.id.lblOptionsIncdntRepNo);
		TextView lblOptionsIncdntRepEmail = (TextView)findViewById(R.id.lblOptionsIncdntRepEmail);
		TextView lblOptionsEnableIncdntRept = (TextView)findViewById(R.id.lblOptionsEnableIncdntRept);
		TextView lblOptionsEnableVideo = (TextView)findViewById(R.id.lblOptionsEnableVideo);
		TextView lblOptionsSendVdo = (TextView)findViewById(R.id.lblOptionsSendVdo);
		TextView lblOptionsEmailCntLabel = (TextView)findViewById(R.id.lblOptionsEmailCntLabel);
		TextView lblOptionsEnableSiren = (TextView)findViewById(R.id.lblOptionsEnableSiren);
		
		
		lblOptionsSecurityNo.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.emergencynumberlabel));
		lblOptionsTestNo.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.testphonenumberlabel));
		lblOptionsIncdntRepNo.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.distressnumberlabel));
		lblOptionsIncdntRepEmail.setText(R.string.options_screen_reportemail);
		lblOptionsEnableIncdntRept.setText(R.string.options_screen_enable_incidentreport);
		lblOptionsEnableVideo.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.enablevideolabel));
		lblOptionsSendVdo.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.sendvideolabel));
		lblOptionsEmailCntLabel.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.sendemailcountlabel));
		lblOptionsEnableSiren.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.enablesirenlabel));

		
		
		TextView txtOptionsSecurityNo = (TextView)findViewById(R.id.txtOptionsSecurityNo);
		TextView txtOptionsTestNo = (TextView)findViewById(R.id.txtOptionsTestNo);
		TextView txtOptionsIncdntRepNo = (TextView)findViewById(R.id.txtOptionsIncdntRepNo);
		TextView txtOptionsIncdntRepEmail = (TextView)findViewById(R.id.txtOptionsIncdntRepEmail);
		TextView txtOptionsEnableIncdntRept = (TextView)findViewById(R.id.txtOptionsEnableIncdntRept);
		TextView txtOptionsEnableVideo = (TextView)findViewById(R.id.txtOptionsEnableVideo);
		TextView txtOptionsVideoDuration = (TextView)findViewById(R.id.txtOptionsVideoDuration);
		TextView txtOptionsEnableSiren = (TextView)findViewById(R.id.txtOptionsEnableSiren);
		TextView txtOptionsEnableAccelBeacon = (TextView)findViewById(R.id.txtOptionsEnableAccelBeacon);
		
		// Now populate the data from the lblContent
		String[] arrLblContentLines = lblContent.split("\n",-1);
		List<String> optionsValues = new ArrayList<String>(Arrays.asList(arrLblContentLines));
		
		if(optionsValues != null) {
			// Set the values of the Options section on the confirmation screen
			txtOptionsSecurityNo.setText(optionsValues.get(0));
			txtOptionsTestNo.setText(optionsValues.get(5));
			txtOptionsIncdntRepNo.setText(optionsValues.get(6));
			txtOptionsIncdntRepEmail.setText(optionsValues.get(7));
			
			// A flag that is neither "true" nor "false" leaves the view's text unchanged. The
			// rebuild below then saves it as "false", since only "ON" maps to "true".
			if(optionsValues.get(1).equalsIgnoreCase("true")) {
				txtOptionsEnableIncdntRept.setText("ON");
			}
			else if(optionsValues.get(1).equalsIgnoreCase("false")) {
				txtOptionsEnableIncdntRept.setText("OFF");
			}
			

			if(optionsValues.get(2).equalsIgnoreCase("true")) {
				txtOptionsEnableVideo.setText("ON");
			}
			else if(optionsValues.get(2).equalsIgnoreCase("false")) {
				txtOptionsEnableVideo.setText("OFF");
			}
			
			txtOptionsVideoDuration.setText(optionsValues.get(3));
			
			if(optionsValues.get(4).equalsIgnoreCase("true")) {
				txtOptionsEnableSiren.setText("ON");
			}
			else if(optionsValues.get(4).equalsIgnoreCase("false")) {
				txtOptionsEnableSiren.setText("OFF");
			}
			
			if(optionsValues.get(8).equalsIgnoreCase("true")) {
				txtOptionsEnableAccelBeacon.setText("ON");
			}
			else if(optionsValues.get(8).equalsIgnoreCase("false")) {
				txtOptionsEnableAccelBeacon.setText("OFF");
			}
			
		}
		
		String IncidentReport = "";
		String VideoRecording = "";
		String SirenActivation = "";
		String GestureDetection = "";
		
		
		
		if(txtOptionsEnableIncdntRept.getText().equals("ON")) {
			IncidentReport = "true";
		}
		else {
			IncidentReport = "false";
		}
		
		if(txtOptionsEnableVideo.getText().equals("ON")) {
			VideoRecording = "true";
		}
		else {
			VideoRecording = "false";
		}
		if(txtOptionsEnableSiren.getText().equals("ON")) {
			SirenActivation = "true";
		}
		else {
			SirenActivation = "false";
		}
		
		if(txtOptionsEnableAccelBeacon.getText().equals("ON")) {
			GestureDetection = "true";
		}
		else {
			GestureDetection = "false";
		}
		
		
		
		
		// Field order must match the block comment above so the indices read on the next visit
		// line up. A tenth line with imageFilePath follows.
		lblContent = 
		txtOptionsSecurityNo.getText().toString()  + "\n" +
		IncidentReport + "\n" +
		VideoRecording + "\n" +
		txtOptionsVideoDuration.getText().toString()  + "\n" +
		SirenActivation + "\n" +
		txtOptionsTestNo.getText().toString()  + "\n" +
		txtOptionsIncdntRepNo.getText().toString()  + "\n" +
		txtOptionsIncdntRepEmail.getText().toString() + "\n"+
		GestureDetection + "\n"+imageFilePath+"\n" ;
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() ==  R.id.btnConfirmationScrnYes) {
			// Scenario where user accepts what was entered.
			
			// Save a new image if required while saving the content.
			recalculateLblContentIfUserProfile();
			// Writes after recalculateLblContentIfUserProfile so a user profile saves the stored
			// picture path. Non-ALERT editions may write an empty string here.
			FileUtils.writeTextFile(this, fileName, lblContent);
			// ConfigurationComplete reads the IS_CONFIGURE_APP and SCREEN_TYPE extras that
			// proceedToNextScreen passes on.
			if(!(ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert"))) {
				proceedToNextScreen(ConfigurationComplete.class);
			}
			else {
				proceedToNextScreen(MainMenu.class);
			}
			
			// If the Accel/Beacon service is checked (according to the beacon lock saved on the GeoID screen), then activate the
			// service immediately.
			BeaconInfo beaconInfo = AlertAppCommonFunctions.readBeaconInfo(this);
			// Runs for every screen type, after finish() has been requested, because finish does
			// not end this method. The service is started only when the saved lock is on, and
			// stopped otherwise.
			if(beaconInfo != null && beaconInfo.isUsingBeaconLock) {
				startService(new Intent(this, AccelBeaconService.class));
			}
			else {
				stopService(new Intent(this, AccelBeaconService.class));
			}
		}
		else if(v.getId() == R.id.btnConfirmationScrnNo) {
			// Scenario where the user wants to edit whatever information was displayed.
			proceedToNextScreen(previousScreen);
		}
		else if(v.getId() == R.id.btnConfirmationScrnReturnMainMnu) {
			ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
		}
	}
	
	private void proceedToNextScreen(Class<?> nextScreenClass) {
		Bundle bundle = new Bundle();
		bundle.putString("IS_CONFIGURE_APP", isConfigureApp);
		bundle.putString("SCREEN_TYPE", confirmationType);
		
    	Intent explicitIntent = new Intent(this, nextScreenClass);
    	
    	explicitIntent.putExtras(bundle);
    	
    	startActivity(explicitIntent);
    	// Removes this screen, so Back from the next screen does not return here.
    	finish();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is not handled here; every other key is consumed
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return true;
	}
	
	
}
