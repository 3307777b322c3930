/*
 * Tells the user, through a short toast, when a sent text message reports that it was not
 * delivered. Any other result code is ignored.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Shows a toast when a text message was not delivered
 */
public class SmsDeliverReceiver extends BroadcastReceiver {
	Activity activity; 

	public SmsDeliverReceiver(Activity caller) {
		activity = caller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			break;
			
		case Activity.RESULT_CANCELED:
			// The toast uses the stored activity's base context, not the context the broadcast
			// supplies.
			Toast.makeText(activity.getBaseContext(), "Text Message not delivered", Toast.LENGTH_SHORT).show();
			break;
		} 
	}
}
