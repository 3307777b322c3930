/*
 * Base activity that sends an SMS text to a list of numbers through the default SmsManager and
 * catches sent and delivered reports with two broadcast receivers. onCreate builds the report
 * PendingIntents and receivers. onResume registers the receivers for the SENT and DELIVERED
 * actions and onPause unregisters them, so reports are handled only while the activity is resumed.
 * sendSms(List, String, boolean) is the entry point: it checks its input and the network, then
 * picks the single-part or multipart path.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syrorix.myflare.common.utils.SmsActivityInterface;
import com.syrorix.myflare.common.utils.SmsDeliverReceiver;
import com.syrorix.myflare.common.utils.SmsSentReceiver;

import java.util.List;

/**
 * Provides a base for onResume and onPause
 */
public abstract class SmsActivity extends Activity implements SmsActivityInterface {

    public PendingIntent sentPI;
    public PendingIntent deliveredPI;

    /**
     * Action names shared by the PendingIntents and the IntentFilters in onResume; if they differ,
     * the receivers never fire.
     */
    final String SENT = "SMS_SENT";
    final String DELIVERED = "SMS_DELIVERED";

    public SmsSentReceiver smsSentReceiver;
    public SmsDeliverReceiver smsDeliverReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume, which registers these receivers.
        createReceivers();
    }

    public void createReceivers() {
        // Both wrap a broadcast whose action matches a filter registered in onResume.
        sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
        deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

        // ---when the SMS has been sent---
        smsSentReceiver = new SmsSentReceiver(this);

        // ---when the SMS has been delivered---
        smsDeliverReceiver = new SmsDeliverReceiver(this);

    }

    public PendingIntent getSentPI() {
        return sentPI;
    }

    public PendingIntent getDeliveredPI() {
        return deliveredPI;
    }

    /**
     * Used by sendSms as a gate: NETWORK_TYPE_UNKNOWN makes it send nothing.
     */
    public int getNetworkType() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkType();
    }

    /**
     * Splits msg with divideMessage and sends the parts to each number; with null sent and
     * delivery intents, neither receiver gets reports for these messages. The boolean argument is
     * not read.
     */
    @SuppressWarnings("deprecation")
	public void sendMultipartSms(String[] phoneNumbersToSendTo, String msg, boolean isMultipartMessage) {
        Log.d("MY FLARE123", "In Method Multipart");
        SmsManager smsm = SmsManager.getDefault();
        for (int i = 0; i < phoneNumbersToSendTo.length; i++) {
            smsm.sendMultipartTextMessage(phoneNumbersToSendTo[i], null, smsm.divideMessage(msg), null, null);
        }
    }

    /**
     * Returns without sending for a null or empty list or an unknown network type. Otherwise a
     * list of three numbers becomes a three-element array, and each number gets one send call,
     * made through sendMultipartSms when isMultipartMessage is true.
     */
    @Override
    public void sendSms(List<String> allEmergencyCellNumbersList, String smsMessage, boolean isMultipartMessage) {
        if(allEmergencyCellNumbersList==null || allEmergencyCellNumbersList.size()==0){
            return;
        }
        if(getNetworkType()==TelephonyManager.NETWORK_TYPE_UNKNOWN){
            return;
        }
        String[] phoneNumbersToSendTo = allEmergencyCellNumbersList.toArray(new String[allEmergencyCellNumbersList.size()]);
        if(!isMultipartMessage){
            sendSms(phoneNumbersToSendTo, smsMessage);
        } else {
            sendMultipartSms(phoneNumbersToSendTo, smsMessage, true);
        }
    }


	/**
	 * Same sending loop as the three-argument variant; ctx is not read.
	 */
	public void sendMultipartSms(Activity ctx, String[] phoneNumbersToSendTo,
                                        String msg) {

        SmsManager smsm = SmsManager.getDefault();
        for (int i = 0; i < phoneNumbersToSendTo.length; i++) {
            smsm.sendMultipartTextMessage(phoneNumbersToSendTo[i], null, smsm.divideMessage(msg), null, null);
        }
    }


    /**
     * Each message carries the activity's sent and delivered intents, so the two receivers get its
     * outcome while the activity is resumed.
     */
    public void sendSms(String[] phoneNumbersToSendTo, String msg) {
        SmsManager smsm = SmsManager.getDefault();
        for (int i = 0; i < phoneNumbersToSendTo.length; i++) {
            smsm.sendTextMessage(phoneNumbersToSendTo[i], null, msg, this.getSentPI(), this.getDeliveredPI());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ---register the two receivers---
        this.registerReceiver(smsSentReceiver, new IntentFilter(SENT));
        this.registerReceiver(smsDeliverReceiver, new IntentFilter(DELIVERED));

    }

    /**
     * Each unregister call relies on the matching registration in onResume; Android throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        // ---unregister the two receivers---
        this.unregisterReceiver(smsDeliverReceiver);
        this.unregisterReceiver(smsSentReceiver);
    }

}
