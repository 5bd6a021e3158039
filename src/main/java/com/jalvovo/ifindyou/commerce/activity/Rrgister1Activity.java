/*
 * First registration step: collects a phone number, an SMS code and a password, asks a web service
 * for the code and checks it, and on success passes all three values to Rrgister2Activity. Both
 * network calls run on plain worker threads, which never touch views; they post integer codes to
 * handler, which shows toasts and changes the get-code button on the main thread. The get-code
 * button is only clickable while the text watcher sees a valid number, and after a code is sent
 * TimeCount keeps it locked for 60 seconds.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.EventLog;
import com.jalvovo.ifindyou.commerce.util.GpsLocation;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Rrgister1Activity extends Activity implements OnClickListener {
	private EditText ed_phoneNumber;
	private EditText ed_code;
	private EditText ed_password;
	private Button btn_getCode;
	private Button btn_back;
	private Button btn_next;
	private TextView tv_user_treaty;
	/**
	 * String results of WEBUtil.getService are compared against these codes; CHECK_SUCCESS means
	 * success for both the send and the check call.
	 */
	public static final String CHECK_FAIL = "-500";
	public static final String GET_FAIL = "-505";
	public static final String CHECK_SUCCESS = "-200";
	public static final String CHECK_ERR = "-501";
	/**
	 * Handler message codes, used beside the literal codes 1 to 5 and 11 that handler switches on.
	 */
	private final int USER_TYPE_ERR = 9;
	private final int USER_NOR = 10;
	private GpsLocation gps;
	/**
	 * Created in initView and cancelled in onDestroy, so its callbacks stop with the activity.
	 */
	private TimeCount timeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_1);
		this.initView();
		EventLog eventlog = new EventLog(Rrgister1Activity.this, "-1", "2",
				"商户进入注册页", "0");
		eventlog.start();
	}
	public void initView() {
		ed_phoneNumber = (EditText) findViewById(R.id.ed_phoneNumber);
		ed_code = (EditText) findViewById(R.id.ed_code);
		ed_password = (EditText) findViewById(R.id.ed_password);
		btn_getCode = (Button) findViewById(R.id.btn_getCode);
		// Starts disabled; the watcher below enables it once the number is valid.
		btn_getCode.setClickable(false);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_user_treaty = (TextView) findViewById(R.id.tv_user_treaty);
		// 60000 ms total with 1000 ms ticks gives about sixty onTick calls before onFinish.
		timeCount=new TimeCount(60000, 1000);
		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_getCode.setOnClickListener(this);
		tv_user_treaty.setOnClickListener(this);
		ed_phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// Rechecks the whole text on every edit: "1381234567" (10 digits) leaves the button
			// disabled, and typing an 11th digit enables it.
			public void afterTextChanged(Editable s) { 
				if (isPhoneNumber(s.toString())) {
					btn_getCode.setBackgroundResource(R.drawable.yanzhengma_button_huoqu);
					btn_getCode.setClickable(true);
				}else {
					btn_getCode.setBackgroundResource(R.drawable.yanzhengma_button_nor);
					btn_getCode.setClickable(false);
				}
			}
		});
		// Location is requested here and again just before the code check.
		gps = new GpsLocation(this);
		gps.getLocation();
	}
	/**
	 * Built as a field of an activity constructed on the main thread, so handleMessage runs there
	 * and may change views that the worker threads must not touch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The three fields are read when the message arrives, not when the button was
				// tapped.
				Intent intent = new Intent(Rrgister1Activity.this,
						Rrgister2Activity.class);
				intent.putExtra("phoneNumber", ed_phoneNumber.getText().toString());
				intent.putExtra("code", ed_code.getText().toString());
				intent.putExtra("pwd", ed_password.getText().toString());
				startActivity(intent);
				finish();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "验证码输入错误或已过期", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "该号码已注册，请直接登录",
						Toast.LENGTH_LONG).show();
				// After cases 3 and 5 the button is made clickable again so the user can retry,
				// since it was disabled when the request started.
				btn_getCode.setBackgroundResource(R.drawable.yzm_button_huoqu);
				btn_getCode.setClickable(true);
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "验证已发送，请查收短信",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), "获取验证失败，请重试",
						Toast.LENGTH_LONG).show();
				btn_getCode.setBackgroundResource(R.drawable.yzm_button_huoqu);
				btn_getCode.setClickable(true);
				break;
			case USER_TYPE_ERR:
				Toast.makeText(Rrgister1Activity.this, "您不是商户，请下载U医U药",
						Toast.LENGTH_LONG).show();
				break;
			case USER_NOR:
				Toast.makeText(Rrgister1Activity.this, "不存在该用户，请确认您的手机号码是否注册",
						Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(Rrgister1Activity.this, "网络链接失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		// Checks run in a fixed order (phone present, phone format, code present, six digits,
		// password present, at least 6 characters); the first failure shows a toast and stops, and
		// only input that passes all of them reaches the network.
		case R.id.btn_next:
			String phoneNumber=ed_phoneNumber.getText().toString();
			if(phoneNumber!=null && !"".equals(phoneNumber.trim())){
				if (!isPhoneNumber(ed_phoneNumber.getText().toString())) {
					Toast.makeText(getApplicationContext(), "手机号码不正确", Toast.LENGTH_LONG).show();
				} else {
					String ed_codes=ed_code.getText().toString();
					if(ed_codes!=null && !"".equals(ed_codes.trim())){
						if (isCode(ed_code.getText().toString()) ) {
							if (String.valueOf(ed_password.getText()).equals("") || String.valueOf(ed_password.getText()).equals("null")) {
								Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
								return;
							}
							if (ed_password.getText().toString().length() < 6) {
								Toast.makeText(this, "密码长度为6到16为数字或者英文字母", Toast.LENGTH_LONG).show();
								return;
							}
							// The request map is built on the main thread and captured as final by
							// the worker thread.
							final Map<String, String> data = DataUtil.checkMsgCode(ed_phoneNumber.getText().toString(), "1", ed_code.getText().toString());
							gps.getLocation();
							if (NetworkUtil.isNetwork(this)) {
								new Thread() {
									@Override
									public void run() {
										String returns = WEBUtil.getService(
												"checkMsgCode", data,
												"http://webservice.example/",
												Utils.USER_OPERATE);
										DLog.log(returns);
										if (returns != null) {
											// Any non-null answer other than CHECK_SUCCESS is
											// shown as a wrong or expired code (2); null is shown
											// as a network failure (11).
											if (CHECK_SUCCESS.equals(returns)) {
												Message msg = new Message();
												msg.what = 1;
												handler.sendMessage(msg);
											} else {
												Message msg = new Message();
												msg.what = 2;
												handler.sendMessage(msg);
											}
										} else {
											handler.sendEmptyMessage(11);
										}
									}
								}.start();
							} else {
								handler.sendEmptyMessage(11);
							}
						} else {
							Toast.makeText(getApplicationContext(), "验证码错误或者密码输入错误",
									Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG).show();
					}
				}
			}else{
				Toast.makeText(getApplicationContext(), "请输入您的手机号码", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.btn_getCode:
			// The number is checked again at tap time, not just trusted from the watcher.
			if (isPhoneNumber(ed_phoneNumber.getText().toString())) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("mobile", ed_phoneNumber.getText().toString());
				data.put("msgType", "1");
				data.put("userType", "2");
				if (NetworkUtil.isNetwork(this)) {
					// Disabling before the request starts stops repeated taps from sending several
					// requests; cases 3 and 5 or the countdown enable it again.
					btn_getCode.setBackgroundResource(R.drawable.yanzhengma_button_nor);
					btn_getCode.setClickable(false);
					new Thread() {
						@Override
						public void run() {
							String returns = WEBUtil.getService(
									"getMsgCodeV2", data,
									"http://webservice.example/", Utils.USER_OPERATE);
							if (returns != null) {
								if (GET_FAIL.equals(returns)) {
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								} else if (CHECK_SUCCESS.equals(returns)) {
									Message msg = new Message();
									msg.what = 4;
									handler.sendMessage(msg);
									// The countdown starts only when the code was sent.
									timeCount.start();
								}else if (CHECK_FAIL.equals(returns)) {
									Message msg = new Message();
									msg.what = USER_TYPE_ERR;
									handler.sendMessage(msg);
								}else if ("-503".equals(returns)) {
									Message msg = new Message();
									msg.what = USER_NOR;
									handler.sendMessage(msg);
								}else {
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							}
						}
					}.start();
				} else {
					Toast.makeText(this, "网络链接失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "你的号码填错了", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_user_treaty:
			intent = new Intent(this, ServiceClauserActivity.class);
			intent.putExtra("reg", "yes");
			startActivity(intent);
			finish();
			break;
		}
	}
	/**
	 * True only for exactly six ASCII digits: "123456" passes, while "12345" and "12a456" fail.
	 */
	private boolean isCode(String codes){
		Pattern pattern = Pattern.compile("^[0-9]{6}$");
		Matcher matcher = pattern.matcher(codes);
		boolean isExist = matcher.matches();
		Log.i("TAG", "is Verification"+isExist);
		return  isExist;
	}
	private boolean isPhoneNumber(String phoneNumber) {
		// Needs 11 digits in total: a leading 1, a second digit from 3, 4, 5 or 8, and nine more
		// digits. "13812345678" passes; "17812345678" fails on the second digit.
		Pattern pattern = Pattern.compile("^1[3458][0-9]{9}$");
		Matcher matcher = pattern.matcher(phoneNumber);
		boolean isExist = matcher.matches();
		Log.i("TAG", "is phoneNumber"+isExist);
		return  isExist;
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			btn_getCode.setText("重新获取");
			btn_getCode.setBackgroundResource(R.drawable.yanzhengma_button_huoqu);
			btn_getCode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Disabling on every tick keeps the button locked even if another path made it
			// clickable during the countdown.
			btn_getCode.setClickable(false);
			btn_getCode.setBackgroundResource(R.drawable.yanzhengma_button_nor);
			// Integer division drops the remainder, so 45300 ms left shows "45重新获取".
			btn_getCode.setText(millisUntilFinished /1000+"重新获取");
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling first stops pending ticks from updating the button of a destroyed activity.
		timeCount.cancel();
		super.onDestroy();
	}
}
