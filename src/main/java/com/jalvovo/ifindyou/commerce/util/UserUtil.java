/*
 * Returns the stored user id from the private "landing" preferences file, or null when that key is
 * absent.
 */
package com.jalvovo.ifindyou.commerce.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserUtil {
	
	public static String getUserId(Context context){
		SharedPreferences sp = context.getSharedPreferences("landing",Context.MODE_PRIVATE);
		String userId = sp.getString("userId", null);
		return userId;
	}
}
