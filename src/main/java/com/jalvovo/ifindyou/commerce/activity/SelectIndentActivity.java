/*
 * Loads the logged-in user's orders that match the filter from the starting intent, using the
 * "findMyOrderList" web service, and shows them in a pull-to-refresh list. Each request runs on
 * its own background thread, parses the JSON reply with getData and posts a message to mUIHandler,
 * which alone changes the views, list and page on the main thread. onStart loads page 1 and
 * replaces the list, onRefresh puts new page-1 orders on top, and onMore appends the next page.
 * getData also stores two totals in static fields, and the load case shows them in the header.
 * Tapping an order opens its details, and back or the rule link leaves the screen.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.adaptey.MyIndentAdapter;
import com.jalvovo.ifindyou.commerce.entity.MyOrderForm;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;
import com.jalvovo.ifindyou.commerce.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户用户已接受的订单查询
 * 
 */
public class SelectIndentActivity extends Activity implements
		View.OnClickListener, PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes that the worker threads post to mUIHandler; each one selects a case in
	 * handleMessage.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * ERRORDIVISOR is posted when a load-more brings no orders, NONEWDATA when a refresh brings
	 * none, ERRORD on an error reply, a null reply or no network, and WUSHUJU when the first load
	 * finds nothing.
	 */
	public static final int ERRORDIVISOR = 3;
	public static final int NONEWDATA = 4;
	public static final int ERRORD = 5;
	public static final int WUSHUJU = 6;
	private PullDownView mPullDownView;
	private ListView mListView;
	private MyIndentAdapter mAdapter;
	/**
	 * Last page shown. It starts at 1 because the first load and every refresh always request
	 * page 1, so the first onMore asks for page 2; it goes up only when onMore brings a page. A
	 * load puts it back to 1, as it puts page 1 in list again; onRefresh does not reset it.
	 */
	private int page = 1;
	private TextView id_select, tv_count_indent, tv_count_complaint, promisesize,
			ordersize, grade_rule;
	private View frame, btn_back;
	/**
	 * Orders on screen, in display order. The adapter is built over this same list, so it is
	 * changed only in mUIHandler on the main thread and the adapter is then notified.
	 */
	LinkedList<MyOrderForm> list = new LinkedList<MyOrderForm>();
	/**
	 * Totals that getData reads from the reply's last two elements. Being static, they hold the
	 * values of whichever reply was parsed last, and WHAT_DID_LOAD_DATA shows them.
	 */
	private static String returnCount;
	private static String returncpCount;
	/**
	 * Filter sent with every request; getdate sets it once in onCreate.
	 */
	private String beginorderTime, endorderTime;
	private String orderType, orderDemo;
	private RelativeLayout lin_title;
	private TextView tx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_indent);
		lin_title = (RelativeLayout) findViewById(R.id.lin_title);
		id_select = (TextView) findViewById(R.id.id_select);
		btn_back = findViewById(R.id.btn_back);
		grade_rule = (TextView) findViewById(R.id.grade_rule);
		id_select.setBackgroundResource(R.drawable.chaxunjieguo);
		lin_title.setVisibility(View.VISIBLE);
		frame = findViewById(R.id.frame);

		tx = (TextView) findViewById(R.id.tx);

		tv_count_indent = (TextView) findViewById(R.id.tv_count_indent);
		tv_count_complaint = (TextView) findViewById(R.id.tv_count_complaint);// 被投诉

		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();

		mListView.setOnItemClickListener(this);
		btn_back.setOnClickListener(this);
		grade_rule.setOnClickListener(this);
		// getdate must run here, before onStart calls loaddata, because every request reads the
		// filter fields it sets.
		getdate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, including on return from the details screen,
		// so the list is reloaded from page 1 and page is reset.
		loaddata();
	}

	private void getdate() {
		// 得到上一个页面的数据
		Intent intent = getIntent();
		orderType = intent.getStringExtra("orderType");
		orderDemo = intent.getStringExtra("orderDemo");
		// If the two times are equal, both are sent as empty strings; otherwise both pass through
		// unchanged.
		if (intent.getStringExtra("beginorderTime").equals(
				intent.getStringExtra("endorderTime"))) {
			beginorderTime = "";
			endorderTime = "";
		} else {
			beginorderTime = intent.getStringExtra("beginorderTime");
			endorderTime = intent.getStringExtra("endorderTime");

		}
		System.out.println("-----------------" + orderType + "类型查询的类容"
				+ orderDemo + "开始时间" + beginorderTime + "结束时间" + endorderTime
				+ "");
	}

	/**
	 * 获得服务器端数据
	 */
	private void loaddata() {
		SharedPreferences sharedPreferences = getSharedPreferences("landing",
				Activity.MODE_PRIVATE);
		final String sp_id = sharedPreferences.getString("userId", null);

		Map<String, String> map = new HashMap<String, String>();
		// String.valueOf turns a missing id (null) into the text "null".
		map.put("userId", String.valueOf(sp_id));
		map.put("page", "1");
		map.put("pagesize", "10");
		map.put("orderType", orderType);
		map.put("orderDemo", orderDemo);
		map.put("beginorderTime", beginorderTime);
		map.put("endorderTime", endorderTime);
		System.out.println(map.get("orderType") + "类型" + map.get("orderDemo")
				+ "类容" + map.get("beginorderTime") + "时间"
				+ map.get("endorderTime"));

		if (NetworkUtil.isNetwork(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String data = WEBUtil.getService("findMyOrderList", map,
							"http://webService.example/",
							Utils.ORDERSERVICE);
					// A null reply posts no message at all.
					if (data != null) {
						DLog.log(data + "shuju");
						// "-500" is handled as the service's error reply, and ERRORD only ends any
						// pull action under way; any other reply is parsed as the order list.
						if ("-500".equals(data)) {
							Message msg = mUIHandler.obtainMessage(ERRORD);
							msg.sendToTarget();
						} else {

							List<MyOrderForm> datas = getData(data);

							// An empty first page shows the "no orders" frame, and the load
							// message below is still sent, so the totals and an empty list are
							// shown as well.
							if (datas.size() <= 0) {
								Message msg1 = mUIHandler.obtainMessage(WUSHUJU);
								msg1.sendToTarget();
							}
							DLog.log("初始化datasizi" + datas.size());
							final Message msg = mUIHandler
									.obtainMessage(WHAT_DID_LOAD_DATA);
							msg.obj = datas;
							msg.sendToTarget();

						}

					}

				}

			}).start();
		}

	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.isNetwork(this)) {
			// The orders shown now, copied here on the main thread, where mUIHandler changes list.
			final List<MyOrderForm> shown = new ArrayList<MyOrderForm>(list);
			new Thread() {
				@Override
				public void run() {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"landing", Activity.MODE_PRIVATE);
					String sp_id = sharedPreferences.getString("userId", null);
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", sp_id);
					map.put("page", "1");
					map.put("pagesize", "10");
					map.put("orderType", orderType);
					map.put("orderDemo", orderDemo);
					map.put("beginorderTime", beginorderTime);
					map.put("endorderTime", endorderTime);
					String data = WEBUtil.getService("findMyOrderList", map,
							"http://webService.example/",
							Utils.ORDERSERVICE);
					if (data != null) {
						if ("-500".equals(data)) {
							Message msg = mUIHandler.obtainMessage(ERRORD);
							msg.sendToTarget();
						} else {

							List<MyOrderForm> datas = getData(data);
							DLog.log("刷新时的datasazi");
							if (datas.size() >= 1) {

								DLog.log(datas.size()
										+ "------datasazi--");
								// 拿出datas中的id与list中的id比较，有相等的不添加
								List<MyOrderForm> newdatas = new ArrayList<MyOrderForm>();
								for (int ds = 0; ds < datas.size(); ds++) {
									MyOrderForm info = datas.get(ds);
									boolean isNew = true;
									// Linear scan of shown for each new item. optString gives ""
									// for a missing id, so getId is never null on parsed items.
									for (int j = 0; j < shown.size(); j++) {
										MyOrderForm listvalue = shown.get(j);
										if (info.getId().equals(
												listvalue.getId())) {
											isNew = false;
											break;
										}
									}
									if (isNew) {
										newdatas.add(info);
									}
								}

								final Message msg = mUIHandler
										.obtainMessage(WHAT_DID_REFRESH);
								msg.obj = newdatas;
								msg.sendToTarget();
							} else {
								final Message msg = mUIHandler
										.obtainMessage(NONEWDATA);

								msg.sendToTarget();
							}

						}

					} else {
						// A null reply ends the refresh through ERRORD.
						mUIHandler.obtainMessage(ERRORD).sendToTarget();
					}

				}

			}.start();
		} else {
			mUIHandler.obtainMessage(ERRORD).sendToTarget();
		}

	}

	@Override
	public void onMore() {
		// The next page is asked for; page advances only when WHAT_DID_MORE brings it.
		SharedPreferences sharedPreferences = getSharedPreferences("landing",
				Activity.MODE_PRIVATE);
		String sp_id = sharedPreferences.getString("userId", null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", sp_id);
		// Example: page 1 sends "2", and after that page arrives page is 2, so the next call sends
		// "3".
		map.put("page", "" + (page + 1));
		map.put("pagesize", "10");
		map.put("orderType", orderType);
		map.put("orderDemo", orderDemo);
		map.put("beginorderTime", beginorderTime);
		map.put("endorderTime", endorderTime);

		if (NetworkUtil.isNetwork(this)) {
			new Thread() {
				@Override
				public void run() {
					String data = WEBUtil.getService("findMyOrderList", map,
							"http://webService.example/",
							Utils.ORDERSERVICE);
					if (data != null) {

						if ("-500".equals(data)) {
							Message msg = mUIHandler.obtainMessage(ERRORD);
							msg.sendToTarget();
						} else {

							List<MyOrderForm> datas = getData(data);
							DLog.log(datas.size() + "加载");
							// An empty page shows "no more orders" through ERRORDIVISOR, and the
							// next onMore asks for it again.
							if (datas.size() >= 1) {
								final Message msg = mUIHandler
										.obtainMessage(WHAT_DID_MORE);
								msg.obj = datas;

								msg.sendToTarget();
							} else {
								Message msg1 = mUIHandler
										.obtainMessage(ERRORDIVISOR);
								msg1.sendToTarget();
							}
						}

					} else {
						mUIHandler.obtainMessage(ERRORD).sendToTarget();
					}

				}

			}.start();

		} else {
			mUIHandler.obtainMessage(ERRORD).sendToTarget();
		}
	}

	/**
	 * 将json数据转换为订单列表，最后两项分别带有returnCount与returncpCount。
	 */
	public static List<MyOrderForm> getData(String json) {
		// Orders parsed before any JSONException are still returned, so a reply that is not a JSON
		// array gives an empty list.
		List<MyOrderForm> infos = new ArrayList<MyOrderForm>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			// The array must hold the orders first, then an object with returnCount, then one with
			// returncpCount. Example: length 5 gives orders from indices 0 to 2, returnCount from
			// 3 and returncpCount from 4; length 1 gives only returncpCount and no orders.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (i == jsonArray.length() - 1) {
					returncpCount = jsonObject.optString("returncpCount");
				}
				if (i == jsonArray.length() - 2) {
					returnCount = jsonObject.optString("returnCount");
				}
				DLog.log("----" + returncpCount + "----------" + returnCount);
				MyOrderForm info = new MyOrderForm();
				if (i < jsonArray.length() - 2) {
					info.setId(jsonObject.optString("id"));// 订单ID
					info.setOrderId(jsonObject.optString("orderId"));
					info.setUserId(jsonObject.optString("userId"));
					info.setDistance(jsonObject.optString("distance"));
					info.setOrderTime(jsonObject.optString("orderTime"));
					info.setOrderArea(jsonObject.optString("orderArea"));
					info.setOrderAddr(jsonObject.optString("orderAddr"));
					info.setContactMobile(jsonObject.optString("contactMobile"));
					info.setUserName(jsonObject.optString("userName"));
					info.setEvaluateLevel(jsonObject.optString("evaluateLevel"));
					info.setOrderDemo(jsonObject.optString("orderDemo"));
					info.setVoiceUrl(jsonObject.optString("voiceUrl"));
					info.setTransmissionType(jsonObject
							.optString("transmissionType"));
					info.setOrderType(jsonObject.optString("orderType"));// 订单类型
					info.setOrderPrice(jsonObject.optString("orderPrice"));
					info.setContent(jsonObject.optString("content"));
					infos.add(info);
				}

			}
			return infos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, HistoryDetailsActivity.class);
		// position is used directly as an index into list, so the adapter must show list in the
		// same order.
		intent.putExtra("userName", list.get(position).getUserName());
		intent.putExtra("voiceUrl", list.get(position).getVoiceUrl());
		intent.putExtra("orderDemo", list.get(position).getOrderDemo());
		intent.putExtra("orderId", list.get(position).getOrderId());
		intent.putExtra("userId", list.get(position).getUserId());
		intent.putExtra("contactMobile", list.get(position).getContactMobile());
		intent.putExtra("orderType", list.get(position).getOrderType());
		intent.putExtra("transmissionType", list.get(position)
				.getTransmissionType());
		intent.putExtra("orderTime", list.get(position).getOrderTime());
		intent.putExtra("distance", list.get(position).getDistance());
		intent.putExtra("orderArea", list.get(position).getOrderArea());
		intent.putExtra("orderAddr", list.get(position).getOrderAddr());
		intent.putExtra("orderPrice", list.get(position).getOrderPrice());
		intent.putExtra("content", list.get(position).getContent());
		intent.putExtra("evaluateLevel", list.get(position).getEvaluateLevel());
		startActivity(intent);

	}

	/**
	 * Created with the activity on the main thread, so every case runs there and can change the
	 * views, list and page without locking.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// The totals come from the static fields set by the getData call for the reply
				// that produced this message.
				tv_count_indent.setText(returnCount);
				tv_count_complaint.setText("被投诉  " + returncpCount);
				if (msg.obj == null) {
					break;
				}
				List<MyOrderForm> lists = (List) msg.obj;
				list.clear();
				list.addAll(lists);
				// Page 1 is now what is shown, so the next onMore asks for page 2.
				page = 1;
				// Load and refresh both build a new adapter over list and set it on the ListView
				// again.
				mAdapter = new MyIndentAdapter(SelectIndentActivity.this, list);
				mListView.setAdapter(mAdapter);

				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:
				List<MyOrderForm> newdatas = (List) msg.obj;
				// New orders go on top, in reply order, above those already shown.
				list.addAll(0, newdatas);
				mAdapter = new MyIndentAdapter(SelectIndentActivity.this, list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				List<MyOrderForm> newdatas1 = (List) msg.obj;
				// Counts the page that has just arrived.
				page++;
				// The adapter already holds list, so notifying it keeps the scroll position.
				list.addAll(newdatas1);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();

				break;
			case ERRORDIVISOR:
				Toast.makeText(SelectIndentActivity.this, "没有更多订单", Toast.LENGTH_LONG).show();
				mPullDownView.notifyDidMore();
				break;
			case ERRORD:
				// An error, no reply or no network ends the refresh or load-more under way.
				mPullDownView.notifyDidRefresh();
				mPullDownView.notifyDidMore();
				break;
			case WUSHUJU:
				// loaddata posts this just before the load message that carries the empty list, so
				// the two are handled in that order.
				mPullDownView.setBackgroundResource(R.drawable.dd);
				tx.setText("抱歉，没有找到相关订单");
				frame.setVisibility(View.VISIBLE);
				break;
			case NONEWDATA:
				Toast.makeText(SelectIndentActivity.this, "没有更多订单", Toast.LENGTH_LONG).show();
				mPullDownView.notifyDidRefresh();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Both links open another screen and then finish this one.
		switch (v.getId()) {
		case R.id.btn_back:
			intent = new Intent(this, QueryOrderFromActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.grade_rule:
			intent = new Intent(this, GradeRuleActivity2.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the query form and finishes this screen; super.onKeyDown still runs
		// afterwards, and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, QueryOrderFromActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
