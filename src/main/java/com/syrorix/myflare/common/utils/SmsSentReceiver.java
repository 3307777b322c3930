/*
 * Shows a short toast for each failure code that an SMS sent broadcast can carry, using the
 * activity passed in.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SmsSentReceiver extends BroadcastReceiver
{
   Activity me;
   
   public SmsSentReceiver(Activity act)
   {
      me = act;
   }
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
      // The result code comes from the broadcast's sender, not from the intent. RESULT_OK and any
      // code not listed here show nothing.
      switch ( getResultCode() )
      {
         case Activity.RESULT_OK:
            break;
         case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            // Toasts use the stored activity's base context rather than the context given to
            // onReceive.
            Toast.makeText(me.getBaseContext(), "SMS Generic failure", Toast.LENGTH_SHORT).show();
            break;
         case SmsManager.RESULT_ERROR_NO_SERVICE:
            Toast.makeText(me.getBaseContext(), "No Texting service", Toast.LENGTH_SHORT).show();
            break;
         case SmsManager.RESULT_ERROR_NULL_PDU:
            Toast.makeText(me.getBaseContext(), "SMS Null PDU", Toast.LENGTH_SHORT).show();
            break;
         case SmsManager.RESULT_ERROR_RADIO_OFF:
            Toast.makeText(me.getBaseContext(), "SMS Radio off", Toast.LENGTH_SHORT).show();
            break;
      }
   }
}
