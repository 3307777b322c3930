package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

public class SystemAccess extends Activity {
	
	private ProgressBar progressBar;
	int myProgress=13;
	String CHANGE = "y";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_access);
        
        setupOnScreenStrings();
        
        // After a configuration change, resumes from the progress kept by
        // onRetainNonConfigurationInstance instead of restarting at 13. The cast relies on that
        // method returning an Integer.
        if(getLastNonConfigurationInstance() != null){
        	myProgress = (Integer) getLastNonConfigurationInstance();
        }
        
        // Progress Bar Thread.
        progressBar=(ProgressBar) findViewById(R.id.prog);
        // The match ignores case, so the initial "y" passes.
        if(CHANGE.equalsIgnoreCase("Y")) {
            new Thread(myThread).start();
        }
        
	}
	
	public void setupOnScreenStrings() {
		TextView bodyParagraphText = (TextView) findViewById(R.id.lblSystemAccessPageBody);
		bodyParagraphText.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.systemaccesspage_body));
		
		/** Show Bullet Points for Non-Lite Version Only **/
		TextView extraLabel1 = (TextView) findViewById(R.id.lblBullet1);
		TextView extraLabel2 = (TextView) findViewById(R.id.lblBullet2);
		TextView extraLabel3 = (TextView) findViewById(R.id.lblBullet3);
		TextView extraLabel4 = (TextView) findViewById(R.id.lblBullet4);
		TextView extraLabel5 = (TextView) findViewById(R.id.lblBullet5);
		String buttonLabel = ApplicationData.getXmlArrayValueByTag(this, R.array.plus_buttonlabel);
		// Lite builds keep the layout's own text for the bullet labels and points.
		if(!ApplicationData.isLiteVersion(this)){
			extraLabel1.setText(buttonLabel);
			extraLabel2.setText(buttonLabel);
			extraLabel3.setText(buttonLabel);
			extraLabel4.setText(buttonLabel);
			extraLabel5.setText(buttonLabel);
		}
		
		TextView point1 = (TextView) findViewById(R.id.lblSystemAccessPagePoint1);
		TextView point2 = (TextView) findViewById(R.id.lblSystemAccessPagePoint2);
		TextView point3 = (TextView) findViewById(R.id.lblSystemAccessPagePoint3);
		TextView point4 = (TextView) findViewById(R.id.lblSystemAccessPagePoint4);
		TextView point5 = (TextView) findViewById(R.id.lblSystemAccessPagePoint5);
		/** Show Bullet Points for Non-Lite Version Only **/
		if(!ApplicationData.isLiteVersion(this)){
			point1.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.systemaccesspage_body_point1));
			point2.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.systemaccesspage_body_point2));
			point3.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.systemaccesspage_body_point3));
			point4.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.systemaccesspage_body_point4));
			point5.setText(ApplicationData.getXmlArrayValueByTag(this, R.array.systemaccesspage_body_point5));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return true;
	}
	
	private Runnable myThread = new Runnable(){
		
		public void run(){
			
			// Steps from 13 to 100 with 186 ms per step: 87 × 186 = 16182 ms, about 16 s from a
			// fresh start. An interrupted sleep still advances the count, so the loop always ends.
			// Once this screen is destroyed (left, or recreated by a rotation that runs its own
			// thread from the retained progress) the thread stops and opens nothing.
			while(myProgress <= 99 && !isDestroyed()){
				
				try {
					ScreenUtils.sleep(186);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				myProgress++;
				progressBar.setProgress(myProgress);	
			}		
						
			if(!isDestroyed())
				ScreenUtils.unloadMeAndLoadScreen(SystemAccess.this, LicenseAgreement.class);
		}					
	};
	
	
	
	@Override protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString(CHANGE, "N");
    }

    //Return any expensive objects that cannot be easily recreated, so they
    //can be reused instead
    public Object onRetainNonConfigurationInstance(){

        return myProgress;
    }

    //Handles screen rotation changes
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            // Called only for changes the manifest declares as handled. Other changes recreate the
            // activity and go through the retained progress instead.
            super.onConfigurationChanged(newConfig);
            setContentView(R.layout.system_access);
            // the new layout gets its texts, and the thread moves its progress bar
            setupOnScreenStrings();
            progressBar=(ProgressBar) findViewById(R.id.prog);

    }
}
