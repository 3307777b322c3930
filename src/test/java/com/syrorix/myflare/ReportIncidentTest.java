/*
 * Checks the Report Incident flow from the alert screen through the call, text and image reports.
 * `setUp` writes the files setup leaves, including the reporting flag and the incident number and
 * address. `saveCircle` stores a security circle that can add a number or address. Each test
 * reaches the report screen from a fresh launch, acts, and reads the mails caught by `Mailbox`,
 * the intents started and the dialog answers. `answer` polls for each answer, because sending
 * happens off the main thread before the dialog appears.
 */
package com.syrorix.myflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrorix.myflare.common.domain.SecurityCircle;
import com.syrorix.myflare.common.ui.screens.ActivationMenuScreen;
import com.syrorix.myflare.common.ui.screens.ReportIncidentMain;
import com.syrorix.myflare.common.ui.screens.ReportIncidentTextOrImage;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflarealert.R;

import java.io.FileOutputStream;
import java.util.Arrays;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J11: the alert screen's Report Incident button, and the call, text and image reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportIncidentTest {

	@Rule
	public Mailbox mailbox = new Mailbox();

	/** The files the setup wizard leaves behind, with the given options. */
	private static void setUp(boolean reporting, String incidentNo, String incidentEmail) {
		Context c = Screens.context();
		FileUtils.writeTextFile(c, c.getString(R.string.licenseFile), "Licence Accepted");
		FileUtils.writeTextFile(c, c.getString(R.string.phoneListFile), "5551230001\n");
		FileUtils.writeTextFile(c, c.getString(R.string.emailListFile), "friend@home.example\n");
		FileUtils.writeTextFile(c, c.getString(R.string.userprofileFile), "Ann Lee\nann@home.example\n\nF\n5\n6\n120\n\n\n\nnull\n");
		// The reporting flag is the second line and the incident number and address are the
		// seventh and eighth. The card file below carries the same values, separated by CRLF and
		// ending in "FileEnd".
		FileUtils.writeTextFile(c, c.getString(R.string.preferencesFile),
				"5551230002\n" + reporting + "\nfalse\n3\nfalse\n5551230003\n" + incidentNo + "\n" + incidentEmail + "\nfalse\n");
		FileUtils.writeTextFile(c, "config_status.txt", "Congiguration Complete");
		FileUtils.writeFileOnSdCard(c, Environment.getExternalStorageDirectory() + "/userinfo/", c.getString(R.string.userInfoFile),
				"\r\n\r\n\r\n\r\n\r\n5551230002\r\n" + incidentNo + "\r\n" + incidentEmail + "\r\n\r\nFileEnd\r\n", true);
	}

	private static void saveCircle(String phone, String email) {
		SecurityCircle circle = new SecurityCircle();
		circle.incidentPhone = phone;
		circle.incidentEmail = email;
		// Fields left null leave the incident number or address to the options.
		PortnexusUtils.saveCurrentSecurityCircle(Screens.context(), circle);
	}

	/** Starts the app, presses Report Incident on the alert screen; the screen it opened, or null. */
	private static Activity pressReportIncident() {
		// `follow` walks from the launch screen to the alert screen.
		Activity alert = Screens.follow(Screens.launch(), 1000);
		assertTrue(Screens.describe(alert), alert instanceof ActivationMenuScreen);
		alert.findViewById(R.id.imgBtnAlertScreenReportIncident).performClick();
		// `next` gives null if the button started nothing, as when reporting is off.
		return Screens.next(alert);
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown yet.
		return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Types the report, presses Send and waits for the answer (the code sleeps a second off the main thread). */
	private static void send(Activity compose, String text, String answer) throws InterruptedException {
		((EditText) compose.findViewById(R.id.edtRprtIncdntTextOrEmail)).setText(text);
		compose.findViewById(R.id.btnRprtIncdntSendTxtOrEmail).performClick();
		answer(answer);
	}

	private static void answer(String answer) throws InterruptedException {
		// Polls up to 100 times, sleeping and idling 100 ms each round (about 20 s), until the
		// latest dialog shows the expected text. It then presses OK.
		for (int i = 0; i < 100 && !answer.equals(dialogText()); i++) {
			Thread.sleep(100);
			Screens.idle(100);
		}
		assertEquals(answer, dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(10);
	}

	private static Activity textReportScreen() {
		Activity main = pressReportIncident();
		main.findViewById(R.id.btnReportIncidentText).performClick();
		Activity compose = Screens.next(main);
		assertTrue(compose instanceof ReportIncidentTextOrImage);
		return compose;
	}

	@Test
	public void callReportMailsTheIncidentAddressAndDialsTheCirclesNumber() throws Exception {
		setUp(true, "5551230004", "desk@campus.example");
		saveCircle("5551230009", null);
		Activity main = pressReportIncident();
		assertTrue(main instanceof ReportIncidentMain);

		main.findViewById(R.id.lytReportCall).performClick();

		MimeMessage[] mails = mailbox.await(1);
		assertEquals(1, mails.length);
		assertEquals("MyFlare Alert - Reporting using Call", mails[0].getSubject());
		// The mail goes to the incident address from the options.
		assertEquals("desk@campus.example", to(mails[0]));
		assertTrue(Mailbox.body(mails[0]).contains("Ann Lee"));
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the circle's number, not to the options' 5551230004.
		assertEquals(Uri.parse("tel:5551230009"), call.getData());

		// The call button stays disabled until the phone goes off-hook and back to idle.
		assertFalse(main.findViewById(R.id.lytReportCall).isEnabled());
		TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(main.findViewById(R.id.lytReportCall).isEnabled());
	}

	@Test
	public void textReportGoesToTheIncidentAndCircleAddresses() throws Exception {
		setUp(true, "5551230004", "desk@campus.example");
		// The circle has only an address, which is added to the options' address.
		saveCircle(null, "guard@circle.example");
		Activity compose = textReportScreen();
		((EditText) compose.findViewById(R.id.edtRprtIncdntTextOrEmail)).setText("Broken window at gate 3");
		compose.findViewById(R.id.btnRprtIncdntSendTxtOrEmail).performClick();

		// The mails go out while the main thread is left alone; then the answer is shown.
		MimeMessage[] mails = mailbox.await(2);
		assertEquals(2, mails.length);
		// The options' address is mailed first, then the circle's.
		assertEquals("desk@campus.example", to(mails[0]));
		assertEquals("guard@circle.example", to(mails[1]));
		for (MimeMessage mail : mails) {
			assertEquals("MyFlare Alert - Reporting using Text", mail.getSubject());
			String body = Mailbox.body(mail);
			// The body is HTML: the report, then the sign-off with the profile name.
			assertTrue(body, body.contains("Broken window at gate 3<br/><br/>Thanks,<br/><br/>Ann Lee"));
		}
		answer("Message successfully sent");
		assertTrue(Screens.next(compose) instanceof ReportIncidentMain);
	}

	@Test
	public void reportScreensKeepTheKeyguardOffUntilClosed() {
		setUp(true, "5551230004", "desk@campus.example");
		Intent text = new Intent().putExtra("REPORT TYPE", "Text");
		for (ActivityController<?> screen : Arrays.asList(Robolectric.buildActivity(ReportIncidentMain.class),
				Robolectric.buildActivity(ReportIncidentTextOrImage.class, text))) {
			// A pause and resume after setup checks that the keyguard stays off on resume as well.
			screen.setup().pause().resume();
			assertFalse(Screens.keyguardEnabled());
			screen.pause().stop().destroy();
			// The keyguard comes back only when the screen is torn down.
			assertTrue(Screens.keyguardEnabled());
		}
	}

	@Test
	public void imageReportAttachesTheScaledPhoto() throws Exception {
		setUp(true, "5551230004", "desk@campus.example");
		Activity main = pressReportIncident();
		main.findViewById(R.id.btnReportIncidentImage).performClick();

		// The camera is asked to write to a file URI that the screen chose.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			// A 1600 × 1200 JPEG stands where the camera would have written its photo.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with no data: the screen reads the photo from the file it named.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Activity compose = Screens.next(main);
		assertTrue(compose instanceof ReportIncidentTextOrImage);
		assertNotNull(((ImageView) compose.findViewById(R.id.imgRprtIncdntTextOrEmail)).getDrawable());

		send(compose, "Car parked on the fire lane", "Message successfully sent");

		MimeMessage mail = mailbox.await(1)[0];
		assertEquals("MyFlare Alert - Reporting using Image", mail.getSubject());
		Multipart parts = (Multipart) mail.getContent();
		assertEquals(2, parts.getCount());
		// The second part is the attachment, named after the profile name.
		assertEquals("IR_Ann Lee.jpg", parts.getBodyPart(1).getFileName());
		// The 1600-pixel photo arrives 800 pixels wide.
		assertEquals(800, BitmapFactory.decodeStream(parts.getBodyPart(1).getInputStream()).getWidth());
	}

	@Test
	public void reportingOffStaysOnTheAlertScreen() {
		setUp(false, "5551230004", "desk@campus.example");
		// With reporting off, no screen starts and a dialog points to the Options screen.
		assertNull(pressReportIncident());
		assertEquals("Please enable Incident Report in Options screen.", dialogText());
	}

	@Test
	public void missingNumberOrAddressIsRefused() {
		// Empty number and address, with no circle saved.
		setUp(true, "", "");
		Activity main = pressReportIncident();
		main.findViewById(R.id.btnReportIncidentText).performClick();
		// A missing address blocks the text report before its screen opens, and a missing number
		// blocks the call.
		assertEquals("Please configure Incident Report email in Options screen.", dialogText());
		assertNull(Screens.next(main));
		main.findViewById(R.id.lytReportCall).performClick();
		assertEquals("Please configure Incident Report No. in Options Screen", dialogText());
	}

	@Test
	public void failedOrUnaddressedReportStaysOnTheComposeScreen() throws Exception {
		// No address in the options; only the circle's address can receive the report.
		setUp(true, "5551230004", "");
		saveCircle(null, "guard@circle.example");
		Activity compose = textReportScreen();

		// With the server stopped the send fails, the screen stays, and Send is enabled again.
		mailbox.greenMail.stop();
		send(compose, "Broken window at gate 3", "MyFlare Alert service is down");
		assertNull(Screens.next(compose));
		assertTrue(compose.findViewById(R.id.btnRprtIncdntSendTxtOrEmail).isEnabled());

		// Without the circle no address is left, so the send is refused.
		PortnexusUtils.removeCurrentSecurityCircle(Screens.context());
		send(compose, "Broken window at gate 3", "NO Incident Email Configured.");
		assertNull(Screens.next(compose));
	}

	private static String to(MimeMessage mail) throws Exception {
		// Only the first recipient is compared, since each mail goes to one address.
		return mail.getAllRecipients()[0].toString();
	}
}
