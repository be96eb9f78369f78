/*
 * Stand-in for the Umeng social SDK, which cannot be had here. Nothing is sent to any network:
 * shares are only written to the log, and listeners are called back as the SDK would.
 */
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

/** Per-account result codes of a follow; empty here, as no follow is ever made. */
public class MultiStatus {
	private Map<String, Integer> children = new HashMap<String, Integer>();

	public Map<String, Integer> getAllChildren() {
		return children;
	}
}
