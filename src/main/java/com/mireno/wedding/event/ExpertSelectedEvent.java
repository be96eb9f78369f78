/*
 * Event holding one selected list position, set only by its constructor.
 */
package com.mireno.wedding.event;

public class ExpertSelectedEvent {
	public int selectedPosition;
	public ExpertSelectedEvent(int position){
		this.selectedPosition = position;
	}
}
