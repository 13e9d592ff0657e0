package com.qualelia.client;

import android.util.Log;

/**
 * Log front of the secure-media client. Verbose and debug lines are written only when the debug
 * flag is set (MSC.init sets it from FLAG_DEBUGGABLE); info, warning and error lines always are.
 */
public class SMLog {

	private static boolean bDebug = false;

	public static void setDebugFlag(boolean debug) {
		bDebug = debug;
	}

	public static void v(String tag, String msg) {
		if (bDebug)
			Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (bDebug)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
