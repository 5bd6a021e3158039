/*
 * Hosts two tabs, the first showing HonorOnlineActivity and the second HonorOrderActivity, each
 * with an indicator inflated from its own layout, and opens on the first. Header buttons open
 * HonorRemarkActivity or return to SetingActivity, finishing this screen in both cases, and the
 * back key also goes to SetingActivity.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.jalvovo.ifindyou.commerce.R;

//荣誉
public class HonorListActivity extends TabActivity {
	private TabHost tabs = null;
	/**
	 * Never assigned, so the indicator layouts are inflated with a null parent.
	 */
	private TabWidget tabWidget;
	private Button infoBtn;
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.honor_main);
	initView();
	}
	
	private void initView(){
		infoBtn = (Button) findViewById(R.id.honer_info_btn);
		backBtn = (Button) findViewById(R.id.honer_back_btn);
		// One listener class handles both buttons, dispatching on the view id.
		backBtn.setOnClickListener(new OnClick());
		infoBtn.setOnClickListener(new OnClick());
		// TabActivity finds the host by the id android:id/tabhost, so honor_main must contain a
		// TabHost with that id.
		tabs = getTabHost();
		Intent intent = new Intent(this, HonorOnlineActivity.class);
		Intent intent2 = new Intent(this, HonorOrderActivity.class);
		TabHost.TabSpec tab1 = tabs.newTabSpec("tab1");
		tab1.setIndicator(createIndicatorView());
		tab1.setContent(intent);
		tabs.addTab(tab1);
		TabHost.TabSpec tab2 = tabs.newTabSpec("tab2");
		tab2.setIndicator(createIndicatorTimeView());
		tab2.setContent(intent2);
		tabs.addTab(tab2);
		tabs.setCurrentTab(0);
	}
	/**
	 * 用户的荣誉
	 */
	private View createIndicatorView() {
		RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_qdbang_indicator, tabWidget, false);
		
		return tabIndicator;
	}
	private View createIndicatorTimeView() {
		RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_custom_indicator, tabWidget, false);
		
		return tabIndicator;
	}
	/**
	 * Each button starts its target and finishes this screen. The intent field is rebuilt on every
	 * click.
	 */
	private class OnClick implements View.OnClickListener{
		private Intent intent;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.honer_info_btn:
				intent = new Intent(HonorListActivity.this, HonorRemarkActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case R.id.honer_back_btn:
				intent = new Intent(HonorListActivity.this, SetingActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Back behaves like the back button: it starts SetingActivity and finishes, and super then
	   // still gets the key.
	   if(keyCode==KeyEvent.KEYCODE_BACK)
	   {
			Intent intent=new Intent(this,SetingActivity.class);
			startActivity(intent);
			finish();
	   }
		return super.onKeyDown(keyCode, event);
	}
	
}
