/*
 * Fetches the list of service types from the "getServiceType" web service on a background thread
 * and shows it in a list through a selection adapter. The thread stores the parsed list in infos
 * and posts to handler, which either builds the adapter or shows an error toast, hiding the
 * loading layout in both cases. The submit button returns the selected types to the caller as one
 * comma-joined string under result code 200 and closes the screen.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.adaptey.SelectServerAdapter;
import com.jalvovo.ifindyou.commerce.entity.ServiceTypeInfo;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.JSONHelp;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.ArrayList;
import java.util.List;

public class SerlectServerActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Message codes that the fetch thread posts to handler.
	 */
	private static final int GET_TYPES_SUCCESS=1;
	private static final int GET_TYPES_ERR=0;
	private Button btn_submit_ok;
	private RelativeLayout rl_loging;
	private ListView lv_service_types;
	private SelectServerAdapter selectServerAdapter;
	private List<ServiceTypeInfo> infos=new ArrayList<ServiceTypeInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_servrtype);
		
		btn_submit_ok=(Button)findViewById(R.id.btn_submit_ok);
		lv_service_types=(ListView)findViewById(R.id.lv_service_types);
		rl_loging=(RelativeLayout)findViewById(R.id.rl_loging);
		
		btn_submit_ok.setOnClickListener(this);
		
		// With no network no request is made, so the loading layout stays visible and onClick
		// keeps ignoring taps.
		if (NetworkUtil.isNetwork(this)) {
			new Thread() {
				@Override
				public void run() {
					String data = WEBUtil.getService("getServiceType", "http://webService.example/",
							Utils.USER_SERVICE);
					DLog.log(data);
					try {
						// "-501" and "-500" are the service's error replies, and anything else is
						// parsed as the type list; a reply that does not parse is an error too.
						// infos is replaced before the success message is sent, so the handler
						// sees the new list.
						if (!"-501".equals(data) && !"-500".equals(data)) {
							infos = JSONHelp.getServiceTypes(data);
							Message msg = new Message();
							msg.what = GET_TYPES_SUCCESS;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = GET_TYPES_ERR;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(GET_TYPES_ERR);
					}
				}
			}.start();
		}
		
	}
	/**
	 * Created on the main thread with the activity, so its cases can change the list and loading
	 * views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_TYPES_SUCCESS:
				selectServerAdapter=new SelectServerAdapter(infos,SerlectServerActivity.this);
				lv_service_types.setAdapter(selectServerAdapter);
				rl_loging.setVisibility(View.GONE);
				break;
			case GET_TYPES_ERR:
				rl_loging.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "获取服务失败，请重新获取。", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Ignored until GET_TYPES_SUCCESS has created the adapter.
		if (selectServerAdapter == null) {
			return;
		}
		List<String>types=selectServerAdapter.getTypes();
		StringBuilder builder=new StringBuilder();
		// Each type is followed by a comma, the last one included; example: types a and b give
		// "a,b,".
		for (int i = 0; i < types.size(); i++) {
			builder.append(types.get(i).toString()+",");
		}
		String type=builder.toString();
		Intent intent=new Intent();
		intent.putExtra("type", type);
		// The calling activity receives result code 200 with the joined types in the "type" extra.
		setResult(200, intent);
		finish();
	}
}
