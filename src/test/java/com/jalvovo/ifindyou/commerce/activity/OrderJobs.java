/*
 * Helpers shared by the order tests, built on JobSupport's server and app. accepted places a
 * customer's order and then accepts it through the same service calls the app makes; tab starts a
 * tab's content activity; text, pull, list, rows, refresh and more read and drive the PullDownView
 * list. rows reports -1 while the list has no adapter, so a wait such as rows == 0 cannot pass
 * before the first load.
 */
package com.jalvovo.ifindyou.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.JobSupport;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;
import com.jalvovo.ifindyou.commerce.view.PullDownView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.robolectric.Robolectric;

/** What the order and ranking tests share: accepted orders, tabs, lists. */
public abstract class OrderJobs extends JobSupport {

	/** A customer's order (type 1 instant, 2 reserved), accepted by the provider as the hall's accept button sends it. */
	protected String accepted(String provider, String demo, String type, String mobile) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		f.put("userName", "李四");
		f.put("contactMobile", mobile);
		f.put("orderType", type);
		f.put("orderDemo", demo);
		f.put("orderPrice", "30");
		f.put("orderAddr", "中关村大街2号");
		// Every order gets price 30 and the same address, which the details tests assert.
		String orderId = server.placeOrder(f, null);
		// Only the provider's first page of 10 pushed orders is fetched; an order that is not on
		// it is never accepted, yet its id is still returned.
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", provider);
		p.put("page", "1");
		p.put("pagesize", "10");
		JSONArray open = new JSONArray(WEBUtil.getService("PushMyOrderList", p, "http://webService.ifindyou.com/", Utils.ORDERSERVICE));
		for (int i = 0; i < open.length() - 1; i++) {
			// A match is accepted with updateMyOrder, which needs both the push entry's own "id"
			// and the orderId.
			if (orderId.equals(open.getJSONObject(i).getString("orderId"))) {
				p.clear();
				p.put("id", open.getJSONObject(i).getString("id"));
				p.put("orderId", orderId);
				WEBUtil.getService("updateMyOrder", p, "http://webservice.shop.example/", Utils.ORDERSERVICE);
			}
		}
		return orderId;
	}

	/** The content of a tab, started from the intent its tab host was given (tab content does not start under Robolectric). */
	protected static <T extends Activity> T tab(TabActivity host, String tag, Class<T> cls) {
		// The tab spec's content intent is read through the shadows, and its component is checked,
		// so a tab wired to the wrong activity fails here rather than later.
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	protected static PullDownView pull(Activity a) {
		return (PullDownView) a.findViewById(R.id.pull_down_view);
	}

	protected static ListView list(Activity a) {
		ListView l = pull(a).getListView();
		// A 4000 px height makes the list create a child for every row of a page, so getChildAt(i)
		// finds them.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
		return l;
	}

	protected static int rows(Activity a) {
		ListView l = pull(a).getListView();
		// -1 means not loaded yet, which differs from an empty list (0).
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	/** Pulls the list down far enough to refresh. */
	protected static void refresh(Activity a) {
		PullDownView v = pull(a);
		// The drag is 300 dp turned into pixels by the screen density; DOWN, MOVE and UP are sent
		// 1 ms apart from the same x.
		float y = 10, d = 300 * v.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 10, y + d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 10, y + d, 0));
	}

	protected static void more(Activity a) {
		((View) a.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
	}
}
