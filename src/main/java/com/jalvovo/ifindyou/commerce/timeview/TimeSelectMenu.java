/*
 * Popup window for picking a work time range from two non-cyclic wheels, one for begin and one for
 * end times. The chosen pair is shown as "begin-end" in a label. The constructor inflates the time
 * layout into a vertical LinearLayout, fills each wheel from its string-array resource, sets
 * defaults and attaches one shared change listener to both wheels. The confirm button only calls
 * the supplied callback, passing no value.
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

/**
 *时间控件
 * 
 */
public class TimeSelectMenu extends PopupWindow {
	private Button confirmBtn;
	private LinearLayout layout;
	private UpdateCallBack callback;
	/**
	 * The label text is set only as begin and end joined by a hyphen.
	 */
	private TextView tx_time;
	private String[] beginTimes = null;
	private String[] endTimes = null;
	private Context context;
	private boolean timeScrolled;

	public TimeSelectMenu(Context context, UpdateCallBack callback) {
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
		final View listView = inflater.inflate(R.layout.time_layout, null);
		tx_time = (TextView) listView.findViewById(R.id.tx_time);
		confirmBtn = (Button) listView.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TimeSelectMenu.this.callback.doAfterUpdate();
			}
		});
		final WheelView workBeginTime = (WheelView) listView
				.findViewById(R.id.work_begin_time);
		beginTimes = context.getResources().getStringArray(R.array.work_begin_time);
		workBeginTime.setAdapter(new ArrayWheelAdapter<String>(beginTimes));
		workBeginTime.setCyclic(false);// 不循环
		final WheelView workEndTime = (WheelView) listView
				.findViewById(R.id.work_end_time);
		endTimes = context.getResources().getStringArray(R.array.work_end_time);
		workEndTime.setAdapter(new ArrayWheelAdapter<String>(endTimes));
		workEndTime.setCyclic(false);// 不循环
		// Defaults are the seventh begin entry and the fourth end entry. So work_begin_time needs
		// at least 7 items and work_end_time at least 4, or the array reads below throw.
		workBeginTime.setCurrentItem(6);
		workEndTime.setCurrentItem(3);
		tx_time.setText(beginTimes[6]+"-"+endTimes[3]);
		// Shared by both wheels: whichever one moved, it rereads both current items so the label
		// holds the full range.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// timeScrolled is never assigned in this class, so every change updates the label.
				if (!timeScrolled) {
					String beginTime = beginTimes[workBeginTime
							.getCurrentItem()];
					String endTime = endTimes[workEndTime
							.getCurrentItem()];
					tx_time.setText(beginTime + "-" + endTime);

				}

			}
		};
		OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {

			}
		};
		workBeginTime.addChangingListener(listener);
		workBeginTime.addScrollingListener(scrolledListener);
		workEndTime.addChangingListener(listener);
		workEndTime.addScrollingListener(scrolledListener);
		layout.addView(listView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
	}

}
