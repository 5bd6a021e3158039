package com.jalvovo.ifindyou.commerce.day;

import com.jalvovo.ifindyou.commerce.timeview.WheelView;

/**
 * Notified when a wheel's scrolling starts and when it ends.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
