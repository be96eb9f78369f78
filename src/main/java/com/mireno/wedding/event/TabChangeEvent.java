/*
 * Event holding a tab index and tab id; toString gives, for example, "tabId : collect, index : 3".
 */
package com.mireno.wedding.event;

public class TabChangeEvent {
	public String tabId;
	public int index;
	public TabChangeEvent(int index,String tabId){
		this.index = index;
		this.tabId = tabId;
	}
	@Override
	public String toString(){
		return "tabId : "+tabId+", index : "+index;
	}
}
