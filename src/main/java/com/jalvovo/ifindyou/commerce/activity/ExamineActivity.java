/*
 * A menu screen whose three rows open the feedback, about-us and help screens, each given
 * isExamine "yes", and whose back button opens MainActivity. Every choice finishes this activity.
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

public class ExamineActivity extends Activity implements View.OnClickListener{


	private RelativeLayout lin_help;
	private RelativeLayout rl_center;
	private RelativeLayout rl_btom;
	
	private Button btn_back;
	
	
	/**
	 * iniView must run before listener, which sets this activity as the click listener on the four
	 * views it found.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.examine);
		iniView();
		listener();
	}
	
	void iniView(){
		lin_help = (RelativeLayout) findViewById(R.id.lin_help);
		rl_center = (RelativeLayout) findViewById(R.id.rl_center);
		rl_btom = (RelativeLayout) findViewById(R.id.rl_btom);
		
		btn_back = (Button) findViewById(R.id.btn_back);
	}
	
	
	void listener(){
		lin_help.setOnClickListener(this);
		rl_center.setOnClickListener(this);
		rl_btom.setOnClickListener(this);
		
		btn_back.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// The isExamine extra tells the next screen it was opened from here. FeedbackActivity uses
		// it to read the register uid and to come back here.
		Intent intent=null;
		switch (v.getId()) {
		case R.id.rl_center:
			intent=new Intent(this,FeedbackActivity.class);
			intent.putExtra("isExamine", "yes");
			startActivity(intent);
			finish();
			break;
		case R.id.rl_btom:
			intent=new Intent(this,AboutUsActivity.class);
			intent.putExtra("isExamine", "yes");
			startActivity(intent);
			finish();
			break;
		case R.id.lin_help:
			intent=new Intent(this,PersonHelpActivity.class);
			intent.putExtra("isExamine", "yes");
			startActivity(intent);
			finish();
			break;
		case R.id.btn_back:
			intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;

		}
		
	}
	
}
