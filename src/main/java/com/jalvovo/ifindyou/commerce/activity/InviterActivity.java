/*
 * Lets the user enter an inviter's phone number, either typed or picked from the contact screen,
 * and submits it with the stored user id. The contact screen returns the number under the "number"
 * extra. The submission runs on a background thread that calls the insertRecommend web service.
 * The reply becomes a message code posted to the handler, which shows a toast on the UI thread. On
 * success the handler opens the recommendation screen and closes this one.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 填写推荐人
 * 
 */
public class InviterActivity extends Activity implements View.OnClickListener {

	private Button btn_submit;
	private EditText ed_linkMas;
	private Button btn_select_likMans;
	private Button btn_back;

	/**
	 * Message codes posted from the submit thread to the handler; the thread itself only sends
	 * these codes and touches no views.
	 */
	private static final int GET_SUCCESS = 0;// 成功
	private static final int GET_ERR = 1;// 提交失败
	private static final int GET_EXIST = 2;// 填写过

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread the handler was created on, so toasts and startActivity happen
			// there; only GET_SUCCESS leaves the screen, while the other codes keep it open so the
			// user can submit again.
			switch (msg.what) {
			case GET_EXIST:
				Toast.makeText(InviterActivity.this, "您已经填写过了",
						Toast.LENGTH_LONG).show();
				break;
				
			case GET_ERR:
				Toast.makeText(InviterActivity.this, "提交失败，请重试",
						Toast.LENGTH_LONG).show();
				break;
			case GET_SUCCESS:
				Toast.makeText(InviterActivity.this, "恭喜您填写成功，快告诉你的亲友吧",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(InviterActivity.this,RecommendActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inviter);
		iniData();
	}

	void iniData() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_select_likMans = (Button) findViewById(R.id.btn_select_likMans);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ed_linkMas = (EditText) findViewById(R.id.ed_linkMas);
		btn_back.setOnClickListener(this);
		btn_select_likMans.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// An empty field shows a prompt. A non-empty one is submitted only when it matches the
			// mobile pattern and a network is available; otherwise nothing is shown.
			if(ed_linkMas.getText()!=null && !ed_linkMas.getText().toString().equals("")){
				if (isPhoneNumber(ed_linkMas.getText().toString())
						&& NetworkUtil.isNetwork(this)) {
					SharedPreferences sp = getSharedPreferences("landing",
							MODE_PRIVATE);
					// Reads the user id saved in the "landing" preferences; an absent key yields
					// an empty string, which is still sent.
					String userId = sp.getString("userId", "");
					// Declared final so the anonymous thread can read it; recommendUserId carries
					// the field text exactly as typed.
					final Map<String, String> data = new HashMap<String, String>();
					data.put("userId", userId);
					data.put("recommendUserId", String.valueOf(ed_linkMas
							.getText()));
					new Thread() {
						@Override
						public void run() {
							// A blocking network call, which is why it runs on its own thread
							// rather than in onClick.
							String reply = WEBUtil.getService(
									"insertRecommend", data,
									"http://webService.ifindyou.com/",
									Utils.USER_OPERATE);
							// Maps the reply: "-500" goes to GET_EXIST and "-200" to GET_SUCCESS.
							// "-501", any other text and a null reply all go to GET_ERR.
							if (reply != null) {
								if ("-501".equals(reply)) {
									Message msg = new Message();
									msg.what = GET_ERR;
									handler.sendMessage(msg);
								} else if ("-500".equals(reply)) {
									Message msg = new Message();
									msg.what = GET_EXIST;
									handler.sendMessage(msg);
								} else if ("-200".equals(reply)) {
									Message msg = new Message();
									msg.what = GET_SUCCESS;
									handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = GET_ERR;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = GET_ERR;
								handler.sendMessage(msg);
							}
						}
					}.start();
				}
			}else{
				Toast.makeText(this, "快填写邀请人号码吧", Toast.LENGTH_LONG).show();
			}
		
			break;
		case R.id.btn_select_likMans:
			Intent intent = new Intent(this, InviterLinkManActivity.class);
			// Request code 100 is the value onActivityResult matches to fill the field with the
			// picked number.
			this.startActivityForResult(intent, 100);
			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Accepts exactly 11 digits: a 1, then 3, 4, 5 or 8, then nine more digits. For example
	 * "13912345678" passes, while "12912345678" or a 10-digit string fails. Nothing is trimmed, so
	 * surrounding spaces also fail.
	 */
	private boolean isPhoneNumber(String phoneNumber) {
		// 定义正则表达式
		String regex = "^1[3458][0-9]{9}$";
		// 创建Pattern
		Pattern pattern = Pattern.compile(regex);
		// 创建Matcher
		Matcher matcher = pattern.matcher(phoneNumber);
		// 判断整个字符串是否与正则表达式匹配
		boolean ok = matcher.matches();
		Log.i("TAG", "is phoneNumber" + ok);
		return ok;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, not resultCode. The picker sets 200, and leaving it
		// without a pick gives null data, which the null check skips.
		switch (requestCode) {
		case 100:
			if (data != null) {
				String number = (String)data.getSerializableExtra("number");
				// String.valueOf turns a missing extra into the text "null".
				ed_linkMas.setText(String.valueOf(number));
			}
			break;
		}
	}

}
