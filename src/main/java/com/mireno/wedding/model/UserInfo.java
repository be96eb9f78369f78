/*
 * One row describing another user in the people lists. The first seven fields are public and have
 * setters only, so readers use the fields directly. background through isrem are private, with
 * getters only where a reader needs one.
 */
package com.mireno.wedding.model;

/**
 * A row of another user in the follow, fan, admirer and recommend lists. type "1" is an expert,
 * "0" a newlywed; isrem "1" marks an expert the owner recommends.
 */
public class UserInfo {
	public String imageUrl;
	public String name;
	/**
	 * A string, so tests against "1" or "0" need equals; == compares references.
	 */
	public String type;
	public String job;
	public String time;
	public String address;
	public String fansNumber;
	/**
	 * Has a setter but no getter, so nothing outside this class reads it.
	 */
	private String background;
	private String evaluationNum;
	private String uid;
	private String isrem;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setFansNumber(String fansNumber) {
		this.fansNumber = fansNumber;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getEvaluationNum() {
		return evaluationNum;
	}

	public void setEvaluationNum(String evaluationNum) {
		this.evaluationNum = evaluationNum;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIsrem() {
		return isrem;
	}

	public void setIsrem(String isrem) {
		this.isrem = isrem;
	}
}
