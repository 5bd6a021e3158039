// Stand-in for ShareSDK's platform (ShareSDK, a share and sign-in service): no service is
// contacted. authorize and share report completion to the listener on the main looper, with
// action 1 (authorizing) or 9 (share); no account or token is kept.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.utils.WechatHelper;

import java.util.HashMap;

public abstract class AbstractWeibo {
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private WeiboActionListener listener;

	private AbstractWeibo(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static AbstractWeibo getWeibo(Context context, String name) {
		return new AbstractWeibo(context, name) {
		};
	}

	public Context getContext() {
		return context;
	}

	public String getName() {
		return name;
	}

	public void setWeiboActionListener(WeiboActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	public void removeAccount() {
	}

	public void share(WechatHelper.ShareParams params) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("title", params.title);
		res.put("text", params.text);
		complete(ACTION_SHARE, res);
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final WeiboActionListener target = listener;
		if (target != null) {
			// Only onComplete is ever called here; the library's platforms also report failures
			// through onError and cancels through onCancel.
			new Handler(Looper.getMainLooper()).post(() -> target.onComplete(this, action, res));
		}
	}
}
