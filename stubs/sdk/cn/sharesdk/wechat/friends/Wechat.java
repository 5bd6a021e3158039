// Stand-in for ShareSDK's WeChat friend platform (ShareSDK, a share service): its share parameters.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.wechat.utils.WechatHelper;

public class Wechat {
	public static class ShareParams extends WechatHelper.ShareParams {
	}
}
