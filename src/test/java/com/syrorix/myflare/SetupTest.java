/*
 * Robolectric tests that walk the EULA and the setup wizard through real screens with Screens.
 * They check the files each step writes, the status and next screen ScreenUtils derives from those
 * files, and the mails and SMS FinalSetup sends to the contacts. Mail is caught by the Mailbox
 * rule, and SMS by Robolectric's ShadowSmsManager. The package-visible helpers type, click,
 * dialogMessage and choosePhotoFromGallery fill fields, press buttons, and read the outcome.
 * Background senders run on their own threads, so several checks poll with real sleeps plus looper
 * idles.
 */
package com.syrorix.myflare;

import static com.syrorix.myflare.common.utils.ScreenUtils.FINAL_SETUP_COMPLETE;
import static com.syrorix.myflare.common.utils.ScreenUtils.INIT_EMAIL_SETUP_COMPLETED;
import static com.syrorix.myflare.common.utils.ScreenUtils.INIT_TEXT_SETUP_COMPLETED;
import static com.syrorix.myflare.common.utils.ScreenUtils.LICENSE_AGREEMENT_COMPLETED;
import static com.syrorix.myflare.common.utils.ScreenUtils.NO_DATA_AVAILABLE;
import static com.syrorix.myflare.common.utils.ScreenUtils.PROMOCODE_PAGE_COMPLETED;
import static com.syrorix.myflare.common.utils.ScreenUtils.USER_PROFILE_SETUP_COMPLETED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.syrorix.myflare.common.ui.screens.ActivationMenuScreen;
import com.syrorix.myflare.common.ui.screens.AssignEmailRecipients;
import com.syrorix.myflare.common.ui.screens.AssignTextRecipients;
import com.syrorix.myflare.common.ui.screens.EULAActivity;
import com.syrorix.myflare.common.ui.screens.FinalSetup;
import com.syrorix.myflare.common.ui.screens.MainMenu;
import com.syrorix.myflare.common.ui.screens.OptionsScreen;
import com.syrorix.myflare.common.ui.screens.UserProfileScreen;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.ScreenUtils;
import com.syrorix.myflarealert.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** J2 and J3: the EULA, then the setup wizard up to the mails and SMS that tell the contacts. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	@Rule
	public Mailbox mailbox = new Mailbox();

	private final Context context = Screens.context();

	/**
	 * The id must name an EditText, or the cast fails.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the screen it started, or null. */
	static Activity click(Activity screen, int id) {
		// A click that only shows a validation dialog starts nothing, so the result is null.
		screen.findViewById(id).performClick();
		return Screens.next(screen);
	}

	static String dialogMessage() {
		// This reads the most recent alert dialog; it fails with a NullPointerException if none
		// has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * n counts from zero: line(0, R.string.licenseFile) is the file's first line.
	 */
	private String line(int n, int file) {
		return FileUtils.getLineNFromFile(context, n, context.getString(file));
	}

	private File userInfoRecord() {
		// The user-info record sits under external storage in a userinfo directory, not in the
		// app's private files.
		return new File(Environment.getExternalStorageDirectory() + "/userinfo/", context.getString(R.string.userInfoFile));
	}

	@Test
	public void eulaDoneRecordsTheLicenceAndGoesOnToTheTextRecipients() throws Exception {
		Activity eula = Screens.open(EULAActivity.class, null);
		eula.findViewById(R.id.fab).performClick();
		// The EULA server cannot be reached from here; the code takes its error as acceptance.
		Activity next = null;
		// The wait is real time for the background request plus looper time for what it posts, up
		// to 400 × 50 ms = 20 s.
		for (int i = 0; i < 400 && next == null; i++) {
			Thread.sleep(50);
			Screens.idle(50);
			next = Screens.next(eula);
		}
		assertTrue(next instanceof AssignTextRecipients);
		assertEquals("Licence Accepted", line(0, R.string.licenseFile));
		// The dispatch address must be one of dispatch0 to dispatch7 at relay.example.
		assertTrue(line(0, R.string.dispatchAddressFile).matches("dispatch[0-7]@relay\\.example"));
		assertTrue(userInfoRecord().exists());
	}

	@Test
	public void newUserSetsUpTwoContactsWhoAreToldOnce() throws Exception {
		// The licence file alone sends the splash on to the text recipients, as the status table
		// in a later test shows.
		FileUtils.writeTextFile(context, context.getString(R.string.licenseFile), "Licence Accepted");
		Activity splash = Screens.launch();
		// Idling 1 s lets the splash's delayed start run before next reads the queue.
		Screens.idle(1000);
		Activity screen = Screens.next(splash);

		// Fields 1 and 3 are filled and 2 is left blank; the last SMS later goes to 5550003.
		type(screen, R.id.txtAssgnTxtRcptsPhone1, "5550001");
		type(screen, R.id.txtAssgnTxtRcptsPhone3, "5550003");
		screen = click(screen, R.id.btnAssgnTxtRcptsNext);
		type(screen, R.id.txtAssgnEmailRcptsEmail1, "ann@home.example");
		type(screen, R.id.txtAssgnEmailRcptsEmail2, "bob@work.example");
		screen = click(screen, R.id.btnAssgnEmailRcptsNext);

		type(screen, R.id.txtUserProfileName, "Carol");
		type(screen, R.id.txtUserProfileEmail, "carol@home");
		// An address with no dot after the @ is refused, so no screen follows and a dialog
		// explains why.
		assertNull(click(screen, R.id.btnUserProfileNext));
		assertEquals("Please enter valid Email.", dialogMessage());
		type(screen, R.id.txtUserProfileEmail, "carol@example.com");
		choosePhotoFromGallery(screen);
		screen = click(screen, R.id.btnUserProfileNext);

		type(screen, R.id.txtOptionsSecurityNo, "5559110");
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		screen = click(screen, R.id.btnOptionsSave);
		assertTrue(screen instanceof FinalSetup);

		// await(2) waits for two mails; the first one goes to both email recipients.
		MimeMessage[] mails = mailbox.await(2);
		assertEquals(2, mails.length);
		assertEquals("[ann@home.example, bob@work.example]", Arrays.toString(mails[0].getAllRecipients()));
		assertEquals("You are my MyFlare Alert Emergency Contact", mails[0].getSubject());
		assertTrue(Mailbox.body(mails[0]).contains("emergency contacts") && Mailbox.body(mails[0]).contains("<br/><br/>Carol"));
		// The SMS is checked only after the sender thread has closed the dialog, so sending is
		// finished.
		awaitProgressDialogClosed();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("5550003", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText().contains("MyFlare Emergency Contact"));

		assertEquals("5559110", line(0, R.string.preferencesFile));
		assertTrue(FileUtils.isFileAvailable(context, "config_status.txt"));
		assertEquals("5559110", FileUtils.readFileLinesOnSDCard(context, userInfoRecord().getPath(), true).get(5));
		assertTrue(new File(line(10, R.string.userprofileFile)).length() > 0);

		// Opened again, the screen tells nobody.
		sms.clearLastSentTextMessageParams();
		// Opening the screen again starts the sender, but it sends nothing: the mail count stays
		// at 2 and no SMS is recorded.
		Screens.open(FinalSetup.class, null);
		awaitProgressDialogClosed();
		assertEquals(2, mailbox.greenMail.getReceivedMessages().length);
		assertNull(sms.getLastSentTextMessageParams());
		// The click goes to the first FinalSetup instance, not the one just reopened.
		assertTrue(click(screen, R.id.btnSetUpCompleteSetup) instanceof MainMenu);
	}

	/** FinalSetup's sender thread closes the progress dialog when it is done. */
	private static void awaitProgressDialogClosed() throws InterruptedException {
		// This waits up to 200 × 50 ms = 10 s; it fails with a NullPointerException if no dialog
		// was ever shown.
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(50);
			Screens.idle(50);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The gallery (Robolectric's media provider) holds one picture, which the user picks. */
	static void choosePhotoFromGallery(Activity profile) throws Exception {
		Context context = Screens.context();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Robolectric's media provider gives the new row a DATA path but no file, so the picture
		// is written there as a 600 × 800 PNG.
		Uri picture = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (Cursor cursor = context.getContentResolver().query(picture, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			// An empty cursor passes null to File and fails with a NullPointerException.
			file = new File(cursor.moveToFirst() ? cursor.getString(0) : null);
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		profile.findViewById(R.id.imgUserCamerIcon).performClick();
		IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		// receiveResult hands the picked picture's URI to the profile screen's result handler, as
		// the gallery would.
		shadowOf(profile).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void setupFilesDecideTheStateAndTheScreenAfterTheSplash() {
		// Any set-up activity serves as the context ScreenUtils needs.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		// Each row gives the file to write (0 for none), the status expected, and the screen the
		// splash should lead to. Files build up across rows and are never removed in the loop.
		Object[][] steps = {
				{ 0, NO_DATA_AVAILABLE, EULAActivity.class },
				// here the screen choice writes the user-info record
				{ R.string.licenseFile, LICENSE_AGREEMENT_COMPLETED, AssignTextRecipients.class },
				{ 0, PROMOCODE_PAGE_COMPLETED, AssignTextRecipients.class },
				{ R.string.phoneListFile, INIT_TEXT_SETUP_COMPLETED, AssignEmailRecipients.class },
				{ R.string.emailListFile, INIT_EMAIL_SETUP_COMPLETED, UserProfileScreen.class },
				{ R.string.userprofileFile, USER_PROFILE_SETUP_COMPLETED, OptionsScreen.class },
				{ R.string.preferencesFile, FINAL_SETUP_COMPLETE, ActivationMenuScreen.class } };
		for (Object[] step : steps) {
			// Only whether the file exists is checked, so the content "x" does not matter.
			if ((int) step[0] != 0) {
				FileUtils.writeTextFile(context, context.getString((int) step[0]), "x");
			}
			assertEquals(step[1], ScreenUtils.getApplicationStatus(any));
			assertEquals(step[2], ScreenUtils.getScreenAfterSplashScreen(any));
		}
		// E-mail recipients alone complete the setup too.
		new File(context.getFilesDir(), context.getString(R.string.phoneListFile)).delete();
		// The status is FINAL_SETUP_COMPLETE without the phone list once the e-mail list exists.
		assertEquals(FINAL_SETUP_COMPLETE, ScreenUtils.getApplicationStatus(any));
	}

	@Test
	public void setupScreensRefuseWhatTheyCannotSave() {
		Intent extras = new Intent().putExtra("IS_CONFIGURE_APP", "false");
		assertNull(click(Screens.open(AssignTextRecipients.class, extras), R.id.btnAssgnTxtRcptsNext));
		assertEquals("Please enter at least one Text Recipient", dialogMessage());
		assertNull(click(Screens.open(AssignEmailRecipients.class, extras), R.id.btnAssgnEmailRcptsNext));
		assertEquals("Please enter at least one Email Recipient", dialogMessage());
		Activity profile = Screens.open(UserProfileScreen.class, extras);
		type(profile, R.id.txtUserProfileEmail, "carol@example.com");
		assertNull(click(profile, R.id.btnUserProfileNext));
		assertEquals("Please enter Name and Email.", dialogMessage());
		// A picture the gallery no longer holds leaves the default photo.
		profile.findViewById(R.id.imgUserCamerIcon).performClick();
		IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		// No gallery row has id 999.
		Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999);
		shadowOf(profile).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(gone));
		ImageView photo = profile.findViewById(R.id.imgUserProfilePhoto);
		assertEquals(R.drawable.default_image, shadowOf(photo.getDrawable()).getCreatedFromResId());

		// With no active network the options screen refuses to save.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(click(Screens.open(OptionsScreen.class, extras), R.id.btnOptionsSave));
		assertEquals("Please check Internet connection and try again.", dialogMessage());
		// A screen that refused to save leaves none of the setup files behind.
		for (int file : new int[] { R.string.phoneListFile, R.string.emailListFile, R.string.userprofileFile, R.string.preferencesFile }) {
			assertFalse(FileUtils.isFileAvailable(context, context.getString(file)));
		}
		assertFalse(FileUtils.isFileAvailable(context, "config_status.txt"));
	}

	@Test
	public void optionsWithoutAStoredRecordStillCompleteTheSetup() {
		// No OptionsRecord is written first, unlike the zone test.
		Activity options = Screens.open(OptionsScreen.class, new Intent().putExtra("IS_CONFIGURE_APP", "false"));
		type(options, R.id.txtOptionsSecurityNo, "5559110");
		options.findViewById(R.id.btnOptionsSave).performClick();
		assertEquals(FinalSetup.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5559110", line(0, R.string.preferencesFile));
		assertTrue(FileUtils.isFileAvailable(context, "config_status.txt"));
	}

	@Test
	public void recipientListsAndAddressesFollowTheCodesRules() {
		// Null, empty and whitespace-only entries are dropped and order is kept; when nothing
		// remains the result is null, not an empty list.
		assertEquals(Arrays.asList("5550001", "5550003"), ScreenUtils.trimStringList(Arrays.asList("5550001", "", "  ", null, "5550003", "\n")));
		assertNull(ScreenUtils.trimStringList(Arrays.asList("", " ")));
		assertTrue(ScreenUtils.isEmailValid("carol.b-2@mail.example.com"));
		assertFalse(ScreenUtils.isEmailValid("carol@home"));
		assertFalse(ScreenUtils.isEmailValid("carol example.com"));
	}
}
