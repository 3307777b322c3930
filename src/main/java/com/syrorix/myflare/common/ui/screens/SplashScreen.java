/*
 * Splash screen that shows a logo picked by app name, then moves on by one of two routes. For the
 * "alert" app, setOnScreenResources writes an hour-based sender address to a file. After a 300 ms
 * delay, onResume then checks the trial and the license file before moving on. Otherwise, a worker
 * thread steps the progress bar and then opens the next screen. setOnScreenResources runs in both
 * onCreate and onResume and sets isNotFirstTime, which hides the progress bar. A startup exception
 * is mailed with its stack trace and passed on to the application's handler.
 */
package com.syrorix.myflare.common.ui.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.MailUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashScreen extends Activity {
	private ProgressBar progressBar;
	int myProgress=0;
	boolean isNotFirstTime = true;
	/**
	 * Sender of the error mail in onCreate only; getFromAddress uses its own local variable of the
	 * same name.
	 */
	private String fromAddress = "sender0@mail.example";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationData.setUncaughtExceptionHandler(this);
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//Init Layout Indentifiers and Set Resources
		setOnScreenResources();
		
		//Show the progress bar for a few seconds
		if(!ApplicationData.isAlertVersion(SplashScreen.this)){
			// The timed thread starts only when isAlertVersion is false and the splash file is
			// missing; otherwise onCreate starts no navigation.
			if(!AlertAppCommonFunctions.isSplashFileAvailable(this)){
				new Thread(progressBarUpdateThread).start();
			}
		}
	
		}catch(Exception e){
			// The mail body is the exception message followed by the full stack trace.
			String messagestr = e.getMessage()+"\n"+Log.getStackTraceString(e);
			List<String> toAddressList = new ArrayList<String>();
			toAddressList.add("errors@reports.example");
			MailUtils.sendMail(toAddressList, "Error Message", messagestr, false, fromAddress);
			ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
		}
	}
	
	/**
	 * Runs off the UI thread. myProgress goes from 0 to 14, one step per 231 ms sleep: 14 × 231 =
	 * 3234 ms, about 3.2 s. The increment comes before the sleep, so a caught exception cannot
	 * stall the loop.
	 */
	private Runnable progressBarUpdateThread = new Runnable() {
		public void run() {
			while (myProgress <= 13){
				try {
					myProgress++;
					progressBar.setProgress(myProgress);
					Thread.sleep(231);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			
			Class nextActivityClass = ScreenUtils.getScreenAfterSplashScreen(SplashScreen.this);
			// world, charity and lite unload this screen; alert goes to the configuration screen
			// with "false"; any other name stays here.
			if(ApplicationData.getAppName(SplashScreen.this).equalsIgnoreCase("world") || ApplicationData.getAppName(SplashScreen.this).equalsIgnoreCase("charity") || ApplicationData.getAppName(SplashScreen.this).equalsIgnoreCase("lite")) {
				ScreenUtils.unloadMeAndLoadScreen(SplashScreen.this, nextActivityClass);
			} else if (ApplicationData.getAppName(SplashScreen.this).equalsIgnoreCase("alert")) {
				ScreenUtils.proceedToConfigurationScreen(SplashScreen.this, nextActivityClass, "false");
			}
		}
	};

	/**
	 * For alert, the dispatch address file is rewritten on every call and the progress bar is
	 * always hidden. For other apps, the bar is hidden only when the license file exists.
	 */
	private void setOnScreenResources(){
		ImageView splashImage = (ImageView) findViewById(R.id.logo);
		
		if(ApplicationData.getAppName(this).equalsIgnoreCase("alert")){
			String fromAddress = getFromAddress();
			FileUtils.writeTextFile(this, getResources().getString(R.string.dispatchAddressFile), fromAddress);
			isNotFirstTime=true;
		} else {
			isNotFirstTime = FileUtils.isFileAvailable(this, getResources().getString(R.string.licenseFile));
		}
		
		progressBar = (ProgressBar) findViewById(R.id.prog);
		if(ApplicationData.getAppName(this).equalsIgnoreCase("world")){
			splashImage.setImageResource(R.drawable.logo);
		} else if(ApplicationData.getAppName(this).equalsIgnoreCase("charity")){
			splashImage.setImageResource(R.drawable.myflarecharity_logo);
		} else if(ApplicationData.getAppName(this).equalsIgnoreCase("lite") || ApplicationData.getAppName(this).equalsIgnoreCase("alert")){
			splashImage.setImageResource(R.drawable.myflarelite_logo);
		}
		if(isNotFirstTime){
			progressBar.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Maps the hour (0–23 from "HH") to one of eight sender addresses by fixed bands. For example,
	 * 14:xx gives hour 14, which falls in the 13–14 band, the third address.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getFromAddress(){
		String fromAddress = "";
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		String currentHour = sdf.format(now);
		int hour = Integer.parseInt(currentHour);
		if(hour>=0 && hour<=9){
			fromAddress = "sender0@mail.example";
		}
		if(hour>=10 && hour<=12){
			fromAddress = "sender1@mail.example";
		}
		if(hour>=13 && hour<=14){
			fromAddress = "sender2@mail.example";
		}
		if(hour>=15 && hour<=16){
			fromAddress = "sender3@mail.example";
		}
		if(hour>=17 && hour<=18){
			fromAddress = "sender4@mail.example";
		}
		if(hour>=19 && hour<=20){
			fromAddress = "sender5@mail.example";
		}
		if(hour>=21 && hour<=22){
			fromAddress = "sender6@mail.example";
		}
		if(hour>=23 && hour<=24){
			fromAddress = "sender7@mail.example";
		}
		
		// Fallback to the first address keeps the result non-empty.
		if(fromAddress.length()==0){
			fromAddress = "sender0@mail.example";
		}
		return fromAddress;
	}
	
	/**
	 * Returns false for back and reports every other key as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Re-run so the dispatch file and the bar's visibility reflect the state after returning
		// from another screen, such as the EULA.
		this.setOnScreenResources();
		
		/** For The Alert Version Only, Check For Trial Status & License Acquisition, before continuing into application. **/
		if(ApplicationData.getAppName(this).equalsIgnoreCase("alert")){
			final Handler handler = new Handler();
			// After 300 ms on this thread's handler: an expired trial shows a toast and stays
			// here. A present license file makes sure the promo authorization file exists, then
			// continues to configuration. Without the license file, EULAActivity opens.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean thirityDayTrialElapsed = ScreenUtils.is30TrialExpired(SplashScreen.this);
					if(thirityDayTrialElapsed){
						Toast.makeText(SplashScreen.this, getResources().getString(R.string.trial_done_message), Toast.LENGTH_LONG).show();
						return;
					}
					boolean licenseFileAvailable = FileUtils.isFileAvailable(SplashScreen.this, SplashScreen.this.getString(R.string.licenseFile));
					if(licenseFileAvailable) {
						
						String promoCodeAuthorizationFile = ApplicationData.getXmlArrayValueByTag(SplashScreen.this, R.array.promocode_file);
						
						//If need be, Create the Promocode Authorization File via the SplashScreen
						if(!FileUtils.isFileAvailable(SplashScreen.this, promoCodeAuthorizationFile)) {
							FileUtils.writeTextFile(SplashScreen.this, promoCodeAuthorizationFile, "Authorization Accepted");
						}
						
						Class nextActivityClass = ScreenUtils.getScreenAfterSplashScreen(SplashScreen.this);
						ScreenUtils.proceedToConfigurationScreen(SplashScreen.this, nextActivityClass, "false");
					} else if(!licenseFileAvailable) {
						ScreenUtils.unloadMeAndLoadScreen(SplashScreen.this, EULAActivity.class);
					}
				}
			}, 300L);
		}
	}


}
