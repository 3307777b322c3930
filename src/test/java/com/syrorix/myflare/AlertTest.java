/*
 * Drives the alert flow of the app end to end under Robolectric. setUp writes the files a finished
 * setup leaves and primes the shadow telephony, SMS and media services. Each test then walks the
 * screens through the helpers menu, pick, click, alert and run, and checks the activities,
 * services, broadcasts, SMS and mails that result. Every InitiateFlaresScreen a test opens is
 * recorded in runs so tearDown can terminate it. The await helper polls effects produced by the
 * run's own threads, idling the main looper between tries so posted work also proceeds.
 */
package com.syrorix.myflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.syrorix.myflare.common.services.FlareService;
import com.syrorix.myflare.common.ui.screens.ActivationMenuScreen;
import com.syrorix.myflare.common.ui.screens.AlertConfirmationScreen;
import com.syrorix.myflare.common.ui.screens.EmergencyRunScreen;
import com.syrorix.myflare.common.ui.screens.InitiateFlaresScreen;
import com.syrorix.myflare.common.ui.screens.InitiateWatchMeScreen;
import com.syrorix.myflare.common.ui.screens.MainMenu;
import com.syrorix.myflare.common.ui.screens.PromocodeScreen;
import com.syrorix.myflare.common.utils.AlertAppCommonFunctions;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflare.common.utils.OptionsRecord;
import com.syrorix.myflare.common.utils.PortnexusUtils;
import com.syrorix.myflare.common.utils.VideoRecorderActivity;
import com.syrorix.myflarealert.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.util.ReflectionHelpers;

