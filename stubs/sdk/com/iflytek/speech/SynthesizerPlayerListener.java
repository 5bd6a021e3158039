// Stand-in for iFlytek's synthesizer listener (iFlytek speech SDK, a speech synthesizer).
package com.iflytek.speech;

public interface SynthesizerPlayerListener {
	void onBufferPercent(int percent, int beginPos, int endPos);

	void onEnd(SpeechError error);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();
}
