/*
 * Tracks call state for EmergencyRunScreen. It sets the screen's callStarted flag as soon as the
 * phone rings or goes off-hook. Once an off-hook call returns to idle, it stops listening and
 * calls goToPhase2 exactly once.
 */
package com.syrorix.myflare.common.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syrorix.myflare.common.ui.screens.EmergencyRunScreen;

public class EmergencyPhoneListener extends PhoneStateListener{

	TelephonyManager mTelMgr;
	boolean called = false;//Set once the call goes off-hook.

	EmergencyRunScreen me;
	
	public EmergencyPhoneListener(EmergencyRunScreen me){//Passing 'me' I can control the call..
		super();
		mTelMgr = (TelephonyManager) me.getSystemService(Context.TELEPHONY_SERVICE);
		this.me = me;
		
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		
		if(state == TelephonyManager.CALL_STATE_OFFHOOK){//When call is tuned local var called= true
			called = true;
			me.callStarted = true;
		}
		
		// Ringing marks the call as started but does not set called, so a ring that returns to
		// idle without being answered never reaches goToPhase2.
		if(state == TelephonyManager.CALL_STATE_RINGING){
			me.callStarted = true;
		}

		if(called){//Wait till the call has been disconnected
			if(state == TelephonyManager.CALL_STATE_IDLE){				
				called = false;//To make sure the method doesn't call multiple times.
				mTelMgr.listen(this, PhoneStateListener.LISTEN_NONE);//Unregister from listening..

				me.goToPhase2();
			}
		}

	}
	
}
