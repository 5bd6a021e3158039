/*
 * About screen whose buttons open the service clause, about-us and welcome pages on top of it.
 * Both its back button and the hardware back key start SetingActivity and close this screen.
 * onCreate must call initData before listener, because listener registers this activity on the
 * buttons that initData looks up.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.jalvovo.ifindyou.commerce.R;

/**
 * 关于
 * 
 */
public class LogoActivity extends Activity implements OnClickListener {

	private Button btn_back,btn_service_clause,btn_about_us,btn_welcome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);
		initData();
		listener();
	}

	void initData() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_service_clause=(Button) findViewById(R.id.btn_service_clause);
		btn_about_us=(Button) findViewById(R.id.btn_about_us);
		btn_welcome=(Button) findViewById(R.id.btn_welcome);
	}

	void listener() {
		btn_back.setOnClickListener(this);
		btn_service_clause.setOnClickListener(this);
		btn_about_us.setOnClickListener(this);
		btn_welcome.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent0 = new Intent(this, SetingActivity.class);
			startActivity(intent0);
			finish();
			break;
		case R.id.btn_welcome:
			// These pages open without finish, so going back from them returns here.
			Intent intent2 = new Intent(this, ShowS2Activity.class);
			startActivity(intent2);
			break;
		case R.id.btn_service_clause:
			Intent intent3=new Intent(this, ServiceClauserActivity.class);
			startActivity(intent3);
			break;
		case R.id.btn_about_us:
			Intent intent4=new Intent(this, AboutUsActivity.class);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// SetingActivity is started directly rather than relying on the back stack, and the key
		// event is still passed on to super afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, SetingActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
