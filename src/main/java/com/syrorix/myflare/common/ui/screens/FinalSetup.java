/*
 * Runs the last step of setup: on launch it shows a progress dialog and starts a worker thread
 * that sends the notice emails and, unless this is the lite version, the notice texts to the saved
 * emergency contacts. The worker then posts a message to the static handler, which closes the
 * shared static dialog. The buttons leave for the main menu or activation screen, or start a test
 * run through serviceConnection. Which buttons show depends on the app name.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.MailServiceRecord;
import com.syrorix.myflare.common.utils.MailUtils;
import com.syrorix.myflare.common.utils.Preferences;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.util.List;

/*
 * Finalsetup screen
 */

public class FinalSetup extends SmsActivity implements View.OnClickListener {
	/**
	 * Closes the progress dialog only when arg1 is 1, the value the worker thread sets once
	 * sending ends. The message moves dismissal off the worker thread onto this handler's thread.
	 */
	private static Handler finalSetupProgressbarHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.arg1 == 1)
			{
				dialog.dismiss();
			}
		}
	};
	private static FinalSetup context;
	/**
	 * Static so that the static handler above can reach the dialog opened in
	 * finalSetupFunctionality.
	 */
	private static ProgressDialog dialog;
	Preferences preferences = new Preferences();
	
	/**
	 * Creating During screen launch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.final_setup);		
		// Kept in a static field because onClick passes it to the file check and the AlertDialog
		// builder.
		context = this;
		
		setupOnScreenStrings();
		setListenersForButtons();
		// Must run after the views are set up. It opens the dialog that the worker thread later
		// closes.
		finalSetupFunctionality();
	}


	/**
	 * Sending mails and SMS in Background Thread.
	 */
	
	private void sendMailsAndSMSs()
	{
			new Thread( new Runnable () 
			{
				public void run()
				{
					// Blocks this worker thread until every send finishes, so the dismiss message
					// is sent only afterwards.
					FinalSetup.this.contactFinalSetupRecipients();
					Message msg = finalSetupProgressbarHandler.obtainMessage();
					msg.arg1 = 1;
					finalSetupProgressbarHandler.sendMessage(msg);
				}
			}).start();	
	}
	
	/**
	 * final setup Screen Functionality 
	 */
	public void finalSetupFunctionality() {
		
		if(ApplicationData.getAppName(this).equalsIgnoreCase("alert"))
		{
			// In the alert app, the options record is read before the dialog opens and sending
			// starts.
			AlertAppCommonFunctions.readOptionsRecord(this);
		}
		if(!ApplicationData.isLiteVersion(this))
		{
			// The dialog text matches what will be sent: texts go out only outside the lite
			// version, as in contactFinalSetupRecipients.
			dialog = ProgressDialog.show(this, "", "Sending email & Text", true);
		}
		else
		{
			dialog = ProgressDialog.show(this, "", "Sending email", true);
		}
		// The dialog is already assigned at this point, so the dismiss message can never find it
		// unset.
		sendMailsAndSMSs();
	}

	/**
	 * setup all the TextViews on Screen
	 */
	private void setupOnScreenStrings() {
		// set the body text
		TextView bodyText = (TextView) findViewById(R.id.lblFinalSetupBody);
		String outputText = ApplicationData.getXmlArrayValueByTag(this, R.array.finalsetuppage_body);		
		
		if(ApplicationData.getAppName(this).equalsIgnoreCase("alert"))
		{
			bodyText.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		bodyText.setText(outputText);
	}
	
	/**
	 * set up all the buttons
	 */
	private void setListenersForButtons() {
		// return button
		Button btnReturnMainMnu = (Button) findViewById(R.id.btnFinalSetupReturnMainMnu);
		btnReturnMainMnu.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.returnmainmenubuttonlabel));
		btnReturnMainMnu.setOnClickListener(this);
		
		// test run button		
		Button btnFinalSetupTestRun = (Button) findViewById(R.id.btnFinalSetupTestRun);
		btnFinalSetupTestRun.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.testrunbuttonlabel));
		btnFinalSetupTestRun.setOnClickListener(this);
		
	
		Button completeSetupBtn = (Button) findViewById(R.id.btnSetUpCompleteSetup);
		completeSetupBtn.setOnClickListener(this);
		completeSetupBtn.setText(R.string.setup_complete_setup);
		
		Button completeSetupWarningScreenBtn = (Button) findViewById(R.id.btnSetUpCompleteAlertScreen);
		completeSetupWarningScreenBtn.setOnClickListener(this);
		completeSetupWarningScreenBtn.setText(R.string.setup_complete_alertscreen);


		// In the world, charity and lite apps both setup-complete buttons are hidden, leaving test
		// run and return. In the alert app the check below hides those two, leaving only the
		// setup-complete buttons.
		if((ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world"))
				||(ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity"))
				||(ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite"))){
			completeSetupBtn.setVisibility(Button.GONE);
			completeSetupWarningScreenBtn.setVisibility(Button.GONE);
		}
		
		if(ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert"))
		{
				btnFinalSetupTestRun.setVisibility(Button.GONE);
				btnReturnMainMnu.setVisibility(Button.GONE);
		}
	}

	/**
	 * Launch email and sms objects and do the work of sending
	 */

	private void contactFinalSetupRecipients() {
		// Sends nothing if ScreenUtils reports the mails as already sent. The last-setup file is
		// written whether or not any contact list held entries.
		if (!ScreenUtils.isFinalSetupMailsSent(this)) {
			sendFinalSetupMails();
			if(!ApplicationData.isLiteVersion(this))
				sendFinalSetupSMSs();
			FileUtils.writeTextFile(this, getString(R.string.lastSetupFile), "Final Setup Complete");
		}
	}

	/**
	 * Use the mail object to send mails
	 */
	private boolean sendFinalSetupMails() {
		String message;
		// Default sender, replaced by the first line of the dispatch address file when that file
		// has lines. It is used only in the MailUtils branch.
		String dispatchAccount = "dispatch0@app-mail.example";
		String systemEmailAddr = "";		
		
		// list of emergency contact addresses
		List<String> lst = FileUtils.readFileLines(this, getString(R.string.emailListFile));
		lst = ScreenUtils.trimStringList(lst);
		
		String systemUserInfo = "";
		List<String> userInfo;

		// message end part
		String msgPart3 = ApplicationData.getXmlArrayValueByTag(this, R.array.emailbodyend);
		
		// read the user info line
		if ((systemEmailAddr.length() == 0)||(systemEmailAddr.equalsIgnoreCase(""))){
			// Needs userinfo.txt to have at least one line, since get(0) runs without a size
			// check.
			userInfo = FileUtils.readFileLines(this, "userinfo.txt");
			systemUserInfo = userInfo.get(0);
		}
		
		// Outside the alert version the body is the XML body, then the end part, then the name
		// from preferences. The alert version uses fixed HTML text, the end part and the first
		// user-info line.
		if(!ApplicationData.isAlertVersion(this))
		{
			this.preferences.readPreferencesFile(this);
			String userName = preferences.getName();
			
			message = ApplicationData.getXmlArrayValueByTag(this, R.array.emailbody)
					+ msgPart3 + userName;
		}
		else
		{
			message = "Please be advised that I have trusted you as one of my MyFlare emergency contacts.  If I feel that I am in danger and launch a digital distress signal, you will receive an email every three minutes.  Emails will include my GPS location and possibly a video clip of my present environment.  Please familiarize yourself with MyFlare Alert, because receiving an emergency message from me likely means that I am in serious trouble and need help immediately.  To learn more, visit www.app-info.example.<br/><br/>"
					+ msgPart3 + "<br/><br/>"+systemUserInfo;
		}
		
		List<String> dispatchFile = FileUtils.readFileLines(this, getString(R.string.dispatchAddressFile));
		if(dispatchFile != null && dispatchFile.size() > 0)
		{
			dispatchAccount = dispatchFile.get(0);
		}
		
		if (!ScreenUtils.isEmptyList(lst)) {
			// Lite and alert versions send through a MailServiceRecord tagged
			// "configurationcomplete". All others go through MailUtils with the dispatch account.
			if(ApplicationData.isLiteVersion(this) || ApplicationData.isAlertVersion(this))
			{
				MailServiceRecord msr = new MailServiceRecord(FinalSetup.this,"configurationcomplete", null);
				msr.setMessageParams(lst, "You are my MyFlare Alert Emergency Contact", message, null, null);
				msr.sendMessage();
			}
			else
				MailUtils.sendMail(lst, "You are my MyFlare Emergency Contact", message, false, dispatchAccount);	
		
		// True means the trimmed address list had entries and a send was started. False means it
		// was empty.
		return true;
		}
		return false;
	}


	private boolean sendFinalSetupSMSs() {
		List<String> phnRecs = FileUtils.readFileLines(this, getString(R.string.phoneListFile));
		phnRecs = ScreenUtils.trimStringList(phnRecs);
		String phoneBody = "Please be advised that I have selected you as my MyFlare Emergency Contact. Visit www.app-info.example for more info.";
		
		if (!ScreenUtils.isEmptyList(phnRecs)) {
			// sendSms comes from SmsActivity. The result is true only when the trimmed phone list
			// is not empty.
			sendSms(phnRecs, phoneBody, false);
			return true;
		}

		return false;

	}

	public void onClick(View v) {
		if(v.getId() == R.id.btnSetUpCompleteSetup)
		{
			ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
		}
		else if(v.getId() == R.id.btnSetUpCompleteAlertScreen)
		{		
			ScreenUtils.unloadMeAndLoadScreen(this,ActivationMenuScreen.class);
		}
		//if user clicks test run button
		if (v.getId() == R.id.btnFinalSetupTestRun) {

			// Only the lite version limits test runs, using the first line of the initiate-flares
			// file. If the file is missing, its first line is empty, or the line is "FirstClick",
			// the test run starts. If the line is "SecondClick", a dialog says activations are
			// exhausted. Any other value does nothing.
			if(ApplicationData.isLiteVersion(this)) {
				try{
					if(FileUtils.isFileAvailable(context, getString(R.string.initiateFlaresFile)) && 
								!FileUtils.isEmptyOrNull(FileUtils.readFileLines(this, getString(R.string.initiateFlaresFile)).get(0)) &&
								!FileUtils.readFileLines(this, getString(R.string.initiateFlaresFile)).get(0).equalsIgnoreCase("FirstClick"))
					{
						if(FileUtils.isFileAvailable(context, getString(R.string.initiateFlaresFile)) &&
								FileUtils.readFileLines(this, getString(R.string.initiateFlaresFile)).get(0).equalsIgnoreCase("SecondClick"))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage("Test Mode Activation is Disabled. You have exhausted the 2 activations allowed.");
		
							builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog,int arg1) {
									dialog.dismiss();
								}
							});
							builder.show();
						}
					}
					else
					{
						ScreenUtils.startFlaresScreen(this, serviceConnection, "test run");
					}
				}catch(NullPointerException nullPointerExceptionEvent){
					// A null from the file reads is passed to the app's uncaught handler rather
					// than crashing the click.
					ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), nullPointerExceptionEvent);
					return;
				}
			}
			else {
				ScreenUtils.startFlaresScreen(this, serviceConnection, "test run");
			}
		}
		else if(v.getId() == R.id.btnFinalSetupReturnMainMnu)
		{
			// launch the main menu screen
			ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back key is not consumed here; all other keys are
			return false;
		}
		// Returning true swallows every non-back key without calling super.
		return true;
	}
	
	/**
	 * Passed to startFlaresScreen. Once the service binds, it broadcasts the start-location-flares
	 * action so flares begin.
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection()  {
        public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
			
        	Intent intent = new Intent();
			intent.setAction(FlareService.BROADCAST_ACTION_START_LOCATION_FLARES);
	    	sendBroadcast(intent);

        }

        public void onServiceDisconnected(ComponentName componentname) {
        	DumpLogger.log("onServiceDisconnected");
        }
 
    };
	
	
}
