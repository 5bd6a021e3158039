/*
 * Lets the merchant rate a customer as good or bad with a comment and posts the rating to the
 * evaluation service. The radio group keeps `evaluateLevel` at "5" or "0", and submit checks the
 * input, builds the request from the "landing" preferences and the caller's extras, and sends it
 * on a worker thread. The handler reports the outcome on the main thread, and on success it
 * returns the text and level to the caller and closes.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.HashMap;
import java.util.Map;

public class EvaluateActivity extends Activity implements View.OnClickListener {
	private Button btn_back, btn_submit;
	private EditText ed_content;
	private RadioButton btn_good, btn_bad;
	private RadioGroup rd_group;
	public static final int ABSENCE = 3;
	public static final int EXIST = 4;

	public static final int LOSE = 5;
	/**
	 * Starts at "5" (good) before any radio change; the listener sets it to "5" or "0" to match
	 * the checked button.
	 */
	private String evaluateLevel = "5";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evaluate);
		iniView();
	}

	void iniView() {

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_good = (RadioButton) findViewById(R.id.grade_good_option);
		btn_bad = (RadioButton) findViewById(R.id.grade_bad_option);
		ed_content = (EditText) findViewById(R.id.ed_content);
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_good.setOnClickListener(this);
		btn_bad.setOnClickListener(this);
		rd_group = (RadioGroup) findViewById(R.id.rd_group);
		rd_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == btn_good.getId()) {
							evaluateLevel = "5";
							ed_content.setHint("请在此填写您的评语，如果您对商家的服务表示满意，可以给予好评以示鼓励。");

						} else if (checkedId == btn_bad.getId()) {
							evaluateLevel = "0";
							ed_content
									.setHint("请在此填写您的投诉，投诉后我们将按照评价规则处理商户，对您带来的不便我们深表遗憾。");

						}

					}

				});

	}

	@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
	@Override
	public void onClick(View v) {
		// String.valueOf never yields null here, so the null check below never applies.
		String content = String.valueOf(ed_content.getText());
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_submit:
			// Submission needs one of the two options checked, so the starting level alone is not
			// enough.
			if (btn_good.isChecked() || btn_bad.isChecked()) {
				if (content == null || "".equals(content.trim())) {
					// An empty comment is filled with a default text only for a good rating; an
					// empty bad rating stops at the toast below.
					if (btn_good.isChecked()) {
						content = "默认好评";
						ed_content.setText(content);
					}
				}
				if ("".equals(content.trim())) {
					Toast.makeText(getApplicationContext(), "请输入您的评价内容", Toast.LENGTH_LONG)
							.show();
					break;
				}
				SharedPreferences sp1 = getSharedPreferences("landing",
						Context.MODE_PRIVATE);
				// The merchant's own id; it is null if the "landing" preferences hold none.
				String userIdFrom = sp1.getString("userId", null);
				Intent intentgrad = getIntent();
				// The caller puts the customer's id under "userId" and the order id under "id".
				final String userIdTo = intentgrad.getStringExtra("userId");
				final String orderId = intentgrad.getStringExtra("id");
				final Map<String, String> map = new HashMap<String, String>();
				map.put("userIdFrom", userIdFrom);
				map.put("userIdTo", userIdTo);
				map.put("orderId", orderId);
				map.put("content", content);
				map.put("evaluateLevel", evaluateLevel + "");
				// Without a network nothing is sent and no message is shown.
				if (NetworkUtil.isNetwork(this)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							String s = WEBUtil.getService("saveEvaluateInfo",
									map, "http://webservice.service.example/", Utils.EVALUATEINFO);
							// A positive number counts as success; zero, negative, no reply or text
							// means failure.
							try {
								if (Integer.parseInt(s) > 0) {
									msg.what = 1;
								}

								else
									msg.what = 0;
							} catch (NumberFormatException e) {
								msg.what = 0;
							}
							// Message 1 means success and 0 means failure, the two cases the
							// handler below handles.
							handler.sendMessage(msg);
						}
					}).start();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请选择好评或差评", Toast.LENGTH_LONG).show();

			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "抱歉，评价失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "评价成功！",
						Toast.LENGTH_LONG).show();
				// Result code 200 carries the comment and level back to the caller, which checks
				// request code 300. The comment is read from the field at this moment.
				Intent intent =new Intent();
				intent.putExtra("content", ed_content.getText().toString());
				intent.putExtra("evaluateLevel", evaluateLevel);
				setResult(200,intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

}
