/*
 * Summary of one tip; WeddingFragment shows imageUrl and detail and passes tipid as the "tpid"
 * extra when it opens the tip.
 */
package com.mireno.wedding.model;

public class TipInfo {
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
