package com.jalvovo.ifindyou.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.WebService;

/**
 * What the job tests share: the stand-in web service on a free port with the app's HTTP pointed
 * at it, a logged-in provider, and waiting for the app's worker threads to answer.
 */
public abstract class JobSupport {
	protected WebService server;
	protected final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = WebService.start().proxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Registers and approves a provider, then keeps its login as LoginActivity does; returns its id. */
	protected String loggedIn(String phone, String pwd) {
		WEBUtil.getService(Utils.REG_METHOD, DataUtil.registerData(phone, "小店", "张三", "2", pwd, "北京市海淀区",
				"中关村大街1号", "", "", "保洁,", "116.31", "39.98", "", "udid"), Utils.SERVICE_NS, Utils.USER_OPERATE);
		server.approve(phone);
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", phone);
		map.put("password", pwd);
		map.put("userType", "2");
		map.put("udid", "udid");
		String id = WEBUtil.getService(Utils.LOGIN, map, Utils.SERVICE_NS, Utils.USER_OPERATE);
		app.getSharedPreferences("landing", 0).edit().putString("username", phone).putString("userId", id)
				.putString("userType", "2").commit();
		return id;
	}

	/** Runs the main looper until the condition holds: the app's worker threads answer through handlers. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The activity started next, which must be cls, created and resumed from its intent. */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Reverse geocoding for the map screens: every point is in Beijing's Haidian district. */
	@Implements(Geocoder.class)
	public static class Geocoding {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("北京市");
			a.setSubLocality("海淀区");
			a.setAddressLine(0, "中国");
			a.setAddressLine(1, "北京市海淀区");
			a.setAddressLine(2, "中关村大街27号");
			return Arrays.asList(a);
		}
	}
}
