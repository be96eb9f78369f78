package com.mireno.wedding.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Images picked for publishing a work. drr holds the local paths (at most 9), filled by the
 * camera capture and by TestPicActivity, and shown by PublishedActivity.
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
}
