/*
 * Orders LinkManInfo objects for sorting, choosing the rule from the type string given at
 * construction. Only the name rule yields an order; every other type, including none, makes all
 * elements compare as equal.
 */
package com.jalvovo.ifindyou.commerce.util;

import com.jalvovo.ifindyou.commerce.entity.LinkManInfo;

import java.util.Comparator;

public class SortComparator implements Comparator<Object> {
	
	public final static String TYPE_NAME = "name";
	public final static String TYPE_SIZE = "size";
	public final static String TYPE_TIME = "time";
	
	/**
	 * Null when built with the no-argument constructor, in which case no branch matches.
	 */
	private String comparatorType;
	
	public SortComparator() {
		
	}
	
	public SortComparator(String comparatorType) {
		this.comparatorType = comparatorType;
	}

	@Override
	public int compare(Object object1, Object object2) {
		int flag=0;
		// Both arguments must be LinkManInfo; anything else throws ClassCastException.
		LinkManInfo linkMan1 = (LinkManInfo)object1;
		LinkManInfo linkMan2 = (LinkManInfo)object2;
		if(TYPE_TIME.equals(comparatorType)) {
			
		}else if(TYPE_NAME.equals(comparatorType)) {
			Character spell1 = linkMan1.getFirstSpell();
			Character spell2 = linkMan2.getFirstSpell();
			String temp1 = Character.toString(spell1);//字符转字符串
			String temp2 = Character.toString(spell2);
			int intTemp=-1;
			// Compares the first-spell characters as one-character strings; for example, "A"
			// against "C" gives -2.
			intTemp=temp1.compareTo(temp2);
			return intTemp;
			
		}else if(TYPE_SIZE.equals(comparatorType)) {
			
		}
		return flag;
	}

}
