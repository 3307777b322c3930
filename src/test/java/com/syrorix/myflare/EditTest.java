/*
 * Checks that each editor on the main menu saves only when the confirmation screen's Yes is
 * pressed. Before each test, files are written as if the licence and setup were done, so the menu
 * opens fully enabled. For each row of a table, the test edits one field and presses No, then
 * checks it is back on the editor with the file unchanged. It then repeats the edit and presses
 * Yes, which should return to the menu with the new line written. A second test deletes the
 * profile and checks that a picture chosen on the first save is kept.
 */
package com.syrorix.myflare;

import static com.syrorix.myflare.SetupTest.choosePhotoFromGallery;
import static com.syrorix.myflare.SetupTest.click;
import static com.syrorix.myflare.SetupTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.syrorix.myflare.common.ui.screens.MainMenu;
import com.syrorix.myflare.common.utils.FileUtils;
import com.syrorix.myflarealert.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: after setup the main menu opens each editor, whose Save goes through ConfirmationScreen. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

	/**
	 * One context shared by the helpers and the test, so every file read and write uses the same
	 * files directory.
	 */
	private final Context context = Screens.context();

	/**
	 * `file` is a string resource id whose value is the file name.
	 */
	private void write(int file, String text) {
		FileUtils.writeTextFile(context, context.getString(file), text);
	}

	/**
	 * Reads straight from the files directory, so the test sees exactly the bytes the editors
	 * wrote.
	 */
	private String read(int file) throws Exception {
		return new String(Files.readAllBytes(new File(context.getFilesDir(), context.getString(file)).toPath()));
	}

	/** The files the EULA and the setup wizard leave. */
	@Before
	public void setupDone() {
		// The menu status label is expected hidden and the editor buttons enabled with these files
		// present.
		write(R.string.licenseFile, "Licence Accepted");
		write(R.string.phoneListFile, "5550001\n5550003\n\n\n");
		write(R.string.emailListFile, "ann@home.example\n\n\n\n");
		write(R.string.userprofileFile, "Carol\ncarol@example.com\n\nFemale\n\n\n\n\n\n\nnull\n");
		write(R.string.preferencesFile, "5559110\nfalse\nfalse\n3\nfalse\n\n\n\nfalse\n");
		FileUtils.writeTextFile(context, "config_status.txt", "Congiguration Complete");
	}

	@Test
	public void editorsSaveOnYesAndGoBackOnNo() throws Exception {
		Activity menu = Screens.open(MainMenu.class, null);
		assertEquals(View.GONE, menu.findViewById(R.id.lblMainMenuStatus).getVisibility());
		assertTrue(menu.findViewById(R.id.btnMainMenuAssignTxtRecipients).isEnabled());

		// menu button, field, new value, save button, file, what Yes writes
		Object[][] editors = {
				{ R.id.btnMainMenuAssignTxtRecipients, R.id.txtAssgnTxtRcptsPhone2, "5550009", R.id.btnAssgnTxtRcptsNext,
						R.string.phoneListFile, "5550001\n5550009\n\n\n" },
				{ R.id.btnMainMenuAssignEmailRecipients, R.id.txtAssgnEmailRcptsEmail2, "bob@work.example", R.id.btnAssgnEmailRcptsNext,
						R.string.emailListFile, "ann@home.example\nbob@work.example\n\n\n" },
				{ R.id.btnMainMenuEditEmerMsg, R.id.txtEditEmgMsgText, "Come to the library", R.id.btnEditEmgMsgNxtButton,
						R.string.emergencyMessageFile, "Come to the library" },
				{ R.id.btnMainMenuOptions, R.id.txtOptionsTestNo, "5550100", R.id.btnOptionsSave,
						R.string.preferencesFile, "5559110\nfalse\nfalse\n3\nfalse\n5550100\n\n\nfalse\n" },
				{ R.id.btnMainMenuUserProfile, R.id.txtUserProfileDOB, "1990-02-03", R.id.btnUserProfileNext,
						R.string.userprofileFile, "Carol\ncarol@example.com\n1990-02-03\nFemale\n\n\n\n\n\n\nnull\n" } };
		for (Object[] editor : editors) {
			// Each table row holds the menu button, field, new value, save button, file and the
			// start of what Yes writes; these casts unpack it.
			int field = (int) editor[1], save = (int) editor[3], file = (int) editor[4];
			String value = (String) editor[2];
			// A file that setup never wrote, such as the emergency message, gives null, so the No
			// branch can also check that no file was created.
			String before = FileUtils.isFileAvailable(context, context.getString(file)) ? read(file) : null;

			Activity screen = click(menu, (int) editor[0]);
			type(screen, field, value);
			Activity confirmation = click(screen, save);
			// The confirmation screen must show the typed value before either answer.
			assertTrue(Screens.describe(confirmation).contains(value));
			Activity back = click(confirmation, R.id.btnConfirmationScrnNo);
			assertEquals(screen.getClass(), back.getClass());
			// No must leave the file byte for byte as it was, or still absent.
			assertEquals(before, FileUtils.isFileAvailable(context, context.getString(file)) ? read(file) : null);

			// The value is typed again on the screen No returned to, because only that screen's
			// class is checked, not its field contents.
			type(back, field, value);
			// Yes returns to the main menu, which becomes the menu for the next row.
			menu = click(click(back, save), R.id.btnConfirmationScrnYes);
			assertTrue(menu instanceof MainMenu);
			// Only the start is compared, since saving may write more after the expected lines; on
			// failure the message shows the whole file.
			assertTrue(read(file), read(file).startsWith((String) editor[5]));
		}
	}

	/** With no profile stored yet, Yes keeps the picture chosen on the profile screen. */
	@Test
	public void firstProfileKeepsTheChosenPicture() throws Exception {
		// With no profile file, the save is the profile's first one.
		new File(context.getFilesDir(), context.getString(R.string.userprofileFile)).delete();
		Activity profile = click(Screens.open(MainMenu.class, null), R.id.btnMainMenuUserProfile);
		type(profile, R.id.txtUserProfileName, "Carol");
		type(profile, R.id.txtUserProfileEmail, "carol@example.com");
		choosePhotoFromGallery(profile);
		click(click(profile, R.id.btnUserProfileNext), R.id.btnConfirmationScrnYes);
		// Line index 10 of the profile (the eleventh line, "null" in the setup file) must now name
		// a non-empty file: the saved picture.
		assertTrue(new File(FileUtils.getLineNFromFile(context, 10, context.getString(R.string.userprofileFile))).length() > 0);
	}
}
