/*
 * Stand-in for the Umeng social SDK, which cannot be had here. Nothing is sent to any network:
 * shares are only written to the log, and listeners are called back as the SDK would.
 */
package com.umeng.socialize.controller;

/** Gives the share service for a descriptor. */
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
