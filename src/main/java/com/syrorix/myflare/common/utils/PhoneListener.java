/*
 * Waits for one phone call to end, then moves the InitiateFlaresScreen on by calling
 * goToPhase2(true). The called flag records that the line went off-hook, so only an idle state
 * that follows it counts as the end of a call. After that the listener unregisters itself, so it
 * fires at most once per registration.
 */
package com.syrorix.myflare.common.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syrorix.myflare.common.ui.screens.InitiateFlaresScreen;

/*****************************************************************************************
 *	The Class PhoneListener.
 *****************************************************************************************/
public class PhoneListener extends PhoneStateListener
{
    
    /** The tel mgr. */
    TelephonyManager mTelMgr;
    
    /** The called. */
    boolean called = false;
    
    /** The me. */
    InitiateFlaresScreen me;
    
    /**
     * Instantiates a new phone listener.
     *
     * @param currentActivity the current activity
     */
    public PhoneListener(InitiateFlaresScreen currentActivity)
    {
        mTelMgr = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        me = currentActivity;
    }
    
    /* (non-Javadoc)
     * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
     */
    @Override 
    public void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) 
        {
            called = true;
        }
        // Android reports the current state, usually idle, as soon as a listener is registered, so
        // idle on its own must not trigger the next phase.
        if (called && state == TelephonyManager.CALL_STATE_IDLE) 
        {
            called = false;
            mTelMgr.listen(this, PhoneStateListener.LISTEN_NONE);
            me.goToPhase2(true);
        }
    }
}
