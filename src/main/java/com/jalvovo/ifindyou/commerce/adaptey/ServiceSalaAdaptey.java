/*
 * Backs a list of open orders: each row shows one ServiceSala's customer, time, kind, distance,
 * text or voice prompt, price and address, plus a button to take the order and a control that
 * plays it. Taking an order runs through a confirm dialog, a network check and updateMyOrder on a
 * worker thread. The worker posts a Message to handler, which on the main thread shows an error,
 * opens AppraiseActivity with the order's fields, or starts ServiceSalaActivity again when the
 * order was already taken. salaCurr is the shared hand-off: the confirm button sets it and
 * updateMyOrder reads it straight away.
 */
package com.jalvovo.ifindyou.commerce.adaptey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.activity.AppraiseActivity;
import com.jalvovo.ifindyou.commerce.activity.ServiceSalaActivity;
import com.jalvovo.ifindyou.commerce.entity.ServiceSala;
import com.jalvovo.ifindyou.commerce.util.DLog;
import com.jalvovo.ifindyou.commerce.util.NetworkUtil;
import com.jalvovo.ifindyou.commerce.util.Utils;
import com.jalvovo.ifindyou.commerce.util.WEBUtil;
import com.jalvovo.ifindyou.commerce.view.RoundProgressBar;
import com.jalvovo.ifindyou.commerce.view.SalaViewHoder;
import com.jalvovo.ifindyou.commerce.voice.net.SoundUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceSalaAdaptey extends BaseAdapter {

	/**
	 * Held by reference, so getCount and getView see later changes to the caller's list; it must
	 * not be null, since getCount reads its size directly.
	 */
	private List<ServiceSala> list;
	private LayoutInflater mInflater;
	/**
	 * Values of Message.what that updateMyOrder sends and handler dispatches on; handler ignores
	 * any other value.
	 */
	public static final int ERROR = 0;
	public static final int SUCCESS = 1;
	public static final int ROBBED = 2;
	/**
	 * Order chosen in the confirm dialog; set on the main thread just before updateMyOrder runs,
	 * and set again from the Message on success.
	 */
	private ServiceSala salaCurr;
	/**
	 * Scratch copies of the current row's fields, overwritten on every getView call and read only
	 * within that call, so between calls they hold whichever row was bound last.
	 */
	private String realName,orderTime,orderType,transmissionType,orderDemo,orderArea,orderAddr,distance,voiceUrl,pOrderId,orderPrice,subOrderNum;
	/**
	 * Row bound by the latest getView; the take-order button does not use it and rereads the list
	 * when confirmed.
	 */
	private ServiceSala sala;
	private Context context;

	public ServiceSalaAdaptey(Context context, List<ServiceSala> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and never reuses convertView, so a view set to GONE
		// below never carries over into another row.
		SalaViewHoder hoder = new SalaViewHoder();
		View view = mInflater.inflate(R.layout.service_sala_item, null);
		hoder.tx_username = (TextView) view.findViewById(R.id.tx_username);
		hoder.tx_date = (TextView) view.findViewById(R.id.tx_date);
		hoder.im_switch = (RoundProgressBar) view.findViewById(R.id.im_switch);
		hoder.tx_content = (TextView) view.findViewById(R.id.tx_content);
		hoder.tv_address = (TextView) view.findViewById(R.id.tv_address);
		hoder.bt_submit = (Button) view.findViewById(R.id.bt_submit);
		hoder.tx_type = (TextView) view.findViewById(R.id.tx_type);
		hoder.tx_range = (TextView) view.findViewById(R.id.tx_range);
		hoder.tx_orderPrice = (TextView) view.findViewById(R.id.tx_orderPrice);
		hoder.img = (ImageView) view.findViewById(R.id.img);
		view.setTag(hoder);

		sala = list.get(position);
		realName = sala.getUserName();
		orderTime = sala.getOrderTime();
		orderDemo = sala.getOrderDemo();
		voiceUrl = sala.getVoiceUrl();
		orderArea = sala.getOrderArea();
		orderAddr = sala.getOrderAddr();
		//1 文本   2  语音
		transmissionType = sala.getTransmissionType();
		// 1 即时   2 预约
		orderType = sala.getOrderType();
		distance = sala.getDistance();
		// String.valueOf on a null reference yields the text "null", so the check before parsing
		// tests for that string as well as for null and empty.
		pOrderId = String.valueOf(sala.getpOrderId());
		System.out.println("---------------输出--------"+pOrderId+"------------9999999---------------");
		orderPrice = sala.getOrderPrice();
		subOrderNum = sala.getSubOrderNum();
		System.out.println("再次下单数目"+subOrderNum);
		hoder.tx_username.setText(realName);
		hoder.tx_date.setText(orderTime);
		// Only "1" gives the instant label in red; every other value, null included, gets the
		// other label in green.
		if ("1".equals(sala.getOrderType())) {
			hoder.tx_type.setText("即时");
			hoder.tx_type.setTextColor(Color.RED);
		} else {
			hoder.tx_type.setText("预约");
			hoder.tx_type.setTextColor(Color.GREEN);
		}
		// distance must be a decimal integer string, because Integer.parseInt throws on null or
		// non-digits. Integer division truncates: 2500 shows as 2km, and 999 as 999m.
		int gap = Integer.parseInt(distance);
		if (gap >= 1000) {
			hoder.tx_range.setText(gap / 1000 + "km");
		} else {
			hoder.tx_range.setText(gap + "m");
		}

		// Type "1" shows orderDemo as text; any other value shows a fixed prompt to play the voice
		// order instead.
		if ("1".equals(sala.getTransmissionType())) {
			hoder.tx_content.setText(orderDemo);
		} else {
			hoder.tx_content.setText("点击按钮播放语音订单");
		}
		
		// Only the exact string "0" hides the price; otherwise it is shown with a leading plus, so
		// "5" becomes +5 followed by the unit.
		if("0".equals(sala.getOrderPrice())){
			hoder.tx_orderPrice.setVisibility(View.GONE);
		}else{
			hoder.tx_orderPrice.setText("+"+orderPrice+"元");
		}
		// A positive parent order id, such as "12", shows the img marker; 0, empty, null or "null"
		// hide it.
		int again=0;
		if(pOrderId!=null && !"null".equals(pOrderId) && !"".equals(pOrderId) )
		   again=Integer.parseInt(pOrderId);
        if(again>0){
        	hoder.img.setVisibility(View.VISIBLE);
        }else{
        	hoder.img.setVisibility(View.GONE);
        }
		
		
		hoder.tv_address.setText(this.orderAddr);
        // The listener rereads list.get(position) when the user confirms, so it acts on whatever
        // item sits at that position at that moment.
        hoder.bt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle("订单");
                builder.setMessage("是否确定接单？");
                builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						salaCurr = list.get(position);
						// Without a network, no request is made and only a toast is shown.
						if(NetworkUtil.isNetwork(context)){
							updateMyOrder();
						}else{
							Toast.makeText(context, "没有可用网络，请开启网络", Toast.LENGTH_SHORT).show();
						}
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
		});

		
        
		// Each row gets its own listener that holds its holder and item, so playback targets the
		// tapped row rather than the shared fields.
		hoder.im_switch
				.setOnClickListener(new HoderOnClickListener(hoder, list
						.get(position)));

		return view;
	}

	/**
	 * The id and orderId, and the order the result opens, are read on the calling thread before
	 * the worker starts. A reply of "-500", or none, means error and "-505" means already taken.
	 * Any other reply counts as success.
	 */
	private  void updateMyOrder() {
		final ServiceSala curr = salaCurr;
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", salaCurr.getId());
		map.put("orderId", salaCurr.getOrderId());
		new Thread() {
			public void run() {
				// A synchronous call, which is why it runs off the main thread; the operation name
				// and the id and orderId entries form the request.
				String returnedvalue = WEBUtil.getService("updateMyOrder", map,"http://webservice.shop.example/", Utils.ORDERSERVICE);
				DLog.log("状态是"+returnedvalue);
				Message msg = new Message();
				msg.obj = curr;
				if(returnedvalue == null || "-500".equals(returnedvalue)){
					msg.what = ERROR;
				}else if("-505".equals(returnedvalue)){
					msg.what = ROBBED;
				}else{
					msg.what = SUCCESS;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * adapter must be constructed on the main thread for the toasts and activity starts below to
	 * run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Toast.makeText(context, "错误", Toast.LENGTH_LONG).show();
				break;
			// The message carries the order it answers, so a second confirmation before then
			// does not replace it.
			case SUCCESS:
				salaCurr = (ServiceSala) msg.obj;
				Toast.makeText(context, "恭喜你接单成功", Toast.LENGTH_LONG).show();
				// 接单成功进入评价页面
				Intent intent = new Intent(context,AppraiseActivity.class);
				// Each extra is copied field by field from the order, including contactMobile,
				// which the row itself never displays.
				intent.putExtra("id", salaCurr.getId());
				intent.putExtra("realName", salaCurr.getUserName());
				intent.putExtra("userId", salaCurr.getUserId());
				intent.putExtra("orderId", salaCurr.getOrderId());
				intent.putExtra("orderType", salaCurr.getOrderType());
				intent.putExtra("transmissionType", salaCurr.getTransmissionType());
				intent.putExtra("orderDemo", salaCurr.getOrderDemo());
				intent.putExtra("voiceUrl", salaCurr.getVoiceUrl());
				intent.putExtra("orderTime", salaCurr.getOrderTime());
				intent.putExtra("distance", salaCurr.getDistance());
				intent.putExtra("orderArea", salaCurr.getOrderArea());
				intent.putExtra("orderAddr", salaCurr.getOrderAddr());
				intent.putExtra("contactMobile", salaCurr.getContactMobile());
				context.startActivity(intent);
				
				break;
			case ROBBED:
				Toast.makeText(context," 该订单已经被响应", Toast.LENGTH_LONG).show();
				// After the order has been taken by someone else, ServiceSalaActivity is started
				// again with no extras.
				Intent intent3 = new Intent(context,ServiceSalaActivity.class);
				context.startActivity(intent3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds one row's holder and item when getView runs; the click reads the item's fields only
	 * when it is tapped.
	 */
	class HoderOnClickListener implements View.OnClickListener {
		SalaViewHoder hoder;
		ServiceSala sala;

		public HoderOnClickListener(SalaViewHoder hoder, ServiceSala sala) {
			this.hoder = hoder;
			this.sala = sala;
		}

		@Override
		public void onClick(View v) {
			String realName = sala.getUserName();
			String orderTime = sala.getOrderTime();
			String orderDemo = sala.getOrderDemo();
			String voiceUrl = sala.getVoiceUrl();
			String transmissionType = sala.getTransmissionType();
			String orderAddr = sala.getOrderAddr();
			// The text is merged from the name, demo and address; SoundUtil receives it along with
			// the transmission type and voice URL and decides what to play.
			String content = SoundUtil.mergeData(realName, orderDemo, orderAddr);
			SoundUtil
					.toPlay(context, hoder, transmissionType, voiceUrl, content);
		}
	}
}
