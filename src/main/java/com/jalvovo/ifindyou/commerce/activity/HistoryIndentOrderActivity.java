/*
 * Shows the order history of the user whose id is stored under "userId" in the "landing"
 * preferences, as a pull-to-refresh list with paging. loaddata, onRefresh and onMore each call the
 * findMyOrderList service on a worker thread, parse the reply with getData and post a message code
 * to mUIHandler. Only that handler changes list, the adapter and the views, and it does so on the
 * main thread. getData also stores two counts from the tail of each reply in static fields, which
 * the first-load message shows. Tapping a row copies that order's fields into an Intent for
 * HistoryDetailsActivity, while back and the rule link open other screens and finish this one.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryIndentOrderActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener, View.OnClickListener  {	
	/**
	 * Message codes for mUIHandler: the public ones (3 to 6) report an empty page, an error or no
	 * data, and the private ones (0 to 2) carry parsed orders; all seven are read by one switch,
	 * so they must stay distinct.
	 */
	public static final int WUSHUJU = 6;
	public static final int ERRORDIVISOR = 3;
	public static final int NONEWDATA = 4;
	public static final int ERRORD = 5;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 2;
	private static final int WHAT_DID_REFRESH = 1;

	/**
	 * Page last loaded. loaddata and onRefresh always ask for page 1, so the first onMore asks for
	 * page 2, and page goes up only when WHAT_DID_MORE brings the next page.
	 */
	private int page = 1;

	private View frame;
	private MyIndentAdapter mAdapter;
	private PullDownView mPullDownView;
	private ListView mListView;

		private TextView promisesize;
		private TextView ordersize;
		private TextView tx;
	// 创建一个用来放置预约,自定义订单列表,评论
		LinkedList<MyOrderForm> list = new LinkedList<MyOrderForm>();
	/**
	 * Set by the static getData from the second-to-last and last reply elements and read by
	 * WHAT_DID_LOAD_DATA; being static, they are shared by every instance and hold the values of
	 * the latest parse, whichever request made it.
	 */
	private static String returnCount;
	private static String returncpCount;
	private TextView tv_grade_rule;
	private TextView tv_count_indent;
	private TextView tv_count_complaint;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must come before setContentView, because the window's features are fixed once content
		 // is set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_indent);
		
		// Starting the fetch before the views below are looked up works because mUIHandler runs on
		// this same thread and cannot handle the reply until onCreate has returned.
		loaddata();//加载数据
		tv_grade_rule=(TextView) findViewById(R.id.grade_rule);
		tv_count_indent=(TextView) findViewById(R.id.tv_count_indent);
		tv_count_complaint=(TextView) findViewById(R.id.tv_count_complaint);
		frame=findViewById(R.id.frame);
		tx=(TextView) findViewById(R.id.tx);
		mPullDownView = (PullDownView)findViewById(R.id.pull_down_view) ;
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
	
		// This link opens GradeRuleActivity2 and closes the history screen, while backView, for
		// the same id, opens GradeRuleActivity.
		tv_grade_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(HistoryIndentOrderActivity.this,GradeRuleActivity2.class);
				startActivity(intent);
				finish();
			}
		});
		
	}


	@Override
	public void onClick(View v) {
		// Only btn_back acts here: it starts SetingActivity and finishes this screen instead of
		// returning through the back stack.
		switch (v.getId()) {
		default:
			break;
		case R.id.btn_back:
			Intent intent=new Intent(this,SetingActivity.class);
			this.startActivity(intent);
			this.finish();
			break;
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so it is tied to the
	 * main thread's looper, and every list and view change below runs there.
	 */
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			List <MyOrderForm> tmp=null;
			
			switch(msg.what)
			{
			// First page: shows the two counts getData has just stored, appends the orders and
			// installs a new adapter over list. An empty page still arrives here right after
			// WUSHUJU, so the counts are shown either way.
			case WHAT_DID_LOAD_DATA:
				tv_count_indent.setText(returnCount);
				tv_count_complaint.setText("被投诉  "+returncpCount);
				if(msg.obj != null)
				{
					List <MyOrderForm> lists = (List <MyOrderForm>)msg.obj;
					list.addAll(lists);
					mAdapter = new MyIndentAdapter(HistoryIndentOrderActivity.this,list);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
						mPullDownView.notifyDidLoad();
					break;
				}
				// without data this falls through to the refresh case
			case WHAT_DID_REFRESH:
				// Prepends the orders onRefresh found new. For example, with ids b,c on screen and
				// a reply of a,b, only a is sent and the list becomes a,b,c. An empty filtered
				// list still lands here and only ends the refresh.
				tmp = (List <MyOrderForm>)msg.obj;
				list.addAll(0,tmp);
				mAdapter = new MyIndentAdapter(HistoryIndentOrderActivity.this,list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
		
					mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				tmp = (List <MyOrderForm>)msg.obj;
				// Counting the page only on success means a failed or empty load-more asks for the
				// same page again next time.
				page+=1;
				// The adapter already holds list, so notifying it keeps the scroll position.
				list.addAll(tmp);
				mAdapter.notifyDataSetChanged();
				
					mPullDownView.notifyDidMore();
				break;
			case ERRORDIVISOR:
				// Load-more got a parsed reply with no orders, or an unparsable one; the footer is
				// stopped and page is left unchanged.
				Toast.makeText(HistoryIndentOrderActivity.this, "没有更多订单可加载", Toast.LENGTH_LONG).show();
				mPullDownView.notifyDidMore();
				break;
			case NONEWDATA:
				Toast.makeText(HistoryIndentOrderActivity.this, "当前以是最新值，无需刷新", Toast.LENGTH_LONG).show();
				mPullDownView.notifyDidRefresh();
				break;	
			// A "-500" reply, no reply or no network ends the refresh or load-more under way.
			case ERRORD:
				mPullDownView.notifyDidRefresh();
				mPullDownView.notifyDidMore();
				break;	
			case WUSHUJU:
				// Empty state: swaps the list background and reveals frame with a no-orders text.
				mPullDownView.setBackgroundResource(R.drawable.dd);
				tx.setText("当前没有预约订单");
				frame.setVisibility(View.VISIBLE);
				
				break;	
			}
		}
	};
	
	
	// 获取网络数据
	private void loaddata(){

		 String sp_id = HistoryIndentOrderActivity.this.
				getSharedPreferences("landing",
						Context.MODE_PRIVATE).getString("userId", null);
		 // Same query as in onRefresh and onMore: orderType 2, ten per page and empty demo and
		 // time filters. Only page differs, in onMore.
		 Map<String, String> map = new HashMap<String ,String>();
			// String.valueOf sends a missing userId as the text "null", whereas onRefresh and
			// onMore put the raw value, which may be null.
			map.put("userId", String.valueOf(sp_id));
			map.put("page", "1");
			map.put("pagesize", "10");
			map.put("orderType", "2");
			map.put("orderDemo", "");
			map.put("beginorderTime", "");
			map.put("endorderTime", "");
		// Without network, or when the service returns null, nothing is posted, so the list stays
		// empty with no notice.
		if(NetworkUtil.isNetwork(HistoryIndentOrderActivity.this)){
			new Thread(){
				public void run() {
					String dataInfo = WEBUtil.getService("findMyOrderList", map,
							"http://webservice.example/", Utils.ORDERSERVICE);
					if (dataInfo != null) {
						DLog.log(dataInfo + "shuju");
						if ("-500".equals(dataInfo)) {
							Message msg = mUIHandler.obtainMessage(ERRORD);
							msg.sendToTarget();
						} else {
							List<MyOrderForm> data = getData(dataInfo);
							// An empty page posts WUSHUJU and then still posts WHAT_DID_LOAD_DATA
							// with the empty list, so both the empty state and the counts show.
							if(data.size()<=0){
								Message msg = mUIHandler.obtainMessage(WUSHUJU);
								msg.sendToTarget();
							}
							DLog.log("初始化datasizi"+ data.size());
							Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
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
// Refresh always refetches page 1 and leaves `page` unchanged.
		// The worker compares against a copy taken here, while only the main thread changes list.
		final List<MyOrderForm> shown = new ArrayList<MyOrderForm>(list);
if (NetworkUtil.isNetwork(HistoryIndentOrderActivity.this)) {
			new Thread() {
				public void run() {
					String sp_id = HistoryIndentOrderActivity.this.getSharedPreferences("landing",
							Context.MODE_PRIVATE).getString("userId", null);
					Map<String, String> map = new HashMap<String ,String>();
					map.put("userId",sp_id);
					map.put("page", "1");
					map.put("pagesize", "10");
					map.put("orderType", "2");
					map.put("orderDemo", "");
					map.put("beginorderTime", "");
					map.put("endorderTime", "");
					String dataInfo = WEBUtil.getService("findMyOrderList", map,
							"http://webservice.example/", Utils.ORDERSERVICE);
					if (dataInfo != null) {
						if ("-500".equals(dataInfo)) {
							Message msg = mUIHandler.obtainMessage(ERRORD);
							msg.sendToTarget();
						} else {
					// Each fetched order is kept only if no order in the snapshot has the same id.
					// The check is a linear scan per order, so ten orders against n shown rows
					// take up to 10·n comparisons.
					List<MyOrderForm> tmp=getData(dataInfo);
							DLog.log("刷新时的datasazi");	
							// An empty reply posts WUSHUJU here and, through the else below,
							// NONEWDATA as well.
							if(tmp.size()<=0){
								Message msg = mUIHandler.obtainMessage(WUSHUJU);
								msg.sendToTarget();
							}
							if(tmp.size()>=1){
							DLog.log(tmp.size() + "------datasazi--");
							List<MyOrderForm> data=new ArrayList<MyOrderForm>();
							for(int i=0;i<tmp.size();i++){
								MyOrderForm order =tmp.get(i);
								boolean has =false;
								for(int j=0;j<shown.size();j++){
									MyOrderForm existing = shown.get(j);
									if(order.getId().equals(existing.getId())){
										has = true;
										break;
									}
								}
								if(!has){
									data.add(order);
								}
							}

						
							Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
							msg.obj = data;
							msg.sendToTarget();
							}else{
								Message msg = mUIHandler.obtainMessage(NONEWDATA);
								msg.sendToTarget();
							}
						}
					}else{
						// Here a null reply is treated as an error, while loaddata posts nothing
						// for it.
						Message msg = mUIHandler.obtainMessage(ERRORD);
						msg.sendToTarget();
					}
				
				}
			}.start();
		}else{
			Message msg = mUIHandler.obtainMessage(ERRORD);
			msg.sendToTarget();
		}
	}

	@Override
	public void onMore() {
		// The next page is asked for; page advances only when WHAT_DID_MORE brings it.
		String sp_id = HistoryIndentOrderActivity.this.getSharedPreferences("landing",
				Context.MODE_PRIVATE).getString("userId", null);
		Map<String, String> map = new HashMap<String ,String>();
		map.put("userId",sp_id);
		// Addition happens before the string concatenation, so with page 1 this sends "2".
		map.put("page", page+1+"");
		map.put("pagesize", "10");
		
		map.put("orderType", "2");
		map.put("orderDemo", "");
		map.put("beginorderTime", "");
		map.put("endorderTime", "");
		if(NetworkUtil.isNetwork(HistoryIndentOrderActivity.this)){
			new Thread() {
				public void run() {
					String dataInfo = WEBUtil.getService("findMyOrderList", map,
							"http://webservice.example/", Utils.ORDERSERVICE);
					if (dataInfo != null) {
						if ("-500".equals(dataInfo)) {
							Message msg = mUIHandler.obtainMessage(ERRORD);
							msg.sendToTarget();
						} else {
						List <MyOrderForm> data=getData(dataInfo);
					DLog.log(data.size()+"加载");
					// One or more orders go to WHAT_DID_MORE, which appends them and advances
					// page. An empty or unparsable page goes to ERRORDIVISOR.
					if(data.size() >=1){
						Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
					msg.obj = data;
					msg.sendToTarget();
					}else{
						Message msg = mUIHandler.obtainMessage(ERRORDIVISOR);
						msg.sendToTarget();
					}
					
						}
					}else{
						Message msg = mUIHandler.obtainMessage(ERRORD);
						msg.sendToTarget();
					}
				}
			}.start();
		}else{
			Message msg = mUIHandler.obtainMessage(ERRORD);
			msg.sendToTarget();
		}
	}
	
	
	/**
	 * Reads a JSON array whose last element holds returncpCount and whose second-to-last holds
	 * returnCount; every element before those is an order. For example, five elements give orders
	 * from indexes 0 to 2, returnCount from 3 and returncpCount from 4. With a single element, no
	 * order is read and only returncpCount is set. Text that is not a JSON array yields an empty
	 * list, and an element that is not an object ends parsing while keeping the orders read before
	 * it. Missing fields become empty strings through optString.
	 */
	public static List<MyOrderForm> getData(String json) {
		List<MyOrderForm> infos = new ArrayList<MyOrderForm>();
		  try {
				JSONArray jsonArray = new JSONArray(json);
				for(int i=0;i<jsonArray.length();i++){
				   JSONObject jsonObject = jsonArray.getJSONObject(i);
				   // These checks rewrite the static counts on every parse, including parses made
				   // for onRefresh and onMore.
				   if(i==jsonArray.length()-1){
					   returncpCount = jsonObject.optString("returncpCount");
				   }
				   if(i==jsonArray.length()-2){
					   returnCount=jsonObject.optString("returnCount");
				   }
				   DLog.log("----"+returncpCount+"----------"+returnCount);
				   MyOrderForm info = new MyOrderForm();
				   // Every element but the two count objects at the end is an order.
				   if(i<jsonArray.length()-2){
					   info.setId(jsonObject.optString("id"));
					   info.setOrderId(jsonObject.optString("orderId"));
					   info.setUserId(jsonObject.optString("userId"));
					   info.setDistance(jsonObject.optString("distance"));
					   info.setOrderTime(jsonObject.optString("orderTime"));
					   info.setOrderArea(jsonObject.optString("orderArea"));
					   info.setOrderAddr(jsonObject.optString("orderAddr"));
					   info.setContactMobile(jsonObject.optString("contactMobile"));
					   info.setRealName(jsonObject.optString("realName"));
					   info.setUserName(jsonObject.optString("userName"));
					   info.setEvaluateLevel(jsonObject.optString("evaluateLevel"));
					   info.setOrderDemo(jsonObject.optString("orderDemo"));
					   info.setVoiceUrl(jsonObject.optString("voiceUrl"));
					   info.setTransmissionType(jsonObject.optString("transmissionType"));
					   info.setOrderType(jsonObject.optString("orderType"));
					   info.setOrderPrice(jsonObject.optString("orderPrice"));
					   info.setContent(jsonObject.optString("content"));
					   infos.add(info);
				   }
				   
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return infos;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position is used as an index into list, in the order the handler built it, so rows
		// prepended by a refresh shift older orders down. Each order field is passed on as a
		// string extra.
		Intent intent = new Intent(HistoryIndentOrderActivity.this,HistoryDetailsActivity.class);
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
	
	
	/**
	 * Public with a single View parameter, the form a layout click attribute calls. Only
	 * grade_rule does anything here: it opens GradeRuleActivity and closes this screen.
	 */
	public void backView(View view){
		switch (view.getId()) {
		case R.id.grade_rule:
			Intent intent=new Intent(HistoryIndentOrderActivity.this,GradeRuleActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Back starts SetingActivity and finishes this screen; the key is still passed to super
	   // afterwards.
	   if(keyCode==KeyEvent.KEYCODE_BACK)
	   {

			Intent intent=new Intent(HistoryIndentOrderActivity.this,SetingActivity.class);
			startActivity(intent);
			HistoryIndentOrderActivity.this.finish();
	   }
		return super.onKeyDown(keyCode, event);
	}
}
