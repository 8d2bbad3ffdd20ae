package com.mellelin.mmap.commons;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

	/**
	 * The app's folder under external storage, created if missing. Returns "" when external
	 * storage is not mounted.
	 */
	public static String getAppRootPath(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		String path = Environment.getExternalStorageDirectory().getPath() + "/" + name;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * Writes the stream to fileName and closes both. Returns the number of bytes written, or -1
	 * when reading or writing fails.
	 */
	public static long CopyFile(InputStream in, String fileName) {
		long total = 0;
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				total += n;
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			total = -1;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					total = -1;
				}
			}
		}
		return total;
	}
}
