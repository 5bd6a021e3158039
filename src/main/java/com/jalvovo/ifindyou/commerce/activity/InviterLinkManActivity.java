/*
 * Shows the device contacts, sorted by name and grouped under first-letter headers, so the user
 * can pick one inviter. Tapping a row returns that contact's phone number to the caller under the
 * "number" extra and closes the screen. Typing in the search field reloads the contacts that match
 * the text, sorts them and installs a fresh adapter. The adapter and the activity share
 * spellVisble, which records the row where each letter header is drawn, so it is cleared whenever
 * the list changes.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.entity.LinkManInfo;
import com.jalvovo.ifindyou.commerce.util.LinkManUtil;
import com.jalvovo.ifindyou.commerce.util.SortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 推荐人通讯录
 * 
 */
public class InviterLinkManActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

	private Button btn_back;
	private List<LinkManInfo> infos;
	private LinkManUtil util;
	private LinkManAdapter adapter;
	private Button sendSessage;// 此页面中隐藏
	private EditText edittext1;
	private ListView linkman_list;
	/**
	 * Matches a single uppercase letter; any other first spelling falls into the "#" group.
	 */
	private Pattern pattern = Pattern.compile("^[A-Z]$");
	private HashMap<String, Integer> spellVisble = new HashMap<String, Integer>();// 存放首拼及其首次出现的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linkman);
		sendSessage = (Button) findViewById(R.id.sendSessage);
		// The send button is part of the shared linkman layout and is hidden here; selecting a row
		// returns one number instead.
		sendSessage.setVisibility(View.GONE);
		btn_back = (Button) findViewById(R.id.btn_back);
		edittext1 = (EditText) findViewById(R.id.edittext1);
		linkman_list = (ListView) findViewById(R.id.linkman_list);
		btn_back.setOnClickListener(this);
		linkman_list.setDividerHeight(0);
		edittext1.addTextChangedListener(this);
		util = new LinkManUtil(this);
		infos = util.getLinkMan();
		adapter = new LinkManAdapter(this);
		// The list must be sorted before any row is drawn, because the header positions stored in
		// spellVisble assume the final order.
		Collections.sort(infos, new SortComparator("name"));// 给好友进行排序
		adapter.setInfos(infos);
		linkman_list.setAdapter(adapter);
		linkman_list.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Reads from the adapter attached to the list, so after filtering this is the filtered
		// contact, not an entry of the infos field.
		LinkManInfo item = (LinkManInfo) arg0.getItemAtPosition(position);
		String number = item.getLinkManphoneNumber();
		Intent data = new Intent();
		data.putExtra("number", number);
		System.out.println(number);
		// InviterActivity does not check result code 200; it matches only on its request code.
		this.setResult(200, data);
		this.finish();
	}

	/**
	 * Each row is inflated fresh and convertView is ignored. The numbers list and its accessors
	 * are not used on this screen, where the checkbox is hidden.
	 */
	class LinkManAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater lif;
		private List<LinkManInfo> infos;
		private List<LinkManInfo> numbers = new ArrayList<LinkManInfo>();

		public void setInfos(List<LinkManInfo> infos) {
			this.infos = infos;
		}

		public LinkManAdapter(Context context) {
			this.context = context;
			lif = LayoutInflater.from(context);
		}

		public List<LinkManInfo> getNumbers() {
			return numbers;
		}

		public void setNumbers(List<LinkManInfo> numbers) {
			this.numbers = numbers;
		}

		public int getCount() {
			return infos.size();
		}

		public Object getItem(int position) {
			return infos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = lif.inflate(R.layout.linkman_item, null);
			TextView name = (TextView) v.findViewById(R.id.linkMan);
			CheckBox check = (CheckBox) v.findViewById(R.id.checkBox1);
			check.setVisibility(View.GONE);
			TextView number = (TextView) v.findViewById(R.id.number);
			TextView first = (TextView) v.findViewById(R.id.first);// 首拼
			RelativeLayout lin_title = (RelativeLayout) v
					.findViewById(R.id.lin_title);
			ImageView line = (ImageView) v.findViewById(R.id.line);
			LinkManInfo info = infos.get(position);
			// Anything other than one uppercase letter A to Z is shown under "#".
			String spellStr = String.valueOf(info.getFirstSpell());
			if (!pattern.matcher(spellStr).matches()) {
				spellStr = "#";
			}
			first.setText(spellStr);
			// The first row of a letter that getView reaches claims that letter's header. With
			// rows sorted A, A, B, the map holds A→0 and B→2, so rows 0 and 2 show a header and
			// row 1 shows only a divider line.
			if (!spellVisble.containsKey(spellStr)) {
				spellVisble.put(spellStr, position);
			}

			int showedPosition = spellVisble.get(spellStr);
			if (showedPosition != position) {
				lin_title.setVisibility(View.GONE);
				line.setVisibility(View.VISIBLE);
			} else {
				lin_title.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
			}
			name.setText(info.getLinkManName());
			number.setText(info.getLinkManphoneNumber());
			return v;
		}
	}

	/**
	 * Queries the contacts with the whole text each time, so clearing the field goes through the
	 * same lookup; a null result leaves the current list shown.
	 */
	public void afterTextChanged(Editable s) {
		if (s != null) {
			LinkManUtil util = new LinkManUtil(this);
			List<LinkManInfo> infos = util.getLinkManByName(s.toString());
			if (infos != null) {
				Collections.sort(infos, new SortComparator("name"));
				// Cleared before the new adapter draws, so header positions index the new list
				// rather than the old one.
				spellVisble.clear();
				LinkManAdapter adapter = new LinkManAdapter(this);
				adapter.setInfos(infos);
				linkman_list.setAdapter(adapter);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
