package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.AlertUtils;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.NetworkUtils;
import com.syrorix.myflare.common.utils.Options;
import com.syrorix.myflare.common.utils.OptionsRecord;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.util.List;

/* 
 * this screen has the basic options and preferences pertaining to emergency handling.
 */

public class OptionsScreen extends Activity implements View.OnClickListener {

	// toggle buttons on screen
	private ToggleButton tbtnEnableIncidentReport;
	private ToggleButton tbtnEnableVideo;
	private ToggleButton tbtnEnableSiren;

	Button btnSave;
	Button btnBack;
	Button btnSecurityNoSelect;
	Button btnTestNoSelect;
	Button btnIncidentReportNoSelect;
	Button btnIncidentReportEmailSelect;

	private ToggleButton tbtnOptionsEnableAccelBeacon;

	EditText txtSecurityNo, txtTestNo, txtIncidentReportNo, txtIncidentReportEmail, txtVideoDuration;

	TableRow tblrwOptionsEnableIncdntRept, tblrwOptionsEnableVideo, tblrwOptionsSendVdo, tblrwOptionsIncdntRepNo, tblrwOptionsIncdntRepEmail, tblrwOptionsSecurityNo, tblrwOptionsTestNo;
	
	/**
	 * isConfigureApp holds the IS_CONFIGURE_APP extra and is only passed on to the confirmation
	 * screen.
	 */
	String optionsString, EAddress, fromEmailID, isConfigureApp;
	String AppType="";
	String webData;
	/**
	 * Filled by readOptionsFile in readAndUpdateOptionsScreen.
	 */
	Options options = new Options();

	// overridden method to which control comes when the screen is loaded.
	public void onCreate(Bundle savedInstanceState) {
		// call to parents onCreate to initiate activity creation.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.options_screen);
		
		// variable o hold a reference to Intent that launched this activity.
		Intent launchingIntent = this.getIntent();
		
		// bundle holding extras passed to / set in this activity by calling activity.
		Bundle extras = launchingIntent.getExtras();
		
		// flag passed on to the confirmation screen, telling whether the application is being configured
		isConfigureApp = extras.getString("IS_CONFIGURE_APP");

		// Order matters: setListenersForButtons assigns the view fields that the two following
		// calls write into.
		setupOnScreenStrings();
		
		// call method to manage all listeners for button clicks on various views on screen
		setListenersForButtons();
		
		// call to method to read options and update screen with those (if any)
		readAndUpdateOptionsScreen();

		// Runs last, so when the preferences file can be read its values replace those from the
		// options file and the options record.
		setTextFieldValues();
	}
	
