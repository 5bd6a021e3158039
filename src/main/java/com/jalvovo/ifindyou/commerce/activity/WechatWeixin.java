/*
 * Shares a fixed title and text to WeChat chats or WeChat Moments through the share SDK and
 * reports the outcome with a toast. Each SDK callback only packs a result kind in arg1 (1
 * complete, 2 error, 3 cancel) and the action in arg2, then posts it to a Handler bound to the
 * constructing thread's Looper. handleMessage turns that message into toast text on that thread.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.ShareQuik;

import java.util.HashMap;

public class WechatWeixin implements Handler.Callback, WeiboActionListener {

	private ShareActivity context;
	private Handler handler;
	
	public WechatWeixin(ShareActivity activity) {
		context = activity;
		// Handler(Callback) binds to the current thread's Looper, so this object must be
		// constructed on a thread that has one, such as the main thread.
		handler = new Handler(this);
	}
	
	@Override
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> res) {
		DLog.log("WechatWeixin onComplete");
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
		
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		DLog.log("WechatWeixin onCancel");
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		t.printStackTrace();
		DLog.log("WechatWeixin onError");
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		handler.sendMessage(msg);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The default text comes from the action code. Complete and error replace it with fixed
		// messages, while a cancel (arg1 3) keeps the action text and shows only if it is
		// non-empty.
		String expName = ShareQuik.actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: 
		{
			expName = "分享成功！";
		}
			break;
		case 2: {
			expName = "分享失败！";
		}
			break;
		}
		if(expName != null && !"".equals(expName)){
			Toast.makeText(context, expName, Toast.LENGTH_LONG).show();
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	/**微信*/
	public void shareWeixin(){
		DLog.log("shareWeixin call");
		String name = "Wechat";
		// The platform is looked up by name and this object is registered as its listener before
		// share is called, so the result comes back here.
		AbstractWeibo weibo = AbstractWeibo.getWeibo(context, name);
		weibo.setWeiboActionListener(this);
		
		WechatHelper.ShareParams sp = new Wechat.ShareParams();
		sp.title = context.getString(R.string.wechat_title);
		sp.text = context.getString(R.string.share_content_wx);
		sp.shareType = 1;
		weibo.share(sp);
	}
	
	/**微信朋友圈*/
	public void shareWeixinFriend(){
		DLog.log("shareWeixinFriend call");
		String name = "WechatMoments";
		AbstractWeibo weibo = AbstractWeibo.getWeibo(context, name);
		weibo.setWeiboActionListener(this);
		
		WechatHelper.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = context.getString(R.string.wechat_title);
		sp.text =  context.getString(R.string.share_content_wx);
		sp.shareType = 1;
		weibo.share(sp);
	}

}
