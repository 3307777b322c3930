/*
 * Runs the screen where the user picks one alert mode (Emergency, Security, Watch Me or Test) and
 * either saves it or cancels. onCreate reads the previously selected mode from the
 * "PREV_SELECTED_MODE" extra, wires the buttons, then marks the matching button as selected. Each
 * mode click records the choice in strSelectedAlertMode and swaps every button image so only one
 * shows as selected. Save writes the choice to a file and returns it to ActivationMenuScreen,
 * while Cancel returns the previous mode instead.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflarealert.R;

public class AlertMode extends Activity implements View.OnClickListener {
	ImageButton btnMode911;
	ImageButton btnModeSecurity;
	ImageButton btnModeTest;/*
	 * 
	 * Description : This is a class that represents the behavior of the Alert Mode selection screen.
	 */
	ImageButton btnModeWatchMe;
	/**
	 * Mode name that Save writes and sends back; it stays "" if neither the incoming mode nor any
	 * click matches a known mode.
	 */
	String strSelectedAlertMode = "";
	/**
	 * Mode passed in by the caller; Cancel sends it back, so leaving this screen without saving
	 * keeps the caller's mode.
	 */
	String previousType = "";

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent=this.getIntent();
		setContentView(R.layout.alert_mode_screen);
		previousType=intent.getStringExtra("PREV_SELECTED_MODE");
		setButtonOnClickListeners();
		// Any incoming value containing "911" counts as Emergency, as does "emergency" in any
		// letter case; the other modes need a case-insensitive exact match.
		if(previousType.contains("911")||previousType.equalsIgnoreCase("emergency"))
		{
			strSelectedAlertMode="Emergency";
			btnMode911.setImageResource(R.drawable.emergency_selected);
		}
		else if(previousType.equalsIgnoreCase("Security"))
		{
			strSelectedAlertMode="Security";
			btnModeSecurity.setImageResource(R.drawable.security_selected);
		}
		else if(previousType.equalsIgnoreCase(ActivationMenuScreen.WATCHME))
		{
			strSelectedAlertMode=ActivationMenuScreen.WATCHME;
			btnModeWatchMe.setImageResource(R.drawable.watchme_selected);
		}
		else if(previousType.equalsIgnoreCase("test"))
		{
			strSelectedAlertMode="test";
			btnModeTest.setImageResource(R.drawable.test_selected);
		}
		setOnScreenStrings();
	}

	/**
	 * Assigns the four mode button fields, so onCreate must call it before setting the preselected
	 * image on any of them.
	 */
	public void setButtonOnClickListeners() {
		// Assign Button Listener
		btnMode911 = (ImageButton) findViewById(R.id.imgBtnAlertMode911);
		btnModeSecurity = (ImageButton) findViewById(R.id.imgBtnAlertModeSecurity);
		btnModeTest = (ImageButton) findViewById(R.id.imgBtnAlertModeTest);
		ImageButton imgBtnAlertModeCancel= 
			(ImageButton) findViewById(R.id.imgBtnAlertModeCancel);
		ImageButton imgBtnAlertModeSave = 
			(ImageButton) findViewById(R.id.imgBtnAlertModeSave);
		btnModeWatchMe = (ImageButton) findViewById(R.id.imgBtnAlertModeWatchMe);

		// Set on Click Listener
		btnMode911.setOnClickListener(this);
		btnModeSecurity.setOnClickListener(this);
		btnModeTest.setOnClickListener(this);
		imgBtnAlertModeCancel.setOnClickListener(this);
		imgBtnAlertModeSave.setOnClickListener(this);
		btnModeWatchMe.setOnClickListener(this);
	}

	/**
	 * Builds a two-line heading: the app heading from a string array in red, a blank line, then
	 * "MODE", all drawn bold.
	 */
	public void setOnScreenStrings() {
		TextView textView = (TextView) findViewById(R.id.txtAlertSelectCurrentMode);
		textView.setText(Html.fromHtml("<FONT COLOR=\"#FF0000\">"
				+ ApplicationData.getXmlArrayValueByTag(getApplicationContext(),R.array.app_heading)
				+ "</FONT><br/>" + "<br/>"
				+ "MODE"));
		textView.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * All six buttons share this handler and are told apart by view id; a mode click changes only
	 * the images and the pending choice, and nothing is stored until Save.
	 */
	public void onClick(View view) {

		// 911 Button
		if (view.getId() == R.id.imgBtnAlertMode911) {
			strSelectedAlertMode = "Emergency";
			btnMode911.setImageResource(R.drawable.emergency_selected);
			btnModeSecurity.setImageResource(R.drawable.security);
			btnModeTest.setImageResource(R.drawable.test);
			btnModeWatchMe.setImageResource(R.drawable.watchme);
			// Security Button
		} else if (view.getId() == R.id.imgBtnAlertModeSecurity) {
			strSelectedAlertMode = "Security";
			btnModeSecurity.setImageResource(R.drawable.security_selected);
			btnModeTest.setImageResource(R.drawable.test);
			btnMode911.setImageResource(R.drawable.alert_emergency);
			btnModeWatchMe.setImageResource(R.drawable.watchme);

			// Watch me
		} else if (view.getId()==R.id.imgBtnAlertModeWatchMe)
		{
			strSelectedAlertMode="Watch Me";
			btnModeWatchMe.setImageResource(R.drawable.watchme_selected);
			btnModeTest.setImageResource(R.drawable.test);
			btnMode911.setImageResource(R.drawable.alert_emergency);
			btnModeSecurity.setImageResource(R.drawable.security);
		}
		// Test Button
		else if (view.getId() == R.id.imgBtnAlertModeTest) {
			strSelectedAlertMode = "Test";
			btnModeTest.setImageResource(R.drawable.test_selected);
			btnMode911.setImageResource(R.drawable.alert_emergency);
			btnModeSecurity.setImageResource(R.drawable.security);
			btnModeWatchMe.setImageResource(R.drawable.watchme);
		}
		// Save Button
		else if (view.getId() == R.id.imgBtnAlertModeSave) {
			// The file gets the mode and then a "Test" line, each ending in CRLF; for example,
			// choosing Security writes "Security\r\nTest\r\n".
			FileUtils.writeTextFile(this,getString(R.string.prevAlertModeFile),strSelectedAlertMode+"\r\nTest\r\n");
			Log.d("MYFLARE ALERT","Selected Mode = "+strSelectedAlertMode);
			
			// Go back to the activation menu
			Intent intent=new Intent(this,ActivationMenuScreen.class);
			intent.putExtra("SELECTED_MODE", strSelectedAlertMode);
			intent.putExtra("FORCE_SET_RUNMODE", "true");
			this.startActivity(intent);
			this.finish();
		}

		// Cancel Button
		else if (view.getId() == R.id.imgBtnAlertModeCancel)
		{
			Intent intent=new Intent(this,ActivationMenuScreen.class);
			// A "911"-style value is rewritten to "emergency" so the caller receives the same name
			// the Emergency button uses.
			if(previousType.contains("911"))
			{
				previousType="emergency";
			}
			intent.putExtra("SELECTED_MODE", previousType);
			intent.putExtra("FORCE_SET_RUNMODE", "true");
			this.startActivity(intent);
			this.finish();
		}
	}

	/**
	 * No key reaches super.onKeyDown, so the framework's default key handling, including Back,
	 * never runs for this screen; the user has to leave through Save or Cancel.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Disable Back Button
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return true;
	}
}