/** J6-J8: the alert screen and its modes, the flare run's phases and terminate, and Watch Me. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

	/**
	 * Collects the mails the runs send; tests read them either through await(n) or straight from
	 * its greenMail field.
	 */
	@Rule
	public Mailbox mailbox = new Mailbox();

	private Application app;
	private LocationManager gps;
	private TelephonyManager phone;
	/**
	 * Filled only by alert and run, so tearDown sees every flare run screen a test opened,
	 * including ones the test never terminated.
	 */
	private final List<InitiateFlaresScreen> runs = new ArrayList<InitiateFlaresScreen>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Both managers are shadowed below: gps takes simulated fixes and listener counts, phone
		// takes network type and call state.
		gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The host: a phone with an SMS service on a network, and sound.
		Screens.installSmsService();
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// Every media source reports a 1000 ms duration and no preparation delay, so the siren's
		// MediaPlayer can prepare and start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		// What the setup wizard leaves: licence, recipients, profile, options and the user-info record.
		write(R.string.licenseFile, "Licence Accepted");
		write(R.string.dispatchAddressFile, "dispatch0@relay.example");
		write(R.string.phoneListFile, "5550001\n5550002\n");
		write(R.string.emailListFile, "ann@home.example\nbob@home.example\n");
		// The sex, height and weight lines surface in the mail body as "Female", "5 Ft 6 In" and
		// "130 lbs", and the first line as the signature.
		write(R.string.userprofileFile, "Jane Doe\njane@home.example\n01/02/1990\nFemale\n5\n6\n130\n\n\n\nnull\n");
		// The first line is the number the Security alert calls; the flaresGoOn test rewrites this
		// file with a variant of it.
		write(R.string.preferencesFile, "5551110\ntrue\nfalse\n3\ntrue\n5552220\n5553330\nincident@desk.example\nfalse\n");
		FileUtils.writeTextFile(app, "config_status.txt", "Congiguration Complete");
		// A built but never created Activity, used only as the context the record calls take.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		OptionsRecord record = new OptionsRecord();
		// The hard-coded user info is filled first, then the security number and incident contacts
		// are overwritten to match the preferences file above.
		PromocodeScreen.updateUserInfoHardCoded(record, activity);
		record.strSecurityNo = "5551110";
		record.strIncidentNo = "5553330";
		record.strIncidentEmail = "incident@desk.example";
		record.writeToFile(activity);
	}

	/** Stops the runs a test leaves going, so their threads send nothing into the next test. */
	@After
	public void tearDown() {
		for (InitiateFlaresScreen run : runs) {
			// Runs the test already terminated are skipped, so terminateAction runs at most once
			// per screen from here.
			if (!run.terminated) {
				run.terminated = true;
				run.terminateAction();
			}
		}
	}

	@Test
	public void modesAreKeptThroughAlertModeCancelAndSetup() {
		Activity menu = menu();
		assertEquals("Security", mode(menu));

		menu = pick(menu, R.id.imgBtnAlertMode911);
		assertEquals("911", mode(menu));
		// The 911 button shows "911" on the menu but stores "Emergency" as the first line of the
		// previous-mode file.
		assertEquals("Emergency", FileUtils.getLineNFromFile(app, 0, app.getString(R.string.prevAlertModeFile)));

		Activity alertMode = click(menu, R.id.imgBtnAlertCurrentMode);
		// Choosing Watch Me and then Cancel must leave the saved 911 mode in place.
		alertMode.findViewById(R.id.imgBtnAlertModeWatchMe).performClick();
		menu = click(alertMode, R.id.imgBtnAlertModeCancel);
		assertEquals("911", mode(menu));

		Activity mainMenu = click(menu, R.id.imgBtnAlertScreenSetUp);
		assertTrue(mainMenu instanceof MainMenu);
		menu = click(mainMenu, R.id.btnMainMenuAlertScrnButton);
		assertEquals("911", mode(menu));

		// Watch Me is preselected when the picker opens on it, so Save alone keeps it.
		menu = pick(menu, R.id.imgBtnAlertModeWatchMe);
		// Opens the picker on the current mode and presses Save with nothing newly chosen.
		menu = click(click(menu, R.id.imgBtnAlertCurrentMode), R.id.imgBtnAlertModeSave);
		assertEquals("Watch Me", mode(menu));
	}

	@Test
	public void alertScreenKeepsTheKeyguardOffUntilClosed() {
		ActivityController<ActivationMenuScreen> screen = Robolectric.buildActivity(ActivationMenuScreen.class).setup();
		// A pause and resume cycle must leave the keyguard disabled; only destroy re-enables it.
		screen.pause().resume();
		assertFalse(Screens.keyguardEnabled());
		screen.pause().stop().destroy();
		assertTrue(Screens.keyguardEnabled());
	}

	@Test
	public void cancelWithinThreeSecondsReturnsWithTheMode() {
		Activity confirm = click(pick(menu(), R.id.imgBtnAlertModeTest), R.id.imgAlertMenuBodyLogo);
		assertTrue(confirm instanceof AlertConfirmationScreen);
		// Two seconds is still inside the three-second confirmation window, so Cancel is in time.
		Screens.idle(2000);
		Activity menu = click(confirm, R.id.btnCancelAlert);
		assertEquals("Test", mode(menu));
		// Another two seconds takes the clock past the three-second mark; no next screen shows the
		// cancel also stopped the timer.
		Screens.idle(2000);
		assertNull(Screens.next(menu));
	}

	@Test
	public void securityAlertSendsFlaresAndCallsSecurity() throws Exception {
		Activity flares = alert(menu());
		// Starting an alert starts FlareService before any fix arrives.
		assertTrue(shadowOf(app).getAllStartedServices().stream()
				.anyMatch(service -> service.getComponent().getClassName().equals(FlareService.class.getName())));
		fix(40.1234567, -73.9865812);

		// Waits up to 15 s for the run's thread to start the EmergencyRunScreen, whose PNUM is the
		// first preferences line.
		Intent call = await(() -> shadowOf(app).getNextStartedActivity(), 15);
		assertEquals(EmergencyRunScreen.class.getName(), call.getComponent().getClassName());
		assertEquals("5551110", call.getStringExtra("PNUM"));
		assertTrue(flares.isFinishing());
		TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// The last SMS goes to the last number in the phone list.
		assertEquals("5550002", sms.getDestinationAddress());
		// Coordinates are written with six decimals: 40.1234567 becomes 40.123457 and -73.9865812
		// becomes -73.986581.
		assertTrue(String.join("", sms.getParts()).endsWith("https://maps.google.com/maps?q=@40.123457,-73.986581&zoom=20"));
		MimeMessage mail = mailbox.await(3)[0];
		assertEquals("MyFlare Alert Emergency - Please Help!", mail.getSubject().trim());
		// Recipients are the e-mail list followed by the incident e-mail from the user-info
		// record.
		assertEquals("[ann@home.example, bob@home.example, incident@desk.example]", Arrays.toString(mail.getAllRecipients()));
		assertTrue(text(mail).contains("q=@40.123457,-73.986581"));
		Intent firstFix = broadcast(FlareService.BROADCAST_ACTION_FIRST_GPS_FIX);
		// The first-fix broadcast carries the unrounded latitude, unlike the messages.
		assertEquals(40.1234567, firstFix.getDoubleExtra(FlareService.EXTRA_LATITUDE, 0), 1e-9);

		// The dialer places the call; when it ends, phase 2 starts.
		Screens.open(call);
		Intent dial = await(() -> shadowOf(app).getNextStartedActivity(), 15);
		assertEquals("tel:5551110", dial.getDataString());
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// Off-hook then idle stands for a call that was placed and ended; the idle transition is
		// what starts phase 2.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertPhase2(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void emergencyAlertCalls911AndGoesOnWhenTheDialerReturns() throws Exception {
		alert(pick(menu(), R.id.imgBtnAlertMode911));
		fix(40.5, -73.5);
		Intent call = await(() -> shadowOf(app).getNextStartedActivity(), 15);
		assertEquals("911", call.getStringExtra("PNUM"));

		ActivityController<EmergencyRunScreen> run = Robolectric.buildActivity(EmergencyRunScreen.class, call).setup();
		// Waits for the screen's activityStarted flag before reading the dial intent it started.
		await(() -> run.get().activityStarted ? true : null, 5);
		assertEquals("tel:911", shadowOf(app).getNextStartedActivity().getDataString());
		// Pausing and resuming stands for the dialer returning, which must start phase 2.
		run.pause().resume();
		assertPhase2(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void terminateStopsSirenGpsAndServiceAndReturnsWithTheMode() throws Exception {
		menu();
		// Counted after the menu is up, so the comparison after terminate covers only the
		// listeners the run adds.
		int listeners = shadowOf(gps).getLocationUpdateListeners().size();
		InitiateFlaresScreen flares = run(InitiateFlaresScreen.class, true, false, false);
		MediaPlayer siren = ReflectionHelpers.getField(flares, "mpSiren");
		// Waits until the siren actually plays, so terminate is checked against a running player.
		await(() -> siren.isPlaying() ? true : null, 5);

		flares.findViewById(R.id.btnInitiateFlaresScrnTerminateMyFlare).performClick();
		// END is the state a released MediaPlayer reaches.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());
		assertEquals(listeners, shadowOf(gps).getLocationUpdateListeners().size());
		assertEquals(FlareService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		broadcast(FlareService.BROADCAST_ACTION_STOP_LOCATION_FLARES);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivationMenuScreen.class.getName(), back.getComponent().getClassName());
		assertEquals("Security", back.getStringExtra("SELECTED_MODE"));
		// The flag travels as the string "true", not as a boolean extra.
		assertEquals("true", back.getStringExtra("FORCE_SET_RUNMODE"));
	}

	@Test
	public void videoThenRepeatedFlaresEndATestRun() throws Exception {
		pick(menu(), R.id.imgBtnAlertModeTest);
		// A file at the name the run uses for its video, so phase 3 has something to attach.
		File video = new File(AlertAppCommonFunctions.getVideoFileName(app));
		try (FileWriter out = new FileWriter(video)) {
			out.write("the camera's clip");
		}
		fix(40.5, -73.5);
		// isGpsSent is static, so it is set by hand here and carries over to the run opened below.
		InitiateFlaresScreen.isGpsSent = true; // as phase 1 leaves it once it sent the fix
		Intent extras = new Intent();
		extras.putExtra("RUN_TYPE", "test run");
		extras.putExtra("IS_PHONE_CALL_MADE", true);
		Activity recorder = Screens.open(VideoRecorderActivity.class, extras);
		// The menu's Stop ends the recording and its timer; Start records anew.
		shadowOf(recorder).clickMenuItem(1);
		Screens.idle(VideoRecorderActivity.maxVideoSeconds * 1000L);
		assertNull(shadowOf(recorder).getNextStartedActivity());
		// Menu item 0 is Start; after the full maximum length the recorder moves on to the flare
		// run screen.
		shadowOf(recorder).clickMenuItem(0);
		Screens.idle(VideoRecorderActivity.maxVideoSeconds * 1000L);
		InitiateFlaresScreen flares = (InitiateFlaresScreen) Screens.next(recorder);
		runs.add(flares);
		assertTrue(flares.isVideoRecorded && flares.isPhase2Completed);

		// Phase 3 waits 15 s after the video, sends one round and ends the test run.
		AlertDialog end = await(ShadowAlertDialog::getLatestAlertDialog, 20);
		assertTrue(shadowOf(end).getMessage().toString().startsWith("The two emails"));
		assertTrue(String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts())
				.startsWith("Test Mode Help!"));
		MimeMessage mail = mailbox.await(3)[0];
		assertEquals("MyFlare Alert Test - Please Ignore!", mail.getSubject());
		// The second body part carries the video as an attachment under the file's own name.
		assertEquals(video.getName(), ((Multipart) mail.getContent()).getBodyPart(1).getFileName());
		// The first terminated test run is counted as "FirstClick".
		assertEquals("FirstClick", FileUtils.getLineNFromFile(app, 0, app.getString(R.string.initiateFlaresFile)));
		// The negative button leaves the dialog; one idled millisecond lets the return to the menu
		// run.
		end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle(1);
		assertEquals("Test", shadowOf(app).getNextStartedActivity().getStringExtra("SELECTED_MODE"));
	}

	@Test
	public void watchMeSendsOneSmsAndMailWithTheHeatMapToTheIncidentDesk() throws Exception {
		Activity watchMe = alert(pick(menu(), R.id.imgBtnAlertModeWatchMe));
		assertTrue(watchMe instanceof InitiateWatchMeScreen);
		// Waits up to 15 s for the call-made broadcast, even though no dialer activity is ever
		// started.
		await(() -> broadcast(FlareService.BROADCAST_ACTION_PHONE_CALL_MADE), 15);

		TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("5553330", sms.getDestinationAddress());
		String text = String.join("", sms.getParts());
		// No fix is simulated here, so the message ends with the "not available" text instead of a
		// map link.
		assertTrue(text.contains("heatmap.html?pnc=") && text.endsWith("My Current Location is not available on my device"));
		MimeMessage[] mails = mailbox.await(1);
		// Exactly one mail, and only to the incident desk, unlike the flare runs.
		assertEquals(1, mails.length);
		assertEquals("[incident@desk.example]", Arrays.toString(mails[0].getAllRecipients()));
		assertTrue(text(mails[0]).contains("heatmap.html?pnc="));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The phone reports no line number: the link carries none rather than "1".
		assertEquals("", PortnexusUtils.getMyPhoneNumber(watchMe));

		watchMe.findViewById(R.id.btnInitiateFlaresScrnTerminateMyFlare).performClick();
		assertEquals("Watch Me", shadowOf(app).getNextStartedActivity().getStringExtra("SELECTED_MODE"));
	}

	/** One round, video on but no e-mail recipients to send it to: the flares go on after the round. */
	@Test
	public void flaresGoOnAfterTheLastRoundWithoutVideo() throws Exception {
		// The email list is deleted next, so the only recipient left is the incident e-mail.
		write(R.string.preferencesFile, "5551110\ntrue\ntrue\n1\nfalse\n5552220\n5553330\nincident@desk.example\nfalse\n");
		new File(app.getFilesDir(), app.getString(R.string.emailListFile)).delete();
		// The first line selects Security, so the run is not a test run.
		write(R.string.prevAlertModeFile, "Security\r\nTest\r\n");
		InitiateFlaresScreen flares = run(InitiateFlaresScreen.class, true, true, true);
		Thread thread = ReflectionHelpers.getField(flares, "flaresThread");

		// Reads greenMail directly and returns the first mail as soon as any arrives, within 20 s.
		MimeMessage mail = await(() -> mailbox.greenMail.getReceivedMessages().length > 0 ? mailbox.greenMail.getReceivedMessages()[0] : null, 20);
		assertEquals("[incident@desk.example]", Arrays.toString(mail.getAllRecipients()));
		// A second after the round's mail, the flares thread must still be running.
		Thread.sleep(1000);
		assertTrue(thread.isAlive());
		flares.findViewById(R.id.btnInitiateFlaresScrnTerminateMyFlare).performClick();
		// Terminate must end the thread within five seconds.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	/** The run type follows the saved mode; the messages carry the link or the "not available" text. */
	@Test
	public void runTypeAndMessagesFollowTheModeAndTheFix() {
		FileUtils.writeTextFile(app, app.getString(R.string.prevAlertModeFile), "Test\r\nTest\r\n");
		InitiateFlaresScreen flares = run(InitiateFlaresScreen.class, true, true, true);
		// Each row pairs a saved mode with the run type expected; "SECURITY" in capitals still
		// gives distress, and an unknown mode falls back to test run.
		String[][] modes = { { "Emergency", "emergency" }, { "SECURITY", "distress" }, { "Watch Me", "watch me" },
				{ "Test", "test run" }, { "Other", "test run" } };
		for (String[] mode : modes) {
			FileUtils.writeTextFile(app, app.getString(R.string.prevAlertModeFile), mode[0] + "\r\nTest\r\n");
			assertEquals(mode[1], flares.getRunType());
		}

		// isGpsSent is static and is reset first, so the assertion below shows a {0, 0} fix does
		// not set it.
		InitiateFlaresScreen.isGpsSent = false;
		assertEquals("Test Mode Help! I believe I am in imminent danger and I need your help. "
				+ "My Current Location is not available on my device", flares.getSmsMessage(new double[] { 0, 0 }));
		String mail = flares.getMailMessage(new double[] { 0, 0 });
		assertTrue(mail.contains("<br/><br/>My Current Location is not available. The GPS on my phone does not have a fix on me yet."));
		assertTrue(mail.contains("<b>Sex:</b> Female<BR><b>Height:</b> 5 Ft 6 In<BR><b>Weight:</b> 130 lbs<BR><br/>Regards,<br/><br/>Jane Doe"));
		assertFalse(InitiateFlaresScreen.isGpsSent);

		FileUtils.writeTextFile(app, app.getString(R.string.prevAlertModeFile), "Security\r\nTest\r\n");
		// The result is dropped; the call makes the run pick up the Security mode, so the messages
		// below lose the "Test Mode" wording.
		flares.getRunType();
		assertEquals("Help! I believe I am in imminent danger and need your help immediately. "
				+ "My Current Location is: https://maps.google.com/maps?q=@-33.900000,151.200000&zoom=20",
				flares.getSmsMessage(new double[] { -33.9, 151.2 }));
		assertTrue(flares.getMailMessage(new double[] { -33.9, 151.2 }).contains("q=@-33.900000,151.200000&zoom=20"));
		assertTrue(InitiateFlaresScreen.isGpsSent);
	}

	/** Each terminated test run is counted: FirstClick, SecondClick, then the count is emptied and stays so. */
	@Test
	public void testRunsAreCountedOnTerminate() {
		FileUtils.writeTextFile(app, app.getString(R.string.prevAlertModeFile), "Test\r\nTest\r\n");
		// Four terminated test runs: the first two are counted, the third empties the count and
		// the fourth leaves it empty.
		for (String count : new String[] { "FirstClick", "SecondClick", "", "" }) {
			run(InitiateFlaresScreen.class, true, true, true).findViewById(R.id.btnInitiateFlaresScrnTerminateMyFlare).performClick();
			assertEquals(count, String.join("", FileUtils.readFileLines(app, app.getString(R.string.initiateFlaresFile))));
		}
	}

	// --- helpers ---

	private void write(int name, String text) {
		FileUtils.writeTextFile(app, app.getString(name), text);
	}

	/** The alert screen a set-up user lands on after the splash screen. */
	private static Activity menu() {
		// Launches the app and follows the splash screen for 1000 ms; a set-up user must land on
		// the alert screen.
		Activity menu = Screens.follow(Screens.launch(), 1000);
		assertTrue(menu instanceof ActivationMenuScreen);
		return menu;
	}

	private static Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Returns null when the click starts nothing, which tests check with assertNull.
		return Screens.next(screen);
	}

	private static String mode(Activity menu) {
		// The current-mode button doubles as the mode label, so its text is the mode shown.
		return ((TextView) menu.findViewById(R.id.imgBtnAlertCurrentMode)).getText().toString();
	}

	/** The current-mode button, a mode, Save: back on the alert screen. */
	private static Activity pick(Activity menu, int modeButton) {
		Activity alertMode = click(menu, R.id.imgBtnAlertCurrentMode);
		alertMode.findViewById(modeButton).performClick();
		return click(alertMode, R.id.imgBtnAlertModeSave);
	}

	/** The body logo, then the 3 s confirmation: the run's screen. */
	private Activity alert(Activity menu) {
		Activity confirm = click(menu, R.id.imgAlertMenuBodyLogo);
		// Three idle seconds run out the confirmation timer, so the next screen is the run itself.
		Screens.idle(3000);
		Activity run = Screens.next(confirm);
		runs.add((InitiateFlaresScreen) run);
		return run;
	}

	/** A run's screen opened at a later phase through the extras the code passes between phases. */
	private InitiateFlaresScreen run(Class<? extends InitiateFlaresScreen> cls, boolean phase1Done, boolean phase2Done, boolean called) {
		// The extras carry the phase flags the code passes between phases, letting a test open the
		// run mid-flow.
		Intent extras = new Intent();
		extras.putExtra("IS_PHASE1_COMPLETED", phase1Done);
		extras.putExtra("IS_PHASE2_COMPLETED", phase2Done);
		extras.putExtra("IS_PHONE_CALL_MADE", called);
		InitiateFlaresScreen run = (InitiateFlaresScreen) Screens.open(cls, extras);
		runs.add(run);
		return run;
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		shadowOf(gps).simulateLocation(location);
	}

	private Intent broadcast(String action) {
		// Returns the first broadcast with the action, or null so await keeps polling.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private static String text(MimeMessage mail) throws Exception {
		// The mail text is the first body part of the multipart content.
		return ((Multipart) mail.getContent()).getBodyPart(0).getContent().toString();
	}

	private static void assertPhase2(Intent intent) {
		assertEquals(InitiateFlaresScreen.class.getName(), intent.getComponent().getClassName());
		// Phase 2 needs phase 1 and the call done; missing flags default to false here.
		assertTrue(intent.getBooleanExtra("IS_PHASE1_COMPLETED", false) && intent.getBooleanExtra("IS_PHONE_CALL_MADE", false));
		// The default is true, so a missing phase-2 flag fails just like a true one.
		assertFalse(intent.getBooleanExtra("IS_PHASE2_COMPLETED", true));
	}

	/** Polls what the run's own threads do, idling the main looper between tries. */
	private static <T> T await(Supplier<T> check, int seconds) throws InterruptedException {
		// Ten tries a second, 100 ms apart: 15 s gives 150 tries.
		for (int i = 0; i < seconds * 10; i++) {
			T value = check.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
			// Idling one millisecond runs what the run's threads posted to the main looper.
			Screens.idle(1);
		}
		throw new AssertionError("nothing within " + seconds + " s");
	}
}
