/*
 * Holder for one image's ids, addresses and publisher data; toString shows id, publisher type and
 * image address.
 */
package com.mireno.wedding.model;

public class ImageInfo {
	public String iid;
	public String imageUrl;
	public String bgImageUrl;
	public String publisherType;
	public String publisherFrom;
	public String contentFrom;

	@Override
	public String toString() {
		return "[" + iid + ", " + publisherType + ", " + imageUrl + "]";
	}
}
