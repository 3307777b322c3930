/*
 * Runs one log upload on a background thread and then removes files. The static lock makes uploads
 * run one at a time across all tasks. After a successful upload, both files are deleted only when
 * isDeleteAfterUpload is set and archiveLogFilename is non-null. On any failure, the file named by
 * zipArchiveLogFilename is deleted, even when that is today's plain log.
 */
package com.syrorix.myflare.common.base;

import android.os.AsyncTask;

import java.io.File;

class UploadDumpTask extends AsyncTask {
	public String phoneNumber = "";
	public String archiveLogFilename = null;
	public String zipArchiveLogFilename = null;
	public boolean isArchive = false;
	public boolean isDeleteAfterUpload = false;
	private Exception exception;
	private static final Object waitObject = new Object();

	@Override
	protected Object doInBackground(Object... params) {
		// Uploads are serialized across all tasks
		synchronized (waitObject) {
			try {
				DumpLogger.uploadDumpFileUsingHttpClient(phoneNumber,
						zipArchiveLogFilename, isArchive);

				if (isDeleteAfterUpload && (archiveLogFilename != null)) {
					File logFile = new File(archiveLogFilename);
					logFile.delete();

					if (zipArchiveLogFilename != null) {
						logFile = new File(zipArchiveLogFilename);
						logFile.delete();
					}

				}
			} catch (Exception e) {
				DumpLogger.log("Error uploading dump file. " + e.getMessage());

				if (zipArchiveLogFilename != null) {
					File logFile = new File(zipArchiveLogFilename);
					logFile.delete();
				}
			}
		}

		return null;
	}
}
