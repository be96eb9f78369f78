/*
 * Stand-in for the Umeng social SDK, which cannot be had here. Nothing is sent to any network:
 * shares are only written to the log, and listeners are called back as the SDK would.
 */
package com.umeng.socialize.bean;

/** The shared entity handed to listeners; it carries nothing here. */
public class SocializeEntity {
}
