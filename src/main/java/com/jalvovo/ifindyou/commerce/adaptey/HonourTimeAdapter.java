/*
 * Renders a ranking of HonorOrderInfo entries into user_honour_item rows, showing each user name
 * next to its total divided by 60 and rounded to two decimals. As in the map-based ranking, a row
 * is inflated fresh for every position and only the first ten get a rank badge.
 */
package com.jalvovo.ifindyou.commerce.adaptey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.entity.HonorOrderInfo;

import java.math.BigDecimal;
import java.util.List;

public class HonourTimeAdapter extends BaseAdapter{
	
	private List<HonorOrderInfo> infos;
	private Context context;
	private LayoutInflater lif;
	
	public HonourTimeAdapter(List<HonorOrderInfo> infos, Context context) {
		this.infos = infos;
		this.context = context;
		this.lif = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=lif.inflate(R.layout.user_honour_item, null);
		TextView tv_ranking=(TextView) convertView.findViewById(R.id.tv_ranking);
		TextView tv_company_name=(TextView) convertView.findViewById(R.id.tv_company_name);
		TextView tv_count_indent=(TextView) convertView.findViewById(R.id.tv_count_indent);
		// Positions past 9 keep the layout's own ranking background.
		if(position==0){
			tv_ranking.setBackgroundResource(R.drawable.one);
		}
		if(position==1){
			tv_ranking.setBackgroundResource(R.drawable.tow);
		}
		if(position==2){
			tv_ranking.setBackgroundResource(R.drawable.three);
		}
		if(position==3){
			tv_ranking.setBackgroundResource(R.drawable.a4);
		}
		if(position==4){
			tv_ranking.setBackgroundResource(R.drawable.a5);
		}
		if(position==5){
			tv_ranking.setBackgroundResource(R.drawable.a6);
		}
		if(position==6){
			tv_ranking.setBackgroundResource(R.drawable.a7);
		}
		if(position==7){
			tv_ranking.setBackgroundResource(R.drawable.a8);
		}
		if(position==8){
			tv_ranking.setBackgroundResource(R.drawable.a9);
		}
		if(position==9){
			tv_ranking.setBackgroundResource(R.drawable.a10);
		}
		// The total is converted to a string before parsing, so any numeric type or numeric string
		// is accepted.
		double skill_time= Double.parseDouble(String.valueOf(infos.get(position).getTotal()));
		// Example: a total of 125 gives 2.0833…, which rounds half up to 2.08; 150 gives 2.5 and
		// is shown as "2.5", since doubleValue keeps no trailing zero.
		BigDecimal bg = new BigDecimal(skill_time/60);
		skill_time = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		tv_company_name.setText(String.valueOf(infos.get(position).getUser_name()));
		tv_count_indent.setText(""+skill_time);
		return convertView;
	}

}
