/*
 * Robolectric tests of the provider's order screens: the all, instant and reserved tabs of
 * MyIndentActivity, paging through the list footer and pull-to-refresh, order details and rating,
 * and the query form that leads to SelectIndentActivity. Each test logs a provider in, seeds
 * orders through OrderJobs.accepted, opens the screens, and then waits with waitUntil for the
 * asynchronous loads before it asserts on adapter rows, TextViews and toasts. The inherited
 * server, app and the "landing" preferences carry state between steps. Writing userId "1" there
 * makes the next service call fail, and writing the real id back makes calls succeed again, so
 * those two writes must stay paired.
 */
package com.jalvovo.ifindyou.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.entity.MyOrderForm;
import com.jalvovo.ifindyou.commerce.timeview.WheelView;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest extends OrderJobs {

	/**
	 * Reads the adapter item rather than a laid-out child, so it also reaches rows below the
	 * visible ones; the cast holds only while the list's adapter serves MyOrderForm items.
	 */
	private static MyOrderForm row(Activity a, int i) {
		return (MyOrderForm) pull(a).getListView().getAdapter().getItem(i);
	}

	/**
	 * list() first lays the list out 4000 px tall so that its children exist; i is passed as
	 * position and id and must name a child that was created.
	 */
	private static void open(Activity a, int i) {
		ListView l = list(a);
		l.performItemClick(l.getChildAt(i), i, i);
	}

	/**
	 * Gives the resource id the view's background was created from, so a state change can be
	 * checked by drawable id.
	 */
	private static int drawable(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * False until the latest toast has exactly this text, which makes it usable as a waitUntil
	 * condition.
	 */
	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myOrdersFromTheCentreCountComplaintsPageAndRefresh() throws Exception {
		String me = loggedIn("13800000001", "123456");
		// Odd i gives an instant order ("1") and even i a reserved one ("2"); only order 1 gets a
		// "0" rating, which is why the complaint count below reads 1.
		for (int i = 1; i <= 12; i++) {
			String id = accepted(me, "订单" + i, i % 2 == 0 ? "2" : "1", "13900000001");
			server.evaluate(id, i == 1 ? "0" : "5", "");
		}
		SetingActivity centre = Robolectric.setupActivity(SetingActivity.class);
		centre.findViewById(R.id.seting_person_order).performClick();
		// Tapping the centre's order entry finishes the centre; the next started activity is
		// MyIndentActivity, whose "all" tab is then built by hand.
		assertTrue(centre.isFinishing());
		final Activity all = tab(next(MyIndentActivity.class), "all", HistoryIndentActivity.class);
		// The first page holds 10 of the 12 orders, newest first, so row 0 is 订单12, an even and
		// therefore reserved order.
		waitUntil(() -> rows(all) == 10);
		assertEquals("12", text(all, R.id.tv_count_indent));
		assertEquals("被投诉  1", text(all, R.id.tv_count_complaint));
		View first = list(all).getChildAt(0);
		assertEquals("订单12", text(first.findViewById(R.id.tv_content)));
		assertEquals("预约", text(first.findViewById(R.id.tv_condition)));
		assertEquals("未评价", text(first.findViewById(R.id.tx_pj)));

		// The second page adds the remaining 2 rows, with the oldest order last; asking for a
		// third page finds nothing and only raises the toast.
		more(all);
		waitUntil(() -> rows(all) == 12);
		assertEquals("订单1", row(all, 11).getOrderDemo());
		more(all);
		waitUntil(() -> toast("没有更多订单可加载"));

		accepted(me, "订单13", "1", "13900000001");
		// A refresh puts the new order on top and keeps the 12 earlier rows after it, giving 13.
		refresh(all);
		waitUntil(() -> rows(all) == 13);
		assertEquals("订单13", row(all, 0).getOrderDemo());
		assertEquals("订单12", row(all, 1).getOrderDemo());
	}

	@Test
	public void instantAndReservedTabsListTheirOwnType() throws Exception {
		String me = loggedIn("13800000001", "123456");
		// One instant and two reserved orders; each type tab must list only its own type, newest
		// first, so 修空调 leads the reserved tab.
		accepted(me, "打扫", "1", "13900000001");
		accepted(me, "搬家", "2", "13900000001");
		accepted(me, "修空调", "2", "13900000001");
		TabActivity orders = Robolectric.setupActivity(MyIndentActivity.class);
		final Activity now = tab(orders, "forthwith", HistoryIndentForthwithActivity.class);
		final Activity later = tab(orders, "order", HistoryIndentOrderActivity.class);
		waitUntil(() -> rows(now) == 1 && rows(later) == 2);
		assertEquals("打扫", row(now, 0).getOrderDemo());
		assertEquals("立即", text(list(now).getChildAt(0).findViewById(R.id.tv_condition)));
		assertEquals("1", text(now, R.id.tv_count_indent));
		assertEquals("修空调", row(later, 0).getOrderDemo());
		assertEquals("2", text(later, R.id.tv_count_indent));
	}

	@Test
	public void emptyTabsSaySoAndRefreshFindsNothingNew() throws Exception {
		// With no orders, each tab shows its own empty text and makes the frame visible, and a
		// refresh that finds nothing new only raises a toast.
		loggedIn("13800000001", "123456");
		TabActivity orders = Robolectric.setupActivity(MyIndentActivity.class);
		final Activity all = tab(orders, "all", HistoryIndentActivity.class);
		final Activity now = tab(orders, "forthwith", HistoryIndentForthwithActivity.class);
		final Activity later = tab(orders, "order", HistoryIndentOrderActivity.class);
		waitUntil(() -> rows(all) == 0 && rows(now) == 0 && rows(later) == 0);
		assertEquals("当前没有订单", text(all, R.id.tx));
		assertEquals("当前没有即时订单", text(now, R.id.tx));
		assertEquals("当前没有预约订单", text(later, R.id.tx));
		assertEquals(View.VISIBLE, all.findViewById(R.id.frame).getVisibility());
		assertEquals("0", text(all, R.id.tv_count_indent));
		refresh(all);
		waitUntil(() -> toast("当前以是最新值，无需刷新"));
	}

	/** Lays the list out 300 pixels high and returns its first row shown. */
	private static int top(ListView l) {
		// Unlike list(), which lays out 4000 px so that every row exists, this short height leaves
		// rows off screen, so a selection changes the first visible position.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 300);
		return l.getFirstVisiblePosition();
	}

	private static int header(Activity a) {
		// Tests read a positive height of the pull view's first child as a refresh in progress and
		// 0 as the refresh ended.
		return pull(a).getChildAt(0).getLayoutParams().height;
	}

	@Test
	public void failedRefreshOrMoreEndsItsSpinnerAndSkipsNoPage() throws Exception {
		String me = loggedIn("13800000001", "123456");
		// 22 orders split 11 instant and 11 reserved, so page 2 brings the all tab from 10 to 20
		// rows and each type tab from 10 to 11.
		for (int i = 1; i <= 22; i++) {
			accepted(me, "订单" + i, i % 2 == 0 ? "2" : "1", "13900000001");
		}
		TabActivity orders = Robolectric.setupActivity(MyIndentActivity.class);
		Activity[] tabs = { tab(orders, "all", HistoryIndentActivity.class),
				tab(orders, "forthwith", HistoryIndentForthwithActivity.class),
				tab(orders, "order", HistoryIndentOrderActivity.class) };
		// The connected NetworkInfo is kept so it can be restored after null has stood in for no
		// connection.
		ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
		NetworkInfo up = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		for (final Activity a : tabs) {
			waitUntil(() -> rows(a) == 10);
			// the service refuses an unknown provider
			app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
			// Each failed 更多 must put the footer text back, and the offline refresh must close the
			// header, without moving the page counter on.
			more(a);
			waitUntil(() -> "更多".equals(text(a, R.id.pulldown_footer_text)));
			app.getSharedPreferences("landing", 0).edit().putString("userId", me).commit();
			net.setActiveNetworkInfo(null);
			more(a);
			waitUntil(() -> "更多".equals(text(a, R.id.pulldown_footer_text)));
			refresh(a);
			waitUntil(() -> header(a) == 0);
			net.setActiveNetworkInfo(up);
			// the next 更多 still asks for page 2, and the list stays where it was scrolled
			ListView l = pull(a).getListView();
			top(l);
			l.setSelection(5);
			assertEquals(5, top(l));
			more(a);
			waitUntil(() -> rows(a) > 10);
			// All tab: 22 orders give a full second page of 10 (20 rows); type tabs: 11 orders
			// give 1 more (11 rows).
			assertEquals(a == tabs[0] ? 20 : 11, rows(a));
			assertEquals(5, top(l));
		}
		// With the service stopped, each refresh must still show its header at once and close it
		// once the call fails.
		server.stop(); // no reply
		for (final Activity a : tabs) {
			list(a); // laid out whole, the list is at its top again
			refresh(a);
			assertTrue(header(a) > 0);
			waitUntil(() -> header(a) == 0);
		}
	}

	@Test
	public void detailsShowPlayCallShareAndRateTheOrder() throws Exception {
		String me = loggedIn("13800000001", "123456");
		// The first order has no phone number; newest first puts 打扫卫生 in row 0 and 修水管 in row 1,
		// which later gives the missing-number toast.
		accepted(me, "修水管", "2", "");
		String id = accepted(me, "打扫卫生", "1", "13900000001");
		final Activity all = tab(Robolectric.setupActivity(MyIndentActivity.class), "all", HistoryIndentActivity.class);
		waitUntil(() -> rows(all) == 2);
		open(all, 0);
		HistoryDetailsActivity d = next(HistoryDetailsActivity.class);
		assertEquals("用户:李四", text(d, R.id.tx_username));
		assertEquals("立即", text(d, R.id.tx_servicetype));
		assertEquals("打扫卫生", text(d, R.id.tv_content1));
		assertEquals("中关村大街2号", text(d, R.id.tx_address));
		assertEquals("30", text(d, R.id.tx_xiaofei));
		assertEquals("还未给该用户评价，快去评价吧!", text(d, R.id.tx_pingjia));

		View play = d.findViewById(R.id.im_switch);
		// Play swaps the background to zanting after the looper runs and back to bofang once 30
		// seconds of looper time have passed.
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.zanting, drawable(play));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(R.drawable.bofang, drawable(play));

		d.findViewById(R.id.bt_phone).performClick();
		// Calling starts ACTION_CALL with the row's contactMobile as a tel: URI.
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		// The log count is taken before sharing, so the wait passes only when choosing item 1 of
		// the share dialog reaches the service.
		final int logs = server.logs.size();
		d.findViewById(R.id.btn_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> server.logs.size() > logs);

		// an empty comment on a good rating becomes the default one
		d.findViewById(R.id.content3).performClick();
		// The details start the rating screen for a result with the order id; Robolectric does not
		// run it, so it is built from that intent.
		ShadowActivity.IntentForResult rate = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(id, rate.intent.getStringExtra("id"));
		final EvaluateActivity eva = Robolectric.buildActivity(EvaluateActivity.class, rate.intent).setup().get();
		eva.findViewById(R.id.grade_good_option).performClick();
		eva.findViewById(R.id.btn_submit).performClick();
		waitUntil(eva::isFinishing);
		assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
		// The rating's result code and intent are handed back to the details, which must then show
		// the default comment, the good icon, and a disabled rating entry.
		shadowOf(d).receiveResult(rate.intent, shadowOf(eva).getResultCode(), shadowOf(eva).getResultIntent());
		assertEquals("默认好评", text(d, R.id.tx_pingjia));
		assertEquals(R.drawable.good2, drawable(d.findViewById(R.id.good)));
		assertFalse(d.findViewById(R.id.content3).isEnabled());
		assertEquals("5", server.orders.get(0).get("evaluateLevel"));

		open(all, 1);
		// Row 1's order has an empty phone number, so calling only raises the toast.
		next(HistoryDetailsActivity.class).findViewById(R.id.bt_phone).performClick();
		assertEquals("电话号码不存在！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsUnratedLabelRatesThatOrderAndRefusesWhatEvaluateRefuses() throws Exception {
		String me = loggedIn("13800000001", "123456");
		// One reserved order, so the reserved tab has one row, and its unrated label opens
		// EvaluateActivity with that order's id.
		String id = accepted(me, "搬家", "2", "13900000001");
		final Activity later = tab(Robolectric.setupActivity(MyIndentActivity.class), "order", HistoryIndentOrderActivity.class);
		waitUntil(() -> rows(later) == 1);
		list(later).getChildAt(0).findViewById(R.id.tx_pj).performClick();
		final EvaluateActivity eva = next(EvaluateActivity.class);
		assertEquals(id, eva.getIntent().getStringExtra("id"));
		View submit = eva.findViewById(R.id.btn_submit);
		// Submitting checks the grade first and the comment second, each with its own toast.
		submit.performClick();
		assertEquals("请选择好评或差评", ShadowToast.getTextOfLatestToast());
		eva.findViewById(R.id.grade_bad_option).performClick();
		submit.performClick();
		assertEquals("请输入您的评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) eva.findViewById(R.id.ed_content)).setText("迟到一小时");
		// the service refuses a rating from someone who did not take the order
		app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
		// A refused rating toasts and the activity stays open; after the real id is restored the
		// same submit goes through.
		submit.performClick();
		waitUntil(() -> toast("抱歉，评价失败，请稍后再试！"));
		app.getSharedPreferences("landing", 0).edit().putString("userId", me).commit();
		submit.performClick();
		waitUntil(eva::isFinishing);
		// A bad grade is stored as level "0" together with the typed comment.
		assertEquals("0", server.orders.get(0).get("evaluateLevel"));
		assertEquals("迟到一小时", server.orders.get(0).get("content"));
	}

	/** Picks a day in the date dialog that a query field opens. */
	private static void day(Activity q, int field, LocalDate day) {
		q.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months run from 0, hence the -1.
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets pending work finish before the field is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The field must show the ISO form that LocalDate.toString gives, for example 2020-01-01.
		assertEquals(day.toString(), text(q, field));
	}

	/**
	 * Enters the keyword and submits; the form finishes, and the result list is the next started
	 * activity.
	 */
	private SelectIndentActivity query(QueryOrderFromActivity q, String keyword) {
		((EditText) q.findViewById(R.id.ed_value)).setText(keyword);
		q.findViewById(R.id.btn_query).performClick();
		assertTrue(q.isFinishing());
		return next(SelectIndentActivity.class);
	}

	@Test
	public void queryByTypeKeywordAndDatesListsMatchesWhoseDetailsKeepPriceAndComment() throws Exception {
		String me = loggedIn("13800000001", "123456");
		// 搬家 冰箱 is instant while 搬家 钢琴 and 打扫 are reserved, so reserved plus keyword 搬家 plus
		// yesterday to today matches only 搬家 钢琴.
		accepted(me, "搬家 冰箱", "1", "13900000001");
		String id = accepted(me, "搬家 钢琴", "2", "13900000001");
		accepted(me, "打扫", "2", "13900000001");
		Map<String, String> p = new HashMap<String, String>();
		// Rates that order straight through the service with comment 按时 and level 5, so its
		// details show the comment instead of the unrated text.
		p.put("userIdFrom", me);
		p.put("userIdTo", server.orders.get(1).get("userId"));
		p.put("orderId", id);
		p.put("content", "按时");
		p.put("evaluateLevel", "5");
		WEBUtil.getService("saveEvaluateInfo", p, "http://webservice.service.example/", Utils.EVALUATEINFO);

		Robolectric.setupActivity(MyIndentActivity.class).findViewById(R.id.bt_chaxun).performClick();
		QueryOrderFromActivity q = next(QueryOrderFromActivity.class);
		q.findViewById(R.id.tx_type).performClick();
		// Wheel item 2 of the type popup is the reserved type.
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) menu.findViewById(R.id.arrayStringView)).setCurrentItem(2);
		menu.findViewById(R.id.confirmBtn).performClick();
		assertEquals("预约", text(q, R.id.tx_type));
		day(q, R.id.tx_qssj, LocalDate.now().minusDays(1));
		day(q, R.id.tx_zzsj, LocalDate.now());
		((EditText) q.findViewById(R.id.ed_value)).setText("搬家");
		q.findViewById(R.id.btn_query).performClick();
		// The list is built from the started intent through a controller, so the test can later
		// drive its lifecycle.
		ActivityController<SelectIndentActivity> c = Robolectric.buildActivity(SelectIndentActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		final SelectIndentActivity s = c.get();
		waitUntil(() -> rows(s) == 1);
		assertEquals("1", text(s, R.id.tv_count_indent));
		assertEquals("搬家 钢琴", row(s, 0).getOrderDemo());

		open(s, 0);
		HistoryDetailsActivity d = next(HistoryDetailsActivity.class);
		assertEquals("30", text(d, R.id.tx_xiaofei));
		assertEquals("按时", text(d, R.id.tx_pingjia));
		// back from the details: the list loads again, without repeating its rows
		final ListAdapter before = pull(s).getListView().getAdapter();
		c.pause().stop().restart().resume();
		waitUntil(() -> pull(s).getListView().getAdapter() != before);
		assertEquals(1, rows(s));

		// Both the back button and the back key return to the query form; the rules link opens
		// GradeRuleActivity2.
		s.findViewById(R.id.btn_back).performClick();
		next(QueryOrderFromActivity.class);
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(QueryOrderFromActivity.class);
		s.findViewById(R.id.grade_rule).performClick();
		next(GradeRuleActivity2.class);
	}

	@Test
	public void queryShownAgainOnReturnGoesOnFromPageTwo() throws Exception {
		String me = loggedIn("13800000001", "123456");
		// 11 orders: the query result pages 10 then 1.
		for (int i = 1; i <= 11; i++) {
			accepted(me, "订单" + i, "1", "13900000001");
		}
		Robolectric.setupActivity(QueryOrderFromActivity.class).findViewById(R.id.btn_query).performClick();
		ActivityController<SelectIndentActivity> c = Robolectric.buildActivity(SelectIndentActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		final SelectIndentActivity s = c.get();
		waitUntil(() -> rows(s) == 10);
		// a refused 更多 ends its loading, and the next one still asks for page 2
		app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
		more(s);
		waitUntil(() -> "更多".equals(text(s, R.id.pulldown_footer_text)));
		app.getSharedPreferences("landing", 0).edit().putString("userId", me).commit();
		more(s);
		waitUntil(() -> rows(s) == 11);
		final ListAdapter before = pull(s).getListView().getAdapter();
		// After the restart reload, either the list already holds all 11 rows or another 更多 must
		// say there is nothing more; either way the oldest order stays last.
		c.pause().stop().restart().resume();
		waitUntil(() -> pull(s).getListView().getAdapter() != before);
		more(s);
		waitUntil(() -> rows(s) == 11 || toast("没有更多订单"));
		assertEquals("订单1", row(s, 10).getOrderDemo());
		// With the service stopped, the refresh header still opens and then closes.
		server.stop(); // no reply
		refresh(s);
		assertTrue(header(s) > 0);
		waitUntil(() -> header(s) == 0);
	}

	@Test
	public void queryWithEqualDatesHasNoRangeAndSaysWhenNothingMatches() throws Exception {
		String me = loggedIn("13800000001", "123456");
		accepted(me, "打扫", "1", "13900000001");
		QueryOrderFromActivity q = Robolectric.setupActivity(QueryOrderFromActivity.class);
		// Equal start and end dates apply no date range, so a 2020 range still finds today's
		// order, and an empty keyword matches it.
		day(q, R.id.tx_qssj, LocalDate.of(2020, 1, 1));
		day(q, R.id.tx_zzsj, LocalDate.of(2020, 1, 1));
		final SelectIndentActivity all = query(q, "");
		waitUntil(() -> rows(all) == 1);

		// A keyword that matches nothing shows the not-found text and the frame.
		final SelectIndentActivity none = query(Robolectric.setupActivity(QueryOrderFromActivity.class), "钢琴");
		waitUntil(() -> rows(none) == 0);
		assertEquals("抱歉，没有找到相关订单", text(none, R.id.tx));
		assertEquals(View.VISIBLE, none.findViewById(R.id.frame).getVisibility());
	}

	@Test
	public void gradeRulesOpenFromEachListAndReturnToMyOrders() throws Exception {
		loggedIn("13800000001", "123456");
		TabActivity orders = Robolectric.setupActivity(MyIndentActivity.class);
		// From each tab, the rules link finishes the list; the rules' back button finishes the
		// rules and starts MyIndentActivity.
		for (Activity list : new Activity[] { tab(orders, "all", HistoryIndentActivity.class),
				tab(orders, "forthwith", HistoryIndentForthwithActivity.class),
				tab(orders, "order", HistoryIndentOrderActivity.class) }) {
			list.findViewById(R.id.grade_rule).performClick();
			assertTrue(list.isFinishing());
			GradeRuleActivity2 rules = next(GradeRuleActivity2.class);
			rules.findViewById(R.id.btn_back).performClick();
			assertTrue(rules.isFinishing());
			next(MyIndentActivity.class);
		}
		// The back key on the rules page also returns to MyIndentActivity.
		Robolectric.setupActivity(GradeRuleActivity2.class).onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(MyIndentActivity.class);
		// the first rules page, which only the lists' unbound backView opens, returns to all orders
		GradeRuleActivity first = Robolectric.setupActivity(GradeRuleActivity.class);
		first.findViewById(R.id.btn_back).performClick();
		next(HistoryIndentActivity.class);
	}
}
