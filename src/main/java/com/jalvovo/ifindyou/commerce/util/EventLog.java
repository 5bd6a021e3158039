/*
 * Sends one usage-log record to the web service on its own thread. The constructor captures the
 * fields, and start() runs run(), which posts only when a network is available. Besides the
 * caller's values, the record carries a fixed platform value and the installed version code from
 * DataUtil.getVersionCode.
 */
package com.jalvovo.ifindyou.commerce.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EventLog extends Thread {
	private Context context; 
	
	String userId;
	String pageName;
	String action;
	String costime;

	/*
	 * userId：用户id
	 * pageName：操作所在的界面名称
	 * action：操作描述
	 * costTime：操作耗时
	 * platform：平台
	 * platformVersion：app版本号
	 */

	public EventLog(Context context,String userId, String pageName, String action,
			String costime) {
		super();
		this.context = context;
		this.userId = userId;
		this.pageName = pageName;
		this.action = action;
		this.costime = costime;
	}

	public void run() {

		// Without a network the record is dropped, not queued for later.
		if (NetworkUtil.isNetwork(context)) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("userId", userId);
			data.put("pageName", pageName);
			data.put("action", action);
			data.put("costTime", costime);
			data.put("platform", "1");
			data.put("platformVersion",
					String.valueOf(DataUtil.getVersionCode(context)));
			WEBUtil.getService("addLog", data, "http://webService.example/",
					Utils.USER_OPERATE);
		}
	}
}
