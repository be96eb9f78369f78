/*
 * Holds one admirer's head image URL and uid; uid can be set but has no getter here.
 */
package com.mireno.wedding.model;

/**
 * One user who praised a finder note; only the head is shown.
 */
public class AdmireInfo {
	private String head;
	private String uid;

	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
