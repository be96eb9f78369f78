/*
 * Named group of images; count starts at 0 and is set separately from imageList.
 */
package com.mireno.wedding.model;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
