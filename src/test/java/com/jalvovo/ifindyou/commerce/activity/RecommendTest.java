/*
 * Robolectric tests that walk the recommend screens end to end: from settings to the contact list
 * and send-message screen, and to the inviter form with its contact picker. Before each test a
 * content provider with five fixed contacts is registered under the contacts authority, and the
 * static list of SMS recipients is cleared, because it outlives the test. Contact lists are read
 * back as one string of letter headers and names, so sort order, grouping and filtering are
 * checked in a single comparison. Server results go through the JobSupport base's login, server
 * records and waitUntil.
 */
package com.jalvovo.ifindyou.commerce.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.JobSupport;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.LinkManUtilTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall h1000dp screen lets the ListView lay out every contact row at once, so getChildAt can
 * reach each row without scrolling; the Sms shadow applies to every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = RecommendTest.Sms.class)
public class RecommendTest extends JobSupport {

	/** The phone's contacts; a name filter ("display_name LIKE ?") keeps the rows whose name holds the text. */
	public static class Contacts extends LinkManUtilTest.Contacts {
		/**
		 * Each row is a name and a number. The expected list "A:Anna Amy B:bob L:李四 Z:张三" shows
		 * names grouped by letter, with Anna before Amy in provider order.
		 */
		private static final String[][] ROWS = { { "张三", "13800000001" }, { "bob", "13800000002" },
				{ "Anna", "13800000003" }, { "李四", "13800000004" }, { "Amy", "13800000005" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are exactly the requested projection, so every column the caller asks
			// for exists.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				// With no args every row is returned; otherwise the first arg, stripped of %
				// wildcards, must be a case-sensitive substring of the name. For example "%李%"
				// becomes "李" and matches only 李四, while "A" matches Anna and Amy but not bob.
				if (args == null || row[0].contains(args[0].replace("%", ""))) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						// Only the Phone.NUMBER column gets the number; every other requested
						// column gets the name.
						values[i] = Phone.NUMBER.equals(projection[i]) ? row[1] : row[0];
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}
	}

	/**
	 * Robolectric's SMS manager, keeping every number a text went to. The default manager is made
	 * anew (as for subscription 1), since the SDK's own is made once with the plain shadow.
	 */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		/**
		 * Static because getDefault makes a new manager on each call; it keeps send order, which
		 * the tests assert, and is cleared before each test.
		 */
		static final List<String> sentTo = new ArrayList<String>();

		@Implementation
		protected static SmsManager getDefault() {
			return SmsManager.getSmsManagerForSubscriptionId(1);
		}

		@Implementation
		@Override
		protected void sendTextMessage(String to, String from, String text, PendingIntent sent, PendingIntent delivered) {
			// The recipient is recorded before delegating, and the super call keeps the parameters
			// that getLastSentTextMessageParams reads back.
			sentTo.add(to);
			super.sendTextMessage(to, from, text, sent, delivered);
		}
	}

