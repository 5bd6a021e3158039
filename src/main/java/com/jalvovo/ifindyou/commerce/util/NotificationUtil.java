/*
 * Handles one incoming push message entirely from the constructor. Text starting with an
 * underscore is treated as a JSON command and acted on; other text becomes a status-bar
 * notification. getCommand parses the JSON into the paraMap field, which doBusiness then reads, so
 * it must run first. Both notification builders post under id 0, so a new notification replaces
 * the previous one and clearNotification removes whichever is showing.
 */
package com.jalvovo.ifindyou.commerce.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;

import com.google.gson.Gson;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.activity.ServiceSalaActivity;

import java.util.Map;

public class NotificationUtil {
	/**
	 * Filled by getCommand and read by doBusiness for the userId check; it is null until a command
	 * message arrives.
	 */
	private Map paraMap = null;// json map
	public NotificationUtil(Context context, int isWorking, String notificationId,
			String apiKey, String title, String message,
			String uri) {
		DLog.log(message);
		// Null or empty messages do nothing.
		if (message != null && !"".equals(message)) {
			if (message.startsWith("_")) {// hide receive
				// Command messages are acted on only when isWorking is 0; otherwise they are
				// dropped.
				if (isWorking == 0) {
					this.doBusiness(context, message);
				}
			} else {
				showNotification(context, title, message, uri);
			}
		}
	}

	
	/**
	 * Command 2 shows a fixed new-order notification and opens ServiceSalaActivity. Command 3
	 * counts a pending evaluation. Any other value, including -1 for a missing command, does
	 * nothing.
	 */
	private void doBusiness(Context context, String message) {
		int command = getCommand(message);
		if (command == 2) {
			showNotification(context);
			Intent newIntent = new Intent(context, ServiceSalaActivity.class);
			// NEW_TASK is needed because context may not be an Activity; CLEAR_TOP closes any
			// activities above an existing instance of the target.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		} else if (command == 3) {// 评价
			SharedPreferences landing = context.getSharedPreferences(
					Contants.SHARE.landing, Context.MODE_PRIVATE);
			String userId = landing.getString("userId",
					null);
			// The counter goes up only when the logged-in user stored under landing matches the
			// message's userId; a numeric JSON userId arrives as a Double and never equals the
			// stored string.
			if(userId!=null&&paraMap!= null && paraMap.get("userId")!= null &&userId.equals(paraMap.get("userId"))){
				DLog.log("您有新的评价信息");
				SharedPreferences sp = context.getSharedPreferences(Contants.SHARE.evaluateNums, Context.MODE_PRIVATE);
				// Starts from 0 when no count has been stored yet.
				int count = sp.getInt(Contants.SHARE.evaluateNums, 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(Contants.SHARE.evaluateNums, count+1);
				editor.commit();
			}
		}
	}
	
	private int getCommand(String message){
		// Drops the leading underscore, so the message _{"command":2} leaves {"command":2} to
		// parse.
		String sub = message.substring(1, message.length());
		Gson gson = new Gson();
		// Parsed as a raw Map, so values keep Gson's default types: numbers as Double and strings
		// as String.
		paraMap = gson.fromJson(sub, Map.class);
		int command = -1;
		if (paraMap != null && paraMap.get("command") != null) {
			// Gson reads a JSON number as a Double, so 2 arrives as 2.0; a JSON string "2" parses alike.
			String c = String.valueOf(paraMap.get("command"));
			command = (int) Double.parseDouble(c);
		}
		return command;
	}
	
	
	
	
	@SuppressWarnings("deprecation")
	private void showNotification(Context context, String title, String message,
			String uri) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.notification,
				"U医U药", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// ONGOING keeps the notification from being swiped away, while AUTO_CANCEL removes it when
		// it is tapped.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		notification.defaults |= Notification.DEFAULT_SOUND;
		// Vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
		long[] vibrate = { 0, 100, 200, 300 };
		notification.vibrate = vibrate;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		Intent intent = null;
		// Only http, https, tel and geo links open through ACTION_VIEW; null, empty or any other
		// value falls back to ServiceSalaActivity.
		if (uri!= null && uri.length() > 0 && (uri.startsWith("http:") || uri.startsWith("https:")||uri.startsWith("tel:")||uri.startsWith("geo:"))) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		} else {
			intent = new Intent(context, ServiceSalaActivity.class);
		}
		// Uses request code 0 and no flags, as the other builder does.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.setLatestEventInfo(context, title, message,
				contentIntent);
		notificationManager.notify(0, notification);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.notification,
				"U医U药 BD", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		notification.defaults |= Notification.DEFAULT_SOUND;
		long[] vibrate = { 0, 100, 200, 300 };
		notification.vibrate = vibrate;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		CharSequence contentTitle = "U医U药提醒";
		CharSequence contentText = "有新订单啦，赶快去接单吧！";
		Intent notificationIntent = new Intent(context,
				ServiceSalaActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		notificationManager.notify(0, notification);
	}

	public void clearNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}
}
