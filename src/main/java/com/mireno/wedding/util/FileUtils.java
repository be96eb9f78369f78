/*
 * Blocking file helpers: a whole-file UTF-8 read and write, and a JPEG save of a bitmap into the
 * folder WeddingManager reports.
 */
package com.mireno.wedding.util;

import android.graphics.Bitmap;

import com.mireno.wedding.manager.WeddingManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text file helpers for the type list cache, and saving a picture into the app's image folder.
 */
public class FileUtils {
	public static String readTextFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
			// character split across two 4096-byte reads stays intact.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void writeTextFile(File file, String text) throws IOException {
		// FileOutputStream truncates an existing file, so the text replaces the old contents
		// instead of being appended.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Saves the bitmap as a JPEG under the app's image folder; returns its path, or null when
	 * there is no storage or the write fails.
	 */
	public static String saveFile(Bitmap bitmap, String fileName) {
		String dir = WeddingManager.getImageCahce();
		if (dir.length() == 0) {
			return null;
		}
		// A file that already has this name is overwritten.
		File file = new File(dir, fileName);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// Quality 100 keeps the most detail; the stream is closed in finally even if
				// compress throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
