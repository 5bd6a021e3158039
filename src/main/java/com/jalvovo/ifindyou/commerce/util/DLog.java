/*
 * Wraps Android debug logging so that output appears only when Contants.isDebug is true and the
 * message is non-null.
 */
package com.jalvovo.ifindyou.commerce.util;

import android.util.Log;

public class DLog {
	public static void log(String msg) {
		log("ifindyou_commerce", msg);
	}

	public static void log(String tag, String msg) {
		if (Contants.isDebug&&msg!=null) {
			Log.d(tag, msg);
		}
	}
}
