/*
 * Sends the typed suggestion to the insertAdvice web service on a worker thread while a progress
 * overlay is shown. The isExamine extra decides in onCreate which stored id is sent, and decides
 * which screen back navigation and a success return to. The worker reports through handler with
 * what 0, 1 or 2.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈建议的取值和取值规则：
 * 若在用户中心进入，isExamine = null;从landing中取userId
 * 若在审视页面进入，isExamine = yes;从register中取uid
 */
public class FeedbackActivity extends Activity{
	
	private EditText content;
	private Button commitBtn;
	private Button backBtn;
	/**
	 * Shared by the handler and onKeyDown for the next screen's intent.
	 */
	private Intent intent;
	private FrameLayout progressBar;
	private String userId;
	private SharedPreferences spf;
	/**
	 * Built with String.valueOf, so a missing extra becomes the text "null", which is what every
	 * equals check below tests for.
	 */
	private String isExamine;
	
	//根据返回的状态码提示并跳转
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A non-null reply other than "-200": shows a failure toast, then always goes to
			// SetingActivity, whatever isExamine is, and finishes.
			case 0:	
				Toast.makeText(getApplicationContext(), "抱歉，您的建议已提交失败，请稍后再试！", Toast.LENGTH_LONG).show();
				intent = new Intent(FeedbackActivity.this,SetingActivity.class);
				startActivity(intent);
				FeedbackActivity.this.finish();
				break;
			case 1:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "您的建议已收录，我们会做的更好！谢谢~", Toast.LENGTH_LONG).show();
				
				if(isExamine.equals("null")){
					Intent intent = new Intent(FeedbackActivity.this,SetingActivity.class);
					startActivity(intent);
					FeedbackActivity.this.finish();
				}else{
					intent = new Intent(FeedbackActivity.this,ExamineActivity.class);
					startActivity(intent);
					FeedbackActivity.this.finish();
				}
				break;
			// A null reply: the overlay is hidden and the screen stays open, so the user can
			// submit again.
			case 2:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "抱歉，您的建议已提交失败，请稍后再试！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Its (View) signature fits an android:onClick handler; it goes to MainActivity, unlike
	 * feed_back_btn.
	 */
	public void back_btn(View view)
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.feedback);
		
		content = (EditText)findViewById(R.id.feed_content);
		commitBtn = (Button)findViewById(R.id.feed_commit_btn);
		backBtn = (Button)findViewById(R.id.feed_back_btn);
		
		backBtn.setOnClickListener(new OnClick());
		commitBtn.setOnClickListener(new OnClick());
		Intent intent = getIntent();
		isExamine = String.valueOf(intent.getSerializableExtra("isExamine"));
		// Opened from the user center: "landing"/userId; from ExamineActivity: "register"/uid. A
		// missing key gives "".
		if(isExamine.equals("null")){
			spf = getSharedPreferences("landing", MODE_PRIVATE);
			userId = spf.getString("userId", "");
		}else{
			spf = getSharedPreferences("register", MODE_PRIVATE);
			userId = spf.getString("uid", "");
		}
		progressBar = (FrameLayout)findViewById(R.id.progressBar);
		// Stays hidden until a submit starts.
		progressBar.setVisibility(View.INVISIBLE);
		
	}
	private class OnClick implements View.OnClickListener{
		
		private Intent intent;

		@Override
		public void onClick(View v) {
		// The text is read on every click, including back.
		String contents = content.getText().toString();

			switch (v.getId()) {
			case R.id.feed_back_btn:
				
				if(isExamine.equals("null")){
					intent = new Intent(FeedbackActivity.this,SetingActivity.class);
					startActivity(intent);
					FeedbackActivity.this.finish();
				}else{
					intent = new Intent(FeedbackActivity.this,ExamineActivity.class);
					startActivity(intent);
					FeedbackActivity.this.finish();
				}
				break;
				
			case R.id.feed_commit_btn:
				if(contents != null){
					// Blank input only shows a hint.
					if("".equals(contents.trim())){
						Toast.makeText(getApplicationContext(), "请输入您的建议，我们会做的更好！", Toast.LENGTH_LONG).show();
					}
					DLog.log("TAG", contents+"");
					if(!contents.trim().equals("")){
						// final so the worker thread can read it; the service receives the keys
						// userid and content.
						final Map<String,String> map = new HashMap<String, String>();
						map.put("userid", userId);
						map.put("content",contents);
						if(NetworkUtil.isNetwork(FeedbackActivity.this)){
							// The overlay takes further taps until the reply comes.
							progressBar.setVisibility(View.VISIBLE);
							new Thread(new Runnable(){
								public void run() {
									String result = WEBUtil.getService("insertAdvice", map, "http://webservice.appvendor.example/",Utils.HOST+"/messageVersionService");
									// "-200" is the success reply. A null reply hides the overlay and
									// says it failed here, and with no network the tap does nothing.
									if(result!=null){
										DLog.log(result);
										Message msg = new Message();
										if("-200".equals(result)){
											msg.what = 1;
										}else{
											msg.what = 0;
										}
										handler.sendMessage(msg);
									}else{
										handler.sendEmptyMessage(2);
									}
								}
							}).start();
						}
					}
				}
				break;

			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Mirrors feed_back_btn: ExamineActivity when isExamine was given, otherwise
		// SetingActivity. The event is still passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!isExamine.equals("null")){		
				intent = new Intent(FeedbackActivity.this,ExamineActivity.class);
				startActivity(intent);
				FeedbackActivity.this.finish();
			}else{
				intent = new Intent(FeedbackActivity.this,SetingActivity.class);
				startActivity(intent);
				FeedbackActivity.this.finish();
			}		
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
