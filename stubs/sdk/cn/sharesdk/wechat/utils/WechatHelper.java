// Stand-in for ShareSDK's WeChat share parameters (ShareSDK, a share service).
package cn.sharesdk.wechat.utils;

public class WechatHelper {
	public static class ShareParams {
		public String title;
		public String text;
		public int shareType;
	}
}
