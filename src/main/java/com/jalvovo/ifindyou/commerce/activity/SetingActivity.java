/*
 * Runs the personal center screen: enterNextItem routes each entry's click by view id, either
 * opening another screen or acting in place. ShareSDK is initialised in initView before the
 * binding label is first read, and released in onDestroy. updateBindingWeibo recomputes the label
 * from the "sinaWeiboAuthorize" preferences file at startup, before each binding tap, and after
 * ShareQuik callbacks that come through the main-thread handler. Logout empties the login keys,
 * stops the notification service and returns to MainActivity.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.service.NotificationServiceCommerce;
import com.jalvovo.ifindyou.commerce.update.UpdateCallBack;
import com.jalvovo.ifindyou.commerce.update.UpdateManager;
import com.jalvovo.ifindyou.commerce.util.Contants;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.ShareQuik;

/**
 * 个人中心
 */
public class SetingActivity extends Activity {

    private TextView authorizeTv;

    /**
     * Value last read by updateBindingWeibo. The account counts as bound only when it equals
     * "sinaWeiboAuthorize".
     */
    private String authorize = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.person_seting);
        initView();
    }

    public void initView() {
        // 初始化sdk
        AbstractWeibo.initSDK(this);
        authorizeTv = (TextView) findViewById(R.id.seting_person_binding_txt);
        // authorizeTv must be found before this call, because updateBindingWeibo writes to it.
        updateBindingWeibo();
    }

    @Override
    protected void onDestroy() {
        // 释放ShareSDK 内部所持有的资源
        AbstractWeibo.stopSDK(this);
        super.onDestroy();
    }

    // 点击进入条目
    public void enterNextItem(View v) {

        switch (v.getId()) {
            //基本资料
            case R.id.seting_person_info:
                Intent intent = new Intent(this, UserDataActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.recommend://推荐人列表
                Intent intents = new Intent(this, RecommendActivity.class);
                startActivity(intents);
                // Unlike most entries, the recommend list leaves this screen open, so back from it
                // returns here.
                break;
            //商家订单
            case R.id.seting_person_order:

                Intent intent3 = new Intent(this, MyIndentActivity.class);
                startActivity(intent3);
                finish();
                break;
            case R.id.seting_person_honor:
                Intent intent2 = new Intent(this, HonorListActivity.class);
                startActivity(intent2);
                finish();
                break;
            // 绑定新浪微博
            case R.id.seting_person_binding:
                // Re-reads the stored state right before branching, so the choice follows the
                // current preference and not the one read at startup.
                updateBindingWeibo();
                if (null != this.authorize
                        && "sinaWeiboAuthorize".equals(this.authorize)) {
                    // The positive button, labelled 取消, only dismisses. Unbinding runs from the
                    // negative button, labelled 确定.
                    new AlertDialog.Builder(this)
                            .setMessage("确认解除新浪微博绑定吗?")
                            .setPositiveButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            new ShareQuik(SetingActivity.this,
                                                    new UpdateCallBack() {

                                                        @Override
                                                        public void doAfterUpdate() {
                                                            // Refreshes the label once the authorization has
                                                            // been cancelled.
                                                            updateBindingWeibo();
                                                        }
                                                    }).cancelAuthorize();
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else {
                    new ShareQuik(this, new UpdateCallBack() {

                        @Override
                        public void doAfterUpdate() {
                            // Going through handler makes updateBindingWeibo run on the main
                            // thread, whichever thread calls doAfterUpdate.
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }).authorize();
                }
                break;
            // 分享
            case R.id.seting_person_share:
                // Shares the product text from resources under the product-share score channel,
                // then refreshes the binding label through handler.
                new ShareQuik(SetingActivity.this, new UpdateCallBack() {

                    @Override
                    public void doAfterUpdate() {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }, Contants.USER_SCORE_CHANNEL.scoreProductShare).showShareText(getString(R.string.share_content_product));
                break;
            // 检查版本更新
            case R.id.seting_person_update:
                // With no network the tap does nothing and shows no message.
                if (NetworkUtil.isNetwork(this)) {
                    UpdateManager updateManager = new UpdateManager(this);
                    updateManager.checkUpdate();
                }
                break;
            //返回第一页
            case R.id.seting_back_btn:
                Intent intent1 = new Intent(this, IPositionActivity.class);
                startActivity(intent1);
                finish();
                break;

            case R.id.seting_logout:
                // "landing" is the same file the order list reads
                // userId from. Storing null removes each key, so later reads get their default.
                SharedPreferences sp = getSharedPreferences("landing", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("username", null);
                editor.putString("userId", null);
                editor.putString("userpwd", null);
                editor.commit();
                Intent intent5 = new Intent(this, NotificationServiceCommerce.class);
                stopService(intent5);
                Intent intent4 = new Intent(this, MainActivity.class);
                // If MainActivity is already in the task, the activities above it are closed
                // rather than a new one being stacked on top.
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent4);
                finish();
                break;
            case R.id.seting_person_help:
                Intent intent6 = new Intent(this, PersonHelpActivity.class);
                startActivity(intent6);
                finish();
                break;
            case R.id.seting_person_feeback:
                Intent intent7 = new Intent(this, FeedbackActivity.class);
                startActivity(intent7);
                finish();
                break;
            case R.id.seting_person_about:
                Intent intent8 = new Intent(this, LogoActivity.class);
                startActivity(intent8);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back key does the same as the seting_back_btn entry.
            Intent intent = new Intent(SetingActivity.this, IPositionActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Message code 1 is the only one it handles, and it refreshes the binding label.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    updateBindingWeibo();
                    break;
            }
        }
    };

    // 更新绑定微博信息
    public void updateBindingWeibo() {
        SharedPreferences preferences = this.getSharedPreferences(
                "sinaWeiboAuthorize", MODE_PRIVATE);
        // A missing file or key gives null, which shows as not bound.
        authorize = preferences.getString("sinaWeiboAuthorize", null);
        if (authorize != null && "sinaWeiboAuthorize".equals(authorize)) {
            authorizeTv.setText("已绑定");
        } else {
            authorizeTv.setText("未绑定");
        }

    }

}
