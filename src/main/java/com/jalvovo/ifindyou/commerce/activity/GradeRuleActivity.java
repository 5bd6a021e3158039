/*
 * Shows the evaluation rules page in a WebView with JavaScript and zoom turned off and the
 * smallest text size, and keeps link taps inside the view. The back button and the back key both
 * open HistoryIndentActivity and finish this activity.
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

public class GradeRuleActivity extends Activity implements View.OnClickListener{
	
	private Button btn_back;
	private WebView web;
	private TextView tv_title;
	private ProgressBar progressBar1;//进度条
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.honor_remark);	
		initData();
		// initData must run first, because it sets web and the client that hides the progress bar.
		loadurl(web, "http://www.appvendor.example/Manager/mobliepages/android_evaluate_shop.html");
	}
	
	void initData(){
		btn_back = (Button) findViewById(R.id.btn_back);
		web = (WebView) findViewById(R.id.web);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		tv_title.setBackgroundResource(R.drawable.pingjiaguize);
		//1禁用JavaScript
		web.getSettings().setJavaScriptEnabled(false);
		//2不支持缩放
		WebSettings s = web.getSettings();
		s.setSupportZoom(false);
		//3返回按钮监听
		btn_back.setOnClickListener(this);
		//4字体设为最小
		s.setTextSize(WebSettings.TextSize.SMALLEST);
		
		  //滚动条覆盖在内容之上      
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		//6链接在本页内打开
		web.setWebViewClient(new WebViewClient(){
			// Returning true stops the WebView from loading the link itself; loadurl loads it only
			// when there is a network, otherwise the tap does nothing.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//有网络时加载
				loadurl(web,url);
				return true;
			}
			
			//进度条不显示:1通过WebViewClient内的onPageFinished
		 public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, url);
			 // Hidden after the first page finishes and never shown again for later links.
			 progressBar1.setVisibility(View.GONE );		// 加载完毕时隐藏进度条
		 }
		});
		
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent(GradeRuleActivity.this,HistoryIndentActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	/**
	 * With no network nothing loads and the progress bar stays visible. runOnUiThread runs at once
	 * when already on the main thread, as it is from onCreate.
	 */
	public void loadurl(final WebView view,final String url){
		if(NetworkUtil.isNetwork(this)){
			runOnUiThread(new Runnable(){
				public void run() {
					view.loadUrl(url);
				};
			});
		}
	}
	//返回键回到历史订单页
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Same destination as btn_back; the event still goes to super.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				Intent intent = new Intent(GradeRuleActivity.this,HistoryIndentActivity.class);
				startActivity(intent);
				GradeRuleActivity.this.finish();
			}
			return super.onKeyDown(keyCode, event);
		}

}
