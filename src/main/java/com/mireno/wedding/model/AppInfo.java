package com.mireno.wedding.model;

/**
 * All fields start as empty strings rather than null.
 */
public class AppInfo {
	public String imageUrl = ""; //圖片地址
	public String appName = ""; //應用名
	public String appDescription = "";//描述
	public String downloadUrl = "";//下载地址
	public String rid = "";//推薦列表id
	public String type = ""; //类型
	
	

}
