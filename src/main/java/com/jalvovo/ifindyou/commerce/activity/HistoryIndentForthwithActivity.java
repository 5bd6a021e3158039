/*
 * Shows the user's instant orders (orderType 1) in a pull-down list, fetched from the
 * findMyOrderList web service ten at a time. loaddata, onRefresh and onMore each call the service
 * on a worker thread, parse the reply with getData, and post a message to mUIHandler. The handler
 * runs on the main thread and alone changes list, the adapter, the count labels and the pull-down
 * state. getData also stores the order and complaint counts in static fields, which the first-load
 * message then shows. Tapping a row sends that order's fields to a details screen.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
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
import com.jalvovo.ifindyou.commerce.view.PullDownView.OnPullDownListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryIndentForthwithActivity extends Activity implements
		OnPullDownListener, OnItemClickListener, OnClickListener {
	private ListView mListView;

	/**
	 * Rebuilt over list on first load and on refresh; load-more only notifies it, so it must
	 * already exist before a load-more result arrives.
	 */
	private MyIndentAdapter mAdapter;

	private PullDownView mPullDownView;

	/**
	 * Written by getData on a worker thread and read by the handler on the main thread; the
	 * message send happens after the write, so the handler sees the new value.
	 */
	private static String returnCount;
	private static String returncpCount;
	private TextView tx, tv_grade_rule, tv_count_indent, tv_count_complaint;
	private TextView ordersize, promisesize;
	/** 没有数据提示框 */
	private View frame;
	/**
	 * Last page merged into list; starts at 1 because loaddata fetches page 1.
	 */
	private int page = 1;
	/**
	 * Message codes 3 to 6 sit beside the private codes 0 to 2, so every what value handled by
	 * mUIHandler is distinct.
	 */
	public static final int ERRORDIVISOR = 3;
	public static final int NONEWDATA = 4;

	public static final int ERRORD = 5;
	public static final int WUSHUJU = 6;

	private static final int WHAT_DID_LOAD_DATA = 0;

	private static final int WHAT_DID_REFRESH = 1;

	private static final int WHAT_DID_MORE = 2;

	/**
	 * Rows shown by the adapter, in display order; onItemClick indexes it by list position.
	 */
	LinkedList<MyOrderForm> list = new LinkedList<MyOrderForm>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_indent);
		/** 初始化数据 */
		loaddata();

		tv_grade_rule = (TextView) findViewById(R.id.grade_rule);
		tv_count_indent = (TextView) findViewById(R.id.tv_count_indent);
		tv_count_complaint = (TextView) findViewById(R.id.tv_count_complaint);
		frame = findViewById(R.id.frame);
		tx = (TextView) findViewById(R.id.tx);
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		tv_grade_rule.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(HistoryIndentForthwithActivity.this,
						GradeRuleActivity2.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only btn_back is handled: it opens SetingActivity and closes this screen.
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent(HistoryIndentForthwithActivity.this,
					SetingActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Built on the main thread with the default constructor, so it is bound to the main looper and
	 * every case below runs on the UI thread.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// The counts come from the static fields that getData set while parsing this same
				// reply.
				tv_count_indent.setText(returnCount);
				tv_count_complaint.setText("被投诉  " + returncpCount);

				if (msg.obj != null) {

						@SuppressWarnings("unchecked")
						List<MyOrderForm> lists = (List<MyOrderForm>) msg.obj;
						// Every adapter is built over the same list, so list stays the single
						// source for item clicks.
						list.addAll(lists);
						mAdapter = new MyIndentAdapter(
								HistoryIndentForthwithActivity.this, list);
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();

						mPullDownView.notifyDidLoad();

						break;
				}
			case WHAT_DID_REFRESH:
				@SuppressWarnings("unchecked")
				List<MyOrderForm> tmp = (List<MyOrderForm>) msg.obj;
				// Refreshed orders go in front of the existing ones, newest first; an empty tmp
				// still rebuilds the adapter.
				list.addAll(0, tmp);
				mAdapter = new MyIndentAdapter(
						HistoryIndentForthwithActivity.this, list);
				mListView.setAdapter(mAdapter);

				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();

				break;
			case WHAT_DID_MORE:
				@SuppressWarnings("unchecked")
				List<MyOrderForm> tmp1 = (List<MyOrderForm>) msg.obj;
				// page is raised only here, so a failed or empty load-more asks for the same page
				// next time.
				page++;
				// The adapter already holds list, so notifying it keeps the scroll position.
				list.addAll(tmp1);

				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			case ERRORDIVISOR:
				Toast.makeText(HistoryIndentForthwithActivity.this,
						"没有更多订单可加载", Toast.LENGTH_LONG).show();
				mPullDownView.notifyDidMore();
				break;
			case NONEWDATA:
				Toast.makeText(HistoryIndentForthwithActivity.this,
						"当前以是最新值，无需刷新", Toast.LENGTH_LONG).show();
				mPullDownView.notifyDidRefresh();
				break;
			case ERRORD:
				// JSON以及网络问题: ends the refresh or load-more under way.
				mPullDownView.notifyDidRefresh();
				mPullDownView.notifyDidMore();
				break;
			case WUSHUJU:
				// An empty first load or refresh shows the empty-state frame with its text.
				mPullDownView.setBackgroundResource(R.drawable.dd);
				tx.setText("当前没有即时订单");
				frame.setVisibility(View.VISIBLE);
				break;
			}

		}
	};

	/**
	 * 初始化数据里
	 * */
	private void loaddata() {
		// The user id is read from the "landing" preferences; sp_id + "" turns a missing id into
		// the text "null".
		SharedPreferences sharedPreferences = getSharedPreferences("landing",
				Context.MODE_PRIVATE);
		final String sp_id = sharedPreferences.getString("userId", null);
		final Map<String, String> map = new HashMap<String, String>();
		map.put("userId", sp_id + "");
		map.put("page", 1 + "");
		map.put("pagesize", 10 + "");
		map.put("orderType", 1 + "");
		map.put("orderDemo", "");
		map.put("beginorderTime", "");
		map.put("endorderTime", "");
		// With no network nothing is posted, so the list stays empty and no empty-state frame
		// appears.
		if (NetworkUtil.isNetwork(this)) {
			new Thread() {
				public void run() {
					String json = WEBUtil.getService("findMyOrderList", map,
							"http://webService.orders.example/", Utils.ORDERSERVICE);
					if (json != null) {
						DLog.log(json + "shuju");
						// A reply of exactly "-500" becomes ERRORD and a null reply posts no
						// message, so no orders are shown in either case.
						if ("-500".equals(json)) {
							Message msg = mUIHandler.obtainMessage(ERRORD);
							msg.sendToTarget();
						} else {
							List<MyOrderForm> data = getData(json);
							// When the reply has no orders, both WUSHUJU and then
							// WHAT_DID_LOAD_DATA are posted; the second one still sets the counts
							// and an empty adapter.
							if (data.size() <= 0) {
								Message msg = mUIHandler.obtainMessage(WUSHUJU);
								msg.sendToTarget();
							}
							DLog.log("初始化datasizi" + data.size());
							Message msg = mUIHandler
									.obtainMessage(WHAT_DID_LOAD_DATA);
							msg.obj = data;
							msg.sendToTarget();
						}
					}
				}
			}.start();
		}
	}

	@Override
	public void onRefresh() {
		// The worker compares against a copy taken here, while only the main thread changes list.
		final List<MyOrderForm> shown = new ArrayList<MyOrderForm>(list);
		if (NetworkUtil.isNetwork(this)) {
			new Thread() {
				public void run() {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"landing", Context.MODE_PRIVATE);
					String sp_id = sharedPreferences.getString("userId", null);
					Map<String, String> map = new HashMap<String, String>();
					map.put("userId", sp_id);
					map.put("page", 1 + "");
					map.put("pagesize", 10 + "");
					map.put("orderType", 1 + "");
					map.put("orderDemo", "");
					map.put("beginorderTime", "");
					map.put("endorderTime", "");
					String json = WEBUtil.getService("findMyOrderList", map,
							"http://webService.orders.example/", Utils.ORDERSERVICE);

					if (json != null) {
						// Same request as loaddata, always page 1, so refresh only looks for
						// orders newer than those in list.
						if ("-500".equals(json)) {
							Message msg = mUIHandler.obtainMessage(ERRORD);
							msg.sendToTarget();
						} else {

							List<MyOrderForm> data = getData(json);
							// An empty page 1 posts WUSHUJU and then NONEWDATA from the else
							// branch below.
							if (data.size() <= 0) {

								Message msg = mUIHandler.obtainMessage(WUSHUJU);
								msg.sendToTarget();
							}
							DLog.log("刷新时的datasazi");
							if (data.size() >= 1) {
								DLog.log(data.size() + "------datasazi--");
								List<MyOrderForm> tmp = new ArrayList<MyOrderForm>();
								// 只保留列表中尚未存在的订单
								for (int i = 0; i < data.size(); i++) {
									MyOrderForm order = data.get(i);
									boolean has = false;
									// Orders are matched by getId equality; for shown ids {a, b}
									// and fetched ids {c, a}, tmp becomes {c}. The cost is fetched
									// size times shown size.
									for (int j = 0; j < shown.size(); j++) {
										MyOrderForm existing = shown.get(j);
										if (order.getId().equals(
												existing.getId())) {
											has = true;
											break;
										}
									}
									if (!has) {
										tmp.add(order);
									}

								}
								// 发送数据
								Message msg = mUIHandler
										.obtainMessage(WHAT_DID_REFRESH);
								msg.obj = tmp;
								msg.sendToTarget();
							} else {
								Message msg = mUIHandler
										.obtainMessage(NONEWDATA);
								msg.sendToTarget();
							}

						}
					} else {
						// A null reply here, unlike in loaddata, posts ERRORD so the refresh
						// indicator is ended.
						Message msg = mUIHandler.obtainMessage(ERRORD);
						msg.sendToTarget();
					}
				}
			}.start();
		} else {
			Message msg = mUIHandler.obtainMessage(ERRORD);
			msg.sendToTarget();
		}
	}

	@Override
	public void onMore() {
		// The next page is asked for; page goes up only when WHAT_DID_MORE brings it.
		SharedPreferences sharedPreferences = getSharedPreferences("landing",
				Context.MODE_PRIVATE);
		String sp_id = sharedPreferences.getString("userId", null);
		final Map<String, String> map = new HashMap<String, String>();
		map.put("userId", sp_id);
		// page + 1 as text; with page 2, this asks for page 3.
		map.put("page", page + 1 + "");
		map.put("pagesize", 10 + "");
		map.put("orderType", 1 + "");
		map.put("orderDemo", "");
		map.put("beginorderTime", "");
		map.put("endorderTime", "");
		if (NetworkUtil.isNetwork(this)) {
			new Thread() {
				public void run() {
					String json = WEBUtil.getService("findMyOrderList", map,
							"http://webService.orders.example/", Utils.ORDERSERVICE);
					if (json != null) {
						if ("-500".equals(json)) {
							Message msg = mUIHandler.obtainMessage(ERRORD);
							msg.sendToTarget();

						} else {
							List<MyOrderForm> data = getData(json);
							DLog.log(data.size() + "加载");
							// An empty page means the end of the list and posts ERRORDIVISOR,
							// which ends load-more with a toast.
							if (data.size() >= 1) {
								// 发送数据
								Message msg = mUIHandler
										.obtainMessage(WHAT_DID_MORE);
								msg.obj = data;
								msg.sendToTarget();
							} else {// 无更多数据的情况
								Message msg = mUIHandler
										.obtainMessage(ERRORDIVISOR);
								msg.sendToTarget();
							}
						}

					} else {
						Message msg = mUIHandler.obtainMessage(ERRORD);
						msg.sendToTarget();
					}
				}
			}.start();
		} else {
			Message msg = mUIHandler.obtainMessage(ERRORD);
			msg.sendToTarget();
		}
	}

	/**
	 * Expects a JSON array whose last element holds returncpCount and whose second-to-last holds
	 * returnCount; all earlier elements are orders. For five elements, indices 0 to 2 become
	 * orders, index 3 gives returnCount and index 4 gives returncpCount. An array of one or two
	 * elements gives no orders, only counts.
	 */
	public static List<MyOrderForm> getData(String json) {
		List<MyOrderForm> infos = new ArrayList<MyOrderForm>();
		MyOrderForm info = null;
		try {

			// If the text is not a JSON array, the exception is caught and an empty list comes
			// back, which callers treat as no data.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// 最后两个元素分别携带投诉数和订单数
				if (i == jsonArray.length() - 1) {
					// optString yields an empty string when the key is absent, so the count fields
					// are never null after a parse that reaches these elements.
					returncpCount = jsonObject.optString("returncpCount");
				}
				if (i == jsonArray.length() - 2) {
					returnCount = jsonObject.optString("returnCount");
				}
				DLog.log("----" + returncpCount + "----------" + returnCount);
				// A fresh object is made for every element, but it is kept only for order
				// elements.
				info = new MyOrderForm();

				// 最后两个元素之外的都是订单
				if (i < jsonArray.length() - 2) {

					info.setId(jsonObject.optString("id"));
					info.setOrderId(jsonObject.optString("orderId"));
					info.setUserId(jsonObject.optString("userId"));
					info.setDistance(jsonObject.optString("distance"));
					info.setOrderTime(jsonObject.optString("orderTime"));
					info.setOrderArea(jsonObject.optString("orderArea"));
					info.setOrderAddr(jsonObject.optString("orderAddr"));
					info.setContactMobile(jsonObject
							.optString("contactMobile"));
					info.setRealName(jsonObject.optString("realName"));
					info.setUserName(jsonObject.optString("userName"));
					info.setEvaluateLevel(jsonObject
							.optString("evaluateLevel"));

					info.setOrderDemo(jsonObject.optString("orderDemo"));
					info.setVoiceUrl(jsonObject
							.optString("voiceUrl"));
					info.setTransmissionType(jsonObject.optString("transmissionType"));
					info.setOrderType(jsonObject.optString("orderType"));
					info.setOrderPrice(jsonObject.optString("orderPrice"));
					info.setContent(jsonObject.optString("content"));
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			// A malformed element partway through keeps the orders parsed before it and stops the
			// loop.
			e.printStackTrace();
		}
		return infos;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as the index into list, so the rows must map one to one onto
		// list.
		Intent intent = new Intent(HistoryIndentForthwithActivity.this,
				HistoryDetailsActivity.class);
		intent.putExtra("userName", list.get(position).getUserName());
		intent.putExtra("voiceUrl", list.get(position).getVoiceUrl());
		intent.putExtra("orderDemo", list.get(position).getOrderDemo());
		intent.putExtra("orderId", list.get(position).getOrderId());
		intent.putExtra("userId", list.get(position).getUserId());
		intent.putExtra("contactMobile", list.get(position).getContactMobile());
		intent.putExtra("orderType", list.get(position).getOrderType());
		intent.putExtra("transmissionType", list.get(position).getTransmissionType());
		intent.putExtra("orderTime", list.get(position).getOrderTime());
		intent.putExtra("distance", list.get(position).getDistance());
		intent.putExtra("orderArea", list.get(position).getOrderArea());
		intent.putExtra("orderAddr", list.get(position).getOrderAddr());
		intent.putExtra("orderPrice", list.get(position).getOrderPrice());
		intent.putExtra("content", list.get(position).getContent());
		intent.putExtra("evaluateLevel", list.get(position).getEvaluateLevel());
		startActivity(intent);
	}

	public void backView(View v) {
		switch (v.getId()) {
		// Opens GradeRuleActivity and closes this screen; the onCreate listener on the same view
		// opens GradeRuleActivity2 instead.
		case R.id.grade_rule:
			Intent intent = new Intent(HistoryIndentForthwithActivity.this,
					GradeRuleActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The toast is shown, and the key is still passed to super, so the normal back
			// handling goes on.
			Toast.makeText(getApplicationContext(), "111111111",
					Toast.LENGTH_LONG).show();
		}
		return super.onKeyDown(keyCode, event);
	}
}
