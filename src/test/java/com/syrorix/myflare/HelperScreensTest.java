/*
 * Drives screens that sit outside the main flow. These are the location prompt, the About page,
 * the system-access screen with its progress bar, and the licence screen. Each test opens one
 * screen and presses its buttons, then checks the next screen started, whether the screen
 * finished, and the files or toast left behind. The system-access test drives the activity through
 * an `ActivityController`, so it can restore saved progress and rotate. It polls for the next
 * screen because that screen only starts once the progress run ends.
 */
package com.syrorix.myflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrorix.myflare.common.ui.screens.AboutScreen;
import com.syrorix.myflare.common.ui.screens.AssignTextRecipients;
import com.syrorix.myflare.common.ui.screens.EnableGPSActivity;
import com.syrorix.myflare.common.ui.screens.LicenseAgreement;
import com.syrorix.myflare.common.ui.screens.MainMenu;
import com.syrorix.myflare.common.ui.screens.SystemAccess;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflarealert.R;

import java.util.Calendar;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J13: the location prompt, the about page and the world editions' first screens. */
@RunWith(RobolectricTestRunner.class)
public class HelperScreensTest {

	/**
	 * Short alias used where a context is needed inside resource and file lookups.
	 */
	private static Context ctx() {
		return Screens.context();
	}

	private static Activity gpsPrompt() {
		// Opened with FLAG_ACTIVITY_NEW_TASK, as a start from outside an activity would need.
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Screens.open(EnableGPSActivity.class, intent);
	}

	@Test
	public void gpsPromptOpensLocationSettingsOrCancelsButIgnoresATouchOutside() {
		Activity prompt = gpsPrompt();
		// A touch outside the window at (-10, -10) must not close the prompt.
		prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
		assertFalse(prompt.isFinishing());

		prompt.findViewById(R.id.buttonEnableGPS).performClick();
		// The enable button opens the system location settings and then finishes the prompt.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(prompt).getNextStartedActivity().getAction());
		assertTrue(prompt.isFinishing());

		// The first prompt has finished, so cancelling is checked on a new one.
		Activity cancelled = gpsPrompt();
		cancelled.findViewById(R.id.buttonCancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getNextStartedActivity());
	}

