/*
 * Writes the given files into one new zip archive, copying each through a 4096-byte buffer; the
 * archive is complete only after the final close.
 */
package com.syrorix.myflare.common.base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipManager {
	public static final int BUFFER_SIZE = 4096;

	public void zip(String[] files, String zipFile) throws Exception {
		try {
			BufferedInputStream origin = null;
			FileOutputStream fileOS = null;
			fileOS = new FileOutputStream(zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					fileOS));
			byte data[] = new byte[BUFFER_SIZE];

			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER_SIZE);

				// Entries are stored under the bare file name
				ZipEntry entry = new ZipEntry(files[i].substring(files[i]
						.lastIndexOf("/") + 1));
				out.putNextEntry(entry);

				int count = 0;
				while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
					out.write(data, 0, count);
				}

				origin.close();
			}

			out.close();
		} catch (Exception e) {
			throw e;
		}
	}
}
