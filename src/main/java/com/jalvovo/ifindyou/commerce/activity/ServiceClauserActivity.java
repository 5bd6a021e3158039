/*
 * Shows the shop terms page in a WebView with JavaScript and zoom turned off, and uses the "reg"
 * intent extra to decide where back leads. onCreate binds the views and installs a WebViewClient
 * through initData, then loads the page through loadurl. Links tapped inside the page go back
 * through loadurl as well. The back button and the back key both open either Rrgister1Activity or
 * LogoActivity and then finish this screen.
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

/**
 * 服务条款
 */

public class ServiceClauserActivity extends Activity implements View.OnClickListener {

    private WebView web;
    private Button btn_back;
    private ProgressBar progressBar1;
    private TextView tv_title;
    /**
     * Holds the "reg" extra as text. When the extra is absent it is the four-letter string "null",
     * which is the value onClick and onKeyDown test for.
     */
    private String reg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.honor_remark);
        initData();
        loadurl(web, "http://www.provider.example/IFindYouManager/mobliepages/provision_shop.html");
    }

    void initData() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        web = (WebView) findViewById(R.id.web);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        tv_title = (TextView) findViewById(R.id.tv_title);
        //设置标题背景
        tv_title.setBackgroundResource(R.drawable.fuwutiaokuan);
        //禁止javascript运行
        web.getSettings().setJavaScriptEnabled(false);
        WebSettings settings = web.getSettings();
        // String.valueOf on a null extra yields "null" rather than null, so reg is never null
        // after this line.
        reg = String.valueOf(getIntent().getSerializableExtra("reg"));
        //不支持放大缩小
        settings.setSupportZoom(false);
        //设置字体大小
        settings.setTextSize(WebSettings.TextSize.SMALLEST);
        //滚动条覆盖在内容之上
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following the link itself, so the link
                // loads only through loadurl and is dropped when there is no network.
                loadurl(web, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden after the first finished page and is never shown again for
                // later links.
                progressBar1.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回图标
            case R.id.btn_back: {
                // Any extra other than a missing one, including an empty string, leads back to
                // Rrgister1Activity.
                if (!"null".equals(reg)) {
                    Intent intent = new Intent(this, Rrgister1Activity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, LogoActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * 加载Url
     *
     * @param view
     * @param url
     */
    public void loadurl(final WebView view, final String url) {
        // With no network the load is skipped without a message, and the progress bar stays
        // visible because onPageFinished never fires.
        if (NetworkUtil.isNetwork(ServiceClauserActivity.this)) {
            // When called from the main thread, as onCreate does, the runnable runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(url);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!"null".equals(reg)) {
                Intent intent = new Intent(this, Rrgister1Activity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, LogoActivity.class);
                startActivity(intent);
                finish();
            }
        }
        // Default key handling still runs after the next screen is started and this one finished.
        return super.onKeyDown(keyCode, event);
    }

}
