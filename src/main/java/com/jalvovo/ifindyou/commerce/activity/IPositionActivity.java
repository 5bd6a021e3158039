/*
 * Home screen after login, with two buttons leading to the service hall and the user centre. Each
 * button finishes this screen after starting its target. On creation it starts OrderService only
 * if the activity manager does not list it as running. It then binds OnlineTimeService through the
 * application context with a connection that does nothing, and starts NotificationServiceCommerce
 * every time.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.service.NotificationServiceCommerce;
import com.jalvovo.ifindyou.commerce.service.OnlineTimeService;
import com.jalvovo.ifindyou.commerce.service.OrderService;

/**
 * 首页：登录后进入，通往服务大厅和个人中心，并开启订单、在线时长和推送服务。
 */
public class IPositionActivity extends Activity implements View.OnClickListener {

	/**
	 * Bound through the application context and never unbound, so the online-time report goes on
	 * while other screens are shown. One connection for all, so onBind runs once.
	 */
	private static final ServiceConnection onlineTime = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private Button bt_sala, bt_user_centre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.i_position);
		bt_sala = (Button) findViewById(R.id.bt_sala);
		bt_user_centre = (Button) findViewById(R.id.bt_user_centre);
		bt_sala.setOnClickListener(this);
		bt_user_centre.setOnClickListener(this);
		// OrderService is started only when it is not running yet.
		if (!isRunning(OrderService.class)) {
			startService(new Intent(this, OrderService.class));
		}
		getApplicationContext().bindService(new Intent(this, OnlineTimeService.class),
				onlineTime, Context.BIND_AUTO_CREATE);
		// Started on every creation. A service that is already running gets onStartCommand again
		// instead of a second instance.
		startService(new Intent(this, NotificationServiceCommerce.class));
	}

	/**
	 * Compares class names against at most 100 running services reported by the activity manager.
	 * A service beyond that limit reads as not running, and OrderService would then be started
	 * again.
	 */
	private boolean isRunning(Class<?> service) {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (service.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Both branches finish this screen after starting the next one, so it is not left on the
		// back stack.
		switch (v.getId()) {
		case R.id.bt_sala:
			intent = new Intent(this, ServiceSalaActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_user_centre:
			intent = new Intent(this, SetingActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
