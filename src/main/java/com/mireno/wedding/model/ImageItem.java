package com.mireno.wedding.model;

import java.io.Serializable;

/**
 * One image with its id and paths; it is Serializable so it can travel in Intent extras, and it
 * starts unselected.
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
