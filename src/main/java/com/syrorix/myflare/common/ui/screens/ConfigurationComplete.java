/*
 * Shows the confirmation page after one setup step has been saved, and sends the user to the next
 * step or back to the main menu. onCreate reads the IS_CONFIGURE_APP and SCREEN_TYPE extras. It
 * then picks the heading, message, Next label and next screen for that type, and only after that
 * wires the buttons. Next is hidden when IS_CONFIGURE_APP is "false", and it carries that flag on
 * to the next screen. Every key except back is swallowed.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

public class ConfigurationComplete extends Activity implements View.OnClickListener{
   
	
	
	String confirmationType;
	
	String isConfigureApp;
	
	
	Class<?> nextScreenClass;
	
	private Button btnNext;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuration_complete);
		
		// Must run before setListenersForButtons, because it assigns btnNext and isConfigureApp,
		// which that method dereferences.
		setupOnScreenStrings();
		
		// Setup the button listeners
		setListenersForButtons();
		
	}
	
	private void setListenersForButtons(){
		btnNext.setOnClickListener(this);
		Button returnMainMenuButton = (Button)findViewById(R.id.btnConfComplReturnMainMnu);
		returnMainMenuButton.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.returnmainmenubuttonlabel));
		returnMainMenuButton.setOnClickListener(this);

		// Configure button appearance if Configuration screen called in Settings mode
		if(isConfigureApp.equalsIgnoreCase("false")) {
			// Settings mode - Hide "Next" button
			btnNext.setVisibility(Button.INVISIBLE);
		}
	}
	
	private void setupOnScreenStrings(){
		String headingText = ApplicationData.getXmlArrayValueByTag(this, R.array.app_heading);

		Bundle extras = getIntent().getExtras();
		// Both extras must be present, since the branches below and the button setup call
		// equalsIgnoreCase on them.
		isConfigureApp = extras.getString("IS_CONFIGURE_APP");
		confirmationType = extras.getString("SCREEN_TYPE");
	
		TextView thankYouTextMsg = (TextView)findViewById(R.id.lblConfComplThankUMsg);
		TextView lblScreenHeading = (TextView)findViewById(R.id.lblConfComplHeading);
		// This finds the same view id as thankYouTextMsg, so the thank-you label set just below is
		// read back as the start of every message.
		TextView lblContent = (TextView)findViewById(R.id.lblConfComplThankUMsg);
		
		btnNext = (Button)findViewById(R.id.btnConfComplNextBtn);
		
		String buttonName = ApplicationData.getXmlArrayValueByTag(this, R.array.advancetobuttonlabel);
		String screenHeading = "";
		String displayMessage = "";
		
		
		thankYouTextMsg.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.thankyoulabel));
		// Matching ignores case, and any type other than text or email falls through to the
		// emergency-message branch.
		if(confirmationType.equalsIgnoreCase("text")){ 
			
			screenHeading = headingText + " Text Recipients";
			displayMessage = lblContent.getText().toString() + " text message recipients have been stored.";
			buttonName += " Email Recipients";
			nextScreenClass = AssignEmailRecipients.class;

		}
		else if(confirmationType.equalsIgnoreCase("email")) {
			
			screenHeading = headingText + " Email Recipients";
			if(ApplicationData.isLiteVersion(this)) {
				displayMessage = lblContent.getText().toString() + " email message recipient has been stored.";
			}
			else {
				displayMessage = lblContent.getText().toString() + " e-mail message recipients have been stored.";
			}
			buttonName += " Emergency Message";
			nextScreenClass = EditEmergencyMessage.class;
			
		}
		else {
			// The emergency message has just been saved; the referral screen
			// is only reachable once at least one recipient list exists.
			screenHeading = headingText + " Emergency Message";
			displayMessage = lblContent.getText().toString() + " distress message has been stored.";
			buttonName += " Referral";
			
			// Next is enabled only if the phone or email list file exists. Otherwise
			// nextScreenClass stays null, and the disabled button is what keeps onClick from using
			// it.
			if(FileUtils.isFileAvailable(this, getResources().getString(R.string.phoneListFile))||
				FileUtils.isFileAvailable(this, getResources().getString(R.string.emailListFile))) {
				btnNext.setEnabled(true);
				nextScreenClass = FinalSetup.class;
			}
			else {
				btnNext.setEnabled(false);
			}
			
			
		}
		
		lblScreenHeading.setText(screenHeading);
		lblContent.setText(displayMessage);
		// The label is the advance-to label plus the branch suffix, for example that label
		// followed by " Referral".
		btnNext.setText(buttonName);
		
		
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() ==  R.id.btnConfComplReturnMainMnu) {
			ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
		}
		else if(v.getId() == R.id.btnConfComplNextBtn) {
			// Passes isConfigureApp forward so the next screen stays in the same setup or settings
			// mode.
			ScreenUtils.proceedToConfigurationScreen(this, nextScreenClass, isConfigureApp);
		}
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
