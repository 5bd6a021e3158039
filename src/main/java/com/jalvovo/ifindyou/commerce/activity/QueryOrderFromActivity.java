/*
 * Collects an order query. The type comes from a bottom pop-up menu over the R.array.type list,
 * the two dates from date pickers and the keyword from a text field. The query button packs them
 * as strings into an intent for SelectIndentActivity and finishes. Back, by button or key, reopens
 * MyIndentActivity. The fields keep their text between clicks, so a second pick overwrites the
 * first.
 */
package com.jalvovo.ifindyou.commerce.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.timeview.ListSelectMenu;
import com.jalvovo.ifindyou.commerce.update.UpdateCallBack;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 订单查询：order type, keyword and a date range, shown by SelectIndentActivity. Equal dates (both
 * empty at first) mean no date filter there.
 */
public class QueryOrderFromActivity extends Activity implements View.OnClickListener {

	private TextView tx_type, tx_qssj, tx_zzsj;
	private EditText ed_value;
	private ListSelectMenu typeMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.query_orderform);
		tx_type = (TextView) findViewById(R.id.tx_type);
		tx_qssj = (TextView) findViewById(R.id.tx_qssj);
		tx_zzsj = (TextView) findViewById(R.id.tx_zzsj);
		ed_value = (EditText) findViewById(R.id.ed_value);
		tx_type.setOnClickListener(this);
		tx_qssj.setOnClickListener(this);
		tx_zzsj.setOnClickListener(this);
		findViewById(R.id.btn_query).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The callback copies the text now shown in the menu's tx_value view into the type field,
		// then closes the menu.
		typeMenu = new ListSelectMenu(this, new UpdateCallBack() {
			@Override
			public void doAfterUpdate() {
				TextView tx_value = (TextView) typeMenu.getContentView().findViewById(R.id.tx_value);
				tx_type.setText(tx_value.getText());
				typeMenu.dismiss();
			}
		}, R.array.type, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_type:
			typeMenu.showAtLocation(tx_type, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tx_qssj:
		// Both date fields share one picker routine, which writes into whichever field was tapped.
		case R.id.tx_zzsj:
			selectDate((TextView) v);
			break;
		case R.id.btn_query:
			// The first type (全部) and no choice send "", the others their position: 1 instant,
			// 2 reserved.
			int type = Arrays.asList(getResources().getStringArray(R.array.type))
					.indexOf(tx_type.getText().toString());
			Intent intent = new Intent(this, SelectIndentActivity.class);
			// For example, picking the third entry gives index 2 and sends "2". The keyword is
			// trimmed, so only spaces send "".
			intent.putExtra("orderType", type > 0 ? String.valueOf(type) : "");
			intent.putExtra("orderDemo", ed_value.getText().toString().trim());
			intent.putExtra("beginorderTime", tx_qssj.getText().toString());
			intent.putExtra("endorderTime", tx_zzsj.getText().toString());
			startActivity(intent);
			finish();
			break;
		case R.id.btn_back:
			back();
			break;
		}
	}

	/**
	 * Writes the chosen day as yyyy-MM-dd, the form of the orders' times.
	 */
	private void selectDate(final TextView tx) {
		Calendar cal = Calendar.getInstance();
		// The picker always opens on today, whatever the field already shows.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are 0-based: month 11, day 9 is written as year-12-09, and
				// padding keeps the strings comparable as text.
				tx.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)).show();
	}

	/**
	 * Reopens the order tabs, since they finished when this screen opened.
	 */
	private void back() {
		startActivity(new Intent(this, MyIndentActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Consuming the key stops the framework from acting on it a second time after back()
			// has finished the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
