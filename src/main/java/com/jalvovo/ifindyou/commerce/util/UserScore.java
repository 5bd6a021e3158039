/*
 * Awards user score on a background thread. The constructor reads the logged-in user id up front.
 * run then checks network and login, asks validCheck whether today's share limit still allows
 * points, and calls the updateUserScore web method. For the order and product share channels it
 * then bumps today's counter, which validCheck reads next time.
 */
package com.jalvovo.ifindyou.commerce.util;

import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserScore extends Thread {
	
	private Context context;
	private int channel;
	private int type;
	private int score;
	private String userId;
	
	public UserScore(Context context,int channel,int type,int score){
		this.context = context;
		this.channel = channel;
		this.type = type;
		this.score = score;
		// Read once at construction, so a login that happens after that is not seen by run.
		userId = SharedPreferencesHelp.getParameter(context, "landing", "userId");
	}
	
	@Override
	public void run() {
		if(NetworkUtil.isNetwork(context)){
			if(userId != null && !"".equals(userId)){
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);
				map.put("channel", String.valueOf(channel));
				map.put("type", String.valueOf(type));
				map.put("score", String.valueOf(score));
				// Channels other than the two share channels always pass validCheck.
				boolean isShared = validCheck(channel);
				if(isShared){
					WEBUtil.getService("updateUserScore",map, "http://webservice.app-ns.example/",  Utils.HOST + "/userInfoService");
					// 记下当天的分享次数，validCheck 据此判断
					if(channel == Contants.USER_SCORE_CHANNEL.scoreOrderShare || channel == Contants.USER_SCORE_CHANNEL.scoreProductShare){
						// The counter is incremented after the service call, whatever getService
						// returns.
						String name = channel == Contants.USER_SCORE_CHANNEL.scoreOrderShare ? "shareOrderTimes" : "shareProductTimes";
						// The key is the channel prefix followed by an eight-digit yyyyMMdd date.
						// Each day therefore starts from 0 under a new key, and earlier keys stay
						// in the file.
						String key = name + DateFormat.format("yyyyMMdd", Calendar.getInstance().getTime());
						context.getSharedPreferences(name, Context.MODE_APPEND).edit()
								.putInt(key, SharedPreferencesHelp.getInt(context, name, key) + 1).commit();
					}
					return;
				}
			}
		}
	}
	
	// 当天分享次数超过5次时不再加分
	public boolean validCheck(int channel){
		boolean isShared = true;
		// Must use the same date format and prefixes as run so that the keys match.
		String showDate = DateFormat.format("yyyyMMdd", Calendar.getInstance().getTime());
		if(channel == Contants.USER_SCORE_CHANNEL.scoreOrderShare){
			int shareOrderTimes = SharedPreferencesHelp.getInt(context, "shareOrderTimes", "shareOrderTimes"+showDate);
			// Only a stored count above the maximum blocks scoring. With a maximum of L, counts 0
			// through L pass, so L+1 shares are scored in a day before the block applies.
			if(shareOrderTimes > Contants.USER_SCORE.maxOrderShareTime){
				isShared = false;
			}
		}else if(channel == Contants.USER_SCORE_CHANNEL.scoreProductShare){
			int shareProductTimes = SharedPreferencesHelp.getInt(context, "shareProductTimes", "shareProductTimes"+showDate);
			if(shareProductTimes > Contants.USER_SCORE.maxProductShareTime){
				isShared = false;
			}
		}
		
		return isShared;
	}
}
