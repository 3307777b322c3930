/*
 * Lets SMS-sending activities share one contract for sending to recipients, registering status
 * receivers and supplying sent and delivered intents.
 */
package com.syrorix.myflare.common.utils;

import android.app.PendingIntent;

import java.util.List;

public interface SmsActivityInterface {
	
	public abstract void sendSms(List<String> recipients, String txtMessage,
			boolean isRetry);
	
	public abstract void createReceivers();
	
	public abstract int getNetworkType();
	
	public abstract PendingIntent getSentPI();
	
	public abstract PendingIntent getDeliveredPI();
	
}
