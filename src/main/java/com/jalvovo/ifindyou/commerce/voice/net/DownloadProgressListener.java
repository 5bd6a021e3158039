/*
 * Callback that receives the downloaded size so far; SoundPlay compares it with the full file size
 * to detect completion.
 */
package com.jalvovo.ifindyou.commerce.voice.net;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
