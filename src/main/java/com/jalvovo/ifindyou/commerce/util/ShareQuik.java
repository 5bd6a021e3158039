/*
 * Opens the share grid for a product or for free text, and reacts to the results of share and
 * authorization actions. Results from the sharing library arrive through onComplete, onError or
 * onCancel. Each of these packs the outcome into a Message and posts it to handler: arg1 is 1 for
 * success, 2 for error and 3 for cancel, arg2 is the action and obj is the platform. So the
 * follow-up work runs on the thread that built this object. On success the handler awards score
 * and logs an event; for a product share on SinaWeibo it also records authorization and fires the
 * callback. shareType and callback are static, so the most recently constructed instance decides
 * what every later result does.
 */
package com.jalvovo.ifindyou.commerce.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;
import cn.sharesdk.onekeyshare.ShareAllGird;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.update.UpdateCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ShareQuik implements WeiboActionListener{
	/**
	 * -1 means no score channel. Any other value is passed to UserScore on each successful share
	 * and is also compared with the product-share channel.
	 */
	private static int shareType = -1;
	public final static String FILE_NAME = "/ifindyou_pic.jpg";
	/**
	 * Set by initImagePath, and null when the image could not be written.
	 */
	public static String imagePath = null;//图片路径
	/**
	 * Shared by all instances. Constructors without an UpdateCallBack replace it with an empty
	 * one, so a later construction overwrites the callback of an earlier one.
	 */
	public static UpdateCallBack callback = null;
	private Context context = null;

	public ShareQuik() {
		
	}
	
	/**
	 * Leaves shareType at whatever an earlier constructor set, because the field is static and is
	 * not reset here.
	 */
	public ShareQuik(Context context) {
		this.context = context;
		callback = new UpdateCallBack() {
			@Override
			public void doAfterUpdate() {
			}
		};
	}
	
	public ShareQuik(Context context,int shareType) {
		this.context = context;
		ShareQuik.shareType = shareType;
		callback = new UpdateCallBack() {
			@Override
			public void doAfterUpdate() {
			}
		};
	}
	
	public ShareQuik(Context context,UpdateCallBack updateCallBack){
		this.context = context;
		ShareQuik.callback = updateCallBack;
	}
	
	public ShareQuik(Context context,UpdateCallBack updateCallBack,int shareType){
		this.context = context;
		ShareQuik.shareType = shareType;
		ShareQuik.callback = updateCallBack;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * constructing this ShareQuik; the listener methods' messages are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AbstractWeibo weibo = (AbstractWeibo) msg.obj;
			// The returned label is discarded, so this call has no effect on the outcome.
			actionToString(msg.arg2);
			// When built through the no-argument constructor, the context is taken from the
			// platform object of the first result and then kept.
			if(context == null){
				context = weibo.getContext();
			}
			// Only arg1 == 1, from onComplete, does anything; errors (2) and cancels (3) fall to
			// default.
			switch (msg.arg1) {
				case 1: {
					// 成功
					if(shareType != -1){
						// The arguments are channel, type 1 and score 2. UserScore runs on its own
						// thread and does its own network, login and daily-limit checks.
						new UserScore(context,shareType,1,2).start();
					}
					new EventLog(context,SharedPreferencesHelp.getParameter(context, "landing", "userId"), "2", "用户分享", "0").start();
					// Example: with shareType equal to scoreProductShare and a completion from
					// "SinaWeibo", this sets the same "sinaWeiboAuthorize" flag that authorize
					// writes and then runs callback. Any other platform or channel skips this
					// step.
					if(Contants.USER_SCORE_CHANNEL.scoreProductShare == shareType && null != callback){
						if("SinaWeibo".equals(weibo.getName())){
							SharedPreferences spPre = context.getSharedPreferences("sinaWeiboAuthorize", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = spPre.edit();
							editor.putString("sinaWeiboAuthorize", "sinaWeiboAuthorize");
							editor.commit();
							callback.doAfterUpdate();
						}
					}
				}
				break;
				default:
				break;
			}
			
		}
	};

	@Override
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> res) {
		// Kind 1 marks success for handleMessage; res is not forwarded.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		Message msg = new Message();
		// Kind 3 reaches the default branch, so a cancel does nothing beyond this post.
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		// Kind 2; apart from the printed stack trace, t is not kept.
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}
	
	/**
	 * Maps an action code to a label. Codes 3 and 4, and anything outside 1 to 9, give "UNKNOWN".
	 */
	public static String actionToString(int action) {
		switch (action) {
			case 1: {
				return "ACTION_AUTHORIZING";
			}
			case 2: {
				return "ACTION_GETTING_FRIEND_LIST";
			}
			case 6: {
				return "ACTION_FOLLOWING_USER";
			}
			case 5: {
				return "ACTION_SENDING_DIRECT_MESSAGE";
			}
			case 7: {
				return "ACTION_TIMELINE";
			}
			case 8: {
				return "ACTION_USER_INFOR";
			}
			case 9: {
				return "ACTION_SHARE";
			}
			default: {
				return "UNKNOWN";
			}
		}
	}
	
	//初始化图片路径
	public void initImagePath() {
		// Writes the bundled share drawable once, as a JPEG, into the app's private files
		// directory; because of the existence check, later calls reuse the file without decoding
		// again.
		try{
			imagePath = context.getFilesDir().getAbsolutePath() + FILE_NAME;
			File file = new File(imagePath);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.ifindyou_share);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		}catch(Throwable t){
			t.printStackTrace();
			// An empty or half-written file would be shared as is by every later call.
			if (imagePath != null) {
				new File(imagePath).delete();
			}
			imagePath = null;
		}
	}
	
	/**
	* 商品分享
	* @param silent
	* @param platform
	*/
	private void showShare(boolean silent, String platform) {
		// Builds the extras that ShareAllGird is given: notification icon and title, title, image
		// path, link, text, optional platform, the silent flag and the receiving class name.
		Intent i = new Intent();
		i.putExtra("notif_icon", R.drawable.logo);
		i.putExtra("notif_title", context.getString(R.string.app_name));
		i.putExtra("title",context.getString(R.string.share));
		// Must run before imagePath is copied into the extras. If writing failed, the extra is
		// null.
		initImagePath();
		i.putExtra("imagePath", imagePath);
		i.putExtra("titleUrl", "http://www.shop-host.example/mobile.do");
		i.putExtra("text", context.getString(R.string.share_content_product));
		// With no platform the extra is omitted, leaving the choice to the grid; shareSina fixes
		// it to "SinaWeibo".
		if (platform != null) {
			i.putExtra("platform", platform);
		}
		i.putExtra("silent", silent);
		// Only the class name is passed, not this instance.
		i.putExtra("callback", ShareQuik.class.getName());
		new ShareAllGird(context).show(i);
	}
	
	/**
	 * 分享订单
	 * @param silent
	 * @param platform
	 * @param text
	 */
	private void showShareOrder(boolean silent, String platform,String text) {
		// Same extras as showShare, but with the wechat title resource and caller-supplied text.
		Intent i = new Intent();
		i.putExtra("notif_icon", R.drawable.logo);
		i.putExtra("notif_title", context.getString(R.string.app_name));
		i.putExtra("title",context.getString(R.string.wechat_title));
		initImagePath();
		i.putExtra("imagePath", imagePath);
		i.putExtra("titleUrl", "http://www.shop-host.example/mobile.do");
		i.putExtra("text", text);
		if (platform != null) {
			i.putExtra("platform", platform);
		}
		i.putExtra("silent", silent);
		i.putExtra("callback", ShareQuik.class.getName());
		new ShareAllGird(context).show(i);
	}

	public void shareSina(){
		showShare(false,"SinaWeibo");
	}
	
	/**
	 * 分享文本
	 * @param text
	 */
	public void showShareText(String text){
		// Passes a null platform, so no platform extra is set.
		showShareOrder(false,null,text);
	}

	//授权
	public void authorize(){
		// Registers an anonymous listener instead of this object, so a completed authorization
		// never goes through handler and awards no score.
		AbstractWeibo weibo = AbstractWeibo.getWeibo(context, "SinaWeibo");
		weibo.setWeiboActionListener(new WeiboActionListener() {
			
			@Override
			public void onError(AbstractWeibo weibo, int action, Throwable t) {
				DLog.log("authorize onError");
			}
			
			@Override
			public void onComplete(AbstractWeibo weibo, int action,
												HashMap<String, Object> res) {
				DLog.log("authorize onComplete");
				// Stores a non-empty flag in the "sinaWeiboAuthorize" file. cancelAuthorize clears
				// it to "", so the two states differ only by emptiness.
				SharedPreferences spPre = context.getSharedPreferences("sinaWeiboAuthorize", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spPre.edit();
				editor.putString("sinaWeiboAuthorize", "sinaWeiboAuthorize");
				editor.commit();
				// Called directly from the listener, without the handler hop that shares use.
				callback.doAfterUpdate();
			}
			
			@Override
			public void onCancel(AbstractWeibo weibo, int action) {}
		});
		weibo.authorize();
	}
	
	//解除授权
	public void cancelAuthorize(){
		// Mirrors authorize in reverse: removes the stored account, clears the flag to "" and
		// notifies callback.
		AbstractWeibo weibo = AbstractWeibo.getWeibo(context,"SinaWeibo");
		weibo.removeAccount();
		SharedPreferences spPre = context.getSharedPreferences("sinaWeiboAuthorize", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spPre.edit();
		editor.putString("sinaWeiboAuthorize", "");
		editor.commit();
		callback.doAfterUpdate();
	}
}
