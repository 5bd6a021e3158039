/*
 * Share callback that only logs: it writes the result map to DLog on completion, prints the stack
 * trace on error, and ignores cancellation.
 */
package com.jalvovo.ifindyou.commerce.activity;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.jalvovo.ifindyou.commerce.util.DLog;

import java.util.HashMap;

public class OneKeyShareCallback implements WeiboActionListener {

	@Override
	public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
		DLog.log(res.toString() );
		return;
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		t.printStackTrace();
		return;
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		return;
	}

}
