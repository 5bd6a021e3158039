/*
 * Displays one finished order's details, all passed in as string extras. From this screen the user
 * can play the order's voice or text content, call the customer, share a fixed message, or open an
 * evaluation screen when no evaluation exists yet. onCreate must bind the views, then read the
 * extras, then fill the views, because initdata needs both. An evaluation returned from
 * EvaluateActivity under request code 100 is shown in place. The share SDK starts when the views
 * are bound and stops in onDestroy.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.Contants;
import com.jalvovo.ifindyou.commerce.util.ShareQuik;
import com.jalvovo.ifindyou.commerce.view.RoundProgressBar;
import com.jalvovo.ifindyou.commerce.view.SalaViewHoder;
import com.jalvovo.ifindyou.commerce.voice.net.SoundUtil;

public class HistoryDetailsActivity extends Activity implements View.OnClickListener {

	private TextView tx_username;
	private TextView tx_servicetype;
	private TextView tx_range;
	private RoundProgressBar im_switch;
	private TextView tx_address;
	private TextView tx_date;
	private Button btn_share;
	private Button bt_phone;
	private EditText grade_content;
	private TextView tx_xiaofei;
	private TextView tx_pingjia;
	private TextView good;
	private Button btn_submit;
	private View content3;
	private Button btn_back;

	public static final int ERROR = 0;
	public static final int SUCCESS = 1;
	public static final int ERRORPJ = 2;
	public static final int SUCCESSPJ = 3;
	private Button shareBtn;

	private TextView tx_content1;

	private String orderType;
	private String distance;
	private String evaluate_level;
	private String userName;
	private String userId;
	private String orderAddr;
	private String content;
	private String orderId;
	private String evaluateLevel;
	private String transmissionType;// 2-语音，1-文字
	private String voiceUrl;
	private String orderTime;
	private String orderPrice;
	private String contactMobile;// 用户联系方式
	private String orderDemo;// 需求内容
	private String orderArea;
	private RoundProgressBar rpb;
	private RelativeLayout lin_pingjia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.histiry_indent_details);
		initview();
		getdata();
		initdata();
	}

	/**
	 * Bundles the round progress bar so SoundUtil.toPlay can reach it; it is filled in initview.
	 */
	private SalaViewHoder voicehoder = null;

	private void initview() {
		// 在使用SSO授权前，建议调用
		AbstractWeibo.initSDK(this);// 参数为应用上下文
		tx_username = (TextView) findViewById(R.id.tx_username);
		tx_servicetype = (TextView) findViewById(R.id.tx_servicetype);
		tx_range = (TextView) findViewById(R.id.tx_range);
		tx_content1 = (TextView) findViewById(R.id.tv_content1);
		im_switch = (RoundProgressBar) findViewById(R.id.im_switch);
		tx_address = (TextView) findViewById(R.id.tx_address);
		tx_date = (TextView) findViewById(R.id.tx_date);
		bt_phone = (Button) findViewById(R.id.bt_phone);
		shareBtn = (Button) findViewById(R.id.btn_share);
		btn_back = (Button) findViewById(R.id.btn_back);
		bt_phone.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		shareBtn.setOnClickListener(this);

		grade_content = (EditText) findViewById(R.id.grade_content);
		tx_xiaofei = (TextView) findViewById(R.id.tx_xiaofei);
		lin_pingjia = (RelativeLayout) findViewById(R.id.lin_pingjia);
		tx_pingjia = (TextView) findViewById(R.id.tx_pingjia);
		good = (TextView) findViewById(R.id.good);
		content3 = findViewById(R.id.content3);
		btn_share = (Button) findViewById(R.id.btn_share);
		voicehoder = new SalaViewHoder();
		voicehoder.im_switch = im_switch;
		im_switch.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	/**
	 * Copies every order field from string extras; a missing extra leaves its field null, and
	 * later checks of the form "x".equals(field) send null to the else branch.
	 */
	private void getdata() {
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		orderAddr = intent.getStringExtra("orderAddr");
		distance = intent.getStringExtra("distance");
		orderId = intent.getStringExtra("orderId");
		orderType = intent.getStringExtra("orderType");
		orderDemo = intent.getStringExtra("orderDemo");
		voiceUrl = intent.getStringExtra("voiceUrl");
		userId = intent.getStringExtra("userId");
		transmissionType = intent.getStringExtra("transmissionType");
		orderTime = intent.getStringExtra("orderTime");
		orderPrice = intent.getStringExtra("orderPrice");
		content = intent.getStringExtra("content");
		evaluateLevel = intent.getStringExtra("evaluateLevel");
		contactMobile = intent.getStringExtra("contactMobile");

	}

	private void initdata() {
		tx_username.setText("用户:" + userName);
		// Only orderType "1" gets the first label; any other value, including null, gets the
		// second.
		if ("1".equals(orderType)) {
			tx_servicetype.setText("立即");
		} else {
			tx_servicetype.setText("预约");
		}
		// distance must be a decimal integer string of metres, because null or other text makes
		// parseInt throw and the screen fails to open. Integer division truncates, so 2500 shows
		// "2Km" and 999 shows "999m".
		int gap = Integer.parseInt(distance);
		if (gap >= 1000) {
			tx_range.setText(gap / 1000 + "Km");
		} else {
			tx_range.setText(gap + "m");
		}
		// Type "2" means a voice order, so only a tap prompt is shown and the content is played
		// through im_switch; any other value shows orderDemo as text.
		if ("2".equals(transmissionType)) {
			tx_content1.setText("点击按钮播放语音订单");
		} else {
			tx_content1.setText(orderDemo);
		}
		tx_address.setText(orderAddr);
		tx_date.setText(orderTime);
		tx_xiaofei.setText(orderPrice);
		// An evaluateLevel of "99" is treated as not yet evaluated, so content3 becomes clickable
		// and opens EvaluateActivity; any other value shows the stored evaluation text.
		if ("99".equals(evaluateLevel)) {
			content3.setOnClickListener(this);
			tx_pingjia.setText("还未给该用户评价，快去评价吧!");
			good.setText(">");
		} else {
			good.setText("");
			lin_pingjia.setVisibility(View.VISIBLE);
			tx_pingjia.setText(content);

			// Only levels "5" and "0" set an icon; any other level keeps the default background.
			if ("5".equals(evaluateLevel)) {
				good.setBackgroundResource(R.drawable.good2);
			} else if ("0".equals(evaluateLevel)) {
				good.setBackgroundResource(R.drawable.bad2);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_switch:
			// SoundUtil receives this combined text together with the voice URL and the
			// transmission type.
			String text = SoundUtil.mergeData(userName, orderDemo,
					orderAddr);
			SoundUtil.toPlay(this, voicehoder, transmissionType, voiceUrl,
					text);
			break;
		case R.id.bt_phone:
			// Dials only when the number has non-space characters; ACTION_CALL places the call
			// directly and needs the CALL_PHONE permission.
			if(contactMobile!=null&&!"".equals(contactMobile.trim())){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + contactMobile));
				startActivity(intent);
			}else{
				Toast.makeText(HistoryDetailsActivity.this, "电话号码不存在！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:// 分享只有文字
			String contenttxt = "抢单咯！刚才又在@示例应用上抢到了一个订单。你发需求。我来服务！你也来了解一下吧>> www.serviceapp.example";
			// A new helper is created on each tap, using the order-share score channel.
			ShareQuik share = new ShareQuik(this, Contants.USER_SCORE_CHANNEL.scoreOrderShare);
			share.showShareText(contenttxt);
			break;
		// 还未评价点击跳入评价页面
		case R.id.content3:
			Intent intent = new Intent(HistoryDetailsActivity.this,
					EvaluateActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("id", orderId);
			// Request code 100 must match the check in onActivityResult; the evaluation screen
			// gets the user id, and the order id under the key "id".
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any result that carries data is shown. Disabling content3
		// stops a second evaluation of the same order.
		if (requestCode == 100 && data != null) {
			content3.setEnabled(false);
			// Both extras must be present because toString is called on them directly; these
			// locals shadow the fields, which keep their old values.
			String content = data.getSerializableExtra("content").toString();
			String evaluateLevel = data.getSerializableExtra("evaluateLevel")
					.toString();
			good.setText("");
			lin_pingjia.setVisibility(View.VISIBLE);
			tx_pingjia.setText(content);
			if ("5".equals(evaluateLevel)) {
				good.setBackgroundResource(R.drawable.good2);
			} else if ("0".equals(evaluateLevel)) {
				good.setBackgroundResource(R.drawable.bad2);
			}
		}
	}

	protected void onDestroy() {
		AbstractWeibo.stopSDK(this);// 界面销毁时停止SDK
		super.onDestroy();
	}

}
