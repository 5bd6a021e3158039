/*
 * Gives IntegralStateActivity's web screen the ranking-notes title image and page URL, and swaps
 * its finish-only exit for a return to the ranking list.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.Utils;

/**
 * 榜单说明。HonorListActivity finished when it opened this page, so back starts it again.
 */
public class HonorRemarkActivity extends IntegralStateActivity {

	@Override
	protected int title() {
		return R.drawable.bangdanshuoming;
	}

	@Override
	protected String url() {
		return Utils.HONOR_REMARK;
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, HonorListActivity.class));
		finish();
	}

	// 返回键回到荣誉榜
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// onClick ignores its view, so null is enough to reuse the return path.
			onClick(null);
		}
		return super.onKeyDown(keyCode, event);
	}
}
