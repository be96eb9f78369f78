/*
 * String-only holder for one comment row, filled by setters; display code reads the head URL,
 * name, content, time and evaluations.
 */
package com.mireno.wedding.model;

/**
 * One comment: an expert review (evaluations holds the star score) or a finder note comment
 * (reply is set instead). uid and reply are stored but not read back.
 */
public class CommentInfo {
	private String headUrl;
	private String name;
	private String content;
	private String time;
	/**
	 * Null on a finder note comment, because only expert reviews set it, so code that parses it as
	 * a score must check for null first.
	 */
	private String evaluations;
	private String uid;
	private String reply;

	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getEvaluations() {
		return evaluations;
	}
	public void setEvaluations(String evaluations) {
		this.evaluations = evaluations;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
}
