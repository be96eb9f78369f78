/*
 * Empties directories by a recursive depth-first walk that deletes children before their parent.
 */
package com.mireno.wedding.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache directories. Only the directories passed in are emptied: shared_prefs
 * and databases are left alone, since the signed-in user is kept there.
 */
public class DataCleanManager {

	/**
	 * Deletes everything inside each of dirs; the directories themselves stay. An empty path
	 * (external storage not mounted) or a missing directory is skipped.
	 */
	public static void cleanApplicationData(Context context, String... dirs) {
		for (String dir : dirs) {
			deleteFilesIn(new File(dir));
		}
	}

	private static void deleteFilesIn(File dir) {
		File[] children = dir.listFiles();
		// listFiles returns null for a path that is missing or not a directory, so such a path is
		// left alone.
		if (children == null)
			return;
		for (File f : children) {
			if (f.isDirectory())
				deleteFilesIn(f);
			f.delete();
		}
	}
}
