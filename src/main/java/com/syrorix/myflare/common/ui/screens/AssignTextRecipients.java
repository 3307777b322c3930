/*
 * Runs the screen for entering up to five text message phone numbers, using the same pattern as
 * the email recipient screen. Fields are filled from the stored phone list and from a contact
 * picker whose request code selects the field. Next joins the five fields and, depending on the
 * app name, either goes on to ConfirmationScreen or, for "alert", checks that at least one number
 * was entered. In that case it saves the list and moves on to AssignEmailRecipients when
 * config_status.txt is absent, or goes to ConfirmationScreen when it exists.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.AlertUtils;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.util.List;

public class AssignTextRecipients extends Activity implements
		View.OnClickListener {/*
								 * 
								 * Description : This is a class which represents the behavior of the TextMessage selection page.
								 */
	Button btnReturnMainMenu;
	Button btnNext;
	String fileName;
	/**
	 * Five phone fields in screen order; field index equals picker request code minus one.
	 */
	EditText[] txtPhone = new EditText[5];
	/**
	 * Read from the "IS_CONFIGURE_APP" extra and only passed on to ConfirmationScreen.
	 */
	String isConfigureApp = null;
	String state;
	/**
	 * setListenersForButtons runs before setFieldsVisibility because it assigns btnReturnMainMenu,
	 * which setFieldsVisibility changes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_text_recipients);
		isConfigureApp = this.getIntent().getExtras().getString(
				"IS_CONFIGURE_APP");
		setupOnScreenStrings();
		setListenersForButtons();
		setFieldsVisibility();
		this.setTextFieldValues();

	}

	public void setupOnScreenStrings() {
		TextView lblBody = (TextView) findViewById(R.id.lblAssgnTxtRecptsBody);
		lblBody.setText(ApplicationData.getXmlArrayValueByTag(this,
				R.array.assigntextrecipientspage_body));
	}

	private void setListenersForButtons() {
		// Button Reference and Listener
		Button btnBack = (Button) findViewById(R.id.btnAssgnTxtRcptsBack);
		btnBack.setOnClickListener(this);
		btnReturnMainMenu = (Button) findViewById(R.id.btnAssgnTxtRcptsReturnMainMenu);
		btnNext = (Button) findViewById(R.id.btnAssgnTxtRcptsNext);
		btnNext.setText(ApplicationData.getXmlArrayValueByTag(this,R.array.nextbuttonlabel));
		btnNext.setOnClickListener(this);

		// The three named apps get a labelled, clickable Return Main Menu button; any other app
		// name, "alert" included, hides that button and relabels Back as Cancel.
		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world")
						|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite")
						|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity")) {
			btnReturnMainMenu.setText(ApplicationData.getXmlArrayValueByTag(this,R.array.returnmainmenubuttonlabel));
			btnReturnMainMenu.setOnClickListener(this);
		} else {
			btnReturnMainMenu.setVisibility(View.GONE);
			btnBack.setText(ApplicationData.getXmlArrayValueByTag(
					getApplicationContext(), R.array.cancelbuttonlabel));
			// Back is made visible and Next becomes Save only when config_status.txt exists; when
			// the file is absent, Back keeps the visibility the layout gives it.
			if (FileUtils.isFileAvailable(getApplicationContext(),
					"config_status.txt")) {
				btnBack.setVisibility(View.VISIBLE);
				btnNext.setText(ApplicationData.getXmlArrayValueByTag(
						getApplicationContext(), R.array.savebuttonlabel));
			}

		}

		// Assign Button Listener
		((Button) findViewById(R.id.btnAssgnTxtRcptsPhone1Select))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnAssgnTxtRcptsPhone2Select))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnAssgnTxtRcptsPhone3Select))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnAssgnTxtRcptsPhone4Select))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnAssgnTxtRcptsPhone5Select))
				.setOnClickListener(this);

	}

	/**
	 * For "alert", Return Main Menu is hidden again when config_status.txt is absent; for the
	 * other three names it is forced visible.
	 */
	public void setFieldsVisibility() {
		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			if (!FileUtils.isFileAvailable(this,"config_status.txt")) {
				btnReturnMainMenu.setVisibility(View.GONE);
			}
		} 
		else if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world")
				|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite")
				|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity")) {

			btnReturnMainMenu.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Line i of the stored phone list goes into field i; a null list leaves all fields at their
	 * layout defaults.
	 */
	public void setTextFieldValues() {
		List<String> lst = FileUtils.readFileLines(this, getResources()
				.getString(R.string.phoneListFile));
		txtPhone[0] = (EditText) findViewById(R.id.txtAssgnTxtRcptsPhone1);
		txtPhone[1] = (EditText) findViewById(R.id.txtAssgnTxtRcptsPhone2);
		txtPhone[2] = (EditText) findViewById(R.id.txtAssgnTxtRcptsPhone3);
		txtPhone[3] = (EditText) findViewById(R.id.txtAssgnTxtRcptsPhone4);
		txtPhone[4] = (EditText) findViewById(R.id.txtAssgnTxtRcptsPhone5);

		if (lst != null) {
			for (int i = 0; i < lst.size(); i++) {
				txtPhone[i].setText(lst.get(i));
			}
		}
	}


	public void onClick(View btn) {
		// Back and Return Main Menu both go to MainMenu.
		if (btn.getId() == R.id.btnAssgnTxtRcptsBack) {
			ScreenUtils.unloadMeAndLoadScreen(this,MainMenu.class);

		}

		else if (btn.getId() == R.id.btnAssgnTxtRcptsReturnMainMenu) {
			ScreenUtils.unloadMeAndLoadScreen(this,MainMenu.class);

		} else if (btn.getId() == R.id.btnAssgnTxtRcptsPhone1Select) {
			// The number passed is the field's 1-based position, matched against reqCode in
			// onActivityResult.
			ScreenUtils.pickContact(this,1);
		} else if (btn.getId() == R.id.btnAssgnTxtRcptsPhone2Select) {
			ScreenUtils.pickContact(this,2);
		} else if (btn.getId() == R.id.btnAssgnTxtRcptsPhone3Select) {
			ScreenUtils.pickContact(this,3);
		} else if (btn.getId() == R.id.btnAssgnTxtRcptsPhone4Select) {
			ScreenUtils.pickContact(this,4);
		} else if (btn.getId() == R.id.btnAssgnTxtRcptsPhone5Select) {
			ScreenUtils.pickContact(this,5);
		} else if (btn.getId() == R.id.btnAssgnTxtRcptsNext) {
			nextButtonAction();
		}
	}
