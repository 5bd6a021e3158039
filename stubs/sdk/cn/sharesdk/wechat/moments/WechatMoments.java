// Stand-in for ShareSDK's WeChat Moments platform (ShareSDK, a share service): its share
// parameters.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.wechat.utils.WechatHelper;

public class WechatMoments {
	public static class ShareParams extends WechatHelper.ShareParams {
	}
}
