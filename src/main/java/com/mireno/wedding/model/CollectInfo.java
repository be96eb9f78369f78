/*
 * String-only holder for one favourites row, filled through setters; every field stays null until
 * it is set.
 */
package com.mireno.wedding.model;

/**
 * One favourite: a finder note (type "0") or a tip (type "1"), with collectId holding its mid.
 */
public class CollectInfo {
	private String imageUrl;
	private String time;
	private String location;
	private String summary;
	/**
	 * Read together with type, which tells whether this id belongs to a note or to a tip.
	 */
	private String collectId;
	/**
	 * A string, so callers compare it with equals("0") or equals("1"); == on strings compares
	 * references.
	 */
	private String type;

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getCollectId() {
		return collectId;
	}
	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