	@Before
	public void contacts() {
		// Without this, numbers sent in an earlier test would still be in the list.
		Sms.sentTo.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * getChildAt counts drawn children, not adapter positions; the two match only while the list
	 * is unscrolled.
	 */
	private static View row(Activity list, int i) {
		return ((ListView) list.findViewById(R.id.linkman_list)).getChildAt(i);
	}

	/** The rows shown: each letter header before its first name ("A:Anna Amy B:bob"). */
	private static String shown(Activity list) {
		// Idling first applies posted filter results and redraws, so the rows read are current.
		shadowOf(getMainLooper()).idle();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ListView) list.findViewById(R.id.linkman_list)).getChildCount(); i++) {
			View row = row(list, i);
			// The header is visible only on the first row of each letter group, giving "A:" before
			// Anna but not before Amy.
			if (row.findViewById(R.id.lin_title).getVisibility() == View.VISIBLE) {
				s.append(((TextView) row.findViewById(R.id.first)).getText()).append(':');
			}
			s.append(((TextView) row.findViewById(R.id.linkMan)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * Setting the text fires the list's filter; the filtered rows are seen only after the looper
	 * idles in shown.
	 */
	private void search(Activity list, String text) {
		((EditText) list.findViewById(R.id.edittext1)).setText(text);
	}

	private static boolean checked(Activity list, int i) {
		return ((CheckBox) row(list, i).findViewById(R.id.checkBox1)).isChecked();
	}

	@Test
	public void recommendSendsOneSmsToEachChosenContact() {
		tap(Robolectric.setupActivity(IPositionActivity.class), R.id.bt_user_centre);
		tap(next(SetingActivity.class), R.id.recommend);
		tap(next(RecommendActivity.class), R.id.lin1);
		LinkManActivity linkMen = next(LinkManActivity.class);
		// All five contacts are listed, the Chinese names grouped under L and Z.
		assertEquals("A:Anna Amy B:bob L:李四 Z:张三", shown(linkMen));
		tap(linkMen, R.id.sendSessage);
		// Sending with nothing checked only shows this toast and opens no screen.
		assertEquals("还没有选择要推荐的亲友", ShadowToast.getTextOfLatestToast());
		// Row 0 is Anna and row 2 is bob (row 1 is Amy), so the chosen numbers end in 3 and 2.
		row(linkMen, 0).findViewById(R.id.content).performClick();
		row(linkMen, 2).findViewById(R.id.content).performClick();
		assertTrue(checked(linkMen, 0) && checked(linkMen, 2));
		tap(linkMen, R.id.sendSessage);
		SendMessageActivity send = next(SendMessageActivity.class);
		// Names are joined with ", ", including after the last one.
		assertEquals("Anna, bob, ", ((TextView) send.findViewById(R.id.tv_linkMans)).getText().toString());

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM the send shows a toast and no text goes out.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		tap(send, R.id.btn_sendMessage);
		assertEquals("没有SIM卡", ShadowToast.getTextOfLatestToast());
		assertTrue(Sms.sentTo.isEmpty());
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		tap(send, R.id.btn_sendMessage);
		// One text per contact, in the order the rows were checked.
		assertEquals(Arrays.asList("13800000003", "13800000002"), Sms.sentTo);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(app.getString(R.string.OK_introduce_commercial), sms.getText());
		assertEquals("短信已经发送，快通知你的亲友吧", ShadowToast.getTextOfLatestToast());
		// A successful send finishes the screen.
		assertTrue(send.isFinishing());
		// The sent-intent reaches the receiver waiting for it.
		ShadowToast.reset();
		try {
			// Fires the sent PendingIntent as if the radio had reported success; idling the looper
			// then delivers it to the app's receiver.
			sms.getSentIntent().send(Activity.RESULT_OK);
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		shadowOf(getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void filterRedrawsHeadersAndEachRowKeepsItsOwnChoiceOnce() {
		LinkManActivity linkMen = Robolectric.setupActivity(LinkManActivity.class);
		search(linkMen, "李");
		assertEquals("L:李四", shown(linkMen));
		// 李四 is checked while only he is shown and must still count after the filter changes.
		row(linkMen, 0).findViewById(R.id.content).performClick(); // kept through the next filter
		search(linkMen, "A");
		assertEquals("A:Anna Amy", shown(linkMen));
		row(linkMen, 0).findViewById(R.id.content).performClick();
		row(linkMen, 1).findViewById(R.id.content).performClick();
		// Rows drawn again (scrolled away and back) show their choice and checking again adds nothing.
		((BaseAdapter) ((ListView) linkMen.findViewById(R.id.linkman_list)).getAdapter()).notifyDataSetChanged();
		shadowOf(getMainLooper()).idle();
		assertTrue(checked(linkMen, 0) && checked(linkMen, 1));
		((CheckBox) row(linkMen, 0).findViewById(R.id.checkBox1)).setChecked(true);
		tap(linkMen, R.id.sendSessage);
		// Numbers follow the order of checking across filters: 李四 (…04) first, then Anna (…03) and
		// Amy (…05), with no duplicate.
		assertEquals(Arrays.asList("13800000004", "13800000003", "13800000005"),
				next(SendMessageActivity.class).getIntent().getStringArrayListExtra("numbers"));
	}

	@Test
	public void inviterPickedFromFilteredContactsIsStored() throws Exception {
		// loggedIn gives the user id that the stored recommend is expected to carry.
		String id = loggedIn("13800000009", "secret1");
		tap(Robolectric.setupActivity(SetingActivity.class), R.id.recommend);
		tap(next(RecommendActivity.class), R.id.lin2);
		InviterActivity inviter = next(InviterActivity.class);
		tap(inviter, R.id.btn_select_likMans);
		// The pending request is peeked, not taken, so its request code can be used to hand back
		// the picker's result.
		ShadowActivity.IntentForResult pick = shadowOf(inviter).peekNextStartedActivityForResult();
		InviterLinkManActivity picker = next(InviterLinkManActivity.class);
		assertEquals("A:Anna Amy B:bob L:李四 Z:张三", shown(picker));
		// An empty filter brings back the full list.
		search(picker, "");
		assertEquals("A:Anna Amy B:bob L:李四 Z:张三", shown(picker));
		search(picker, "李");
		assertEquals("L:李四", shown(picker));
		ListView list = (ListView) picker.findViewById(R.id.linkman_list);
		// Picking a row returns its number and finishes the picker.
		list.performItemClick(row(picker, 0), 0, 0);
		assertTrue(picker.isFinishing());
		// The picker's result is handed to the inviter by hand, since the test delivers it itself.
		shadowOf(inviter).callOnActivityResult(pick.requestCode, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		assertEquals("13800000004", ((EditText) inviter.findViewById(R.id.ed_linkMas)).getText().toString());
		tap(inviter, R.id.btn_submit);
		// Submitting is asynchronous; the inviter finishes only once the server accepts.
		waitUntil(() -> inviter.isFinishing());
		assertEquals("恭喜您填写成功，快告诉你的亲友吧", ShadowToast.getTextOfLatestToast());
		next(RecommendActivity.class);
		// Exactly one record, pairing the logged-in user with the picked number.
		assertEquals(1, server.recommends.size());
		assertEquals(id, server.recommends.get(0).get("userId"));
		assertEquals("13800000004", server.recommends.get(0).get("recommendUserId"));
	}

	@Test
	public void inviterRefusesAnEmptyFieldAndASecondEntryAndSaysWhenRefused() throws Exception {
		InviterActivity inviter = Robolectric.setupActivity(InviterActivity.class);
		EditText number = (EditText) inviter.findViewById(R.id.ed_linkMas);
		// An empty number field is refused before any request is made.
		tap(inviter, R.id.btn_submit);
		assertEquals("快填写邀请人号码吧", ShadowToast.getTextOfLatestToast());
		number.setText("13800000001");
		tap(inviter, R.id.btn_submit); // nobody logged in: "-501"
		waitUntil(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// A recommend already stored for this user makes the server refuse a second entry.
		String id = loggedIn("13800000009", "secret1");
		Map<String, String> earlier = new HashMap<String, String>();
		earlier.put("userId", id);
		earlier.put("recommendUserId", "13800000002");
		server.recommends.add(earlier);
		tap(inviter, R.id.btn_submit);
		waitUntil(() -> "您已经填写过了".equals(ShadowToast.getTextOfLatestToast()));
		// The refused entry adds no record and leaves the form open.
		assertEquals(1, server.recommends.size());
		assertTrue(!inviter.isFinishing());
	}
}
