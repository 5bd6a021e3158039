package com.jalvovo.ifindyou.commerce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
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
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServiceHallTest extends JobSupport {

	/** A customer's order near the provider (lng 116.32 is 852 m east of it), placed through the stand-in. */
	String order(String name, String type, String price, String lng, String again, byte[] voice) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("userName", name);
		f.put("contactMobile", "137" + (10000000 + server.orders.size()));
		f.put("orderType", type);
		f.put("orderPrice", price);
		f.put("orderAddr", "知春路" + name);
		f.put("orderDemo", voice == null ? name + "家修水管" : "");
		f.put("x", lng);
		f.put("y", "39.98");
		f.put("pOrderId", again);
		return server.placeOrder(f, voice);
	}

	/** The hall opened from the home screen, its first page loaded. */
	ServiceSalaActivity hall() throws Exception {
		final ServiceSalaActivity hall = open();
		waitUntil(() -> list(hall).getAdapter() != null);
		return hall;
	}

	static ListView list(ServiceSalaActivity hall) {
		return ((PullDownView) hall.findViewById(R.id.pull_down_view)).getListView();
	}

	static View row(ServiceSalaActivity hall, int i) {
		ListView list = list(hall);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String footer(ServiceSalaActivity hall) {
		return text(hall, R.id.pulldown_footer_text);
	}

	static String text(ServiceSalaActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void hallListsOpenOrdersRefreshesAndLoadsMore() throws Exception {
		loggedIn("13800000001", "secret1");
		for (int i = 0; i < 8; i++) {
			order("客户" + i, "2", "0", "116.335", "0", null);
		}
		order("远方", "1", "0", "116.40", "0", null);
		String newest = order("王五", "1", "20", "116.32", "1001", null);
		final ServiceSalaActivity hall = hall();
		assertEquals(9, list(hall).getAdapter().getCount());
		View first = row(hall, 0), second = row(hall, 1);
		assertEquals("王五", text(first, R.id.tx_username));
		assertEquals("即时", text(first, R.id.tx_type));
		assertEquals(Color.RED, ((TextView) first.findViewById(R.id.tx_type)).getCurrentTextColor());
		assertEquals("852m", text(first, R.id.tx_range));
		assertEquals("王五家修水管", text(first, R.id.tx_content));
		assertEquals("+20元", text(first, R.id.tx_orderPrice));
		assertEquals(View.VISIBLE, first.findViewById(R.id.img).getVisibility());
		assertEquals("预约", text(second, R.id.tx_type));
		assertEquals(Color.GREEN, ((TextView) second.findViewById(R.id.tx_type)).getCurrentTextColor());
		assertEquals("2km", text(second, R.id.tx_range));
		assertEquals(View.GONE, second.findViewById(R.id.tx_orderPrice).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.img).getVisibility());
		assertEquals(newest, app.getSharedPreferences("OrderFrom", 0).getString("orderId", null));

		// Two more orders: pulling down shows the newest page, the end of the list loads the rest.
		order("赵六", "1", "0", "116.32", "0", null);
		final String newer = order("孙七", "1", "0", "116.32", "0", null);
		PullDownView pull = (PullDownView) hall.findViewById(R.id.pull_down_view);
		float y = 300 * hall.getResources().getDisplayMetrics().density;
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 10, 10 + y, 0));
		waitUntil(() -> "孙七".equals(text(row(hall, 0), R.id.tx_username)));
		assertEquals(10, list(hall).getAdapter().getCount());
		assertEquals(newer, app.getSharedPreferences("OrderFrom", 0).getString("orderId", null));
		View more = (View) hall.findViewById(R.id.pulldown_footer_text).getParent();
		more.performClick();
		waitUntil(() -> list(hall).getAdapter().getCount() == 11);
		more.performClick();
		waitUntil(() -> "更多".equals(footer(hall)));
		assertEquals(11, list(hall).getAdapter().getCount());
	}

	@Test
	public void hallShowsTheEmptyImageAndEndsLoadingOnErrors() throws Exception {
		// A login the service does not know: "-500" before the first load leaves the hall without rows.
		app.getSharedPreferences("landing", 0).edit().putString("userId", "1").commit();
		ServiceSalaActivity hall = open();
		waitUntil(() -> "更多".equals(footer(hall)));
		assertNull(list(hall).getAdapter());
		assertEquals(View.GONE, hall.findViewById(R.id.frame).getVisibility());

		loggedIn("13800000001", "secret1");
		final ServiceSalaActivity empty = hall();
		assertEquals(0, list(empty).getAdapter().getCount());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.frame).getVisibility());
		assertEquals(R.drawable.dd, shadowOf(empty.findViewById(R.id.pull_down_view).getBackground()).getCreatedFromResId());

		// "-500" to a load-more ends its loading; the rows stay.
		order("王五", "1", "0", "116.32", "0", null);
		final ServiceSalaActivity one = hall();
		server.users.clear();
		((View) one.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		assertEquals("正在加载...", footer(one));
		waitUntil(() -> "更多".equals(footer(one)));
		assertEquals(1, list(one).getAdapter().getCount());
	}

	/** The ring's progress or max. */
	static int ring(View row, String field) throws Exception {
		Field f = RoundProgressBar.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.getInt(row.findViewById(R.id.im_switch));
	}

	static int face(View row) {
		return shadowOf(row.findViewById(R.id.im_switch).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playOrderDownloadsTheVoiceWithTheRingFillingAndSpeaksText() throws Exception {
		loggedIn("13800000001", "secret1");
		order("李四", "1", "0", "116.32", "0", null);
		String voice = order("王五", "1", "0", "116.32", "0", new byte[4000]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
		waitUntil(() -> ring(row, "max") == 5000);
		assertEquals(4000, file.length());
		assertEquals(R.drawable.zanting, face(row));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitUntil(() -> ring(row, "progress") >= 1000);
		row.findViewById(R.id.im_switch).performClick();
		assertEquals(R.drawable.bofang, face(row));
		assertEquals(0, ring(row, "progress"));

		View text = row(hall, 1);
		text.findViewById(R.id.im_switch).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(R.drawable.zanting, face(text));
		assertTrue(ring(text, "progress") > 0);
		text.findViewById(R.id.im_switch).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(R.drawable.bofang, face(text));
		assertEquals(0, ring(text, "progress"));
	}

	@Test
	public void playOrderReportsNoCardFailedDownloadAndUnknownFormat() throws Exception {
		loggedIn("13800000001", "secret1");
		String voice = order("王五", "1", "0", "116.32", "0", new byte[4000]);
		final ServiceSalaActivity hall = hall();
		final View row = row(hall, 0);
		row.findViewById(R.id.im_switch).performClick();
		assertEquals("没有SD卡,无法下载.", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		row.findViewById(R.id.im_switch).performClick();
		waitUntil(() -> "音频文件格式无法识别，暂时不能播放！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.bofang, face(row));

		server.orders.get(0).put("voiceUrl", "voice/none.amr");
		final View missing = row(hall(), 0);
		missing.findViewById(R.id.im_switch).performClick();
		waitUntil(() -> "音频文件下载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The hall opened from the home screen's button. */
	ServiceSalaActivity open() {
		Robolectric.setupActivity(IPositionActivity.class).findViewById(R.id.bt_sala).performClick();
		return next(ServiceSalaActivity.class);
	}
}
