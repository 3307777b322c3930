/*
 * Puts java.io reads and writes behind two sets of helpers. The private-storage ones resolve a
 * name under getFilesDir; the external ones take a full path. Every read goes through readLines
 * and every write through writeFile, and both always close their stream. Failures in private
 * storage are only logged, while external ones go to handleError. A missing file reads as null,
 * never as an exception.
 */
package com.syrorix.myflare.common.utils;

import android.content.Context;
import android.util.Log;

import com.syrorix.myflare.application.data.ApplicationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Text files in the app's private storage (by name) and on external storage (by full path).
 * The boolean on the external storage methods says whether a failure is handed to the
 * application's exception handler; the handler itself passes false, as it writes with them.
 */
public class FileUtils {

	public static boolean isFileAvailable(Context context, String fileName) {
		return new File(context.getFilesDir(), fileName).exists();
	}

	/**
	 * Replaces the file's content with the text.
	 */
	public static void writeTextFile(Context context, String fileName, String text) {
		try {
			// false means the file is overwritten; it is created if it is missing.
			writeFile(new File(context.getFilesDir(), fileName), text, false);
		} catch (IOException e) {
			Log.d(AlertAppCommonFilesNServices.MYFLARE_ALERT_TAG, "Error writing " + fileName + ". " + e.getMessage());
		}
	}

	/**
	 * Returns the lines of the file, empty lines included, or null when the file is missing.
	 */
	public static List<String> readFileLines(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		// A missing file gives null. An empty file is different: it gives one empty line.
		if (!file.exists()) {
			return null;
		}
		try {
			return readLines(file);
		} catch (IOException e) {
			Log.d(AlertAppCommonFilesNServices.MYFLARE_ALERT_TAG, "Error reading " + fileName + ". " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns line n (counted from 0) of the file, or null when the file or the line is missing.
	 */
	public static String getLineNFromFile(Context context, int n, String fileName) {
		List<String> lines = readFileLines(context, fileName);
		// Example: for a two-line file, n = 1 gives the second line and n = 2 gives null. A
		// missing file also gives null.
		if (lines == null || n >= lines.size()) {
			return null;
		}
		return lines.get(n);
	}

	public static boolean isEmptyOrNull(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isFileAvailableInSDCard(Context context, String filePath) {
		return new File(filePath).exists();
	}

	public static List<String> readFileLinesOnSDCard(Context context, String filePath, boolean reportError) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		try {
			return readLines(file);
		} catch (IOException e) {
			handleError(e, reportError);
			return null;
		}
	}

	/**
	 * Creates the directory when needed and replaces the file's content with the text.
	 */
	public static void writeFileOnSdCard(Context context, String dirPath, String fileName, String text, boolean reportError) {
		try {
			File dir = new File(dirPath);
			// The result of mkdirs is ignored. If the directory still does not exist, FileWriter
			// throws and the error goes to handleError.
			dir.mkdirs();
			writeFile(new File(dir, fileName), text, false);
		} catch (IOException e) {
			handleError(e, reportError);
		}
	}

	/**
	 * Appends each entry as a line of its own.
	 */
	public static void appendFileOnSDCard(Context context, String filePath, String[] lines, boolean reportError) {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			// CRLF follows every entry, the last one too, so the next append starts on a fresh
			// line. An empty array appends nothing but still creates the file.
			text.append(line).append("\r\n");
		}
		try {
			// Append mode creates a missing file but not its directory.
			writeFile(new File(filePath), text.toString(), true);
		} catch (IOException e) {
			handleError(e, reportError);
		}
	}

	public static void appendFileOnSDCard(Context context, String filePath, String line, boolean reportError) {
		appendFileOnSDCard(context, filePath, new String[] { line }, reportError);
	}

	private static List<String> readLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		// FileReader reads with the platform's default charset.
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			// readLine strips \n, \r or \r\n, so lines written by appendFileOnSDCard come back
			// without their CRLF.
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		// An empty file holds one empty line, so callers may always read the first line.
		if (lines.isEmpty()) {
			lines.add("");
		}
		return lines;
	}

	private static void writeFile(File file, String text, boolean append) throws IOException {
		FileWriter writer = new FileWriter(file, append);
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}

	private static void handleError(IOException e, boolean reportError) {
		Log.d(AlertAppCommonFilesNServices.MYFLARE_ALERT_TAG, "File error. " + e.getMessage());
		if (reportError) {
			// When reportError is true, ApplicationData.unCaughtExceptionHandler must already be
			// set. It receives the current thread and the IOException.
			ApplicationData.unCaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
		}
	}
}
