/*
 * Reads and writes string and int values in SharedPreferences files, either the default "config"
 * file or a named one. Missing keys come back as null for strings and 0 for ints, which is why
 * callers such as UserScore treat 0 as "no count yet".
 */
package com.jalvovo.ifindyou.commerce.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelp {
	
	/**
	 * The file used by save and by the two-argument getParameter.
	 */
	private static final String NAME = "config";
	/**
	 * 保存用户名密码
	 * @param context 应用程序上下文对象
	 * @param name 要保存的用户名
	 * @param pwd 要保存的密码
	 * 
	 */
	  public static void save(Context context, String name, String pwd){  
       //获取SharedPreferences对象  
		SharedPreferences preferences = context.getSharedPreferences(NAME,Context.MODE_APPEND);  
       //存入数据  
      SharedPreferences.Editor editor = preferences.edit();  
      // The user name is the key and the password is the value, so saving the same name again
      // replaces its password.
      editor.putString(name, pwd);  
       //提交修改  
      editor.commit();  
	  }	
	
	/**
	 * 获取SP中的值
	 * @param context
	 * @param name key
	 * @return String
	 */
	public static  String getParameter(Context context,String name) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_APPEND);
		String value = sp.getString(name, null);
		return value;
	}
	
	/**
	  * 获取SP中的值
	  * @param context
	  * @param configName
	  * @param name key
	  * @return String
	 */
	public static  String getParameter(Context context,String configName,String name) {
		// Reads from any named file, for example configName "landing" with key "userId".
		SharedPreferences sp = context.getSharedPreferences(configName, Context.MODE_APPEND);
		String value = sp.getString(name, null);
		return value;
	}
	
	public static int getInt(Context context,String configName,String name){
		SharedPreferences sp = context.getSharedPreferences(configName, Context.MODE_APPEND);
		// Returns 0 when the key is absent.
		int i = sp.getInt(name, 0);
		return i;
	}
}
