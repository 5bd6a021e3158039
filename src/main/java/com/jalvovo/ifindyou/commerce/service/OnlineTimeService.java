/*
 * Bound service that reports the merchant's online time every ten minutes while it is bound.
 * onBind starts a thread that sleeps ten minutes and then, if the network is up, calls saveMYTime.
 * saveMYTime sends the stored backlog plus ten minutes to the onlineStatus web service. It then
 * clears the backlog on success or adds ten minutes on failure, so time that was not sent carries
 * over to the next report.
 */
package com.jalvovo.ifindyou.commerce.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: OnlineTimeService 
 * @Description: 定时上报在线时长
 */
public class OnlineTimeService extends Service {
	// 登录所选时间（单位为分钟）
	private final int duration=10; 
	
	/**
	 * Returned from onBind; clients call getService on it to reach this service instance.
	 */
	public SimpleBinder sBinder = new SimpleBinder();
	private int platformVersion=1;
	public class SimpleBinder extends Binder {
		public OnlineTimeService getService() {
			return OnlineTimeService.this;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Read on each bind and sent as platformVersion in every report.
		platformVersion=DataUtil.getVersionCode(this);
		DLog.log("OnlineTimeService onBind");
		// Each pass sleeps first, so the first report comes ten minutes after binding; an
		// interrupted sleep is logged and the pass still goes on to report.
		new Thread() {
			public void run() {
				while (!isStop) {
					try {
						sleep(duration * 60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (NetworkUtil.isNetwork(OnlineTimeService.this)) {
						saveMYTime();
					}
				}
			}
		}.start();
		return sBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DLog.log("-->OnlineTimeService onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Set only by onDestroy. The thread checks it after each sleep and report, so a thread asleep
	 * at destroy time wakes, may report once more, then exits.
	 */
	boolean isStop = false;

	// 商家保存登陆时间
	private void saveMYTime() {
		SharedPreferences time = getSharedPreferences("online", MODE_PRIVATE);
		int minute = time.getInt("time", 0);
		SharedPreferences sp = getSharedPreferences("landing", MODE_PRIVATE);
		String userId = sp.getString("userId", null);
		DLog.log("OnlineTimeService"+userId+"time:"+minute);
		// Example: a backlog of 20 sends minute 30. Without a nonempty user id other than "null",
		// nothing is sent and the ten minutes are not counted.
		if (minute>0&&userId != null && !"".equals(userId)
				&& !"null".equals(userId)) {
			Map<String, String> map = new HashMap<String, String>();
			Calendar cal = Calendar.getInstance();
			map.put("userId", userId);
            map.put("minute", String.valueOf(minute+duration));
			map.put("iyear", String.valueOf(cal.get(Calendar.YEAR)));
			// Calendar months are zero-based, so one is added to send 1 to 12.
			map.put("imonth", String.valueOf(cal.get(Calendar.MONTH) + 1));
			map.put("iday", String.valueOf(cal.get(Calendar.DATE)));
			map.put("platform", String.valueOf(2));
			map.put("platformVersion", String.valueOf(platformVersion));
			String result = WEBUtil.getService("saveOnlineStatus", map,
					"http://webService.example/",Utils.HOST + "/onlineStatus");
			DLog.log("saveMYTime:"+result);
			// A positive numeric reply clears the backlog, and null, zero, a negative or a non-numeric
			// reply adds ten minutes to it.
			if (result != null && result.matches("\\d{1,9}") && Integer.parseInt(result) > 0) {
				clearTime();
			} else {
				addTime();
			}
		}else
		if (userId != null && !"".equals(userId)
				&& !"null".equals(userId)) {
			Map<String, String> map = new HashMap<String, String>();
			Calendar cal = Calendar.getInstance();
			map.put("userId", userId);
            map.put("minute", String.valueOf(minute+duration));
			map.put("iyear", String.valueOf(cal.get(Calendar.YEAR)));
			map.put("imonth", String.valueOf(cal.get(Calendar.MONTH) + 1));
			map.put("iday", String.valueOf(cal.get(Calendar.DATE)));
			map.put("platform", String.valueOf(2));
			map.put("platformVersion", String.valueOf(platformVersion));
			String result = WEBUtil.getService("saveOnlineStatus", map,
					"http://webService.example/",Utils.HOST + "/onlineStatus");
			DLog.log("saveMYTime:"+result);
			if (result != null && result.matches("\\d{1,9}") && Integer.parseInt(result) > 0) {
				clearTime();
			} else {
				addTime();
			}
		}
	}

	public void clearTime() {
		SharedPreferences time = getSharedPreferences("online", MODE_PRIVATE);
		SharedPreferences.Editor editor = time.edit();
		editor.putInt("time", 0);
		editor.commit();
	}
	
	/**
	 * Read-modify-write of the backlog: after a failed report with backlog 0 it becomes 10, and
	 * the next report sends 20.
	 */
	public void addTime() {
		SharedPreferences time = getSharedPreferences("online", MODE_PRIVATE);
		int times = time.getInt("time", 0);
		SharedPreferences.Editor editor = time.edit();
		editor.putInt("time", times+duration);
		editor.commit();
	}

	@Override
	public void onDestroy() {
		DLog.log("TAG", "OnlineTimeService onDestory");
		isStop = true;
		super.onDestroy();
	}

}
