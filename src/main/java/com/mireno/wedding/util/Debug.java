/*
 * Writes through yLog.d, so nothing appears unless yLog.isDebug is true.
 */
package com.mireno.wedding.util;

/**
 * Debug log that names its caller: callers pass new Exception(), whose first stack frame is the
 * calling class, method and line.
 */
public class Debug {
	public static void o(Throwable t) {
		o(t, "");
	}

	public static void o(Throwable t, String msg) {
		// Frame 0 is where the Throwable was created, so it must be constructed in the caller
		// itself; the caller's class name becomes the log tag.
		StackTraceElement caller = t.getStackTrace()[0];
		yLog.d(caller.getClassName(), caller.getMethodName() + "(" + caller.getLineNumber() + ") " + msg);
	}
}
