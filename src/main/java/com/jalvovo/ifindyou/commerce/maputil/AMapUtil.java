/*
 * Decides whether map setup can go on, which depends only on the map object being non-null.
 */
package com.jalvovo.ifindyou.commerce.maputil;

import android.content.Context;

import com.amap.api.maps.AMap;

public class AMapUtil {
	/**
	 * Whether the map can be set up: the fragment gave a map.
	 */
	public static boolean checkReady(Context context, AMap aMap) {
		return aMap != null;
	}
}
