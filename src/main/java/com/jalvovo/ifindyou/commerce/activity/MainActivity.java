/*
 * Welcome screen offering login and registration; the login button skips LoginActivity when a
 * username is already stored in the "landing" preferences that LoginActivity fills after a
 * successful login.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.jalvovo.ifindyou.commerce.R;

public class MainActivity extends Activity implements OnClickListener {
	private Button btn_login, btn_regist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		btn_login.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:

			// A stored username goes straight to IPositionActivity and finishes this screen; with
			// none stored, LoginActivity opens on top and this screen stays behind it.
			SharedPreferences sp = getSharedPreferences("landing", MODE_PRIVATE);
			String name = sp.getString("username", null);
			if (name != null) {
				Intent intent1 = new Intent(getApplicationContext(),
						IPositionActivity.class);
				startActivity(intent1);
				//Activity跳转动画
				overridePendingTransition(R.anim.otherin,R.anim.out_news_text);
				finish();

			} else {
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivity(intent);
				
				//Activity跳转动画
				overridePendingTransition(R.anim.otherin,R.anim.out_news_text);

			}
			break;

		case R.id.btn_regist:
			// Registration opens on top without finishing this screen.
			Intent in = new Intent(this, Rrgister1Activity.class);
			startActivity(in);
			break;
		}
	}
}
