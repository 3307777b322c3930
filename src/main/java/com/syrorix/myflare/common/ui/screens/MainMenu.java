package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.util.List;

/**
 *	MAIN MENU: Main Menu screen
 *		Contains menu options to perform actions like configure contacts, start activation etc
 *		
 *	ALL APPS
 */

public class MainMenu extends Activity implements View.OnClickListener {

	private Button btnStartConfigWizard;
	private Button btnAssignTxtRecipients;
	private Button btnAssignEmailRecipients;
	private Button btnEditEmergencyMsg;
	
	private Button btnActivationMenu;
	private Button btnPreferences;
	private Button btnHelp;
	private Button btnUserProfile;
	private Button btnOptions;
	private Button btnAlertScreen;
	
	private ImageButton btnGeoid;
	
	private Button btnAbout;
	
	private static Drawable mainMenuStatusBackground;
	
	// overridden method that is called first when this screen is loaded as the main activity of the application
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // The layout must be set before any findViewById call below, or every lookup returns null.
	    setContentView(R.layout.main_menu);
	    
	    // Sets the incomplete status label first. initializeClassVariables replaces it only when
	    // the application status is 4, so this call has to stay ahead of it.
	    setupOnScreenStrings();
	    
	    initializeClassVariables();
	    
	    // Runs last because it reads button fields that initializeClassVariables assigns.
	    setFieldsVisibility();
	}
	
	// method to initialize any class variables that are used in the activity.
	// all variable initializations are done in this method, to aid modularity of the code. Helps in finding where all variables have been initialized from.
	public void initializeClassVariables() {
		// status label on main menu screen
		TextView lblMainMenuStatus = (TextView) findViewById(R.id.lblMainMenuStatus);
		// get status of application
		applicationStatus = ScreenUtils.getApplicationStatus(this);
		
		// get background of the 'Main Menu' label
		mainMenuStatusBackground = this.getResources().getDrawable(R.drawable.activebtn);
		
		// These labels go through ApplicationData so they follow the language chosen by the user.
		// The help, profile, options and alert screen labels below come from plain string
		// resources instead.
		btnStartConfigWizard = (Button) this.findViewById(R.id.btnMainMenuStartConfigWizard);
		// get 'Start Config Wizard button' label from array resoruces based on language specified by user. Set as text on main view
		btnStartConfigWizard.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mainmenupage_startconfigbutton));
		
		btnAssignTxtRecipients =  (Button) this.findViewById(R.id.btnMainMenuAssignTxtRecipients);
		// get 'Assign Text Recipients' label from array resoruces based on language specified by user. Set as text on main view
		btnAssignTxtRecipients.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mainmenupage_assigntextrecipientsbutton));
		
		btnAssignEmailRecipients =  (Button) this.findViewById(R.id.btnMainMenuAssignEmailRecipients);
		// get 'Assign Email Recipients' label from array resoruces based on language specified by user. Set as text on main view
		btnAssignEmailRecipients.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mainmenupage_assignemailrecipientsbutton));
		
		btnEditEmergencyMsg = (Button) this.findViewById(R.id.btnMainMenuEditEmerMsg);
		// get 'Edit Emergency Message' label from array resoruces based on language specified by user. Set as text on main view
		btnEditEmergencyMsg.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mainmenupage_createemergencymessagebutton));
		
		btnAbout = (Button) this.findViewById(R.id.btnMainMenuAboutButton);
		btnAbout.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mainmenupage_aboutbutton));
		
		btnActivationMenu = (Button) this.findViewById(R.id.btnMainMenuActivationMenubutton);
		btnActivationMenu.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mainmenupage_activationmenubutton));
		
		btnPreferences = (Button) this.findViewById(R.id.btnMainMenuPreferencesButton);
		btnPreferences.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mainmenupage_preferencesbutton));
		
		// Activation stays disabled unless the application status is 4, where it is re-enabled
		// below.
		btnActivationMenu.setEnabled(false);
		
		// geoid button
		btnGeoid = (ImageButton) this.findViewById(R.id.btnMainMenuGeoID);
				
		btnHelp = (Button) this.findViewById(R.id.btnMainMenuHelpButton);
		btnHelp.setText(R.string.mainmenu_helpbutton);
		btnHelp.setOnClickListener(this);
		
		btnUserProfile = (Button)this.findViewById(R.id.btnMainMenuUserProfile);
		btnUserProfile.setText(R.string.mainmenu_userprofile_button);
		btnUserProfile.setOnClickListener(this);
		
		btnOptions = (Button)this.findViewById(R.id.btnMainMenuOptions);
		btnOptions.setText(R.string.mainmenu_options_button);
		btnOptions.setOnClickListener(this);
		
		btnAlertScreen = (Button)this.findViewById(R.id.btnMainMenuAlertScrnButton);
		btnAlertScreen.setText(R.string.setup_complete_alertscreen);
		btnAlertScreen.setOnClickListener(this);
		
		// Outside the lite version the text recipients button is shown but greyed out until status
		// 4. In the lite version it stays hidden even at status 4.
		if(!ApplicationData.isLiteVersion(this)) {
			//  the application is not of LITE type
			btnAssignTxtRecipients.setEnabled(false);
			btnAssignTxtRecipients.setTextColor(Color.GRAY);
		} else {
			btnAssignTxtRecipients.setVisibility(Button.GONE);
		}
		
		// Email recipients and emergency message start disabled and grey. Only the status 4 block
		// turns them on.
		btnAssignEmailRecipients.setEnabled(false);
		btnAssignEmailRecipients.setTextColor(Color.GRAY);
		
		btnEditEmergencyMsg.setEnabled(false);
		btnEditEmergencyMsg.setTextColor(Color.GRAY);
		
		// set listeners for button click on all buttons
		btnStartConfigWizard.setOnClickListener(this);
		btnAssignTxtRecipients.setOnClickListener(this);
		btnAssignEmailRecipients.setOnClickListener(this);
		btnEditEmergencyMsg.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnActivationMenu.setOnClickListener(this);
		btnPreferences.setOnClickListener(this);
		// set listener for geoid button
		btnGeoid.setOnClickListener(this);
		
			
		// Status 4 unlocks activation and the recipient and message buttons. Any other value keeps
		// the disabled defaults above and the incomplete status label.
		if(applicationStatus == ScreenUtils.FINAL_SETUP_COMPLETE) {
			btnActivationMenu.setEnabled(true);
			// The alert app hides the status label instead of showing the complete status. App
			// names are compared ignoring case.
			if(!ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
				lblMainMenuStatus.setBackgroundDrawable(mainMenuStatusBackground);
				lblMainMenuStatus.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mainmenupage_completestatuslabel));
				lblMainMenuStatus.setTextColor(Color.WHITE);
			}
			else{
				lblMainMenuStatus.setVisibility(TextView.GONE);
			}
			if(!ApplicationData.isLiteVersion(this)) {
				btnAssignTxtRecipients.setEnabled(true);
				btnAssignTxtRecipients.setTextColor(Color.WHITE);
			} else {
				btnAssignTxtRecipients.setVisibility(Button.GONE);
			}
			btnAssignEmailRecipients.setEnabled(true);
			btnAssignEmailRecipients.setTextColor(Color.WHITE);
			btnEditEmergencyMsg.setEnabled(true);
			btnEditEmergencyMsg.setTextColor(Color.WHITE);
		}
		
		// get any values/strings that are already stored in shared preferences.
		SharedPreferences sPreferences = getSharedPreferences("sharedPrefs", 0);
		// A missing key yields an empty string, so alreadyExecuted is not null after this.
		alreadyExecuted = sPreferences.getString("ALREADYEXCEUTED", "");
	}
	
	/**
	 * Only the world, lite, charity and alert app names change visibility. Any other name leaves
	 * the layout as inflated.
	 */
	public void setFieldsVisibility()
	{
		RelativeLayout lytAlertButtons = (RelativeLayout)this.findViewById(R.id.lytAlertButtons);
		RelativeLayout lytWorldAndCharityButtons=(RelativeLayout)this.findViewById(R.id.lytWorldAndCharityButtons);
		if(ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world")||ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite")||ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity"))
		{
			btnStartConfigWizard.setVisibility(Button.VISIBLE);
			lytAlertButtons.setVisibility(RelativeLayout.GONE);
			btnUserProfile.setVisibility(Button.GONE);
			btnOptions.setVisibility(Button.GONE);
		}
		else if(ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert"))
		{
			btnStartConfigWizard.setVisibility(Button.GONE);
			lytWorldAndCharityButtons.setVisibility(RelativeLayout.GONE);
		}
	}
	
	public void setupOnScreenStrings() {
		// text views on screen
		TextView lblMainMenuStatus = (TextView) findViewById(R.id.lblMainMenuStatus);
		lblMainMenuStatus.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.mainmenupage_incompletestatuslabel));
	}

	/**
	 * Assigned in initializeClassVariables. applicationStatus stays 0 until then.
	 */
	String alreadyExecuted;
	int applicationStatus = 0;
	
	public void onClick(View view) {
		
		// The wizard passes "true" to start the configuration flow. The lite version starts at
		// email recipients because its text recipients button is hidden.
		if(view.getId() == R.id.btnMainMenuStartConfigWizard) {
			if(ApplicationData.isLiteVersion(this)) {
				ScreenUtils.proceedToConfigurationScreen(this,AssignEmailRecipients.class, "true");
			} else {
				ScreenUtils.proceedToConfigurationScreen(this,AssignTextRecipients.class, "true");
			}
		} else if(view.getId() == R.id.btnMainMenuAssignTxtRecipients) {
			ScreenUtils.proceedToConfigurationScreen(this,AssignTextRecipients.class, "false");
		} else if(view.getId() == R.id.btnMainMenuAssignEmailRecipients) {
			ScreenUtils.proceedToConfigurationScreen(this,AssignEmailRecipients.class, "false");
		} else if(view.getId() == R.id.btnMainMenuEditEmerMsg) {
			ScreenUtils.proceedToConfigurationScreen(this,EditEmergencyMessage.class, "false");
		} else if(view.getId() == R.id.btnMainMenuAboutButton || view.getId() == R.id.btnMainMenuHelpButton) {
			ScreenUtils.unloadMeAndLoadScreen(this, AboutScreen.class);
		} else if(view.getId() == R.id.btnMainMenuActivationMenubutton) {
			ScreenUtils.unloadMeAndLoadScreen(this, ActivationMenuScreen.class);
		} else if(view.getId() == R.id.btnMainMenuPreferencesButton) {
			ScreenUtils.unloadMeAndLoadScreen(this, OptionsScreen.class);
		} else if(view.getId() == R.id.btnMainMenuOptions){
			ScreenUtils.proceedToConfigurationScreen(this,OptionsScreen.class, "false");
		} else if(view.getId() == R.id.btnMainMenuGeoID) {
			ScreenUtils.proceedToConfigurationScreen(this,GeoIDActivity.class, "false");
		} else if(view.getId() == R.id.btnMainMenuUserProfile) {
			ScreenUtils.proceedToConfigurationScreen(this,UserProfileScreen.class, "false");
		}
		else if(view.getId() == R.id.btnMainMenuAlertScrnButton)
		{
			// Opens the activation menu directly and finishes this screen, so Back will not return
			// to it.
			Intent intent = new Intent(this, ActivationMenuScreen.class);
			// pass on the previously selected alert mode, if one was stored
			String prvAlertModeFile = getString(R.string.prevAlertModeFile); 
			// Only the first line of the previous alert mode file is passed. With no file the
			// extra is left out.
			if(FileUtils.isFileAvailable(this, prvAlertModeFile))
			{
				List<String> lnsFromPrvModeFile = FileUtils.readFileLines(this, prvAlertModeFile);
				intent.putExtra("SELECTED_MODE", lnsFromPrvModeFile.get(0));
				intent.putExtra("FORCE_SET_RUNMODE", "true");
			}
			this.startActivity(intent);
			// Close the current activity.
			finish();
		}
	}

	// the back key is not consumed here; every other key is
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return true;
		}
	}
};
