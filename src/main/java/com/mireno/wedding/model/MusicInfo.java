/*
 * Holder for one music track; toString prints id, name, source and play address, leaving out the
 * picture.
 */
package com.mireno.wedding.model;

public class MusicInfo {
	public String mid;
	public String name;
	public String picUrl;
	public String from;
	public String playUrl;

	@Override
	public String toString() {
		return "[" + mid + ", " + name + ", " + from + ", " + playUrl + "]";
	}
}
