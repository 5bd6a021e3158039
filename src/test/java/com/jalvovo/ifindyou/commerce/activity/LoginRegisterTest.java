package com.jalvovo.ifindyou.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.JobSupport;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.DateFormat;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends JobSupport {

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The login layout binds its button by onClick only: the Button that reads 登录. */
	private static View loginButton(Activity a) {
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
		int n = ShadowToast.shownToastCount();
		button.performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private <T extends Activity> T clickTo(View button, Class<T> cls) throws Exception {
		button.performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(cls);
	}

	private LoginActivity loginFromStart() throws Exception {
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		main.findViewById(R.id.btn_login).performClick();
		return next(LoginActivity.class);
	}

	@Test
	public void loginFromStartReachesHomeAndIsKept() throws Exception {
		String id = loggedIn("13800000001", "secret1");
		app.getSharedPreferences("landing", 0).edit().clear().commit();
		LoginActivity login = loginFromStart();
		type(login, R.id.ed_name, "13800000001");
		type(login, R.id.ed_pwd, "secret1");
		clickTo(loginButton(login), IPositionActivity.class);
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
		assertEquals(id, app.getSharedPreferences("landing", 0).getString("userId", null));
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
		assertEquals("请输入登录帐号", toast(button));
		type(login, R.id.ed_name, "13800000001");
		assertEquals("请输入密码再登录", toast(button));
		type(login, R.id.ed_pwd, "wrong1");
		assertEquals("手机号码或密码输入错误", toast(button));
		assertEquals("", ((TextView) login.findViewById(R.id.ed_pwd)).getText().toString());
		type(login, R.id.ed_name, "13900000009");
		type(login, R.id.ed_pwd, "secret1");
		assertEquals("您的号码还未注册 ", toast(button));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("当前无网络访问", toast(button));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// The day's score was given already: a login adds none.
		app.getSharedPreferences("lastComeTime", 0).edit()
				.putString("lastComeTime", DateFormat.format("yyyyMMdd", new Date())).commit();
		type(login, R.id.ed_name, "13800000001");
		type(login, R.id.ed_pwd, "secret1");
		clickTo(button, IPositionActivity.class);
		Thread.sleep(300);
		assertTrue(server.scores.isEmpty());
		// A provider under review is shown the review menu.
		WEBUtil.getService(Utils.REG_METHODE, DataUtil.rgisterDta("13800000002", "小店", "李四", "2", "secret2", "北京市海淀区",
				"中关村大街2号", "", "", "保洁,", "116.31", "39.98", "", "udid"), Utils.SERVICE_NS, Utils.USER_OPERTE);
		login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.ed_name, "13800000002");
		type(login, R.id.ed_pwd, "secret2");
		clickTo(loginButton(login), ExamineActivity.class);
		assertTrue(login.isFinishing());
	}
}
