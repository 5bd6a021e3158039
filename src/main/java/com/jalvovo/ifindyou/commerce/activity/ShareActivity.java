/*
 * Offers share targets chosen by view id in onclickView: a weibo post through ShareQuik and two
 * WechatWeixin shares. ShareSDK is initialised in onCreate and released in onDestroy. Both back
 * paths open SetingActivity and finish this screen.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.AbstractWeibo;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.ShareQuik;

/**
 * 分享功能
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将layout作为View加入到Activity中
        setContentView(R.layout.share_info);

        // Must run before any share button is tapped, because shareSina goes through ShareQuik.
        AbstractWeibo.initSDK(this);
    }

    @Override
    protected void onDestroy() {
        // 释放ShareSDK 内部所持有的资源
        AbstractWeibo.stopSDK(this);
        super.onDestroy();
    }

    public void onclickView(View v) {

        switch (v.getId()) {
            // 返回
            case R.id.share_back_btn:
                Intent intent = new Intent(ShareActivity.this, SetingActivity.class);
                startActivity(intent);
                ShareActivity.this.finish();
                break;
            // 分享到新浪微博
            case R.id.share_sina_btn:
                shareSina();
                break;
            // 分享给微信好友
            case R.id.share_wx_btn:
                DLog.log("share_weixin");
                // 微信分享
                new WechatWeixin(this).shareWeixin();
                break;
            // 分享微信朋友圈
            case R.id.share_wxfried_btn:
                DLog.log("share_wxfried_btn");
                // 微信分享
                new WechatWeixin(this).shareWeixinFriend();
                break;
        }
    }

    // 分享功能到新浪微博
    private void shareSina() {
        // Uses the ShareQuik constructor with no callback, so nothing on this screen updates after
        // the share.
        new ShareQuik(this).shareSina();
    }

    // 返回
    public void back_btn(View view) {
        // Does the same as the share_back_btn case in onclickView.
        startActivity(new Intent(ShareActivity.this, SetingActivity.class));
        ShareActivity.this.finish();
    }

}
