/*
 * Serves a fixed contact list through a test contacts provider. It checks that the contact helper
 * reads that list, that sorting by name groups contacts by initial letter, and that a name search
 * finds the single match.
 */
package com.jalvovo.ifindyou.commerce.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jalvovo.ifindyou.commerce.entity.LinkManInfo;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkManUtilTest {

	/** The phone's contacts: each query answers these rows in the asked columns. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is a name and then a number; the last row's name is digits only.
		 */
		private static final String[][] ROWS = { { "张三", "13800000001" }, { "bob", "13800000002" },
				{ "Anna", "13800000003" }, { "110", "110" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has exactly the columns asked for, so it fits whatever projection the
			// helper uses.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// The number column gets the number and every other column gets the name, so
					// any id or name column the helper asks for holds the name.
					values[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? row[1] : row[0];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider started.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsSortByInitialAndFilterByName() {
		// Registered under the contacts authority, so the helper's ContentResolver queries reach
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinkManUtil util = new LinkManUtil(activity);

		List<LinkManInfo> infos = util.getLinkMan();
		Collections.sort(infos, new SortComparator("name"));
		StringBuilder initials = new StringBuilder();
		for (LinkManInfo info : infos) {
			initials.append(info.getFirstSpell());
		}
		// The digit-only name sorts first under '#', then A and B, then the Chinese name under Z,
		// which puts it at index 3.
		assertEquals("#ABZ", initials.toString());
		assertEquals("13800000001", infos.get(3).getLinkManphoneNumber());

		// Searching by the first character of the Chinese name matches only that contact.
		List<LinkManInfo> found = util.getLinkManByName("张", infos);
		assertEquals(1, found.size());
		assertEquals("张三", found.get(0).getLinkManName());
	}
}
