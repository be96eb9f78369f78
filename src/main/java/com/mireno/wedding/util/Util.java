/*
 * Converts a bitmap to a JPEG byte array.
 */
package com.mireno.wedding.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Small helpers for the WeChat share.
 */
public class Util {

	/**
	 * Compresses the bitmap to JPEG bytes, e.g. for WXMediaMessage.thumbData, which WeChat
	 * refuses above 32 KB; JPEG keeps a 150x150 thumbnail well under that. With recycle true the
	 * bitmap is released afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 85 gives up some detail for a smaller array than quality 100 would give.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		// Recycling happens after the bytes are already in output, so the returned array is
		// unaffected; the caller must not draw bmp afterwards.
		if (recycle)
			bmp.recycle();
		return output.toByteArray();
	}
}
