/*
 * Declares what a wheel view adapter must supply: an item count, a view for each index, a view for
 * empty slots, and registration of data-change observers.
 */
package com.jalvovo.ifindyou.commerce.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel view.
 */
public interface WheelViewAdapter {
	int getItemsCount();
	
	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);
	
	void registerDataSetObserver(DataSetObserver observer);
	
	void unregisterDataSetObserver(DataSetObserver observer);
}
