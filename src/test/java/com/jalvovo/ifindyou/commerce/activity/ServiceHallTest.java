/*
 * Robolectric tests for the service hall, where a logged-in provider sees customers' open orders,
 * and for the detail, accepted-order and rating screens reached from it. Each test places orders
 * through order(), opens the hall from the home screen and drives it with footer clicks, pull-down
 * touch events and row buttons, waiting on background loads with waitUntil. What the app sent is
 * checked through the server's orders, logs, scores and evaluations lists. Error paths are reached
 * by writing an unknown userId into the "landing" preferences, stopping the server, or removing
 * the active network.
 */
package com.jalvovo.ifindyou.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.JobSupport;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.view.PullDownView;
import com.jalvovo.ifindyou.commerce.view.RoundProgressBar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs under Robolectric with the JobSupport base's app, server, login and waiting helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHallTest extends JobSupport {

	/** A customer's order near the provider (lng 116.32 is 852 m east of it), placed through the stand-in. */
	String order(String name, String type, String price, String lng, String again, byte[] voice) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("userName", name);
		// Each order gets its own contact mobile from the current order count: the first is
		// "13710000000", the second "13710000001".
		f.put("contactMobile", "137" + (10000000 + server.orders.size()));
		f.put("orderType", type);
		f.put("orderPrice", price);
		f.put("orderAddr", "知春路" + name);
		// Voice orders carry no text, so the hall shows a play prompt in place of the content.
		f.put("orderDemo", voice == null ? name + "家修水管" : "");
		f.put("x", lng);
		// Latitude is the same for every order, so only lng changes the distance shown.
		f.put("y", "39.98");
		f.put("pOrderId", again);
		// Returns the id the server gave the new order.
		return server.placeOrder(f, voice);
	}

	/** The hall opened from the home screen, its first page loaded. */
	ServiceSalaActivity hall() throws Exception {
		// The first page loads in the background, so the adapter is set only after the reply
		// arrives.
		final ServiceSalaActivity hall = open();
		waitUntil(() -> list(hall).getAdapter() != null);
		return hall;
	}

	static ListView list(ServiceSalaActivity hall) {
		return ((PullDownView) hall.findViewById(R.id.pull_down_view)).getListView();
	}

	static View row(ServiceSalaActivity hall, int i) {
		ListView list = list(hall);
		// A ListView has no children until measured and laid out; 480 by 4000 px is tall enough
		// for a full page of rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String footer(ServiceSalaActivity hall) {
		// Shows the load state: "更多" when idle and "正在加载..." while loading.
		return text(hall, R.id.pulldown_footer_text);
	}

	/**
	 * The clickable footer is the text's parent, not the text.
	 */
	static void more(ServiceSalaActivity hall) {
		((View) hall.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
	}

	/** Pulls the list down far enough to refresh. */
	static void pull(ServiceSalaActivity hall) {
		PullDownView pull = (PullDownView) hall.findViewById(R.id.pull_down_view);
		// A 300 dp drag in pixels, e.g. 300 px at density 1 or 450 px at 1.5, pulled far enough to
		// trigger a refresh.
		float y = 300 * hall.getResources().getDisplayMetrics().density;
		// Down, move and up in order, 1 ms apart, at the same x.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 10, 10 + y, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void hallListsOpenOrdersRefreshesAndLoadsMore() throws Exception {
		loggedIn("13800000001", "secret1");
		// Ten booking orders (type 2) a little farther east, then one far order and the newest, an
		// instant order with a price of 20.
		for (int i = 0; i < 10; i++) {
			order("客户" + i, "2", "0", "116.335", "0", null);
		}
		order("远方", "1", "0", "116.40", "0", null);
		String newest = order("王五", "1", "20", "116.32", "1001", null);
		final ServiceSalaActivity hall = hall();
		// Twelve orders were placed but the first page holds ten.
		assertEquals(10, list(hall).getAdapter().getCount());
		View first = row(hall, 0), second = row(hall, 1);
		assertEquals("王五", text(first, R.id.tx_username));
		// Type 1 shows as "即时" in red and type 2 as "预约" in green.
		assertEquals("即时", text(first, R.id.tx_type));
		assertEquals(Color.RED, ((TextView) first.findViewById(R.id.tx_type)).getCurrentTextColor());
		assertEquals("852m", text(first, R.id.tx_range));
		assertEquals("王五家修水管", text(first, R.id.tx_content));
		assertEquals("+20元", text(first, R.id.tx_orderPrice));
		assertEquals(View.VISIBLE, first.findViewById(R.id.img).getVisibility());
		assertEquals("预约", text(second, R.id.tx_type));
		assertEquals(Color.GREEN, ((TextView) second.findViewById(R.id.tx_type)).getCurrentTextColor());
		// Distances of a kilometre or more show in km.
		assertEquals("2km", text(second, R.id.tx_range));
		assertEquals(View.GONE, second.findViewById(R.id.tx_orderPrice).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.img).getVisibility());
		// The newest listed order's id is kept in the "OrderFrom" preferences.
		assertEquals(newest, app.getSharedPreferences("OrderFrom", 0).getString("orderId", null));
		View more = (View) hall.findViewById(R.id.pulldown_footer_text).getParent();
		more.performClick();
		// The second page adds one row, so only 11 of the 12 placed orders ever appear.
		waitUntil(() -> list(hall).getAdapter().getCount() == 11);
		more.performClick();
		// A load-more that finds nothing left returns the footer to "更多" and keeps the count.
		waitUntil(() -> "更多".equals(footer(hall)));
		assertEquals(11, list(hall).getAdapter().getCount());

		// Two more orders: pulling down shows the newest page, the end of the list then reaches every open order.
		order("赵六", "1", "0", "116.32", "0", null);
		final String newer = order("孙七", "1", "0", "116.32", "0", null);
		pull(hall);
		waitUntil(() -> "孙七".equals(text(row(hall, 0), R.id.tx_username)));
		// A refresh replaces the list with the newest page of ten instead of adding to it.
		assertEquals(10, list(hall).getAdapter().getCount());
		// The refresh updates the kept id to the new newest order.
		assertEquals(newer, app.getSharedPreferences("OrderFrom", 0).getString("orderId", null));
		more.performClick();
		waitUntil(() -> "更多".equals(footer(hall)));
		// The end of the list now holds 13, the 11 from before plus the two new orders.
		assertEquals(13, list(hall).getAdapter().getCount());
	}

	@Test
	public void hallShowsTheEmptyImageAndEndsLoadingOnErrors() throws Exception {
		// A login the service does not know: "-500" before the first load leaves the hall without rows.
		app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
		ServiceSalaActivity hall = open();
		waitUntil(() -> "更多".equals(footer(hall)));
		// The failed first load leaves no adapter and keeps the empty image hidden.
		assertNull(list(hall).getAdapter());
		assertEquals(View.GONE, hall.findViewById(R.id.frame).getVisibility());

		String me = loggedIn("13800000001", "secret1");
		final ServiceSalaActivity empty = hall();
		assertEquals(0, list(empty).getAdapter().getCount());
		// With the user known but no orders, an empty list shows the empty image and the dd
		// background.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.frame).getVisibility());
		assertEquals(R.drawable.dd, shadowOf(empty.findViewById(R.id.pull_down_view).getBackground()).getCreatedFromResId());
		// An order comes in: pulling down, as the empty image asks, shows it with the image gone.
		order("王五", "1", "0", "116.32", "0", null);
		pull(empty);
		waitUntil(() -> list(empty).getAdapter().getCount() == 1);
		// A refresh that finds rows hides the empty image again.
		assertEquals(View.GONE, empty.findViewById(R.id.frame).getVisibility());

		// "-500" to a load-more or a pull-down ends its loading; the rows stay and the next 更多 asks for the failed page.
		for (int i = 0; i < 10; i++) {
			order("客户" + i, "2", "0", "116.32", "0", null);
		}
		// A new hall showing the first ten of the eleven orders.
		final ServiceSalaActivity one = hall();
		// Switching to an unknown user makes only the following requests fail.
		app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
		more(one);
		// The footer switches to loading at once on the click, before any reply.
		assertEquals("正在加载...", footer(one));
		waitUntil(() -> "更多".equals(footer(one)));
		// The failed load-more keeps the rows already shown.
		assertEquals(10, list(one).getAdapter().getCount());
		app.getSharedPreferences("landing", 0).edit().putString("userId", me).commit();
		// With the user restored, the next load-more fetches page two, the one that failed, and
		// adds the eleventh row.
		more(one);
		waitUntil(() -> list(one).getAdapter().getCount() == 11);
		app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
		pull(one);
		final View header = (View) one.findViewById(R.id.pulldown_header_arrow).getParent();
		// The header stays open while the refresh is running and must close when it fails.
		assertTrue(header.getLayoutParams().height > 0);
		waitUntil(() -> header.getLayoutParams().height == 0);
		// No reply to a load-more ends its loading too.
		server.stop();
		// With the server stopped, the load-more gets no reply and must still end its loading and
		// keep all 11 rows.
		more(one);
		waitUntil(() -> "更多".equals(footer(one)));
		assertEquals(11, list(one).getAdapter().getCount());
	}

	/** The ring's progress or max. */
	static int ring(View row, String field) throws Exception {
		// Reads the private int field of RoundProgressBar by reflection, since the test needs the
		// ring's max and progress.
		Field f = RoundProgressBar.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.getInt(row.findViewById(R.id.im_switch));
	}

	static int face(View row) {
		// The play button's face: dengdai while downloading, zanting while playing, bofang when
		// stopped.
		return shadowOf(row.findViewById(R.id.im_switch).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playOrderDownloadsTheVoiceWithTheRingFillingAndSpeaksText() throws Exception {
		loggedIn("13800000001", "secret1");
		order("李四", "1", "0", "116.32", "0", null);
		// A voice order with 4000 bytes of audio, which becomes the newest and so row 0.
		String voice = order("王五", "1", "0", "116.32", "0", new byte[4000]);
		// Playing needs mounted external storage; without it the next test shows the no-card
		// toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The media shadow reports a 5000 ms duration for the downloaded file's path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getFilesDir() + "/" + voice + ".amr"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		// What an interrupted download left: too short to play, so it is fetched again first.
		File file = new File(app.getFilesDir(), voice + ".amr");
		Files.write(file.toPath(), new byte[5]);
		final ServiceSalaActivity hall = hall();
		final View row = row(hall, 0);
		assertEquals("点击按钮播放语音订单", text(row, R.id.tx_content));
		row.findViewById(R.id.im_switch).performClick();
		assertEquals(R.drawable.dengdai, face(row));
		// The ring's max becomes the clip's duration once the download completes and playback
		// starts.
		waitUntil(() -> ring(row, "max") == 5000);
		// The 5-byte partial file was replaced by the full 4000-byte download.
		assertEquals(4000, file.length());
		assertEquals(R.drawable.zanting, face(row));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitUntil(() -> ring(row, "progress") >= 1000);
		// A second press stops playback and resets the ring to zero.
		row.findViewById(R.id.im_switch).performClick();
		assertEquals(R.drawable.bofang, face(row));
		assertEquals(0, ring(row, "progress"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The sleep and idle give any leftover progress update a chance to run; progress must
		// still be zero.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ring(row, "progress"));
		// Stopped, it plays again from the kept file.
		row.findViewById(R.id.im_switch).performClick();
		assertEquals(R.drawable.zanting, face(row));
		// Stops the voice order before the text order is tried.
		row.findViewById(R.id.im_switch).performClick();

		View text = row(hall, 1);
		// Row 1 is 李四's text order, played as speech, and its ring advances too.
		text.findViewById(R.id.im_switch).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(R.drawable.zanting, face(text));
		assertTrue(ring(text, "progress") > 0);
		text.findViewById(R.id.im_switch).performClick();
		// Stopped, the text order stays at the stopped face and zero progress even after the full
		// 5000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(R.drawable.bofang, face(text));
		assertEquals(0, ring(text, "progress"));
	}

	@Test
	public void playOrderReportsNoCardFailedDownloadAndUnknownFormat() throws Exception {
		loggedIn("13800000001", "secret1");
		order("王五", "1", "0", "116.32", "0", new byte[4000]);
		final View row = row(hall(), 0);
		// External storage is not mounted here, so the download is refused with a toast.
		row.findViewById(R.id.im_switch).performClick();
		assertEquals("没有SD卡,无法下载.", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Unlike the previous test, no media info is registered for this file, and the app shows
		// the format toast and returns to the stopped face.
		row.findViewById(R.id.im_switch).performClick();
		waitUntil(() -> "音频文件格式无法识别，暂时不能播放！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.bofang, face(row));

		// Pointing the order at a voice path the server does not have makes the download fail.
		server.orders.get(0).put("voiceUrl", "voice/none.amr");
		final View missing = row(hall(), 0);
		missing.findViewById(R.id.im_switch).performClick();
		waitUntil(() -> "音频文件下载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a row's accept button and confirms. */
	static void accept(View row) {
		row.findViewById(R.id.bt_submit).performClick();
		confirm();
	}

	static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定接单？", shadowOf(dialog).getMessage().toString());
		// Accepting needs this confirm dialog; its message is checked before pressing OK.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the OK click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast, then forgets it. */
	void toast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Forgetting the toast stops a later wait for the same text, e.g. "错误" twice in a row,
		// from passing on the old one.
		ShadowToast.reset();
	}

	@Test
	public void acceptFromTheListOrTheDetailMakesTheOrderTheProviders() throws Exception {
		String me = loggedIn("13800000001", "secret1");
		String first = order("李四", "2", "0", "116.335", "0", null);
		String second = order("王五", "1", "20", "116.32", "0", null);
		// Row 0 is the newest order, 王五's.
		accept(row(hall(), 0));
		toast("恭喜你接单成功");
		next(AppraiseActivity.class);
		// The accepted order now has status "1" and this provider.
		assertEquals("1", server.orders.get(0).get("status"));
		assertEquals(me, server.orders.get(0).get("providerId"));
		assertEquals(second, server.orders.get(0).get("orderId"));

		ServiceSalaActivity hall = hall();
		// Only 李四's order is still open.
		assertEquals(1, list(hall).getAdapter().getCount());
		// Clicking a row opens its detail and finishes the hall.
		list(hall).performItemClick(row(hall, 0), 0, 0);
		assertTrue(hall.isFinishing());
		OrderformActivity detail = next(OrderformActivity.class);
		assertEquals("用户名：李四", text(detail, R.id.tx_username));
		assertEquals("预约", text(detail, R.id.tx_servicetype));
		assertEquals("2km", text(detail, R.id.tx_range));
		assertEquals("李四家修水管", text(detail, R.id.tx_content));
		assertEquals("知春路李四", text(detail, R.id.tx_address));
		// A price of 0 is still shown here, as "0元".
		assertEquals("0元", text(detail, R.id.tx_xiaofei));
		detail.findViewById(R.id.bt_submit).performClick();
		confirm();
		toast("恭喜你接单成功");
		next(AppraiseActivity.class);
		assertTrue(detail.isFinishing());
		assertEquals(first, server.orders.get(0).get("orderId"));
		assertEquals(me, server.orders.get(0).get("providerId"));
	}

	@Test
	public void acceptIsRefusedWhenTakenOrGoneOrOffline() throws Exception {
		loggedIn("13800000001", "secret1");
		order("李四", "1", "0", "116.32", "0", null);
		order("王五", "1", "0", "116.32", "0", null);
		ServiceSalaActivity hall = hall();
		// Opens the detail of row 1, 李四's order, before her order is withdrawn.
		list(hall).performItemClick(row(hall, 1), 1, 1);
		OrderformActivity detail = next(OrderformActivity.class);
		// Opened again because the item click finished the previous hall.
		hall = hall();
		// Another provider took 王五's order first; 李四 withdrew hers.
		server.orders.get(0).put("status", "1");
		Map<String, String> gone = server.orders.remove(1);
		accept(row(hall, 0));
		// A taken order gives this toast, with its leading space, and returns to the hall.
		toast(" 该订单已经被响应");
		next(ServiceSalaActivity.class);
		accept(row(hall, 1));
		// An order the server no longer has gives "错误" and opens nothing.
		toast("错误");
		assertNull(shadowOf(app).getNextStartedActivity());
		detail.findViewById(R.id.bt_submit).performClick();
		confirm();
		toast("错误");
		// Back in the list but already taken, so the detail now gets the taken toast.
		server.orders.add(gone);
		gone.put("status", "1");
		detail.findViewById(R.id.bt_submit).performClick();
		confirm();
		toast(" 该订单已经被响应");
		next(ServiceSalaActivity.class);
		// No reply from the service is an error, from the list and from the detail.
		server.stop();
		accept(row(hall, 0));
		toast("错误");
		detail.findViewById(R.id.bt_submit).performClick();
		confirm();
		toast("错误");
		assertNull(shadowOf(app).getNextStartedActivity());

		// With no active network the accept is refused at once, with no reply to wait for.
		shadowOf((ConnectivityManager) hall.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		accept(row(hall, 0));
		assertEquals("没有可用网络，请开启网络", ShadowToast.getTextOfLatestToast());
	}

	/** The screen after accepting the newest order from the hall, filled from the service. */
	AppraiseActivity accepted() throws Exception {
		accept(row(hall(), 0));
		toast("恭喜你接单成功");
		final AppraiseActivity done = next(AppraiseActivity.class);
		// "用户:" is three characters, so a length over 3 means the name arrived from the service.
		waitUntil(() -> text(done, R.id.tx_username).length() > 3);
		return done;
	}

	/** Shares the order on Wechat from the list the share grid shows. */
	void share(AppraiseActivity done, final int logs) throws Exception {
		done.findViewById(R.id.btn_share).performClick();
		// Item 1 of the share list; done once the server has the expected number of log entries.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> server.logs.size() == logs);
	}

	int shares(String file) {
		// The daily count is stored under the file's name followed by today's yyyyMMdd date.
		return app.getSharedPreferences(file, 0).getInt(file + new SimpleDateFormat("yyyyMMdd").format(new Date()), 0);
	}

	@Test
	public void acceptedOrderShowsItsDetailCallsTheCustomerAndShares() throws Exception {
		loggedIn("13800000001", "secret1");
		// No order taken yet: the screen stays empty.
		final AppraiseActivity none = Robolectric.setupActivity(AppraiseActivity.class);
		// With no order taken, the screen gets its data but leaves the user name empty.
		waitUntil(() -> none.data != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(none, R.id.tx_username));
		order("王五", "1", "20", "116.32", "0", null);
		Map<String, String> o = server.orders.get(0);
		AppraiseActivity done = accepted();
		assertEquals("用户:王五", text(done, R.id.tx_username));
		// Type 1 shows as "立即" here, not "即时" as in the hall.
		assertEquals("立即", text(done, R.id.tx_servicetype));
		assertEquals("852m", text(done, R.id.tx_range));
		assertEquals("王五家修水管", text(done, R.id.tv_content1));
		assertEquals("知春路王五", text(done, R.id.tx_address));
		assertEquals(o.get("orderTime"), text(done, R.id.tx_date));
		// The price appears without a currency unit.
		assertEquals("20", text(done, R.id.tx_xiaofei));
		assertEquals("还未给该用户评价，快去评价吧!", text(done, R.id.tx_pingjia));
		assertEquals(">", text(done, R.id.good));

		share(done, 1);
		// The share was counted for today and one score was recorded with the channel and score
		// below.
		waitUntil(() -> shares("shareOrderTimes") == 1);
		assertEquals("3", server.scores.get(0).get("channel"));
		assertEquals("2", server.scores.get(0).get("score"));

		done.findViewById(R.id.bt_phone).performClick();
		// The call is started last, on top of the hall.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + o.get("contactMobile"), call.getDataString());
		next(ServiceSalaActivity.class);
		assertTrue(done.isFinishing());
	}

	@Test
	public void shareScoresCountPerDayAndChannel() throws Exception {
		loggedIn("13800000001", "secret1");
		order("王五", "1", "20", "116.32", "0", null);
		AppraiseActivity done = accepted();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Six product shares today, and a count in the helper's default file, leave order shares scoring.
		app.getSharedPreferences("shareProductTimes", 0).edit().putInt("shareProductTimes" + today, 6).commit();
		app.getSharedPreferences("config", 0).edit().putInt("shareOrderTimes" + today, 6).commit();
		share(done, 1);
		waitUntil(() -> shares("shareOrderTimes") == 1);
		assertEquals(1, server.scores.size());
		// After six order shares today the seventh is logged but earns nothing.
		app.getSharedPreferences("shareOrderTimes", 0).edit().putInt("shareOrderTimes" + today, 6).commit();
		share(done, 2);
		// Nothing happens to wait for, so a short sleep lets any score request arrive before
		// checking that none did.
		Thread.sleep(200);
		assertEquals(1, server.scores.size());
		// The count stays at six; the unscored share does not raise it.
		assertEquals(6, shares("shareOrderTimes"));
	}

	@Test
	public void ratingTheCustomerShowsOnTheOrder() throws Exception {
		String me = loggedIn("13800000001", "secret1");
		order("王五", "1", "20", "116.32", "0", null);
		Map<String, String> o = server.orders.get(0);
		AppraiseActivity done = accepted();
		// Opens rating for a result; the intent is kept to hand the result back.
		done.findViewById(R.id.content3).performClick();
		Intent asked = shadowOf(done).peekNextStartedActivityForResult().intent;
		final EvaluateActivity rate = next(EvaluateActivity.class);
		rate.findViewById(R.id.grade_good_option).performClick();
		((TextView) rate.findViewById(R.id.ed_content)).setText("准时守信");
		rate.findViewById(R.id.btn_submit).performClick();
		toast("评价成功！");
		assertTrue(rate.isFinishing());
		// A successful rating finishes with result code 200 and stores level "5" with the text.
		assertEquals(200, shadowOf(rate).getResultCode());
		assertEquals("5", o.get("evaluateLevel"));
		assertEquals("准时守信", o.get("content"));
		assertEquals(me, server.evaluations.get(0).get("from"));
		assertEquals(o.get("userId"), server.evaluations.get(0).get("to"));

		// Handing the result back shows the rating text and good2 mark, and disables rating again.
		shadowOf(done).receiveResult(asked, 200, shadowOf(rate).getResultIntent());
		assertEquals("准时守信", text(done, R.id.tx_pingjia));
		assertEquals(R.drawable.good2, shadowOf(done.findViewById(R.id.good).getBackground()).getCreatedFromResId());
		assertFalse(done.findViewById(R.id.content3).isEnabled());
		// Opened again, the order shows its rating from the service.
		final AppraiseActivity again = Robolectric.setupActivity(AppraiseActivity.class);
		waitUntil(() -> "准时守信".equals(text(again, R.id.tx_pingjia)));
		assertEquals(R.drawable.good2, shadowOf(again.findViewById(R.id.good).getBackground()).getCreatedFromResId());
	}

	@Test
	public void ratingRefusesNoChoiceAndAnEmptyComplaintAndReportsFailure() throws Exception {
		String me = loggedIn("13800000001", "secret1");
		order("王五", "1", "20", "116.32", "0", null);
		Map<String, String> o = server.orders.get(0);
		// Marks the order as taken by this provider so the service accepts a rating of it.
		o.put("status", "1");
		o.put("providerId", me);
		Intent intent = new Intent(app, EvaluateActivity.class).putExtra("userId", o.get("userId")).putExtra("id", o.get("orderId"));
		// Opened directly with the customer's userId and the order id as extras.
		EvaluateActivity rate = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
		rate.findViewById(R.id.btn_submit).performClick();
		// Submitting with no choice is refused before any request.
		assertEquals("请选择好评或差评", ShadowToast.getTextOfLatestToast());
		rate.findViewById(R.id.grade_bad_option).performClick();
		rate.findViewById(R.id.btn_submit).performClick();
		// A bad rating needs words.
		assertEquals("请输入您的评价内容", ShadowToast.getTextOfLatestToast());
		// A good rating without words is sent as the default praise.
		rate.findViewById(R.id.grade_good_option).performClick();
		rate.findViewById(R.id.btn_submit).performClick();
		toast("评价成功！");
		assertEquals("默认好评", o.get("content"));
		// The service refuses a rating of an order that is not the provider's.
		o.put("providerId", "1");
		rate = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
		rate.findViewById(R.id.grade_bad_option).performClick();
		((TextView) rate.findViewById(R.id.ed_content)).setText("爽约");
		rate.findViewById(R.id.btn_submit).performClick();
		toast("抱歉，评价失败，请稍后再试！");
		// The refused rating keeps the screen open and stores nothing.
		assertFalse(rate.isFinishing());
		assertEquals(1, server.evaluations.size());
		// So is no reply.
		server.stop();
		rate.findViewById(R.id.btn_submit).performClick();
		toast("抱歉，评价失败，请稍后再试！");
	}

	/** The hall opened from the home screen's button. */
	ServiceSalaActivity open() {
		// Taps the hall button on the home screen.
		Robolectric.setupActivity(IPositionActivity.class).findViewById(R.id.bt_sala).performClick();
		return next(ServiceSalaActivity.class);
	}
}
