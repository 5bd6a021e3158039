package com.jalvovo.ifindyou.commerce.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.jalvovo.ifindyou.commerce.entity.LinkManInfo;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 读取手机联系人（姓名、电话、姓名首字母）
 */
public class LinkManUtil {
	private static final String[] PROJECTION = { Phone.DISPLAY_NAME, Phone.NUMBER };
	private Context context;

	public LinkManUtil(Context context) {
		this.context = context;
	}

	/**
	 * 全部联系人
	 */
	public List<LinkManInfo> getLinkMan() {
		return query(null, null);
	}

	/**
	 * 按姓名查询联系人
	 */
	public List<LinkManInfo> getLinkManByName(String name) {
		return query(Phone.DISPLAY_NAME + " LIKE ?", new String[] { "%" + name + "%" });
	}

	/**
	 * 在给定的联系人中按姓名筛选
	 */
	public List<LinkManInfo> getLinkManByName(String name, List<LinkManInfo> infos) {
		List<LinkManInfo> result = new ArrayList<LinkManInfo>();
		for (LinkManInfo info : infos) {
			if (info.getLinkManName() != null && info.getLinkManName().contains(name)) {
				result.add(info);
			}
		}
		return result;
	}

	private List<LinkManInfo> query(String selection, String[] args) {
		List<LinkManInfo> infos = new ArrayList<LinkManInfo>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION,
				selection, args, Phone.DISPLAY_NAME);
		if (cursor == null) {
			return infos;
		}
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			infos.add(new LinkManInfo(cursor.getString(1), name, getFirstSpell(name)));
		}
		cursor.close();
		return infos;
	}

	/**
	 * 姓名首字母（大写 A-Z），汉字取拼音首字母，其他为 '#'
	 */
	private static char getFirstSpell(String name) {
		if (name == null || name.length() == 0) {
			return '#';
		}
		char first = name.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyin != null && pinyin.length > 0) {
			first = pinyin[0].charAt(0);
		}
		first = Character.toUpperCase(first);
		return first >= 'A' && first <= 'Z' ? first : '#';
	}
}
