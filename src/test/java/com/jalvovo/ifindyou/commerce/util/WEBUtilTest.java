/*
 * Calls the web service helper against a local test server. Each test starts with a registered
 * provider, and the tests check the login reply codes and that the score and event-log threads
 * deliver their data.
 */
package com.jalvovo.ifindyou.commerce.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class WEBUtilTest {
	private WebService server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server, and tearDown stops it.
		server = WebService.start().proxy();
		// Registration must answer something; the new account is not yet approved, as the first
		// login shows.
		assertNotNull(WEBUtil.getService(Utils.REG_METHOD, DataUtil.registerData("13800000001", "小店", "张三", "2", "secret1",
				"北京市海淀区", "中关村大街1号", "", "", "1,", "116.31", "39.98", "", "udid"), "http://webservice.shop.example/", Utils.USER_OPERATE));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String login(String phone, String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", phone);
		map.put("password", pwd);
		map.put("userType", "2");
		map.put("udid", "udid");
		return WEBUtil.getService("loginSysUserV2", map, "http://webservice.shop.example/", Utils.USER_OPERATE);
	}

	@Test
	public void loginAnswersIdOrCode() {
		// Login answers a code or an id: -505 before approval, -501 for a wrong password and -500
		// for an unknown phone, otherwise the user id.
		assertEquals("-505", login("13800000001", "secret1"));
		server.approve("13800000001");
		String id = login("13800000001", "secret1");
		assertNotNull(id);
		// Round-tripping through parseInt proves the id is a plain decimal integer, with no
		// spaces, plus sign or leading zeros.
		assertEquals(id, String.valueOf(Integer.parseInt(id)));
		assertEquals("-501", login("13800000001", "wrong"));
		assertEquals("-500", login("13900000009", "secret1"));
	}

	@Test
	public void scoreAndEventLogReachTheServer() throws Exception {
		server.approve("13800000001");
		String id = login("13800000001", "secret1");
		// The server must record this id, and the stored landing entry is the only place it is
		// given, so it goes in before the thread starts.
		context.getSharedPreferences("landing", 0).edit().putString("userId", id).commit();
		UserScore score = new UserScore(context, 1, 1, 2);
		score.start();
		// Joining waits for each request to finish, so the server's records are complete before
		// the asserts.
		score.join();
		EventLog log = new EventLog(context, "-1", "2", "商户进入注册页", "0");
		log.start();
		log.join();
		assertEquals(id, server.scores.get(0).get("userId"));
		assertEquals("2", server.scores.get(0).get("score"));
		assertEquals("商户进入注册页", server.logs.get(0).get("action"));
	}
}
