/*
 * Second step of a password reset: takes the phone number passed in the "number" extra, checks
 * that the new password was typed the same twice, and submits it through the forgetPassword web
 * service on a worker thread. The reply returns to the UI-thread handler, which either clears the
 * saved login and opens LoginActivity or shows a failure toast.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.Map;

public class ResetPwdActivity2 extends Activity implements View.OnClickListener {
	private final int FORGET_PWD_SUCCESS = 0;
	private final int FORGET_PWD_ERR = 1;
	private ImageButton btn_back;
	private ImageButton btn_submit;
	private EditText ed_newPassword;
	private EditText ed_again_newPassword;
	private SharedPreferences spf;
	/**
	 * Phone number from the starting intent's "number" extra, which ResetPwdActivity1's
	 * CHECK_SUCCESS branch puts there; it is null if the extra is absent.
	 */
	private String number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_2);
		initData();
	}
	
	private void initData(){
		btn_back=(ImageButton) findViewById(R.id.btn_back);
		btn_submit=(ImageButton) findViewById(R.id.btn_submit);
		ed_newPassword=(EditText) findViewById(R.id.ed_newPassword);
		ed_again_newPassword=(EditText) findViewById(R.id.ed_again_newPassword);
		Intent intent=getIntent();
		number=intent.getStringExtra("number");
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back starts the first step again rather than just finishing, so the number has to be
			// entered again.
			Intent intent=new Intent(ResetPwdActivity2.this,ResetPwdActivity1.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_submit:
			String passnew = ed_newPassword.getText().toString();
			if (passnew == null || "".equals(passnew.trim())) {
				Toast.makeText(getApplicationContext(), "请输入新密码",
						Toast.LENGTH_LONG).show();
				return;
			}
			String passConfirm = ed_again_newPassword.getText().toString();
			if (passConfirm == null || "".equals(passConfirm.trim())) {
				Toast.makeText(getApplicationContext(), "请再次输入密码",
						Toast.LENGTH_LONG).show();
				return;
			}
			if(!passnew.equals(passConfirm)){
				Toast.makeText(ResetPwdActivity2.this, "两次密码输入不一致", 1000).show();
				return;
			}
			// Unlike the V2 flow, no msgCode is added; the request carries only the number and the
			// confirmed password.
			final Map<String, String> data = DataUtil.forgetPassword(number,ed_again_newPassword.getText().toString());
			if (data != null) {
				if (NetworkUtil.isNetwork(this)) {

					// 开启子线程
					new Thread() {
						@Override
						public void run() {
							// Only -200 counts as success and every other non-null reply is a
							// failure; a null reply, or no network, leaves the screen unchanged
							// with no message.
							String returns = WEBUtil.getService("forgetPassword", data,
									"http://webservice.shop.example/", Utils.USER_OPERATE);
							if (returns != null) {
								if ("-200".equals(returns)) {
									Message msg=new Message();
									msg.what=FORGET_PWD_SUCCESS;
									handler.sendMessage(msg);
								}else {
									Message msg=new Message();
									msg.what=FORGET_PWD_ERR;
									handler.sendMessage(msg);
								}
							}
						}
					}.start();
				}
			}
			break;
		}
	}
	/**
	 * Created on the UI thread, so handleMessage runs there and may show toasts and start
	 * LoginActivity.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FORGET_PWD_SUCCESS:
				// Clears the stored login the same way as ResetPwdActivity1: putString with null
				// removes username, userId and userpwd, userType becomes empty, and commit
				// completes before the login screen opens.
				spf = getSharedPreferences("landing", MODE_PRIVATE);
				SharedPreferences.Editor editor = spf.edit();
				editor.putString("username", null);
				editor.putString("userId", null);
				editor.putString("userpwd", null);
				editor.putString("userType","");
				editor.commit();
				Toast.makeText(ResetPwdActivity2.this,
						"修改成功,请登录一次", Toast.LENGTH_LONG)
						.show();
				Intent intent=new Intent(ResetPwdActivity2.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case FORGET_PWD_ERR:
				Toast.makeText(ResetPwdActivity2.this,
						"找回失败，请重试", Toast.LENGTH_LONG)
						.show();
				break;
			}
		};
	};
}
