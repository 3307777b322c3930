/*
 * Lets the user switch a location lock on or off and describe the place, then saves it as
 * BeaconInfo. On launch the saved BeaconInfo fills the description and toggle, and a missing
 * record leaves the toggle off. Saving with the lock on needs a description that is not blank; it
 * then stores it and starts the motion beacon service. Saving with the lock off stores a default
 * BeaconInfo. Save and Back both leave through goBack.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.domain.BeaconInfo;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

public class GeoIDActivity extends Activity implements View.OnClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geo_id);
		Button geoLockSave= (Button)findViewById(R.id.btnGeoidSave);
		Button geoLockBack=(Button)findViewById(R.id.btnGeoidBack);
		geoLockSave.setText(ApplicationData.getXmlArrayValueByTag(this,
				R.array.savebuttonlabel));
		geoLockBack.setText(R.string.backButton);

		
		geoLockSave.setOnClickListener(this);
		geoLockBack.setOnClickListener(this);
		
		EditText view=(EditText)findViewById(R.id.editViewBeaconDescription);
		ToggleButton toggle = (ToggleButton)findViewById(R.id.tbtnOptionsEnableAccelBeacon);
		
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Warns only when the lock is switched on, not when it is switched off.
				if(isChecked){
					Toast warningtoast = Toast.makeText(GeoIDActivity.this, R.string.no_motion_calibration, Toast.LENGTH_LONG);
					warningtoast.show();
				}
			}
		});
		
		BeaconInfo info=AlertAppCommonFunctions.readBeaconInfo(this);
		if(info!=null){
			view.setText(info.locationDescription);
			toggle.setChecked(info.isUsingBeaconLock);
		}else{
			toggle.setChecked(false);

		}
		
		if(getActionBar()!=null)
		getActionBar().setTitle("GeoLock");
	}	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnGeoidBack){
			goBack();
		}else if(v.getId()==R.id.btnGeoidSave){
			ToggleButton toggle = (ToggleButton) findViewById(R.id.tbtnOptionsEnableAccelBeacon);
			if(toggle.isChecked())
			{	
				EditText view=(EditText)findViewById(R.id.editViewBeaconDescription);
				// An enabled lock needs a description; whitespace alone is none.
				if(view.getText().toString().trim().length()==0){
					Toast warningtoast = Toast.makeText(GeoIDActivity.this, R.string.beacon_location_error, Toast.LENGTH_LONG);
					warningtoast.show();
					return;
				}
				BeaconInfo info =new BeaconInfo();
				info.isUsingBeaconLock= true;
				info.locationDescription=view.getText().toString().trim();
				// The info is stored before the service starts, so the service can read the new
				// lock.
				AlertAppCommonFunctions.saveBeaconInfo(this, info);
				AlertAppCommonFunctions.startAccelBeaconService(this);
			}
			else
			{
				// A fresh BeaconInfo stands for a disabled lock, replacing any saved description.
				AlertAppCommonFunctions.saveBeaconInfo(this, new BeaconInfo());
			}
			goBack();
		}
	}
	public void goBack(){
		
		// While config_status.txt is missing, setup is taken as unfinished, so the user goes on to
		// the profile screen with "false". Once it exists, the user returns to the main menu.
		if(!FileUtils.isFileAvailable(getApplicationContext(), "config_status.txt"))
		{
			ScreenUtils.proceedToConfigurationScreen(this,UserProfileScreen.class,"false");
		}
		else
		{
			ScreenUtils.unloadMeAndLoadScreen(this, MainMenu.class);
		}
	}
}
