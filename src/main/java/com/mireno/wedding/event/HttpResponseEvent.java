/*
 * Event that pairs a request-type code with an HTTP status code. Receivers compare requestType
 * with the TYPE_ constants to tell which request finished.
 */
package com.mireno.wedding.event;

public class HttpResponseEvent {
	
	/**
	 * Each constant has its own value, so a requestType matches at most one of them; no constant
	 * uses 2, and 3 is declared after 4 is assigned.
	 */
	public static final int TYPE_REQUEST_EXPERT_TYPE = 0;
	public static final int TYPE_REQUEST_COLOR_TYPE = 1;
	public static final int TYPE_REQUEST_EXPERT_LIST = 4;
	public static final int TYPE_REQUEST_IMAGE_TYPE = 3;
	public static final int TYPE_REQUEST_MUSIC_ALBUM = 5;
	public static final int TYPE_REQUEST_MUSIC_LIST = 6;
	public static final int TYPE_REQUEST_IMAGE_LIST = 7;
	public static final int TYPE_REQUEST_TIPS_LIST = 8;
	public static final int TYPE_REQUEST_DAILY_TIP = 9;
	public static final int TYPE_REQUEST_TIP_DETAIL = 10;
	public static final int TYPE_REQUEST_SEARCH_EXPERT = 11;
	public static final int TYPE_REQUEST_FAVORITE_LIST = 12;
	public static final int TYPE_FINISH_LOGIN_PAGE = 13;
	
	public int requestType;
	public int statusCode;
	
	public HttpResponseEvent(int type,int statusCode){
		this.requestType = type;
		this.statusCode = statusCode;
	}
}