	@Test
	public void aboutScreenShowsTheBundledHelpPage() throws Exception {
		Activity about = Screens.open(AboutScreen.class, null);
		WebView help = (WebView) about.findViewById(R.id.lblHelpScreenBody);

		// The help page comes from the raw resource folder rather than the network, and the plain
		// text body is hidden.
		assertEquals("file:///android_res/raw/help.html", shadowOf(help).getLastLoadedUrl());
		assertTrue(help.isShown());
		assertEquals(View.GONE, about.findViewById(R.id.lblAboutScreenBody).getVisibility());
		// The web view finds android_res/raw/help.html by the resource's type and name.
		int id = ctx().getResources().getIdentifier("help", "raw", ctx().getPackageName());
		// The \A delimiter makes `next()` return the whole stream as one token.
		try (Scanner page = new Scanner(ctx().getResources().openRawResource(id), "UTF-8").useDelimiter("\\A")) {
			assertTrue(page.next().contains("<html>"));
		}

		about.findViewById(R.id.btnAboutReturnMainMenuButton).performClick();
		// Return starts the main menu by class name.
		assertEquals(MainMenu.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opened as after a rotation near the end of its progress run (a fresh run takes 16 s), then
	 * given a change it takes itself and a rotation, after which only the new screen goes on.
	 */
	@Test
	public void systemAccessListsWhatTheAppUsesThenOpensTheLicence() throws Exception {
		ActivityController<SystemAccess> controller = Robolectric.buildActivity(SystemAccess.class);
		// Non-configuration state of 85 makes the screen start as if its progress had reached 85
		// before a rotation.
		shadowOf(controller.get()).setLastNonConfigurationInstance(85);
		// A configuration change with the unchanged configuration still recreates the activity, so
		// `get()` is read only after it.
		controller.setup().configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
		SystemAccess access = controller.get();

		String screen = Screens.describe(access);
		// The first line of the body and the first and fifth points must appear in the screen's
		// text.
		assertTrue(screen, screen.contains(ctx().getResources().getStringArray(R.array.systemaccesspage_body)[0]));
		for (int point : new int[] { R.array.systemaccesspage_body_point1, R.array.systemaccesspage_body_point5 }) {
			assertTrue(screen, screen.contains(ctx().getResources().getStringArray(point)[0]));
		}
		assertEquals("+", ((TextView) access.findViewById(R.id.lblBullet3)).getText().toString());
		Thread.sleep(500);
		// Half a second later the bar has moved past the restored 85, so the run resumed from
		// there and not from zero.
		assertTrue(((ProgressBar) access.findViewById(R.id.prog)).getProgress() > 85);

		Configuration rotated = new Configuration(access.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A real orientation change; the controller now holds the recreated activity, and the old
		// one must not start anything itself.
		access = controller.configurationChange(rotated).get();
		Intent next = null;
		// Polls every 50 ms for up to 10 s; the sleep sits in the update part of the loop.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			next = shadowOf(access).getNextStartedActivity();
		}
		// A timeout leaves `next` null and fails here with a NullPointerException rather than an
		// assertion message.
		assertEquals(LicenseAgreement.class.getName(), next.getComponent().getClassName());
		assertTrue(access.isFinishing());
		// A further second with nothing more started shows that only one screen went on to the
		// licence.
		Thread.sleep(1000);
		assertNull(shadowOf(access).getNextStartedActivity());
	}

	@Test
	public void acceptingTheLicenceWritesItAndTheDispatchAddressThenStartsSetup() {
		Activity licence = Screens.open(LicenseAgreement.class, null);
		// The hour is read before Accept because the dispatch address is chosen by the hour of
		// day.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		licence.findViewById(R.id.btnLcAgAccept).performClick();

		assertEquals("Licence Accepted", FileUtils.getLineNFromFile(ctx(), 0, ctx().getString(R.string.licenseFile)));
		// Hours 0–9 give 0 and 10–12 give 1. Hours 13–22 give (hour − 13) / 2 + 2, so 13 gives 2,
		// 17 gives 4 and 22 gives 6. Hour 23 gives 7.
		int sender = hour <= 9 ? 0 : hour <= 12 ? 1 : hour <= 22 ? (hour - 13) / 2 + 2 : 7;
		String dispatch = FileUtils.getLineNFromFile(ctx(), 0, ctx().getString(R.string.dispatchAddressFile));
		assertEquals("dispatch" + sender + "@dispatch.example", dispatch);
		Activity next = Screens.next(licence);
		assertTrue(next instanceof AssignTextRecipients);
		// Setup starts on the text recipients screen with IS_CONFIGURE_APP "false".
		assertEquals("false", next.getIntent().getStringExtra("IS_CONFIGURE_APP"));
		assertTrue(licence.isFinishing());
	}

	@Test
	public void rejectingTheLicenceClosesWithoutWritingIt() {
		Activity licence = Screens.open(LicenseAgreement.class, null);
		licence.findViewById(R.id.btnLcAgReject).performClick();

		assertTrue(licence.isFinishing());
		// The toast text is compared exactly, leading space included.
		assertEquals(" Application cannot be run without accepting Licence", ShadowToast.getTextOfLatestToast());
		// Rejecting leaves neither the licence file nor the dispatch address file behind.
		assertFalse(FileUtils.isFileAvailable(ctx(), ctx().getString(R.string.licenseFile)));
		assertFalse(FileUtils.isFileAvailable(ctx(), ctx().getString(R.string.dispatchAddressFile)));
		assertNull(shadowOf(licence).getNextStartedActivity());
	}
}
