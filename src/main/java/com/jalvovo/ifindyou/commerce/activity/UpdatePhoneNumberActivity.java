/*
 * Lets a logged-in user change their phone number in two steps. A valid number enables a button
 * that requests an SMS code from the web service, and submitting the number with that code calls
 * the update operation. Both network calls run on background threads and report back only by
 * posting an integer what-code to the shared handler. The handler then changes the button and
 * shows toasts or a dialog on the main thread. After a successful code request, TimeCount keeps
 * the request button locked for 60 seconds, and both the back button and the back key return to
 * UserDataActivity.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdatePhoneNumberActivity extends Activity implements
		View.OnClickListener {
	private Button btn_back, btn_submit, btn_get_code;
	private EditText ed_phoneNumber, ed_code;
	private TimeCount times;
	private String code;
	/**
	 * Message codes posted from worker threads and switched on in handler; each value must stay
	 * distinct or two outcomes would share one branch.
	 */
	private final int GET_CODE_SUCCESS = 0;
	private final int GET_PHONE_EXIST = 1;
	private final int GET_CODE_ERR = 2;
	private final int CHECK_CODE_SUCCESS = 3;
	private final int CHECK_CODE_ERR = 4;
	private final int UPDATE_ERR = 5;
	private final int GET_CODE_NOR = 6;
	private final int NETWORK_NOR = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_phonenumber);
		initData();
	}

	private void initData() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		// The request button starts unclickable; only the text watcher below or TimeCount.onFinish
		// makes it clickable again.
		btn_get_code.setClickable(false);
		ed_phoneNumber = (EditText) findViewById(R.id.ed_phoneNumber);
		ed_code = (EditText) findViewById(R.id.ed_code);
		// 60000 ms in total with 1000 ms ticks shows a falling seconds count on the button and
		// unlocks it after one minute.
		times = new TimeCount(60000, 1000);

		btn_back.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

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
				// Runs after every edit, so the request button's look and clickability always
				// follow whether the current text is a complete valid number.
				if (isPhoneNumber(s.toString())) {
					btn_get_code.setBackgroundResource(R.drawable.yanzhengma_button_huoqu);
					btn_get_code.setEnabled(true);
					btn_get_code.setClickable(true);
				} else {
					btn_get_code.setBackgroundResource(R.drawable.yanzhengma_button_nor);
					btn_get_code.setClickable(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent(this, UserDataActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_submit: {
			// The user id stored under "landing"; if it is absent, the empty-string default is
			// what gets sent.
			String		userId=getSharedPreferences("landing", MODE_PRIVATE).getString("userId", "");

			final Map<String, String> data =DataUtil. updateMobile(userId, String.valueOf(ed_phoneNumber.getText()),
					ed_code.getText().toString());
			
			
			String phoneNumber = ed_phoneNumber.getText().toString();
			if (phoneNumber == null || "".equals(phoneNumber.trim())) {
				Toast.makeText(getApplicationContext(), "请输入手机号码",
						Toast.LENGTH_LONG).show();
				break;
			}
			String code = ed_code.getText().toString();
			if (code == null || "".equals(code.trim())) {
				Toast.makeText(getApplicationContext(), "请输入验证码",
						Toast.LENGTH_LONG).show();
				break;
			}
			// The web call blocks, so it runs on a new thread, and its result reaches the UI only
			// through handler messages.
			if (NetworkUtil.isNetwork(this)) {
				new Thread() {
					public void run() {
						String returns = WEBUtil.getService(
								"updateMobile", data,
								"http://webService.example/", Utils.USER_OPERATE);
						if (returns != null) {
							// Reply "-200" maps to CHECK_CODE_SUCCESS and "-500" to UPDATE_ERR,
							// any other string to CHECK_CODE_ERR, and a null reply is treated like
							// a network failure.
							if ("-200".equals(returns)) {
								Message msg = new Message();
								msg.what = CHECK_CODE_SUCCESS;
								handler.sendMessage(msg);
							}else if("-500".equals(returns)){
								Message msg = new Message();
								msg.what = UPDATE_ERR;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = CHECK_CODE_ERR;
								handler.sendMessage(msg);
							}
						} else {
							handler.sendEmptyMessage(NETWORK_NOR);
						}
					}
				}.start();
			} else {
				Message msg = new Message();
				msg.what = NETWORK_NOR;
				handler.sendMessage(msg);
			}
			break;
		}
		case R.id.btn_get_code:
			// Disabled at once so repeated taps cannot start parallel requests; every failure
			// branch in handler enables it again.
			btn_get_code.setEnabled(false);
			boolean isPhoneNumber = isPhoneNumber(ed_phoneNumber.getText()
					.toString());
			if (isPhoneNumber) {
				final Map<String, String> data = DataUtil
						.getCodeMsg(ed_phoneNumber.getText().toString(), "3");
				
				
				if (NetworkUtil.isNetwork(this)) {
					new Thread() {
						public void run() {
							code = WEBUtil.getService(
									"getMsgCode", data,
									"http://webService.example/", Utils.USER_OPERATE);
							if (code != null) {
								// Reply "-505" maps to GET_PHONE_EXIST and "-200" to
								// GET_CODE_SUCCESS, other strings to GET_CODE_ERR, and null to
								// GET_CODE_NOR.
								if ("-505".equals(code)) {
									Message msg = new Message();
									msg.what = GET_PHONE_EXIST;
									handler.sendMessage(msg);
								} else if ("-200".equals(code)) {
									Message msg = new Message();
									msg.what = GET_CODE_SUCCESS;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = GET_CODE_ERR;
									handler.sendMessage(msg);
								}
							} else {
								handler.sendEmptyMessage(GET_CODE_NOR);
							}
						}
					}.start();
				} else {
					handler.sendEmptyMessage(GET_CODE_NOR);
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号码",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * Created along with the activity on the main thread, so every view change triggered by a
	 * worker result runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				// Starts the lockout; the button has stayed disabled since the click, and it is
				// enabled again only in onFinish.
				times.start();
				Toast.makeText(getApplicationContext(), "获取成功，请稍后",
						Toast.LENGTH_LONG).show();
				break;
			case GET_PHONE_EXIST:
				btn_get_code.setEnabled(true);
				Toast.makeText(getApplicationContext(), "这个号码已注册",
						Toast.LENGTH_LONG).show();
				break;
			case GET_CODE_ERR:
				btn_get_code.setEnabled(true);
				Toast.makeText(getApplicationContext(), "当前号码已是联系号码",
						Toast.LENGTH_LONG).show();
				break;
			case GET_CODE_NOR:
				btn_get_code.setEnabled(true);
				Toast.makeText(getApplicationContext(), "网络链接失败",
						Toast.LENGTH_LONG).show();
				break;
			case CHECK_CODE_SUCCESS:
				// The dialog's button, not the message itself, returns to UserDataActivity, so the
				// screen closes only after the user confirms.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UpdatePhoneNumberActivity.this);
				builder.setTitle("修改成功");
				builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								UpdatePhoneNumberActivity.this,
								UserDataActivity.class);
						startActivity(intent);
						UpdatePhoneNumberActivity.this.finish();
					}
				});
				builder.show();
				break;
			case CHECK_CODE_ERR:
				Toast.makeText(getApplicationContext(), "请输入正确的验证码",
						Toast.LENGTH_LONG).show();
				break;
			case UPDATE_ERR:
				Toast.makeText(getApplicationContext(), "修改失败，请重试",
						Toast.LENGTH_LONG).show();
				break;
			case NETWORK_NOR:
				Toast.makeText(getApplicationContext(), "网络链接失败",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Countdown that locks the request button: each tick shows the remaining seconds, and onFinish
	 * restores the enabled request state and its label.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_get_code.setText("重新获取");
			btn_get_code
					.setBackgroundResource(R.drawable.yanzhengma_button_huoqu);

			btn_get_code.setEnabled(true);
			btn_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_get_code.setClickable(false);
			btn_get_code.setBackgroundResource(R.drawable.yanzhengma_button_nor);
			// Integer division drops the fraction, so 59800 ms left shows 59.
			btn_get_code.setText(millisUntilFinished / 1000 + "重新获取");
		}
	}

	private boolean isPhoneNumber(String str) {
		boolean b = false;
		// Accepts exactly 11 digits, starting with 1 followed by 3, 4, 5 or 8; for example
		// 13812345678 matches, while 12812345678 or a 10-digit number does not.
		Pattern p = Pattern.compile("^1[3458][0-9]{9}$");
		Matcher m = p.matcher(str);
		if (m.matches()) {
			b = true;
		} else {
			b = false;
		}
		Log.i("TAG", "is phoneNumber" + b);
		return b;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts like btn_back, opening UserDataActivity and finishing before the
		// default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, UserDataActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops later ticks from touching buttons after the activity is gone.
		times.cancel();
		super.onDestroy();
	}
}
