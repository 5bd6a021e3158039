/*
 * Shows a list of orders as rows of the history_indent_item layout, one MyOrderForm per row, with
 * an immediate or scheduled label, date, user name, content or voice prompt, distance and an
 * evaluate link. Each call inflates a new row and copies the current order's fields into adapter
 * fields, so those fields always hold the most recently bound row. Playback goes through a per-row
 * HoderOnClickListener. The adapter itself handles the phone and evaluate clicks and finds the
 * order through the clicked view's tag.
 */
package com.jalvovo.ifindyou.commerce.adaptey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.activity.EvaluateActivity;
import com.jalvovo.ifindyou.commerce.activity.ServiceSalaActivity;
import com.jalvovo.ifindyou.commerce.entity.MyOrderForm;
import com.jalvovo.ifindyou.commerce.view.RoundProgressBar;
import com.jalvovo.ifindyou.commerce.view.SalaViewHoder;
import com.jalvovo.ifindyou.commerce.voice.net.SoundUtil;

import java.util.List;

public class MyIndentAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater mInflater;
	private List<MyOrderForm> list;
	private Context context;
	/**
	 * These fields and hoder are overwritten by every getView call and describe only the last row
	 * bound, not the row a later click came from.
	 */
	private View view;
	private String id;
	private String orderId;
	private String userId;
	private String distance;
	private String orderTime;
	private String orderArea;
	private String orderAddr;
	private String contactMobile;
	private String orderDemo;
	private String voiceUrl;
	private String transmissionType;
	private String orderType;
	private String evaluateLevel;
	private SalaViewHoder hoder;
	private String userName;

	public MyIndentAdapter(Context context, List<MyOrderForm> list) {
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
		return position;
	}
	@Override
	public android.view.View getView(int position, android.view.View convertView,ViewGroup parent) {
		// convertView is ignored; each row gets a freshly inflated view and holder, so listeners
		// and tags never leak between rows.
		view = mInflater.inflate(R.layout.history_indent_item, null);
		hoder = new SalaViewHoder();
		hoder.tv_date = (TextView) view.findViewById(R.id.tv_date);
		hoder.tv_condition = (TextView) view.findViewById(R.id.tv_condition);
		hoder.tv_userName = (TextView) view.findViewById(R.id.tv_userName);
		hoder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		hoder.bt_phone = (Button) view.findViewById(R.id.bt_phone);
		hoder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		hoder.im_switch = (RoundProgressBar) view.findViewById(R.id.im_switch);
		hoder.tx_pj = (TextView) view.findViewById(R.id.tx_pj);
		// This listener captures the row's own order, so its playback does not depend on the
		// shared fields below.
		hoder.im_switch.setOnClickListener(new HoderOnClickListener(hoder, list.get(position)));
		hoder.bt_phone.setOnClickListener(this);
		MyOrderForm orderForm = list.get(position);
		// the shared click handler reads the clicked row's order from the tag
		hoder.bt_phone.setTag(orderForm);
		hoder.tx_pj.setTag(orderForm);
		id = orderForm.getId();
		orderId = orderForm.getOrderId();
		userId = orderForm.getUserId();
		distance = orderForm.getDistance();
		orderTime = orderForm.getOrderTime();
		orderArea = orderForm.getOrderArea();
		orderAddr = orderForm.getOrderAddr();
		contactMobile = orderForm.getContactMobile();
		orderDemo = orderForm.getOrderDemo();
		voiceUrl = orderForm.getVoiceUrl();
		transmissionType = orderForm.getTransmissionType();
		orderType = orderForm.getOrderType();
		evaluateLevel = orderForm.getEvaluateLevel();
		userName = orderForm.getUserName();
		// Only orderType "1" shows the red 立即 label; any other value, null included, shows the
		// blue 预约 label.
		if ("1".equals(orderType)) {
			hoder.tv_condition.setText("立即");
			hoder.tv_condition.setTextColor(Color.RED);
		} else {
			hoder.tv_condition.setText("预约");
			hoder.tv_condition.setTextColor(Color.BLUE);
		}
		hoder.tv_date.setText(orderTime);
		hoder.tv_userName.setText(userName);
		// For transmission type "2" the row shows a fixed prompt instead of the order note.
		if ("2".equals(transmissionType)) {
			hoder.tv_content.setText("点击按钮播放语音订单");
		} else {
			hoder.tv_content.setText(orderDemo);
		}
		// distance must be a whole-number string: 2500 shows "2km" by integer division and 850
		// shows "850m", while null or "12.5" makes parseInt throw.
		int gap = Integer.parseInt(distance);
		if (gap >= 1000) {
			hoder.tv_distance.setText(gap / 1000 + "km");
		} else {
			hoder.tv_distance.setText(gap + "m");
		}
		// Only level "99" makes the link clickable and gives it a label; other levels leave it
		// blank with no listener.
		if ("99".equals(evaluateLevel)) {
			hoder.tx_pj.setText("未评价");
			hoder.tx_pj.setOnClickListener(this);
		} else {
			hoder.tx_pj.setText("");
		}
		return view;
	}
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.im_switch:
			// Reads the adapter fields, which hold the order bound most recently by getView, not
			// necessarily the clicked row.
			String userName = this.userName;
			String orderDemo = this.orderDemo;
			String orderAddr = this.orderAddr;
			String voiceUrl = this.voiceUrl;
			String transmissionType = this.transmissionType;
			String content = SoundUtil.mergeData(userName, orderDemo, orderAddr);
			SalaViewHoder salahoder = new SalaViewHoder();
			salahoder.im_switch = hoder.im_switch;
			SoundUtil.toPlay(context, salahoder, transmissionType, voiceUrl,content);
			break;
		case R.id.bt_phone:
			// ServiceSalaActivity is started before the number is checked, so it opens even when
			// no call is placed.
			String contactMobile = ((MyOrderForm) v.getTag()).getContactMobile();
			Intent intent2 = new Intent(context, ServiceSalaActivity.class);
			context.startActivity(intent2);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			if (contactMobile != null && !"".equals(contactMobile.trim())) {
				intent.setData(Uri.parse("tel:" + contactMobile));
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "电话号码不存在！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tx_pj:
			MyOrderForm form = (MyOrderForm) v.getTag();
			Intent intent3 = new Intent(context, EvaluateActivity.class);
			intent3.putExtra("userId", form.getUserId());
			// The order's orderId, not its id, is sent under the "id" extra.
			intent3.putExtra("id", form.getOrderId());
			context.startActivity(intent3);
			Toast.makeText(context, "去评价", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * Bound to one order and its row holder at bind time.
	 */
	class HoderOnClickListener implements OnClickListener {
		SalaViewHoder hoder;
		MyOrderForm sala;

		public HoderOnClickListener(SalaViewHoder hoder, MyOrderForm sala) {
			this.hoder = hoder;
			this.sala = sala;
		}

		@Override
		public void onClick(View v) {
			String userName = sala.getUserName();
			String orderTime = sala.getOrderTime();
			String orderDemo = sala.getOrderDemo();
			String voiceUrl = sala.getVoiceUrl();
			String transmissionType = sala.getTransmissionType();
			String orderAddr = sala.getOrderAddr();
			String content = SoundUtil.mergeData(userName, orderDemo, orderAddr);
			SoundUtil.toPlay(context, hoder, transmissionType, voiceUrl,content);
		}

	}

}
