/*
 * Appends timestamped lines to a per-day log file on external storage, prunes log files from
 * earlier days, and uploads logs, plain or zipped, to a fixed server. Every log file name comes
 * from createDumpFilename, so writing, reading, zipping and uploading all agree on which file is
 * today's. Uploads go through UploadDumpTask, which calls uploadDumpFileUsingHttpClient off the
 * main thread. log and createDumpFilename are synchronized on the class, which keeps the shared
 * SimpleDateFormat instances, which are not thread-safe, from concurrent use.
 */
package com.syrorix.myflare.common.base;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DumpLogger
{
	/**
	 * Prefix for every log line; the trailing space separates it from the message.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy.MM.dd-HH:mm:ss ");
	private static final SimpleDateFormat filenameFormatter = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static final String DIR_NAME = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static final String LOG_FILE = "myflare.log";
	private static final String LOG_FILE_PREFIX = "myflare-";
	private static final String SERVER_URL = "https://dumps.example/upload/UploadDump.aspx";
	public static String myPhoneNumber;

	/**
	 * Mirrors the message to logcat and then appends it to today's file. Any failure while writing
	 * is swallowed, so logging never throws.
	 */
	public static synchronized void log(String msg)
	{
		Log.d("MyFlare", msg);

		BufferedWriter writer = null;
		try
		{
			Date curDate = new Date();
			File logFile = new File(DumpLogger.createDumpFilename());

			// Only today's log is kept once a second one shows up
			String[] logFiles = getLogFiles();
			// getLogFiles returns null when the directory cannot be listed, and then pruning is
			// skipped. With only one file nothing is pruned, even if that file is from an earlier
			// day.
			if (logFiles != null)
			{
				if (logFiles.length > 1)
				{
					removeOldLogs();
				}
			}

			// Opening with true appends, and it creates the file on the first line of a new day.
			writer = new BufferedWriter(new FileWriter(logFile, true));
			writer.write(formatter.format(curDate));
			writer.write(msg + "\r\n");
		} catch (Exception e)
		{
		} finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				} catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Yields DIR_NAME, a separator, "myflare-", the yyyy-MM-dd local date and ".log", so a new
	 * file starts when the date changes.
	 */
	public static synchronized String createDumpFilename()
	{
		Date curDate = new Date();
		String filename = LOG_FILE_PREFIX + filenameFormatter.format(curDate)
				+ ".log";
		return DIR_NAME + File.separator + filename;
	}

	/**
	 * When both names are null the task uploads today's plain log, passed as the zip name because
	 * that is the file the task sends.
	 */
	public static void uploadDumpFileAsync(String phoneNumber,
			String archiveLogFilename, String zipArchiveLogFilename,
			boolean isArchive, boolean isDeleteAfterUpload) throws Exception
	{
		UploadDumpTask task = new UploadDumpTask();
		task.phoneNumber = phoneNumber;
		task.isArchive = isArchive;
		task.archiveLogFilename = archiveLogFilename;
		task.zipArchiveLogFilename = zipArchiveLogFilename;
		task.isDeleteAfterUpload = isDeleteAfterUpload;

		if (((task.archiveLogFilename == null) && (task.zipArchiveLogFilename == null)))
		{
			task.zipArchiveLogFilename = DumpLogger.createDumpFilename();
		}

		task.execute();
	}

	/**
	 * Deletes every matching log whose last-modified day is not today; deletion failures are
	 * ignored.
	 */
	private static void removeOldLogs()
	{
		String[] logFiles = getLogFiles();
		for (int i = 0; i < logFiles.length; ++i)
		{
			String path = DumpLogger.DIR_NAME + File.separator + logFiles[i];
			if (isTodaysLogFile(path) == true)
			{
				continue;
			}

			try
			{
				File logFile = new File(path);
				logFile.delete();
			} catch (Exception e)
			{
			}
		}
	}

	/**
	 * Compares the file's last-modified time, not its name, by year and day of year. A missing
	 * file reports time 0 and so does not count as today's.
	 */
	public static boolean isTodaysLogFile(String path)
	{
		File logFile = new File(path);
		Calendar logCal = Calendar.getInstance();
		logCal.setTimeInMillis(logFile.lastModified());
		int logYear = logCal.get(Calendar.YEAR);
		int logDayOfYear = logCal.get(Calendar.DAY_OF_YEAR);

		Calendar todayCal = Calendar.getInstance();
		int todayYear = todayCal.get(Calendar.YEAR);
		int todayDayOfYear = todayCal.get(Calendar.DAY_OF_YEAR);

		if ((logYear == todayYear) && (logDayOfYear == todayDayOfYear))
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns bare names, not paths, of files named myflare-*.log, or null when DIR_NAME cannot be
	 * listed.
	 */
	public static String[] getLogFiles()
	{
		return new File(DIR_NAME).list(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				if (filename.startsWith(LOG_FILE_PREFIX) == true
						&& filename.endsWith(".log"))
				{
					return true;
				}

				return false;
			}
		});
	}

	/**
	 * createZipFile returns null when the archive already exists, so an existing zip is never
	 * re-sent from here. The upload asks for both the log and its zip to be deleted afterwards.
	 */
	private static synchronized void uploadExistingLog(String dumpFilename)
	{
		try
		{
			String zipFilename = createZipFile(dumpFilename);
			if (zipFilename != null)
			{
				if (new File(zipFilename).exists())
				{
					uploadDumpFileAsync(myPhoneNumber, dumpFilename,
							zipFilename, true, true);
				}
			}
		} catch (Exception e)
		{
		}

	}

	private static String createZipFile(String logFile) throws Exception
	{
		String zipFilename = getZipFilename(logFile);
		if (!(new File(zipFilename).exists()))
		{
			String[] logFiles = new String[1];
			logFiles[0] = logFile;
			ZipManager zipMgr = new ZipManager();
			zipMgr.zip(logFiles, zipFilename);
			return zipFilename;
		}

		return null;
	}

	/**
	 * Cuts at the first '.' anywhere in the path, so "/x/myflare-a.log" gives "/x/myflare-a.zip",
	 * while a dot in a directory name would cut there.
	 */
	private static String getZipFilename(String logFile)
	{
		int pos = logFile.indexOf(".");
		return logFile.substring(0, pos) + ".zip";
	}

	private static boolean doesZipArchiveExist(String logFile)
	{
		String zipFilename = DumpLogger.getZipFilename(logFile);
		return new File(zipFilename).exists();
	}

	/**
	 * Reads all of today's log. The result is null only when the file cannot be opened; a read
	 * failure returns whatever was read so far.
	 */
	public static String getContents()
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(
					DumpLogger.createDumpFilename()));
		} catch (Exception e)
		{
			return null;
		}

		StringBuilder contents = new StringBuilder();
		String nl = System.getProperty("line.separator");
		char[] cbuf = new char[4096];
		int len = 0;

		try
		{
			while ((len = reader.read(cbuf)) > 0)
			{
				contents.append(cbuf, 0, len);
			}
		} catch (Exception e1)
		{

		} finally
		{
			try
			{
				reader.close();
			} catch (Exception e2)
			{
			}
		}

		return contents.toString();
	}

	/**
	 * A null name means today's log; a named file that does not exist ends the call silently. The
	 * body is a single form part named "uploadedfile" whose filename is always "dump.txt".
	 */
	public static void uploadDumpFile(String phoneNumber, String dumpFilename,
			boolean isZipFile) throws Exception
	{
		if (dumpFilename != null && new File(dumpFilename).exists() == false)
		{
			return;
		}

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "=====7b1f";
		StringBuilder uploadUrl = new StringBuilder();

		uploadUrl.append(SERVER_URL);
		uploadUrl.append("?ph=");
		uploadUrl.append(phoneNumber);

		if (isZipFile)
		{
			uploadUrl.append("&archive=1");
		}

		URL url = new URL(uploadUrl.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		// Chunked streaming sends the body in 4096-byte chunks without knowing its length in
		// advance.
		conn.setChunkedStreamingMode(4096);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=" + boundary);

		// Single-part multipart body carrying the dump file
		DataOutputStream os = new DataOutputStream(conn.getOutputStream());
		os.writeBytes(twoHyphens + boundary + lineEnd);
		os.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";"
				+ "filename=\"dump.txt\"" + lineEnd);
		os.writeBytes(lineEnd);
		if (dumpFilename == null)
		{
			DumpLogger.writeDumpFile(os);
		} else
		{
			DumpLogger.writeDumpFile(os, dumpFilename);
		}
		os.writeBytes(lineEnd);
		os.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		// getResponseCode completes the request, so the multipart body must be fully written
		// before this call.
		int responseCode = conn.getResponseCode();
		String responseMessage = conn.getResponseMessage();
		os.flush();
		os.close();
	}

	public static void writeDumpFile(DataOutputStream os) throws IOException
	{
		DumpLogger.writeDumpFile(os, DumpLogger.createDumpFilename());

	}

	public static void writeDumpFile(DataOutputStream os, String dumpFilename)
			throws IOException
	{
		DataInputStream dumpStream = new DataInputStream(new FileInputStream(
				dumpFilename));
		try
		{
			byte[] buf = new byte[4096];
			int len = 0;
			while ((len = dumpStream.read(buf)) > 0)
			{
				os.write(buf, 0, len);
				os.flush();
			}
		} catch (java.lang.OutOfMemoryError oem)
		{
			dumpStream.read();

		} finally
		{
			dumpStream.close();
		}
	}

	/**
	 * Streams the file as the raw request body. The query gets ph, then "&archive=1" when
	 * isZipFile is set, then "&isZip=1" when the name ends in ".zip".
	 */
	public static void uploadDumpFileUsingHttpClient(String phoneNumber,
			String dumpFilename, boolean isZipFile) throws Exception
	{
		try
		{
			File logFile = new File(dumpFilename);
			if (logFile.exists() == false)
			{
				return;
			}
			StringBuffer uploadUrl = new StringBuffer();

			uploadUrl.append(SERVER_URL);
			uploadUrl.append("?ph=");
			uploadUrl.append(phoneNumber);

			if (isZipFile)
			{
				uploadUrl.append("&archive=1");
			}

			if (dumpFilename.endsWith(".zip"))
			{
				uploadUrl.append("&isZip=1");
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(uploadUrl.toString());

			// A length of -1 marks the size as unknown, which the chunked setting below
			// accommodates.
			InputStreamEntity entity = new InputStreamEntity(
					new FileInputStream(logFile), -1);
			entity.setContentType("binary/octet-stream");
			entity.setChunked(true);

			request.setEntity(entity);
			HttpResponse response = httpClient.execute(request);

			HttpEntity resEntity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			// Any status outside 200–299 fails: for 404, 404 / 100 = 4, so an IOException is
			// thrown. Exceptions are logged and rethrown to the caller; an OutOfMemoryError is
			// swallowed.
			if (statusLine.getStatusCode() / 100 != 2)
			{
				throw new IOException("Upload failed: " + statusLine);
			}
		} catch (OutOfMemoryError oem)
		{

		} catch (Exception e)
		{
			Log.i("Associate Pledge", "Execption on log upload: "
					+ e.getMessage());
			throw e;
		}

	}
}
