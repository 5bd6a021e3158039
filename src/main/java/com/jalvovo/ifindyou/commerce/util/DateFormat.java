/*
 * Converts between strings and Date with SimpleDateFormat, creating a new formatter on every call
 * and returning null instead of throwing for absent or unparseable input.
 */
package com.jalvovo.ifindyou.commerce.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormat {

	/**
	 * Description:转换时间类型
	 * 
	 * @param dateString
	 *            时间字符串
	 * @param parsePattern
	 *            时间型式
	 */
	public static Date parseDate(String dateString, String parsePattern) {
		Date date = null;
		if (dateString != null && !"".equals(dateString)) {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						parsePattern);

				// Parsing with a ParsePosition reports failure through a null result instead of a
				// ParseException. Requiring the index to reach the end of the string also rejects
				// input with trailing characters the pattern does not cover.
				ParsePosition pos = new ParsePosition(0);
				date = simpleDateFormat.parse(dateString, pos);
				if (date != null && pos.getIndex() == dateString.length()) {

				} else {
					date = null;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * format 格式化时间
	 * 
	 * @param geshi
	 *            格式 eg. (yyyy年MM月dd日)
	 * @param time
	 *            时间
	 */

	public static String format(String geshi, Date time) {
		String str = null;
		// A null time yields null rather than a string.
		if (time != null) {
			SimpleDateFormat fmat = new SimpleDateFormat(geshi);
			str = fmat.format(time);
		}
		return str;
	}

}
