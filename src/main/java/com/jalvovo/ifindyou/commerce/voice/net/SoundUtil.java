/*
 * Handles a play-button tap on an order row. transmissionType "2" with a non-blank voice URL plays
 * a recorded clip through a new SoundPlay, downloading it into the app's files directory with 5
 * threads. "1" speaks the text through a new VoiceMergeUtil, and any other value does nothing.
 * When nothing is playing, the button first turns into a spinning, unclickable waiting icon, which
 * the player callbacks later replace. A tap during playback becomes a stop through the holder's
 * flags. mergeData builds the text that is spoken.
 */
package com.jalvovo.ifindyou.commerce.voice.net;

import android.content.Context;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.view.SalaViewHoder;
import com.jalvovo.ifindyou.commerce.voice.merge.VoiceMergeUtil;

import java.io.File;

public class SoundUtil {

	/**
	 * 合并发单信息
	 * 
	 * @param realName
	 * @param demo
	 * @param address
	 * @return String
	 */
	public static String mergeData(String realName, String demo, String address) {
		// Example: ("A", "B", "X") gives "A说B地点 X", an address already starting with "地点" is
		// appended as is, and a null address gives "A说B".
		String source = realName + "说";
		source += demo;
		if (null != address
				&& !address.startsWith("地点")) {
			source += "地点 " + address;
		} else if (null != address) {
			source += address;
		}
		return source;
	}

	/**
	 * 单击播放按钮时播放声音
	 * 
	 * @param context
	 * @param hoder
	 * @param transmissionType
	 * @param voiceUrl
	 * @param text
	 */
	public static void toPlay(Context context, SalaViewHoder hoder,
			String transmissionType, String voiceUrl, String text) {
		if (null != transmissionType && "2".equals(transmissionType) && null != voiceUrl && !"".equals(voiceUrl.trim())) {
			// SD 卡情况
			// 判断，是否sd卡已经插入
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(context, "没有SD卡,无法下载.", Toast.LENGTH_LONG).show();
			} else {
				// 取得文件保存目录
				String path = context.getFilesDir().getAbsolutePath();
				// 线程数量
				final int ThreadNum = 5;

				// 执行下载
				DLog.log("执行文件下载:" + voiceUrl);
				// When a clip is already playing, the icon is left alone so the new SoundPlay
				// treats this tap as a stop.
				if (!hoder.isPlaying) {
					hoder.im_switch.setBackgroundResource(R.drawable.dengdai);
					hoder.im_switch.setClickable(false);
					Animation rotateAnimation = AnimationUtils.loadAnimation(
							context, R.anim.rotate_animation);
					hoder.im_switch.setAnimation(rotateAnimation);
					hoder.im_switch.startAnimation(rotateAnimation);
				}
				// Cleared before each play; on a stop tap the new SoundPlay sets it again, and the
				// running timer turns that into a stop message.
				hoder.needStop = false;
				new SoundPlay(context, hoder).play(
						"http://media.example/" + voiceUrl, new File(path),
						ThreadNum); // 文件名保留位置，线程数量
			}

		} else if (null != transmissionType && "1".equals(transmissionType)) {
			// 语音合成
			if (!hoder.isPlaying) {
				hoder.im_switch.setBackgroundResource(R.drawable.dengdai);
				hoder.im_switch.setClickable(false);
				Animation rotateAnimation = AnimationUtils.loadAnimation(
						context, R.anim.rotate_animation);
				hoder.im_switch.setAnimation(rotateAnimation);
				hoder.im_switch.startAnimation(rotateAnimation);
			}
			// During playback, this new instance cancels its own player and clears isPlaying; the
			// original instance then cancels itself on its next progress callback.
			new VoiceMergeUtil(context, hoder, text).start();
		}
	}

}
