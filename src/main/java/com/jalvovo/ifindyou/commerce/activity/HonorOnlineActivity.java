/*
 * Fetches the user's honour data from the getMyOrderNumber service on a worker thread and parses
 * it with Gson into an untyped List. It hands that list to handler, which, on the main thread,
 * binds it to lv_honor through a HonourAdapter or shows a failure toast. Without network, no
 * request is made and no message is sent. The back key leaves for SetingActivity.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.adaptey.HonourAdapter;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.ArrayList;
import java.util.List;

public class HonorOnlineActivity extends Activity{

	/**
	 * Message codes read by handler's switch.
	 */
	private final int GET_DATE_ERR=0;
	private final int GET_DATE_SUCCESS=1;
	
	private ListView lv_honor;
	/**
	 * Written and read only on the worker thread in iniDate.
	 */
	private String json;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.honor_list);
		lv_honor=(ListView) findViewById(R.id.lv_honor);
		lv_honor.setDividerHeight(0);
		iniDate();
	}
	
	/**
	 * 获取网络数据
	 */
	private void iniDate() {
		if (NetworkUtil.isNetwork(this)) {
			new Thread() {

				@Override
				public void run() {
					json = WEBUtil.getService("getMyOrderNumber",
							"http://webservice.example/",
							Utils.USER_HONOUR);
					// A "-501" reply posts nothing, so there is no toast and no adapter. A null or
					// "-500" reply, or any other reply that is not a JSON array, posts GET_DATE_ERR.
					if (json != null && !"-500".equals(json)
							&& !"-501".equals(json)) {
						Gson gson = new Gson();
						List list;
						try {
							// With List.class, Gson builds its default types, so JSON objects come
							// back as maps and numbers as Double rather than typed entities. A
							// reply of the JSON text null yields a null list.
							list = gson.fromJson(json, List.class);
						} catch (JsonSyntaxException e) {
							handler.sendEmptyMessage(GET_DATE_ERR);
							return;
						}
						Message msg = new Message();
						msg.obj = list;
						msg.what = GET_DATE_SUCCESS;
						handler.sendMessage(msg);
					} else if (json == null || "-500".equals(json)) {
						Message msg = new Message();
						msg.what = GET_DATE_ERR;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}

	}
	
	private Handler handler = new Handler() {
		// Rebuilt on every success message and handed to the list view.
		private HonourAdapter adapter;

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATE_ERR:
				Toast.makeText(HonorOnlineActivity.this, "获取数据失败，请重试",
						Toast.LENGTH_LONG).show();
				break;
			case GET_DATE_SUCCESS:
				try {
					List list = (List) msg.obj;
					// A null list, from a JSON null reply, is replaced by an empty one so the
					// adapter always gets a list; an empty list is passed on unchanged.
					if (list==null||list.size() <= 0) {
						if (list == null) {
							list = new ArrayList();
						}
					}
					adapter = new HonourAdapter(list, HonorOnlineActivity.this);
					lv_honor.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   if(keyCode==KeyEvent.KEYCODE_BACK)
	   {
			// Back starts SetingActivity and finishes this screen; super then still handles the
			// key.
			Intent intent=new Intent(this,SetingActivity.class);
			startActivity(intent);
			finish();
	   }
		return super.onKeyDown(keyCode, event);
	}
	
}
