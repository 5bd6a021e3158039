/*
 * Shows a service provider's profile and lets them change their service time, service distance and
 * address. onCreate binds the views in initData and, when the network is up, fetches the profile
 * on a background thread. That thread stores the parsed JSON in the shared map field and sends a
 * result code to handler, which runs on the main thread, hides the progress overlay and either
 * fills the views through getData or shows a toast. The time and distance popups call saveTime and
 * saveDistance when done, and the address picker returns through onActivityResult to saveAddr.
 * Each update shows the new value on screen first, then posts it to the server on a thread and
 * reports the outcome through the same handler.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.timeview.ListSelectMenu;
import com.jalvovo.ifindyou.commerce.timeview.TimeSelectMenu;
import com.jalvovo.ifindyou.commerce.update.UpdateCallBack;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.UserUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UserDataActivity extends Activity implements android.view.View.OnClickListener {
	
	//时间选择对话框
	private TimeSelectMenu timeMenu;
	
	//服务距离对话框
	private ListSelectMenu listMenu;
	
	//时间文本控件
	private TextView tv_time;
	
	//个人信息控件
	private TextView tv_tenant_name;//服务商姓名
	private TextView tv_the_time;//本月在线时间
	private TextView tv_all_time;//本季度在线时间
	private TextView tv_service_type;//服务类型
	private TextView tv_service_time;//服务时间
	private TextView tv_serive_length;//服务距离
	private TextView tv_user_address;//地址
	private TextView tv_user_discuss;//用户评价
	private TextView tv_user_number;//用户电话
	/**
	 * Ranking text, filled as 第N名 by getData; it has no trailing comment like its neighbours.
	 */
	private TextView tv_user_arrange;
	private TextView tv_month_indent;//本月订单
	private TextView tv_all_indent;//总订单
	private TextView tv_month_rebuke;//本月被投诉
	private TextView tv_all_rebuke;//总被投诉
	private TextView tv_integral;//积分
	
	//控件
	private Button btn_back;
	private Button btn_integral_state;
	private RelativeLayout update_password;//修改密码
	private RelativeLayout update_phoneNumber;//修改电话
	private RelativeLayout update_address;//修改地址
	private RelativeLayout lin_user_assess;//用户评论
	private FrameLayout progressBar;//进度条
	
	private Calendar calendar;
	/**
	 * Raw Gson result of the profile request. It is written on the worker thread before
	 * GET_SUCCESS is sent and read by handler afterwards, so the message send orders the write
	 * before the read.
	 */
	private Map map;
	private SharedPreferences spf;
	
	/**
	 * Values for Message.what, shared by every worker thread in this class and decoded by
	 * handler's switch; each code needs its own distinct value.
	 */
	private final   int GET_SUCCESS = 0;//获取信息成功
	private final   int GET_ERR = 1;//获取信息异常
	private final   int GET_FAIL = 2;//获取信息失败
	private final   int UPDATE_WORK_TIME_SUCCESS = 3;//修改服务时间成功
	private final   int UPDATE_WORK_TIME_FAIL = 4;//修改服务时间失败
	private final   int UPDATE_DISTANCE_SUCCESS = 5;//修改服务距离成功
	private final   int UPDATE_DISTANCE_FAIL = 6;//修改服务距离失败
	private final   int UPDATE_ADDR_SUCCESS = 7;//修改详细地址成功
	private final   int UPDATE_ADDR_FAIL  = 8;//修改详细地址失败
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
		
		setContentView(R.layout.user_data_v2);
		
		// Must run after setContentView, because initData looks up every view by id in the
		// inflated layout.
		initData();
		
		// The user id comes from the "landing" preferences; when it is missing, an empty id is
		// sent and the server decides the reply.
		final SharedPreferences sPreferences = this.getSharedPreferences( "landing",Context.MODE_PRIVATE);
		final String userId = sPreferences.getString("userId", "");//从配置文件中获取用户ID
		
		// The request runs off the main thread, and its outcome comes back only as a message to
		// handler, because views must be touched on the main thread.
		if(NetworkUtil.isNetwork(this)){//判断当前是否有网络 有：提交数据 没有：不提交数据
			new Thread(){
				public void run() {
					
					Map<String,String> value = new HashMap<String, String>();
					value.put("userId",userId);
					String result = WEBUtil.getService("getUserInformation", value,"http://webservice.shop.example/", Utils.USER_DATA);
					DLog.log(result);
					if(result != null){
						// "-500" and "-505" are status strings from the service. Any other
						// non-null reply is parsed as JSON; a null reply, or one that is not a JSON
						// object, is reported the same way as "-500".
						if(result.equals("-500")){
							Message msg = new Message();
							msg.what = GET_ERR;
							handler.sendMessage(msg);
						} else if(result.equals("-505")){
							Message msg = new Message();
							msg.what = GET_FAIL;
							handler.sendMessage(msg);
						}else{
							Gson gson = new Gson();   
							Message msg = new Message();
							msg.what = GET_SUCCESS;
							try {
								// Gson decodes an untyped Map with JSON numbers as Double, so
								// getData sees, for example, 12 as 12.0.
								map = gson.fromJson(result, Map.class);
							} catch (JsonSyntaxException e) {
								msg.what = GET_ERR;
							}
							handler.sendMessage(msg);
						}
					}else{
						Message msg = new Message();
						msg.what = GET_ERR;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}else{
			// With no network the overlay is hidden and the views keep their layout defaults; no
			// toast is shown.
			progressBar.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	private void initData(){
		calendar = Calendar.getInstance();//获取当前日期
		
		tv_tenant_name = (TextView) findViewById(R.id.tv_tenant_name);//服务商姓名
		tv_time = (TextView) findViewById(R.id.today_online);//今天在线时间
		tv_the_time = (TextView) findViewById(R.id.tv_the_time);//本月在线时间
		tv_all_time = (TextView) findViewById(R.id.tv_all_time);//本季度在线时间
		tv_service_type = (TextView) findViewById(R.id.tv_service_type);//服务类型
		tv_service_time = (TextView) findViewById(R.id.tv_service_time);//服务时间
		tv_serive_length = (TextView) findViewById(R.id.tv_serive_length);//服务距离
		tv_user_address = (TextView) findViewById(R.id.tv_user_address);//地址
		tv_user_number = (TextView) findViewById(R.id.tv_user_number);//用户电话
		tv_integral = (TextView) findViewById(R.id.tv_integral);//积分
		tv_user_arrange = (TextView) findViewById(R.id.tv_user_arrange);//排名
		tv_month_indent = (TextView) findViewById(R.id.tv_month_indent);//本月订单
		tv_all_indent = (TextView) findViewById(R.id.tv_all_indent);//总订单
		tv_month_rebuke = (TextView) findViewById(R.id.tv_month_rebuke);//本月被投诉
		tv_user_discuss = (TextView) findViewById(R.id.tv_user_discuss);//用户评价
		btn_integral_state = (Button) findViewById(R.id.btn_integral_state);//积分规则
		tv_all_rebuke = (TextView) findViewById(R.id.tv_all_rebuke);//总被投诉
		btn_back = (Button) findViewById(R.id.btn_back);//返回键
		lin_user_assess = (RelativeLayout) findViewById(R.id.lin_user_assess);//用户评价
		progressBar = (FrameLayout) findViewById(R.id.progressBar);//进度条
		update_password = (RelativeLayout) findViewById(R.id.lin_update_password);//修改密码
		update_phoneNumber = (RelativeLayout) findViewById(R.id.lin_phone);//修改电话
		update_address = (RelativeLayout) findViewById(R.id.lin_address);//修改地址
		
		// The popup calls back into saveTime when the user confirms, and saveTime reads the chosen
		// text back out of the popup's content view.
		timeMenu = new TimeSelectMenu(UserDataActivity.this, new UpdateCallBack() {
			@Override
			public void doAfterUpdate() {
				saveTime();
			}
		});
		
		listMenu = new ListSelectMenu(UserDataActivity.this, new UpdateCallBack() {
			@Override
			public void doAfterUpdate() {
				saveDistance();
			}
		}, R.array.server_distance, 1);
		
		update_password.setOnClickListener(this);
		update_phoneNumber.setOnClickListener(this);
		update_address.setOnClickListener(this);
		btn_integral_state.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		lin_user_assess.setOnClickListener(this);
		
		 // The unread evaluation badge is shown here only for a positive count; getData later
		 // writes the count even when it is 0.
		 SharedPreferences sp =  getSharedPreferences("evaluateNums", MODE_PRIVATE );
		 int  evaluateNums = sp.getInt("evaluateNums", 0);
		 if(evaluateNums > 0){
			 tv_user_discuss.setText(String.valueOf(evaluateNums));
			 tv_user_discuss.setVisibility(View.VISIBLE);
		 }
	}
	
	/**
	 * Fills each view only when its key is present, so a partial reply leaves the other views
	 * unchanged. Keys such as TotalOnline, TotalOrder, Totalcp and myServiceType are read but not
	 * shown. Numbers pass through String.valueOf, so a JSON 12 shows as "12.0".
	 */
	private void getData(Map maps) {
		
		if(maps != null){
			Object objValue = maps.get("TotalOnline");//在线时长 不显示
			
			objValue = maps.get("TotalMonthOnline");//本月在线时长
			if(objValue != null){
				tv_the_time.setText(String.valueOf(maps.get("TotalMonthOnline"))+"小时");
			}
			objValue = map.get("TotalDayOnline");//当天在线时长
			if(objValue != null){
				tv_time.setText(String.valueOf(maps.get("TotalDayOnline"))+"小时");
			}
			objValue = maps.get("TotalMonthOrder");//本月订单
			if(objValue != null){
				tv_month_indent.setText(String.valueOf(maps.get("TotalMonthOrder")));
			}
			objValue = maps.get("TotalOrder");//不显示
			
			objValue = maps.get("TotalMonthcp");//本月收到的投诉
			if(objValue != null){
				tv_month_rebuke.setText("被投诉 "+String.valueOf(maps.get("TotalMonthcp")));
			}
			objValue = maps.get("Totalcp");//不显示
			
			objValue = maps.get("TotalCore");//总积分
			if(objValue != null){
				tv_integral.setText(String.valueOf(maps.get("TotalCore"))+"分");
			}
			SharedPreferences sp =  getSharedPreferences("evaluateNums", MODE_PRIVATE );
			int  evaluateNums = sp.getInt("evaluateNums", 0);
			tv_user_discuss.setText(String.valueOf(evaluateNums));
			
			objValue = maps.get("myServiceType");//服务类型 不显示
			
			objValue = maps.get("realName");//昵称 真实姓名
			if(objValue != null){
				tv_tenant_name.setText(String.valueOf(maps.get("realName")));
			}
			objValue = maps.get("userArea");//注册地址
			Object addrValue = maps.get("userAddr");//地址
			if(objValue != null && addrValue != null){
				// Example: userArea "A区" and userAddr "B路1号" give "A区B路1号"; if userAddr is already
				// "A区B路1号", it is shown unchanged.
				String userArea = String.valueOf(maps.get("userArea"));
				String userAddr = String.valueOf(maps.get("userAddr"));
				//地址中不含区域时在前面补上区域
				if(userAddr.indexOf(userArea) == -1){
					tv_user_address.setText(userArea+userAddr);
				}else{
					tv_user_address.setText(userAddr);
				}
			}
			objValue = maps.get("contactMobile");//电话
			if(objValue != null){
				tv_user_number.setText(String.valueOf(maps.get("contactMobile")));
			}
			objValue = maps.get("Ranking");//排名
			Object obj = maps.get("TotalRanking");//排名总数
			
			// Both Ranking and TotalRanking must be present, but only Ranking is shown.
			if(objValue != null && obj != null){
				tv_user_arrange.setText("第"+maps.get("Ranking")+"名");
			}
			objValue = maps.get("serviceDistance");//服务距离
			
			if(objValue != null){
				// The value goes through Double to int, so 1500.0 from the reply shows as "1500米"
				// and any fraction is dropped.
				int distance = ((Double)maps.get("serviceDistance")).intValue();
				tv_serive_length.setText(String.valueOf(distance)+"米");
			}
			objValue = maps.get("workTimeBegin");//工作时间开始
			Object obj2 = maps.get("workTimeEnd");//工作时间结束
			if(objValue != null && obj2 != null){
				tv_service_time.setText(String.valueOf(maps.get("workTimeBegin"))+"-"+String.valueOf(maps.get("workTimeEnd")));
			}
		}
	}

	/**
	 * The password, phone, evaluation and back targets finish this screen. The address picker uses
	 * request code 1 so that onActivityResult can match it, and this screen stays open behind it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_update_password:
			Intent passwordIntent = new Intent(this, UpdatePwdActivity.class);
			startActivity(passwordIntent);
			finish();
			break;
		case R.id.lin_phone:
			Intent numberIntent = new Intent(this, UpdatePhoneNumberActivity.class);
			startActivity(numberIntent);
			finish();
			break;
		case R.id.lin_address:
			Intent intent1 = new Intent(this, LocationSelectActivity.class);
			startActivityForResult(intent1, 1);
			break;
		case R.id.btn_integral_state:
			Intent integralState = new Intent(this, IntegralStateActivity.class);
			startActivity(integralState);
			break;
		case R.id.btn_back:
			Intent backIntent = new Intent(this, SetingActivity.class);
			startActivity(backIntent);
			finish();
			break;
		case R.id.lin_user_assess:
			// The unread count is reset with commit, which writes synchronously, so the badge is 0
			// the next time initData reads it.
			SharedPreferences sp =  getSharedPreferences("evaluateNums", MODE_PRIVATE );
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("evaluateNums", 0);
			editor.commit();
			Intent intent = new Intent(this, EvaluateListActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to SetingActivity and finishes this screen; the event is still
		// passed on to super below.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,SetingActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 选择时间
	 * @param view
	 */
	public void selectTime(View view){
		Display display = getWindowManager().getDefaultDisplay();
		// The popup is anchored at the bottom of the window, with an x offset of half the display
		// width.
		timeMenu.showAtLocation((View) findViewById(R.id.lin_time),  Gravity.BOTTOM, display.getWidth()/2, 0);
	}
	
	/**
	 * 保存服务时间到服务器
	 */
	public void saveTime(){
		TextView tx_time = (TextView) timeMenu.getContentView().findViewById(R.id.tx_time);
		
		// The screen is updated before the server replies and is not rolled back if the update
		// fails.
		tv_service_time.setText(tx_time.getText());//修改显示字段值
		
		final String timeStr = tx_time.getText().toString();
		if(NetworkUtil.isNetwork(this)){//判断当前是否有网络 有：提交数据 没有：不提交数据
			new Thread(){
				public void run() {
					
					// The picker text must read "begin-end". For example, "08:00-18:00" gives
					// workTimeBegin "08:00" and workTimeEnd "18:00". Text with no '-' sends
					// nothing and posts no message, so no toast appears.
					String[] timesArr = timeStr.split("-");
					if(timesArr.length >= 2){
						
						Map<String,String> info = new HashMap<String, String>();
						info.put("userId",UserUtil.getUserId(UserDataActivity.this));
						info.put("workTimeBegin",timesArr[0]);
						info.put("workTimeEnd",timesArr[1]);
						String result = WEBUtil.getService("updateSysUser", info,"http://webservice.shop.example/", Utils.USER_OPERATE);
						
			    		if(result != null){
			    			// Only the exact reply "-200" counts as success; any other text, or
			    			// null, is reported as a failure.
			    			if("-200".equals(result)){
			    				Message msg = new Message();
			    				msg.what = UPDATE_WORK_TIME_SUCCESS;
			    				handler.sendMessage(msg);
			            	}else{
			            		Message msg = new Message();
			            		msg.what = UPDATE_WORK_TIME_FAIL;
			            		handler.sendMessage(msg);
			            	}
			    		}else{
			    			Message msg = new Message();
		            		msg.what = UPDATE_WORK_TIME_FAIL;
		            		handler.sendMessage(msg);
			    		}
					}
				};
			}.start();
		}
		// The popup closes whether or not a request was started.
		timeMenu.dismiss();
	}
	
	/**
	 * 选择服务距离
	 * @param view
	 */
	public void selectDistance(View view){
		Display display = getWindowManager().getDefaultDisplay();
		listMenu.showAtLocation((View) findViewById(R.id.lin_distance),  Gravity.BOTTOM, display.getWidth()/2, 0);
	}
	
	/**
	 * 保存服务距离到服务器
	 */
	public void saveDistance(){
		final TextView tx_value = (TextView) listMenu.getContentView().findViewById(R.id.tx_value);
		
		// As with the service time, the display changes right away and stays changed even if the
		// server rejects it.
		tv_serive_length.setText(tx_value.getText());//修改显示字段值
		
		final String distance = tx_value.getText().toString();
		if(NetworkUtil.isNetwork(this)){//判断当前是否有网络 有：提交数据 没有：不提交数据
			new Thread(){
				public void run() {
					
					Map<String,String> info = new HashMap<String, String>();
					info.put("userId", UserUtil.getUserId(UserDataActivity.this));
					info.put("serviceDistance",distance);
					// Distance updates go to Utils.HOST plus "/userInfoService", not to
					// Utils.USER_OPERATE like the time and address updates.
					String result = WEBUtil.getService("updateServiceDistance", info,"http://webservice.shop.example/", Utils.HOST+"/userInfoService");
					
		    		if(result != null){
		    			if("-200".equals(result)){
		    				Message msg = new Message();
		    				msg.what = UPDATE_DISTANCE_SUCCESS;
		    				handler.sendMessage(msg);
		            	}else{
		            		Message msg = new Message();
		            		msg.what = UPDATE_DISTANCE_FAIL;
		            		handler.sendMessage(msg);
		            	}
		    		}else{
		    			Message msg = new Message();
	            		msg.what = UPDATE_DISTANCE_FAIL;
	            		handler.sendMessage(msg);
		    		}
				};
			}.start();
		}
		listMenu.dismiss();
	}
	
	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * touch views. Every case hides the progress overlay before showing its result.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SUCCESS:
				progressBar.setVisibility(View.GONE);
				getData(map);
				break;
			case GET_ERR:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserDataActivity.this, "获取信息失败，请重试", Toast.LENGTH_LONG).show();
				break;
			case GET_FAIL:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserDataActivity.this, "用户不存在", Toast.LENGTH_LONG).show();
				break;
			case UPDATE_WORK_TIME_SUCCESS:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserDataActivity.this, "服务时间修改成功！", Toast.LENGTH_LONG).show();
				break;
			case UPDATE_WORK_TIME_FAIL:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserDataActivity.this, "服务时间修改失败！", Toast.LENGTH_LONG).show();
				break;
			case UPDATE_DISTANCE_SUCCESS:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserDataActivity.this, "服务距离修改成功！", Toast.LENGTH_LONG).show();
				break;
			case UPDATE_DISTANCE_FAIL:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserDataActivity.this, "服务距离修改失败！", Toast.LENGTH_LONG).show();
				break;
			case UPDATE_ADDR_SUCCESS:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserDataActivity.this, "详细地址提交成功，审核通过后会自动显示新地址", Toast.LENGTH_LONG).show();
				break;
			case UPDATE_ADDR_FAIL:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(UserDataActivity.this, "详细地址修改失败！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only result code 20 from the picker carries an address; other codes, such as a
			// cancel, leave everything unchanged.
			if(20 == resultCode){
				if( data != null && data.getExtras() != null){
					String city = data.getExtras().getString("City");
					String area = data.getExtras().getString("District");
					String addr = data.getExtras().getString("addr");
					String x = data.getExtras().getString("lng");
					String y = data.getExtras().getString("lat");
					if (addr != null && !"".equals(addr)) {
						tv_user_address.setText(addr);
						// City and district are joined with no separator to form the area, e.g.
						// "X市" + "Y区" gives "X市Y区"; longitude goes in as x and latitude as y.
						saveAddr(city + area,addr,x,y);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交详细地址到服务器
	 */
	public void saveAddr(final String area, final String addr, final String x, final String y){
		
		// Sends the area, detail address and coordinates with the "-200" success rule used by the
		// other updates; with no network, nothing is sent and the new text stays on screen.
		if(NetworkUtil.isNetwork(this)){//判断当前是否有网络 有：提交数据 没有：不提交数据
			new Thread(){
				public void run() {
					
					Map<String,String> info = new HashMap<String, String>();
					info.put("userId", UserUtil.getUserId(UserDataActivity.this));
					info.put("x",x);
					info.put("y",y);
					info.put("area",area);
					info.put("addr",addr);
					String result = WEBUtil.getService("updateUserChange", info,"http://webservice.shop.example/", Utils.USER_OPERATE);
					
		    		if(result != null){
		    			if("-200".equals(result)){
		    				Message msg = new Message();
		    				msg.what = UPDATE_ADDR_SUCCESS;
		    				handler.sendMessage(msg);
		            	}else{
		            		Message msg = new Message();
		            		msg.what = UPDATE_ADDR_FAIL;
		            		handler.sendMessage(msg);
		            	}
		    		}else{
		    			Message msg = new Message();
	            		msg.what = UPDATE_ADDR_FAIL;
	            		handler.sendMessage(msg);
		    		}
				};
			}.start();
		}
		listMenu.dismiss();
	}
}
