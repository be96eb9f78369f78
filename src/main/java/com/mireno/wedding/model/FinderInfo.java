/*
 * String-only holder for one row of the finder list: the author's head, name and address, plus the
 * note's content, background image, time and fid.
 */
package com.mireno.wedding.model;

/**
 * One finder note in the finder list; fid identifies it for FinderDetailActivity.
 */
public class FinderInfo {
	private String address;
	/**
	 * An image URL, like headUrl; both are plain strings and no format is checked.
	 */
	private String backgroundUrl;
	private String content;
	private String headUrl;
	private String job;
	private String name;
	private String time;
	private String fid;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBackgroundUrl() {
		return backgroundUrl;
	}
	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	/**
	 * job can be written but has no getter, so nothing outside the class reads it.
	 */
	public void setJob(String job) {
		this.job = job;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
}
