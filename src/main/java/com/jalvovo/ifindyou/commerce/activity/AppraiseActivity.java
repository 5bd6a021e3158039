/*
 * Shows the details of one of the merchant's past orders and lets the merchant play the order's
 * voice note, call the customer, share, or go on to rate the customer. onCreate starts a
 * background request for the newest order and then binds the views; the worker thread parses the
 * reply into `data` and posts a message, and the handler fills the screen on the main thread. An
 * unrated order makes the rating row clickable, which opens EvaluateActivity, and its result
 * updates the row in place. Leaving by the back button, the back key or `backView` always opens
 * ServiceSalaActivity and finishes this screen.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.entity.MyOrderForm;
import com.jalvovo.ifindyou.commerce.util.Contants;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.ShareQuik;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;
import com.jalvovo.ifindyou.commerce.view.RoundProgressBar;
import com.jalvovo.ifindyou.commerce.view.SalaViewHoder;
import com.jalvovo.ifindyou.commerce.voice.net.SoundUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史订单详情
 *
 */
public class AppraiseActivity extends Activity implements View.OnClickListener {
	private TextView bt_phone;
	private Button btn_back;
	private Button shareBtn;
	private TextView tx_xiaofei,tx_pingjia,good;
	private TextView tx_username, tx_servicetype, tx_range, tx_address,
			tx_date, tx_content1;
	public static final int ERROR = 0; // 请求失败
	public static final int SUCCESS = 1; // 评价成功
	public static final int SUCCESSPJ = 2; // 获取订单详情成功
	private RoundProgressBar im_switch;
	private SalaViewHoder voicehoder = null;
	private String userId;
	private String orderId;
	private String realName;
	private String distance;
	private String orderType;
	private String orderTime;
	private String orderArea;
	private String orderAddr;
	private String contactMobile;
	private EditText grade_content;
	private RelativeLayout lin_pingjia;
	private String orderPrice;
	private String isActivity;
	private String transmissionType;
	private String orderDemo;
	private String voiceUrl;
	private String content;
	private String evaluateLevel;
	private View content3;
	/**
	 * Written by the request thread just before it posts SUCCESSPJ, then read by initdata on the
	 * main thread when the handler receives that message.
	 */
	List<MyOrderForm> data;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.histiry_indent_details);
		// The request is started before the views are bound, but its result arrives through the
		// main-thread handler, which cannot run until onCreate returns, so initview has always
		// finished by the time initdata reads the view fields.
		getMyOrderList();
		initview();
	}

	/*
	 * 初始化UI，各种对象的响应事件也在这里
	 */
	@SuppressWarnings("deprecation")
	private void initview() {
		tx_username = (TextView) findViewById(R.id.tx_username);
		tx_servicetype = (TextView) findViewById(R.id.tx_servicetype);
		tx_range = (TextView) findViewById(R.id.tx_range);
		tx_content1 = (TextView) findViewById(R.id.tv_content1);
		// String.valueOf turns an absent extra into the text "null", not a null reference.
		isActivity=String.valueOf(getIntent().getSerializableExtra("isActivity"));
		im_switch = (RoundProgressBar) findViewById(R.id.im_switch);
		tx_address = (TextView) findViewById(R.id.tx_address);
		tx_date = (TextView) findViewById(R.id.tx_date);
		bt_phone = (TextView) findViewById(R.id.bt_phone);
		shareBtn=(Button)findViewById(R.id.btn_share);
		btn_back = (Button) findViewById(R.id.btn_back);
		bt_phone.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		grade_content = (EditText) findViewById(R.id.grade_content);
		tx_xiaofei = (TextView) findViewById(R.id.tx_xiaofei);
		lin_pingjia = (RelativeLayout) findViewById(R.id.lin_pingjia);
		tx_pingjia=(TextView)findViewById(R.id.tx_pingjia);
		good=(TextView)findViewById(R.id.good);
		content3=findViewById(R.id.content3);
		im_switch.setOnClickListener(this);
		voicehoder = new SalaViewHoder();
		// The holder carries the progress bar into SoundUtil.toPlay, so playback can drive that
		// view.
		voicehoder.im_switch = im_switch;
		
		// Paired with AbstractWeibo.stopSDK in onDestroy.
		AbstractWeibo.initSDK(this); //启动分享功能sdk


	}

	@SuppressWarnings("deprecation")
	private void initdata() {
		// Stays null until the request thread assigns it. With no network, a null reply, or a reply
		// with no order, this screen is never filled.
		if (data != null && data.size() > 0) {
			// Each pass overwrites the same fields, so the last order in the list wins; the
			// request asks for one order per page, so normally there is one pass.
			for (int i = 0; i < data.size(); i++) {
				realName = data.get(i).getUserName();
				orderType = data.get(i).getOrderType();
				transmissionType = data.get(i).getTransmissionType();
				orderDemo = data.get(i).getOrderDemo();
				voiceUrl = data.get(i).getVoiceUrl();
				orderTime = data.get(i).getOrderTime();
				distance = data.get(i).getDistance();
				orderArea = data.get(i).getOrderArea();
				orderAddr = data.get(i).getOrderAddr();
				contactMobile = data.get(i).getContactMobile();
				userId = data.get(i).getUserId();
				orderId = data.get(i).getOrderId();
				orderPrice=data.get(i).getOrderPrice();
				content=data.get(i).getContent();
				evaluateLevel=data.get(i).getEvaluateLevel();
				
			}
			tx_username.setText("用户:" + realName);
			if ("1".equals(orderType)) {
				tx_servicetype.setText("立即");
			} else {
				tx_servicetype.setText("预约");
			}
			// distance must be a decimal integer string. The division truncates: 2500 becomes
			// "2Km", and 999 stays "999m".
			int gap = Integer.parseInt(distance);
			if (gap >= 1000) {
				tx_range.setText(gap / 1000 + "Km");
			} else {
				tx_range.setText(gap + "m");
			}
			DLog.log("TSTSTSTS" + orderDemo);
			if ("2".equals(transmissionType)) { // 服务内容
				tx_content1.setText("点击按钮播放语音订单");
			} else {
				tx_content1.setText(orderDemo);
			}
			tx_address.setText(orderAddr);
			tx_date.setText(orderTime);
			tx_xiaofei.setText(orderPrice);
			// "99" marks an order not yet rated. Only then does the rating row get a click
			// listener that opens EvaluateActivity. "5" gets the good badge and "0" the bad one;
			// any other level keeps the default background.
			if("99".equals(evaluateLevel)){
				content3.setOnClickListener(this);
				tx_pingjia.setText("还未给该用户评价，快去评价吧!");
				good.setText(">");
			}else{
				good.setText("");
				tx_pingjia.setText(content);//评语
				if("5".equals(evaluateLevel)){
					good.setBackgroundResource(R.drawable.good2);
				}
				else if("0".equals(evaluateLevel)){
					good.setBackgroundResource(R.drawable.bad2);
				}
			}
		
		}
	}

	/**
	 * 处理网络请求结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// SUCCESS leaves the screen unchanged, and ERROR only falls through to the base
			// Handler.
			switch (msg.what) {// 消息用来控制UI的改变
			case SUCCESS:
				break;
			case SUCCESSPJ:
				initdata();
				break;
			case ERROR:
				super.handleMessage(msg);

				break;
			}
		}
	};

	/**
	 * 获取历史订单列表信息
	 */
	private void getMyOrderList() {
		SharedPreferences sp = getSharedPreferences("landing",
				Context.MODE_PRIVATE);
		// The id of the signed-in merchant, or null if none is stored under "landing".
		String sp_id = sp.getString("userId", null);
		final Map<String, String> map = new HashMap<String, String>();
		map.put("userId", sp_id);
		// Page 1 with size 1 asks only for the newest order.
		map.put("page", "1");
		map.put("pagesize", "1");
		// Without a network no thread is started and no message is ever sent, so the screen stays
		// unfilled.
		if (NetworkUtil.isNetwork(this)) {
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					String service = WEBUtil.getService("getMyOrderList", map,
							"http://webservice.service.example/", Utils.ORDERSERVICE);
					// A null reply sends no message at all; "-500" is reported as ERROR, and any
					// other text is parsed as the order list.
					if (service != null) {
						DLog.log(service
								+ "shuju----------------------------------------");
						if ("-500".equals(service)) {
							msg.what = ERROR;
						} else {
							data = getData(service);
							msg.what = SUCCESSPJ;
						}
						handler.sendMessage(msg);
					}
				}
			}.start();
		}

	}

	/**
	 * Builds one MyOrderForm per order element and skips the last two elements. With 5 elements,
	 * indices 0 to 2 become orders; with 2 or fewer the list is empty. A missing key gives ""
	 * through optString. On a parse error it returns whatever was added before the error, possibly
	 * an empty list.
	 */
	public static List<MyOrderForm> getData(String str) {
		List<MyOrderForm> infos = new ArrayList<MyOrderForm>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(str);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MyOrderForm info = new MyOrderForm(); // 新建一对象
				// Every element but the two count objects at the end is an order.
				if (i < jsonArray.length() - 2) {
					info.setId(jsonObject.optString("id"));
					info.setOrderId(jsonObject.optString("orderId"));
					info.setUserId(jsonObject.optString("userId"));
					info.setDistance(jsonObject.optString("distance"));
					info.setOrderTime(jsonObject.optString("orderTime"));
					info.setOrderArea(jsonObject.optString("orderArea"));
					info.setOrderAddr(jsonObject.optString("orderAddr"));
					info.setContactMobile(jsonObject.optString("contactMobile"));
					info.setRealName(jsonObject.optString("realName"));
					info.setUserName(jsonObject.optString("userName"));
					info.setEvaluateLevel((jsonObject.optString("evaluateLevel")));
					info.setOrderDemo(jsonObject.optString("orderDemo"));
					info.setVoiceUrl(jsonObject.optString("voiceUrl"));
					info.setTransmissionType(jsonObject
							.optString("transmissionType"));
					info.setOrderType(jsonObject.optString("orderType"));
					info.setOrderPrice(jsonObject.optString("orderPrice"));
					info.setContent(jsonObject.optString("content"));
					infos.add(info);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return infos;
	}
	/**
	 * 订单评价的接口方法
	 */
	private void saveEvaluateInfo() {
		SharedPreferences sp = getSharedPreferences("landing",
				Context.MODE_PRIVATE);
		String sp_id = sp.getString("userId", null);
		DLog.log("参数是userID" + userId + "orderId" + orderId + "content"
				+ grade_content.getText().toString() + "evaluateLevel"
				+ evaluateLevel);
		final Map<String, String> map = new HashMap<String, String>();
		// Posting a rating also requires the order's ids and the typed text.
		if (userId != "" && orderId != "" && grade_content.getText().toString() != "") {
			map.put("userIdFrom", sp_id);
			map.put("userIdTo", userId);
			map.put("orderId", orderId);
			map.put("content", grade_content.getText().toString());
			// The level sent is the one loaded with the order, not one chosen on this screen.
			map.put("evaluateLevel", "" + evaluateLevel);
			if (NetworkUtil.isNetwork(this)) {
				new Thread() {
					public void run() {
						String returncode = WEBUtil.getService(
								"saveEvaluateInfo", map, "http://webservice.service.example/",
								Utils.EVALUATEINFO);
						if (returncode != null) {
							DLog.log("评价返回结果" + returncode);
							Message msg = new Message();
							// Of any non-null reply, only "-501" counts as failure; a null reply
							// sends nothing.
							if ("-501".equals(returncode)) {
								msg.what = ERROR;
							} else {
								msg.what = SUCCESS;
							}
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		} else {
			Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_switch:
			/**
			 * 播放语音,文本作为备用
			 */

			String text = SoundUtil.mergeData(realName, orderDemo, orderAddr);
			// SoundUtil decides between the recording at voiceUrl and speaking the merged text,
			// based on transmissionType.
			SoundUtil.toPlay(AppraiseActivity.this, voicehoder, transmissionType, voiceUrl, text);
			break;
		case R.id.bt_phone:

			// A missing or blank number stops here, so no call is attempted.
			if (contactMobile == null || "".equals(contactMobile.trim())) {// 电话号码不存在
				Toast.makeText(AppraiseActivity.this, "电话号码不存在！",
						Toast.LENGTH_SHORT).show();
			} else {
				// The list screen is started and this one finished before the call intent, so the
				// dialer is launched last and returning from the call leads to the list.
				Intent salaIntent = new Intent(AppraiseActivity.this,
						ServiceSalaActivity.class);
				startActivity(salaIntent);
				finish();

				Intent intent = new Intent();
				// ACTION_CALL dials straight away rather than opening the dialer, and it needs the
				// CALL_PHONE permission.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + contactMobile));
				startActivity(intent);

			}

			break;
		case R.id.btn_back:
			Intent salaIntent = new Intent(AppraiseActivity.this,
					ServiceSalaActivity.class);
			startActivity(salaIntent);
			finish();
			break;
		case R.id.btn_share:		//分享
			String text2="抢单哟！刚才又在@示例应用上抢到了一个订单。你发需求。我来服务！你也来了解一下吧>> www.app.example";
			// The share is tagged with the order-share score channel from Contants.
			new ShareQuik(this,Contants.USER_SCORE_CHANNEL.scoreOrderShare).showShareText(text2);
			break;
		case R.id.content3:
			Intent intent = new Intent(AppraiseActivity.this,EvaluateActivity.class);
			// EvaluateActivity reads these extras as "userId" and "id" and sends them as userIdTo
			// and orderId.
			intent.putExtra("userId", userId);
			intent.putExtra("id", orderId);
			// Request code 300 is what onActivityResult checks for.
			startActivityForResult(intent,300);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes to the list screen instead of the previous screen, and the event is still
		// passed on to the base class afterwards.
		case KeyEvent.KEYCODE_BACK:
			Intent salaIntent = new Intent(AppraiseActivity.this,
					ServiceSalaActivity.class);
			startActivity(salaIntent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	/*
	 * 返回按钮响应事件
	 */
	public void backView(View view) {
		Intent intent = new Intent(this, ServiceSalaActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	@Override
	protected void onDestroy() {
		// Releases the share SDK started in initview.
		AbstractWeibo.stopSDK(this);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the request code and a non-null Intent are checked, not the result code.
		// EvaluateActivity returns an Intent only on success, with result 200, so closing it with
		// its back button changes nothing here.
		if(requestCode==300 && data!=null){
			// Disabling the row keeps the same order from being rated again from this screen.
			content3.setEnabled(false);
			// Both extras are Strings put by EvaluateActivity, so toString returns them unchanged.
			String contents=data.getSerializableExtra("content").toString();
			String evaluateLevels=data.getSerializableExtra("evaluateLevel").toString();
			good.setText("");
			tx_pingjia.setText(contents);
			if("5".equals(evaluateLevels)){
				good.setBackgroundResource(R.drawable.good2);
			}else if("0".equals(evaluateLevels)){
				good.setBackgroundResource(R.drawable.bad2);
			}
		}
	}
}
