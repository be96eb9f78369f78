/*
 * Holder for one album's id, name and image address; toString prints all three.
 */
package com.mireno.wedding.model;

public class AlbumInfo {
	public String tid;
	public String name;
	public String imageUrl;

	@Override
	public String toString() {
		return "[" + tid + ", " + name + ", " + imageUrl + "]";
	}
}
