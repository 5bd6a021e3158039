/*
 * Shows one order passed in intent extras and lets the user accept it. onCreate runs initview,
 * initdata and padding in that order, because padding fills the views with the strings initdata
 * extracts. The round button plays the order as sound through SoundUtil. bt_updateMyOrder asks for
 * confirmation; updateMyOrder then sends id and orderId from a background thread, and handler maps
 * the reply on the main thread: -500 or null shows an error, -505 means the order was already
 * taken, and anything else counts as accepted and opens AppraiseActivity. Back, whether by the
 * back key or by backView, returns to ServiceSalaActivity.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;
import com.jalvovo.ifindyou.commerce.view.RoundProgressBar;
import com.jalvovo.ifindyou.commerce.view.SalaViewHoder;
import com.jalvovo.ifindyou.commerce.voice.net.SoundUtil;

import java.util.HashMap;
import java.util.Map;

public class OrderformActivity extends Activity  {
	
	/**
	 * Filled once from intent extras in initdata; id and orderId are the values sent when the
	 * order is accepted.
	 */
	private  String realName,orderType,transmissionType,orderDemo,voiceUrl,
	orderTime,distance,contactMobile,id,orderArea,orderAddr,orderId,content,userId,orderPrice;
	private TextView tx_username,tx_servicetype,tx_range,tx_content,tx_date,tx_address,tx_xiaofei;
	private Button bt_submit;
	private RoundProgressBar im_switch;
	public static final int ERROR = 0;	
	/**
	 * Carries im_switch, so SoundUtil.toPlay receives the round progress view together with the
	 * sound details.
	 */
	private SalaViewHoder hoder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderform);
		initview();
		initdata();
		padding();
		im_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mergeData builds text from the name, the order description and the address, and
				// toPlay also receives the transmission type and the voice URL.
				String voiceContext=SoundUtil.mergeData(realName, orderDemo, orderAddr);
				SoundUtil.toPlay(OrderformActivity.this, hoder, transmissionType, voiceUrl, voiceContext);
				
			}
		});
	}

	private void initview() {
		tx_username=(TextView) findViewById(R.id.tx_username);
		tx_servicetype=(TextView) findViewById(R.id.tx_servicetype);
		tx_range=(TextView) findViewById(R.id.tx_range);
		tx_content=(TextView) findViewById(R.id.tx_content);
		tx_date=(TextView) findViewById(R.id.tx_date);
		im_switch=(RoundProgressBar) findViewById(R.id.im_switch);
		bt_submit=(Button) findViewById(R.id.bt_submit);
		tx_address=(TextView) findViewById(R.id.tx_address);
		
		hoder = new SalaViewHoder();
		hoder.im_switch=im_switch;
		// 订单价格
		tx_xiaofei=(TextView) findViewById(R.id.tx_xiaofei);
	}
	private void initdata() {
		Intent intent=getIntent();
		// The caller must supply every one of these extras, because each result is dereferenced
		// with toString.
		realName=intent.getStringExtra("realName").toString();
		orderType=intent.getStringExtra("orderType").toString();
		transmissionType=intent.getStringExtra("transmissionType").toString();
		orderDemo=intent.getStringExtra("orderDemoo").toString();
		voiceUrl=intent.getStringExtra("voiceUrl").toString();
		orderTime=intent.getStringExtra("orderTime").toString();
		distance=intent.getStringExtra("distance").toString();
		id=intent.getStringExtra("id").toString();
		orderArea=intent.getStringExtra("orderArea").toString();
		orderAddr=intent.getStringExtra("orderAddr").toString();
		contactMobile=intent.getStringExtra("contactMobile").toString();
		
		userId=intent.getStringExtra("userId").toString();
		orderId=intent.getStringExtra("orderId").toString();
		orderPrice=intent.getStringExtra("orderPrice").toString();
		content=intent.getStringExtra("content").toString();
		
		DLog.log("IDIDIDID"+id);
	}
	public void backView(View v){
		Intent intent=new Intent(this,ServiceSalaActivity.class);
		startActivity(intent);
		finish();
	}
	private void padding() {
		tx_username.setText("用户名："+realName);
		// An orderType of "1" is shown as immediate; any other value is shown as a reservation.
		if("1".equals(orderType)){
			tx_servicetype.setText("立即");
		}else{
			tx_servicetype.setText("预约");
		}
		 // distance must be an integer string. From 1000 up it is shown in km using integer
		 // division, so 2500 gives "2km", while 999 gives "999m".
		 int gap=Integer.parseInt(distance);
			if(gap >= 1000){
					tx_range.setText(gap/1000+"km");
			}else{
				tx_range.setText(gap+"m");
			}
		
		 // When transmissionType is "2" the order content is audio, so a prompt to press play
		 // replaces the text.
		 if("2".equals(transmissionType)){
			 tx_content.setText("点击按钮播放语音订单");
		 }else{
			 tx_content.setText(orderDemo);
		 }
		 tx_date.setText(orderTime);//预约时间
		 tx_address.setText(orderAddr);
		 tx_xiaofei.setText(orderPrice+"元");
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Toast.makeText(OrderformActivity.this, "错误", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				Toast.makeText(OrderformActivity.this, "恭喜你接单成功", Toast.LENGTH_LONG).show();
				Intent intent=new Intent(OrderformActivity.this,AppraiseActivity.class);
				startActivity(intent);
				finish();
				break;
			// Opens ServiceSalaActivity without finishing this screen.
			case ROBBED:
				Toast.makeText(OrderformActivity.this, " 该订单已经被响应", Toast.LENGTH_LONG).show();
				Intent intent1=new Intent(OrderformActivity.this,ServiceSalaActivity.class);
				startActivity(intent1);
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Accepting always needs confirmation; the cancel button does nothing beyond closing the
	 * dialog.
	 */
	public void bt_updateMyOrder(View view){
		//弹出Dialog，是否确定接单
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("订单");
		builder.setMessage("是否确定接单？");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateMyOrder();
			}
			
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
			
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	/**
	 * Reply codes set in updateMyOrder; ERROR, declared above, also covers a null reply.
	 */
	public static final int SUCCESS = 1;
	public static final int ROBBED = 2;

	private void updateMyOrder() {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("orderId", orderId);
		
		// With no network, no thread starts and no message is sent, so the screen does not react.
		if (NetworkUtil.isNetwork(this)) {
			new Thread() {
				public void run() {
					String returnedvalue = WEBUtil.getService("updateMyOrder", map, "http://webservice.shop.example/", Utils.ORDERSERVICE);
					if (returnedvalue != null) {
						DLog.log("状态是" + returnedvalue);
						Message msg = new Message();
						// -500 is an error and -505 means the order was already taken; any other
						// non-null reply is treated as a successful acceptance.
						if ("-500".equals(returnedvalue)) {
							msg.what = ERROR;
						}else if("-505".equals(returnedvalue)){
							msg.what = ROBBED;							
						}else {
							msg.what = SUCCESS;
							
						}
						handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(ERROR);
						}
				};
			}.start();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns to ServiceSalaActivity just as backView does, and the event still reaches super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, ServiceSalaActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
