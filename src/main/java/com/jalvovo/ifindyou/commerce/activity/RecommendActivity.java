/*
 * Shows a title-less menu screen with two tappable rows and a back button. One click listener
 * dispatches on the view id: the first row opens LinkManActivity, the second opens
 * InviterActivity, and back just finishes this activity.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalvovo.ifindyou.commerce.R;

public class RecommendActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private RelativeLayout lin1,lin2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend);
		initData();
	}
	/**
	 * Called from onCreate after setContentView, because findViewById finds these views only once
	 * the layout is inflated.
	 */
	void initData(){
		lin1=(RelativeLayout) findViewById(R.id.lin1);
		lin2=(RelativeLayout) findViewById(R.id.lin2);
		btn_back=(Button) findViewById(R.id.btn_back);
		lin1.setOnClickListener(this);
		lin2.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.lin1:
			Intent intent = new Intent(RecommendActivity.this,LinkManActivity.class);
			startActivity(intent);
			break;
		case R.id.lin2:
			Intent intent2 = new Intent(this,InviterActivity.class);
			startActivity(intent2);
		}
	}
}
