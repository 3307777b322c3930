/*
 * Watches call state for ReportIncidentMain. After a call goes off-hook and later returns to idle,
 * it re-enables the screen's call button and stops listening, so each registration handles one
 * call.
 */
package com.syrorix.myflare.common.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syrorix.myflare.common.ui.screens.ReportIncidentMain;

public class CallListener extends PhoneStateListener{
	
	TelephonyManager mTelMgr;
	boolean called = false;
	ReportIncidentMain other;
	
	public CallListener(ReportIncidentMain other){
		super();	
		mTelMgr = (TelephonyManager) other.getSystemService(Context.TELEPHONY_SERVICE);
		this.other = other;
		
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		
		if(state == TelephonyManager.CALL_STATE_OFFHOOK){//When call is tuned local var called= true
			called = true;
		}

		// An idle state seen before any off-hook, such as the one reported right after
		// registering, is ignored because called is still false.
		if(called){//Wait till the call has been disconnected
			if(state == TelephonyManager.CALL_STATE_IDLE){
				other.enableDisableCallButton(true);
				called = false;//To make sure the method doesn't call multiple times.
				mTelMgr.listen(this, PhoneStateListener.LISTEN_NONE);//Unregister from listening..
			}
		}

	}

}
