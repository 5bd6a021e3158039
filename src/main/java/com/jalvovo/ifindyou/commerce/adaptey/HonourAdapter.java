/*
 * Renders a ranking of string-keyed maps into user_honour_item rows, showing each entry's realName
 * and its orderNumber as a whole number. The first ten positions get a rank badge background, and
 * later rows keep whatever the layout defines.
 */
package com.jalvovo.ifindyou.commerce.adaptey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;

import java.util.List;
import java.util.Map;

public class HonourAdapter extends BaseAdapter{
	
	private List<Map<String, Object>> infos;
	private Context context;
	private LayoutInflater lif;
	
	public HonourAdapter(List<Map<String, Object>> infos,Context context) {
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
		// A new row is inflated on each call and convertView is ignored, so no badge or text
		// carries over from a recycled row.
		convertView=lif.inflate(R.layout.user_honour_item, null);
		TextView tv_ranking=(TextView) convertView.findViewById(R.id.tv_ranking);
		TextView tv_company_name=(TextView) convertView.findViewById(R.id.tv_company_name);
		TextView tv_count_indent=(TextView) convertView.findViewById(R.id.tv_count_indent);
		// Positions 0 to 9 map to ranks 1 to 10; any higher position gets no badge.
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
		// orderNumber is converted to a string and then to a double, so 12 and 12.0 both show 12;
		// a missing key yields "null" and parseDouble throws.
		int count= (int) Double.parseDouble(String.valueOf(infos.get(position).get("orderNumber")));
		tv_company_name.setText(String.valueOf(infos.get(position).get("realName")));
		tv_count_indent.setText(String.valueOf(count));
		return convertView;
	}

}
