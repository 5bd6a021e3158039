/*
 * Keeps the ticks in a boolean array parallel to the type list, so a row's state survives its view
 * being rebuilt while scrolling.
 */
package com.jalvovo.ifindyou.commerce.adaptey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.entity.ServiceTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务类型列表，每行一个选择框；getTypes() 按列表顺序返回选中的类型名称
 */
public class SelectServerAdapter extends BaseAdapter {

	private List<ServiceTypeInfo> infos;
	private boolean[] checked;
	private LayoutInflater lif;

	public SelectServerAdapter(List<ServiceTypeInfo> infos, Context context) {
		this.infos = infos;
		// Sized once from the list, so the list is expected to keep this length for the adapter's
		// life.
		this.checked = new boolean[infos.size()];
		this.lif = LayoutInflater.from(context);
	}

	public List<String> getTypes() {
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < infos.size(); i++) {
			if (checked[i]) {
				types.add(infos.get(i).getName());
			}
		}
		return types;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so each listener
		// belongs to exactly one check box.
		convertView = lif.inflate(R.layout.select_servertype_item, null);
		TextView tv_serviceName = (TextView) convertView.findViewById(R.id.tv_serviceName);
		CheckBox btn_serlect = (CheckBox) convertView.findViewById(R.id.btn_serlect);
		tv_serviceName.setText(infos.get(position).getName());
		// The box is set before the listener is attached, so restoring the state does not write
		// back into the array.
		btn_serlect.setChecked(checked[position]);
		btn_serlect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// For example, ticking row 2 sets checked[2], and getTypes then includes that
				// row's name.
				checked[position] = isChecked;
			}
		});
		return convertView;
	}
}
