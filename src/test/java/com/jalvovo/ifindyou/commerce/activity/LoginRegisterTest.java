/*
 * Drives the welcome, login, two-step registration, password reset and under-review screens
 * against the server object of JobSupport. It checks toasts, started activities, saved
 * preferences, and what the server records in users, scores, logs and feedback. type fills fields
 * directly, while toast and clickTo click and then wait, because the answers come back
 * asynchronously. Each started screen is then taken with next. Two Robolectric shadows stand in
 * for the geocoder and let a GPS status listener be added, so the registration map can find an
 * address.
 */
package com.jalvovo.ifindyou.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.jalvovo.ifindyou.commerce.JobSupport;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.DateFormat;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends JobSupport {

	/**
	 * Sets the text directly, with no key events or focus changes.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The login layout binds its button by onClick only: the Button that reads 登录. */
	private static View loginButton(Activity a) {
		// Several views can match the text; the instanceof check skips those that are not Buttons
		// and returns the first Button, failing if there is none.
		ArrayList<View> views = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(views, "登录", View.FIND_VIEWS_WITH_TEXT);
		for (View v : views) {
			if (v instanceof Button) {
				return v;
			}
		}
		throw new AssertionError("no login button");
	}

	/** Clicks and waits for the toast that answers; returns its text. */
	private String toast(View button) throws Exception {
		// Counting toasts before the click means an older toast, even one with the same text,
		// cannot satisfy the wait.
		int n = ShadowToast.shownToastCount();
		button.performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private <T extends Activity> T clickTo(View button, Class<T> cls) throws Exception {
		button.performClick();
		// peek leaves the intent queued so next can still take it; the wait covers a start that
		// comes after a background reply.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(cls);
	}

	private MainActivity start() {
		// Built from the launch intent, as a launcher would start it.
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, start).setup().get();
	}

	@Test
	public void loginFromStartReachesHomeAndIsKept() throws Exception {
		String id = loggedIn("13800000001", "secret1");
		// Clearing the saved login makes the welcome screen's login button open LoginActivity, as
		// the next lines expect.
		app.getSharedPreferences("landing", 0).edit().clear().commit();
		start().findViewById(R.id.btn_login).performClick();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.ed_name, "13800000001");
		type(login, R.id.ed_pwd, "secret1");
		clickTo(loginButton(login), IPositionActivity.class);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		// Login keeps the user id under landing but stores no userpwd key.
		assertEquals(id, app.getSharedPreferences("landing", 0).getString("userId", null));
		assertFalse(app.getSharedPreferences("landing", 0).contains("userpwd"));
		// The score arrives in the background: exactly one, with channel 1.
		waitUntil(() -> server.scores.size() == 1);
		assertEquals("1", server.scores.get(0).get("channel"));
		// The saved login sends the welcome screen's login button straight home.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_login).performClick();
		next(IPositionActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginRefusesBeforeAnyCallAndAnswersEachCode() throws Exception {
		loggedIn("13800000001", "secret1");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		View button = loginButton(login);
		// An empty name and an empty password are each refused with their own message.
		assertEquals("请输入登录帐号", toast(button));
		type(login, R.id.ed_name, "13800000001");
		assertEquals("请输入密码再登录", toast(button));
		type(login, R.id.ed_pwd, "wrong1");
		assertEquals("手机号码或密码输入错误", toast(button));
		// A wrong password empties the password field.
		assertEquals("", ((TextView) login.findViewById(R.id.ed_pwd)).getText().toString());
		type(login, R.id.ed_name, "13900000009");
		type(login, R.id.ed_pwd, "secret1");
		// The expected text ends with a space, so the message has to match exactly.
		assertEquals("您的号码还未注册 ", toast(button));
		// The day's score was given already: a login adds none.
		app.getSharedPreferences("lastComeTime", 0).edit()
				.putString("lastComeTime", DateFormat.format("yyyyMMdd", new Date())).commit();
		type(login, R.id.ed_name, "13800000001");
		type(login, R.id.ed_pwd, "secret1");
		clickTo(button, IPositionActivity.class);
		// Nothing signals a score that is never sent, so a fixed pause gives a background score
		// time to appear before the check that none did.
		Thread.sleep(300);
		assertTrue(server.scores.isEmpty());
		// With no active network, the login answers with the no-network message.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("当前无网络访问", toast(button));
	}

	/** Robolectric refuses GpsStatus listeners above API 30 whatever the target; Android does so only for targets above 30. */
	@Implements(LocationManager.class)
	public static class ShadowTarget17LocationManager extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Returning true accepts the listener, so the map screen's GPS status registration
			// goes through.
			return true;
		}
	}

	/**
	 * The point is the same each time and is stamped now so it counts as a current fix; step two
	 * later stores its longitude as x and its latitude as y.
	 */
	private static Location fix(String provider) {
		Location l = new Location(provider);
		l.setLatitude(39.98);
		l.setLongitude(116.31);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	@Config(shadows = { Geocoding.class, ShadowTarget17LocationManager.class })
	public void registerFromStartThenReviewFeedbackAndApprovedLogin() throws Exception {
		LocationManager lm = app.getSystemService(LocationManager.class);
		// A GPS fix is in place before the registration screens open.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER));
		start().findViewById(R.id.btn_regist).performClick();
		Rrgister1Activity step1 = next(Rrgister1Activity.class);
		// Opening step one logs one event with user id -1, since no user is logged in.
		waitUntil(() -> server.logs.size() == 1);
		assertEquals("-1", server.logs.get(0).get("userId"));
		assertEquals("商户进入注册页", server.logs.get(0).get("action"));
		type(step1, R.id.ed_phoneNumber, "13800000003");
		assertEquals("验证已发送，请查收短信", toast(step1.findViewById(R.id.btn_getCode)));
		// lastCode reads the code the server sent to this number.
		type(step1, R.id.ed_code, server.lastCode("13800000003"));
		type(step1, R.id.ed_password, "secret3");
		Rrgister2Activity step2 = clickTo(step1.findViewById(R.id.btn_next), Rrgister2Activity.class);
		type(step2, R.id.ed_princpal_name, "王五");
		type(step2, R.id.ed_teant_name, "王记保洁");
		step2.findViewById(R.id.tx_area).performClick();
		LocationMapActivity map = next(LocationMapActivity.class);
		// A network fix on the map screen leads to the address shown once reverse geocoding
		// answers.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		waitUntil(() -> "北京市海淀区中关村大街27号".equals(((TextView) map.findViewById(R.id.address)).getText().toString()));
		map.findViewById(R.id.btn_select_address).performClick();
		// Selecting the address starts step two again: the name typed earlier is kept, and the
		// area and address are filled from the map.
		step2 = next(Rrgister2Activity.class);
		assertEquals("王五", ((TextView) step2.findViewById(R.id.ed_princpal_name)).getText().toString());
		assertEquals("北京市海淀区", ((TextView) step2.findViewById(R.id.tx_area)).getText().toString());
		assertEquals("北京市海淀区中关村大街27号", ((TextView) step2.findViewById(R.id.ed_address)).getText().toString());
		// Service types: the list the stand-in keeps, two of them picked.
		step2.findViewById(R.id.tx_servicetype).performClick();
		// The pick intent is kept so that the result can be delivered to step two against the same
		// request.
		Intent pick = shadowOf(app).getNextStartedActivity();
		SerlectServerActivity types = Robolectric.buildActivity(SerlectServerActivity.class, pick).setup().get();
		ListView list = (ListView) types.findViewById(R.id.lv_service_types);
		waitUntil(() -> list.getAdapter() != null);
		// Rows 0 and 2 are picked, and step two then lists their names, each followed by a comma.
		for (int i : new int[] { 0, 2 }) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.btn_serlect).performClick();
		}
		types.findViewById(R.id.btn_submit_ok).performClick();
		// The same result code and intent are handed back to step two as it would receive them.
		assertEquals(200, shadowOf(types).getResultCode());
		shadowOf(step2).receiveResult(pick, 200, shadowOf(types).getResultIntent());
		assertEquals("家政保洁,家电维修,", ((TextView) step2.findViewById(R.id.tx_servicetype)).getText().toString());
		// The three photos, picked from the gallery and uploaded.
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (int id : new int[] { R.id.userCd1, R.id.userCd2, R.id.licenseCd1 }) {
			Button b = (Button) step2.findViewById(id);
			b.performClick();
			Intent gallery = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, gallery.getAction());
			shadowOf(step2).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			// Each button's text gains the uploaded suffix once its upload is done, so the next
			// pick waits for it.
			waitUntil(() -> b.getText().toString().endsWith("（已上传）"));
		}
		ExamineActivity examine = clickTo(step2.findViewById(R.id.btn_next), ExamineActivity.class);
		// No user existed before, so the registered one is the first, and its status is 0 before
		// approval.
		Map<String, String> user = server.users.get(0);
		assertEquals("0", user.get("status"));
		assertEquals("王记保洁", user.get("userName"));
		assertEquals("家政保洁,家电维修,", user.get("serviceType"));
		// x holds the fix's longitude and y holds its latitude.
		assertEquals(116.31, Double.parseDouble(user.get("x")), 1e-5);
		assertEquals(39.98, Double.parseDouble(user.get("y")), 1e-5);
		for (String image : new String[] { "idcardImage", "idcardImageBack", "shopImage" }) {
			// Each of the three stored image names downloads to the exact bytes of the picked
			// file.
			assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), download(user.get(image))));
		}
		// Under review: feedback goes out with the id kept at registration.
		examine.findViewById(R.id.rl_center).performClick();
		FeedbackActivity feedback = next(FeedbackActivity.class);
		type(feedback, R.id.feed_content, "请尽快审核");
		clickTo(feedback.findViewById(R.id.feed_commit_btn), ExamineActivity.class);
		assertEquals(user.get("id"), server.feedback.get(0).get("userid"));
		// Approved, the provider logs in.
		server.approve("13800000003");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.ed_name, "13800000003");
		type(login, R.id.ed_pwd, "secret3");
		clickTo(loginButton(login), IPositionActivity.class);
	}

	/** Reverse geocoding whose server cannot be reached; in the sea at 0°, 0° it finds nothing. */
	@Implements(Geocoder.class)
	public static class LostGeocoding {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
			// Latitude 0 gives an empty result; any other point throws, as an unreachable server
			// would.
			if (lat == 0) {
				return new ArrayList<Address>();
			}
			throw new IOException("unreachable");
		}
	}

	@Test
	@Config(shadows = LostGeocoding.class)
	public void registrationMapAfterAPauseSaysWhenNoAddressIsFound() throws Exception {
		Intent intent = new Intent(app, LocationMapActivity.class).putExtra("phoneNumber", "13800000003").putExtra("pwd", "secret3");
		// Pausing and resuming before any fix checks that the map still takes location updates
		// after resume.
		LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class, intent).setup().pause().resume().get();
		TextView address = (TextView) map.findViewById(R.id.address);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		// The network fix cannot be resolved, so the failure text shows.
		waitUntil(() -> "获取地址失败，请移动地图重试".equals(address.getText().toString()));
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.wmap)).getMap()
				.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 14));
		// Moving the camera shows the locating text at once; at 0, 0 the lookup finds nothing, and
		// the failure text returns.
		assertEquals("定位中，请稍后", address.getText().toString());
		waitUntil(() -> "获取地址失败，请移动地图重试".equals(address.getText().toString()));
	}

	/** A provider 13800000001 and a customer 13900000002, who placed an order. */
	private void loggedInWithCustomer() {
		loggedIn("13800000001", "secret1");
		Map<String, String> order = new HashMap<String, String>();
		order.put("contactMobile", "13900000002");
		// The order makes the customer's number known to the server, which then has two users.
		server.placeOrder(order, null);
	}

	@Test
	@Config(shadows = ShadowTarget17LocationManager.class)
	public void registerRefusesBadInputTakenNumbersAndWrongCodes() throws Exception {
		loggedInWithCustomer();
		Rrgister1Activity step1 = Robolectric.setupActivity(Rrgister1Activity.class);
		View code = step1.findViewById(R.id.btn_getCode), next = step1.findViewById(R.id.btn_next);
		// With no number, the next button is refused first.
		assertEquals("请输入您的手机号码", toast(next));
		type(step1, R.id.ed_phoneNumber, "1380000000");
		// A 10-digit number gets different messages from the next button and the code button.
		assertEquals("手机号码不正确", toast(next));
		assertEquals("你的号码填错了", toast(code));
		type(step1, R.id.ed_phoneNumber, "13800000001");
		// A number already registered as a provider is refused, and the code button stays
		// clickable.
		assertEquals("该号码已注册，请直接登录", toast(code));
		assertTrue(code.isClickable());
		type(step1, R.id.ed_phoneNumber, "13900000002");
		// The customer's number is refused as not being a provider.
		assertEquals("您不是商户，请下载U医U药", toast(code));
		type(step1, R.id.ed_phoneNumber, "13800000003");
		assertEquals("请输入验证码", toast(next));
		type(step1, R.id.ed_code, "12345");
		// A five-digit code is refused.
		assertEquals("验证码错误或者密码输入错误", toast(next));
		type(step1, R.id.ed_code, "123456");
		assertEquals("密码不能为空", toast(next));
		type(step1, R.id.ed_password, "12345");
		// A five-character password is refused by the length rule.
		assertEquals("密码长度为6到16为数字或者英文字母", toast(next));
		type(step1, R.id.ed_password, "secret3");
		// No code was sent in this test, so once every field passes, 123456 is refused as a wrong
		// or expired code.
		assertEquals("验证码输入错误或已过期", toast(next));
		// The terms page opens from step one and returns there.
		step1.findViewById(R.id.tv_user_treaty).performClick();
		ServiceClauserActivity terms = next(ServiceClauserActivity.class);
		// Opening the terms finishes step one, and the terms page's back button starts step one
		// again.
		assertTrue(step1.isFinishing());
		terms.findViewById(R.id.btn_back).performClick();
		next(Rrgister1Activity.class);
		// Step two sends nothing until the form and the three photos are complete.
		Intent from1 = new Intent(app, Rrgister2Activity.class).putExtra("phoneNumber", "13800000003").putExtra("pwd", "secret3");
		Rrgister2Activity step2 = Robolectric.buildActivity(Rrgister2Activity.class, from1).setup().get();
		type(step2, R.id.ed_princpal_name, "王五");
		assertEquals("请填写完整的注册信息并上传证件照片", toast(step2.findViewById(R.id.btn_next)));
		// The refused submit adds no user: only the provider and the customer remain.
		assertEquals(2, server.users.size());
		// Service types that cannot be had: the failure shows and OK does nothing.
		server.stop();
		step2.findViewById(R.id.tx_servicetype).performClick();
		SerlectServerActivity types = next(SerlectServerActivity.class);
		// The loading view hides once the request fails.
		waitUntil(() -> types.findViewById(R.id.rl_loging).getVisibility() == View.GONE);
		assertEquals("获取服务失败，请重新获取。", ShadowToast.getTextOfLatestToast());
		types.findViewById(R.id.btn_submit_ok).performClick();
		// With no types loaded, OK leaves the screen open.
		assertFalse(types.isFinishing());
	}

	/** After a reset the saved login is gone: the welcome screen's login button asks for a login. */
	private void assertAsksForLogin() {
		// With the saved login cleared, the welcome screen's login button opens LoginActivity.
		Robolectric.setupActivity(MainActivity.class).findViewById(R.id.btn_login).performClick();
		next(LoginActivity.class);
	}

	@Test
	public void resetFromLoginThenOnlyTheNewPasswordLogsIn() throws Exception {
		loggedIn("13800000001", "secret1");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tv_forget_password).performClick();
		ResetPwdActivity1 reset = next(ResetPwdActivity1.class);
		type(reset, R.id.ed_phoneNumber, "13800000001");
		assertEquals("验证码已发送，请查收", toast(reset.findViewById(R.id.btn_getCode)));
		type(reset, R.id.ed_code, server.lastCode("13800000001"));
		type(reset, R.id.ed_newPassword, "newpass1");
		type(reset, R.id.ed_again_newPassword, "newpass1");
		// A successful reset returns to LoginActivity.
		clickTo(reset.findViewById(R.id.btn_next), LoginActivity.class);
		assertEquals("密码更改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertAsksForLogin();
		login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.ed_name, "13800000001");
		type(login, R.id.ed_pwd, "secret1");
		// The old password no longer works, while the new one reaches home.
		assertEquals("手机号码或密码输入错误", toast(loginButton(login)));
		type(login, R.id.ed_pwd, "newpass1");
		clickTo(loginButton(login), IPositionActivity.class);
	}

	@Test
	public void resetTwoSetsThePasswordOfItsNumber() throws Exception {
		loggedIn("13800000001", "secret1");
		// The number extra names the account whose password changes.
		Intent intent = new Intent(app, ResetPwdActivity2.class).putExtra("number", "13800000001");
		ResetPwdActivity2 reset = Robolectric.buildActivity(ResetPwdActivity2.class, intent).setup().get();
		type(reset, R.id.ed_newPassword, "newpass2");
		type(reset, R.id.ed_again_newPassword, "newpass2");
		clickTo(reset.findViewById(R.id.btn_submit), LoginActivity.class);
		assertEquals("修改成功,请登录一次", ShadowToast.getTextOfLatestToast());
		// The only server user now holds the new password.
		assertEquals("newpass2", server.users.get(0).get("password"));
		assertAsksForLogin();
	}

	@Test
	public void resetRefusesBadInputUnknownNumbersAndWrongCodes() throws Exception {
		loggedInWithCustomer();
		ResetPwdActivity1 reset = Robolectric.setupActivity(ResetPwdActivity1.class);
		View code = reset.findViewById(R.id.btn_getCode), next = reset.findViewById(R.id.btn_next);
		// With no number, both buttons give the same message.
		assertEquals("请输入手机号码", toast(code));
		assertEquals("请输入手机号码", toast(next));
		type(reset, R.id.ed_phoneNumber, "1380000000");
		assertEquals("请输入正确的手机号码", toast(code));
		type(reset, R.id.ed_phoneNumber, "13800000009");
		assertEquals("该号码未注册", toast(code));
		type(reset, R.id.ed_phoneNumber, "13900000002");
		assertEquals("您不是商户，请下载用户版", toast(code));
		assertEquals("请输入验证码", toast(next));
		type(reset, R.id.ed_code, "123456");
		assertEquals("请输入新密码", toast(next));
		type(reset, R.id.ed_newPassword, "newpass1");
		assertEquals("请再次输入密码", toast(next));
		type(reset, R.id.ed_again_newPassword, "newpass9");
		assertEquals("两次密码输入不一致", toast(next));
		type(reset, R.id.ed_again_newPassword, "newpass1");
		// A registered number with matching passwords still fails on the code, which was never
		// sent.
		type(reset, R.id.ed_phoneNumber, "13800000001");
		assertEquals("验证码错误或者已经过期", toast(next));
		type(reset, R.id.ed_phoneNumber, "13800000009");
		// An unregistered number fails at submit, and the stored password stays unchanged.
		assertEquals("找回失败，请重试", toast(next));
		assertEquals("secret1", server.users.get(0).get("password"));
		// ResetPwdActivity2 checks its two fields and answers a refusal.
		Intent intent = new Intent(app, ResetPwdActivity2.class).putExtra("number", "13800000009");
		ResetPwdActivity2 reset2 = Robolectric.buildActivity(ResetPwdActivity2.class, intent).setup().get();
		next = reset2.findViewById(R.id.btn_submit);
		// Empty, unrepeated and mismatched passwords are refused in this order before the
		// unregistered number fails.
		assertEquals("请输入新密码", toast(next));
		type(reset2, R.id.ed_newPassword, "newpass1");
		assertEquals("请再次输入密码", toast(next));
		type(reset2, R.id.ed_again_newPassword, "newpass9");
		assertEquals("两次密码输入不一致", toast(next));
		type(reset2, R.id.ed_again_newPassword, "newpass1");
		assertEquals("找回失败，请重试", toast(next));
	}

	@Test
	public void underReviewMenuOpensItsPagesWithIsExamineAndTheyReturn() throws Exception {
		// Registers straight through WEBUtil with no photos, so logging in with this account leads
		// to ExamineActivity.
		WEBUtil.getService(Utils.REG_METHOD, DataUtil.registerData("13800000002", "小店", "李四", "2", "secret2", "北京市海淀区",
				"中关村大街2号", "", "", "保洁,", "116.31", "39.98", "", "udid"), Utils.SERVICE_NS, Utils.USER_OPERATE);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.ed_name, "13800000002");
		type(login, R.id.ed_pwd, "secret2");
		ExamineActivity examine = clickTo(loginButton(login), ExamineActivity.class);
		assertTrue(login.isFinishing());
		// Each pair holds the button on ExamineActivity and the back button on the page it opens,
		// matched by index with opens.
		int[][] pages = { { R.id.rl_center, R.id.feed_back_btn }, { R.id.rl_btom, R.id.btn_back }, { R.id.lin_help, R.id.btn_back } };
		Class<?>[] opens = { FeedbackActivity.class, AboutUsActivity.class, PersonHelpActivity.class };
		for (int i = 0; i < pages.length; i++) {
			examine.findViewById(pages[i][0]).performClick();
			// Every menu button finishes ExamineActivity, and every page's back button starts it
			// again.
			assertTrue(examine.isFinishing());
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(opens[i].getName(), intent.getComponent().getClassName());
			// Each page is started with isExamine set to yes.
			assertEquals("yes", intent.getStringExtra("isExamine"));
			// The cast is unchecked; every class in opens is an activity.
			Activity page = Robolectric.buildActivity((Class<Activity>) opens[i], intent).setup().get();
			page.findViewById(pages[i][1]).performClick();
			examine = next(ExamineActivity.class);
		}
		// Back from ExamineActivity leads to the welcome screen.
		examine.findViewById(R.id.btn_back).performClick();
		next(MainActivity.class);
	}

	private static byte[] download(String name) throws Exception {
		// Fetches the stored image over HTTP from PICTURE_PATH followed by its name.
		return new java.net.URL(Utils.PICTURE_PATH + name).openStream().readAllBytes();
	}
}
