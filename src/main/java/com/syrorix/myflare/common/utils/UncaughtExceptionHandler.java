/*
 * Logs a throwable's stack trace under the given tag and appends it to the file named by
 * UNHANDLED_EXCEPTION_FILE. Plain messages are appended to the same file.
 */
package com.syrorix.myflare.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler,AlertAppCommonFilesNServices
{
   String tag;
   Context myContext;
   
   public UncaughtExceptionHandler(Context cont,String tag)
   {
      this.tag=tag;
      myContext = cont;
   }

   public void uncaughtException(Thread thread, Throwable ex)
   {
      String filePath = UNHANDLED_EXCEPTION_FILE;
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      ex.printStackTrace(pw);
      String logText = sw.toString();
      String logTextParts[] = null;
      // Splits on runs of carriage returns and line feeds, so each stack line becomes one entry
      // and blank lines are dropped.
      logTextParts = logText.split("[\\r\\n]+");
      Log.d(tag, "UncaughtException: "+logText); 
      FileUtils.appendFileOnSDCard(myContext,filePath,logTextParts,false);
   }
   
   public void addLogs(String message)
   {
      String filePath = UNHANDLED_EXCEPTION_FILE;
      FileUtils.appendFileOnSDCard(myContext,filePath,message,false);
   }
}
