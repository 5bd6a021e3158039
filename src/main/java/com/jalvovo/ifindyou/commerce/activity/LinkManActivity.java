/*
 * Lets the user tick any number of contacts and forwards their numbers and names to
 * SendMessageActivity. Contacts load once, sorted by name, and the search field filters that
 * loaded list rather than querying again. Checked contacts live in the adapter's numbers list,
 * which a CheckListener on each row updates. When filtering swaps in a new adapter, the same list
 * is handed over, so ticks survive filtering. The send button reads the list of whichever adapter
 * is current, and spellVisble, shared with the adapter, marks the row that shows each letter
 * header.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.entity.LinkManInfo;
import com.jalvovo.ifindyou.commerce.util.LinkManUtil;
import com.jalvovo.ifindyou.commerce.util.SortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通讯录活动
 * 
 */
public class LinkManActivity extends Activity {

	private Button btn_back;
	private List<LinkManInfo> infos;
	private LinkManUtil util;
	private LinkManAdapter adapter;
	private Button sendSessage;// 向选中的亲友发送推荐
	private EditText edittext1;
	private ListView linkman_list;
	private Pattern pattern = Pattern.compile("^[A-Z]$");
	private HashMap<String, Integer> spellVisble = new HashMap<String, Integer>();// 存放首拼及其首次出现的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linkman);
		sendSessage = (Button) findViewById(R.id.sendSessage);
		btn_back = (Button) findViewById(R.id.btn_back);
		linkman_list = (ListView) findViewById(R.id.linkman_list);
		linkman_list.setDividerHeight(0);
		edittext1 = (EditText) findViewById(R.id.edittext1);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 过滤
		edittext1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				String string = edittext1.getText().toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println(s.toString());
				if (s != null) {
					LinkManUtil util = new LinkManUtil(LinkManActivity.this);
					// Filters the infos loaded in onCreate instead of querying again; unlike the
					// picker screen, the result is not sorted again here.
					List<LinkManInfo> filterInfos = util.getLinkManByName(s
							.toString(), infos);
					if (filterInfos != null) {
						// The new adapter takes over the current selection list, and the send
						// button reads the selection of whichever adapter is current.
						spellVisble.clear();
						List<LinkManInfo> numbers = adapter.getNumbers();
						adapter = new LinkManAdapter(LinkManActivity.this);
						adapter.setInfos(filterInfos);
						adapter.setNumbers(numbers);
						linkman_list.setAdapter(adapter);
					}
				}
			}
		});
		// The listeners above fire only on later events. The adapter is therefore assigned before
		// afterTextChanged can read it.
		util = new LinkManUtil(this);
		infos = util.getLinkMan();

		adapter = new LinkManAdapter(this);
		Collections.sort(infos, new SortComparator("name"));// 给好友进行排序
		adapter.setInfos(infos);
		linkman_list.setAdapter(adapter);
		sendSessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// numbers and names are built as parallel lists from the adapter's current
				// selection.
				List<String> numbers = new ArrayList<String>();
				List<String> names = new ArrayList<String>();
				List<LinkManInfo> infos = adapter.getNumbers();
				System.out.println(infos.toString());
				if (infos.size() >= 1) {// 至少选择了一位联系人
					Intent intent = new Intent(LinkManActivity.this,
							SendMessageActivity.class);
					// Index i in numbers and names refers to the same contact, so the receiver can
					// pair them by position.
					for (int i = 0; i < infos.size(); i++) {
						numbers.add(infos.get(i).getLinkManphoneNumber());
						names.add(infos.get(i).getLinkManName());
					}
					// The raw ArrayList cast holds because both lists were created as ArrayList
					// just above.
					intent.putStringArrayListExtra("numbers", (ArrayList) numbers);
					intent.putStringArrayListExtra("names", (ArrayList) names);
					LinkManActivity.this.startActivity(intent);
					LinkManActivity.this.finish();
				}else{
					Toast.makeText(LinkManActivity.this, "还没有选择要推荐的亲友", Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * Unlike the picker screen, rows here can be checked. The numbers list is the selection shared
	 * with every CheckListener the adapter creates and with any adapter that replaces it.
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

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = lif.inflate(R.layout.linkman_item, null);
			TextView name = (TextView) v.findViewById(R.id.linkMan);
			final CheckBox check = (CheckBox) v.findViewById(R.id.checkBox1);
			TextView number = (TextView) v.findViewById(R.id.number);
			TextView first = (TextView) v.findViewById(R.id.first);// 首拼
			RelativeLayout lin_title = (RelativeLayout) v
					.findViewById(R.id.lin_title);
			RelativeLayout content = (RelativeLayout) v
					.findViewById(R.id.content);
			// Tapping anywhere in the row content toggles the box, which fires the same
			// CheckListener as tapping the box itself.
			content.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					check.setChecked(!check.isChecked());
				}
			});
			ImageView line = (ImageView) v.findViewById(R.id.line);
			LinkManInfo info = infos.get(position);
			String spellStr = String.valueOf(info.getFirstSpell());
			// Anything other than a single uppercase letter A to Z is grouped under "#".
			if (!pattern.matcher(spellStr).matches()) {
				spellStr = "#";
			}
			first.setText(spellStr);
			// The first row drawn for a letter claims its header; sorted rows A, A, B give A→0 and
			// B→2, so row 1 shows only the divider line.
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
			// The box is set from the selection before the listener is attached. In the other
			// order, restoring a ticked row would call onCheckedChanged and add the contact a
			// second time. contains relies on LinkManInfo's equals.
			check.setChecked(numbers.contains(info));
			check.setOnCheckedChangeListener(new CheckListener(numbers, infos
					.get(position)));// 对checkbox进行监听。
			return v;
		}
	}

	/**
	 * 监听事件
	 * 
	 */
	class CheckListener implements CompoundButton.OnCheckedChangeListener {
		/**
		 * The same list object as the adapter's numbers, so changes made here are what the send
		 * button sees.
		 */
		private List<LinkManInfo> numbers;
		private LinkManInfo linkManInfo;

		public CheckListener(List<LinkManInfo> numbers, LinkManInfo linkManInfo) {
			this.numbers = numbers;
			this.linkManInfo = linkManInfo;
		}

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Adds without a duplicate check; redraws do not add entries, because setChecked runs
			// before this listener is attached.
			if (isChecked) {
				numbers.add(linkManInfo);
			} else {
				if (numbers != null && numbers.size() > 0) {
					// Removes the first entry with the same phone number rather than the same
					// object, so an entry is still found when a different LinkManInfo instance
					// carries that number.
					Iterator<LinkManInfo> manInfo = numbers.iterator();
					LinkManInfo nowManInfo;
					while (manInfo.hasNext()) {
						nowManInfo = manInfo.next();
						if (nowManInfo.getLinkManphoneNumber().equals(
								linkManInfo.getLinkManphoneNumber())) {
							numbers.remove(nowManInfo);
							// Leaving the loop right after remove stops the iterator from
							// advancing over a modified list, which would throw
							// ConcurrentModificationException.
							break;
						}
					}
				}
			}
		}
	}

}
