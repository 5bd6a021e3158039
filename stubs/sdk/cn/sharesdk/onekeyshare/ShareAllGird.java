// Stand-in for ShareSDK's one-key share grid (ShareSDK, a share service): shares the Intent's
// title and text on its "platform", or on the platform picked from a list when it names none,
// and reports to a new instance of the listener class named by "callback".
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;
import cn.sharesdk.wechat.utils.WechatHelper;

public class ShareAllGird {
	private static final String[] PLATFORMS = { "SinaWeibo", "Wechat", "WechatMoments" };
	private final Context context;

	public ShareAllGird(Context context) {
		this.context = context;
	}

	public void show(final Intent intent) {
		String platform = intent.getStringExtra("platform");
		if (platform != null) {
			share(platform, intent);
		} else {
			new AlertDialog.Builder(context).setTitle(intent.getStringExtra("title"))
					.setItems(PLATFORMS, (dialog, which) -> share(PLATFORMS[which], intent)).show();
		}
	}

	private void share(String platform, Intent intent) {
		AbstractWeibo weibo = AbstractWeibo.getWeibo(context, platform);
		String callback = intent.getStringExtra("callback");
		if (callback != null) {
			try {
				weibo.setWeiboActionListener((WeiboActionListener) Class.forName(callback)
						.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(callback, e);
			}
		}
		WechatHelper.ShareParams params = new WechatHelper.ShareParams();
		params.title = intent.getStringExtra("title");
		params.text = intent.getStringExtra("text");
		weibo.share(params);
	}
}
