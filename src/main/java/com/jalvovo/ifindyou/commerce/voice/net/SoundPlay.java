/*
 * Plays an order's recorded voice clip with MediaPlayer and drives the row's progress bar. When
 * the local copy is missing or too small, it first downloads the clip on a background thread.
 * Worker threads never touch views. The download thread and the Timer post to a handler bound to
 * the constructing thread's Looper: 1 means downloaded (with path), -1 download failed, 2 stop, 3
 * progress position. play(String) prepares and starts the player and schedules AnimTimerTask.
 * stop() is the shared teardown and relies on that timer having been created. Cross-instance
 * control uses the holder's isPlaying and needStop flags.
 */
package com.jalvovo.ifindyou.commerce.voice.net;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.view.SalaViewHoder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPlay implements Handler.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private Handler handler = null;

    private Context context = null;

    private SalaViewHoder hoder = null;

    private Timer mTimer = null;

    private MediaPlayer mp = null;

    /**
     * Clip duration in milliseconds, cached after start; AnimTimerTask measures the remaining time
     * against it.
     */
    private int max = 0;

    public SoundPlay(Context context, SalaViewHoder hoder) {
        super();
        this.context = context;
        this.handler = new Handler(this);
        this.hoder = hoder;
        // This player receives its data source in play(String).
        mp = new MediaPlayer();
    }

    /**
     * Standalone playback of a URI: none of the holder, timer or listener setup of play(String)
     * happens here.
     */
    public void play(Context context,String url){
    	Uri uri = Uri.parse(url); 
    	mp = MediaPlayer.create(context, uri);
        try {
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	mp.start();
    }
    public void play(String url) {
        // A null or blank path is ignored without touching the button.
        if (null==url || "".equals(url.trim())) {
            return;
        }
        try {
        	// A call while playing is a stop request: it resets the button and sets needStop, on
        	// which the playing SoundPlay's timer task sends the stop message, then returns.
        	if(hoder.isPlaying){
        		hoder.im_switch.setBackgroundResource(R.drawable.bofang);
                hoder.im_switch.setProgress(0);
                hoder.needStop = true;
        		return;
        	}
        	// The pause icon is shown before preparing; the catch block reverts it if
        	// setDataSource or prepare throws.
        	hoder.im_switch.setBackgroundResource(R.drawable.zanting);
            mp.setDataSource(url);
            mp.prepare();
            
            hoder.im_switch.setClickable(true);
            hoder.im_switch.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
    		hoder.im_switch.setBackgroundResource(R.drawable.bofang);
            hoder.im_switch.setProgress(0);
            hoder.im_switch.clearAnimation();
        	Toast.makeText(this.context, "音频文件格式无法识别，暂时不能播放！", Toast.LENGTH_LONG).show();
            if(mp!=null){
            	mp.release();
            }
            return;
        }
        // Listeners are attached only after a successful prepare, so completion and error
        // callbacks concern a clip that actually started.
        mp.setOnCompletionListener(SoundPlay.this);
        mp.setOnErrorListener(SoundPlay.this);
        mp.start();
        hoder.isPlaying = true;
        // Example: a 5-second clip gives max 5000, and the bar uses the same max, so timer
        // positions map directly to progress.
        max = mp.getDuration();
        hoder.im_switch.setMax(max);
        mTimer = new Timer();
        TimerTask mTimerTask = new AnimTimerTask(hoder);
        // First tick runs immediately, then every 10 ms; each tick posts a position or a stop
        // message.
        mTimer.schedule(mTimerTask, 0, 10);

    }

    /**
     * 播放本地语音文件，文件不存在或过小时先下载
     * @param url
     * @param dir
     * @param threadNum
     */
    public void play(final String url, File dir, final int threadNum) {
        // 文件名
        String filename = url.substring(url.lastIndexOf('/') + 1);
        // 读取本机文件，取得长度，过小则重新下载
        final String fileStr = dir.getPath()+"/"+filename;
		File file = new File(fileStr);
		if (file.exists()) {
			// A file of 10 bytes or fewer counts as a failed download and is fetched again; the
			// handler then plays it from message 1.
			if (file.length() <= 10) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.downLoad(url, dir, threadNum);
				//下载完成之后，由handler调用play播放
			} else {
			// The file is made readable by all before its path is handed to MediaPlayer.
			file.setReadable(true, false);
			this.play(fileStr);
			}
		} else {
			this.downLoad(url, dir, threadNum);
		}
        
    }

    /**
     * 在新线程中下载语音文件，完成后通知handler
     * @param url
     * @param dir
     * @param threadNum
     */
    public void downLoad(final String url, final File dir, final int threadNum) {
        // Network I/O runs off the caller's thread; results come back only as handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Downloader loader = new Downloader(context, url, dir, threadNum);
                    final int length = loader.getFileSize();
                    DLog.log("正在准备下载语音,文件大小:" + length);
                    loader.download(new DownloadProgressListener() {
                        @Override
                        public void onDownloadSize(int size) {
                            DLog.log("已经下载大小：" + size);
                            // Message 1 is posted only when the downloaded size equals a known,
                            // non-zero length. Example: with length 20480, reports of 8192 and
                            // 16384 are just logged, and only 20480 triggers playback.
                            if (length != 0 && size == length) {
                                Message msg = new Message();
                                msg.what = 1;
                                String filename = url.substring(url.lastIndexOf('/') + 1);
                                // The path is built the same way as in play(url, dir, threadNum),
                                // so it names the file that method checks.
                                msg.getData().putString("path", dir.getPath()+"/"+filename);
                                handler.sendMessage(msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception from creating the Downloader, reading the size or downloading
                    // becomes message -1.
                    Message msg = new Message();
                    msg.what = -1;
                    msg.getData().putString("error", "下载失败");
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the handler's thread, so the view updates and playback started here stay off the
        // worker threads.
        switch (msg.what) {
            case -1:
                DLog.log("语音订单下载失败.....");
                Toast.makeText(context, "音频文件下载失败，请检查网络", Toast.LENGTH_LONG).show();
                break;
            case 1:
                String path = msg.getData().getString("path");
                DLog.log("语音订单下载完成,准备播放.....");
                DLog.log(path);
                this.play(path);
                break;
            case 2:
            	stop();
                break;
            case 3:
            	// A pending stop request takes priority over drawing the progress.
            	if(hoder.needStop){
            		stop();
            		break;
            	}
                // A message with no position resets the button and returns without releasing the
                // player.
                if (null == mp || null == msg.obj) {
                    hoder.im_switch.setProgress(0);
                    hoder.im_switch.setBackgroundResource(R.drawable.bofang);
                    return false;
                }
                // msg.obj carries the boxed position from the timer and is parsed through its
                // string form.
                int currentPos = Integer.parseInt(msg.obj+"");

                if (!hoder.needStop) {
                	DLog.log("setProgress:" + currentPos);
                    hoder.im_switch.setProgress(currentPos);
                }
                break;
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    	DLog.log("onCompletion");
    	// Completion and error both end in stop(), which cancels the timer and releases the
    	// player.
    	hoder.needStop = true;
    	stop();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int error) {
        DLog.log("onError");
        hoder.needStop = true;
        hoder.im_switch.clearAnimation();
        stop();
        Toast.makeText(context, "音频文件下载失败，请检查网络", Toast.LENGTH_LONG).show();
        return false;
    }
	/**
	 * 把停止播放的所有的事件，都放在这里
	 */
	public void stop(){
		DLog.log("stop...");
		hoder.needStop = true;
        hoder.im_switch.setBackgroundResource(R.drawable.bofang);
        hoder.im_switch.setProgress(0);
        mTimer.cancel();
        mp.release();
        hoder.isPlaying = false;
	}
    class AnimTimerTask extends TimerTask {

        /**
         * Same holder object as the outer field, passed in explicitly.
         */
        SalaViewHoder hoder = null;

        public AnimTimerTask(SalaViewHoder hoder) {
            super();
            this.hoder = hoder;
        }

        @Override
        public void run() {
            int currentPos;
            try {
                // Polled on the Timer thread, not the handler thread.
                currentPos = mp.getCurrentPosition();
            } catch (IllegalStateException e) {
                // stop() released the player on the UI thread while this tick ran.
                cancel();
                return;
            }
            DLog.log("in playing.....");
            DLog.log(currentPos+"");
            DLog.log(max+"");
            if(hoder.needStop){
            	DLog.log("time needStop.....");
            	cancel();
            	// A stop tap goes to a new SoundPlay, so only this message makes this one stop.
            	handler.sendEmptyMessage(2);
            	return;
            }
            // Within 200 ms of the end counts as finished. Example: max 5000 and position 4850
            // leave 150, so the timer stops and a helper thread posts stop after a 1-second sleep,
            // letting the last audio play out.
            if ((max - currentPos) < 200) {
                DLog.log("用户语音播放完成。");
                cancel();
                new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
		                msg.what = 2;
		                handler.sendMessage(msg);
					}
				}).start();

            } else {
                // Otherwise the position is posted as message 3 for the handler to draw.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = currentPos;
                handler.sendMessage(msg);
            }
        }
    }
}
