/*
 * Holds one user's account and incident settings as public strings and moves them between three
 * forms: a text file with one field per line, a JSON array returned by the server, and the fields
 * themselves. readFromFile builds a record from the file by line position. createFromResponse
 * fills an existing record from the server array by index. writeToFile writes the fields back in
 * the order readFromFile expects, so the two must change together. After a file read, and after a
 * failed parse, null fields become empty strings; strResponse is filled only from the server array
 * and is never stored in the file.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflarealert.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*****************************************************************************************
 *	The Class OptionsRecord.
 *****************************************************************************************/
public class OptionsRecord {
	
	/** The str user name. */
	public String strUserName;
	
	/** The str password. */
	public String strPassword;
	
	/** The str start date. */
	public String strStartDate;
	
	/** The str end date. */
	public String strEndDate;
	
	/** The str user id. */
	public String strUserID;
	
	/** The str security no. */
	public String strSecurityNo;
	
	/** The str incident no. */
	public String strIncidentNo;
	
	/** The str incident email. */
	public String strIncidentEmail;
	
	/** The str pref email. */
	public String strPrefEmail = "";
	
	/** The str response. */
	public String strResponse = "";

	/**
 * Read from file.
 *
 * @param activity the activity
 * @param strFileName the str file name
 * @return the options record
 */
public static OptionsRecord readFromFile (Context activity, String strFileName)
	{
		// A missing file and an unreadable one both end in null, so callers cannot tell them
		// apart.
		if (FileUtils.isFileAvailableInSDCard(activity, strFileName))
		{
			OptionsRecord obOption = new OptionsRecord();
			// Each list element is one line, and index i maps to the field that writeToFile writes
			// as line i+1.
			List<String> fileContent = FileUtils.readFileLinesOnSDCard(activity, strFileName, true);
			try
			{
				// A null list, or a file with fewer than nine lines, throws somewhere in these
				// reads, and the catch below turns that into a null result; the closing FileEnd
				// line is never read.
				obOption.strUserName = fileContent.get(0);
				
				obOption.strPassword = fileContent.get(1);
				obOption.strUserID = fileContent.get(2);

				obOption.strStartDate = fileContent.get(3);
				obOption.strEndDate = fileContent.get(4);
				obOption.strSecurityNo = fileContent.get(5);
				obOption.strIncidentNo = fileContent.get(6);
				obOption.strIncidentEmail = fileContent.get(7);
				obOption.strPrefEmail = fileContent.get(8);
				// Null lines become empty strings, so callers can use every field without a null
				// check.
				obOption.setDefaultValuesForNullValues();
				return obOption;
			}
			catch(Exception e)
			{
				// hand every exception to the application's central handler
			    ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
				Log.d(PortnexusUtils.MYFLARE_ALERT_TAG, "Error in reading from file. " + e.getMessage());
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Sets the default values for null values.
	 */
	private void setDefaultValuesForNullValues()
	{
		strUserName = setDefaultValueIfNull(strUserName, "");
		strPassword = setDefaultValueIfNull(strPassword, "");
		strUserID = setDefaultValueIfNull(strUserID, "");
		strStartDate = setDefaultValueIfNull(strStartDate, "");
		strEndDate = setDefaultValueIfNull(strEndDate, "");
		strSecurityNo = setDefaultValueIfNull(strSecurityNo, "");
		strIncidentNo = setDefaultValueIfNull(strIncidentNo, "");
		strIncidentEmail = setDefaultValueIfNull(strIncidentEmail, "");
		strPrefEmail = setDefaultValueIfNull(strPrefEmail, "");
	}

	/**
	 * Creates the from response.
	 *
	 * @param response the response
	 */
	public void createFromResponse(String response)
	{
		// Only text starting with [ is parsed; null or any other text, such as an error page,
		// leaves the record untouched.
		if (response != null && response.startsWith("["))
		{
			try
			{
				// Malformed JSON makes this constructor throw JSONException, which goes to the
				// catch below.
				JSONArray r = new JSONArray(response);

				if (r != null) 
				{

					// The server array uses a different order from the file: it has no user name
					// or password, and it adds strResponse at index 7. Those two fields keep
					// whatever values they already held.
					this.strUserID = r.getString(0);
					this.strStartDate = r.getString(1);
					this.strEndDate = r.getString(2);
					this.strSecurityNo = r.getString(3);
					this.strIncidentNo = r.getString(4);
					this.strIncidentEmail = r.getString(5);
					this.strPrefEmail = r.getString(6);
					// An array with fewer than eight elements makes getString throw partway
					// through. Fields set before the missing index keep their new values, and the
					// later ones keep their old values.
					this.strResponse = r.getString(7);
				}

			} catch (JSONException e) { 
				// hand the exception to the application's central handler
				setDefaultValuesForNullValues();
			    ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
			}
		}
	}
	
	/**
	 * Write to file.
	 *
	 * @param activity the activity
	 */
	public void writeToFile(Activity activity)
	{
		
		// The file name comes from a string resource, and the directory is the userinfo folder
		// under external storage.
		String strFinalFileName = activity.getString(R.string.userInfoFile);
		
		String strFinalData = "";
		
		// Each field goes on its own CRLF-terminated line, in the order readFromFile reads them. A
		// null field is written as the text null, because string concatenation turns null into
		// that word, and it reads back as that text rather than as an empty string.
		strFinalData += strUserName + "\r\n";
		
		strFinalData += strPassword + "\r\n";
		strFinalData += strUserID + "\r\n";
		strFinalData += strStartDate + "\r\n";
		strFinalData += strEndDate + "\r\n";
		strFinalData += strSecurityNo + "\r\n";
		strFinalData += strIncidentNo + "\r\n";
		strFinalData += strIncidentEmail + "\r\n";
		strFinalData += strPrefEmail + "\r\n";
		// FileEnd is a tenth line that readFromFile ignores.
		strFinalData += "FileEnd" + "\r\n";
		
		FileUtils.writeFileOnSdCard(activity, Environment.getExternalStorageDirectory() + "/userinfo/", strFinalFileName, strFinalData, true);
	}

	
	/**
	 * Sets the default value if null.
	 *
	 * @param valuePassed the value passed
	 * @param defaultValue the default value
	 * @return the string
	 */
	private String setDefaultValueIfNull(String valuePassed, String defaultValue) {
		// Only null is replaced; an empty string passes through unchanged.
		if (valuePassed == null)
		{
			return defaultValue;
		}
		return valuePassed;
	}
	
}
