/*
 * Date helpers built on one shared MM/dd/yyyy formatter. Each comparison parses the strings,
 * formats them back to normalize them, then turns them into milliseconds with Date.parse and
 * compares those numbers, so only whole days matter. Parse errors go to the app's uncaught
 * exception handler.
 */
package com.syrorix.myflare.common.utils;

import android.annotation.SuppressLint;

import com.syrorix.myflare.application.data.ApplicationData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * Every date stored or compared by these methods is text in this month/day/year form.
	 */
	static SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy" ); 
	
	/**
	 * Today's date in the device's default time zone, as MM/dd/yyyy.
	 */
	public static String GetCurrentDate(){
		Date curDate = new Date();
    	Calendar c = Calendar.getInstance();
	    c.setTime(curDate);
	    curDate = c.getTime();
	    String strToDate = dFormat.format(curDate);
	    
	    return strToDate;		
	}
	
	public static boolean isCurrentDateBWStartNEndDates(String strStartDate, String strEndDate){
		return isCurrentDateBWStartNEndDates(strStartDate, strEndDate, GetCurrentDate());
	}
	
	public static boolean isCurrentDateBWStartNEndDates(String strStartDate, 
			String strEndDate,
			String strCurrentDate)
	{
		// Start and end must be non-null, and when either is empty the result is false. Both ends
		// are inclusive, so a current date equal to the start or end date counts as within range.
		if((strStartDate.length()>0) && (strEndDate.length()>0)){
			long lBeginDate = 0, lCurrentDate = 0, lEndDate = 0;
			String strFromDate = null, strToDate=null,  strEndingTime = "";
			
			try{						            
			     // Parsing then formatting normalizes the text, e.g. a one-digit month gains a
			     // leading zero, so Date.parse always sees one uniform form.
			     strFromDate = dFormat.format(dFormat.parse(strStartDate));
			     strToDate  = dFormat.format(dFormat.parse(strEndDate));
			     strEndingTime =dFormat.format(dFormat.parse(strCurrentDate));
	         }catch(ParseException e){	 
	        	 ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
	         }	   
	         
			lBeginDate = Date.parse(strFromDate);
			lEndDate = Date.parse(strToDate);
			lCurrentDate = Date.parse(strEndingTime);

			if((lEndDate >= lCurrentDate) &&
		    	(lBeginDate <= lCurrentDate)){			
			        return true;
		    }
			
		}
		
		return false;
	}

	public static boolean areDatesEqual(String strFirstDate, String strSecondDate){
		long lBeginDate = 0, lEndDate = 0;
		String strFromDate = null, strToDate=null;

		// Null or empty input gives false without parsing. A parse error is reported and also
		// gives false; otherwise the result is true when both name the same day.
		if((strFirstDate==null) || (strSecondDate==null)){
			return false;
		}
		if((strFirstDate.length() ==0) || (strSecondDate.length() ==0)){
			return false;
		}
		try{
			strFromDate = dFormat.format(dFormat.parse(strFirstDate));
			strToDate  = dFormat.format(dFormat.parse(strSecondDate));		       
		}catch(Exception e){
			ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
			return false;
		}	   

		lBeginDate = Date.parse(strFromDate);
		lEndDate = Date.parse(strToDate);

		return (lEndDate == lBeginDate);
	}

	/**
	 * Null-safe equality: if either argument is null the result is false, even when both are null.
	 */
	public static boolean compareStrings(String str1, String str2){
		if((str1 == null) || (str2 == null))
			return false;
		
		return str1.equals(str2);
	}
	
	public static boolean CheckDateInLocal(String FromDate, String currentDate){
			// True when FromDate and currentDate are the same day. An empty FromDate gives false,
			// and FromDate must not be null.
			if (FromDate.length() > 0){
			long lFromDate = 0, lCurrentDate = 0;
			String strFromDate = null, strCurrentDate = "";

			try{	
				strFromDate = dFormat.format(dFormat.parse(FromDate ));
				strCurrentDate = dFormat.format(dFormat.parse(currentDate));
			}catch(ParseException e){
				ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
			}	   

			lFromDate = Date.parse(strFromDate);
			lCurrentDate = Date.parse(strCurrentDate);

			if (lFromDate == lCurrentDate)
			{			
				return true;
			}
	     }
		return false;
	}
}
