/*
 * Shows the licence text with accept and reject buttons whose labels come from string arrays.
 * Accepting writes a licence marker file and a sender address chosen by the current hour, then
 * moves on to the configuration screen. Rejecting shows a short notice, waits half a second and
 * closes the screen. Key presses are answered here without reaching the superclass.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseAgreement  extends Activity implements View.OnClickListener {

	
	private Button acceptButton;
	private Button rejectButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.license_agreement);
		
		
		setupOnScreenStrings();
		acceptButton = (Button) findViewById(R.id.btnLcAgAccept);
		acceptButton.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.licenceagreementpage_acceptancebutton1));
		acceptButton.setOnClickListener(this);
		rejectButton = (Button) findViewById(R.id.btnLcAgReject);
		rejectButton.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.licenceagreementpage_acceptencebutton2));
		rejectButton.setOnClickListener(this);	
		
	}

	public void setupOnScreenStrings() {
		TextView txtView = (TextView) findViewById(R.id.lblLicenseBody);
		txtView.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.licenceagreementpage_body));
	}

	
	/**
	 * Maps the current hour, formatted as 00–23 in the default time zone, to one of eight
	 * addresses by band: 0–9, 10–12, then two-hour bands from 13 to 22, and 23 alone. Example: at
	 * 14:30 the string "14" parses to 14, which falls in the 13–14 band and gives the third
	 * address.
	 */
	public String getFromAddress() {
		// Determine the time of the day, and return appropriate email address
		SimpleDateFormat format = new java.text.SimpleDateFormat("HH");
		Date currentTime = new Date();
		String strFormattedTime = format.format(currentTime);
		String myFromAddress = "";
		
	
		int iCurrtime = Integer.parseInt(strFormattedTime);
		if ((iCurrtime >= 0) && (iCurrtime <= 9))
			myFromAddress = "dispatch0@dispatch.example";
		if ((iCurrtime >= 10) && (iCurrtime <= 12))
			myFromAddress = "dispatch1@dispatch.example";
		if ((iCurrtime >= 13) && (iCurrtime <= 14))
			myFromAddress = "dispatch2@dispatch.example";
		if ((iCurrtime >= 15) && (iCurrtime <= 16))
			myFromAddress = "dispatch3@dispatch.example";
		if ((iCurrtime >= 17) && (iCurrtime <= 18))
			myFromAddress = "dispatch4@dispatch.example";
		if ((iCurrtime >= 19) && (iCurrtime <= 20))
			myFromAddress = "dispatch5@dispatch.example";
		if ((iCurrtime >= 21) && (iCurrtime <= 22))
			myFromAddress = "dispatch6@dispatch.example";
		if ((iCurrtime >= 23) && (iCurrtime <= 24))
			myFromAddress = "dispatch7@dispatch.example";
		if (myFromAddress.length() == 0) {
			myFromAddress = "dispatch0@dispatch.example";
		}
		
		return myFromAddress; 
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLcAgAccept) {
		
			String sendFromAddress ="";
			sendFromAddress = getFromAddress();
			// Both files are written before navigating, so the stored acceptance and sender
			// address are in place when the next screen starts.
			FileUtils.writeTextFile(this, this.getResources().getString( R.string.licenseFile), "Licence Accepted");
			FileUtils.writeTextFile(this,this.getResources().getString(R.string.dispatchAddressFile), sendFromAddress);  
			String doNotloadHomeScreen = "false";
			ScreenUtils.proceedToConfigurationScreen(this, ScreenUtils.getScreenAfterSplashScreen(this),doNotloadHomeScreen);
			
		} else if (v.getId() == R.id.btnLcAgReject) {
			
			Toast.makeText(this, " Application cannot be run without accepting Licence", Toast.LENGTH_SHORT).show();
			try {
				// Waits 500 ms on the UI thread before closing the screen.
				ScreenUtils.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.finish();
	
	}
	}
	/**
	 * Returns false for the back key and true for every other key, and never calls the superclass,
	 * so no key press reaches the default Activity handling through this method.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Disables the back button
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return true;
	}

}
