/*
 * Holds the same fields as TipInfo in a separate class; toString prints the tip id, title and
 * image address.
 */
package com.mireno.wedding.model;

public class TipsInfo {
	public String tipid;
	public String title;
	public String detail;
	public String imageUrl;
	public String createtime;
	public String publisherFrom;
	public String contentFrom;
	public String isFavorite;

	@Override
	public String toString() {
		return "[" + tipid + ", " + title + ", " + imageUrl + "]";
	}
}
