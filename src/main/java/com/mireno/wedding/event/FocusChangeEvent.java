/*
 * Event holding one boolean that says whether focus was gained or lost.
 */
package com.mireno.wedding.event;

public class FocusChangeEvent {
	public boolean hasFocus ;
	public FocusChangeEvent(boolean hasFocus){
		this.hasFocus = hasFocus;
	}
}
