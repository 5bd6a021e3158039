/*
 * Hosts three order lists as tabs, each one its own activity: all orders, instant orders and
 * reserved orders. It opens on the first tab. The query button moves to QueryOrderFromActivity and
 * back moves to SetingActivity, and both finish this screen.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;

/**
 * 商家订单：all, instant and reserved orders as three tabs, and a button to the order query.
 */
public class MyIndentActivity extends TabActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myindent);
		findViewById(R.id.bt_chaxun).setOnClickListener(this);
		// Tabs are addressed by position here: 0 is all orders, 1 instant, 2 reserved.
		TabHost tabs = getTabHost();
		tabs.addTab(tabs.newTabSpec("all").setIndicator(indicator("全部订单"))
				.setContent(new Intent(this, HistoryIndentActivity.class)));
		tabs.addTab(tabs.newTabSpec("forthwith").setIndicator(indicator("即时订单"))
				.setContent(new Intent(this, HistoryIndentForthwithActivity.class)));
		tabs.addTab(tabs.newTabSpec("order").setIndicator(indicator("预约订单"))
				.setContent(new Intent(this, HistoryIndentOrderActivity.class)));
		tabs.setCurrentTab(0);
	}

	/** A tab's label, on one line in the honour lists' tab colours. */
	private View indicator(String text) {
		// Inflating against the tab widget without attaching lets the widget's layout parameters
		// apply to the label. The tab host adds the label itself.
		TextView label = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_indent_indicator, getTabWidget(), false);
		label.setText(text);
		return label;
	}

	@Override
	public void onClick(View v) {
		// Finishing here means the query screen's back reopens this screen as a new instance.
		startActivity(new Intent(this, QueryOrderFromActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, SetingActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
