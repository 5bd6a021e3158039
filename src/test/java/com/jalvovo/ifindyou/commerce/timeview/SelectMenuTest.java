/*
 * Shows the time and list pickers as popups over a plain activity, then checks two things:
 * dragging their wheels updates the summary text, and confirm calls the callback. Each drag is
 * built from the wheel's measured row height, so a test can move a wheel a known number of rows.
 */
package com.jalvovo.ifindyou.commerce.timeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.update.UpdateCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectMenuTest {
	private Activity activity;
	private boolean confirmed;
	/**
	 * Sets confirmed, which each test reads after clicking confirm.
	 */
	private final UpdateCallBack callback = new UpdateCallBack() {
		@Override
		public void doAfterUpdate() {
			confirmed = true;
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private View show(PopupWindow menu) {
		menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// The content view holds the wheels, the summary text and the confirm button that each
		// test looks up.
		return menu.getContentView();
	}

	/** Drags the wheel by the given number of rows (positive: upwards, to later items). */
	private static void drag(View wheel, int rows) {
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The wheel is measured unconstrained and one row is taken as a fifth of its height.
		// Example: a 200-pixel wheel has 40-pixel rows, and rows = 2 starts at y 120 and moves to
		// 80, then 40, before lifting.
		float row = wheel.getMeasuredHeight() / 5f;
		float y = 3 * row;
		// Event times rise from 0 through each move to 99, so the moves are seen in order.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= Math.abs(rows); i++) {
			y -= Math.signum(rows) * row;
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void timeMenuShowsChosenTimesAndConfirms() {
		View view = show(new TimeSelectMenu(activity, callback));
		TextView text = (TextView) view.findViewById(R.id.tx_time);
		assertEquals("08:00-18:00", text.getText().toString());

		drag(view.findViewById(R.id.work_begin_time), 2);
		assertEquals("10:00-18:00", text.getText().toString());
		// not cyclic: the end wheel stops at its last item
		drag(view.findViewById(R.id.work_end_time), 20);
		assertEquals("10:00-23:00", text.getText().toString());

		view.findViewById(R.id.confirmBtn).performClick();
		assertTrue(confirmed);
	}

	@Test
	public void listMenuWrapsAroundAndConfirms() {
		// The last argument 1 makes 1000 the first value shown; two rows down from it wrap past
		// the start to the end, which shows 10000.
		View view = show(new ListSelectMenu(activity, callback, R.array.server_distance, 1));
		TextView text = (TextView) view.findViewById(R.id.tx_value);
		assertEquals("1000", text.getText().toString());

		drag(view.findViewById(R.id.arrayStringView), -2);
		assertEquals("10000", text.getText().toString());

		view.findViewById(R.id.confirmBtn).performClick();
		assertTrue(confirmed);
	}
}
