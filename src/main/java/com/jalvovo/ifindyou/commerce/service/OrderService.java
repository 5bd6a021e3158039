package com.jalvovo.ifindyou.commerce.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: OrderService
 * @Description: 订单服务
 */
public class OrderService extends Service {
	private OrderReceiver receiver;

	/**
	 * This is static: onDestroy sets it and onStart clears it, so every poll thread still alive
	 * follows the latest of the two.
	 */
	public static boolean isStop = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startid) {
		DLog.log("TAG", "Services onStart");
		super.onStart(intent, startid);
		isStop = false;
		// Polls every ten seconds. Only the first onStart call starts the thread and registers the
		// receiver; a later start command finds them running.
		if (receiver != null) {
			return;
		}
		new Thread() {
			public void run() {
				while (!isStop) {
					if (isNewOrder()) {
						Intent intent = new Intent();
						// OrderReceiver reads "type" from the extras, and the action must match
						// the filter in register.
						intent.putExtra("type", "1");
						intent.setAction("android.intent.action.newOrder");
						OrderService.this.sendBroadcast(intent);
					}
					try {
						sleep(10 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		register();
	}

	/**
	 * Returns true only when a userId is stored, a network is present and the server replies
	 * "-200". The last-seen orderId defaults to "0".
	 */
	public boolean isNewOrder() {
		boolean result = false;
		SharedPreferences sp = getSharedPreferences("landing", MODE_PRIVATE);
		String userId = sp.getString("userId", null);
		sp = getSharedPreferences("OrderFrom", MODE_PRIVATE);
		String orderId = sp.getString("orderId", "0");
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("orderId", orderId);
		DLog.log("userId:" + userId+":"+"orderId"+orderId);
		if (userId != null && !"".equals(userId)) {
			if (NetworkUtil.isNetwork(this)) {
				String response = WEBUtil.getService("IsNewOrder", map,
						"http://webService.example/",Utils.HOST+"/OrderService");
				DLog.log("OrderService:" + response);
				if ("-200".equals(response)) {// 返回-200表示有新订单
					result = true;
				}
			}
		}
		return result;
	}

	public void register() {
		receiver = new OrderReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.newOrder");
		filter.setPriority(1000);
		// Only senders holding this app's signature permission reach the receiver.
		registerReceiver(receiver, filter, "com.jalvovo.ifindyou.commerce.permission.NEW_ORDER", null);
	}

	public void unregister() {
		unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		DLog.log("TAG", "Services onDestory");
		isStop = true;
		unregister();
		super.onDestroy();
	}
}
