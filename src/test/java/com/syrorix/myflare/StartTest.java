/*
 * Robolectric tests of which screen follows the splash screen, driven by the trial file on
 * external storage and the licence file written through FileUtils. Each test sets up these files
 * before Screens.launch, then lets time pass and checks the resulting activity.
 */
package com.syrorix.myflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.syrorix.myflare.common.ui.screens.AssignTextRecipients;
import com.syrorix.myflare.common.ui.screens.EULAActivity;
import com.syrorix.myflare.common.ui.screens.SplashScreen;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflarealert.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1: the splash screen, the 30-day trial and the licence file decide the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static File trialFile() {
		return new File(Environment.getExternalStorageDirectory(), Screens.context().getString(R.string.trial_filename));
	}

	/** The README's start command runs this test: it prints the screen a new user lands on. */
	@Test
	public void freshStartLandsOnTheEula() {
		Activity screen = Screens.follow(Screens.launch(), 1000);
		System.out.println(Screens.describe(screen));
		assertTrue(screen instanceof EULAActivity);
		// The test never creates this file, so its existence shows that the start wrote it.
		assertTrue(trialFile().exists());
	}

	@Test
	public void expiredTrialStaysOnTheSplashScreen() throws Exception {
		File trial = trialFile();
		assertTrue(trial.createNewFile());
		// 31 days back is 31 × 86,400,000 = 2,678,400,000 ms, one day past the trial. The 31L
		// keeps the product in long, because it exceeds Integer.MAX_VALUE.
		trial.setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
		// The licence is accepted as well, so the expired trial is the only reason left to stay on
		// the splash screen.
		FileUtils.writeTextFile(Screens.context(), Screens.context().getString(R.string.licenseFile), "accepted");

		Activity splash = Screens.launch();
		Screens.idle(1000);

		assertTrue(splash instanceof SplashScreen);
		assertNull(Screens.next(splash));
		assertEquals(Screens.context().getString(R.string.trial_done_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void licensedStartGoesOnToTheTextRecipients() {
		// Unlike the fresh start, the licence file exists before launch, and that alone takes the
		// start past the EULA.
		FileUtils.writeTextFile(Screens.context(), Screens.context().getString(R.string.licenseFile), "accepted");

		Activity splash = Screens.launch();
		Screens.idle(1000);

		assertTrue(Screens.next(splash) instanceof AssignTextRecipients);
	}
}
