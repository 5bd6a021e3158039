/*
 * Broadcast receiver that, for each order broadcast, replaces the app's notification with id 0 and
 * opens ServiceSalaActivity. onReceive pulls the "type" extra and hands it to handleReceiverEvent.
 * That method cancels and re-posts the notification, then starts the activity; it does not read
 * the type value.
 */
package com.jalvovo.ifindyou.commerce.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.activity.ServiceSalaActivity;

/**
 * @ClassName: OrderReceiver
 * @Description: 订单接收服务
 */
public class OrderReceiver extends BroadcastReceiver implements IOrderReceiver {

	private boolean isShow = false;

	public OrderReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry an extras bundle, since getExtras is dereferenced directly.
		final String type = intent.getExtras().getString("type");
		handleReceiverEvent(context, type);
	}

	@Override
	public void handleReceiverEvent(Context context, final String type) {
		this.clearNotification(context);
		this.showNotification(context);
		Intent i = new Intent(context, ServiceSalaActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses an
		// existing ServiceSalaActivity by closing the activities above it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}

	private void showNotification(final Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.notification, "找你呀",
				System.currentTimeMillis());
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.defaults = Notification.DEFAULT_LIGHTS;
		n.ledARGB = Color.BLUE;

		n.ledOnMS = 5000; // 闪光时间，毫秒
		n.defaults |= Notification.DEFAULT_VIBRATE;// 默认震动
		// Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		long[] vibrates = { 0, 100, 200, 300 };
		n.vibrate = vibrates;
		n.defaults |= Notification.DEFAULT_SOUND;// 默认声音
		String contentTitle = "找你呀提醒";
		String contentText = "您有新订单，赶快去抢单吧！";

		Intent notificationIntent = new Intent(context,
				ServiceSalaActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		n.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Id 0 matches clearNotification, so each new order replaces the previous notification
		// instead of stacking.
		manager.notify(0, n);
	}

	private void clearNotification(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
	}

}
