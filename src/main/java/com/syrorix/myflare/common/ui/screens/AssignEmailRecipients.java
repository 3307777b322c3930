/*
 * Runs the screen for entering up to five email recipients, filling the fields from a stored list
 * and letting each field be filled from a contact picker. What Next does depends on the app name.
 * For "world", "lite" and "charity" it always goes on to ConfirmationScreen. For "alert" it
 * requires at least one address, then either saves the list and goes on to UserProfileScreen when
 * config_status.txt is absent, or goes to ConfirmationScreen when that file exists. The contact
 * picker returns through onActivityResult, which uses the request code to choose which field to
 * fill.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.AlertUtils;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.util.List;

public class AssignEmailRecipients extends Activity implements
		android.view.View.OnClickListener {/*
											 * 
											 * Description : This is a class which represents the behavior of the
											 * Emailees selection page.
											 */

	Button btnReturnMainMenu;
	Button btnNext;
	Button btnBack;

	RelativeLayout RltlytAssgnEmailRcptsEmail2;
	RelativeLayout RltlytAssgnEmailRcptsEmail3;
	RelativeLayout RltlytAssgnEmailRcptsEmail4;
	RelativeLayout RltlytAssgnEmailRcptsEmail5;

	String fileName;
	/**
	 * Five input fields in screen order; field index equals picker request code minus one.
	 */
	EditText[] emailList = new EditText[5];
	/**
	 * Taken from the "IS_CONFIGURE_APP" extra and passed unchanged to ConfirmationScreen.
	 */
	String isConfigureApp= null;

	/**
	 * setListenersForButtons must run before setFieldsVisibility, because it assigns btnBack,
	 * btnNext and btnReturnMainMenu, which the later call reads and relabels.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_email_recipients);
		isConfigureApp=this.getIntent().getExtras().getString("IS_CONFIGURE_APP");
		setListenersForButtons();
		setEmailFieldValues();
		setupOnScreenStrings();
		setFieldsVisibility();
	}

	private void setListenersForButtons() {
		// Return Main Menu
		btnReturnMainMenu = (Button) findViewById(R.id.btnAssgnEmailRcptsReturnMainMenu);
		btnReturnMainMenu.setText(ApplicationData.getXmlArrayValueByTag(this,R.array.returnmainmenubuttonlabel));
		btnReturnMainMenu.setOnClickListener(this);

		// Email recipient button screen
		((Button) findViewById(R.id.btnAssgnEmailRcptsEmail1Select))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnAssgnEmailRcptsEmail2Select))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnAssgnEmailRcptsEmail3Select))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnAssgnEmailRcptsEmail4Select))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnAssgnEmailRcptsEmail5Select))
				.setOnClickListener(this);

		// In lite version,only one mail recipient field is allowed
		if (ApplicationData.isLiteVersion(this)) {
			// INVISIBLE rather than GONE hides rows 2 to 5 but keeps their space in the layout;
			// the fields stay in emailList, so Next still reads all five.
			RltlytAssgnEmailRcptsEmail2 = (RelativeLayout) findViewById(R.id.RltlytAssgnEmailRcptsEmail2);
			RltlytAssgnEmailRcptsEmail3 = (RelativeLayout) findViewById(R.id.RltlytAssgnEmailRcptsEmail3);
			RltlytAssgnEmailRcptsEmail4 = (RelativeLayout) findViewById(R.id.RltlytAssgnEmailRcptsEmail4);
			RltlytAssgnEmailRcptsEmail5 = (RelativeLayout) findViewById(R.id.RltlytAssgnEmailRcptsEmail5);

			RltlytAssgnEmailRcptsEmail2.setVisibility(RelativeLayout.INVISIBLE);
			RltlytAssgnEmailRcptsEmail3.setVisibility(RelativeLayout.INVISIBLE);
			RltlytAssgnEmailRcptsEmail4.setVisibility(RelativeLayout.INVISIBLE);
			RltlytAssgnEmailRcptsEmail5.setVisibility(RelativeLayout.INVISIBLE);
		}

		// Next Button
		btnNext = (Button) findViewById(R.id.btnAssgnEmailRcptsNext);
		btnNext.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.nextbuttonlabel));
		// Back button
		btnBack = (Button) findViewById(R.id.btnAssgnEmailRcptsBack);
		// This branch keys on the app name "lite", not on isLiteVersion, and gives Next a fixed
		// 100x50 size, a 30 top and 10 bottom margin, and centred placement.
		if(ApplicationData.getAppName(this).equalsIgnoreCase("lite"))
		{
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(100,50);
			param.setMargins(0, 30, 0, 10);
			param.gravity=Gravity.CENTER_HORIZONTAL;
			btnNext.setLayoutParams(param);
		}
		// Button Listeners
		btnNext.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * The "alert" app shows Back and hides Return Main Menu. Back and Next are labelled Cancel and
	 * Save when config_status.txt exists, otherwise Back and Next. The other three app names hide
	 * Back instead, and any other name leaves visibility as the layout sets it.
	 */
	public void setFieldsVisibility() {
		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			btnBack.setVisibility(View.VISIBLE);
			btnReturnMainMenu.setVisibility(View.GONE);
			if (FileUtils
					.isFileAvailable(this,"config_status.txt")) {
				btnBack.setText(ApplicationData.getXmlArrayValueByTag(
						getApplicationContext(), R.array.cancelbuttonlabel));
				btnNext.setText(ApplicationData.getXmlArrayValueByTag(
						getApplicationContext(), R.array.savebuttonlabel));
			} else {
				btnBack.setText(R.string.backButton);
				btnNext.setText(ApplicationData.getXmlArrayValueByTag(
						getApplicationContext(), R.array.nextbuttonlabel));
			}
		} else if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world")
				|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite")
				|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity")) {
			btnBack.setVisibility(View.GONE);
			btnReturnMainMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Line i of the stored list goes into field i, so the file's line order matches field order.
	 */
	public void setEmailFieldValues() {
		List<String> lst = FileUtils.readFileLines(this, getResources().getString(
				R.string.emailListFile));

		emailList[0] = ((EditText) findViewById(R.id.txtAssgnEmailRcptsEmail1));
		emailList[1] = ((EditText) findViewById(R.id.txtAssgnEmailRcptsEmail2));
		emailList[2] = ((EditText) findViewById(R.id.txtAssgnEmailRcptsEmail3));
		emailList[3] = ((EditText) findViewById(R.id.txtAssgnEmailRcptsEmail4));
		emailList[4] = ((EditText) findViewById(R.id.txtAssgnEmailRcptsEmail5));

		// When readFileLines returns null, every field keeps its layout default.
		if (lst != null) {
			for (int i = 0; i < lst.size(); i++) {
				emailList[i].setText(lst.get(i));
			}
		
		}

	}

	public void setupOnScreenStrings() {
		TextView lblBody = (TextView) findViewById(R.id.lblSelectEmailRecipientsBody);
		lblBody.setText(ApplicationData.getXmlArrayValueByTag(this,R.array.emailrecipentsbodytext));
	}

	@Override
	public void onClick(View btn) {
		if (btn.getId() == R.id.btnAssgnEmailRcptsReturnMainMenu) {
			ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);

		} else if (btn.getId() == R.id.btnAssgnEmailRcptsEmail1Select) {

			// The number passed is the field's 1-based position; it comes back as reqCode in
			// onActivityResult.
			ScreenUtils.pickEmailContact(this,1);
		} 
		else if (btn.getId() == R.id.btnAssgnEmailRcptsEmail2Select) {
			ScreenUtils.pickEmailContact(this,2);
		} else if (btn.getId() == R.id.btnAssgnEmailRcptsEmail3Select) {
			ScreenUtils.pickEmailContact(this,3);
		} else if (btn.getId() == R.id.btnAssgnEmailRcptsEmail4Select) {
			ScreenUtils.pickEmailContact(this,4);
		} else if (btn.getId() == R.id.btnAssgnEmailRcptsEmail5Select) {
		ScreenUtils.pickEmailContact(this,5);
		}
		else if (btn.getId() == R.id.btnAssgnEmailRcptsNext) {
			nextButtonAction();
		} else if (btn.getId() == R.id.btnAssgnEmailRcptsBack) {
			// When config_status.txt is absent, Back steps back to the text recipient screen; when
			// it exists, Back returns to MainMenu.
			if (!FileUtils.isFileAvailable(
					getApplicationContext(),"config_status.txt")) {
				ScreenUtils.proceedToConfigurationScreen(this,
				AssignTextRecipients.class,"false");

			} else {
				ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
			}
		}
	}

	/**
	 * Joins all five fields with "\n" between them, without a trailing newline, so empty fields
	 * still hold their place in the list.
	 */
	private void nextButtonAction() {
		String recipients = "";

		for (int i = 0; i < 5; i++) {
			recipients += emailList[i].getText();
			if (i != 4) {
				recipients += "\n";
			}
		}

		if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("world")
				|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("lite")
				|| ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("charity")) {
		
			if(recipients.length()<5)
			{
				if(!ApplicationData.isLiteVersion(this))
				{
					// The message depends on isLiteVersion, not on the app name tested above: the
					// plural form is used when the lite flag is off, the singular when it is on.
					recipients="No Email Recipients Selected";
				}
				else
				{
					recipients="No Email Recipient Selected";
				}
			}
			ScreenUtils.proceedToConfirmationScreen(this,ConfirmationScreen.class,isConfigureApp,recipients,"email");

		} else if (ApplicationData.getAppName(getApplicationContext()).equalsIgnoreCase("alert")) {
			// In the "alert" app a fully blank list only shows a dialog, and the screen stays
			// open.
			if (recipients.length() < 5) {
				AlertUtils.AlertDialogDisplay(
						this,"Please enter at least one Email Recipient");
			} else {
				fileName = this.getResources().getString(R.string.emailListFile);
				
				// The recipient file is written here only when config_status.txt is absent; when
				// it exists, the list is passed to ConfirmationScreen and not written from this
				// screen.
				if(!FileUtils.isFileAvailable(this, "config_status.txt"))
				{
					FileUtils.writeTextFile(this, fileName,recipients);
					ScreenUtils.proceedToConfigurationScreen(this,UserProfileScreen.class,"false");
				}
				else
				{
					ScreenUtils.proceedToConfirmationScreen(this,ConfirmationScreen.class,isConfigureApp,recipients,"email");
				}
			
			}
		}
	}

	/**
	 * Only RESULT_OK with a request code from 1 to 5 is handled, and the picked value is read from
	 * the "SOMETHING" extra; any other result leaves the fields unchanged.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		if(resCode==RESULT_OK && reqCode>0 && reqCode<6)
		{
		
			emailList[reqCode-1].setText(data.getStringExtra("SOMETHING"));
		}
	}


	/**
	 * Because super.onKeyDown is never called, the default key handling, Back included, is
	 * skipped, so navigation goes only through the on-screen buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Disable Back Button
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return true;
	}

}
