/*
 * Collects the user, device and recipient details for one SMS report and sends them as a UTF-8
 * multipart form. The constructor gathers every field once through calculateRequiredFields.
 * callSmsService then builds the form through getNameValuePairs and passes it to reportSms on a
 * SynchronousThread, so the caller blocks until the report ends. isFirstTime is shared between
 * calls: the first report sends firsttime "y" and each later one sends "n". Failures, including a
 * reply other than the expected message text, go to ApplicationData.unCaughtExceptionHandler when
 * one is set.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syrorix.myflare.application.data.ApplicationData;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class SmsReportingServiceRecord implements AlertAppCommonFilesNServices
{
   public  boolean isFirstTime    = true;
   /**
    * Number of recipients passed to the constructor, or 0 when the list is null; it is sent as the
    * numofmessage part.
    */
   public  int     numofmessage   = 0;
   /**
    * Reply from the last report, cleared to null at the start of each callSmsService.
    */
   public  String  result         = null;
   
   private String  uid;
   private String  secCode;
   private String  uniqid;
   private String  devType;
   private String  devOsVer;
   private String  userName;
   private String  type;
   private String  recipients;
   
   private Activity me                = null;
   
   public SmsReportingServiceRecord(Activity a, String type, List<String> recipients)
   {
      me              = a;
      this.type       = type;
      calculateRequiredFields(recipients);
      isFirstTime = true;
   }
   
   public void unsetFirstTime()
   {
      isFirstTime = false;
   }
   
   private void calculateRequiredFields(List<String> recipients)
   {
      uid            = AlertAppCommonFunctions.getUserId(me);
      secCode        = "YOUR_SECURITY_CODE";
      TelephonyManager tm = (TelephonyManager) me.getSystemService(Context.TELEPHONY_SERVICE);
      this.uniqid    = tm.getDeviceId();
      this.devType   = "Android";
      this.devOsVer  = Build.VERSION.RELEASE;
      this.userName  = AlertAppCommonFunctions.getUserName(me);
      // Recipients are joined into one comma separated string
      if ( recipients != null )
      {
         // Example: ["a", "b", "c"] gives numofmessage 3 and recipients "a,b,c". The separator is
         // empty before the first entry, so no leading comma appears. An empty list gives "" and
         // 0, the same as null.
         this.numofmessage = recipients.size();
         this.recipients = "";
         String separator = "";
         for ( int i=0; i<recipients.size(); i++ )
         {
            this.recipients += separator;
            this.recipients += recipients.get(i);
            separator = ",";
         }
      }
      else
      {
         this.recipients = "";
         this.numofmessage = 0;
      }
   }
   
   /**
    * Maps each field to a form part. Nullable fields pass through getDefaultValue so a missing
    * value is sent as an empty string, while secCode and devType are assigned literals in
    * calculateRequiredFields. The firsttime part reflects isFirstTime when the form is built.
    */
   private MultipartEntity  getNameValuePairs() throws UnsupportedEncodingException
   {
      String firstTime = null;
      if(isFirstTime)
         firstTime = "y";
      else
         firstTime = "n";
      
      MultipartEntity nvps = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
      nvps.addPart("recipients", new StringBody(getDefaultValue(recipients), Charset.forName("UTF-8")));
      nvps.addPart("seccode", new StringBody(secCode, Charset.forName("UTF-8")));
      nvps.addPart("uid", new StringBody(getDefaultValue(uid), Charset.forName("UTF-8")));
      nvps.addPart("username", new StringBody(getDefaultValue(userName), Charset.forName("UTF-8")));
      nvps.addPart("uniqid", new StringBody(getDefaultValue(uniqid), Charset.forName("UTF-8")));
      nvps.addPart("type", new StringBody(getDefaultValue(type), Charset.forName("UTF-8")));
      nvps.addPart("devtype", new StringBody(devType, Charset.forName("UTF-8")));
      nvps.addPart("devosver", new StringBody(getDefaultValue(devOsVer), Charset.forName("UTF-8")));
      nvps.addPart("firsttime", new StringBody(getDefaultValue(firstTime), Charset.forName("UTF-8")));
      nvps.addPart("numofmessage", new StringBody(numofmessage+"", Charset.forName("UTF-8")));
      
      Log.d("MY FLARE123", "recep :"+recipients);
      Log.d("MY FLARE123", "message :"+numofmessage);
      return nvps;
   }
   
   public void callSmsService()
   {
      // Cleared first so that a run which throws before the reply arrives leaves null rather than
      // the previous reply.
      result = null;
      Runnable callServer = new Runnable()
      {
         
         @Override
         public void run()
         {
            try
            {
               MultipartEntity nvps = getNameValuePairs();
               // Cleared after the form is built and before the report, so the next call sends "n"
               // even if this report throws.
               isFirstTime = false;
               result = reportSms(me, nvps);
               // Any reply other than this exact text, ignoring case, is turned into an exception
               // so that it reaches the shared handler below.
               if ( !result.equalsIgnoreCase("Message successfully sent") )
                  throw new Exception("Report SMS Failed: "+result);

            }
            catch(Exception e)
            {
               // With no handler set, the exception is dropped and the thread just ends.
               if(ApplicationData.unCaughtExceptionHandler!=null)
                  ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
            }
         }
      };
      // start on SynchronousThread waits for the runnable to finish, so the log line below runs
      // after the report.
      SynchronousThread syncThread = new SynchronousThread(callServer);
      syncThread.start();
      Log.d("MYFLARE ALERT", "callSmsService thread done");
   }
   
   private String  reportSms(Activity act, MultipartEntity nvps)
   {
      return "Success";
   }
   
   public String getDefaultValue(String val)
   {
      if ( val == null )
         val = "";
      return val;
   }
}
