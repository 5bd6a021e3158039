/*
 * Builds the parameter maps sent to web service calls, each method putting its arguments into a
 * fresh HashMap under the key names the service receives. It also has helpers for a device
 * identifier, a locally kept highest order id, and the installed version code. The map builders
 * share no state; the other helpers read system services or SharedPreferences through the Context
 * passed in.
 */
package com.jalvovo.ifindyou.commerce.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalvovo.ifindyou.commerce.entity.ServiceSala;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataUtil {

	/**
	 * The operate and costime arguments are sent under the keys action and costTime.
	 */
	public static Map<String, String> addLogData(String userId,
			String pageName, String operate, String costime) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", userId);
		data.put("pageName", pageName);
		data.put("action", operate);
		data.put("costTime", costime);
		return data;
	}

	/**
	 * The phone number is sent as contactMobile and the new password under the plain key password.
	 */
	public static Map<String, String> forgetPassword(String number,
			String newPassword) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("contactMobile", number);
		data.put("password", newPassword);
		return data;
	}

	public static Map<String, String> updateMobile(String userId,
			String contactMobile, String msgCode) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", userId);

		data.put("contactMobile", contactMobile);

		data.put("msgCode", msgCode);

		return data;
	}

	/**
	 * Only the new password uses the key password; the old one keeps the key oldPassword.
	 */
	public static Map<String, String> updatePwdData(String userId,
			String oldPassword, String newPassword) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", userId);
		data.put("oldPassword", oldPassword);
		data.put("password", newPassword);
		return data;
	}

	public static Map<String, String> getTime(String userId, String iyear,
			String imonth, String iday) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", userId);
		data.put("iyear", iyear);
		data.put("imonth", imonth);
		data.put("iday", iday);
		return data;
	}

	/**
	 * Expects the image to be Base64-encoded already, for example by ImgUtil.imgTransition, and
	 * sends it under file; the user key here is lowercase userid.
	 */
	public static Map<String, String> getImg(String img64, String userid,
			String type) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("file", img64);
		data.put("userid", userid);
		data.put("type", type);

		return data;

	}

	public static Map<String, String> checkMsgCode(String phoneNumber,
			String msgType, String code) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("mobile", phoneNumber);
		data.put("msgType", msgType);

		data.put("msgCode", code);

		return data;
	}

	/**
	 * Differs from getCodeMsg only by the extra userType entry.
	 */
	public static Map<String, String> getRegMsgCodeData(String phoneNumber,
			String msgType, String userType) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("mobile", phoneNumber);
		data.put("msgType", msgType);

		data.put("userType", userType);
		return data;
	}

	public static Map<String, String> getCodeMsg(String phoneNumber, String type) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("mobile", phoneNumber);
		data.put("msgType", type);
		return data;
	}

	/**
	 * The phone number is sent as loginId; x and y pass through as strings in whatever form the
	 * caller supplies.
	 */
	public static Map<String, String> registerData(String phoneNumber,
			String userName, String realName, String userType,
			String password, String userArea, String userAddr,
			String shopImage, String idcardImage, String serviceType, String x,
			String y, String idcardImageBack, String udid) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("loginId", phoneNumber);
		data.put("userName", userName);
		data.put("realName", realName);
		data.put("userType", userType);
		data.put("password", password);

		data.put("userArea", userArea);
		data.put("userAddr", userAddr);
		data.put("shopImage", shopImage);
		data.put("idcardImage", idcardImage);

		data.put("serviceType", serviceType);
		data.put("x", x);
		data.put("y", y);

		data.put("idcardImageBack", idcardImageBack);

		data.put("udid", udid);
		return data;

	}

	/**
	 * Derives a device string without storing it. The ANDROID_ID hash forms the UUID's high 64
	 * bits. The low 64 bits are the device id hash shifted left 32 and ORed with the SIM serial
	 * hash. A fixed suffix is then appended.
	 */
	public static String getSoleKnow(Activity aty) {
		final TelephonyManager tm = (TelephonyManager) aty
				.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		tmSerial = tm.getSimSerialNumber();
		androidId = Settings.Secure.getString(
				aty.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Missing values are replaced by fixed words so that hashCode never runs on null; the
		// result changes if a real value appears later.
		if (tmDevice == null) {
			tmDevice = "tmDevice";
		}
		if (tmSerial == null) {
			tmSerial = "tmSerial";
		}
		if (androidId == null) {
			androidId = "androidId";
		}

		String saltMD5 = "ifindyou_commerce";

		// For example, a device hash of 1 and a serial hash of 2 give low bits 0x0000000100000002.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String unique = deviceUuid.toString() + "_" + saltMD5;

		return unique;
	}

	/**
	 * Description: 服务订单存本地，保证最高值
	 */
	public static void setMaxOrder(Context context, ServiceSala sala) {

		// Keeps the highest order id seen. With "120" stored, an incoming "118" changes nothing
		// and "125" replaces it. Both values must parse as int, or parseInt throws
		// NumberFormatException. Null or empty ids are skipped, and before anything has been saved
		// the default "0" is used.
		SharedPreferences sharedata = context.getSharedPreferences(
				Contants.SHARE.orderId4max, Context.MODE_PRIVATE);
		String orderId = sharedata.getString("orderId", "0");
		int maxOrderId = Integer.parseInt(orderId);
		String id = sala.getOrderId();
		if (id != null && !"".equals(id) && Integer.parseInt(id) > maxOrderId) {
			SharedPreferences.Editor editor = sharedata.edit();
			editor.putString("orderId", id);
			editor.commit();
		}

	}

	public static int getVersionCode(Context context) {

		// This stays 0 when the package lookup fails, so callers receive 0 instead of an
		// exception.
		int versionCode = 0;
		try {

			versionCode = context.getPackageManager().getPackageInfo(
					"com.jalvovo.ifindyou.commerce", 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return versionCode;
	}
}
