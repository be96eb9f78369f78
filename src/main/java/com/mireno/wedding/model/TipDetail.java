/*
 * Holder for a tip's full detail, including its list of image addresses; isFavorite is kept as a
 * string, and toString shows id, title, source and favorite flag.
 */
package com.mireno.wedding.model;

import java.util.List;

public class TipDetail {
	public String tpid;
	public String title;
	public String detail;
	public String createTime;
	public String publisherFrom;
	public String contentFrom;
	public String isFavorite;
	public List<String> imageList;

	@Override
	public String toString() {
		return "[" + tpid + ", " + title + ", " + contentFrom + ", "
				+ isFavorite + "]";
	}

}
