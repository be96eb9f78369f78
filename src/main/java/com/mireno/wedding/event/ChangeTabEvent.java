/*
 * Event holding a tab index and tab id, posted by CollectFragment as (2, "finder").
 */
package com.mireno.wedding.event;

public class ChangeTabEvent {
	public int index;
	public String tabId;
	public ChangeTabEvent(int index,String tabId){
		this.index = index;
		this.tabId = tabId;
	}
}
