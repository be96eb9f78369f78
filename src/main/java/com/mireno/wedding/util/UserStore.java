/*
 * Saves the signed-in user's profile as sixteen string entries in the private "user_store"
 * preferences file and rebuilds a User from them. store, fetch and clear all open the same file
 * through fileName. The keys written by store must match those read by fetch one for one. commit
 * writes synchronously, so a fetch right after store sees the new values.
 */
package com.mireno.wedding.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mireno.wedding.model.User;

public class UserStore {
	/**
	 * Changing this name points all three methods at a different preferences file, leaving data
	 * stored under the old name behind.
	 */
	public static String fileName = "user_store";
	
	public static void store(Context context,User user){
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A null field from User removes its key, since putString with null acts as a remove in
		// SharedPreferences.
		editor.putString("uid", user.getUid());
		editor.putString("nickname", user.getNickname());
		editor.putString("weddingtime", user.getWeddingtime());
		editor.putString("username", user.getUsername());
		editor.putString("weixin", user.getWeixin());
		editor.putString("address", user.getAddress());
		editor.putString("background", user.getBackground());
		editor.putString("head", user.getHead());
		editor.putString("introduction", user.getIntroduction());
		editor.putString("weibo", user.getWeibo());
		editor.putString("mobile", user.getMobile());
		editor.putString("areaname", user.getAreaname());
		editor.putString("attention_num", user.getAttention_num());
		editor.putString("evaluation_num", user.getEvaluation_num());
		editor.putString("typename", user.getTypename());
		editor.putString("status", user.getStatus());
		editor.commit();
	}
	
	public static User fetch(Context context){
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Every missing key reads as "", so fetch never returns null fields, and a never-stored or
		// cleared store yields a User whose fields are all empty strings.
		String uid = settings.getString("uid", "");
		String nickname = settings.getString("nickname", "");
		String weddingtime = settings.getString("weddingtime", "");
		String username = settings.getString("username", "");
		String weixin = settings.getString("weixin", "");
		String address = settings.getString("address", "");
		String background = settings.getString("background", "");
		String head = settings.getString("head", "");
		String introduction = settings.getString("introduction", "");
		String weibo = settings.getString("weibo", "");
		String mobile = settings.getString("mobile", "");
		String areaname = settings.getString("areaname", "");
		String attention_num = settings.getString("attention_num", "");
		String evaluation_num = settings.getString("evaluation_num", "");
		String typename = settings.getString("typename", "");
		String status = settings.getString("status", "");
		
		User user = new User();
		user.setUid(uid);
		user.setNickname(nickname);
		user.setWeddingtime(weddingtime);
		user.setUsername(username);
		user.setWeixin(weixin);
		user.setAddress(address);
		user.setBackground(background);
		user.setHead(head);
		user.setIntroduction(introduction);
		user.setWeibo(weibo);
		user.setMobile(mobile);
		user.setAreaname(areaname);
		user.setAttention_num(attention_num);
		user.setEvaluation_num(evaluation_num);
		user.setTypename(typename);
		user.setStatus(status);
		return user;
	}
	public static void clear(Context context){
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Removes every entry in the file at once, so a later fetch yields the all-empty User.
		editor.clear();
		editor.commit();
	}
}
