/*
 * Presents the incident-report menu with image, text and call options and a link back to the alert
 * screen. Each button runs contactServerAndUpdateDetailsIfRequired and acts only when it returns
 * true. Image and text reports need an incident email and a network connection. A text report goes
 * straight to ReportIncidentTextOrImage; an image report first captures a photo to external
 * storage, rescales it, and passes its path there. A call dials the configured incident number,
 * sending an incident mail record first when a network is present. While the screen is shown it
 * stays on and the keyguard is disabled.
 */
package com.syrorix.myflare.common.ui.screens;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.utils.AlertAppCommonFilesNServices;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.AlertUtils;
import com.syrorix.myflare.common.utils.CallListener;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.MailServiceRecord;
import com.syrorix.myflare.common.utils.NetworkUtils;
import com.syrorix.myflare.common.utils.OptionsRecord;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflarealert.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ReportIncidentMain extends Activity implements android.view.View.OnClickListener,
		AlertAppCommonFilesNServices
{
	private Button btnReportIncidentImage, btnReportIncidentText, btnReportIncidentAlert;

	private TextView txtReportIncidentCall;
	RelativeLayout lytCallButton;
	/**
	 * The incident phone number and the call-enable flag are filled from preferinfo.txt in
	 * callReportIncidentNo; when that file is absent they keep their earlier values, starting as
	 * empty strings.
	 */
	String incidentNo = "";
	String isReportCallEnable = "";

	/**
	 * launchCamera sets this to the full-size capture path, and rescaleImageAndSaveTempImage
	 * replaces it with the scaled copy when that write succeeds.
	 */
	String imageFilePath = "";
	/**
	 * Only the call path assigns this, yet onActivityResult passes it as the report type after a
	 * photo; the next screen turns any value other than "Text" into "Image".
	 */
	String strIncidentReportType = "";

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportincident_main_screen);
		// onResume runs the same setup again after a passing server check, so on a first start the
		// views are bound twice; the second pass only sets the same texts and listeners again.
		initiateReportModeFunctionality();
	}

	KeyguardManager.KeyguardLock keyLock;
	KeyguardManager keyguardManager;

	public void setBackLightFunctionality()
	{
		// Keeps the screen on and disables the keyguard while this screen is shown. Each resume
		// reuses the one lock; onDestroy enables the keyguard again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// starting KeyguardManager services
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

	public void initializeViews()
	{
		btnReportIncidentImage = (Button) this.findViewById(R.id.btnReportIncidentImage);
		btnReportIncidentText = (Button) this.findViewById(R.id.btnReportIncidentText);
		txtReportIncidentCall = (TextView) this.findViewById(R.id.txtReportIncidentCall);
		btnReportIncidentAlert = (Button) this.findViewById(R.id.btnReportIncidentAlertScreen);
		btnReportIncidentImage.setText(R.string.reportIncident_btn_image);
		btnReportIncidentText.setText(R.string.reportIncident_btn_text);
		txtReportIncidentCall.setText(R.string.reportIncident_btn_call);
		btnReportIncidentAlert.setText(R.string.setup_complete_alertscreen);
		lytCallButton = (RelativeLayout) this.findViewById(R.id.lytReportCall);
		lytCallButton.setOnClickListener(this);

		btnReportIncidentImage.setOnClickListener(this);
		btnReportIncidentText.setOnClickListener(this);
		btnReportIncidentAlert.setOnClickListener(this);

	}

	public void onClick(final View v)
	{
		if (v.getId() == R.id.btnReportIncidentAlertScreen)
		{
			if (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this))
			{
				navToAlertScreen();
			}
		}
		else if (v.getId() == R.id.btnReportIncidentImage)
		{
			if (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this))
			{
				startReportIncidentFunctionality("Image");
			}
		}
		else if (v.getId() == R.id.btnReportIncidentText)
		{
			if (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this))
			{
				startReportIncidentFunctionality("Text");
			}
		}
		else if (v.getId() == R.id.btnReportIncidentCall || v.getId() == R.id.lytReportCall)
		{
			// The call controls are disabled before the server check, whatever its result; this
			// class only ever passes false to enableDisableCallButton.
			enableDisableCallButton(false);
			strIncidentReportType = "Call";
			if (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this))
			{
				implCallFunctionality();
			}
		}
	}

	/**
	 * Sets clickable, enabled and focusable together on both the call layout and its image, since
	 * either id reaches the call branch of onClick.
	 */
	public void enableDisableCallButton(final boolean bFlag)
	{
		RelativeLayout lytrptbtn = (RelativeLayout) findViewById(R.id.lytReportCall);
		ImageView btnrptcall = (ImageView) findViewById(R.id.btnReportIncidentCall);
		lytrptbtn.setClickable(bFlag);
		lytrptbtn.setEnabled(bFlag);
		lytrptbtn.setFocusable(bFlag);
		btnrptcall.setClickable(bFlag);
		btnrptcall.setEnabled(bFlag);
		btnrptcall.setFocusable(bFlag);

	}

	public void callReportIncidentNo()
	{
		final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Each call registers a fresh CallListener, bound to this activity, for call-state
		// changes.
		telephony.listen(new CallListener(ReportIncidentMain.this), PhoneStateListener.LISTEN_CALL_STATE);
		if (FileUtils.isFileAvailable(this, "preferinfo.txt"))
		{
			// Line index 6 holds the incident number and index 1 the call-enable flag, and the
			// file is read again for each get. The security circle's phone replaces the number
			// only when this file exists.
			incidentNo = FileUtils.readFileLines(this, "preferinfo.txt").get(6);
			isReportCallEnable = FileUtils.readFileLines(this, "preferinfo.txt").get(1);
			// check for security circle override
			SecurityCircle theMatchingSecurityCircle = PortnexusUtils.getCurrentSecurityCircle(this);
			if (theMatchingSecurityCircle != null)
			{
				if (theMatchingSecurityCircle.hasIncidentPhone())
				{
					incidentNo = theMatchingSecurityCircle.incidentPhone;
				}
			}
		}

		// The flag must equal "true" ignoring case, and the number must be non-empty. For example,
		// flag "TRUE" with a number gives intent data "tel:" followed by that number, while flag
		// "false" or an empty number shows the configure message.
		if (isReportCallEnable != null && !isReportCallEnable.equalsIgnoreCase("")
				&& isReportCallEnable.equalsIgnoreCase("true") && incidentNo != null
				&& !incidentNo.equalsIgnoreCase(""))
		{
			final Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + incidentNo));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
		}
		else
		{
			AlertUtils.AlertDialogDisplay(this, "Please configure Incident Report No. in Options Screen");
		}
	}

	public void navToReportIncidentTextScreen(final String reportType)
	{
		// Only "text" and "image" act, in any case; any other type does nothing. The text path
		// finishes this screen, while the image path keeps it open until the camera returns.
		if (reportType.equalsIgnoreCase("text"))
		{

			final Intent intent = new Intent(this, ReportIncidentTextOrImage.class);
			intent.putExtra("REPORT TYPE", reportType);
			startActivity(intent);
			finish();
		}
		else if (reportType.equalsIgnoreCase("image"))
		{
			launchCamera();
		}

	}

	public void launchCamera()
	{

		final String folPath = Environment.getExternalStorageDirectory() + "/picFolder/";
		String name = FileUtils.getLineNFromFile(this, 0, getString(R.string.userprofileFile));
		if (name == null || name.equalsIgnoreCase(""))
		{
			name = "UserProfile";
		}
		final File folname = new File(folPath);
		folname.mkdirs();
		imageFilePath = folPath + "IR_" + name + "_fs.jpg";

		final File file = new File(imageFilePath);
		try
		{
			// A failed create is reported to the app's handler, but the camera is still launched
			// with this path.
			file.createNewFile();
		}
		catch (final Exception e)
		{
			Log.d("MYFLARE ALERT", "launchCamera Exception " + e.getMessage());
			ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);

		}
		// EXTRA_OUTPUT makes the camera write the full-size photo to this file, so
		// onActivityResult never reads the result intent's data.
		final Uri outputFileUri = Uri.fromFile(file);
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(intent, TAKE_PHOTO_CODE);
	}

	/**
	 * Loads the captured photo, rescales it with rescaleBitmap and writes it at JPEG quality 50 to
	 * picFolder/IR_<name>.jpg. Here name comes from getUserName, not from the profile-file line
	 * used for the capture path. For the default name, IR_UserProfile_fs.jpg becomes
	 * IR_UserProfile.jpg. On any exception imageFilePath keeps the full-size path and the error
	 * goes to the app's handler.
	 */
	private void rescaleImageAndSaveTempImage()
	{
		try
		{
			final String picPath = Environment.getExternalStorageDirectory() + "/picFolder/IR_";
			String name = AlertAppCommonFunctions.getUserName(this);
			if (FileUtils.isEmptyOrNull(name))
			{
				name = "UserProfile";
			}
			final String fileName = picPath + name + ".jpg";
			Bitmap bitmap = AlertAppCommonFunctions.getUserProfilePic(this, imageFilePath);

			bitmap = AlertAppCommonFunctions.rescaleBitmap(bitmap);

			final FileOutputStream fos = new FileOutputStream(fileName);
			// Closing in finally releases the stream even if compress or flush throws.
			try
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();
			}
			finally
			{
				fos.close();
			}
			imageFilePath = fileName;

		}
		catch (final Exception e)
		{
			ApplicationData.unCaughtExceptionHandler.addLogs("Exception in rescaling image");
			ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
		}
	}

	private void getImageName()
	{
		// An empty path, as in a new instance of this activity, is rebuilt the same way
		// launchCamera builds it; a non-empty path is left as it is.
		if (FileUtils.isEmptyOrNull(imageFilePath))
		{
			final String userProfileFileName = getString(R.string.userprofileFile);
			final String picPath = Environment.getExternalStorageDirectory() + "/picFolder/";
			String name = FileUtils.getLineNFromFile(this, 0, userProfileFileName);
			if (name == null || name.equalsIgnoreCase(""))
			{
				name = "UserProfile";
			}
			imageFilePath = picPath + "IR_" + name + "_fs.jpg";
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture, or any other request code, leaves this screen unchanged.
		if (requestCode == TAKE_PHOTO_CODE && resultCode == RESULT_OK)
		{
			try
			{
				getImageName();

				rescaleImageAndSaveTempImage();
				// The check applies to whichever path is current: the scaled copy, or the
				// full-size file if rescaling failed.
				if (!FileUtils.isFileAvailableInSDCard(this, imageFilePath))
				{
					throw new Exception("Image not found " + imageFilePath);
				}
			}
			catch (final Exception e)
			{
				Log.d("MYFLARE ALERT", "onActivityResult Exception " + e.getMessage());
				ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
				this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						AlertUtils.showAlertIfNoneShown(ReportIncidentMain.this, null,
								"Report Incident Failure. Unable to save image.");
					}
				});

				return;
			}

			// The photo path and strIncidentReportType go to ReportIncidentTextOrImage, and this
			// screen finishes.
			final Intent intent = new Intent(this, ReportIncidentTextOrImage.class);
			intent.putExtra("REPORT TYPE", strIncidentReportType);
			intent.putExtra("IMAGE_PATH", imageFilePath);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The setup re-runs on resume only for the "alert" app variant and only after a passing
		// server check; otherwise the views bound in onCreate stay as they are.
		if (ApplicationData.getAppName(this).equalsIgnoreCase("alert"))
		{
			if (AlertAppCommonFunctions.contactServerAndUpdateDetailsIfRequired(this))
			{
				initiateReportModeFunctionality();
			}
		}
	}

	public void initiateReportModeFunctionality()
	{
		initializeViews();
		setBackLightFunctionality();
	}

	public void navToAlertScreen()
	{

		final Intent intent = new Intent(ReportIncidentMain.this, ActivationMenuScreen.class);
		startActivity(intent);
		this.finish();
	}

	public void implCallFunctionality()
	{
		// With a network, an incident mail record of type "Call" is sent first and its result is
		// ignored; the number is dialled either way.
		if (NetworkUtils.isNetworkAvailable(this))
		{
			final MailServiceRecord mailServiceRecord = new MailServiceRecord(this, "incident", "Call");
			mailServiceRecord.sendMessage();
			callReportIncidentNo();
		}
		else
		{
			callReportIncidentNo();
		}
	}

	/**
	 * Prefers the incident email from the options record. When that record or its email is missing
	 * or empty, it falls back to line index 7 of the preferences file. It returns null when the
	 * preferences list is null.
	 */
	public static String getReportEmail(Context context)
	{
		String returnStr = null;
		final OptionsRecord optionsRecord = AlertAppCommonFunctions.readOptionsRecord(context);
		if ((optionsRecord == null) || (optionsRecord.strIncidentEmail == null)
				|| (optionsRecord.strIncidentEmail.length() == 0))
		{
			final List<String> strPrefList = FileUtils.readFileLines(context,
					context.getResources().getString(R.string.preferencesFile));

			if (strPrefList != null)
			{
				returnStr = strPrefList.get(7);
			}
		}
		else
		{
			returnStr = optionsRecord.strIncidentEmail;
		}
		return returnStr;
	}

	public void startReportIncidentFunctionality(final String reportType)
	{
		final String incidentEmail = getReportEmail(this);
		// check for security circle override
		final SecurityCircle theMatchingSecurityCircle = PortnexusUtils.getCurrentSecurityCircle(this);
		// Proceeds if either this email or the security circle's incident email exists. The
		// network is checked only after that, so a missing email is reported first.
		if ((incidentEmail != null && !incidentEmail.equalsIgnoreCase(""))
				|| (theMatchingSecurityCircle != null && theMatchingSecurityCircle.hasIncidentEmail()))
		{
			if (NetworkUtils.isNetworkAvailable(this))
			{
				navToReportIncidentTextScreen(reportType);
			}
			else
			{
				AlertUtils.AlertDialogDisplay(this, "Please check Internet connection and try again.");
			}
		}
		else
		{
			AlertUtils.AlertDialogDisplay(this, "Please configure Incident Report email in Options screen.");
		}
	}

	/**
	 * Request code for the camera intent.
	 */

	int TAKE_PHOTO_CODE = 0;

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
