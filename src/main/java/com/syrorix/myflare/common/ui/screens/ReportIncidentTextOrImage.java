/*
 * Lets the user write an incident report, with the captured photo for image reports, and mails it
 * to the incident addresses. The type and photo path arrive as intent extras, and any type other
 * than "Text" is handled as an image report. Send disables both buttons and shows "Sending...". A
 * background thread then waits a second, checks the server, and sends one mail per address from
 * the options record and the current security circle. The result appears in a dialog whose OK
 * handler re-enables the buttons and, only after a successful send, returns to ReportIncidentMain,
 * as Cancel does at once.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorix.myflare.app.MyFlareApplication;
import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.utils.AlertAppCommonFilesNServices;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.AlertUtils;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.MailServiceRecord;
import com.syrorix.myflare.common.utils.NetworkUtils;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.util.ArrayList;

public class ReportIncidentTextOrImage extends Activity implements android.view.View.OnClickListener,
		AlertAppCommonFilesNServices, AlertDialogInterface
{
	EditText edtReportIncidentText;
	/**
	 * initiateReportsFunctionality sets this from the intent to exactly "Text" or "Image".
	 */
	String strReportType = "";
	/**
	 * ReportIncidentMain adds IMAGE_PATH only after a photo, so this is null for text reports
	 * started there.
	 */
	String imageFilePath = "";

	KeyguardManager.KeyguardLock keyLock;
	KeyguardManager keyguardManager;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportincident_textorimage);
		initiateReportsFunctionality();
		navigateBack = false;
	}

	public void setBackLightFunctionality()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// starting KeyguardManager services; each resume reuses the one lock, and onDestroy
		// enables the keyguard again
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (keyLock == null)
		{
			keyLock = keyguardManager.newKeyguardLock("keyguard");
		}
		keyLock.disableKeyguard();
	}

	@Override
	public void onDestroy()
	{
		if (keyLock != null)
		{
			keyLock.reenableKeyguard();
		}
		super.onDestroy();
	}

	public void setOnScreenStrings()
	{

		final TextView lblRprtIncdntTextOrEmail = (TextView) this
				.findViewById(R.id.lblRprtIncdntTextOrEmailHdng);
		// Case is ignored here, though initiateReportsFunctionality has already normalised the
		// type to "Text" or "Image".
		if (strReportType.equalsIgnoreCase("text"))
		{
			lblRprtIncdntTextOrEmail.setBackgroundResource(R.drawable.report_usingtext);

		}
		else
		{
			lblRprtIncdntTextOrEmail.setBackgroundResource(R.drawable.report_usingimage);

		}

		final ImageView imgRprtIncdntTextOrEmail = (ImageView) this
				.findViewById(R.id.imgRprtIncdntTextOrEmail);
		// When the path is null no bitmap is loaded; for text reports the image view is hidden
		// further down.
		if (imageFilePath != null)
		{
			imgRprtIncdntTextOrEmail.setImageBitmap(AlertAppCommonFunctions.getUserProfilePic(this, imageFilePath));
		}

		imgRprtIncdntTextOrEmail.setOnClickListener(this);

		edtReportIncidentText = (EditText) this.findViewById(R.id.edtRprtIncdntTextOrEmail);
		edtReportIncidentText.setOnClickListener(this);

		final Button btnRprtIncdntSendTxtOrEmail = (Button) this
				.findViewById(R.id.btnRprtIncdntSendTxtOrEmail);
		btnRprtIncdntSendTxtOrEmail.setText(R.string.rprtincdnt_send_button);
		btnRprtIncdntSendTxtOrEmail.setOnClickListener(this);

		final Button btnRprtIncdntCancelTxtOrEmail = (Button) this
				.findViewById(R.id.btnRprtIncdntCancelTxtOrEmail);
		btnRprtIncdntCancelTxtOrEmail.setText(ApplicationData.getXmlArrayValueByTag(
				getApplicationContext(), R.array.cancelbuttonlabel));
		btnRprtIncdntCancelTxtOrEmail.setOnClickListener(this);

		if (strReportType.equalsIgnoreCase("Text"))
		{
			imgRprtIncdntTextOrEmail.setVisibility(View.GONE);
		}
		else
		{
			imgRprtIncdntTextOrEmail.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(final View v)
	{
		if (v.getId() == R.id.imgRprtIncdntTextOrEmail)
		{
			// taps on the image are ignored
		}
		else if (v.getId() == R.id.btnRprtIncdntSendTxtOrEmail)
		{
			// Here the send button is disabled and relabelled, and then updateButton disables both
			// buttons. This runs on the UI thread, so runOnUiThread executes updateButton at once.
			enableOrDisableButtons(R.id.btnRprtIncdntSendTxtOrEmail, false);
			navigateBack = false;
			setUnsetSendingButton(false);
			v.invalidate();
			runOnUiThread(updateButton);
			// The button state and the "Sending..." label are applied first. After a one-second
			// sleep, the server check and the mail calls run on this thread; the result dialogs
			// are posted back to the UI thread.
			new Thread(new Runnable()
			{
				public void run()
				{
					ScreenUtils.sleep(1000, false);
					reportIncidentThread.run();
				}
			}).start();
		}
		else if (v.getId() == R.id.btnRprtIncdntCancelTxtOrEmail)
		{
			// Cancel returns to ReportIncidentMain at once, without sending.
			enableOrDisableButtons(R.id.btnRprtIncdntCancelTxtOrEmail, false);
			navigateBack();
		}
	}

	private Runnable updateButton = new Runnable()
	{

		public void run()
		{
			enableOrDisableButtons(R.id.btnRprtIncdntSendTxtOrEmail, false);
			enableOrDisableButtons(R.id.btnRprtIncdntCancelTxtOrEmail, false);
			setUnsetSendingButton(false);
		}

	};

	/**
	 * This is a plain Runnable that onClick runs on a background thread. When the server check
	 * fails, nothing is sent and no dialog is shown.
	 */
	private Runnable reportIncidentThread = new Runnable()
	{

		public void run()
		{
			if (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(ReportIncidentTextOrImage.this))
			{
				sendMailMessageAndPostReportType();
			}
		}
	};

	/**
	 * true restores the localized Send label; false shows "Sending...".
	 */
	public void setUnsetSendingButton(final boolean bFlag)
	{
		final Button btnRprtIncdntSendTxtOrEmail = (Button) findViewById(R.id.btnRprtIncdntSendTxtOrEmail);
		if (bFlag)
		{
			btnRprtIncdntSendTxtOrEmail.setText(getString(R.string.rprtincdnt_send_button));
		}
		else
		{
			btnRprtIncdntSendTxtOrEmail.setText("Sending...");
		}
	}

	public String getMailMessage()
	{
		final String userProfileFileName = getString(R.string.userprofileFile);
		final String userName = FileUtils.getLineNFromFile(this, 0, userProfileFileName);
		String mailMessage = edtReportIncidentText.getText().toString();
		mailMessage += "<br/><br/>Thanks,<br/><br/>" + userName;
		return mailMessage;
	}

	/**
	 * Sends one incident mail record per address with the same subject and body; image reports
	 * attach imageFilePath and text reports pass an empty path. Only the last send's result is
	 * returned, so with two addresses a failed first send and a successful second still count as
	 * success. An empty list returns null.
	 */
	public String sendMailMessage(final ArrayList<String> reportEmailList)
	{
		final String mailMessage = getMailMessage();
		final String mailSubject = "MyFlare Alert - Reporting using " + strReportType;
		String attachmentPath = "";
		if (!strReportType.equalsIgnoreCase("text"))
		{
			attachmentPath = imageFilePath;
		}
		String messageResult = null;
		for (final String strEmail : reportEmailList)
		{
			Log.d("MYFLARE ALERT", "StrEmailList = " + strEmail);
			final MailServiceRecord mailServiceRecord = new MailServiceRecord(this, "incident",
					strReportType);
			mailServiceRecord
					.setMessageParams(strEmail, mailSubject, mailMessage, attachmentPath, null);
			messageResult = mailServiceRecord.sendMessage();
		}
		return messageResult;
	}

	/**
	 * Set true only after a successful send; okAction reads it to decide whether to leave this
	 * screen.
	 */
	boolean navigateBack = false;

	// Sends the report to the configured incident email and the security circle's incident email
	public boolean sendMailMessageAndPostReportType()
	{
		navigateBack = false;
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			showResult("Please check Internet connection and try again.");
			return false;
		}

		// Reads only the options record; unlike ReportIncidentMain.getReportEmail, there is no
		// preferences-file fallback.
		final String incidentEmail = getReportEmail();
		final ArrayList<String> reportEmailList = new ArrayList<String>();

		// check for security circle override
		final SecurityCircle theMatchingSecurityCircle = PortnexusUtils.getCurrentSecurityCircle(MyFlareApplication.getAppContext());
		// A null options email stops the send even when the security circle has an address. An
		// empty one is accepted only when the circle has an incident email.
		if (incidentEmail == null || (incidentEmail.equalsIgnoreCase("")
				&& (theMatchingSecurityCircle == null || theMatchingSecurityCircle.hasIncidentEmail() == false)))
		{
			showResult("NO Incident Email Configured.");
			return false;
		}

		if (incidentEmail != null && incidentEmail.length() > 0)
		{
			reportEmailList.add(incidentEmail);
		}
		// With both configured, the list holds two addresses, options email first.
		if (theMatchingSecurityCircle != null && theMatchingSecurityCircle.hasIncidentEmail())
		{
			reportEmailList.add(theMatchingSecurityCircle.incidentEmail);
		}

		final String returnMsgString = sendMailMessage(reportEmailList);

		// Success is recognised only by this exact text, ignoring case; any other result is shown
		// as it is.
		if (returnMsgString.equalsIgnoreCase("Message successfully sent"))
		{
			navigateBack = true;
			showResult("Message successfully sent");
			return true;
		}
		showResult(returnMsgString);
		return false;
	}

	// The send runs off the UI thread, so its result dialog is shown on the UI thread.
	private void showResult(final String message)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// This activity is passed as the dialog's listener, so OK reaches okAction.
				AlertUtils.AlertDialogDisplay(ReportIncidentTextOrImage.this, message, ReportIncidentTextOrImage.this);
			}
		});
	}

	public void navigateBack()
	{
		final Intent intent = new Intent(this, ReportIncidentMain.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The setup re-runs only for the "alert" variant after a passing server check. Re-reading
		// the intent restores the type and path on resume.
		if (ApplicationData.getAppName(this).equalsIgnoreCase("alert"))
		{
			if (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this))
			{
				initiateReportsFunctionality();
			}
		}
	}

	public void initiateReportsFunctionality()
	{
		final Intent it = getIntent();
		strReportType = it.getStringExtra("REPORT TYPE");
		// Check if strReportType is null or some other undefind type
		if (strReportType == null || !strReportType.equals("Text"))
		{
			// The match is exact, so "text" in lower case also becomes "Image".
			strReportType = "Image";
		}
		imageFilePath = it.getStringExtra("IMAGE_PATH");
		setOnScreenStrings();
		setBackLightFunctionality();
	}

	public String getReportEmail()
	{
		// readOptionsRecord must return a record here. Its email may be null, which
		// sendMailMessageAndPostReportType treats as not configured.
		return AlertAppCommonFunctions.readOptionsRecord(this).strIncidentEmail;
	}

	@Override
	public void okAction(final DialogInterface dialog, final int which)
	{
		// Every result dialog ends here: both buttons come back with the Send label, and only a
		// successful send leaves the screen.
		dialog.dismiss();
		enableButtons();
		if (navigateBack)
		{
			navigateBack();
		}

	}

	private void enableButtons()
	{
		enableOrDisableButtons(R.id.btnRprtIncdntCancelTxtOrEmail, true);
		enableOrDisableButtons(R.id.btnRprtIncdntSendTxtOrEmail, true);
		setUnsetSendingButton(true);

	}

	public void disableButtons()
	{
		enableOrDisableButtons(R.id.btnRprtIncdntCancelTxtOrEmail, false);
		enableOrDisableButtons(R.id.btnRprtIncdntSendTxtOrEmail, false);

	}

	private void enableOrDisableButtons(final int ResBtnId, final boolean bFlag)
	{
		// Along with enabled and focusable, this swaps the background between the save and
		// disabled drawables.
		final Button button = (Button) findViewById(ResBtnId);
		button.setEnabled(bFlag);
		button.setFocusable(bFlag);
		if (bFlag)
		{
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.res_alertmode_save));
		}
		else
		{
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg_disabled));
		}

	}

	@Override
	public void noAction(final DialogInterface dialog, final int which)
	{
	}

	@Override
	public void yesAction(final DialogInterface dialog, final int which)
	{
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false; // back key is left unhandled
		}
		return true; // consume all other keys
	}
}
