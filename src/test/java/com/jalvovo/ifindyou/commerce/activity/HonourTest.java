/*
 * Tests the ranking screen HonorListActivity against the WebService server from OrderJobs. It
 * covers the way in from the user centre and back, the accepted-order ranking in tab1, this
 * month's online-time ranking in tab2, the failure toasts and the rules page. Providers come from
 * loggedIn and are renamed in server.users, and orders and online minutes are put on the server.
 * Each tab's ListView is then read row by row once its adapter arrives.
 */
package com.jalvovo.ifindyou.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class HonourTest extends OrderJobs {

	/** A logged-in provider under the given name. */
	private String provider(int n, String name) {
		// Adding n to a fixed base gives each provider its own login number; the loop renames the
		// matching server user so the ranking shows the given name.
		String id = loggedIn(String.valueOf(13800000000L + n), "123456");
		for (Map<String, String> u : server.users) {
			if (id.equals(u.get("id"))) {
				u.put("realName", name);
			}
		}
		return id;
	}

	/** Online minutes reported as OnlineTimeService reports them. */
	private void online(String id, int minutes, LocalDate day) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", id);
		map.put("minute", String.valueOf(minutes));
		map.put("iyear", String.valueOf(day.getYear()));
		map.put("imonth", String.valueOf(day.getMonthValue()));
		map.put("iday", String.valueOf(day.getDayOfMonth()));
		map.put("platform", "2");
		map.put("platformVersion", "1");
		// The save goes straight through WEBUtil rather than through the service, and any reply
		// other than 1 stops the test here.
		assertEquals("1", WEBUtil.getService("saveOnlineStatus", map, "http://webService.example/", Utils.HOST + "/onlineStatus"));
	}

	private static void back(Activity a) {
		// onKeyDown is called directly, with no key-up, so the activity's own back handling runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private ListView ranks(Activity tab) throws Exception {
		final ListView lv = (ListView) tab.findViewById(R.id.lv_honor);
		// The adapter is set only when the ranking data has arrived, so reading rows any earlier
		// would fail.
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	/** Rank badge, name and figure of a row. */
	private static String row(ListView lv, int i) {
		View row = lv.getAdapter().getView(i, null, lv);
		View badge = row.findViewById(R.id.tv_ranking);
		// A row with a badge starts with its drawable's resource id and a space, and a row without
		// one starts with the name, as in "商户11 0".
		return (badge.getBackground() == null ? "" : shadowOf(badge.getBackground()).getCreatedFromResId() + " ")
				+ text(row.findViewById(R.id.tv_company_name)) + " " + text(row.findViewById(R.id.tv_count_indent));
	}

	private static String indicator(HonorListActivity h, String tag) {
		// The label is the first child of the tab's indicator view.
		ViewGroup v = (ViewGroup) shadowOf(shadowOf(h.getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
		return text(v.getChildAt(0));
	}

	@Test
	public void rankingsOpenFromTheCentreWithTwoTabsAndReturnThere() throws Exception {
		loggedIn("13800000001", "123456");
		SetingActivity centre = Robolectric.setupActivity(SetingActivity.class);
		centre.findViewById(R.id.seting_person_honor).performClick();
		assertTrue(centre.isFinishing());
		HonorListActivity h = next(HonorListActivity.class);
		assertEquals("抢单榜", indicator(h, "tab1"));
		assertEquals("服务时长榜", indicator(h, "tab2"));
		// tab1 hosts HonorOnlineActivity and tab2 hosts HonorOrderActivity; back from either one
		// returns to the centre.
		for (Activity tab : new Activity[] { tab(h, "tab1", HonorOnlineActivity.class), tab(h, "tab2", HonorOrderActivity.class) }) {
			back(tab);
			next(SetingActivity.class);
		}
		h.findViewById(R.id.honer_back_btn).performClick();
		assertTrue(h.isFinishing());
		next(SetingActivity.class);
		// Back on a list opened directly also leads to the centre.
		back(Robolectric.setupActivity(HonorListActivity.class));
		next(SetingActivity.class);
	}

	@Test
	public void orderRankingListsProvidersByAcceptedOrdersWithBadgesForTheFirstTen() throws Exception {
		String a = provider(1, "王五"), b = provider(2, "赵六");
		// Nine more providers make eleven in all, one more than there are badges.
		for (int i = 3; i <= 11; i++) {
			provider(i, "商户" + i);
		}
		accepted(b, "打扫", "1", "13900000001");
		accepted(b, "搬家", "2", "13900000001");
		accepted(a, "修锁", "1", "13900000001");
		ListView lv = ranks(tab(Robolectric.setupActivity(HonorListActivity.class), "tab1", HonorOnlineActivity.class));
		// With counts of 2, 1 and nine zeros, rows 0 to 9 carry the badges one, tow and so on up
		// to a10, and row 10 has none.
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals(R.drawable.one + " 赵六 2", row(lv, 0));
		assertEquals(R.drawable.tow + " 王五 1", row(lv, 1));
		assertEquals(R.drawable.a10 + " 商户10 0", row(lv, 9));
		assertEquals("商户11 0", row(lv, 10));
	}

	@Test
	public void timeRankingShowsThisMonthsOnlineTimeInHours() throws Exception {
		String a = provider(1, "王五"), b = provider(2, "赵六");
		LocalDate today = LocalDate.now();
		online(a, 60, today);
		online(a, 30, today);
		online(b, 125, today);
		// This month gives 60 + 30 = 90 minutes, shown as 1.5 hours, against 125 minutes, shown as
		// 2.08; last month's 600 minutes are left out, so b ranks first.
		online(a, 600, today.minusMonths(1));
		ListView lv = ranks(tab(Robolectric.setupActivity(HonorListActivity.class), "tab2", HonorOrderActivity.class));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(R.drawable.one + " 赵六 2.08", row(lv, 0));
		assertEquals(R.drawable.tow + " 王五 1.5", row(lv, 1));
	}

	@Test
	public void rankingsSayWhenTheServiceFails() throws Exception {
		loggedIn("13800000001", "123456");
		HonorListActivity h = Robolectric.setupActivity(HonorListActivity.class);
		// With the server stopped, each tab's request fails with the same toast; reset clears the
		// last toast so that the next wait needs a new one.
		server.stop();
		tab(h, "tab1", HonorOnlineActivity.class);
		waitUntil(() -> "获取数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		tab(h, "tab2", HonorOrderActivity.class);
		waitUntil(() -> "获取数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// a reply that is no list, such as another error code
		server = new WebService(0) {
			@Override
			protected String call(String method, Map<String, String> p) {
				return "-505";
			}
		}.proxy();
		ShadowToast.reset();
		tab(h, "tab1", HonorOnlineActivity.class);
		waitUntil(() -> "获取数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rankingRulesOpenAndReturnToTheRankings() {
		HonorListActivity h = Robolectric.setupActivity(HonorListActivity.class);
		h.findViewById(R.id.honer_info_btn).performClick();
		// The rules button finishes the list, and both the rules page's back button and the back
		// key start the list again.
		assertTrue(h.isFinishing());
		HonorRemarkActivity rules = next(HonorRemarkActivity.class);
		rules.findViewById(R.id.btn_back).performClick();
		assertTrue(rules.isFinishing());
		next(HonorListActivity.class);
		back(Robolectric.setupActivity(HonorRemarkActivity.class));
		next(HonorListActivity.class);
	}
}
