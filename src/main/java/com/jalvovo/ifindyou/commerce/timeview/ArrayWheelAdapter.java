/*
 * Adapts a fixed array to the wheel. Indexes outside the array give null, and the width measure is
 * the longest text.
 */
package com.jalvovo.ifindyou.commerce.timeview;

import com.jalvovo.ifindyou.commerce.day.WheelAdapter;

/**
 * 数组适配器：滚轮的每一项显示数组元素的 toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			// Counts characters, not pixels. An empty array gives 0.
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
