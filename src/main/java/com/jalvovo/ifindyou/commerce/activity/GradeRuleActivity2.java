/*
 * Shows a remote evaluation-rules page in an embedded WebView with JavaScript and zoom turned off,
 * keeps link taps inside that view, and hides the progress bar when a page finishes. Every load
 * goes through loadurl, which skips loading when there is no network. Both back paths open another
 * activity and then close this screen.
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

public class GradeRuleActivity2 extends Activity implements View.OnClickListener{
	private String isRule;
	private WebView web;
	private ProgressBar progressBar1;
	private Button btn_back;
	private Intent intent;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.honor_remark);
		initData();
		loadurl(web, "http://www.serviceapp.example/IFindYouManager/mobliepages/android_evaluate_shop.html");
	}
	void initData() {
		btn_back=(Button) findViewById(R.id.btn_back);
		web = (WebView) this.findViewById(R.id.web);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setBackgroundResource(R.drawable.pingjiaguize);
		WebSettings settings = web.getSettings();
		// 不支持javascript
		web.getSettings().setJavaScriptEnabled(false);
		// 支持缩放，默认为true。
		settings.setSupportZoom(false);
		btn_back.setOnClickListener(this);
		// getSerializableExtra returns null when the extra is absent, and String.valueOf turns
		// that into the text "null", so isRule is never null and onClick checks for that literal.
		isRule = String.valueOf(getIntent().getSerializableExtra("isRule"));
		settings.setTextSize(WebSettings.TextSize.SMALLEST);
		web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		web.setWebViewClient(new WebViewClient() {
			// Returning true tells the WebView that the app handled the link; the page is loaded
			// through loadurl instead, so followed links also get the network check.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				 loadurl(web,url);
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
			// Any isRule other than the literal "null", meaning the extra was supplied, returns to
			// EvaluateListActivity; a missing extra returns to MyIndentActivity.
			if (!"null".equals(isRule)) {
				intent = new Intent(GradeRuleActivity2.this, EvaluateListActivity.class);
				startActivity(intent);
				finish();
			}else{
				intent = new Intent(GradeRuleActivity2.this, MyIndentActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	public void loadurl(final WebView view, final String url) {
		// 无网络时不加载
		if (!NetworkUtil.isNetwork(GradeRuleActivity2.this)) {
			return;
		}
		// WebView methods must run on the UI thread, and posting here keeps loadurl usable from
		// whatever thread calls it.
		runOnUiThread(new Runnable() {
			public void run() {
				view.loadUrl(url);// 调用loadUrl方法为WebView加入链接
			};
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always opens MyIndentActivity, whatever isRule holds, and the
		// event is then still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(GradeRuleActivity2.this, MyIndentActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
