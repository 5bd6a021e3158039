/*
 * Help screen that loads a fixed page into a WebView with JavaScript off, zoom off and the
 * smallest text size. Every link goes through loadurl, so each load is checked for a network
 * connection and runs on the UI thread. The progress bar is hidden whenever a page finishes
 * loading. Leaving by the button or the back key goes to ExamineActivity when the launch intent
 * carried an isExamine extra, and to SetingActivity otherwise.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;

/**
 * 使用帮助
 */
public class PersonHelpActivity extends Activity implements OnClickListener {

	private WebView web;
	private Button btn_back;
	private ProgressBar progressBar1;
	private TextView tv_title;
	private String isExamine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.honor_remark);
		initData();
		loadurl(web, "http://www.help.example/manager/mobliepages/help_shop.html");
	}

	void initData() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		web = (WebView) findViewById(R.id.web);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setBackgroundResource(R.drawable.shiyongbangzhu);
		web.getSettings().setJavaScriptEnabled(false);
		// String.valueOf turns a missing extra into the text "null", which both back handlers
		// compare against; any supplied value, even false, counts as present.
		isExamine = String.valueOf(getIntent().getSerializableExtra("isExamine"));
		WebSettings s = web.getSettings();  
		s.setSupportZoom(false); // 不支持缩放 	
		s.setTextSize(WebSettings.TextSize.SMALLEST); // 文字大小为最小  
		// set scroll
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link itself; loadurl loads it
				// instead, so links are ignored while offline.
				loadurl(web, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar1.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			if (!"null".equals(isExamine)) {
				// 如果是审核则跳转至审核界面
				Intent intent = new Intent(this, ExamineActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, SetingActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	public void loadurl(final WebView view, final String url) {

		// With no network nothing is loaded, and on the first page the progress bar stays visible.
		if (NetworkUtil.isNetwork(this)) {
			// runOnUiThread runs the load at once when already on the UI thread and posts it there
			// otherwise.
			runOnUiThread(new Runnable() {
				public void run() {
					view.loadUrl(url);
				};
			});

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!"null".equals(isExamine)) {
				// 如果是审核则跳转至审核界面
				Intent intent = new Intent(this, ExamineActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, SetingActivity.class);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