/**
 * Joins the five fields with "\n" between them, without a trailing newline, so each number keeps
 * its field's position.
 */
private void nextButtonAction() {
		// Phone No. List generation
		String recipients = "";

		for (int i = 0; i < 5; i++) {
			recipients += txtPhone[i].getText();

			if (i != 4) {
				recipients += "\n";
			}

		}

		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world")
				|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite")
				|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity")) {

			// All-blank fields give "\n\n\n\n", 4 characters, so a length under 5 means no number
			// was entered and the placeholder text is sent instead.
			if (recipients.length() < 5) {
				recipients = "No Text Recipients Selected";				
			}
				ScreenUtils.proceedToConfirmationScreen(this, ConfirmationScreen.class, isConfigureApp,recipients,"text");
			
			
		} else if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			if (recipients.length() < 5) {
				AlertUtils.AlertDialogDisplay(
						this,"Please enter at least one Text Recipient");
			} else {
				fileName = getResources().getString(R.string.phoneListFile);
				// When config_status.txt is absent, the list is saved here and the flow continues
				// to the email recipient screen; when it exists, the list is passed to
				// ConfirmationScreen without being written here.
				if(!FileUtils.isFileAvailable(this, "config_status.txt"))
				{
					FileUtils.writeTextFile(this, fileName,recipients);	
					ScreenUtils.proceedToConfigurationScreen(this,AssignEmailRecipients.class,"false");
				}
				else
				{					
					ScreenUtils.proceedToConfirmationScreen(this, ConfirmationScreen.class, isConfigureApp,recipients,"text");
				}
				
			}
		}
	}
	
	/**
	 * The picked number is read from the "SOMETHING" extra and placed only for RESULT_OK with a
	 * request code from 1 to 5.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		if(resCode==RESULT_OK && reqCode >0 && reqCode<6)
		{
			txtPhone[reqCode-1].setText(data.getStringExtra("SOMETHING"));
		}
	}


	/**
	 * Every key is returned from here without calling super.onKeyDown, so the default Back
	 * handling never runs and the screen is left only through its buttons.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Disable Back Button
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return true;
	}

}
