/*
 * Checks the two file logs. One test throws an exception on a fresh thread after the app starts,
 * then adds a message, and reads back the error log line by line. The other test plants a
 * two-day-old log file, writes two entries to the daily log, and checks when the old file is
 * removed and what today's lines hold. Each test creates the needed folder and clears old files
 * first, so only its own output is read.
 */
package com.syrorix.myflare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrorix.myflare.application.data.ApplicationData;
import com.syrorix.myflare.common.base.DumpLogger;
import com.syrorix.myflare.common.utils.AlertAppCommonFilesNServices;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J13: the error log the start's exception handler keeps and the daily log. Both paths are fixed
 * when their classes load, so the tests make the folder they name.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

	@Test
	public void exceptionsAndMessagesGoToTheErrorLogOneLineEach() throws Exception {
		File log = new File(AlertAppCommonFilesNServices.UNHANDLED_EXCEPTION_FILE);
		// The folder may not exist on the test machine, and the log cannot be written without it.
		log.getParentFile().mkdirs();
		// Deleting first leaves only this test's lines in the file.
		log.delete();
		// The exception handler is in place only after the app has started.
		Screens.launch();

		Thread dying = new Thread(() -> {
			// The message holds a CRLF blank line and a cause, to check how lines are split and
			// blank lines dropped.
			throw new IllegalStateException("boom\r\n\r\nafter a blank line", new ArithmeticException("cause"));
		});
		dying.start();
		// Waits for the handler on the dying thread to finish writing before the file is read.
		dying.join(10000);
		ApplicationData.unCaughtExceptionHandler.addLogs("Exception in rescaling image");

		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals("java.lang.IllegalStateException: boom", lines.get(0));
		assertEquals("after a blank line", lines.get(1));
		assertTrue(lines.get(2), lines.get(2).startsWith("\tat "));
		assertTrue(lines.contains("Caused by: java.lang.ArithmeticException: cause"));
		// The CRLF pair and the blank line leave no empty line in the log.
		assertFalse(lines.contains(""));
		// The added message is the last line, after the whole stack trace.
		assertEquals("Exception in rescaling image", lines.get(lines.size() - 1));
	}

	@Test
	public void dailyLogKeepsOnlyTodaysFileOnceASecondOneShowsUp() throws Exception {
		File today = new File(DumpLogger.createDumpFilename());
		File dir = today.getParentFile();
		dir.mkdirs();
		// Removes any logs from earlier runs so that the planted file is the only other one.
		for (String name : DumpLogger.getLogFiles()) {
			new File(dir, name).delete();
		}
		File old = new File(dir, "myflare-2001-01-01.log");
		assertTrue(old.createNewFile());
		// Dated two days back so that it counts as an earlier day's log.
		old.setLastModified(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);

		DumpLogger.log("first");
		// After one write the old file is still present; the second write removes it.
		assertTrue(old.exists());
		DumpLogger.log("second");
		assertFalse(old.exists());

		List<String> lines = Files.readAllLines(today.toPath());
		assertEquals(2, lines.size());
		// Each line starts with a year.month.day-hour:minute:second stamp and a space before the
		// message.
		assertTrue(lines.get(0), lines.get(0).matches("\\d{4}\\.\\d\\d\\.\\d\\d-\\d\\d:\\d\\d:\\d\\d first"));
		assertTrue(lines.get(1), lines.get(1).endsWith(" second"));
	}
}
