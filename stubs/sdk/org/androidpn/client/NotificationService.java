// Stand-in for the androidpn client's NotificationService (an XMPP push client): it reads
// res/raw/androidpn (apiKey, xmppHost, xmppPort) and connects nowhere. Each message delivered to
// it, an Intent started on the service with extras id, apiKey (the configured one when absent),
// title, message and uri, goes to the app's notifier NotificationUtil, with isWorking read from
// the "working" preference.
package org.androidpn.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.Contants;
import com.jalvovo.ifindyou.commerce.util.NotificationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NotificationService extends Service {
	private final Properties config = new Properties();

	@Override
	public void onCreate() {
		super.onCreate();
		try (InputStream in = getResources().openRawResource(R.raw.androidpn)) {
			config.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Log.i("NotificationService", "push stand-in, not connecting to "
				+ config.getProperty("xmppHost") + ":" + config.getProperty("xmppPort", "5222"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String apiKey = intent.getStringExtra("apiKey");
			int isWorking = getSharedPreferences(Contants.SHARE.working, MODE_PRIVATE).getInt(
					Contants.SHARE.working, 0);
			new NotificationUtil(this, isWorking, intent.getStringExtra("id"),
					apiKey != null ? apiKey : config.getProperty("apiKey"),
					intent.getStringExtra("title"), intent.getStringExtra("message"),
					intent.getStringExtra("uri"));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