	/*
	 * all listeners for buttons on this screen (to manage button clicks) is set in this method.
	 */
	public void setListenersForButtons() {
		// switch buttons on screen.
		tbtnEnableIncidentReport = (ToggleButton) findViewById(R.id.tbtnOptionsEnableIncdntRept);
		tbtnEnableVideo=(ToggleButton)findViewById(R.id.tbtnOptionsEnableVideo);
		tbtnEnableSiren = (ToggleButton) findViewById(R.id.tbtnEnableSiren);
		
		// save and back buttons.
		btnSave = (Button)findViewById(R.id.btnOptionsSave);
		btnBack = (Button)findViewById(R.id.btnOptionsBack);
		
		// four select buttons: security number, test number, incident report number and incident report email.
		btnSecurityNoSelect = (Button)findViewById(R.id.btnOptionsSecurityNoSelect);
		btnTestNoSelect = (Button)findViewById(R.id.btnOptionsTestNoSelect);
		btnIncidentReportNoSelect= (Button)findViewById(R.id.btnOptionsIncdntRepNoSelect);
		btnIncidentReportEmailSelect = (Button)findViewById(R.id.btnOptionsIncdntRepEmailSelect);
		
		// set listeners for all those click operations
		btnSecurityNoSelect.setOnClickListener(this);
		btnTestNoSelect.setOnClickListener(this);
		btnIncidentReportNoSelect.setOnClickListener(this);
		btnIncidentReportEmailSelect.setOnClickListener(this);
		
		// find and get references for all the editable text view on screen.
		txtSecurityNo = (EditText)findViewById(R.id.txtOptionsSecurityNo);
		txtTestNo = (EditText)findViewById(R.id.txtOptionsTestNo);
		txtIncidentReportNo = (EditText)findViewById(R.id.txtOptionsIncdntRepNo);
		txtIncidentReportEmail = (EditText)findViewById(R.id.txtOptionsIncdntRepEmail);
		txtVideoDuration = (EditText)findViewById(R.id.txtOptionsVideoDuration);
		
		// In the alert version the stored record fills three fields. A null record leaves them
		// empty.
		if(ApplicationData.isAlertVersion(this))
		{
			//get the options values from the optionsrecord

			OptionsRecord record =AlertAppCommonFunctions.readOptionsRecord(this);
				if(record!= null)
				{
					txtSecurityNo.setText(record.strSecurityNo);
					txtIncidentReportNo.setText(record.strIncidentNo);
					txtIncidentReportEmail.setText(record.strIncidentEmail);
				}
		}

		// get label values to set to all the buttons on the three switch buttons..
		tbtnEnableIncidentReport.setTextOn(ApplicationData.getXmlArrayValueByTag(this, R.array.togglebuttonlabelon));
		tbtnEnableIncidentReport.setTextOff(ApplicationData.getXmlArrayValueByTag(this, R.array.togglebuttonlabeloff));
		
		tbtnEnableSiren.setTextOn(ApplicationData.getXmlArrayValueByTag(this, R.array.togglebuttonlabelon));
		tbtnEnableSiren.setTextOff(ApplicationData.getXmlArrayValueByTag(this, R.array.togglebuttonlabeloff));
		
		tbtnEnableVideo.setTextOn(ApplicationData.getXmlArrayValueByTag(this, R.array.togglebuttonlabelon));
		tbtnEnableVideo.setTextOff(ApplicationData.getXmlArrayValueByTag(this, R.array.togglebuttonlabeloff));
		
		// ... set all text on screen to all labels on screen
		btnSave.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.savebuttonlabel));
		
		// Until configuration is complete the alert app shows a plain back label, since Back then
		// leads to the user profile step rather than the main menu.
		if (!FileUtils.isFileAvailable(this, "config_status.txt") &&
				ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")){
			btnBack.setText(R.string.backButton);
		}
		else
			btnBack.setText(ApplicationData.getXmlArrayValueByTag(getApplicationContext(), R.array.cancelbuttonlabel));

		// ensure that the listeners are set for button click operations.
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	// set all text on screen to all labels (text and textviews) on screen.
	/*
	 * text views are labels, and must be set based on language.
	 */
	public void setupOnScreenStrings(){
		TextView labelView;
		// get reference to all text views on screen
		labelView=(TextView)findViewById(R.id.lblOptionsSecurityNo);
		labelView.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.emergencynumberlabel));
		
		labelView=(TextView)findViewById(R.id.lblOptionsTestNo);
		labelView.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.testphonenumberlabel));
		
		labelView=(TextView)findViewById(R.id.lblOptionsIncdntRepNo);
		labelView.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.distressnumberlabel));

		labelView=(TextView)findViewById(R.id.lblOptionsIncdntRepEmail);
		labelView.setText(R.string.options_screen_reportemail);
		
		labelView=(TextView)findViewById(R.id.lblOptionsEnableIncdntRept);
		labelView.setText(R.string.options_screen_enable_incidentreport);
		
		labelView=(TextView)findViewById(R.id.lblOptionsEnableVideo);
		labelView.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.enablevideolabel));
		
		labelView=(TextView)findViewById(R.id.lblOptionsSendVdo);
		labelView.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.sendvideolabel));
		
		labelView=(TextView)findViewById(R.id.lblOptionsEmailCntLabel);
		labelView.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.sendemailcountlabel));

		labelView=(TextView)findViewById(R.id.lblOptionsEnableSiren);
		labelView.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.enablesirenlabel));
	}

	/**
	 * Loads the dispatch address, then the options file. If the options file cannot be read, the
	 * fields keep what setListenersForButtons put there.
	 */
	public void readAndUpdateOptionsScreen() {

		// stored security number, incident report number and incident report email
		OptionsRecord record = AlertAppCommonFunctions.readOptionsRecord(this);

		// get the 'dispatch address' or 'email id' from which the email that will be sent must be from.
		List<String> dspAddressLinesFromDspFile = FileUtils.readFileLines(this, getResources().getString(R.string.dispatchAddressFile));
		// A missing file, no lines or an empty first line all fall back to the fixed address
		// below. fromEmailID always equals EAddress.
		if(dspAddressLinesFromDspFile != null && dspAddressLinesFromDspFile.size() > 0 
				&& !FileUtils.isEmptyOrNull(dspAddressLinesFromDspFile.get(0))){
			EAddress = dspAddressLinesFromDspFile.get(0);
		}				
		else{
			EAddress = "dispatch0@alerts.example";
		}
		fromEmailID = EAddress;


		// read any existing options (data) from options file.
		boolean readOptionsAndOverwriteInVars = options.readOptionsFile(this);
		
		if(!readOptionsAndOverwriteInVars) {
			return;
		}
		
		txtSecurityNo.setText(options.getSecurityNo());

		txtTestNo.setText(options.getTestNo());
		txtIncidentReportNo.setText(options.getIncidentReportNo());
		txtIncidentReportEmail.setText(options.getIncidentReportEmail());
		txtVideoDuration.setText(""+options.getVideoDuration());
		tbtnEnableIncidentReport.setChecked(options.isIncidentReportEnabled());
		tbtnEnableSiren.setChecked(options.isSirenRequired());
		tbtnEnableVideo.setChecked(options.isVideoRequired());
		
		// For these three fields the record wins over the options file.
		if(record!= null)
		{
			txtIncidentReportEmail.setText(record.strIncidentEmail);
			txtIncidentReportNo.setText(record.strIncidentNo);
			txtSecurityNo.setText(record.strSecurityNo);
		}
	}

	public void onClick(View v) {
		// Request codes 1 to 4 must match the branches in onActivityResult, which use them to pick
		// the field to fill.
		if(v.getId() == R.id.btnOptionsSecurityNoSelect) {
			// contact picker for selecting number as security number.
			ScreenUtils.pickContact(this, 1);
		} else if(v.getId() == R.id.btnOptionsTestNoSelect) {
			// call to start the intent to list contacts and get a single contac selected.
			ScreenUtils.pickContact(this, 2);
		} else if(v.getId() == R.id.btnOptionsIncdntRepNoSelect) {
			// call to start the intent to list contacts and get a single contac selected.
			ScreenUtils.pickContact(this, 3);
		} else if(v.getId() == R.id.btnOptionsIncdntRepEmailSelect){
			// call to the intent for picking single contact, and based on mail
			ScreenUtils.pickEmailContact(this, 4);
		} else if(v.getId() == R.id.btnOptionsBack) {
			//if conf is not done
			if(!FileUtils.isFileAvailable(this.getApplicationContext(), "config_status.txt"))
			{
				// Without config_status.txt configuration is unfinished, so Back returns to the
				// user profile step instead of the main menu.
				ScreenUtils.proceedToConfigurationScreen(this, UserProfileScreen.class, "false");
			}
			else
				ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);

		} else if(v.getId() == R.id.btnOptionsSave) {
			// toggle states written to the preferences file
			String incidentReportFlag = Boolean.toString(this.tbtnEnableIncidentReport.isChecked());
			String videoFlag = Boolean.toString(this.tbtnEnableVideo.isChecked());
			String sirenFlag = Boolean.toString(this.tbtnEnableSiren.isChecked());
			
			// Save writes nine entries in a fixed order that setTextFieldValues reads back by
			// index: security number, incident report flag, video flag, video duration, siren
			// flag, test number, incident report number, incident report email, then "false". An
			// empty duration is written as 3. So with incident reports on and video and siren off,
			// entries 1 to 4 read true, false, 3, false.
			if(this.txtVideoDuration.getText().toString().equalsIgnoreCase(""))
			{
				optionsString = this.txtSecurityNo.getText().toString()+"\n"+incidentReportFlag+"\n"+videoFlag+"\n3\n"+sirenFlag+"\n"+this.txtTestNo.getText().toString()+"\n"+this.txtIncidentReportNo.getText().toString()+"\n"+this.txtIncidentReportEmail.getText().toString()+"\n"+"false"+"\n";
			}
			else{

				optionsString = this.txtSecurityNo.getText().toString()+"\n"+incidentReportFlag+"\n"+videoFlag+"\n"+this.txtVideoDuration.getText().toString()+"\n"+sirenFlag+"\n"+this.txtTestNo.getText().toString()+"\n"+this.txtIncidentReportNo.getText().toString()+"\n"+this.txtIncidentReportEmail.getText().toString()+"\n"+"false"+"\n";
			}

			// First-time setup needs a network and writes the files here. Once config_status.txt
			// exists, Save only hands optionsString to the confirmation screen and writes nothing
			// itself.
			if(!FileUtils.isFileAvailable(this, "config_status.txt")) {
				// check network. Any submit related operation are possible only if network is available at this screen
				if(NetworkUtils.isNetworkAvailable(this)) {

					// write default configuration data to 'preferences' file.
					FileUtils.writeTextFile(this, getResources().getString(R.string.preferencesFile), optionsString);
					//create a file indicating the configuration completion.
					FileUtils.writeTextFile(this, "config_status.txt", "Congiguration Complete" );

					// The record is read first and written back with the three values typed on
					// screen. Without a stored record the values stay in the preferences file only.
					OptionsRecord record = AlertAppCommonFunctions.readOptionsRecord(this);
					if(record != null)
					{
						//Store Security number, report numbers , report email
						record.strSecurityNo = this.txtSecurityNo.getText().toString();
						record.strIncidentNo = this.txtIncidentReportNo.getText().toString();
						record.strIncidentEmail = this.txtIncidentReportEmail.getText().toString();

						record.writeToFile(this);
					}

					// proceed to the final setup screen
					ScreenUtils.proceedToConfigurationScreen(this, FinalSetup.class, "true");

				} else {
					// Without a network nothing is written and the screen stays open.
					AlertUtils.AlertDialogDisplay(this, "Please check Internet connection and try again.");
				}
			} else {
				ScreenUtils.proceedToConfirmationScreen(this, ConfirmationScreen.class, isConfigureApp, optionsString, "options");
			}

		}
	}

	// method that is called when the control comes back to this activity, from the intent called for picking a contact from list of contacts.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		// first call previous implementation of onActivityResult, to ensure proper handling of this call
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		// result should be OK; request code tells which field was picked for.
		// request code 1: Security number from phone contact
		if(resultCode == Activity.RESULT_OK && requestCode == 1) {
			// A cancelled or failed pick leaves the field unchanged. The picked value comes back
			// in the SOMETHING extra for every request code.
			txtSecurityNo.setText(returnedIntent.getStringExtra("SOMETHING"));
		}
		// request code 2: test number

		if(resultCode == Activity.RESULT_OK && requestCode == 2) {
			txtTestNo.setText(returnedIntent.getStringExtra("SOMETHING"));
		}
		if(resultCode == Activity.RESULT_OK && requestCode == 3) {
			txtIncidentReportNo.setText(returnedIntent.getStringExtra("SOMETHING"));
		}
		if(resultCode == Activity.RESULT_OK && requestCode == 4) {
			txtIncidentReportEmail.setText(returnedIntent.getStringExtra("SOMETHING"));
		}
	}

	public void setTextFieldValues() {
		// Indices follow the layout written by Save and need at least eight lines. A stored "null"
		// shows as an empty field.
		List<String> prefLn = FileUtils.readFileLines(this, getResources().getString(R.string.preferencesFile));
		if(prefLn != null){
			txtSecurityNo.setText(prefLn.get(0).equalsIgnoreCase("null") ? "" : prefLn.get(0));
			txtTestNo.setText(prefLn.get(5).equalsIgnoreCase("null") ? "" : prefLn.get(5));
			txtIncidentReportNo.setText(prefLn.get(6).equalsIgnoreCase("null") ? "" : prefLn.get(6));
			txtIncidentReportEmail.setText(prefLn.get(7).equalsIgnoreCase("null") ? "" : prefLn.get(7));
			txtVideoDuration.setText(prefLn.get(3));

			// Toggles change only on a true or false entry, ignoring case. Anything else keeps the
			// state set earlier.
			if(prefLn.get(1).equalsIgnoreCase("true")) {
				tbtnEnableIncidentReport.setChecked(true);
			}else if(prefLn.get(1).equalsIgnoreCase("false")){
				tbtnEnableIncidentReport.setChecked(false);
			}
			if(prefLn.get(2).equalsIgnoreCase("true")) {
				tbtnEnableVideo.setChecked(true);
			}else if(prefLn.get(2).equalsIgnoreCase("false")){
				tbtnEnableVideo.setChecked(false);
			}
			if(prefLn.get(4).equalsIgnoreCase("true")) {
				tbtnEnableSiren.setChecked(true);
			}else if(prefLn.get(4).equalsIgnoreCase("false")){
				tbtnEnableSiren.setChecked(false);
			}
		}
	}

	/*
	 * the back key is not consumed here; every other key is.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return false;
	    } else {
	        return true;
	    }
	}
}
