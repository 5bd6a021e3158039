/*
 * Holds app-wide constants grouped into nested classes: a mutable debug switch read by the logging
 * helper, integer result codes, web service response strings, SharedPreferences file names and
 * keys, and small share-limit, score and evaluation values.
 */
package com.jalvovo.ifindyou.commerce.util;

public class Contants {
	/**
	 * This can be changed at runtime; while it is false, DLog writes nothing.
	 */
	public static boolean isDebug = false;

	public final static int ERROR = 0;
	public final static int SUCCESS = 1;

	/**
	 * Response codes are kept as strings with a leading minus sign, so compare them with equals
	 * rather than as numbers.
	 */
	public static class RES_WEBSERVICE {
		public final static String res200 = "-200";
		public final static String res501 = "-501";
		public final static String res502 = "-502";
		public static final String res503 = "-503";
	}

	/**
	 * These names serve both as SharedPreferences file names and as keys inside them; evaluateNums
	 * is used as both file and key for the same counter.
	 */
	public static class SHARE {
		public static final String orderId4max = "OrderFrom";
		public static final String orderId4maxCode = "OrderFromCode";
		public static final String gpsLocation = "gpsLocation";
		public static final String latitude = "latitude";
		public static final String longitude = "longitude";
		public static final String kdxfInfo = "kdxfInfo";
		public static final String working = "working";
		public static final String landing = "landing";
		public static final String evaluateNums = "evaluateNums";

		public static final String shareOrderTimes = "shareOrderTimes";
		public static final String shareProductTimes = "shareProductTimes";
		public static final String online = "online";
		public static final String sinaWeiboAuthorize = "sinaWeiboAuthorize";
	}

	public static class USER_SCORE {

		public static final int maxProductShareTime = 5;
		public static final int maxOrderShareTime = 5;
	}

	public static class USER_SCORE_CHANNEL {
		public static final int scoreLoginEveryDay = 1;

		public static final int scoreOrderShare = 3;
		public static final int scoreProductShare = 4;
	}

	public static class EVA_TYPE {
		public static final int evaBad = 0;
		public static final int evaGood = 5;
	}
}
