/*
 * Shows three welcome layouts in a ViewPager. Tapping the welcome_3 view on the last page finishes
 * the activity, and back works as usual.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalvovo.ifindyou.commerce.R;

/**
 * 欢迎页：the three welcome pages, paged; the last one's button closes them.
 */
public class ShowS2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show);
		// All three pages are built once and kept, so the adapter adds and removes the same view
		// objects as the user pages.
		final View[] pages = { View.inflate(this, R.layout.welcome_1, null),
				View.inflate(this, R.layout.welcome_2, null),
				View.inflate(this, R.layout.welcome_3, null) };
		pages[2].findViewById(R.id.welcome_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager drops pages outside its offscreen range. Removing the view lets
				// instantiateItem add it again later, which addView would refuse while the view
				// still had a parent.
				container.removeView((View) object);
			}
		});
	}
}
