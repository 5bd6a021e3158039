/*
 * Runs the forgotten-password screen: the user enters a mobile number, asks for an SMS code, then
 * submits the code with a new password typed twice. Clicks validate input on the UI thread, then
 * start a worker thread that calls the web service through WEBUtil.getService and turns its reply
 * string into a message code. The handler runs on the UI thread and turns each code into a toast,
 * a countdown start or navigation, so views are only touched there. Both the TimeCount timer and
 * the phone-number TextWatcher set the code button's clickability and background.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPwdActivity1 extends Activity implements View.OnClickListener {
	/**
	 * Message codes sent from the worker threads to handler; the handler also has a bare case 8,
	 * sent when the code request replies -503.
	 */
	private final int GET_CODE_SUCCESS = 0;
	private final int GET_CODE_FAIL = 1;
	private final int CHECK_SUCCESS = 2;
	private final int CHECK_FAIL = 3;
	private final int NUMBER_ERR = 4; // 电话号码格式错误
	private final int USER_TYPE_ERR = 5; // 用户类型不对
	private final int FORGET_PWD_SUCCESS = 6; // 忘记密码成功
	private final int FORGET_PWD_ERR = 7; // 失败
	private ImageButton btn_back;
	private Button btn_next;
	private Button btn_getCode;

	private EditText ed_code;
	private EditText ed_phoneNumber;
	/**
	 * A 60-second countdown, started only after a code request succeeds, that keeps the code
	 * button blocked until it finishes.
	 */
	private TimeCount times;
	private EditText ed_newPassword;
	private EditText ed_again_newPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_1);
		initData();
	}

	private void initData() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_getCode = (Button) findViewById(R.id.btn_getCode);
		btn_getCode.setClickable(false);		//false不可点击
		ed_code = (EditText) findViewById(R.id.ed_code);
		ed_phoneNumber = (EditText) findViewById(R.id.ed_phoneNumber);
		// 60000 ms in total with 1000 ms per tick, so onTick fires about once a second and the
		// label shows the whole seconds left, rounded down.
		times = new TimeCount(60000, 1000);
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_getCode.setOnClickListener(this);
		
		ed_newPassword = (EditText) findViewById(R.id.ed_newPassword);
		ed_again_newPassword = (EditText) findViewById(R.id.ed_again_newPassword);
		// Checks the number again after every edit: a valid number gets the active code-button
		// background and is clickable, anything else gets the inactive background.
		ed_phoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isPhoneNumber(s.toString())) {
					btn_getCode.setBackgroundResource(R.drawable.yanzhengma_button_huoqu);
					btn_getCode.setClickable(true);
				}
				else {
					btn_getCode.setBackgroundResource(R.drawable.yanzhengma_button_nor);
					btn_getCode.setClickable(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back opens LoginActivity explicitly and finishes, rather than just returning to
			// whatever screen is below.
			Intent intent = new Intent(ResetPwdActivity1.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_next:
			// Fields are checked in order, and the first one that is empty or only whitespace
			// stops the click with a toast; trimming is used only for this check, not for the
			// values that are sent.
			String phoneNum = ed_phoneNumber.getText().toString();
			if (phoneNum == null || "".equals(phoneNum.trim())) {
				Toast.makeText(getApplicationContext(), "请输入手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			}

			String code = ed_code.getText().toString();
			if (code == null || "".equals(code.trim())) {
				Toast.makeText(getApplicationContext(), "请输入验证码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String passnew = ed_newPassword.getText().toString();
			if (passnew == null || "".equals(passnew.trim())) {
				Toast.makeText(getApplicationContext(), "请输入新密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String passConfirm = ed_again_newPassword.getText().toString();
			if (passConfirm == null || "".equals(passConfirm.trim())) {
				Toast.makeText(getApplicationContext(), "请再次输入密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The passwords are compared untrimmed, so "abc" and "abc " count as different.
			if (!passnew.equals(passConfirm)) {
				Toast.makeText(getApplicationContext(), "两次密码输入不一致",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The map from DataUtil.forgetPassword carries the number and the new password; the
			// typed code is added as msgCode, so this single call can also be rejected for a bad
			// code (-500).
			final Map<String, String> data = DataUtil.forgetPassword(phoneNum,
					ed_again_newPassword.getText().toString());
			data.put("msgCode", code);
			if (data != null) {
				// Without a network connection nothing is sent and no toast appears.
				if (NetworkUtil.isNetwork(this)) {

					// 开启子线程
					new Thread() {
						@Override
						public void run() {
							// Runs off the UI thread because the call blocks; the result goes to
							// handler as a message instead of touching views here. A null reply
							// sends no message at all.
							String returns = WEBUtil.getService("forgetPasswordV2", data,
									"http://webservice.shop.example/", Utils.USER_OPERATE);
							if (returns != null) {
								if ("-200".equals(returns)) {
									Message msg = new Message();
									msg.what = FORGET_PWD_SUCCESS;
									handler.sendMessage(msg);
								} else if("-500".equals(returns)){
									Message msg = new Message();
									msg.what = CHECK_FAIL;
									handler.sendMessage(msg);
								}else {
									Message msg = new Message();
									msg.what = FORGET_PWD_ERR;
									handler.sendMessage(msg);
								}
							}
						}
					}.start();
				}
			}
			break;
		case R.id.btn_getCode:
			String phoneNum1 = ed_phoneNumber.getText().toString();
			if (phoneNum1 == null || "".equals(phoneNum1.trim())) {
				Toast.makeText(getApplicationContext(), "请输入手机号码",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Checks the number with the same pattern the TextWatcher uses; a failure posts
			// NUMBER_ERR from the UI thread, so its toast appears after onClick returns.
			if (isPhoneNumber(ed_phoneNumber.getText().toString())) {
				Map<String, String> data1 = new HashMap<String, String>();
				data1.put("mobile",
						String.valueOf(ed_phoneNumber.getText()));
				data1.put("msgType", "2");
				data1.put("userType", "2");
				if (NetworkUtil.isNetwork(this)) {
					// 开启子线程
					new Thread() {
						@Override
						public void run() {
							// Reply mapping: -200 starts the countdown, -500 is reported as the
							// user not being a merchant, -503 as an unregistered number (case 8),
							// and anything else as a generic failure.
							String returns = WEBUtil.getService("getMsgCodeV2", data1,
									"http://webservice.shop.example/", Utils.USER_OPERATE);
							if (returns != null) {
								if ("-200".equals(returns)) {
									Message msg = new Message();
									msg.what = GET_CODE_SUCCESS;
									handler.sendMessage(msg);
								}else if("-500".equals(returns)){
									Message msg = new Message();
									msg.what = USER_TYPE_ERR;
									handler.sendMessage(msg);
								}else if("-503".equals(returns)){
									Message msg = new Message();
									msg.what = 8;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = GET_CODE_FAIL;
									handler.sendMessage(msg);
								}
							}
						}
					}.start();
				}
			} else {
				Message msg = new Message();
				msg.what = NUMBER_ERR;
				handler.sendMessage(msg);
			}
			break;
		}
	}

	/**
	 * Created with the no-argument constructor on the UI thread, so handleMessage runs on the main
	 * looper and may update views and start activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				times.start();
				Toast.makeText(getApplicationContext(), "验证码已发送，请查收",
						Toast.LENGTH_LONG).show();
				break;

			case GET_CODE_FAIL:
				Toast.makeText(getApplicationContext(), "获取验证码失败，请重试",
						Toast.LENGTH_LONG).show();
				break;

			case CHECK_SUCCESS:
				Intent intent = new Intent(ResetPwdActivity1.this,
						ResetPwdActivity2.class);
				intent.putExtra("number", ed_phoneNumber.getText().toString());
				startActivity(intent);
				finish();
				break;

			case CHECK_FAIL:
				Toast.makeText(getApplicationContext(), "验证码错误或者已经过期", Toast.LENGTH_LONG).show();
				break;
			case NUMBER_ERR:
				Toast.makeText(ResetPwdActivity1.this, "请输入正确的手机号码",
						Toast.LENGTH_LONG).show();
				break;
			case USER_TYPE_ERR:
				Toast.makeText(getApplicationContext(), "您不是商户，请下载用户版", Toast.LENGTH_LONG).show();
				break;
			case FORGET_PWD_SUCCESS:
				// On success the saved login in the "landing" preferences is cleared: putString
				// with null removes each key and userType becomes empty. commit writes
				// synchronously before LoginActivity starts.
				SharedPreferences spf = ResetPwdActivity1.this.getSharedPreferences("landing", MODE_PRIVATE);
				SharedPreferences.Editor editor = spf.edit();
				editor.putString("username", null);
				editor.putString("userId", null);
				editor.putString("userpwd", null);
				editor.putString("userType", "");
				editor.commit();
				Toast.makeText(ResetPwdActivity1.this, "密码更改成功，请重新登录",
						Toast.LENGTH_LONG).show();
				Intent intent2 = new Intent(ResetPwdActivity1.this,
						LoginActivity.class);
				startActivity(intent2);
				finish();
				break;
			case FORGET_PWD_ERR:
				Toast.makeText(ResetPwdActivity1.this, "找回失败，请重试",
						Toast.LENGTH_LONG).show();
				break;
			case 8:
				Toast.makeText(ResetPwdActivity1.this, "该号码未注册",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Countdown bound to btn_getCode; it is created on the UI thread, so onTick and onFinish run
	 * there and can change the button directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * After the 60 s the button reads re-fetch and is clickable again, whether or not the
		 * current number is valid.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getCode.setText("重新获取");
			btn_getCode.setBackgroundResource(R.drawable.yanzhengma_button_huoqu);
			btn_getCode.setClickable(true);		//可点击
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick disables the button again, which also undoes the TextWatcher enabling it
			// while the countdown runs; for example 42300 ms left shows 42 before the label.
			btn_getCode.setClickable(false);
			btn_getCode.setBackgroundResource(R.drawable.yanzhengma_button_nor);
			btn_getCode.setText(millisUntilFinished / 1000 + "重新获取");
		}
	}

	/**
	 * Returns true only for 11 digits that start with 1 and have 3, 4, 5 or 8 as the second digit;
	 * 13812345678 matches, while 12812345678 and any 10-digit number do not. The pattern is
	 * compiled on every call, including each keystroke.
	 */
	private boolean isPhoneNumber(String phoneNumber) {
		boolean isExist = false;
		String regex = "^1[3458][0-9]{9}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phoneNumber);
		boolean b = matcher.matches();
		if (b) {
			isExist = true;
			Log.i("TAG", "is phoneNumber" + isExist);
		} else {
			isExist = false;
			Log.i("TAG", "is phoneNumber" + isExist);
		}
		return isExist;
	}
}
