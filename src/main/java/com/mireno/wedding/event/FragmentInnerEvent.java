/*
 * Event holding a tab id, a user and a uid; the constructor never sets viewpager, and
 * CollectFragment also posts it with tab id "0" or "1" and null user and uid.
 */
package com.mireno.wedding.event;

import android.support.v4.view.ViewPager;

import com.mireno.wedding.model.User;

public class FragmentInnerEvent {
	public String tabId;
	public User user;
	public String uid;
	public ViewPager viewpager;
	public FragmentInnerEvent(String tabId,User user,String uid){
		this.tabId = tabId;
		this.user = user;
		this.uid = uid;
	}
}
