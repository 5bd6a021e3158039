/*
 * Shows a ranking of online time, requested for today's date on creation. If a network is present,
 * it builds the request from the stored user id and today's year, month and day, then calls the
 * web service on a worker thread. The worker parses a JSON reply into HonorOrderInfo rows and
 * posts them to the main-thread handler, which fills the list. A null or "-500" reply posts an
 * error toast instead. Back always returns to SetingActivity.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.adaptey.HonourTimeAdapter;
import com.jalvovo.ifindyou.commerce.entity.HonorOrderInfo;
import com.jalvovo.ifindyou.commerce.util.DataUtil;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 服务时长榜：this month's ranking by online time, fetched once when the screen is created.
 */
public class HonorOrderActivity extends Activity {

	/**
	 * Message codes passed from the worker thread to the handler.
	 */
	private final int GET_DATE_ERR = 0;
	private final int GET_DATE_SUCCESS = 1;

	private ListView lv_honor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.honor_list);
		lv_honor = (ListView) findViewById(R.id.lv_honor);
		lv_honor.setDividerHeight(0);
		// Without a network nothing is requested, so the list stays empty and no message is shown.
		iniDate();
	}

	/**
	 * 获取网络数据
	 */
	private void iniDate() {
		if (NetworkUtil.isNetwork(this)) {
			SharedPreferences sp = getSharedPreferences("landing", MODE_PRIVATE);
			Calendar cal = Calendar.getInstance();
			// Calendar months run from 0 to 11, so one is added: month index 2 goes out as "3".
			final Map<String, String> map = DataUtil.getTime(sp.getString("userId", ""),
					String.valueOf(cal.get(Calendar.YEAR)),
					String.valueOf(cal.get(Calendar.MONTH) + 1),
					String.valueOf(cal.get(Calendar.DATE)));
			new Thread() {
				@Override
				public void run() {
					String json = WEBUtil.getService(Utils.GET_USER_HONOUR_TIME, map,
							"http://webService.example/", Utils.USER_TIME);
					Message msg = new Message();
					// "-500" and "-501" are not JSON and are kept away from Gson. A "-501" reply
					// posts no message, so the list just stays as it is.
					if (json != null && !"-500".equals(json) && !"-501".equals(json)) {
						msg.obj = new Gson().fromJson(json,
								new TypeToken<List<HonorOrderInfo>>() {}.getType());
						msg.what = GET_DATE_SUCCESS;
						handler.sendMessage(msg);
					} else if (json == null || "-500".equals(json)) {
						msg.what = GET_DATE_ERR;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * list view.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATE_ERR:
				Toast.makeText(HonorOrderActivity.this, "获取数据失败，请重试",
						Toast.LENGTH_LONG).show();
				break;
			case GET_DATE_SUCCESS:
				List<HonorOrderInfo> list = (List<HonorOrderInfo>) msg.obj;
				// Gson yields null for a JSON null reply, and the empty list keeps the adapter
				// from receiving null.
				if (list == null) {
					list = new ArrayList<HonorOrderInfo>();
				}
				lv_honor.setAdapter(new HonourTimeAdapter(list, HonorOrderActivity.this));
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens SetingActivity and finishes this screen, and the key is still passed on to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, SetingActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
