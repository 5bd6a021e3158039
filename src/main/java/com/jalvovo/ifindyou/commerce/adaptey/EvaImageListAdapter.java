/*
 * Binds a list of string-keyed maps to rows of the evaluate_info_item layout, showing each entry's
 * content, date, order note and a good or bad icon. Rows are recycled through a ViewHolder stored
 * as the view's tag. Each bind attaches fresh listeners to the play control and the voice area. A
 * click reads that row's map, merges its text with SoundUtil.mergeData, and hands the result with
 * the voice URL and transmission type to SoundUtil.toPlay.
 */
package com.jalvovo.ifindyou.commerce.adaptey;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.view.RoundProgressBar;
import com.jalvovo.ifindyou.commerce.view.SalaViewHoder;
import com.jalvovo.ifindyou.commerce.voice.net.SoundUtil;

import java.util.List;
import java.util.Map;

public class EvaImageListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied; the count, item lookup and every bind read it by position.
	 */
	private List<Map<String, Object>> list;
	private Activity context;

	public EvaImageListAdapter(Activity context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Captures one row's map and a holder wrapping that row's play control, so a click plays the
	 * entry that was bound when the listener was made.
	 */
	class HoderOnClickListener implements OnClickListener {
		SalaViewHoder hoder;
		Map<String, Object> sala;

		public HoderOnClickListener(SalaViewHoder hoder, Map<String, Object> sala) {
			this.hoder = hoder;
			this.sala = sala;
		}

		@Override
		public void onClick(View v) {
			String userName = String.valueOf(sala.get("real_name"));
			String orderTime = String.valueOf(sala.get("transmissionType"));
			String orderDemo = String.valueOf(sala.get("order_demo"));
			String voiceUrl = String.valueOf(sala.get("voice_url"));
			// The value must be a boxed Double or the cast throws, and null fails on unboxing; 2.0
			// becomes the string "2".
			double transmissionTypeInt = (Double)sala.get("transmission_type");
			String transmissionType = String.valueOf((int)transmissionTypeInt);
			String orderAddr = null;
			String content = SoundUtil.mergeData(userName, orderDemo, orderAddr);
			SoundUtil.toPlay(context, hoder, transmissionType, voiceUrl,content);
		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View localView;
		ViewHolder hoder;
		// A recycled row already carries its ViewHolder as its tag, so the child lookups happen
		// only once per inflated view.
		if (convertView != null) {
			localView = convertView;
			hoder = (ViewHolder) localView.getTag();
		} else {
			localView = this.mInflater.inflate(R.layout.evaluate_info_item,
					null);
			hoder = new ViewHolder();
			hoder.textView = ((TextView) localView.findViewById(R.id.tv_eva_content));
			hoder.timeView = ((TextView) localView.findViewById(R.id.tv_eva_time));
			hoder.imageView = ((ImageView) localView.findViewById(R.id.tv_eva_evaType));
			hoder.im_switch = (RoundProgressBar) localView
					.findViewById(R.id.im_switch);
			hoder.voiceLayout = (RelativeLayout) localView.findViewById(R.id.lin_content);
			hoder.tvcontent = (TextView) localView.findViewById(R.id.tx_content);
			localView.setTag(hoder);
		}

		Map<String, Object> item = this.list.get(position);
		// content and showDate must be present; a missing key gives null and toString throws.
		hoder.textView.setText(item.get("content").toString());
		hoder.timeView.setText(item.get("showDate").toString());
		// The order note when order_demo is present and non-empty; otherwise the layout's play prompt,
		// so a recycled row does not keep the note of the item it showed before.
		if(item.get("order_demo") != null && !"".equals(item.get("order_demo"))){
			hoder.tvcontent.setText(item.get("order_demo").toString());
		}else{
			hoder.tvcontent.setText("点击播放订单");
		}
		// Parsing through double accepts "5" and "5.0" alike; only a level of exactly 5 after
		// truncation gets the good icon, so 4.9 becomes 4 and shows the bad one.
		int eva_type =(int) Double.parseDouble(item.get("evaluate_level").toString());
		if (5 == eva_type) {
			hoder.imageView.setImageResource(R.drawable.good2);
		} else {
			hoder.imageView.setImageResource(R.drawable.bad1);
		}
		SalaViewHoder salahoder = new SalaViewHoder();
		salahoder.im_switch = hoder.im_switch;
		// Listeners are replaced on every bind, so a recycled row never plays the entry it showed
		// before.
		hoder.im_switch.setOnClickListener(new HoderOnClickListener(salahoder, this.list.get(position)));
		hoder.voiceLayout.setOnClickListener(new HoderOnClickListener(salahoder, this.list.get(position)));
		return localView;
	}
	
	public class ViewHolder {
		public RoundProgressBar im_switch;
		public TextView textView;
		public TextView timeView;
		public RelativeLayout voiceLayout;
		public ImageView imageView;
		public TextView tvcontent;

		public ViewHolder() {
		}
	}

	/**
	 * 获取总条数
	 */
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int pos) {
		return this.list.get(pos);
	}

	/**
	 * 获取id
	 */
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not stay with its item if the list
		// changes.
		return position;
	}
}
