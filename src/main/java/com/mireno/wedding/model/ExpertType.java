/*
 * Expert type holder; WeddingFragment draws picUrl as the cover and icoUrl as the logo, and shows
 * both names.
 */
package com.mireno.wedding.model;

public class ExpertType {
	public String tid;
	public String cnName;
	public String enName;
	public String icoUrl;
	public String picUrl;
	public String order;
	public String type;
	

	
	@Override
	public String toString() {
		return "["+tid+", "+cnName+", "+ picUrl+"]";
	}
}
