/*
 * Event with no fields, so its type alone is what reaches subscribers.
 */
package com.mireno.wedding.event;

public class MusicPlayerEvent {

	public MusicPlayerEvent() {
	}
}
