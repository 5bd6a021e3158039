/*
 * Shows the evaluations the logged-in user has received in a pull-down list, with a header giving
 * the total count and the count of bad ones. initData, onRefresh and onMore each start a thread
 * that queries the evaluateInfo web service with the userId stored under "landing", pages of 10
 * rows. Each row map is labelled with evaluate_name and showDate. The result is posted to
 * mUIHandler, which updates the views on the main thread, builds a new EvaImageListAdapter and
 * stops the PullDownView indicator. returnList and currPage are shared between those threads and
 * the handler.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.adaptey.EvaImageListAdapter;
import com.jalvovo.ifindyou.commerce.util.DateFormat;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.SharedPreferencesHelp;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;
import com.jalvovo.ifindyou.commerce.view.PullDownView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluateListActivity extends Activity implements PullDownView.OnPullDownListener{
	
	private Button backBtn;
	private TextView tv_bad_num;
	private TextView tv_good_percent;
	private int returnCount = 0;
	/**
	 * Raw list of row maps behind the adapter. initData and DID_REFRESH replace it, and DID_MORE
	 * appends to it in place.
	 */
	private List returnList = null;
	/**
	 * Good and bad counts, taken from countInfo by initData only; badpin is total minus haopin.
	 */
	private int haopin = 0;
	private int badpin = 0;
	/**
	 * Good share of the total, rounded to four places, and 1 when total is 0; it is not shown by
	 * updateUI.
	 */
	private double hapinpercent = 0;
	
	private String eva;
	private PullDownView mPullDownView;
	private ListView mListView;
	private EvaImageListAdapter adapter = null;
	/**
	 * Message codes for mUIHandler; DID_REFRESH and DID_MORE also travel as arg1 of DID_ERROR.
	 */
	private static final int DID_LOAD = 0;
	private static final int DID_REFRESH = 1;
	private static final int DID_MORE = 2;
	private static final int DID_ERROR = 3;
	/**
	 * Posted by initData when the first page has no rows.
	 */
	private static final int WUSHUJU = 4;
	private View frame;
	/**
	 * The last page loaded by this screen, 1 when it opens. onRefresh resets it to 1, and it goes up
	 * by one only when a DID_MORE page actually arrives.
	 */
	private int currPage = 1;
	
	private TextView evaluete;
	
	/**
	 * Created on the main thread with the activity, so messages sent from the worker threads run
	 * here on the main thread.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DID_LOAD:
				updateUI();
				break;
			case DID_REFRESH:
				List list = (List)msg.obj;
				if(list != null){
					// The refreshed page replaces returnList, so DID_MORE appends to it, and the
					// next onMore asks for page 2.
					returnList = list;
					currPage = 1;
					adapter = new EvaImageListAdapter(EvaluateListActivity.this, list);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mPullDownView.notifyDidRefresh();
				}
				break;
			case DID_MORE:
				List mored = (List)msg.obj;
				if(mored != null){
					// The new adapter is built over the whole grown list, not just the new page;
					// an empty page still raises currPage.
					returnList.addAll(mored);
					adapter = new EvaImageListAdapter(EvaluateListActivity.this, returnList);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();//通知刷新Bottom
					currPage++;
				}
				break;
			case DID_ERROR:
				// Stops the indicator of the request that failed, a refresh or a footer load (arg1);
				// currPage is left unchanged, so the same page is asked for again next time.
				if(msg.arg1 == DID_REFRESH){
					mPullDownView.notifyDidRefresh();
				}else{
					mPullDownView.notifyDidMore();//通知刷新Bottom
				}
				break;
			case WUSHUJU:
				// Shows the no-data background and frame; notifyDidLoad ends the first-load state
				// as updateUI does.
				mPullDownView.setBackgroundResource(R.drawable.dd);
				frame.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				mPullDownView.notifyDidLoad();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.evaluate_info);
		initView();	
		
	}
	
	private void initView() {
		
		returnList = new ArrayList();
		
		backBtn = (Button)findViewById(R.id.eva_back_btn);
		backBtn.setOnClickListener(new OnClick());
		tv_bad_num = (TextView)findViewById(R.id.tv_bad_num);
		tv_good_percent = (TextView)findViewById(R.id.tv_good_percent);
		evaluete = (TextView)findViewById(R.id.evaluete);
		evaluete.setOnClickListener(new OnClick());
		
		Intent intent = getIntent();
		eva = String.valueOf(intent.getSerializableExtra("eva"));
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		frame = this.findViewById(R.id.frame);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		
		// An empty adapter is attached first, so the list has one before initData's reply arrives.
		adapter = new EvaImageListAdapter(this, returnList);
		mListView.setAdapter(adapter);
		initData();	
	}

	private class OnClick implements View.OnClickListener{
		private Intent intent;

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.eva_back_btn: 
				intent = new Intent(EvaluateListActivity.this,UserDataActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.evaluete:
				intent = new Intent(EvaluateListActivity.this,GradeRuleActivity2.class);
				intent.putExtra("isRule", "yes");
				startActivity(intent);
				break;
			}
			
		}
		
	};
	
	/**
	 * Loads page 1 and, unlike loadData, also reads returnCount and countInfo for the header. A
	 * null or "-501" reply, or one without returnCount, posts nothing.
	 */
	public void initData(){
		if(NetworkUtil.isNetwork(this)){
			new Thread(new Runnable(){
				@Override
				public void run() {
					Map map = new HashMap();
					map.put("userIdTo", SharedPreferencesHelp.getParameter(EvaluateListActivity.this, "landing", "userId"));
					map.put("page", "1");
					map.put("pagesize", "10");
					String evaluate = WEBUtil.getService("queryEvaluateList", map, "http://webservice.appvendor.example/",Utils.HOST+"/evaluateInfo");
					if(evaluate!=null&&!"-501".equals(evaluate)){
						Gson gson = new Gson();
						Map m = gson.fromJson(evaluate, Map.class);
						/*
						 * 过滤数据
						 */
						if(m.get("returnCount")!=null){
							// Gson maps JSON numbers in an untyped Map to Double, so returnCount
							// arrives as e.g. 12.0; the string round trip and cast give 12.
							int returncount = (int) Double.parseDouble(String.valueOf(m.get("returnCount")));
							Map countInfoMap = (Map)m.get("countInfo");
							double haopin = (Double) countInfoMap.get("haopin");
							double total = (Double) countInfoMap.get("total");
							List list = (List) m.get("returnList");
							List listNew = new ArrayList();
							// An empty page posts WUSHUJU and leaves the counters and returnList
							// unchanged.
							if(list.size()<=0){
								//无数据
								Message msg = mUIHandler.obtainMessage(WUSHUJU);
								msg.sendToTarget();
							}else{
								for (int i = 0; list!=null && i < list.size(); i++) {
									Map map2 = (Map)list.get(i);
									// evaluate_level is also a Double: 1.0 becomes "1" and is
									// labelled 好评 (good); any other level is labelled 差评 (bad).
									String evaluate_level = String.valueOf(((Double)map2.get("evaluate_level")).intValue());
									String s = "1".equals(evaluate_level) ? "好评":"差评";
									String create_time = (String)map2.get("create_time");
									String showDate = getEvaTime4Show(create_time);
									map2.put("evaluate_name", s);
									map2.put("showDate", showDate);
									listNew.add(map2);
								}
								// Fields are written on the worker thread before the message is
								// sent; the handler reads them only after DID_LOAD arrives.
								EvaluateListActivity.this.returnCount = returncount;
								EvaluateListActivity.this.returnList = listNew;
								EvaluateListActivity.this.haopin = (int)haopin;
								// For example, total 10.0 and haopin 7.0 give badpin 3.
								EvaluateListActivity.this.badpin = (int)total-(int)haopin;
								if(total!=0){
									// 7/10 keeps 0.7, while 2/3 becomes 0.6667 after setScale(4,
									// HALF_UP).
									BigDecimal bg = new BigDecimal(haopin/total);
									double haopinPercent = bg.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue();
									EvaluateListActivity.this.hapinpercent = haopinPercent;
								}else{
									EvaluateListActivity.this.hapinpercent = 1;
								}
								Message msg = mUIHandler.obtainMessage(DID_LOAD);
								// The DID_LOAD case reads the returnList field set above, not
								// msg.obj.
								msg.obj = listNew;
								msg.sendToTarget();
						}
				}
			}
		}
	}).start();
		}
	}
	
	
    private void updateUI() {
    	// badpin + haopin equals the countInfo total; the second label shows badpin alone.
    	tv_bad_num.setText("评价数：" + (badpin+haopin));
    	tv_good_percent.setText("被投诉：" + badpin);
		adapter = new EvaImageListAdapter(this, returnList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mPullDownView.notifyDidLoad();
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		return list;
	}
    //返回键回到用户资料页
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens UserDataActivity and finishes, like eva_back_btn; the event is still passed
		// to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(EvaluateListActivity.this,UserDataActivity.class);
			startActivity(intent);	
			EvaluateListActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		//刷新请求服务器端
		if(NetworkUtil.isNetwork(this)){
			new Thread(new Runnable(){
				@Override
				public void run() {
					Map map = new HashMap();
					map.put("userIdTo", SharedPreferencesHelp.getParameter(EvaluateListActivity.this, "landing", "userId"));
					map.put("page", "1");
					map.put("pagesize", "10");
					// Always page 1, since DID_REFRESH replaces the list and resets currPage.
					loadData(map, DID_REFRESH);
				}
			}).start();
		}
	}

	@Override
	public void onMore() {
		//加载下一页
		if(NetworkUtil.isNetwork(this)){
			new Thread(new Runnable(){
				@Override
				public void run() {
					Map map = new HashMap();
					map.put("userIdTo", SharedPreferencesHelp.getParameter(EvaluateListActivity.this, "landing", "userId"));
					// Asks for the page after the last one delivered. currPage is raised only in
					// the handler, after the reply has arrived.
					map.put("page", String.valueOf(currPage + 1));
					map.put("pagesize", "10");
					loadData(map, DID_MORE);
				}
			}).start();
		}
	}
	
	/**
	 * Shared by refresh and load-more, with handleCode choosing DID_REFRESH or DID_MORE. A null or
	 * "-501" reply, or one without returnCount, posts DID_ERROR with handleCode in arg1.
	 */
	public void loadData(Map map,int handleCode){
		// Same request as initData, but countInfo is not read, so refresh and load-more leave the
		// header counts unchanged.
		String evaluate = WEBUtil.getService("queryEvaluateList", map,"http://webservice.appvendor.example/", Utils.HOST+"/evaluateInfo");
		if(evaluate!=null){
			if(!"-501".equals(evaluate)){
				Gson gson = new Gson();
				Map m = gson.fromJson(evaluate, Map.class);
				//过滤信息
				if(m.get("returnCount")!=null){
					List list = (List) m.get("returnList");
					List listNew = new ArrayList();
					// Labels rows the same way as initData. An empty page yields an empty listNew
					// that is still posted with handleCode.
					for (int i = 0; list!=null && i < list.size(); i++) {
						Map map2 = (Map)list.get(i);
						String evaluate_level = String.valueOf(((Double)map2.get("evaluate_level")).intValue());
						String s = "1".equals(evaluate_level) ? "好评":"差评";
						String create_time = (String)map2.get("create_time");
						String showDate = getEvaTime4Show(create_time);
						map2.put("evaluate_name", s);
						map2.put("showDate", showDate);
						listNew.add(map2);
					}
					Message msg = mUIHandler.obtainMessage(handleCode);
					msg.obj = listNew;
					msg.sendToTarget();
					return;
				}
			}
		}
		//获取消息失败
		Message msg = mUIHandler.obtainMessage(DID_ERROR, handleCode, 0);
		msg.sendToTarget();
	}
	
	/**
	 * Expects create_time as "yyyy-MM-dd HH:mm:ss"; the first 10 characters give its day. A row
	 * from yesterday at 14:05 gives "昨天 14:05", one 5 days old gives month-day plus hour:minute,
	 * and a later day (negative days) keeps the month-day form plus the time.
	 */
	public String getEvaTime4Show(String create_time){
		Date dateOld = DateFormat.parseDate(create_time, "yyyy-MM-dd HH:mm:ss");
		Date date = DateFormat.parseDate(create_time.substring(0, 10), "yyyy-MM-dd");
		Date today = DateFormat.parseDate(DateFormat.format("yyyy-MM-dd", new Date()), "yyyy-MM-dd");
		//要判断：0：今天，1：昨天，2：前天
		int days = daysBetween(date,today);
		String dayString = DateFormat.format("MM-dd", date);
		if(days==0){
			dayString="今天";
		}else if(days==1){
			dayString="昨天";
		}else if(days==2){
			dayString="前天";
		}
		return days>2 ? DateFormat.format("MM-dd HH:mm", dateOld):dayString + " "+DateFormat.format("HH:mm", dateOld);
	}
	
	/**
	 * Both dates come in at midnight from getEvaTime4Show. The millisecond gap is divided by
	 * 86,400,000 with truncation, so the result is positive when date2 is later.
	 */
	public int daysBetween(Date date1,Date date2){ 
        Calendar cal = Calendar.getInstance(); 
        
        cal.setTime(date1); 
        long time1 = cal.getTimeInMillis();                  
        cal.setTime(date2);     
        long time2 = cal.getTimeInMillis();          
        long between_days=(time2-time1)/(1000*3600*24);
    
        return Integer.parseInt(String.valueOf(between_days));        
	}
	
}
