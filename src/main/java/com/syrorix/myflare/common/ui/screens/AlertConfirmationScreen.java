package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

/**
 * Screen to confirm whether to send Alert
 */
public class AlertConfirmationScreen extends Activity implements View.OnClickListener {
	/**
	 * Type of Alert to send
	 */
	private static String runType;
	/**
	 * Instance variable to hold the cancel alert button
	 */
	Button btnCancelAlert;
	/**
	 * Instance variable to check if the Cancel button has been clicked yet
	 */
	boolean btnCancelClicked = false;
	
	/**
	 * Instance variable of service connection
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// start location flares in FlareService
			Intent flaresServiceIntent = new Intent();
			flaresServiceIntent.setAction(FlareService.BROADCAST_ACTION_START_LOCATION_FLARES);
			sendBroadcast(flaresServiceIntent);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			DumpLogger.log("onServiceDisconnected");
		}
	};

	/**
	 * @see Activity
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_confirm_screen);
		/** Getting the extra passed to the activation menu screen */
		Bundle extras = getIntent().getExtras();
		// Both callers shown always put RUN_TYPE as the current mode button text: "Security",
		// "911", "Test" or "Watch Me". The field is static, so a later instance overwrites it.
		runType = extras.getString("RUN_TYPE");

		btnCancelAlert = (Button) findViewById(R.id.btnCancelAlert);
		btnCancelAlert.setOnClickListener(this);

		// send the alert after 3 seconds unless cancelled
		Handler handler = new Handler();
		// The runnable is not removed on cancel. It still fires after 3000 ms and checks
		// btnCancelClicked to skip sending.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!btnCancelClicked) {
					sendAlertReport();
				}
			}
		}, 3000);
	}

	/**
	 * click handler for the cancel alert button
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancelAlert) {
			// The flag must be set before finishing, because the delayed runnable still runs after
			// finish.
			btnCancelClicked = true;
			Intent i = new Intent(this, ActivationMenuScreen.class);
			// pass the selected mode back to the activation menu screen
			
			if (runType.equalsIgnoreCase("Test")) {
				i.putExtra("SELECTED_MODE", "Test");
			} else if (runType.equalsIgnoreCase("Emergency") ||runType.contains("911")) {
				i.putExtra("SELECTED_MODE", "Emergency");
			} else if (runType.equalsIgnoreCase("Security")) {
				i.putExtra("SELECTED_MODE", "Security");
			}
			else if (runType.equalsIgnoreCase("Watch Me")) {
				i.putExtra("SELECTED_MODE", "Watch Me");
			}
			// Passing "true" makes ActivationMenuScreen restore the mode from its file instead of
			// resetting it to Security.
			i.putExtra("FORCE_SET_RUNMODE", "true");
			startActivity(i);
			finish();

		}
	}

	/*
	 * function to start the flares screen for the run type chosen
	 */
	private void navToInitiateFlares() {
		// The emergency mode arrives as the button text "911".
		if (runType.equalsIgnoreCase("911")) {
			// Start the Flares Screen
			ScreenUtils.startFlaresScreen(this, serviceConnection, "emergency");
		} else if (runType.equalsIgnoreCase("Security")) {

			ScreenUtils.startFlaresScreen(this, serviceConnection, "distress");
		} else if (runType.equalsIgnoreCase("Test")) {
			// Start the Flares Screen
			ScreenUtils.startFlaresScreen(this, serviceConnection, "test run");

		}else if (runType.equalsIgnoreCase("Watch Me")) {
			ScreenUtils.startFlaresScreen(this, serviceConnection, "watch me");
		}
	}

	/**
	 * Normalizes the run type and starts the flares
	 */
	public void sendAlertReport() {

		// Only letter case is normalized. Values that are not Security or Test are left unchanged.
		if(runType.equalsIgnoreCase("security")){
			runType = "Security";
		} else if(runType.equalsIgnoreCase("test")){
			runType = "Test";
		}
		navToInitiateFlares();
	}

	/**
	 * Code to handle the Back Button Press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is left to the system. Because it does not set btnCancelClicked, the delayed
			// send still runs. All other keys are consumed.
			return (false);
		}
		return (true);
	}

}
