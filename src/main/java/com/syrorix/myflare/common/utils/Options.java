/*
 * Parses the preferences file into fields by a fixed line order and exposes them through getters.
 * Until readOptionsFile succeeds, the field defaults hold.
 */
package com.syrorix.myflare.common.utils;

import android.app.Activity;

import com.syrorix.myflarealert.R;

import java.util.List;

/*****************************************************************************************
 *	The alert version's options, read from the preferences file in the order OptionsScreen
 *	saves them: security no, incident report flag, video flag, video duration, siren flag,
 *	test no, incident report no, incident report email, beacon flag.
 *****************************************************************************************/
public class Options {

	private String securityNo = "";
	private boolean isIncidentReportEnabled = false;
	private boolean isVideoRequired = false;
	/**
	 * This default of 3 stays when the file is missing or has too few lines.
	 */
	private int videoDuration = 3;
	private boolean isSirenRequired = false;
	private String testNo = "";
	private String incidentReportNo = "";
	private String incidentReportEmail = "";

	/**
	 * Reads the preferences file.
	 *
	 * @return true, if the file holds the options
	 */
	public boolean readOptionsFile(Activity activity)
	{
		List<String> fileContent = FileUtils.readFileLines(activity, activity.getString(R.string.preferencesFile));

		// At least 8 lines are needed; a ninth line, the beacon flag, is not read here. A shorter
		// or missing file leaves every field as it was.
		if (fileContent == null || fileContent.size() < 8)
		{
			return false;
		}

		securityNo = fileContent.get(0);
		// A flag is true when the line is "true" in any letter case; anything else, a blank line
		// included, gives false.
		isIncidentReportEnabled = fileContent.get(1).equalsIgnoreCase("true");
		isVideoRequired = fileContent.get(2).equalsIgnoreCase("true");
		// A line that is not a number throws NumberFormatException out of this method, after the
		// first three fields have already been set.
		videoDuration = Integer.parseInt(fileContent.get(3));
		isSirenRequired = fileContent.get(4).equalsIgnoreCase("true");
		testNo = fileContent.get(5);
		incidentReportNo = fileContent.get(6);
		incidentReportEmail = fileContent.get(7);

		return true;
	}

	public String getSecurityNo() {
		return securityNo;
	}

	public boolean isIncidentReportEnabled() {
		return isIncidentReportEnabled;
	}

	public boolean isVideoRequired() {
		return isVideoRequired;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public boolean isSirenRequired() {
		return isSirenRequired;
	}

	public String getTestNo() {
		return testNo;
	}

	public String getIncidentReportNo() {
		return incidentReportNo;
	}

	public String getIncidentReportEmail() {
		return incidentReportEmail;
	}
}
