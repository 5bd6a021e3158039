/*
 * Speaks an order's text with the iFlytek SynthesizerPlayer and shows the progress on the row's
 * RoundProgressBar. start() configures the player from stored speech settings, then acts as a
 * toggle: it starts synthesis when the holder is idle and cancels it when the holder is playing.
 * The player calls back into this instance. onPlayBegin marks the holder as playing. onPlayPercent
 * advances the bar, or cancels once isPlaying has been cleared. onEnd resets the button. All
 * coordination with other instances goes through the holder's isPlaying flag.
 */
package com.jalvovo.ifindyou.commerce.voice.merge;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.view.SalaViewHoder;

public class VoiceMergeUtil implements SynthesizerPlayerListener {
    private Context context=null;
    private SynthesizerPlayer mSynthesizerPlayer;
    private String source = "";
    private SharedPreferences mSharedPreferences; 
    private SalaViewHoder hoder = null; 
    public VoiceMergeUtil(Context context,SalaViewHoder hoder,String source) {
        this.context = context;
        // The "kdxfInfo" preferences hold the speech settings; speed and volume fall back to 50
        // when unset.
        mSharedPreferences=context.getSharedPreferences(
                "kdxfInfo", Context.MODE_APPEND);
        this.hoder = hoder;
        this.source = source;
    } 
    public void start(){
        synthetizeInSilence();
    }

    /**
     * 开始播放，正在播放时则停止
     */
    public void synthetizeInSilence(){
        // The player is created only on the first call on this instance; SoundUtil builds a new
        // instance per tap, so each tap creates its own.
        if(null == mSynthesizerPlayer){
            mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(context,
                    "appid="+getString(R.string.app_id)); 
        }
        //2.设置发音人
        String role = mSharedPreferences.getString(getString(R.string.preference_key_tts_role),
                getString(R.string.preference_default_tts_role));
        mSynthesizerPlayer.setVoiceName(role);
        //4.设置合成语速
        int speed=mSharedPreferences.getInt(
                getString(R.string.preference_key_tts_speed), 50);
        mSynthesizerPlayer.setSpeed(speed);
        //5.设置合成音量
        int volume = mSharedPreferences.getInt(
                getString(R.string.preference_key_tts_volume), 50);
        mSynthesizerPlayer.setVolume(volume);       
        //6.设置背景音乐
        String musics = mSharedPreferences.getString(
                getString(R.string.preference_key_tts_music), getString(R.string.preference_default_tts_music) );
        mSynthesizerPlayer.setBackgroundSound(musics);
        // An idle holder starts synthesis with this instance as listener, so its callbacks drive
        // the button.
        if(!hoder.isPlaying){
            DLog.log("正在准备语音合成.......");
            mSynthesizerPlayer.playText(source, null, VoiceMergeUtil.this); 
        }else{
            // A tap during playback lands on a new instance, so this cancel and reset only clear
            // the shared flag; the instance actually playing sees it in onPlayPercent.
            mSynthesizerPlayer.cancel();
            hoder.im_switch.setBackgroundResource(R.drawable.bofang);
            hoder.isPlaying = false;
            hoder.im_switch.setProgress(0);
            hoder.im_switch.clearAnimation();
        }
             
    }

    @Override
    public void onBufferPercent(int percent, int beginPos, int endPos) {
        DLog.log("onBufferPercent.......");
             
    }

    /**
     * The SpeechError argument is not inspected, so a normal end and a failure both reset the
     * button the same way.
     */
    @Override
    public void onEnd(SpeechError arg0) {
        DLog.log("onEnd.......");
        hoder.im_switch.clearAnimation();
        hoder.im_switch.setBackgroundResource(R.drawable.bofang);
        hoder.isPlaying = false;
        hoder.im_switch.setProgress(0);
                
    }
   

    /**
     * 合成语音开始播放时停止等待动画并显示暂停图标
     */
    @Override
    public void onPlayBegin() {
        DLog.log("onPlayBegin.......");
        // Re-enables the button that SoundUtil made unclickable while waiting for audio.
        hoder.im_switch.setClickable(true);
        hoder.im_switch.clearAnimation();
        hoder.im_switch.setBackgroundResource(R.drawable.zanting);
        hoder.isPlaying = true;
            
    }

    @Override
    public void onPlayPaused() {
             
    }

    @Override
    public void onPlayPercent(int percent, int beginPos, int endPos) {
        // isPlaying false here means another instance handled a stop tap, so this player cancels
        // itself on its next progress report.
        if(!hoder.isPlaying){
            mSynthesizerPlayer.cancel();
            hoder.im_switch.setBackgroundResource(R.drawable.bofang);
            hoder.isPlaying = false;
            hoder.im_switch.setProgress(0);
        }else{
            DLog.log("onPlayBegin.......");
            hoder.im_switch.setClickable(true);
            hoder.im_switch.clearAnimation();
            // The percentage goes straight to the bar; unlike SoundPlay, no max is set here.
            hoder.im_switch.setProgress(percent);
        }  
    }    

    @Override
    public void onPlayResumed() {
             
    }
    /**
     * Resolves resource strings through the stored context.
     */
    private String getString(int resId) {
        return context.getString(resId);
    }
}
