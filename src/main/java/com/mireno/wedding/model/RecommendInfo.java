/*
 * String-only holder for one recommended expert: head image URL, uid, nickname and type name, each
 * null until its setter runs.
 */
package com.mireno.wedding.model;

/**
 * One expert in a user's recommended strip.
 */
public class RecommendInfo {
	/**
	 * A URL string that the caller loads; nothing here checks it.
	 */
	private String head;
	private String uid;
	private String nickName;
	private String typeName;

	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
