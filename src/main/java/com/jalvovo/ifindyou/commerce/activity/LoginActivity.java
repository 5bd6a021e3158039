/*
 * Signs a user in through a web service call. bt_login checks that the account and password are
 * not empty, then load sends them, the user type and a device key from a background thread. The
 * reply is turned into a message code that handler processes on the main thread: -501 or null
 * means wrong credentials, -505 opens ExamineActivity, -500 means unregistered, and any other
 * string is taken as the user ID. On success the name, ID and user type are saved in the "landing"
 * preferences, which MainActivity checks to skip this screen, and a login score is granted at most
 * once per calendar day.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.Contants;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.DateFormat;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.UserScore;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements OnClickListener {
	private EditText ed_name, ed_pwd;// 获取用户输入的名字和密码
	private Button btn_reg;// 注册account
	private String name, pwd;// 需要登陆的用户名与密码
	private SharedPreferences sp;
	
	/**
	 * Message codes that the worker thread in load sends to handler; LOG_EXAMINE and NULLREGISTER
	 * are private, so only this class produces them.
	 */
	public static final int ERROR = 0;
	public static final int SUCCESS = 1;
	private static final int LOG_EXAMINE = 2;
	private static final int NULLREGISTER = 3;
	private TextView tv_forget_password;
	private FrameLayout frame_loding;

	// WEB控件通信
		private String nameSpace = "http://webservice.shop.example/";
		private String URL =Utils.USER_OPERATE;
		public static final String Method = "loginSysUserV2";
		/**
		 * Sent as userType on every login request and also written to the "landing" preferences
		 * when login succeeds.
		 */
		private String userType="2";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.login);
			ed_name = (EditText) findViewById(R.id.ed_name);
			ed_pwd = (EditText) findViewById(R.id.ed_pwd);
			// Loading overlay: shown once a request starts, hidden again on a wrong password, on
			// an unregistered number, or in onStop.
			frame_loding=(FrameLayout) findViewById(R.id.frame_loding);
			tv_forget_password=(TextView) findViewById(R.id.tv_forget_password);
			tv_forget_password.setOnClickListener(this);
			
			
		}
		
		@Override
		protected void onStart() {
			super.onStart();
		}

		
		public void bt_return(View v) {
			finish();
		}

		
		public void bt_login(View view) {
			
			
			name = ed_name.getText().toString();
			pwd = ed_pwd.getText().toString();
			boolean wl = NetworkUtil.isNetwork(LoginActivity.this);
			DLog.log("网络" + wl);
			if (wl) {
				// These are exact empty-string checks, so input made only of spaces passes and is
				// sent to the server.
				if ("".equals(name)) {
					  Toast.makeText(getApplicationContext(), "请输入登录帐号",
							  Toast.LENGTH_LONG).show();
				      return;
					  
				} else if ("".equals(pwd)) {
					Toast.makeText(getApplicationContext(), "请输入密码再登录",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					// The overlay is shown after load has started the thread, yet a fast reply
					// still cannot hide it first, because handler runs on this same main thread
					// only after bt_login returns.
					load();
					frame_loding.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(getApplicationContext(), "当前无网络访问",
						Toast.LENGTH_LONG).show();
			}
			
			
		}

		/**
		 * Created on the main thread, so handleMessage runs there and may change views even though
		 * the replies come from the worker thread.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case ERROR:
					Toast.makeText(getApplicationContext(), "手机号码或密码输入错误",
							Toast.LENGTH_LONG).show();
					ed_pwd.setText("");
					frame_loding.setVisibility(View.GONE);
					break;
				case SUCCESS:
					Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_LONG)
							.show();
					// Today as a yyyyMMdd string is compared with the last stored day; if they
					// differ, the score is granted and today is stored, so a second login on the
					// same day finds the strings equal and grants nothing.
					String strToday = DateFormat.format("yyyyMMdd", new Date());
					SharedPreferences lastComeTimeSp = getSharedPreferences("lastComeTime", MODE_PRIVATE);
					String strLastComeTime=lastComeTimeSp.getString("lastComeTime", "");
					if(!strToday.equals(strLastComeTime)){
						new UserScore(LoginActivity.this, Contants.USER_SCORE_CHANNEL.scoreLoginEveryDay, 1, 2).start();
						SharedPreferences.Editor editor = lastComeTimeSp.edit();
						editor.putString("lastComeTime", strToday);
						editor.commit();
						DLog.log("首次登记有礼，增加积分!");
					}
					
					
					Intent intent = new Intent(getApplicationContext(),
							IPositionActivity.class);
					// With CLEAR_TOP, an IPositionActivity already in the task is brought forward
					// and the activities above it are closed, instead of a second copy being
					// stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					startActivity(intent);
					//Activity跳转动画
					overridePendingTransition(R.anim.otherin,R.anim.out_news_text);
					finish();


					break;
				case LOG_EXAMINE:
					Intent intent2 = new Intent(LoginActivity.this,ExamineActivity.class);
					startActivity(intent2);
					finish();
					break;
				case NULLREGISTER:
					ed_pwd.setText("");
					Toast.makeText(LoginActivity.this, "您的号码还未注册 ",Toast.LENGTH_LONG).show();
					frame_loding.setVisibility(View.GONE);
					break;
				}
			};
		};
		private void load() {
			// 通过方法体先对URL，和方法体进行WEB的WS数据的链接。
			final Map<String, String> map = new HashMap<String, String>();
			map.put("loginId", name);
			map.put("password", pwd);
			map.put("userType", userType);
			// Device-specific key from DataUtil.getSoleKnow, sent with every login request.
			map.put("udid", DataUtil.getSoleKnow(this));

			// 通过网络判断是否能够登录上WEB
			if (NetworkUtil.isNetwork(this)) {
				// 开启线程与WEB进行通信
				new Thread() {
					public void run() {
						// 将返回的数据由handler发送出去
						String reply = WEBUtil.getService(Method, map, nameSpace, URL);
						if (reply != null) {
							DLog.log(reply);
							Message msg = new Message();
							if ("-501".equals(reply)) {
								msg.what = ERROR;
							} else if("-505".equals(reply)){
								msg.what=LOG_EXAMINE;
								
							} else if("-500".equals(reply)){
								msg.what=NULLREGISTER;
							}
							else {
								// Preferences are committed here on the worker thread before the
								// message is sent, so they are already saved when handler opens
								// IPositionActivity.
								msg.what = SUCCESS;
								SharedPreferences sp = getSharedPreferences("landing", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("username", name);
								editor.putString("userId", reply);
								editor.remove("userpwd");// 不保存密码，也删掉以前保存的
								editor.putString("userType", userType);
								editor.commit();
								
							}
							handler.sendMessage(msg);
						} else {
							// A null reply is reported the same way as a wrong password.
							Message msg = new Message();
							msg.what = ERROR;
							handler.sendMessage(msg);
						}
					};
				}.start();
			}

		}

		// 关闭Activity时隐藏等待窗口
		@Override
		protected void onStop() {
			frame_loding.setVisibility(View.GONE);
			super.onStop();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the password reset screen and closes the login screen.
			case R.id.tv_forget_password:
				Intent intent=new Intent(this,ResetPwdActivity1.class);
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
			
		}

		

	
}
