/*
 * Mutable profile bean of sixteen string fields, each with a getter and a setter and no logic, so
 * any validation or number conversion is left to its readers.
 */
package com.mireno.wedding.model;

/**
 * The logged-in user's profile as the server returns it and UserStore keeps it. Every value is a
 * string; evaluation_num holds the server's score.
 */
public class User {
	/**
	 * Every field starts as an empty string, so a new User never returns null unless a setter was
	 * given null.
	 */
	private String uid = "";
	private String nickname = "";
	/**
	 * Kept as received; no date format is parsed or checked here.
	 */
	private String weddingtime = "";
	private String username = "";
	private String weixin = "";
	private String address = "";
	private String background = "";
	private String head = "";
	private String introduction = "";
	private String weibo = "";
	/**
	 * Stored as text, so leading zeros and a plus sign are kept.
	 */
	private String mobile = "";
	private String areaname = "";
	/**
	 * Counts are strings: Integer.parseInt on the empty default throws NumberFormatException, so
	 * readers check for empty before converting.
	 */
	private String attention_num = "";
	private String evaluation_num = "";
	private String typename = "";
	/**
	 * A server value compared as text; nothing here lists the values it may take.
	 */
	private String status = "";

	public String getUid() {
		return uid;
	}

	/**
	 * Setters store the argument as it is, so passing null replaces the empty default with null.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getWeddingtime() {
		return weddingtime;
	}

	public void setWeddingtime(String weddingtime) {
		this.weddingtime = weddingtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getAttention_num() {
		return attention_num;
	}

	public void setAttention_num(String attention_num) {
		this.attention_num = attention_num;
	}

	public String getEvaluation_num() {
		return evaluation_num;
	}

	public void setEvaluation_num(String evaluation_num) {
		this.evaluation_num = evaluation_num;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
