/*
 * Holds the views of one order row together with two flags that SoundUtil, SoundPlay and
 * VoiceMergeUtil share across separate instances: isPlaying says audio is running for this row,
 * and needStop asks a running SoundPlay timer to end playback.
 */
package com.jalvovo.ifindyou.commerce.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class SalaViewHoder {
    public TextView tx_content ;//订单名称
    public TextView tx_date ;//服务时间
    public TextView tv_address ;//服务地址
    public TextView tv_content ;//服务要求
    public TextView tv_userName ;//下单人
    public TextView tv_distance ;//服务距离
    public TextView tv_condition ;//订单状态
    public TextView tv_date ;//信息时间
    public TextView tx_orderPrice ;//订单金额
    public TextView tx_range ;//订单状态
    public TextView tx_username ;//收单人
    public TextView tx_pj ;//订单评价
    public TextView tx_type ;//支付方式
    public ImageView img;
    public RoundProgressBar im_switch; //音频播放
    public Button   bt_phone;
    public Button   bt_submit;
    public boolean isPlaying = false;//是否在播放 
    /**
     * Set by SoundPlay when playback stops, completes or fails, or when the row is tapped during
     * playback; SoundUtil clears it before each recorded-clip play.
     */
    public boolean needStop  =  false;
}
