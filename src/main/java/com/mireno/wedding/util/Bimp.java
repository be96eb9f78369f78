/*
 * A static list of picked image paths that several screens share.
 */
package com.mireno.wedding.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Images picked for publishing a work. pickedPaths holds the local paths (at most 9), filled by the
 * camera capture and by TestPicActivity, and shown by PublishedActivity.
 */
public class Bimp {
	/**
	 * Lives as long as the process does; the nine-path cap is kept by the code that adds to the
	 * list.
	 */
	public static List<String> pickedPaths = new ArrayList<String>();
}
