/*
 * Popup window that shows a cyclic wheel over a string-array resource and mirrors the selected
 * entry in a text label. The constructor builds the whole view: it inflates the array layout into
 * a vertical LinearLayout, fills the wheel, and wires a change listener that updates the label.
 * The confirm button only calls the supplied callback, passing no value.
 */
package com.jalvovo.ifindyou.commerce.timeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvovo.ifindyou.commerce.R;
import com.jalvovo.ifindyou.commerce.update.UpdateCallBack;

public class ListSelectMenu extends PopupWindow {
	private Button confirmBtn;
	private LinearLayout layout;
	private UpdateCallBack callback;
	private TextView tx_value;
	private String[] arrayValues = null;
	private Context context;
	private boolean timeScrolled;

	/**
	 * stringArray is a string-array resource id and position the starting index; position must lie
	 * within that array, or reading arrayValues[position] throws.
	 */
	public ListSelectMenu(Context context, UpdateCallBack callback,
			int stringArray, int position) {
		super(context);
		this.context = context;
		this.callback = callback;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(mLayoutParams);
		setContentView(layout);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 最后一个参数为 parent，如果该parent为layout中的linearLayout等就会出现异常
		final View listView = inflater.inflate(R.layout.array_layout, null);
		tx_value = (TextView) listView.findViewById(R.id.tx_value);
		confirmBtn = (Button) listView.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ListSelectMenu.this.callback.doAfterUpdate();
			}
		});
		final WheelView wheelView = (WheelView) listView
				.findViewById(R.id.arrayStringView);
		arrayValues = context.getResources().getStringArray(stringArray);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(arrayValues));
		wheelView.setCyclic(true);// 循环
		// Example: position 2 starts the wheel on the third entry and shows that entry in the
		// label before any scroll.
		wheelView.setCurrentItem(position);
		tx_value.setText(arrayValues[position]);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// timeScrolled is never assigned in this class, so it stays false and every change
				// rewrites the label from the wheel's current item.
				if (!timeScrolled) {
					String curValue = arrayValues[wheelView.getCurrentItem()];
					tx_value.setText(curValue);
				}

			}
		};
		OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {

			}
		};
		wheelView.addChangingListener(listener);
		wheelView.addScrollingListener(scrolledListener);
		layout.addView(listView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives focus and key events while shown.
		this.setFocusable(true);
	}

}
