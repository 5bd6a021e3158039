/*
 * Drives the home screen's three background services under Robolectric against the test web
 * server: the order poller, the online-time reporter and the push receiver. Each test logs in
 * through the base class and lets the home activity start the services. It then builds the service
 * itself from the recorded intent, so the test can call it or wake it. Worker threads are found by
 * class name and interrupted out of their sleep, so the next interval runs at once. Every test
 * ends by stopping those threads, so nothing they do carries into a later test.
 */
package com.jalvovo.ifindyou.commerce.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.JobSupport;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.activity.HonorOrderActivity;
import com.jalvovo.ifindyou.commerce.activity.IPositionActivity;
import com.jalvovo.ifindyou.commerce.activity.ServiceSalaActivity;
import com.jalvovo.ifindyou.commerce.activity.SetingActivity;
import com.jalvovo.ifindyou.commerce.activity.UserDataActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.WebService;

/** The three background parts the home screen starts: new-order polling, online time and push messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends JobSupport {
	/**
	 * Robolectric's shadow of this manager records every notification posted, and shown() reads
	 * that record.
	 */
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private IPositionActivity home;
	/**
	 * Kept so endThreads can destroy the online-time service a test bound; it stays null in tests
	 * that never bind it.
	 */
	private ServiceController<OnlineTimeService> online;

	/** Stops the services' threads, lest they report with this test's login into the next test's server. */
	@After
	public void endThreads() throws Exception {
		// The stop flag goes up before the threads are woken, so a loop that checks it on waking
		// can end instead of starting another interval.
		OrderService.isStop = true;
		if (online != null) {
			online.destroy();
		}
		wake(OrderService.class, OnlineTimeService.class);
		// Each join is capped at five seconds, so a thread that does not stop cannot hang the run.
		for (Thread t : threads(OrderService.class, OnlineTimeService.class)) {
			t.join(5000);
		}
	}

	/** The home screen after login, and the intent it started or bound the service with. */
	private Intent fromHome(Class<?> service) {
		// setupActivity takes the home screen through create, start and resume before the started
		// services are searched.
		home = Robolectric.setupActivity(IPositionActivity.class);
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				return i;
			}
		}
		// Fails the test when the home screen never asked for this service.
		throw new AssertionError(service + " not started");
	}

	/**
	 * A service's worker thread is taken to be an instance of its first anonymous class, named
	 * Service$1, and threads of any other class are ignored; with no match the list is empty and
	 * the callers' loops do nothing.
	 */
	private static List<Thread> threads(Class<?>... services) {
		List<Thread> l = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (Class<?> s : services) {
				if (t.getClass().getName().equals(s.getName() + "$1")) {
					l.add(t);
				}
			}
		}
		return l;
	}

	/** Cuts short the sleep of the services' worker threads, as if their interval had passed. */
	private void wake(Class<?>... services) throws Exception {
		for (Thread t : threads(services)) {
			// Only the sleep is sure to see it: SharedPreferences' commit, for one, swallows an interrupt.
			waitUntil(() -> !t.isAlive() || t.getState() == Thread.State.TIMED_WAITING
					&& t.getStackTrace()[0].getClassName().equals(Thread.class.getName()));
			// Interrupting only once the thread sleeps, or has ended, means the interrupt lands in
			// Thread.sleep and the thread runs its next interval at once.
			t.interrupt();
		}
	}

	/**
	 * Places an order through the test server as a customer with coordinates and returns its id,
	 * which the poller should then report as new.
	 */
	private String order() {
		Map<String, String> f = new HashMap<String, String>();
		f.put("userName", "李四");
		f.put("contactMobile", "13900000002");
		f.put("orderDemo", "擦窗户");
		f.put("x", "116.31");
		f.put("y", "39.981");
		return server.placeOrder(f, null);
	}

	private Notification shown() {
		List<Notification> l = shadowOf(nm).getAllNotifications();
		// Only the first notification is looked at; the result is null when nothing was posted.
		return l.isEmpty() ? null : l.get(0);
	}

	private static void assertShows(Notification n, String title, String text) {
		// String.valueOf turns a missing title or text into "null", so a missing value fails the
		// comparison rather than throwing a NullPointerException.
		assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	private static Intent tap(Notification n) {
		// This is the intent the notification's PendingIntent would fire when tapped.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** The hall was started on top of a cleared task, from outside an activity. */
	private void assertHallStarted() {
		// Peeking leaves the intent queued, so a following next() can still launch the hall.
		Intent i = shadowOf(app).peekNextStartedActivity();
		assertEquals(ServiceSalaActivity.class.getName(), i.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
		// Masking lets the launch carry other flags without failing the check, while both of these
		// flags must be set.
		assertEquals(flags, i.getFlags() & flags);
	}

	/**
	 * A second start command, with start id 2, must not double the poll or the alert. The hall
	 * then opens and stores the order id under OrderFrom, after which no second launch follows and
	 * the poll reports nothing new. A fresh service after destroy finds the next order without
	 * waiting out an interval.
	 */
	@Test
	public void newOrderAlertsUntilTheHallHasSeenIt() throws Exception {
		loggedIn("13800000001", "secret1");
		String id = order();
		Intent start = fromHome(OrderService.class);
		// A second start command polls and listens no more than the first.
		ServiceController<OrderService> c = Robolectric.buildService(OrderService.class, start).create().startCommand(0, 1)
				.startCommand(0, 2);
		waitUntil(() -> shown() != null);
		assertShows(shown(), "找你呀提醒", "您有新订单，赶快去抢单吧！");
		assertEquals(ServiceSalaActivity.class.getName(), tap(shown()).getComponent().getClassName());
		assertHallStarted();
		next(ServiceSalaActivity.class);
		// The default "0" never equals a real order id, so this waits until the hall has stored
		// this very order.
		waitUntil(() -> id.equals(app.getSharedPreferences("OrderFrom", 0).getString("orderId", "0")));
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertFalse(c.get().isNewOrder());
		// Stopped and started again, the service polls again at once.
		c.destroy();
		// Clears the first alert so shown() can only find one posted by the restarted service.
		nm.cancelAll();
		order();
		c = Robolectric.buildService(OrderService.class, start).create().startCommand(0, 1);
		waitUntil(() -> shown() != null);
		assertHallStarted();
		c.destroy();
	}

	/**
	 * Each condition is taken away alone and put back before the next, so every false answer comes
	 * from that one missing thing: the active network, the stored userId, then a reachable server.
	 */
	@Test
	public void pollAsksOnlyWithALoginAndANetwork() {
		loggedIn("13800000001", "secret1");
		order();
		// Only create runs here, with no start command, and isNewOrder is called directly.
		OrderService s = Robolectric.buildService(OrderService.class).create().get();
		assertTrue(s.isNewOrder());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(s.isNewOrder());
		shadowOf(cm).setActiveNetworkInfo(net);
		SharedPreferences landing = app.getSharedPreferences("landing", 0);
		String id = landing.getString("userId", null);
		landing.edit().remove("userId").commit();
		assertFalse(s.isNewOrder());
		landing.edit().putString("userId", id).commit();
		server.stop();
		assertFalse(s.isNewOrder());
	}

	private UserDataActivity profile() {
		home.findViewById(R.id.bt_user_centre).performClick();
		next(SetingActivity.class).findViewById(R.id.seting_person_info).performClick();
		return next(UserDataActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void onlineTimeIsSavedAndShownInProfileAndRanking() throws Exception {
		loggedIn("13800000001", "secret1");
		SharedPreferences backlog = app.getSharedPreferences("online", 0);
		backlog.edit().putInt("time", 20).commit(); // left by two reports that failed
		// Bound with the intent the home screen used; the wake that follows runs one report at
		// once.
		online = Robolectric.buildService(OnlineTimeService.class, fromHome(OnlineTimeService.class)).create().bind();
		wake(OnlineTimeService.class);
		// The backlog counts as sent once the stored time is back to 0.
		waitUntil(() -> backlog.getInt("time", -1) == 0);
		UserDataActivity profile = profile();
		// Worked: the 20 minutes of backlog plus 10 for this interval give 30 minutes, shown as
		// 0.5 hours in both the today and total fields.
		waitUntil(() -> text(profile, R.id.today_online).equals("0.5小时"));
		assertEquals("0.5小时", text(profile, R.id.tv_the_time));
		// The ranking is the second tab of the honour list, whose tab contents Robolectric does not start.
		ListView ranking = (ListView) Robolectric.setupActivity(HonorOrderActivity.class).findViewById(R.id.lv_honor);
		waitUntil(() -> ranking.getAdapter() != null);
		// Row 0 is inflated straight from the adapter and must carry the name and the 0.5 hours
		// just reported.
		View row = ranking.getAdapter().getView(0, null, ranking);
		assertEquals("张三", ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString());
		assertEquals("0.5", ((TextView) row.findViewById(R.id.tv_count_indent)).getText().toString());
	}

	@Test
	public void failedReportKeepsTheMinutesForTheNext() throws Exception {
		// Each failed report adds its 10 minutes to the stored time instead of losing them: a
		// refusal by the server gives 10, no reply gives 20, and a reply that is not a number
		// gives 30.
		String id = loggedIn("13800000001", "secret1");
		SharedPreferences landing = app.getSharedPreferences("landing", 0);
		SharedPreferences backlog = app.getSharedPreferences("online", 0);
		landing.edit().putString("userId", "1").commit(); // the service refuses a provider it does not know
		online = Robolectric.buildService(OnlineTimeService.class, fromHome(OnlineTimeService.class)).create().bind();
		wake(OnlineTimeService.class);
		waitUntil(() -> backlog.getInt("time", 0) == 10);
		// The real id goes back, so the next failure comes from the stopped server alone.
		landing.edit().putString("userId", id).commit();
		server.stop(); // no reply
		wake(OnlineTimeService.class);
		waitUntil(() -> backlog.getInt("time", 0) == 20);
		// Replaces the shared server field with one that answers every call with the same text.
		server = new WebService(0) { // a reply that is no number
			@Override
			protected String call(String method, Map<String, String> p) {
				return "busy";
			}
		}.proxy();
		wake(OnlineTimeService.class);
		waitUntil(() -> backlog.getInt("time", 0) == 30);
	}

	/** The push server's oldest message reaches the androidpn service as the client hands it on. */
	private void deliver(ServiceController<?> c) {
		// takePush removes the oldest queued message, so each deliver handles a different one;
		// start id 2 follows the 1 used when pushService started the service.
		Map<String, String> m = server.takePush();
		c.get().onStartCommand(new Intent().putExtra("id", m.get("id")).putExtra("apiKey", "1234567890")
				.putExtra("title", m.get("title")).putExtra("message", m.get("message")).putExtra("uri", m.get("uri")), 0, 2);
	}

	private void push(ServiceController<?> c, String title, String message, String uri) {
		server.push(title, message, uri);
		deliver(c);
	}

	/**
	 * The service is started with start id 1 from the intent the home screen used, leaving it
	 * ready for deliver.
	 */
	private ServiceController<NotificationServiceCommerce> pushService() {
		return Robolectric.buildService(NotificationServiceCommerce.class, fromHome(NotificationServiceCommerce.class))
				.create().startCommand(0, 1);
	}

	private int unread() {
		// This counter is raised by hidden command 3 and reads 0 when it was never written.
		return app.getSharedPreferences("evaluateNums", 0).getInt("evaluateNums", 0);
	}

	@Test
	public void pushedMessagesShowAndHiddenCommandsAct() throws Exception {
		String id = loggedIn("13800000001", "secret1");
		ServiceController<NotificationServiceCommerce> c = pushService();
		assertNull(shown());
		push(c, "停水通知", "明天停水", "http://www.shop-host.example/notice");
		assertShows(shown(), "停水通知", "明天停水");
		assertEquals(Intent.ACTION_VIEW, tap(shown()).getAction());
		assertEquals("http://www.shop-host.example/notice", tap(shown()).getDataString());
		push(c, "活动", "今晚八点", "");
		assertShows(shown(), "活动", "今晚八点");
		assertEquals(ServiceSalaActivity.class.getName(), tap(shown()).getComponent().getClassName());
		assertNull(shadowOf(app).peekNextStartedActivity());
		order(); // pushed to providers as the hidden command 2
		deliver(c);
		assertShows(shown(), "U医U药提醒", "有新订单啦，赶快去接单吧！");
		assertHallStarted();
		// Consumes the hall launch, so later checks in this test start from an empty queue.
		shadowOf(app).getNextStartedActivity();
		push(c, "新评价", "_{\"command\":\"3\",\"userId\":\"" + id + "\"}", "");
		assertEquals(1, unread());
		assertEquals("1", text(profile(), R.id.tv_user_discuss));
		push(c, "新评价", "_{\"command\":3,\"userId\":\"" + id + "\"}", ""); // the command as a JSON number
		assertEquals(2, unread());
	}

	@Test
	public void hiddenCommandsActOnlyWhenIdleAndForTheirProvider() {
		String id = loggedIn("13800000001", "secret1");
		ServiceController<NotificationServiceCommerce> c = pushService();
		push(c, "新评价", "_{\"command\":\"3\",\"userId\":\"1\"}", "");
		push(c, "空", "", "");
		push(c, "未知", "_{\"command\":\"9\"}", "");
		// working is 1 only for the command 2 push and is reset right after, so only that push
		// tests the flag.
		app.getSharedPreferences("working", 0).edit().putInt("working", 1).commit();
		push(c, "新订单", "_{\"command\":\"2\"}", "");
		app.getSharedPreferences("working", 0).edit().putInt("working", 0).commit();
		// Clearing landing removes the stored login, so the last command has no provider to match.
		app.getSharedPreferences("landing", 0).edit().clear().commit();
		push(c, "新评价", "_{\"command\":\"3\",\"userId\":\"" + id + "\"}", "");
		assertNull(shown());
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(0, unread());
	}
}
