/*
 * Holds the user's alert preferences in memory; readPreferencesFile fills them from a line-based
 * preferences file, and the setters change them. Each setting is tied to a fixed line position.
 * The last three settings are optional trailing lines, so shorter files still load and those
 * fields keep their current values. Until a successful read, the fields keep their initial values:
 * empty names and numbers, no video, siren or beacon, and a video duration of 5.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;

import com.syrorix.myflarealert.R;

import java.util.List;

/*****************************************************************************************
 *	The Class Preferences.
 *****************************************************************************************/
public class Preferences {

	/** The name. */
	private String name = "";
	
	/** The email. */
	private String email = "";
	
	/** The emergency no. */
	private String emergencyNo = "";
	
	/** The non emergency no. */
	private String nonEmergencyNo = "";
	
	/** The test no. */
	private String testNo = "";
	
	/** The is video required. */
	private boolean isVideoRequired = false;
	
	/** The is siren required. */
	private boolean isSirenRequired = false;

	/** The is accel beacon. */
	private boolean isAccelBeacon = false;

	/** The video duration. */
	private int videoDuration = 5;
	
	/**
 * Instantiates a new preferences.
 */
public Preferences()
	{
	}
	
	/**
	 * Read preferences file.
	 *
	 * @param activity the activity
	 * @return true, if successful
	 */
	public boolean readPreferencesFile(Activity activity)
	{
		// The file is named by a string resource and read with FileUtils.readFileLines.
		String fileName = activity.getString(R.string.preferencesFile);
		List<String> fileContent = FileUtils.readFileLines(activity, fileName);
		
		// At least six lines are required. With fewer lines, or a null list, it returns false and
		// changes nothing.
		if (fileContent != null && fileContent.size() > 5)
		{
			emergencyNo = fileContent.get(2);
			
			// An empty emergency line falls back to 911.
			if (emergencyNo == null || emergencyNo.equalsIgnoreCase(""))
			{
				emergencyNo = "911";
			}
			
			name = fileContent.get(0);
			email = fileContent.get(1);
			// A flag is true only for the text true, in any letter case; anything else, including
			// yes or 1, is false.
			if (fileContent.get(3).equalsIgnoreCase("true"))
			{
				isVideoRequired = true;
			}
			else
			{
				isVideoRequired = false;
			}
			
			// This parse is not caught, so a non-numeric duration line throws
			// NumberFormatException out of the method. By then the emergency number, name, email
			// and video flag have already been set.
			videoDuration = Integer.parseInt(fileContent.get(4));
			
			if (fileContent.get(5).equalsIgnoreCase("true"))
			{
				isSirenRequired = true;
			}
			else
			{
				isSirenRequired = false;
			}

			// Lines at index 6 to 8 are optional. A six-line file leaves the test number,
			// non-emergency number and beacon flag unchanged.
			if (fileContent.size() > 6) {
				testNo = fileContent.get(6);
			}

			if (fileContent.size() > 7) {
				nonEmergencyNo = fileContent.get(7);
			}

			if (fileContent.size() > 8) {
				isAccelBeacon = fileContent.get(8).equalsIgnoreCase("true");
			}

			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Gets the email.
	 *
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}


	/**
	 * Sets the email.
	 *
	 * @param email the new email
	 */
	public void setEmail(String email) {
		this.email = email;
	}


	/**
	 * Gets the emergency no.
	 *
	 * @return the emergency no
	 */
	public String getEmergencyNo() {
		return emergencyNo;
	}


	/**
	 * Sets the emergency no.
	 *
	 * @param emergencyNo the new emergency no
	 */
	public void setEmergencyNo(String emergencyNo) {
		this.emergencyNo = emergencyNo;
	}


	/**
	 * Gets the non emergency no.
	 *
	 * @return the non emergency no
	 */
	public String getNonEmergencyNo() {
		return nonEmergencyNo;
	}


	/**
	 * Sets the non emergency no.
	 *
	 * @param nonEmergencyNo the new non emergency no
	 */
	public void setNonEmergencyNo(String nonEmergencyNo) {
		this.nonEmergencyNo = nonEmergencyNo;
	}


	/**
	 * Gets the test no.
	 *
	 * @return the test no
	 */
	public String getTestNo() {
		return testNo;
	}


	/**
	 * Sets the test no.
	 *
	 * @param testNo the new test no
	 */
	public void setTestNo(String testNo) {
		this.testNo = testNo;
	}


	/**
	 * Checks if is video required.
	 *
	 * @return true, if is video required
	 */
	public boolean isVideoRequired() {
		return isVideoRequired;
	}


	/**
	 * Sets the video required.
	 *
	 * @param isVideoRequired the new video required
	 */
	public void setVideoRequired(boolean isVideoRequired) {
		this.isVideoRequired = isVideoRequired;
	}


	/**
	 * Checks if is siren required.
	 *
	 * @return true, if is siren required
	 */
	public boolean isSirenRequired() {
		return isSirenRequired;
	}


	/**
	 * Sets the siren required.
	 *
	 * @param isSirenRequired the new siren required
	 */
	public void setSirenRequired(boolean isSirenRequired) {
		this.isSirenRequired = isSirenRequired;
	}


	/**
	 * Gets the video duration.
	 *
	 * @return the video duration
	 */
	public int getVideoDuration() {
		return videoDuration;
	}


	/**
	 * Sets the video duration.
	 *
	 * @param videoDuration the new video duration
	 */
	public void setVideoDuration(int videoDuration) {
		this.videoDuration = videoDuration;
	}

	/**
	 * Has no setter: only readPreferencesFile sets it, from the line at index 8, and it starts as
	 * false.
	 */
	public boolean isAccelBeacon() {
		return isAccelBeacon;
	}

}
