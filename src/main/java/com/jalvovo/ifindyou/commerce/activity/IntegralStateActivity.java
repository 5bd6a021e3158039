/*
 * Shows a remote page in a WebView under a title image, with a progress bar until a page finishes
 * loading. Subclasses change only title() and url(). onCreate calls each once, so the title and
 * the first page are fixed for the screen's life. Links followed inside the page also go through
 * loadurl, and nothing loads while there is no network. The back button only finishes.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.os.Bundle;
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
import com.jalvovo.ifindyou.commerce.util.Utils;

/**
 * 积分说明。UserDataActivity stays open beneath, so back only finishes. HonorRemarkActivity shows
 * its page the same way.
 */
public class IntegralStateActivity extends Activity implements View.OnClickListener {

	private Button btn_back;
	private WebView web;
	private TextView tv_title;
	private ProgressBar progressBar1;// 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.honor_remark);
		btn_back = (Button) findViewById(R.id.btn_back);
		web = (WebView) findViewById(R.id.web);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setBackgroundResource(title());
		btn_back.setOnClickListener(this);
		// Scripts off, zoom off and the smallest text size apply to every page this screen loads,
		// including followed links.
		web.getSettings().setJavaScriptEnabled(false);
		WebSettings s = web.getSettings();
		s.setSupportZoom(false);
		s.setTextSize(WebSettings.TextSize.SMALLEST);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.setWebViewClient(new WebViewClient() {
			// Returning true keeps the navigation inside this WebView instead of handing the link
			// to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(web, url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the bar after any page finishes. Nothing here shows it again for later
				// links.
				progressBar1.setVisibility(View.GONE);
			}
		});
		loadurl(web, url());
	}

	protected int title() {
		return R.drawable.jifenshuoming;
	}

	protected String url() {
		return Utils.INTEGRAL_EXPLAIN;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	public void loadurl(final WebView view, final String url) {
		if (NetworkUtil.isNetwork(this)) {
			new Thread() {
				public void run() {
					view.loadUrl(url);
				};
			}.start();
		}
	}
}
