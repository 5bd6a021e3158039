/*
 * Tests of the profile opened from the personal centre and of what it leads to: work time and
 * distance wheels, address picking on the map, password and phone changes, score rules and the
 * evaluations list. Each test logs in, opens the profile through profile(), which waits until the
 * progress bar is gone, then drives popups, started activities and results, waiting on toasts with
 * toast(), which also clears them. Orders are seeded by editing the server's order map directly,
 * and "landing" userId "1" or a stopped server is used to force failures. The class runs with
 * JobSupport's Geocoding shadow; one test swaps in SeaGeocoding.
 */
package com.jalvovo.ifindyou.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.jalvovo.ifindyou.commerce.JobSupport;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;
import com.jalvovo.ifindyou.commerce.view.PullDownView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;

/** The personal centre's profile and what it leads to: work time, distance, address, password, phone, evaluations. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSupport.Geocoding.class)
public class ProfileTest extends JobSupport {
	static final String PHONE = "13800000001";


	/**
	 * Arguments are read as key, value pairs; an odd count throws on the last key, which has no
	 * value.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A customer's order that the provider has accepted now; returns its id. */
	private String accepted(String providerId, String demo) {
		String id = server.placeOrder(map("userName", "李四", "contactMobile", "13900000009", "orderDemo", demo), null);
		// This relies on the order just placed being at index 0 of server.orders; it is marked
		// accepted by this provider now, without going through the service.
		Map<String, String> o = server.orders.get(0);
		o.put("status", "1");
		o.put("providerId", providerId);
		o.put("acceptTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return id;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void toast(final String text) throws Exception {
		// The reset stops a later wait for the same text from passing on this old toast, for
		// example the two "修改失败，请重试" waits in the password test.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The personal centre's profile item opens the profile, which is shown once the service answers. */
	private UserDataActivity profile() throws Exception {
		Robolectric.setupActivity(SetingActivity.class).findViewById(R.id.seting_person_info).performClick();
		final UserDataActivity p = next(UserDataActivity.class);
		// A GONE progress bar marks the profile's answer as shown.
		waitUntil(() -> p.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return p;
	}

	private View popup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	@Test
	public void profileShowsTheProvidersFigures() throws Exception {
		// The rival's 2 accepted orders put this provider, with 1, in second place; that one order
		// rated "0" also gives 1 complaint.
		String rival = loggedIn("13800000002", "123456");
		accepted(rival, "a");
		accepted(rival, "b");
		String id = loggedIn(PHONE, "123456");
		server.users.get(server.users.size() - 1).put("score", "12");
		server.evaluate(accepted(id, "修水管"), "0", "来晚了");
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; 90 online minutes show as 1.5小时.
		WEBUtil.getService("saveOnlineStatus", map("userId", id, "minute", "90", "iyear", "" + c.get(Calendar.YEAR), "imonth",
				"" + (c.get(Calendar.MONTH) + 1), "iday", "" + c.get(Calendar.DATE)), Utils.SERVICE_NS, Utils.HOST + "/onlineStatus");
		// The evaluateNums value 2 is the badge the profile must show.
		app.getSharedPreferences("evaluateNums", 0).edit().putInt("evaluateNums", 2).commit();

		UserDataActivity p = profile();
		assertEquals("张三", text(p, R.id.tv_tenant_name));
		assertEquals("北京市海淀区中关村大街1号", text(p, R.id.tv_user_address));
		assertEquals(PHONE, text(p, R.id.tv_user_number));
		assertEquals("08:00-18:00", text(p, R.id.tv_service_time));
		assertEquals("3000米", text(p, R.id.tv_serive_length));
		assertEquals("12分", text(p, R.id.tv_integral));
		assertEquals("第2名", text(p, R.id.tv_user_arrange));
		assertEquals("1", text(p, R.id.tv_month_indent));
		assertEquals("被投诉 1", text(p, R.id.tv_month_rebuke));
		assertEquals("1.5小时", text(p, R.id.tv_the_time));
		assertEquals("1.5小时", text(p, R.id.today_online));
		assertEquals("2", text(p, R.id.tv_user_discuss));
		assertEquals(View.VISIBLE, p.findViewById(R.id.tv_user_discuss).getVisibility());
	}

	@Test
	public void unknownProviderOrLostServiceGetsFailures() throws Exception {
		// Unknown provider "1": the profile toasts, hides the badge, and the time, distance and
		// address edits each fail with their own toast.
		app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
		UserDataActivity p = profile();
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, p.findViewById(R.id.tv_user_discuss).getVisibility());
		p.findViewById(R.id.lin_time).performClick();
		popup().findViewById(R.id.confirmBtn).performClick();
		toast("服务时间修改失败！");
		p.findViewById(R.id.lin_distance).performClick();
		popup().findViewById(R.id.confirmBtn).performClick();
		toast("服务距离修改失败！");
		p.findViewById(R.id.lin_address).performClick();
		// Result code 20 with an "addr" extra is the form of the address picker's answer.
		shadowOf(p).receiveResult(shadowOf(app).getNextStartedActivity(), 20, new Intent().putExtra("addr", "中关村大街27号"));
		toast("详细地址修改失败！");

		// A stopped server and one that answers every call with "-501" must both give the same
		// load-failure toast.
		server.stop();
		profile();
		assertEquals("获取信息失败，请重试", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Replaces the inherited server for the rest of the test.
		server = new WebService(0) {
			@Override
			protected String call(String method, Map<String, String> p) {
				return "-501";
			}
		}.proxy();
		profile();
		assertEquals("获取信息失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void workTimeAndDistanceChosenOnTheWheelsShowAfterReopening() throws Exception {
		loggedIn(PHONE, "123456");
		UserDataActivity p = profile();
		p.findViewById(R.id.lin_time).performClick();
		View wheel = popup().findViewById(R.id.work_begin_time);
		// drag the begin wheel up by one row, to the next hour
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		float row = wheel.getMeasuredHeight() / 5f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 3 * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, 2 * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 10, 2 * row, 0));
		popup().findViewById(R.id.confirmBtn).performClick();
		toast("服务时间修改成功！");
		p.findViewById(R.id.lin_distance).performClick();
		// The distance popup opens at 1000, not the 3000 shown in the profile, so confirming
		// stores 1000.
		assertEquals("1000", ((TextView) popup().findViewById(R.id.tx_value)).getText().toString());
		popup().findViewById(R.id.confirmBtn).performClick();
		toast("服务距离修改成功！");

		p.findViewById(R.id.btn_back).performClick();
		// Back from the profile starts SetingActivity; reopening must show both saved values.
		assertEquals(SetingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		p = profile();
		assertEquals("09:00-18:00", text(p, R.id.tv_service_time));
		assertEquals("1000米", text(p, R.id.tv_serive_length));
	}

	/** JobSupport's geocoding, which finds nothing in the sea at 0°, 0°. */
	@Implements(Geocoder.class)
	public static class SeaGeocoding extends Geocoding {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Only a latitude of exactly 0 finds nothing; every other point falls back to
			// Geocoding.
			return lat == 0 ? new ArrayList<Address>() : super.getFromLocation(lat, lng, max);
		}
	}

	@Test
	@Config(shadows = SeaGeocoding.class)
	public void addressAtTheMapsCentreGoesToTheServiceAndShowsOnceApproved() throws Exception {
		loggedIn(PHONE, "123456");
		UserDataActivity p = profile();
		p.findViewById(R.id.lin_address).performClick();
		// peek leaves the intent in place for next() and keeps it as the request for the result.
		Intent request = shadowOf(app).peekNextStartedActivity();
		final LocationSelectActivity map = next(LocationSelectActivity.class);
		// nothing found yet: confirming is ignored
		map.findViewById(R.id.btn_select_address).performClick();
		assertFalse(map.isFinishing());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		// A simulated network fix centres the map, and the reverse-geocoded address then fills the
		// field.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitUntil(() -> text(map, R.id.address).length() > 0);
		assertEquals("北京市海淀区中关村大街27号", text(map, R.id.address));
		// panned to the sea, where nothing is found: the old address no longer confirms
		AMap aMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.wmap)).getMap();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 14));
		waitUntil(() -> "获取地址失败，请移动地图重试".equals(((TextView) map.findViewById(R.id.address)).getHint().toString()));
		map.findViewById(R.id.btn_select_address).performClick();
		assertFalse(map.isFinishing());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.98, 116.31), 14));
		waitUntil(() -> text(map, R.id.address).length() > 0);
		map.findViewById(R.id.btn_select_address).performClick();
		assertTrue(map.isFinishing());
		// Moving back finds an address again, and confirming finishes the map with result code 20.
		assertEquals(20, shadowOf(map).getResultCode());

		// The submitted address waits for approval; approving stores longitude as x and latitude
		// as y, after which the profile shows the new address.
		shadowOf(p).receiveResult(request, 20, shadowOf(map).getResultIntent());
		toast("详细地址提交成功，审核通过后会自动显示新地址");
		assertTrue(server.approve(PHONE));
		assertEquals("116.31", server.users.get(0).get("x"));
		assertEquals("39.98", server.users.get(0).get("y"));
		assertEquals("北京市海淀区中关村大街27号", text(profile(), R.id.tv_user_address));
	}

	@Test
	public void scoreRulesOpenFromTheProfileAndReturnToIt() throws Exception {
		loggedIn(PHONE, "123456");
		UserDataActivity p = profile();
		p.findViewById(R.id.btn_integral_state).performClick();
		IntegralStateActivity rules = next(IntegralStateActivity.class);
		final WebView web = (WebView) rules.findViewById(R.id.web);
		// The rules page must load Utils.INTEGRAL_EXPLAIN; its back finishes only the rules page
		// and leaves the profile open.
		waitUntil(() -> Utils.INTEGRAL_EXPLAIN.equals(shadowOf(web).getLastLoadedUrl()));
		rules.findViewById(R.id.btn_back).performClick();
		assertTrue(rules.isFinishing());
		assertFalse(p.isFinishing());
	}

	/**
	 * Fills old, new and repeated password and submits; calls that pass the checks open a confirm
	 * dialog, which the callers accept.
	 */
	private void changePassword(UpdatePwdActivity u, String old, String pwd, String again) {
		((TextView) u.findViewById(R.id.ed_old_pwd)).setText(old);
		((TextView) u.findViewById(R.id.ed_new_pwd)).setText(pwd);
		((TextView) u.findViewById(R.id.ed_again_pwd)).setText(again);
		u.findViewById(R.id.btn_submit).performClick();
	}

	/**
	 * The login button is found as the view right after the password field in the same parent.
	 */
	private void logIn(String pwd) {
		LoginActivity l = Robolectric.setupActivity(LoginActivity.class);
		((TextView) l.findViewById(R.id.ed_name)).setText(PHONE);
		TextView field = (TextView) l.findViewById(R.id.ed_pwd);
		field.setText(pwd);
		ViewGroup form = (ViewGroup) field.getParent();
		form.getChildAt(form.indexOfChild(field) + 1).performClick();
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndThenTheNewOneLogsIn() throws Exception {
		// READ_PHONE_STATE is granted before login runs later in this test.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		loggedIn(PHONE, "123456");
		profile().findViewById(R.id.lin_update_password).performClick();
		UpdatePwdActivity u = next(UpdatePwdActivity.class);
		// An old password of a single space counts as missing.
		changePassword(u, " ", "654321", "654321");
		assertEquals("请输入您原来的密码", ShadowToast.getTextOfLatestToast());
		changePassword(u, "123456", "654321", "654320");
		assertEquals("您两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// A wrong old password is refused only after the dialog is confirmed.
		changePassword(u, "000000", "654321", "654321");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("修改失败，请输入正确的密码");
		changePassword(u, "123456", "654321", "654321");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("恭喜您，修改成功");
		next(UserDataActivity.class);
		app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
		// With userId "1" the change fails even with the right old password.
		changePassword(u, "654321", "123456", "123456");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("修改失败，请重试");

		// After the change the old password is refused and the new one logs in, which starts
		// IPositionActivity.
		logIn("123456");
		toast("手机号码或密码输入错误");
		logIn("654321");
		toast("登陆成功");
		next(IPositionActivity.class);
		server.stop();
		changePassword(u, "654321", "123456", "123456");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("修改失败，请重试");
		// A failure from the stopped service must also hide the loading overlay.
		assertEquals(View.GONE, u.findViewById(R.id.rl_loging).getVisibility());
	}

	@Test
	public void phoneNumberChangeNeedsTheSmsCodeAndShowsInTheProfile() throws Exception {
		String id = loggedIn(PHONE, "123456");
		profile().findViewById(R.id.lin_phone).performClick();
		UpdatePhoneNumberActivity u = next(UpdatePhoneNumberActivity.class);
		TextView number = (TextView) u.findViewById(R.id.ed_phoneNumber), code = (TextView) u.findViewById(R.id.ed_code);
		// A 7-digit number is refused before any request, and the registered PHONE is refused by
		// the service while leaving the code button enabled.
		number.setText("1380000");
		u.findViewById(R.id.btn_get_code).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		number.setText(PHONE);
		u.findViewById(R.id.btn_get_code).performClick();
		toast("这个号码已注册");
		assertTrue(u.findViewById(R.id.btn_get_code).isEnabled());
		number.setText("13700000003");
		u.findViewById(R.id.btn_get_code).performClick();
		toast("获取成功，请稍后");
		// Submitting checks for an empty code first, then a wrong code, then a refused user; only
		// the code the server last sent for the new number succeeds.
		u.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		code.setText("x");
		u.findViewById(R.id.btn_submit).performClick();
		toast("请输入正确的验证码");
		app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
		u.findViewById(R.id.btn_submit).performClick();
		toast("修改失败，请重试");
		app.getSharedPreferences("landing", 0).edit().putString("userId", id).commit();

		code.setText(server.lastCode("13700000003"));
		u.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改成功", shadowOf(done).getTitle().toString());
		// Confirming the success dialog returns to the profile, which must reload with the new
		// number.
		done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final UserDataActivity p = next(UserDataActivity.class);
		waitUntil(() -> p.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("13700000003", text(p, R.id.tv_user_number));
	}

	private static String content(ListView list, int row) {
		// String.valueOf gives "null" when a row has no "content" key.
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(row)).get("content"));
	}

	private static void more(Activity a) {
		((View) a.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
	}

	@Test
	public void evaluationsAboutMePageRefreshPlayAndClearTheBadge() throws Exception {
		String id = loggedIn(PHONE, "123456");
		for (int i = 0; i < 11; i++) {
			// 11 rated orders; order 0 has an empty demo and rating "0", giving 1 complaint;
			// newest first puts 评价10 at row 0 and 评价0 last.
			server.evaluate(accepted(id, i == 0 ? "" : "订单" + i), i == 0 ? "0" : "5", "评价" + i);
		}
		app.getSharedPreferences("evaluateNums", 0).edit().putInt("evaluateNums", 3).commit();
		profile().findViewById(R.id.lin_user_assess).performClick();
		EvaluateListActivity e = next(EvaluateListActivity.class);
		final ListView rows = ((PullDownView) e.findViewById(R.id.pull_down_view)).getListView();
		waitUntil(() -> rows.getAdapter().getCount() == 10);
		assertEquals("评价数：11", text(e, R.id.tv_bad_num));
		assertEquals("被投诉：1", text(e, R.id.tv_good_percent));
		assertEquals("评价10", content(rows, 0));
		more(e);
		waitUntil(() -> rows.getAdapter().getCount() == 11);
		assertEquals("评价0", content(rows, 10));
		// a row recycled for an order without a note shows the play prompt, not the note it had
		View recycled = rows.getAdapter().getView(10, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals("点击播放订单", ((TextView) recycled.findViewById(R.id.tx_content)).getText().toString());

		// play the first row's order: the speech begins
		shadowOf(Looper.getMainLooper()).idle();
		View play = rows.getChildAt(0).findViewById(R.id.im_switch);
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.zanting, shadowOf(play.getBackground()).getCreatedFromResId());

		// the rules open and come back to a new list whose pages start again at 1
		e.findViewById(R.id.evaluete).performClick();
		GradeRuleActivity2 rules = next(GradeRuleActivity2.class);
		rules.findViewById(R.id.btn_back).performClick();
		final EvaluateListActivity again = next(EvaluateListActivity.class);
		final ListView rows2 = ((PullDownView) again.findViewById(R.id.pull_down_view)).getListView();
		// The list shown again after the rules starts from page 1: 10 rows, then 11.
		waitUntil(() -> rows2.getAdapter().getCount() == 10);
		more(again);
		waitUntil(() -> rows2.getAdapter().getCount() == 11);

		server.evaluate(accepted(id, "订单11"), "5", "评价11");
		View pull = again.findViewById(R.id.pull_down_view);
		float y = 10, d = 300 * app.getResources().getDisplayMetrics().density;
		// Same 300 dp drag as OrderJobs.refresh, here on a fresh list; the new evaluation must
		// then lead it.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, y + d, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 10, y + d, 0));
		waitUntil(() -> "评价11".equals(content(rows2, 0)));
		// the next page follows the refreshed one
		more(again);
		waitUntil(() -> rows2.getAdapter().getCount() > 10);
		// 12 evaluations in all: the refreshed page holds 10, and the following page adds the
		// other 2, so paging continues after the refresh.
		assertEquals(12, rows2.getAdapter().getCount());
		assertEquals("评价0", content(rows2, 11));

		again.findViewById(R.id.eva_back_btn).performClick();
		UserDataActivity p = next(UserDataActivity.class);
		// Leaving the list clears the evaluations badge on the profile.
		assertNotEquals(View.VISIBLE, p.findViewById(R.id.tv_user_discuss).getVisibility());
	}

	@Test
	public void evaluationsOfANewProviderShowTheEmptyPageAndLostServiceEndsLoadMore() throws Exception {
		loggedIn(PHONE, "123456");
		final EvaluateListActivity e = Robolectric.setupActivity(EvaluateListActivity.class);
		// A provider with no evaluations gets the empty frame; after the service stops, 更多 shows
		// its loading text and then goes back to 更多.
		waitUntil(() -> e.findViewById(R.id.frame).getVisibility() == View.VISIBLE);
		server.stop();
		more(e);
		final TextView footer = (TextView) e.findViewById(R.id.pulldown_footer_text);
		assertEquals("正在加载...", footer.getText().toString());
		waitUntil(() -> "更多".equals(footer.getText().toString()));
	}
}
