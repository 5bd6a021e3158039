/*
 * Checks PullDownView's one-shot callbacks inside a Robolectric activity. A counting listener
 * shows that a long enough pull fires onRefresh once, and a footer tap fires onMore once. Neither
 * fires again until notifyDidRefresh or notifyDidMore is called.
 */
package com.jalvovo.ifindyou.commerce.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {
	private PullDownView view;
	/**
	 * Call counts; JUnit builds a fresh instance for each test, so both start at zero.
	 */
	private int refreshes;
	private int mores;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullDownView(activity, null);
		activity.setContentView(view);
		view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onMore() {
				mores++;
			}
		});
		view.getListView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		view.notifyDidLoad();
	}

	/**
	 * One gesture at x=10: down, a move to distance pixels lower, then up there. Event times 0, 1
	 * and 2 ms keep the three in sequence.
	 */
	private void pull(float distance) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	@Test
	public void pullingPastTheHeaderRefreshesOnceUntilNotified() {
		// Distances are dp times density, so the outcomes hold on any screen: 40 dp stays short of
		// a refresh and 300 dp goes past it.
		float density = view.getResources().getDisplayMetrics().density;
		pull(40 * density);
		assertEquals(0, refreshes);
		pull(300 * density);
		assertEquals(1, refreshes);
		// A repeat pull while the refresh is still pending is ignored.
		pull(300 * density);
		assertEquals(1, refreshes);
		// Ends the refresh, so the next long pull fires again.
		view.notifyDidRefresh();
		pull(300 * density);
		assertEquals(2, refreshes);
	}

	@Test
	public void footerTapAsksForMoreOnceUntilNotified() {
		// Clicks go to the footer text's parent view, not to the text itself.
		View footer = (View) view.findViewById(R.id.pulldown_footer_text).getParent();
		footer.performClick();
		// The second tap comes before notifyDidMore and is ignored.
		footer.performClick();
		assertEquals(1, mores);
		view.notifyDidMore();
		assertEquals("更多", ((TextView) view.findViewById(R.id.pulldown_footer_text)).getText().toString());
		footer.performClick();
		assertEquals(2, mores);
	}
}
