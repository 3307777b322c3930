package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.utils.EmergencyPhoneListener;
import com.syrorix.myflarealert.R;

/*  Screen: Emergency Run Screen (Phase 1)
 *  Purpose:
 *    Display while actual run is being made.
 *    This screen displays the live/test mode run and the call is made in background.
 *  Reads:
 *    Phone Number to be called, passed in the intent.
 */
public class EmergencyRunScreen extends Activity
{
    private String runType;
    private String pnum;
    TelephonyManager telephone;
    EmergencyPhoneListener phListener;
    public boolean callStarted;
    public boolean activityStarted = false;
    private boolean resumedBefore = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activityStarted = false;
        // Taken before the call thread starts, because call() registers the listener on it.
        telephone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phListener = new EmergencyPhoneListener(this);
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.emergency_run);
        // Both extras are required; a missing one fails later at equalsIgnoreCase or equals.
        runType = extras.getString("RUNTYPE");
        pnum = extras.getString("PNUM");
        initFields();
    }


    public void initFields()
    {
        TextView lblEmergencyScrnHeading = (TextView) findViewById(R.id.lblEmergencyScrnHeading);

        // Case-insensitive match; any other run type gets the live warning header.
        if (this.runType.equalsIgnoreCase("test run"))
        {
            lblEmergencyScrnHeading
                    .setBackgroundResource(R.drawable.testmode1);
        }
        else
        {
            lblEmergencyScrnHeading
                    .setBackgroundResource(R.drawable.warning1);
        }
        // Make the call on a background thread.
        Thread mThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                call();
            }
        });
        mThread.start();
    }

    private void call()
    {

        // Make call.
        callStarted = false;
        // The listener is registered before the dial intent, so no state change of this call is
        // missed.
        telephone.listen(phListener, PhoneStateListener.LISTEN_CALL_STATE);
        Intent cIntent = new Intent(Intent.ACTION_CALL);
        cIntent.setData(Uri.parse("tel:" + pnum));
        // Needed because this runs from a background thread and the call screen starts its own
        // task.
        cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(cIntent);
        // Set only after the dial intent has been sent; onResume uses it to tell a return from the
        // call apart from the first resume.
        activityStarted = true;
    }

    public void goToPhase2()
    {
        // The broadcast goes out before phase 2 opens, so listeners learn of the call even if the
        // next screen fails to start.
        sendBroadcast(new Intent(
                FlareService.BROADCAST_ACTION_PHONE_CALL_MADE));

        // Goto Phase2.
        Intent intent = new Intent(this, InitiateFlaresScreen.class);
        intent.putExtra("RUN_TYPE", runType);
        intent.putExtra("IS_PHASE1_COMPLETED", true);
        intent.putExtra("IS_PHASE2_COMPLETED", false);
        intent.putExtra("IS_PHONE_CALL_MADE", true);
        intent.putExtra("IS_VIDEO_RECORDED", false);
        // Clears any screens above an existing phase-2 screen instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only a "911" run advances from onResume; other numbers stay here until goToPhase2 is
        // called elsewhere.
        if (!pnum.equals("911"))
        {
            return;
        }
        // A resume after the dial intent, with callStarted still false, is treated as the call
        // having ended. The first resume never is, even when the call thread dialled before it.
        if (activityStarted == true && callStarted == false && resumedBefore)
        {
            goToPhase2();
        }
        resumedBefore = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // keys, including Back, are ignored while the run is in progress
        return false;
    }
}
