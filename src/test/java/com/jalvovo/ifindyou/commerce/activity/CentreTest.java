package com.jalvovo.ifindyou.commerce.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.JobSupport;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.service.NotificationServiceCommerce;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CentreTest extends JobSupport {

	/** The personal centre, opened from the home screen. */
	private SetingActivity centre() {
		tap(Robolectric.setupActivity(IPositionActivity.class), R.id.bt_user_centre);
		return next(SetingActivity.class);
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private void assertOpened(Class<?> cls) {
		assertEquals(cls.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertLoads(Activity page, final String url) throws Exception {
		final WebView web = (WebView) page.findViewById(R.id.web);
		waitUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void centreItemsOpenTheirScreensAndBackGoesHome() {
		SetingActivity centre = centre();
		tap(centre, R.id.recommend);
		assertOpened(RecommendActivity.class);
		assertFalse(centre.isFinishing());
		int[] items = { R.id.seting_person_info, R.id.seting_person_order, R.id.seting_person_honor,
				R.id.seting_person_help, R.id.seting_person_feeback, R.id.seting_person_about, R.id.seting_back_btn };
		Class<?>[] screens = { UserDataActivity.class, MyIndentActivity.class, HonorListActivity.class,
				PersonHelpActivity.class, FeedbackActivity.class, LogoActivity.class, IPositionActivity.class };
		for (int i = 0; i < items.length; i++) {
			tap(centre, items[i]);
			assertOpened(screens[i]);
		}
		assertTrue(centre.isFinishing());
		back(centre());
		assertOpened(IPositionActivity.class);
	}

	@Test
	public void logoutForgetsTheLoginStopsPushAndTheWelcomeAsksForALogin() {
		loggedIn("13800000001", "secret1");
		tap(centre(), R.id.seting_logout);
		SharedPreferences landing = app.getSharedPreferences("landing", 0);
		assertFalse(landing.contains("username") || landing.contains("userId") || landing.contains("userpwd"));
		assertEquals(NotificationServiceCommerce.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue((shadowOf(app).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		tap(next(MainActivity.class), R.id.btn_login);
		assertOpened(LoginActivity.class);
	}

	@Test
	public void weiboIsBoundAndUnboundOnlyAfterConfirmation() {
		SetingActivity centre = centre();
		assertEquals("未绑定", text(centre, R.id.seting_person_binding_txt));
		tap(centre, R.id.seting_person_binding);
		shadowOf(getMainLooper()).idle();
		assertEquals("已绑定", text(centre, R.id.seting_person_binding_txt));
		// The dialog's positive button is "取消"; its negative "确定" unbinds.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			tap(centre, R.id.seting_person_binding);
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确认解除新浪微博绑定吗?", shadowOf(confirm).getMessage().toString());
			confirm.getButton(button).performClick();
			shadowOf(getMainLooper()).idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE ? "已绑定" : "未绑定",
					text(centre, R.id.seting_person_binding_txt));
		}
	}

	@Test
	public void sharingTheAppScoresOnChannelFourLogsItAndSinaCountsAsBinding() throws Exception {
		final String id = loggedIn("13800000001", "secret1");
		final SetingActivity centre = centre();
		tap(centre, R.id.seting_person_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Wechat
		waitUntil(() -> server.scores.size() == 1 && server.logs.size() == 1);
		assertEquals(id, server.scores.get(0).get("userId"));
		assertEquals("4", server.scores.get(0).get("channel"));
		assertEquals(id, server.logs.get(0).get("userId"));
		assertEquals("用户分享", server.logs.get(0).get("action"));
		assertEquals("未绑定", text(centre, R.id.seting_person_binding_txt));
		tap(centre, R.id.seting_person_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // SinaWeibo
		waitUntil(() -> server.scores.size() == 2 && server.logs.size() == 2 && "已绑定".equals(text(centre, R.id.seting_person_binding_txt)));
	}

	@Test
	public void shareScreenSharesOnSinaAndBothWechats() throws Exception {
		loggedIn("13800000001", "secret1");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class))
				.setup().get();
		tap(share, R.id.share_sina_btn);
		waitUntil(() -> server.logs.size() == 1);
		assertEquals("用户分享", server.logs.get(0).get("action"));
		for (int button : new int[] { R.id.share_wx_btn, R.id.share_wxfried_btn }) {
			ShadowToast.reset();
			tap(share, button);
			shadowOf(getMainLooper()).idle();
			assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		}
		WechatWeixin wechat = new WechatWeixin(share);
		wechat.onError(null, 9, new Exception("offline"));
		shadowOf(getMainLooper()).idle();
		assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
		wechat.onCancel(null, 9);
		shadowOf(getMainLooper()).idle();
		assertEquals("ACTION_SHARE", ShadowToast.getTextOfLatestToast());
		tap(share, R.id.share_back_btn);
		assertOpened(SetingActivity.class);
	}

	@Test
	public void updateCheckSaysNoUpdateOrDownloadsTheNewerOneAndInstallsIt() throws Exception {
		SetingActivity centre = centre();
		tap(centre, R.id.seting_person_update);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());

		byte[] apk = new byte[50000];
		new Random(1).nextBytes(apk);
		server.publishUpdate("2", "2.0", apk);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(centre, R.id.seting_person_update);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.soft_update_info), shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(100, progress.getProgress());
		assertFalse(download.isShowing());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void updateWithoutAStorageCardSaysSo() throws Exception {
		server.publishUpdate("2", "2.0", new byte[10]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(centre(), R.id.seting_person_update);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		waitUntil(() -> app.getString(R.string.sdcarderror).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheWelcomePagesTermsAndAboutUs() throws Exception {
		tap(centre(), R.id.seting_person_about);
		LogoActivity about = next(LogoActivity.class);
		tap(about, R.id.btn_welcome);
		ShowS2Activity welcome = next(ShowS2Activity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		shadowOf(getMainLooper()).idle();
		tap(welcome, R.id.welcome_3);
		assertTrue(welcome.isFinishing());

		tap(about, R.id.btn_service_clause);
		ServiceClauserActivity terms = next(ServiceClauserActivity.class);
		assertLoads(terms, "http://www.provider.example/IFindYouManager/mobliepages/provision_shop.html");
		tap(terms, R.id.btn_back);
		assertOpened(LogoActivity.class);
		tap(about, R.id.btn_about_us);
		AboutUsActivity us = next(AboutUsActivity.class);
		assertLoads(us, "http://www.app.example/IFindYouManager/mobliepages/android_about.html");
		back(us);
		assertOpened(LogoActivity.class);
		assertFalse(about.isFinishing());
		tap(about, R.id.btn_back);
		assertOpened(SetingActivity.class);
		assertTrue(about.isFinishing());
	}

	@Test
	public void helpShowsItsPageAndReturnsToTheCentre() throws Exception {
		tap(centre(), R.id.seting_person_help);
		PersonHelpActivity help = next(PersonHelpActivity.class);
		assertLoads(help, "http://www.help.example/manager/mobliepages/help_shop.html");
		tap(help, R.id.btn_back);
		assertOpened(SetingActivity.class);
		back(help);
		assertOpened(SetingActivity.class);
	}

	@Test
	public void feedbackIsStoredAndBlankTextIsNotSent() throws Exception {
		String id = loggedIn("13800000001", "secret1");
		tap(centre(), R.id.seting_person_feeback);
		FeedbackActivity feedback = next(FeedbackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.feed_content);
		content.setText("   ");
		tap(feedback, R.id.feed_commit_btn);
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertEquals("请输入您的建议，我们会做的更好！", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		content.setText("抢单提醒再快一点");
		tap(feedback, R.id.feed_commit_btn);
		waitUntil(() -> feedback.isFinishing());
		assertEquals("您的建议已收录，我们会做的更好！谢谢~", ShadowToast.getTextOfLatestToast());
		assertOpened(SetingActivity.class);
		assertEquals(1, server.feedback.size());
		assertEquals(id, server.feedback.get(0).get("userid"));
		assertEquals("抢单提醒再快一点", server.feedback.get(0).get("content"));
	}

	@Test
	public void withoutANetworkNothingIsAskedSentOrLoaded() throws Exception {
		loggedIn("13800000001", "secret1");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		server.publishUpdate("2", "2.0", new byte[10]);
		SetingActivity centre = centre();
		tap(centre, R.id.seting_person_update);
		tap(centre, R.id.seting_person_feeback);
		FeedbackActivity feedback = next(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feed_content)).setText("建议");
		tap(feedback, R.id.feed_commit_btn);
		AboutUsActivity us = Robolectric.setupActivity(AboutUsActivity.class);
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertTrue(server.feedback.isEmpty());
		assertNull(shadowOf((WebView) us.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, us.findViewById(R.id.progressBar1).getVisibility());
	}
}
