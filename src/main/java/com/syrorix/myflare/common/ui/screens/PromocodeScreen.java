/*
 * Builds a screen with a single text view whose message depends on the SUSCRIBE_STATUS extra. A
 * static helper blanks a user record and saves it.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.syrorix.myflare.common.utils.AlertAppCommonFilesNServices;
import com.syrorix.myflare.common.utils.OptionsRecord;

/*
 * Shown when the subscription check fails; it only tells the user so.
 */
public class PromocodeScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView message = new TextView(this);
		// Only an exact SUBSCRIPTION_EXPIRED value gives the expired text. A missing extra (null)
		// or any other value gives the no-subscription text.
		if (AlertAppCommonFilesNServices.SUBSCRIPTION_EXPIRED.equals(getIntent().getStringExtra("SUSCRIBE_STATUS"))) {
			message.setText("Your subscription has expired.");
		} else {
			message.setText("No subscription found.");
		}
		setContentView(message);
	}

	/**
	 * Fills the record with empty values (no user, no key, no subscription dates) and writes it to
	 * the user info file on external storage.
	 */
	public static void updateUserInfoHardCoded(OptionsRecord record, Context context) {
		// Each listed field becomes the empty string rather than null. Fields of the record that
		// are not listed keep their values.
		record.strUserName = "";
		record.strPassword = "";
		record.strUserID = "";
		record.strStartDate = "";
		record.strEndDate = "";
		record.strSecurityNo = "";
		record.strIncidentNo = "";
		record.strIncidentEmail = "";
		record.strPrefEmail = "";

		// Every caller hands in the Activity that is on screen.
		record.writeToFile((Activity) context);
	}
}
