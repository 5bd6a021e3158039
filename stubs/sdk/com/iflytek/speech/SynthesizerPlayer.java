// Stand-in for iFlytek's SynthesizerPlayer (iFlytek speech SDK, a speech synthesizer): no sound
// is made. playText reports onPlayBegin, then buffer and play progress in ten steps up to 100,
// then onEnd(null), on the main looper over 100 ms a character at speed 50 (faster at a higher
// speed); cancel drops what is still to come. Voice, volume and background sound are dropped.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SynthesizerPlayer {
	private static final int STEPS = 10;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int speed = 50;

	private SynthesizerPlayer() {
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	public void setVoiceName(String voiceName) {
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setVolume(int volume) {
	}

	public void setBackgroundSound(String backgroundSound) {
	}

	public void playText(String text, String params, final SynthesizerPlayerListener listener) {
		cancel();
		final int length = text == null ? 0 : text.length();
		// Progress times here are computed, not taken from played audio as in the library. For
		// example, 20 characters at speed 50 give 20*5000/50/10 = 200 ms per step, 2 s in all.
		long step = Math.max(1, length) * 5000L / Math.max(1, speed) / STEPS;
		handler.post(listener::onPlayBegin);
		for (int i = 1; i <= STEPS; i++) {
			final int percent = i * 100 / STEPS;
			final int begin = length * (i - 1) / STEPS;
			final int end = length * i / STEPS;
			handler.postDelayed(() -> {
				listener.onBufferPercent(percent, begin, end);
				listener.onPlayPercent(percent, begin, end);
			}, step * i);
		}
		handler.postDelayed(() -> listener.onEnd(null), step * STEPS);
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}
}
