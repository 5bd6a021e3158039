/*
 * Shows a web page in a WebView with JavaScript off, loading it only when NetworkUtil reports a
 * network, and hides the progress bar once a page finishes. Links followed inside the page load in
 * the same WebView through the same network check. The on-screen back button and the Back key both
 * finish this screen and open ExamineActivity or LogoActivity, depending on whether the launching
 * intent carried an "isExamine" extra. initData must run before loadurl, because it binds the
 * WebView and its client.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;

public class AboutUsActivity extends Activity implements View.OnClickListener {

	private Button btn_back;
	private TextView tv_title;
	private WebView web;
	private String isExamine;
	private Intent intent;
	private ProgressBar progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.honor_remark);
		initData();
		loadurl(web,"http://www.app.example/IFindYouManager/mobliepages/android_about.html");
	}

	void initData() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		web = (WebView) findViewById(R.id.web);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setBackgroundResource(R.drawable.guanyuwomen);
		web.getSettings().setJavaScriptEnabled(false);
		WebSettings webSettings = web.getSettings();
		Intent in = getIntent();
		// String.valueOf turns a missing extra into the text "null", so isExamine is never null
		// and the later equals("null") checks mean "no extra was passed".
		isExamine = String.valueOf(in.getSerializableExtra("isExamine"));
		webSettings.setSupportZoom(false);
		webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(web, url);
				// Returning true tells the WebView the URL is handled here, and loadurl reloads it
				// in the same view only when a network is present.
				return true;
			}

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
			if (isExamine.equals("null")) {
				intent = new Intent(this, LogoActivity.class);
				startActivity(intent);
				finish();
			} else {
				intent = new Intent(this, ExamineActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 网络可用时用WebView去加载url
	 */
	public void loadurl(final WebView view,final String url){
		if (NetworkUtil.isNetwork(this)) {
		// WebView calls must run on the UI thread; with no network nothing loads, and the progress
		// bar stays visible because onPageFinished never fires.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				view.loadUrl(url);
			}	
		});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without an isExamine extra opens LogoActivity and finishes this screen; other keys
		// keep their usual job.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isExamine.equals("null")) {
			intent = new Intent(AboutUsActivity.this, ExamineActivity.class);
			startActivity(intent);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(AboutUsActivity.this, LogoActivity.class);
			startActivity(intent);
			finish();
		}
		// Every key, Back included, still goes to the default Activity handling, and its result is
		// returned.
		return super.onKeyDown(keyCode, event);
	}
}
